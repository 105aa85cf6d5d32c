package ru.calvimex.antmobile;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import stubs.TrackingServer;
import unnamed.AppConfig;
import unnamed.ServerConnection;
import unnamed.CityZone;
import unnamed.TaxiMeter;
import unnamed.TaxiState;

/**
 * Starts the app as the system would: the stand-in tracking server on loopback, the activity, and
 * the service for the intent the activity starts. Static state is reset before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static TrackingServer server;
    protected MainActivity activity;
    protected ServiceController<MainService> serviceController;

    @Before
    public void resetApp() throws Exception {
        if (server == null) {
            server = new TrackingServer(0);
            server.start();
        }
        AppConfig.serverPort = server.getPort();
        MainService.isRunning = false;
        MainService.instance = null;
        MainService.isAuthorized = false;
        MainService.isServerInitialized = false;
        MainService.login = "";
        MainService.passwordMd5 = "";
        MainService.deviceName = "";
        ServerConnection.isConnected = false;
        TaxiMeter.tariffs = null;
        TaxiMeter.state = TaxiState.stopped;
        TaxiMeter.zone = CityZone.inside;
        TaxiMeter.lastServerContact = 0;
        MainActivity.hideTapCount = 0;
    }

    /** Cancels the clock of the present activity: no timer outlives its test or the activity that replaces it. */
    @After
    public void stopClock() {
        if (activity != null && activity.timer != null) {
            activity.timer.cancel();
        }
    }

    protected SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("PrefFile", Context.MODE_PRIVATE);
    }

    protected MainActivity launch() {
        stopClock();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Creates the service for the intent the activity started, as the system would. */
    protected MainService startService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        serviceController = Robolectric.buildService(MainService.class, intent).create().startCommand(0, 1);
        return serviceController.get();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected String toast() {
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    protected String text(int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }
}
