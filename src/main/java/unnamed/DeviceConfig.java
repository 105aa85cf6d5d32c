package unnamed;

import android.content.SharedPreferences;

/**
 * One set of device settings, one field per settings key. A new instance holds the defaults; the
 * quick presets differ from them in work mode and GPS values. Times are seconds, distances metres,
 * course turns degrees. modeWork: 0 passive, 1 active, 2 auto.
 */
public class DeviceConfig {
    public int version = 1;

    public int modeWork = 2;
    public int secondsToActive = 30;
    public int secondsToSleep = 300;
    public int accelerometer = 2;
    public int setActiveStateTime = 0;
    public boolean sleepNavOff = true;
    public boolean sleepModemOff = false;
    public boolean sleepWiFiOff = false;
    public boolean activeModemOn = false;
    public boolean activeWiFiOn = false;
    public boolean activeStateControl = false;

    public int gpsTimeIntervalP = 300;
    public int gpsTimeIntervalA = 60;
    public int gpsDistanceA = 300;
    public int gpsCursA = 20;
    public int checkConnectTimeInterval = 60;
    public int storeCount = 1000;

    public int alarmToNormalTimeInterval = 60;
    public boolean disableAlarmButton = false;
    public boolean hideIcon = false;
    public String password = "";

    // Guard settings: read only by guard builds.
    public int guardSetAfter;
    public int alarmOffGuardAfter;
    public boolean guardOnNfc;
    public boolean guardScreenOff;
    public int lightDifValueSend;
    public int lightAlarmTimeInterval;
    public int lightAlarmPeak;
    public int lightWorkStart;
    public int lightWorkEnd;
    public int soundDifValueSend;
    public int soundAlarmTimeInterval;
    public int soundAlarmPeak;
    public int soundWorkStart;
    public int soundWorkEnd;
    public int motionIdCamera;
    public int motionDifValueSend;
    public int motionAlarmTimeInterval;
    public int motionAlarmPeak;
    public int motionWorkStart;
    public int motionWorkEnd;
    public int motionSensitivity;
    public int comSpeed;
    public int comParity;

    public static final DeviceConfig passive = preset(0, 1800, 0, 0, 0);
    public static final DeviceConfig econom = preset(0, 600, 0, 0, 0);
    public static final DeviceConfig standard = preset(1, 300, 120, 500, 30);
    public static final DeviceConfig car = preset(1, 300, 60, 200, 15);
    public static final DeviceConfig auto = preset(2, 600, 60, 300, 20);

    private static DeviceConfig preset(int modeWork, int intervalP, int intervalA, int distanceA, int cursA) {
        DeviceConfig conf = new DeviceConfig();
        conf.modeWork = modeWork;
        conf.gpsTimeIntervalP = intervalP;
        conf.gpsTimeIntervalA = intervalA;
        conf.gpsDistanceA = distanceA;
        conf.gpsCursA = cursA;
        return conf;
    }

    /**
     * The saved settings that the service works by, under the keys saveSettings writes; defaults
     * for missing keys.
     */
    public static DeviceConfig fromPreferences(SharedPreferences p) {
        DeviceConfig d = AppConfig.defaults;
        DeviceConfig conf = new DeviceConfig();
        conf.modeWork = p.getInt("ModeWork", d.modeWork);
        conf.secondsToActive = p.getInt("SecondsToActive", d.secondsToActive);
        conf.secondsToSleep = p.getInt("SecondsToSleep", d.secondsToSleep);
        conf.accelerometer = p.getInt("Accelerometer", d.accelerometer);
        conf.sleepNavOff = p.getBoolean("SleepNavOff", d.sleepNavOff);
        conf.gpsTimeIntervalP = p.getInt("GPSTimeIntervalP", d.gpsTimeIntervalP);
        conf.gpsTimeIntervalA = p.getInt("GPSTimeIntervalA", d.gpsTimeIntervalA);
        conf.gpsDistanceA = p.getInt("GPSDistanceA", d.gpsDistanceA);
        conf.gpsCursA = p.getInt("GPSCursA", d.gpsCursA);
        conf.checkConnectTimeInterval = p.getInt("CheckConnectTimeInterval", d.checkConnectTimeInterval);
        conf.storeCount = p.getInt("StoreCount", d.storeCount);
        return conf;
    }
}
