package com.sellano.android.racingjunk.data;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Fixed option lists for the spinners: countries, US states and years.
 */
public class LookUpList {

	/**
	 * A code with the name that the spinners show.
	 */
	public static class Entry {
		private String code;
		private String name;

		public Entry(String code, String name) {
			this.code = code;
			this.name = name;
		}

		public String getCode() {
			return code;
		}

		public String getName() {
			return name;
		}

		@Override
		public String toString() {
			return getName();
		}
	}

	/**
	 * A country with its ISO 3166 two-letter code, e.g. "US".
	 */
	public static class Country extends Entry {
		public Country(String code, String name) {
			super(code, name);
		}
	}

	/**
	 * A US state (or the District of Columbia) with its two-letter postal code, e.g. "CA".
	 */
	public static class State extends Entry {
		public State(String code, String name) {
			super(code, name);
		}
	}

	/**
	 * The United States comes first, the other countries follow by name. The list has a fixed
	 * size, so callers that need extra entries copy it first.
	 */
	public static final List<Country> COUNTRIES = Arrays.asList(
			new Country("US", "United States"),
			new Country("AR", "Argentina"),
			new Country("AU", "Australia"),
			new Country("AT", "Austria"),
			new Country("BS", "Bahamas"),
			new Country("BE", "Belgium"),
			new Country("BM", "Bermuda"),
			new Country("BR", "Brazil"),
			new Country("CA", "Canada"),
			new Country("CL", "Chile"),
			new Country("CN", "China"),
			new Country("CO", "Colombia"),
			new Country("CR", "Costa Rica"),
			new Country("CZ", "Czech Republic"),
			new Country("DK", "Denmark"),
			new Country("DO", "Dominican Republic"),
			new Country("FI", "Finland"),
			new Country("FR", "France"),
			new Country("DE", "Germany"),
			new Country("GR", "Greece"),
			new Country("HK", "Hong Kong"),
			new Country("HU", "Hungary"),
			new Country("IS", "Iceland"),
			new Country("IN", "India"),
			new Country("ID", "Indonesia"),
			new Country("IE", "Ireland"),
			new Country("IL", "Israel"),
			new Country("IT", "Italy"),
			new Country("JM", "Jamaica"),
			new Country("JP", "Japan"),
			new Country("LU", "Luxembourg"),
			new Country("MY", "Malaysia"),
			new Country("MX", "Mexico"),
			new Country("NL", "Netherlands"),
			new Country("NZ", "New Zealand"),
			new Country("NO", "Norway"),
			new Country("PA", "Panama"),
			new Country("PE", "Peru"),
			new Country("PH", "Philippines"),
			new Country("PL", "Poland"),
			new Country("PT", "Portugal"),
			new Country("PR", "Puerto Rico"),
			new Country("RU", "Russia"),
			new Country("SA", "Saudi Arabia"),
			new Country("SG", "Singapore"),
			new Country("ZA", "South Africa"),
			new Country("KR", "South Korea"),
			new Country("ES", "Spain"),
			new Country("SE", "Sweden"),
			new Country("CH", "Switzerland"),
			new Country("TW", "Taiwan"),
			new Country("TH", "Thailand"),
			new Country("TR", "Turkey"),
			new Country("AE", "United Arab Emirates"),
			new Country("GB", "United Kingdom"),
			new Country("VE", "Venezuela"));

	/**
	 * The 50 states and the District of Columbia, by name, in a fixed-size list.
	 */
	public static final List<State> STATES = Arrays.asList(
			new State("AL", "Alabama"),
			new State("AK", "Alaska"),
			new State("AZ", "Arizona"),
			new State("AR", "Arkansas"),
			new State("CA", "California"),
			new State("CO", "Colorado"),
			new State("CT", "Connecticut"),
			new State("DE", "Delaware"),
			new State("DC", "District of Columbia"),
			new State("FL", "Florida"),
			new State("GA", "Georgia"),
			new State("HI", "Hawaii"),
			new State("ID", "Idaho"),
			new State("IL", "Illinois"),
			new State("IN", "Indiana"),
			new State("IA", "Iowa"),
			new State("KS", "Kansas"),
			new State("KY", "Kentucky"),
			new State("LA", "Louisiana"),
			new State("ME", "Maine"),
			new State("MD", "Maryland"),
			new State("MA", "Massachusetts"),
			new State("MI", "Michigan"),
			new State("MN", "Minnesota"),
			new State("MS", "Mississippi"),
			new State("MO", "Missouri"),
			new State("MT", "Montana"),
			new State("NE", "Nebraska"),
			new State("NV", "Nevada"),
			new State("NH", "New Hampshire"),
			new State("NJ", "New Jersey"),
			new State("NM", "New Mexico"),
			new State("NY", "New York"),
			new State("NC", "North Carolina"),
			new State("ND", "North Dakota"),
			new State("OH", "Ohio"),
			new State("OK", "Oklahoma"),
			new State("OR", "Oregon"),
			new State("PA", "Pennsylvania"),
			new State("RI", "Rhode Island"),
			new State("SC", "South Carolina"),
			new State("SD", "South Dakota"),
			new State("TN", "Tennessee"),
			new State("TX", "Texas"),
			new State("UT", "Utah"),
			new State("VT", "Vermont"),
			new State("VA", "Virginia"),
			new State("WA", "Washington"),
			new State("WV", "West Virginia"),
			new State("WI", "Wisconsin"),
			new State("WY", "Wyoming"));

	/**
	 * Number of years after the current one offered for a card expiry.
	 */
	private static final int EXPIRY_YEARS_AHEAD = 10;

	/**
	 * The first year offered for a vehicle.
	 */
	private static final int FIRST_VEHICLE_YEAR = 1900;

	/**
	 * Card expiry years: the prompt "Year" at position 0, then the current year and the next 10,
	 * e.g. {"Year", "2025", ..., "2035"}.
	 */
	public static String[] getYearsOptions() {
		int currentYear = Calendar.getInstance().get(Calendar.YEAR);
		String[] years = new String[EXPIRY_YEARS_AHEAD + 2];
		years[0] = "Year";
		for (int i = 0; i <= EXPIRY_YEARS_AHEAD; i++) {
			years[i + 1] = Integer.toString(currentYear + i);
		}
		return years;
	}

	/**
	 * Vehicle years, newest first: next year down to 1900. Every entry is a number, with no prompt
	 * entry, so each one can be parsed with Integer.parseInt.
	 */
	public static String[] getVehicleYearsOptions() {
		int lastYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
		String[] years = new String[lastYear - FIRST_VEHICLE_YEAR + 1];
		for (int i = 0; i < years.length; i++) {
			years[i] = Integer.toString(lastYear - i);
		}
		return years;
	}

	/**
	 * The index of value in options, or 0, the first entry, when options does not hold it.
	 */
	public static int getPosition(String[] options, String value) {
		for (int i = 0; i < options.length; i++) {
			if (options[i].equals(value)) {
				return i;
			}
		}
		return 0;
	}
}
