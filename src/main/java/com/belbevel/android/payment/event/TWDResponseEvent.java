package com.belbevel.android.payment.event;

import com.belbevel.android.payment.model.response.ResponsePayload;

/**
 * The gateway's answer to a "TWD" (3-D Secure) request.
 */
public class TWDResponseEvent {
	private final ResponsePayload response;

	public TWDResponseEvent(ResponsePayload response) {
		this.response = response;
	}

	public ResponsePayload getResponse() {
		return response;
	}
}
