package com.belbevel.android.payment;

import android.app.Activity;
import android.widget.Toast;

import com.belbevel.android.payment.event.b;

import de.greenrobot.event.EventBus;

/**
 * The SDK screens' base: while a screen is shown, the gateway's answers reach its onEvent methods.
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

    public void onEvent(b event) {
        if (!event.isOnline()) {
            Toast.makeText(this, "No internet connection", Toast.LENGTH_SHORT).show();
        }
    }
}
