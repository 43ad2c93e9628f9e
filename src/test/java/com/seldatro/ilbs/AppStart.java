package com.seldatro.ilbs;

import static org.robolectric.Shadows.shadowOf;

import gateway.PaymentGatewayStub;

import org.apache.cordova.Config;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.engine.SystemWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app with Robolectric as its host and the stand-in gateway as its endpoint, prints what
 * it loaded, and ends. Not part of the test run: {@code mvn -B -q test -Dtest=AppStart}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        PaymentGatewayStub gateway = new PaymentGatewayStub();
        System.setProperty("belbevel.payment.endpoint", gateway.endpoint());
        System.out.println("Payment gateway (stand-in): " + gateway.endpoint());

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        System.out.println("Loaded: " + shadowOf((SystemWebView) main.get().findViewById(100)).getLastLoadedUrl());
        for (PluginEntry plugin : Config.getPluginEntries()) {
            System.out.println("Plugin: " + plugin.service + " -> " + plugin.pluginClass);
        }
        main.pause().stop().destroy();
        gateway.stop();
    }
}
