/*
 * The request body as a tree of five sections, created with the payload and filled through their
 * setters by Checkout and the payment screens. ApiClient then posts it as JSON. Transaction is the
 * only section with getters for its own fields, and ApiClient reads requestType through one of
 * them to choose the answer's event type.
 */
package com.belbevel.android.payment.model.request;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The body posted to the gateway. Gson sends the fields under the names they have here.
 */
public class RequestPayload implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Every section starts as an empty object, so the getters never return null and a section
	 * nobody fills still goes out as an object.
	 */
	private Merchant merchant = new Merchant();
	private Consumer consumer = new Consumer();
	/**
	 * Cart items are the ordered maps from Checkout.addCartItem; with no items, an empty list is
	 * sent.
	 */
	private List<Map<String, String>> cart = new ArrayList<Map<String, String>>();
	private Payment payment = new Payment();
	private Transaction transaction = new Transaction();

	public Merchant getMerchant() {
		return merchant;
	}

	public Consumer getConsumer() {
		return consumer;
	}

	public List<Map<String, String>> getCart() {
		return cart;
	}

	public Payment getPayment() {
		return payment;
	}

	public Transaction getTransaction() {
		return transaction;
	}

	/**
	 * publicKey is set by PaymentModesActivity from its launching intent, not through Checkout.
	 */
	public static class Merchant implements Serializable {
		private String identifier;
		private String publicKey;

		public void setIdentifier(String identifier) {
			this.identifier = identifier;
		}

		public void setPublicKey(String publicKey) {
			this.publicKey = publicKey;
		}
	}

	public static class Consumer implements Serializable {
		private String identifier;
		private String emailID;
		private String mobileNumber;
		private String accountNo;

		public void setIdentifier(String identifier) {
			this.identifier = identifier;
		}

		public void setEmailID(String emailID) {
			this.emailID = emailID;
		}

		public void setMobileNumber(String mobileNumber) {
			this.mobileNumber = mobileNumber;
		}

		public void setAccountNo(String accountNo) {
			this.accountNo = accountNo;
		}
	}

	public static class Payment implements Serializable {
		/**
		 * Created up front like the top-level sections, so getInstrument never returns null.
		 */
		private Instrument instrument = new Instrument();

		public Instrument getInstrument() {
			return instrument;
		}
	}

	public static class Instrument implements Serializable {
		private String token;

		public void setToken(String token) {
			this.token = token;
		}
	}

	public static class Transaction implements Serializable {
		/**
		 * ApiClient uses this to choose the answer's event: TIO gives the TIO events, TWD the TWD
		 * events, and any other value, including null, the opening call's events.
		 */
		private String requestType;
		private String token;
		/**
		 * Every new payload starts with N; this class has no setter for it.
		 */
		private String merchantInitiated = "N";
		private String forced3DSCall;
		private String smsSending;
		private String identifier;
		private String reference;
		private String type;
		private String subType;
		private String currency;
		private String dateTime;
		/**
		 * Sent as the string it was given, like the other transaction values.
		 */
		private String amount;

		public String getRequestType() {
			return requestType;
		}

		public void setRequestType(String requestType) {
			this.requestType = requestType;
		}

		public void setToken(String token) {
			this.token = token;
		}

		public String getMerchantInitiated() {
			return merchantInitiated;
		}

		public void setForced3DSCall(String forced3DSCall) {
			this.forced3DSCall = forced3DSCall;
		}

		public void setSmsSending(String smsSending) {
			this.smsSending = smsSending;
		}

		public void setIdentifier(String identifier) {
			this.identifier = identifier;
		}

		public void setReference(String reference) {
			this.reference = reference;
		}

		public void setType(String type) {
			this.type = type;
		}

		public void setSubType(String subType) {
			this.subType = subType;
		}

		public void setCurrency(String currency) {
			this.currency = currency;
		}

		public void setDateTime(String dateTime) {
			this.dateTime = dateTime;
		}

		public void setAmount(String amount) {
			this.amount = amount;
		}
	}
}
