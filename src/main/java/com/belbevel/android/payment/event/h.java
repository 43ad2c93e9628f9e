package com.belbevel.android.payment.event;

import com.belbevel.android.payment.model.response.ResponsePayload;

/**
 * The gateway's answer to a "TIO" (OTP) request.
 */
public class h {
	private final ResponsePayload response;

	public h(ResponsePayload response) {
		this.response = response;
	}

	public ResponsePayload getResponse() {
		return response;
	}
}
