package com.belbevel.android.payment.event;

/**
 * A "TIO" (OTP) request that failed, as ApiErrorHandler describes it.
 */
public class TIOErrorEvent {
	private final Throwable error;

	public TIOErrorEvent(Throwable error) {
		this.error = error;
	}

	public Throwable getError() {
		return error;
	}
}
