package unnamed;

import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.provider.Settings;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.TimerTask;

import ru.calvimex.antmobile.MainActivity;
import ru.calvimex.antmobile.MainService;
import ru.calvimex.antmobile.R;

/**
 * The activity's clock: each run steps the taxi meter, then on the UI thread shows the system
 * time, the status page from the service's values and the running trip. Views of pages not yet
 * bound are null and skipped.
 */
public class ClockTask extends TimerTask {
    private final MainActivity activity;
    private final Handler handler;
    private final SimpleDateFormat format;
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    private final SimpleDateFormat durationFormat = new SimpleDateFormat("HH:mm");

    public ClockTask(MainActivity activity, Handler handler, SimpleDateFormat format) {
        this.activity = activity;
        this.handler = handler;
        this.format = format;
        durationFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    @Override
    public void run() {
        TaxiMeter.step(System.currentTimeMillis());
        handler.post(this::show);
    }

    private void show() {
        MainActivity a = activity;
        set(a.systemTimeText, format.format(new Date()));
        set(a.authorText, MainService.login);
        set(a.imeiText, Settings.Secure.getString(a.getContentResolver(), Settings.Secure.ANDROID_ID));
        set(a.connectionText, yesNo(ServerConnection.isConnected));
        LocationManager lm = (LocationManager) a.getSystemService(MainActivity.LOCATION_SERVICE);
        set(a.gpsOnText, yesNo(lm.isProviderEnabled(LocationManager.GPS_PROVIDER)));
        set(a.networkOnText, yesNo(lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)));
        set(a.alarmText, yesNo(false)); // nothing raises an alarm in this build
        if (MainActivity.debugEnabled) {
            set(a.debugText, MainService.connection.lastReply);
        }

        MainService s = MainService.instance;
        if (s != null) {
            set(a.modeWorkText, a.getResources().getStringArray(R.array.work_modes)[s.config.modeWork]);
            set(a.statusWorkText, a.getString(s.active ? R.string.StateActive : R.string.StateSleep));
            set(a.gsmLevelText, s.signalLevel < 0 ? "-" : String.valueOf(s.signalLevel));
            set(a.serviceGpsText, yesNo(s.gpsListening));
            Location f = s.lastFix;
            set(a.gpsValidText, yesNo(s.gpsListening && f != null));
            if (f != null) {
                set(a.locationModuleText, f.getProvider());
                set(a.dateTimeText, format.format(new Date(s.lastFixTime)));
                set(a.dateTimeGpsText, format.format(new Date(f.getTime())));
                set(a.latitudeText, String.format("%.6f", f.getLatitude()));
                set(a.longitudeText, String.format("%.6f", f.getLongitude()));
                set(a.accuracyText, Math.round(f.getAccuracy()) + " m");
                set(a.courseText, Math.round(f.getBearing()) + "°");
                set(a.speedText, String.format("%.1f km/h", f.getSpeed() * 3.6));
                set(a.satCountText, String.valueOf(f.getExtras() == null ? 0 : f.getExtras().getInt("satellites")));
            }
            int battery = s.batteryLevel();
            set(a.batteryLevelText, battery < 0 ? "-" : battery + "%");
            TextView[] sensorViews = {a.accelerometerText, a.proximityText, a.lightText, a.pressureText, a.temperatureText, a.humidityText};
            for (int i = 0; i < sensorViews.length; i++) {
                set(sensorViews[i], Float.isNaN(s.sensorValues[i]) ? "-" : String.format("%.2f", s.sensorValues[i]));
            }
            set(a.packetCreatedDateText, s.packetCreated == 0 ? "-" : format.format(new Date(s.packetCreated)));
            set(a.packetSendDateText, s.packetSent == 0 ? "-" : format.format(new Date(s.packetSent)));
            set(a.storeFillText, s.store.size() + "/" + s.config.storeCount);
        }

        set(a.costBigText, String.valueOf(TaxiMeter.costTotal));
        set(a.startDriveText, TaxiMeter.tripStart == 0 ? "" : timeFormat.format(new Date(TaxiMeter.tripStart)));
        set(a.stopDriveText, TaxiMeter.tripStop == 0 ? "" : timeFormat.format(new Date(TaxiMeter.tripStop)));
        set(a.timeOnDriveText, durationFormat.format(new Date(TaxiMeter.totalTime)));
        set(a.runOnDriveText, String.format("%.1f", TaxiMeter.totalRun / 1000.0));
    }

    private String yesNo(boolean value) {
        return activity.getString(value ? R.string.StatusYes : R.string.StatusNo);
    }

    /** Writes "hint: value" (the label is the view's hint; a null value shows "-"); a null view is skipped. */
    private static void set(TextView view, String value) {
        if (view != null) {
            CharSequence hint = view.getHint();
            value = value == null ? "-" : value;
            view.setText(hint == null ? value : hint + ": " + value);
        }
    }
}
