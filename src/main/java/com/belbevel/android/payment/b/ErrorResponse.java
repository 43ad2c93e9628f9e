/*
 * Matches the error body shape error.details.message that ApiErrorHandler reads.
 */
package com.belbevel.android.payment.b;

public class ErrorResponse {
	ErrorInfo error;

	public static class ErrorInfo {
		ErrorDetails details;

		public static class ErrorDetails {
			String message;
		}
	}
}
