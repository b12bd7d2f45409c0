package com.sellano.android.racingjunk.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A member's account and seller profile. Every String field starts as "" rather than null, so
 * callers can call equals on a value that was never set; the setters can still store null.
 */
public class User implements Serializable {
	private static final long serialVersionUID = -3162708427946637215L;

	private long id;
	private String username = "";
	private String emailAddress = "";
	private String password = "";
	private String firstname = "";
	private String lastname = "";
	private String address1 = "";
	private String address2 = "";
	private String city = "";
	private String state = "";
	private String country = "";
	private String zipCode = "";
	private String phoneNumber = "";
	private boolean getFirstPartyEmails;
	private boolean getThirdPartyEmails;
	private int membershipLevelId;
	/**
	 * The level name as the server sends it, e.g. "basic", "club" or "business".
	 */
	private String membershipLevelType = "";
	/**
	 * Milliseconds; 0 means no expiry date is known.
	 */
	private long membershipExpiryDate;
	private int adLimit;
	private int adsRemaining;
	/**
	 * Starts empty and non-null, so callers can add to it at once.
	 */
	private List<Vehicle> vehicles = new ArrayList<Vehicle>();
	/**
	 * The toString() value at the last saveCopy call, or null before the first one. It is
	 * transient, so a copy is neither stored nor passed on with the user.
	 */
	private transient String stringCopy;

	public User() {
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public String getLastname() {
		return lastname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public String getAddress1() {
		return address1;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public String getAddress2() {
		return address2;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public boolean isGetFirstPartyEmails() {
		return getFirstPartyEmails;
	}

	public void setGetFirstPartyEmails(boolean getFirstPartyEmails) {
		this.getFirstPartyEmails = getFirstPartyEmails;
	}

	public boolean isGetThirdPartyEmails() {
		return getThirdPartyEmails;
	}

	public void setGetThirdPartyEmails(boolean getThirdPartyEmails) {
		this.getThirdPartyEmails = getThirdPartyEmails;
	}

	public void setMembershipLevelId(int membershipLevelId) {
		this.membershipLevelId = membershipLevelId;
	}

	public String getMembershipLevelType() {
		return membershipLevelType;
	}

	public void setMembershipLevelType(String membershipLevelType) {
		this.membershipLevelType = membershipLevelType;
	}

	public long getMembershipExpiryDate() {
		return membershipExpiryDate;
	}

	public void setMembershipExpiryDate(long membershipExpiryDate) {
		this.membershipExpiryDate = membershipExpiryDate;
	}

	public void setAdLimit(int adLimit) {
		this.adLimit = adLimit;
	}

	public void setAdsRemaining(int adsRemaining) {
		this.adsRemaining = adsRemaining;
	}

	public List<Vehicle> getVehicles() {
		return vehicles;
	}

	public void setVehicles(List<Vehicle> vehicles) {
		this.vehicles = vehicles;
	}

	/**
	 * Keeps the current toString() so that a later toString() of an edited copy can be compared
	 * with it.
	 */
	public void saveCopy() {
		stringCopy = toString();
	}

	public String getStringCopy() {
		return stringCopy;
	}

	/**
	 * Covers every field except the password and the saved copy, so two users with the same
	 * profile values give the same text.
	 */
	@Override
	public String toString() {
		return "User [id=" + id + ", username=" + username + ", emailAddress=" + emailAddress
				+ ", firstname=" + firstname + ", lastname=" + lastname + ", address1=" + address1
				+ ", address2=" + address2 + ", city=" + city + ", state=" + state + ", country="
				+ country + ", zipCode=" + zipCode + ", phoneNumber=" + phoneNumber
				+ ", getFirstPartyEmails=" + getFirstPartyEmails + ", getThirdPartyEmails="
				+ getThirdPartyEmails + ", membershipLevelId=" + membershipLevelId
				+ ", membershipLevelType=" + membershipLevelType + ", membershipExpiryDate="
				+ membershipExpiryDate + ", adLimit=" + adLimit + ", adsRemaining=" + adsRemaining
				+ ", vehicles=" + vehicles + "]";
	}
}
