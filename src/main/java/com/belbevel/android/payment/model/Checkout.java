/*
 * A serializable holder that the merchant app fills and passes to the payment-modes screen as
 * checkoutData, and gets back with the answer attached. Each setter writes straight into the
 * nested objects of a single RequestPayload, so the payload is complete once the setters have run,
 * with no build step. The response field stays null until PaymentModesActivity stores the answer
 * at the end of a successful payment.
 */
package com.belbevel.android.payment.model;

import com.belbevel.android.payment.model.request.RequestPayload;
import com.belbevel.android.payment.model.response.ResponsePayload;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The merchant's side of a payment: the request payload that its setters fill, and the gateway's
 * answer once the payment-modes screen has one.
 */
public class Checkout implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Created with the Checkout so no setter ever finds a null section; RequestPayload likewise
	 * creates its own sections up front.
	 */
	private RequestPayload merchantRequestPayload = new RequestPayload();
	/**
	 * Null on a checkout the caller has just built.
	 */
	private ResponsePayload merchantResponsePayload;

	public RequestPayload getMerchantRequestPayload() {
		return merchantRequestPayload;
	}

	public ResponsePayload getMerchantResponsePayload() {
		return merchantResponsePayload;
	}

	public void setMerchantResponsePayload(ResponsePayload merchantResponsePayload) {
		this.merchantResponsePayload = merchantResponsePayload;
	}

	public void setMerchantIdentifier(String identifier) {
		merchantRequestPayload.getMerchant().setIdentifier(identifier);
	}

	public void setTransactionIdentifier(String identifier) {
		merchantRequestPayload.getTransaction().setIdentifier(identifier);
	}

	public void setTransactionReference(String reference) {
		merchantRequestPayload.getTransaction().setReference(reference);
	}

	public void setTransactionType(String type) {
		merchantRequestPayload.getTransaction().setType(type);
	}

	public void setTransactionSubType(String subType) {
		merchantRequestPayload.getTransaction().setSubType(subType);
	}

	public void setTransactionCurrency(String currency) {
		merchantRequestPayload.getTransaction().setCurrency(currency);
	}

	public void setTransactionDateTime(String dateTime) {
		merchantRequestPayload.getTransaction().setDateTime(dateTime);
	}

	/**
	 * The amount is kept exactly as given, such as "10.00" in the gateway test, with no parsing or
	 * rounding.
	 */
	public void setTransactionAmount(String amount) {
		merchantRequestPayload.getTransaction().setAmount(amount);
	}

	public void setConsumerIdentifier(String identifier) {
		merchantRequestPayload.getConsumer().setIdentifier(identifier);
	}

	public void setConsumerEmailID(String emailID) {
		merchantRequestPayload.getConsumer().setEmailID(emailID);
	}

	public void setConsumerMobileNumber(String mobileNumber) {
		merchantRequestPayload.getConsumer().setMobileNumber(mobileNumber);
	}

	public void setConsumerAccountNo(String accountNo) {
		merchantRequestPayload.getConsumer().setAccountNo(accountNo);
	}

	/**
	 * Each call appends one map, filled in the order identifier, amount, tax, discount,
	 * description, category, reference, url, which LinkedHashMap keeps. A null argument still puts
	 * its key in the map. Adding the same item twice gives two cart entries.
	 */
	public void addCartItem(String identifier, String amount, String tax, String discount, String description,
			String category, String reference, String url) {
		Map<String, String> item = new LinkedHashMap<String, String>();
		item.put("identifier", identifier);
		item.put("amount", amount);
		item.put("tax", tax);
		item.put("discount", discount);
		item.put("description", description);
		item.put("category", category);
		item.put("reference", reference);
		item.put("url", url);
		merchantRequestPayload.getCart().add(item);
	}
}
