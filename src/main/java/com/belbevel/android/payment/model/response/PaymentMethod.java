/*
 * Gson reads this from the gateway's JSON, so the fields keep the JSON's names and are filled only
 * when the body has them. Any part an answer lacks stays null, and otpLength stays 0. The nested
 * types mirror the nested JSON objects one to one.
 */
package com.belbevel.android.payment.model.response;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The payment-method part of an answer. The error code is empty when the gateway accepted the
 * request.
 */
public class PaymentMethod implements Serializable {

	private static final long serialVersionUID = 1L;

	private String token;
	/**
	 * 0 when the answer carries no otpLength.
	 */
	private int otpLength;
	private ErrorInfo error;
	private Authentication authentication;
	private Acs acs;
	private PaymentTransaction paymentTransaction;

	public String getToken() {
		return token;
	}

	public int getOtpLength() {
		return otpLength;
	}

	public ErrorInfo getError() {
		return error;
	}

	public Authentication getAuthentication() {
		return authentication;
	}

	/**
	 * The getter is named getACS but the field is acs, and Gson matches JSON names against the
	 * field name.
	 */
	public Acs getACS() {
		return acs;
	}

	public PaymentTransaction getPaymentTransaction() {
		return paymentTransaction;
	}

	public static class ErrorInfo implements Serializable {
		private String code;
		private String desc;

		public String getCode() {
			return code;
		}

		public String getDesc() {
			return desc;
		}
	}

	public static class Authentication implements Serializable {
		private String subType;

		public String getSubType() {
			return subType;
		}
	}

	/**
	 * The bank's 3-D Secure page and the parameters to post to it.
	 */
	public static class Acs implements Serializable {
		private String bankAcsUrl;
		private List<Map<String, String>> bankAcsParams;

		public String getBankAcsUrl() {
			return bankAcsUrl;
		}

		public List<Map<String, String>> getBankAcsParams() {
			return bankAcsParams;
		}
	}

	public static class PaymentTransaction implements Serializable {
		private String statusCode;
		private String identifier;
		private String amount;

		public String getStatusCode() {
			return statusCode;
		}

		public String getIdentifier() {
			return identifier;
		}

		public String getAmount() {
			return amount;
		}
	}
}
