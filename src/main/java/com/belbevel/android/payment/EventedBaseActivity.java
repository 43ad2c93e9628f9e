package com.belbevel.android.payment;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.belbevel.android.payment.event.NetworkStateEvent;

import de.greenrobot.event.EventBus;

/**
 * The SDK screens' base: while a screen is shown, the gateway's answers reach its onEvent methods.
 * transactionError ends a screen with -2, error_code and error_description.
 */
public class EventedBaseActivity extends Activity {

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        EventBus.getDefault().unregister(this);
        super.onPause();
    }

    public void onEvent(NetworkStateEvent event) {
        if (!event.isOnline()) {
            Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
        }
    }

    void transactionError(String errorcode, String error_msg) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("error_code", errorcode);
        returnIntent.putExtra("error_description", error_msg);
        setResult(-2, returnIntent);
        finish();
    }
}
