package com.belbevel.android.payment.event;

import com.belbevel.android.payment.model.response.ResponsePayload;

/**
 * The gateway's answer to a "T" (open transaction) request.
 */
public class TransactionResponseEvent {
	private final ResponsePayload response;

	public TransactionResponseEvent(ResponsePayload response) {
		this.response = response;
	}

	public ResponsePayload getResponse() {
		return response;
	}
}
