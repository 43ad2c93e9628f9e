package com.belbevel.android.payment.b;

import com.squareup.okhttp.OkHttpClient;

import retrofit.RestAdapter;
import retrofit.android.AndroidLog;
import retrofit.client.OkClient;

public abstract class BaseApiClient {
	/**
	 * Each call builds a new OkHttpClient and RestAdapter, so no connection pool or client state
	 * is shared between calls.
	 */
	protected ApiService getAPIServiceInterface() {
		return createRestAdapter().create(ApiService.class);
	}

	private RestAdapter createRestAdapter() {
		final OkHttpClient okHttpClient = new OkHttpClient();
		final OkClient okClient = new OkClient(okHttpClient);

		// ApiService paths resolve against this endpoint, which the belbevel.payment.endpoint system
		// property can replace. With LogLevel.NONE, nothing is written under the "APIService" tag.
		return new RestAdapter.Builder()
				.setEndpoint(System.getProperty("belbevel.payment.endpoint", "https://www.gateway.example/api/"))
				.setLogLevel(RestAdapter.LogLevel.NONE).setLog(new AndroidLog("APIService"))
				.setClient(okClient).setErrorHandler(new ApiErrorHandler()).build();
	}

}
