/*
 * Starts MainActivity under Robolectric before each test and tears it down afterwards, then checks
 * the Cordova web view and its two plugins. CoolPlugin is reached through the plugin manager and
 * driven with execute and a callback that records each PluginResult. The calculator tests use
 * Robolectric's package-manager shadow to install or leave out the calculator package, then read
 * the intent the plugin starts.
 */
package com.seldatro.ilbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.apache.cordova.engine.SystemWebView;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * The package CoolPlugin looks for; the launcher test installs it and the store test leaves it
     * absent.
     */
    private static final String CALCULATOR = "in.ilbs.calculator";

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> main;
    private SystemWebView webView;
    /**
     * Filled by the recording callback. JUnit makes a new instance for each test, so every test
     * starts with an empty list.
     */
    private final List<PluginResult> results = new ArrayList<>();

    @Before
    public void start() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Looks the web view up by id 100, the same id AppStart uses.
        webView = main.get().findViewById(100);
    }

    @After
    public void end() {
        // Runs the rest of the lifecycle so each test's activity is torn down before the next test
        // builds one.
        main.pause().stop().destroy();
    }

    @Test
    public void startLoadsThePageAndRegistersBothPlugins() {
        assertEquals("file:///android_asset/www/index.html", shadowOf(webView).getLastLoadedUrl());
        PluginManager plugins = webView.getCordovaWebView().getPluginManager();
        // PaymentGatway is checked by type, while CoolPlugin is checked by its class name, which
        // has no package.
        assertTrue(plugins.getPlugin("PaymentGatway") instanceof PaymentGatway);
        assertEquals("CoolPlugin", plugins.getPlugin("CoolPlugin").getClass().getName());
    }

    @Test
    public void calculatorOpensWhenInstalled() throws Exception {
        PackageInfo calculator = new PackageInfo();
        calculator.packageName = CALCULATOR;
        // Installing the package is not enough on its own. The launcher activity and its
        // MAIN/LAUNCHER filter are also registered, so a query for the package's launcher activity
        // resolves to launcher.
        shadowOf(app.getPackageManager()).installPackage(calculator);
        ComponentName launcher = new ComponentName(CALCULATOR, CALCULATOR + ".Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);

        // The action is "open" here and "anything" in the store test, so what the tests tell apart
        // is whether the package is installed.
        coolPlugin().execute("open", new JSONArray(), callback());

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(launcher, started.getComponent());
        // Compared for exact equality, so any extra flag on the intent fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
        // results.get(0) is the first result the plugin sent back; both the installed and the
        // missing case expect OK.
        assertEquals(PluginResult.Status.OK.ordinal(), results.get(0).getStatus());
    }

    @Test
    public void storePageOpensWhenNotInstalled() throws Exception {
        coolPlugin().execute("anything", new JSONArray(), callback());

        // With the package missing, the plugin shows this toast and opens the store listing for
        // the calculator's id.
        assertEquals("Application Not installed", ShadowToast.getTextOfLatestToast());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=in.ilbs.calculator&hl=en", started.getDataString());
        assertEquals(PluginResult.Status.OK.ordinal(), results.get(0).getStatus());
    }

    private CallbackContext callback() {
        // Overrides sendPluginResult so results are kept in the list instead of being sent to the
        // web page.
        return new CallbackContext("open", webView.getCordovaWebView()) {
            @Override
            public void sendPluginResult(PluginResult result) {
                results.add(result);
            }
        };
    }

    private CordovaPlugin coolPlugin() {
        return webView.getCordovaWebView().getPluginManager().getPlugin("CoolPlugin");
    }
}
