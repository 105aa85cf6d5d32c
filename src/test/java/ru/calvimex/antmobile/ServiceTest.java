/*
 * Tests MainService through Robolectric shadows. start writes the given settings into the
 * preferences before the activity and service are created. feed pushes one GPS fix through the
 * location manager and returns how many packets the service holds. shake sends an accelerometer
 * reading, and pass moves the main looper's clock on so timed work comes due. The assertions read
 * GPS requests, sensor listeners, the packet store, the server's packets and the status page.
 */
package ru.calvimex.antmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import unnamed.AppConfig;
import unnamed.ServerConnection;

/** Tracking service: listening by mode, packet store, server exchange, status page, stop. */
public class ServiceTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private MainService service;

    /**
     * Settings come as key and value pairs: a Boolean value is put as a boolean, and anything else
     * is cast to Integer. The accelerometer is added first so it exists when the service is
     * created.
     */
    private MainService start(Object... settings) {
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(acc);
        SharedPreferences.Editor ed = prefs().edit();
        for (int i = 0; i < settings.length; i += 2) {
            if (settings[i + 1] instanceof Boolean) {
                ed.putBoolean((String) settings[i], (Boolean) settings[i + 1]);
            } else {
                ed.putInt((String) settings[i], (Integer) settings[i + 1]);
            }
        }
        ed.commit();
        launch();
        return service = startService();
    }

    private ShadowLocationManager gps() {
        return shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    private List<android.location.LocationRequest> requests() {
        return gps().getLocationRequests(LocationManager.GPS_PROVIDER);
    }

    private long interval() {
        assertEquals(1, requests().size());
        return requests().get(0).getIntervalMillis();
    }

    /**
     * Longitude is always 37 and speed 10 m/s, which the packet and the status page show as 36.0.
     * The fix time is the seconds times 1000 ms.
     */
    private int feed(long seconds, double lat, float bearing) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setTime(seconds * 1000);
        l.setElapsedRealtimeNanos(seconds * 1000000000L);
        l.setLatitude(lat);
        l.setLongitude(37);
        l.setBearing(bearing);
        l.setSpeed(10);
        gps().simulateLocation(l);
        idle();
        return service.store.size();
    }

    private void shake(float z) {
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
            .sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] {0, 0, z}).build());
    }

    private static void pass(int seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    @Test
    public void startedServiceRunsAndPassiveAsksEveryIntervalP() {
        start("ModeWork", 0, "GPSTimeIntervalP", 120);
        assertTrue(MainService.isRunning);
        assertSame(service, MainService.instance);
        assertEquals(120000, interval());
    }

    /**
     * The first fix is stored. At 10 s it has moved about 6 m and turned 20 degrees across north,
     * so it is dropped. At 15 s the turn reaches 30 degrees from the previous fix and it is
     * stored. At 20 s it is about 167 m on and is stored. At 30 s nothing qualifies. At 81 s, 61 s
     * have passed since the last stored fix, so it is stored.
     */
    @Test
    public void activeTakesFixesByIntervalDistanceOrTurn() {
        start("ModeWork", 1, "GPSTimeIntervalA", 60, "GPSDistanceA", 100, "GPSCursA", 30);
        assertEquals(1000, interval());
        assertEquals(1, feed(0, 55.0, 350));
        assertEquals(1, feed(10, 55.00005, 10));
        assertEquals(2, feed(15, 55.0001, 40));
        assertEquals(3, feed(20, 55.0016, 40));
        assertEquals(3, feed(30, 55.00165, 40));
        assertEquals(4, feed(81, 55.0017, 40));
    }

    @Test
    public void autoWakesOnHeldMovementAndSleepsWithGpsOff() {
        // Movement has to last SecondsToActive: the readings at 0 and 5 s leave GPS off, and the
        // one at 10 s turns it on. A reading of 9.81 then puts the service to sleep 20 s later,
        // and SleepNavOff removes the GPS request.
        start("ModeWork", 2, "SecondsToActive", 10, "SecondsToSleep", 20, "Accelerometer", 2, "SleepNavOff", true);
        assertTrue(requests().isEmpty());
        shake(15);
        pass(5);
        shake(15);
        assertTrue(requests().isEmpty());
        pass(5);
        shake(15);
        assertEquals(1000, interval());
        shake(9.81f);
        pass(20);
        shake(9.81f);
        assertFalse(service.active);
        assertTrue(requests().isEmpty());
    }

    @Test
    public void storeKeepsNewestStoreCountPackets() {
        start("ModeWork", 0, "GPSTimeIntervalP", 1, "StoreCount", 2);
        feed(1, 55, 0);
        feed(2, 55, 0);
        assertEquals(2, feed(3, 55, 0));
        // With room for two packets the oldest is dropped, so the first one left is the fix at 2
        // s. A packet starts with the time in ms, then latitude, longitude and speed.
        assertTrue(service.store.peekFirst().startsWith("2000;55.000000;37.000000;36.0;"));
    }

    @Test
    public void everyIntervalLogsInAndSendsStoreOnlyWhenServerReachable() throws Exception {
        String login = "svc" + System.nanoTime();
        server.accounts.put(login, "h1");
        prefs().edit().putString("Login", login).putString("PasswordMD5", "h1").putString("DeviceName", "car").commit();
        // Binding and closing this socket gives a port where nothing listens, so the check at 30 s
        // fails and the packet stays.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            AppConfig.serverPort = s.getLocalPort();
        }
        start("ModeWork", 0, "CheckConnectTimeInterval", 30);
        feed(1, 55, 0);
        pass(30);
        assertFalse(ServerConnection.isConnected);
        assertEquals(1, service.store.size());
        AppConfig.serverPort = server.getPort();
        // The next check is due only at 60 s, so after 29 s the packet is still held. One more
        // second logs in and sends it, prefixed with the login.
        pass(29);
        assertEquals(1, service.store.size());
        pass(1);
        assertTrue(MainService.isAuthorized);
        assertTrue(service.store.isEmpty());
        assertTrue(server.packets.stream().anyMatch(p -> p.startsWith(login + " 1000;55.000000;37.000000;36.0;")));
    }

    @Test
    public void statusPageShowsServiceValuesAfterClockRun() throws Exception {
        // The battery broadcast is sticky and sent before start, so it is still there when the
        // service is created. The loop waits up to 5 s for the clock to fill in the status page.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 42).putExtra("scale", 100));
        start("ModeWork", 0, "StoreCount", 50);
        feed(1, 55.75, 0);
        shake(12.81f);
        for (int i = 0; i < 50 && !text(R.id.txtStoreFill).endsWith(": 1/50"); i++) {
            Thread.sleep(100);
            idle();
        }
        assertTrue(text(R.id.txtStoreFill).endsWith(": 1/50"));
        assertTrue(text(R.id.txtModeWork).endsWith(": Passive"));
        assertTrue(text(R.id.txtStatusWork).endsWith(": sleep"));
        assertTrue(text(R.id.txtConnection).endsWith(": no"));
        assertTrue(text(R.id.txtLat).endsWith(": 55.750000"));
        assertTrue(text(R.id.txtSpeed).endsWith(": 36.0 km/h"));
        assertTrue(text(R.id.txtBatteryLevel).endsWith(": 42%"));
        assertTrue(text(R.id.txtAcceleremoter).endsWith(": 3.00"));
        assertFalse(text(R.id.txtPacketCreatedDate).endsWith(": -"));
    }

    @Test
    public void stopEndsLocationAndSensorListening() {
        start("ModeWork", 0);
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        assertTrue(shadowOf(sm).hasListener(service));
        assertFalse(requests().isEmpty());
        // Destroying the service must drop the GPS request and the sensor listener, and clear the
        // running flag and the instance.
        serviceController.destroy();
        assertTrue(requests().isEmpty());
        assertFalse(shadowOf(sm).hasListener(service));
        assertFalse(MainService.isRunning);
        assertNull(MainService.instance);
    }
}
