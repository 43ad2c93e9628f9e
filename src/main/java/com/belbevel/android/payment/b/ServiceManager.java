/*
 * Sits between the screens and ApiClient: each call forwards the payload to postRequest, where the
 * payload's requestType decides which event type carries the answer.
 */
package com.belbevel.android.payment.b;

import android.content.Context;

import com.belbevel.android.payment.model.request.RequestPayload;

/**
 * What the payment screens call; the answers arrive as events.
 */
public class ServiceManager {

	private final ApiClient service;

	public ServiceManager(ApiClient service) {
		this.service = service;
	}

	public void callTransactionRequest(RequestPayload payload, Context context) {
		// Only the opening call sets a request type here; the other two send the payload with
		// whatever type it already has.
		payload.getTransaction().setRequestType("T");
		service.postRequest(payload);
	}

	public void callTIORequest(RequestPayload payload, Context context) {
		service.postRequest(payload);
	}

	public void callTWDForcefullRequest(RequestPayload payload, Context context) {
		service.postRequest(payload);
	}
}
