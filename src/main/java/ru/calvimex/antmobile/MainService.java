package ru.calvimex.antmobile;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.StrictMode;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Locale;

import ru.calvimex.antmobile.classes.TryConnectLoginOrRegisterPassword;

import unnamed.AppConfig;
import unnamed.DeviceConfig;
import unnamed.ServerConnection;
import unnamed.TaxiMeter;

/**
 * The tracking service. Listens to GPS as the work mode asks (passive, active, or auto by the
 * accelerometer), turns accepted fixes into packets kept in a bounded store, hands every fix to
 * the taxi meter, and every CheckConnectTimeInterval seconds connects, logs in and sends the store.
 * Everything runs on the main thread; it also keeps the values the status page shows.
 */
public class MainService extends Service implements LocationListener, SensorEventListener {
    public static boolean isRunning;
    public static boolean isActivityVisible;
    public static MainService instance;

    public static String deviceName = "";
    public static String login = "";
    public static String passwordMd5 = "";
    public static int registerResult;
    public static int loginResult;

    public static ServerConnection connection = new ServerConnection();
    public static boolean isServerInitialized;
    public static boolean isAuthorized;

    /** Sensors shown on the status page, in the order of sensorValues. */
    private static final int[] SENSOR_TYPES = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_PROXIMITY, Sensor.TYPE_LIGHT,
        Sensor.TYPE_PRESSURE, Sensor.TYPE_AMBIENT_TEMPERATURE, Sensor.TYPE_RELATIVE_HUMIDITY};

    public TryConnectLoginOrRegisterPassword authRequest;
    public DeviceConfig config;

    /** Active (moving) or asleep; fixed by the mode except in auto. */
    public boolean active;
    public boolean gpsListening;
    public Location lastFix;
    /** System time when lastFix came. */
    public long lastFixTime;
    /** Last value per sensor (accelerometer: |acceleration - gravity| in m/s²); NaN until one comes. */
    public final float[] sensorValues = new float[SENSOR_TYPES.length];
    /** GSM signal strength 0..31 (99 unknown), -1 before the first report. */
    public int signalLevel = -1;
    public long packetCreated;
    public long packetSent;
    /** Packets not yet acknowledged by the server, oldest first. */
    public final ArrayDeque<String> store = new ArrayDeque<>();

    private Location lastStored;
    private long moveSince;
    private long stillSince;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable checkTask = this::check;
    private PhoneStateListener signalListener;

    @Override
    public void onCreate() {
        super.onCreate();
        // The server exchange runs on the main thread with short timeouts, as the activity's does.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        instance = this;
        isRunning = true;

        SharedPreferences p = getSharedPreferences("PrefFile", MODE_PRIVATE);
        login = p.getString("Login", "");
        passwordMd5 = p.getString("PasswordMD5", "");
        deviceName = p.getString("DeviceName", "");
        applyConfig(true);

        Arrays.fill(sensorValues, Float.NaN);
        SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
        for (int type : SENSOR_TYPES) {
            Sensor s = sm.getDefaultSensor(type);
            if (s != null) {
                sm.registerListener(this, s, SensorManager.SENSOR_DELAY_NORMAL);
            }
        }

        signalListener = new PhoneStateListener() {
            @Override
            public void onSignalStrengthsChanged(SignalStrength s) {
                signalLevel = s.getGsmSignalStrength();
            }
        };
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(signalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(checkTask);
        ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
        ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(this);
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(signalListener, PhoneStateListener.LISTEN_NONE);
        connection.close();
        gpsListening = false;
        isRunning = false;
        instance = null;
        super.onDestroy();
    }

    public void reloadConfig() {
        applyConfig(true);
    }

    /**
     * Puts config in force (reload: read the saved settings first): the active state, GPS updates
     * and the server check, which restarts its interval.
     */
    public void applyConfig(boolean reload) {
        if (reload) {
            config = DeviceConfig.fromPreferences(getSharedPreferences("PrefFile", MODE_PRIVATE));
        }
        active = config.modeWork == 1 || (config.modeWork == 2 && active);
        moveSince = 0;
        stillSince = 0;
        listenGps();
        handler.removeCallbacks(checkTask);
        handler.postDelayed(checkTask, Math.max(1, config.checkConnectTimeInterval) * 1000L);
    }

    /**
     * The launcher alias follows the HideIcon setting: disabled when it is on.
     */
    public static void onSettingsLoaded(MainActivity a) {
        boolean hide = a.getSharedPreferences("PrefFile", MODE_PRIVATE).getBoolean("HideIcon", AppConfig.defaults.hideIcon);
        a.getPackageManager().setComponentEnabledSetting(new ComponentName(a, AppConfig.launcherAlias),
            hide ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED : PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            PackageManager.DONT_KILL_APP);
    }

    /** Battery charge in percent from the sticky ACTION_BATTERY_CHANGED, -1 if unknown. */
    public int batteryLevel() {
        Intent b = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (b == null) {
            return -1;
        }
        return b.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100 / Math.max(1, b.getIntExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    /**
     * Asks GPS for fixes: active every second (accept filters them), otherwise every
     * GPSTimeIntervalP s; none while asleep in auto mode with SleepNavOff.
     */
    private void listenGps() {
        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        lm.removeUpdates(this);
        gpsListening = false;
        if (config.modeWork == 2 && !active && config.sleepNavOff) {
            return;
        }
        try {
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, active ? 1000L : config.gpsTimeIntervalP * 1000L, 0, this);
            gpsListening = true;
        }
        catch (SecurityException | IllegalArgumentException ex) {
            // no permission or no GPS on this device
        }
    }

    @Override
    public void onLocationChanged(Location loc) {
        lastFix = loc;
        lastFixTime = System.currentTimeMillis();
        TaxiMeter.onLocation(loc);
        if (accept(loc)) {
            lastStored = loc;
            while (store.size() >= Math.max(1, config.storeCount)) {
                store.pollFirst();
            }
            store.addLast(packet(loc));
            packetCreated = lastFixTime;
        }
    }

    /**
     * Passive takes every fix. Active takes one after GPSTimeIntervalA s, after GPSDistanceA m or
     * after a turn of GPSCursA degrees from the last stored fix (0 switches a rule off; all off:
     * every fix).
     */
    private boolean accept(Location loc) {
        DeviceConfig c = config;
        Location last = lastStored;
        if (!active || last == null || (c.gpsTimeIntervalA == 0 && c.gpsDistanceA == 0 && c.gpsCursA == 0)) {
            return true;
        }
        float turn = Math.abs(loc.getBearing() - last.getBearing()) % 360;
        return (c.gpsTimeIntervalA > 0 && loc.getTime() - last.getTime() >= c.gpsTimeIntervalA * 1000L)
            || (c.gpsDistanceA > 0 && loc.distanceTo(last) >= c.gpsDistanceA)
            || (c.gpsCursA > 0 && loc.hasBearing() && last.hasBearing() && Math.min(turn, 360 - turn) >= c.gpsCursA);
    }

    /** time;lat;lon;speed km/h;course;satellites;accuracy m;battery % */
    private String packet(Location loc) {
        int satellites = loc.getExtras() == null ? 0 : loc.getExtras().getInt("satellites");
        return String.format(Locale.US, "%d;%.6f;%.6f;%.1f;%.0f;%d;%.0f;%d", loc.getTime(), loc.getLatitude(), loc.getLongitude(),
            loc.getSpeed() * 3.6, loc.getBearing(), satellites, loc.getAccuracy(), batteryLevel());
    }

    /**
     * The periodic server exchange: connect, log in with the stored login, send the store oldest
     * first, dropping a packet only once the server took it.
     */
    private void check() {
        if (!ServerConnection.isConnected) {
            connection.connect();
        }
        if (ServerConnection.isConnected && !isAuthorized && !login.isEmpty() && !passwordMd5.isEmpty()) {
            isAuthorized = connection.login(login, passwordMd5, deviceName) == ServerConnection.OK;
        }
        while (isAuthorized && !store.isEmpty() && connection.sendPacket(store.peekFirst())) {
            store.pollFirst();
            packetSent = System.currentTimeMillis();
        }
        handler.postDelayed(checkTask, Math.max(1, config.checkConnectTimeInterval) * 1000L);
    }

    @Override
    public void onSensorChanged(SensorEvent e) {
        for (int i = 0; i < SENSOR_TYPES.length; i++) {
            if (SENSOR_TYPES[i] == e.sensor.getType()) {
                sensorValues[i] = e.values[0];
            }
        }
        if (e.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float[] v = e.values;
            sensorValues[0] = Math.abs((float) Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]) - SensorManager.GRAVITY_EARTH);
            if (config.modeWork == 2) {
                detectMotion(sensorValues[0] > config.accelerometer);
            }
        }
    }

    /**
     * Auto mode: movement held for SecondsToActive s makes the service active, stillness held for
     * SecondsToSleep s puts it to sleep. A sample of the other kind restarts the count.
     */
    private void detectMotion(boolean moving) {
        long now = SystemClock.elapsedRealtime();
        if (moving) {
            stillSince = 0;
            moveSince = moveSince == 0 ? now : moveSince;
        }
        else {
            moveSince = 0;
            stillSince = stillSince == 0 ? now : stillSince;
        }
        if ((moving && !active && now - moveSince >= config.secondsToActive * 1000L)
            || (!moving && active && now - stillSince >= config.secondsToSleep * 1000L)) {
            active = moving;
            listenGps();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // values only
    }

    // Older systems call these three; provider changes need nothing here.
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) { }

    @Override
    public void onProviderEnabled(String provider) { }

    @Override
    public void onProviderDisabled(String provider) { }
}
