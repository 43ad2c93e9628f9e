package com.belbevel.android.payment.event;

/**
 * A "T" (open transaction) request that failed, as ApiErrorHandler describes it.
 */
public class TransactionErrorEvent {
	private final Throwable error;

	public TransactionErrorEvent(Throwable error) {
		this.error = error;
	}

	public Throwable getError() {
		return error;
	}
}
