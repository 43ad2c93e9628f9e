package com.belbevel.android.payment.event;

import com.belbevel.android.payment.model.response.ResponsePayload;

/**
 * The gateway's answer to a "TIO" (OTP) request.
 */
public class TIOResponseEvent {
	private final ResponsePayload response;

	public TIOResponseEvent(ResponsePayload response) {
		this.response = response;
	}

	public ResponsePayload getResponse() {
		return response;
	}
}
