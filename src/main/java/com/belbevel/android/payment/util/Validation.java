package com.belbevel.android.payment.util;

public class Validation {

	/**
	 * True when the token holds a run of exactly {@code length} digits, so "OTP:482913," passes for
	 * "6" and "1234567" does not.
	 */
	public static boolean isOTPString(String token, String length) {
		return token.matches(".*(?<!\\d)\\d{" + length + "}(?!\\d).*");
	}

	public static boolean isNumericData(String data) {
		return data.matches("\\d+");
	}
}
