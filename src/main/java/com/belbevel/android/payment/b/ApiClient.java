package com.belbevel.android.payment.b;

import com.belbevel.android.payment.event.TransactionResponseEvent;
import com.belbevel.android.payment.event.TransactionErrorEvent;
import com.belbevel.android.payment.event.TIOErrorEvent;
import com.belbevel.android.payment.event.TIOResponseEvent;
import com.belbevel.android.payment.event.TWDErrorEvent;
import com.belbevel.android.payment.event.TWDResponseEvent;
import com.belbevel.android.payment.model.request.RequestPayload;
import com.belbevel.android.payment.model.response.ResponsePayload;

import de.greenrobot.event.EventBus;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Posts a request to the gateway and posts the answer, or the failure, on the event bus as the
 * event of the request's type: TIO, TWD, or T (the opening call).
 */
public class ApiClient extends BaseApiClient {

	public void postRequest(RequestPayload payload) {
		final String requestType = payload.getTransaction().getRequestType();
		getAPIServiceInterface().getRequestPostData(payload, new Callback<ResponsePayload>() {
			@Override
			public void success(ResponsePayload response, Response raw) {
				EventBus.getDefault().post("TIO".equals(requestType) ? new TIOResponseEvent(response)
						: "TWD".equals(requestType) ? new TWDResponseEvent(response) : new TransactionResponseEvent(response));
			}

			@Override
			public void failure(RetrofitError error) {
				EventBus.getDefault().post("TIO".equals(requestType) ? new TIOErrorEvent(error)
						: "TWD".equals(requestType) ? new TWDErrorEvent(error) : new TransactionErrorEvent(error));
			}
		});
	}
}
