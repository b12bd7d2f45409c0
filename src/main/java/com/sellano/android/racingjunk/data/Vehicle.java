package com.sellano.android.racingjunk.data;

/**
 * One of the user's vehicles: year, make, model and trim. saveCopy keeps the current toString()
 * so that an edit screen can tell later whether the vehicle was changed.
 */
public class Vehicle implements ListDisplayable {
	private static final long serialVersionUID = 5529176083625014387L;

	private long id;
	private int year;
	private String make;
	private String model;
	private String trim;
	/**
	 * The toString() value at the last saveCopy call, or null before the first one. It is
	 * transient, so a copy never travels with a serialized vehicle.
	 */
	private transient String stringCopy;

	public Vehicle() {
	}

	public Vehicle(int year, String make, String model, String trim) {
		this.year = year;
		this.make = make;
		this.model = model;
		this.trim = trim;
	}

	@Override
	public long getId() {
		return id;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public String getMake() {
		return make;
	}

	public void setMake(String make) {
		this.make = make;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getTrim() {
		return trim;
	}

	public void setTrim(String trim) {
		this.trim = trim;
	}

	public void saveCopy() {
		stringCopy = toString();
	}

	public String getStringCopy() {
		return stringCopy;
	}

	/**
	 * Covers every editable field and nothing else, so two vehicles with the same values give the
	 * same text.
	 */
	@Override
	public String toString() {
		return "Vehicle [year=" + year + ", make=" + make + ", model=" + model + ", trim=" + trim
				+ "]";
	}
}
