package com.belbevel.android.payment.model.response;

import java.io.Serializable;

/**
 * The gateway's answer, read by Gson from the response body.
 */
public class ResponsePayload implements Serializable {

	private static final long serialVersionUID = 1L;

	private String responseType;
	private PaymentMethod paymentMethod;

	public String getResponseType() {
		return responseType;
	}

	public PaymentMethod getPaymentMethod() {
		return paymentMethod;
	}
}
