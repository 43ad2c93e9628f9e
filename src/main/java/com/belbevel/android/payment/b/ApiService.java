/*
 * Declares two asynchronous POST calls to the same path. Both send a RequestPayload, differ only
 * in the type the reply body is converted to, and deliver it through the callback.
 */
package com.belbevel.android.payment.b;

import com.belbevel.android.payment.model.request.RequestPayload;
import com.belbevel.android.payment.model.response.ResponsePayload;
import com.belbevel.android.payment.model.response.a.PaymentModeInfo;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

public interface ApiService {

    @POST("/belbevelV2.req")
    public void getRequestPostData(@Body RequestPayload request,
            Callback<ResponsePayload> callback);
    
    @POST("/belbevelV2.req")
    public void getPMIPostData(@Body RequestPayload request,
            Callback<PaymentModeInfo> callback);
    
}
