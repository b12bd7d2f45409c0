/*
 * Checks a card number string in two stages: isValidLength matches the leading digits to a card
 * family and applies that family's length rule, and only when that passes does
 * isCreditCardNumberValid run the Luhn checksum over every digit. Both stages must pass for true.
 * Any other outcome gives false, including a non-digit character found during the checksum.
 */
package com.sellano.android.racingjunk.util;

public class CreditCardValidator {

	/**
	 * Returns true only when the prefix/length check and the Luhn sum both pass. Example:
	 * 4111111111111111 is 16 digits starting with 4 and its Luhn sum is 30, so it is accepted;
	 * changing the last digit to 2 makes the sum 31 and it is rejected.
	 */
	public static boolean isCreditCardNumberValid(String creditCardNumber) {
		boolean result = false;
		if (isValidLength(creditCardNumber)) {
			StringBuilder ccNum = new StringBuilder(creditCardNumber);
			// Reversing puts the check digit at index 0, so doubling always starts at the
			// second-to-last digit, whether the length is odd or even.
			ccNum = ccNum.reverse();
			String revCCNumber = ccNum.toString();
			int[] intRevCCNumber = new int[revCCNumber.length()];
			// Each character is parsed on its own, so a space or dash anywhere makes parseInt
			// throw and the method returns false; separators must be removed before calling.
			try {
				// Convert String to int array
				for (int i = 0; i < intRevCCNumber.length; i++)
					intRevCCNumber[i] = Integer.parseInt(revCCNumber.substring(
							i, i + 1));
			} catch (NumberFormatException nfe) {
				return result; // If invalid character, return false.
			} // end catch
			// Luhn check: keep digits at even indexes of the reversed number,
			// double the ones at odd indexes
			int sum = 0;
			for (int i = 0; i < intRevCCNumber.length; i++) {
				if (i % 2 == 0) // index is even
					sum += intRevCCNumber[i];
				else {
					// Double the value and then test
					int multiplyBy2 = intRevCCNumber[i] * 2;
					// A doubled digit is 0 to 18; for 10 to 18, subtracting 9 equals adding its
					// two digits, e.g. 7 doubled is 14, and 1 + 4 = 5 = 14 - 9.
					if (multiplyBy2 > 9)
						// Subtracting 9 equals adding the two digits
						sum += multiplyBy2 - 9;
					else
						sum += multiplyBy2;
				}
			} // end for loop
			if (sum % 10 == 0)
				result = true;
			else
				result = false;
		}
		return result;
	}

	/**
	 * Only the first branch whose prefix matches applies its length rule, so branch order matters:
	 * a number starting with 54 is held to exactly 16 digits before the 51 to 55 range is reached.
	 * Anything under 13 characters is rejected before any prefix is parsed.
	 */
	private static boolean isValidLength(String creditCardNumber) {
		boolean result = false;
		int creditCardLength = creditCardNumber.length();
		if (creditCardLength >= 13) {
			// All three prefixes are parsed before any branch is chosen, so a non-digit in the
			// first four characters throws NumberFormatException here instead of returning false,
			// and a null argument fails at length() above.
			int firstDigits = Integer.parseInt(creditCardNumber.substring(0, 2));
			int first3Digits = Integer.parseInt(creditCardNumber.substring(0, 3));
			int first4Digits = Integer.parseInt(creditCardNumber.substring(0, 4));

			if (creditCardNumber.startsWith("34")
					|| creditCardNumber.startsWith("37")) {
				// Amex
				if (creditCardLength == 15) {
					result = true;
				}
			} else if (first3Digits >= 300 && first3Digits <= 305) {
				// Diners Club Carte Blanche
				if (creditCardLength == 14) {
					result = true;
				}
			} else if (creditCardNumber.startsWith("36")) {
				// Diners Club International
				if (creditCardLength == 14) {
					result = true;
				}
			} else if (creditCardNumber.startsWith("54")) {
				// Diners Club US & Canada
				if (creditCardLength == 16) {
					result = true;
				}
			} else if (first3Digits >= 637 && first3Digits <= 639) {
				// INSTAPAYMENT
				if (creditCardLength == 16) {
					result = true;
				}
			} else if (first4Digits >= 3528 && first4Digits <= 3589) {
				// JCB
				if (creditCardLength == 16) {
					result = true;
				}
			} else if (creditCardNumber.startsWith("6304")
					|| creditCardNumber.startsWith("6706")
					|| creditCardNumber.startsWith("6771")
					|| creditCardNumber.startsWith("6709")) {
				// (UK)Maestro
				if (creditCardLength >= 16 && creditCardLength <= 19) {
					result = true;
				}
			} else if (creditCardNumber.startsWith("5018")
					|| creditCardNumber.startsWith("5020")
					|| creditCardNumber.startsWith("5038")
					|| creditCardNumber.startsWith("5893")
					|| creditCardNumber.startsWith("6304")
					|| creditCardNumber.startsWith("6759")
					|| creditCardNumber.startsWith("6761")
					|| creditCardNumber.startsWith("6762")
					|| creditCardNumber.startsWith("6763")) {
				// Maestro
				if (creditCardLength >= 16 && creditCardLength <= 19) {
					result = true;
				}
			} else if (firstDigits >= 51 && firstDigits <= 55) {
				// MasterCard.
				// If the credit card number starts with 51-55 but isn't 16 to
				// 19 digits long, it's not valid
				if (creditCardLength >= 16 && creditCardLength <= 19) {
					result = true;
				}
			} else if (creditCardNumber.startsWith("4")) {
				// Visa.
				if (creditCardLength >= 13 && creditCardLength <= 16) {
					result = true;
				}
			} else {
				// It's not Amex, Diners Club, Carte Blanche, Diners Club
				// International,
				// Diners Club US & Canada, InstaPayment, JCB, (UK)Maestro,
				// Maestro,
				// MasterCard, or Visa. Check for other credit cards.
				// China UnionPay
				// Discover (PayCash)
				if (creditCardLength == 16) {
					// Any prefix not matched above is accepted at exactly 16 digits, e.g. 6011
					// followed by twelve more digits passes here.
					result = true;
				}
			}
		}
		return result;
	}
}
