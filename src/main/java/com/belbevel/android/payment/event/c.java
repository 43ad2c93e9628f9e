package com.belbevel.android.payment.event;

import com.belbevel.android.payment.model.response.ResponsePayload;

/**
 * The gateway's answer to a "T" (open transaction) request.
 */
public class c {
	private final ResponsePayload response;

	public c(ResponsePayload response) {
		this.response = response;
	}

	public ResponsePayload getResponse() {
		return response;
	}
}
