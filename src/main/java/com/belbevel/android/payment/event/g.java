package com.belbevel.android.payment.event;

/**
 * A "TIO" (OTP) request that failed, as ApiErrorHandler describes it.
 */
public class g {
	private final Throwable error;

	public g(Throwable error) {
		this.error = error;
	}

	public Throwable getError() {
		return error;
	}
}
