/*
 * Runs one checkout from the payment-mode screen: a tap on the card mode posts the opening
 * request, and the gateway's answer comes back as a bus event. An accepted answer sends its token
 * and OTP length to the OTP screen. That screen's result comes back through onActivityResult,
 * which stores the final answer and returns it, passes an error up, or closes. The Checkout read
 * in onCreate is the state every later step writes into, so onCreate must run before any event or
 * result arrives.
 */
package com.belbevel.android.payment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.belbevel.android.payment.b.ApiClient;
import com.belbevel.android.payment.b.ServiceManager;
import com.belbevel.android.payment.event.TransactionResponseEvent;
import com.belbevel.android.payment.event.TransactionErrorEvent;
import com.belbevel.android.payment.model.Checkout;
import com.belbevel.android.payment.model.response.ResponsePayload;
import com.belbevel.android.payment.model.response.PaymentMethod;
import com.google.gson.Gson;

/**
 * Shows the payment mode the SDK has and opens the transaction with the gateway. Results: RESULT_OK
 * with checkoutData holding the gateway's answer, -2 with error_code and error_description, or
 * RESULT_CANCELED.
 */
public class PaymentModesActivity extends EventedBaseActivity {

    /**
     * Request code used when starting the OTP screen; onActivityResult branches only on the result
     * code.
     */
    private static final int REQUEST_OTP = 1;

    private Checkout checkout;
    /**
     * Each screen builds its own ApiClient, and answers come as bus events rather than return
     * values. EventedBaseActivity registers this screen for them only between onResume and
     * onPause.
     */
    private ServiceManager mServiceManager = new ServiceManager(new ApiClient());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and ids are looked up by name at run time, so the host app must package
        // resources with exactly these names; getIdentifier returns 0 for a name it cannot find.
        setContentView(getResources().getIdentifier("belbevel_activity_payment_modes", "layout", getPackageName()));

        // The caller must put a Checkout under checkoutData. The public key from the launching
        // intent goes into the merchant part before any request is built from the payload.
        checkout = (Checkout) getIntent().getSerializableExtra("checkoutData");
        checkout.getMerchantRequestPayload().getMerchant().setPublicKey(getIntent().getStringExtra("belbevel.payment.publicKey"));

        findViewById(getResources().getIdentifier("belbevel_payment_mode_card", "id", getPackageName()))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // callTransactionRequest sets request type T, so ApiClient answers with
                        // TransactionResponseEvent or TransactionErrorEvent, which the two onEvent
                        // methods below receive.
                        mServiceManager.callTransactionRequest(checkout.getMerchantRequestPayload(), PaymentModesActivity.this);
                    }
                });
    }

    public void onEvent(TransactionResponseEvent event) {
        PaymentMethod paymentMethod = event.getResponse().getPaymentMethod();
        // A non-empty code means the gateway refused the request; an empty code, as the gateway
        // test expects for an accepted call, lets the flow go on to the OTP screen.
        if (!paymentMethod.getError().getCode().isEmpty()) {
            transactionError(paymentMethod.getError().getCode(), paymentMethod.getError().getDesc());
            return;
        }
        // The OTP screen's requests name the opened transaction by its token.
        checkout.getMerchantRequestPayload().getTransaction().setToken(paymentMethod.getToken());
        Intent intent = new Intent(this, OTPReadingActivity.class);
        intent.putExtra("requestPayloadData", checkout.getMerchantRequestPayload());
        intent.putExtra("token", paymentMethod.getToken());
        intent.putExtra("otp_length", paymentMethod.getOtpLength());
        startActivityForResult(intent, REQUEST_OTP);
    }

    public void onEvent(TransactionErrorEvent event) {
        // Transport failures get the fixed code ERROR_BELBEVEL_100, with the error's message as
        // the description, and end this screen with -2.
        transactionError("ERROR_BELBEVEL_100", event.getError().getLocalizedMessage());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK returns the checkout with the answer filled in, and -2 passes the child's
        // error extras up unchanged. RESULT_CANCELED finishes without setting a result, which the
        // caller sees as RESULT_CANCELED.
        if (resultCode == RESULT_OK) {
            // The web view's answer comes as the gateway's JSON in msg.
            ResponsePayload response = data.getBooleanExtra("webview_from_otp_page", false)
                    ? new Gson().fromJson(data.getStringExtra("msg"), ResponsePayload.class)
                    : (ResponsePayload) data.getSerializableExtra("response_object");
            // The answer is stored on the same Checkout the caller sent, so the returned
            // checkoutData holds both the request and the gateway's answer.
            checkout.setMerchantResponsePayload(response);
            setResult(RESULT_OK, new Intent().putExtra("checkoutData", checkout));
            finish();
        } else if (resultCode == -2) {
            transactionError(data.getStringExtra("error_code"), data.getStringExtra("error_description"));
        } else if (resultCode == RESULT_CANCELED) {
            finish();
        }
        // -3: the user changes payment mode, so this screen stays.
    }
}
