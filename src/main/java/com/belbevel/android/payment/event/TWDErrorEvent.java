package com.belbevel.android.payment.event;

/**
 * A "TWD" (3-D Secure) request that failed, as ApiErrorHandler describes it.
 */
public class TWDErrorEvent {
	private final Throwable error;

	public TWDErrorEvent(Throwable error) {
		this.error = error;
	}

	public Throwable getError() {
		return error;
	}
}
