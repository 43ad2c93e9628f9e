package com.belbevel.android.payment.b;

import com.belbevel.android.payment.event.c;
import com.belbevel.android.payment.event.e;
import com.belbevel.android.payment.event.g;
import com.belbevel.android.payment.event.h;
import com.belbevel.android.payment.event.k;
import com.belbevel.android.payment.event.l;
import com.belbevel.android.payment.model.request.RequestPayload;
import com.belbevel.android.payment.model.response.ResponsePayload;

import de.greenrobot.event.EventBus;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Posts a request to the gateway and posts the answer, or the failure, on the event bus as the
 * event of the request's type: TIO as h or g, TWD as l or k, T as c or e.
 */
public class ApiClient extends BaseApiClient {

	public void postRequest(RequestPayload payload) {
		final String requestType = payload.getTransaction().getRequestType();
		getAPIServiceInterface().getRequestPostData(payload, new Callback<ResponsePayload>() {
			@Override
			public void success(ResponsePayload response, Response raw) {
				EventBus.getDefault().post("TIO".equals(requestType) ? new h(response)
						: "TWD".equals(requestType) ? new l(response) : new c(response));
			}

			@Override
			public void failure(RetrofitError error) {
				EventBus.getDefault().post("TIO".equals(requestType) ? new g(error)
						: "TWD".equals(requestType) ? new k(error) : new e(error));
			}
		});
	}
}
