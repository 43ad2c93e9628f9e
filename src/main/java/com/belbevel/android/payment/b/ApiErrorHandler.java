/*
 * Turns each Retrofit failure into a plain Exception that carries only a message: a fixed label
 * for network failures or missing responses, otherwise the server's error.details.message.
 */
package com.belbevel.android.payment.b;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;

public class ApiErrorHandler implements ErrorHandler {
	@Override
	public Throwable handleError(RetrofitError cause) {
		String errorDescription;

        // A NETWORK failure has no HTTP response, so there is no body to read.
        if (cause.getKind() == RetrofitError.Kind.NETWORK) {
            errorDescription = "NETWORK ERROR" ;
        } else {
        	if (cause.getResponse() == null){
        		errorDescription = "NO RESPONSE";
        	} else {
	            try {
	            	// A body that fails to convert, or a null error or details, ends up in the
	            	// catch below.
	            	ErrorResponse errorResponse = (ErrorResponse) cause.getBodyAs(ErrorResponse.class);
	            	errorDescription = errorResponse.error.details.message;           
	            } catch (Exception exception) {
	            	errorDescription = "HTTP NETWORK ERROR";
	            }
        	}
        }
        return new Exception(errorDescription);
	}
		
}
