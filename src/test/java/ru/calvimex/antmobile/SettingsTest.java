package ru.calvimex.antmobile;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.calvimex.antmobile.components.EditSeekBar;
import unnamed.AppConfig;
import unnamed.DeviceConfig;

/** The settings page (issue 3). */
public class SettingsTest extends AppTest {
    private void click(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle();
    }

    private static String gps(DeviceConfig c) {
        return c.modeWork + "," + c.gpsTimeIntervalP + "," + c.gpsTimeIntervalA + "," + c.gpsDistanceA + "," + c.gpsCursA;
    }

    private String page() {
        MainActivity a = activity;
        return a.modeSpinner.getSelectedItemPosition() + "," + a.gpsTimeIntervalPassiveEdit.getValue() + ","
            + a.gpsTimeIntervalActiveEdit.getValue() + "," + a.gpsDistanceActiveEdit.getValue() + "," + a.gpsCursActiveEdit.getValue();
    }

    @Test
    public void pageOpensFromPrefFileWithDefaults() {
        prefs().edit().putInt("ModeWork", 0).putInt("GPSTimeIntervalP", 900).putBoolean("SleepNavOff", false).commit();
        var d = AppConfig.defaults;
        assertFalse(launch().sleepNavOffToggle.isChecked());
        assertEquals("0,900," + d.gpsTimeIntervalA + "," + d.gpsDistanceA + "," + d.gpsCursA, page());
    }

    @Test
    public void saveWritesClampsAndReloadsService() {
        var a = launch();
        startService();
        EditSeekBar[] e = {a.alarmToNormalIntervalEdit, a.secondsToActiveEdit, a.secondsToSleepEdit, a.accelerometerEdit,
            a.setActiveStateTimeEdit, a.checkConnectIntervalEdit, a.storeCountEdit, a.gpsTimeIntervalPassiveEdit,
            a.gpsTimeIntervalActiveEdit, a.gpsDistanceActiveEdit, a.gpsCursActiveEdit};
        CompoundButton[] b = {a.sleepNavOffToggle, a.sleepModemOffToggle, a.sleepWifiOffToggle, a.activeModemOnToggle,
            a.activeWifiOnToggle, a.activeStateControlCheck, a.disableAlarmButtonCheck};
        for (int i = 0; i < e.length; i++) {
            e[i].setValue(100 + i);
            b[i % 7].setChecked(i % 7 > 0);
        }
        a.modeSpinner.setSelection(1);
        a.OnSaveClick(null);
        for (int i = 0; i < e.length; i++) {
            assertEquals("" + (100 + i), e[i].getValue());
            assertEquals(i % 7 > 0, b[i % 7].isChecked());
        }
        assertEquals("1,107,108,109,110", gps(MainService.instance.config));

        a.gpsTimeIntervalPassiveEdit.setValue(30);
        a.gpsTimeIntervalActiveEdit.setValue(45);
        a.gpsDistanceActiveEdit.setValue("12a");
        a.OnSaveClick(null);
        assertEquals("1,60,60,0,110", page());
        a.gpsTimeIntervalActiveEdit.setValue(0);
        a.OnSaveClick(null);
        assertEquals("1,60,0,0,110", gps(MainService.instance.config));
    }

    private String rows(int mode) {
        activity.modeSpinner.setSelection(mode);
        idle();
        String s = "";
        for (int id : new int[] {R.id.txtModeP1, R.id.txtModeP2, R.id.edtGPSTimeIntervalP, R.id.txtModeA1, R.id.txtModeA2,
                R.id.txtModeA3, R.id.txtModeA4, R.id.edtGPSTimeIntervalA, R.id.edtGPSDistanceA, R.id.edtGPSCursA}) {
            s += activity.findViewById(id).getVisibility() == VISIBLE ? "+" : "-";
        }
        return s;
    }

    @Test
    public void workModeShowsItsRowsOnly() {
        launch();
        assertEquals("+++-------", rows(0));
        assertEquals("---+++++++", rows(1));
        assertEquals("++++++++++", rows(2));
    }

    private void quickSettings(int i, int button) {
        activity.OnDefaultConfigClick(null);
        ((RadioButton) ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(i)).setChecked(true);
        click(button);
    }

    @Test
    public void quickSettingsApplyAndClose() {
        launch();
        DeviceConfig[] presets = {DeviceConfig.passive, DeviceConfig.econom, DeviceConfig.standard, DeviceConfig.car, DeviceConfig.auto};
        for (int i = 0; i < 5; i++) {
            quickSettings(i, BUTTON_POSITIVE);
            assertEquals(gps(presets[i]), page());
        }
        var saved = prefs().getAll();
        quickSettings(0, BUTTON_NEGATIVE);
        assertEquals(saved, prefs().getAll());
    }

    @Test
    public void serviceSwitchStartsStopsAndShowsState() {
        var sw = launch().serviceSwitch;
        assertFalse(sw.isChecked());
        startService();
        var info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(activity, MainService.class);
        shadowOf(activity.getApplication().getSystemService(ActivityManager.class)).setServices(List.of(info));
        activity.OnSaveClick(null);
        assertTrue(sw.isChecked());
        sw.performClick();
        assertEquals(info.service, shadowOf(activity.getApplication()).getNextStoppedService().getComponent());
        serviceController.destroy();
        activity.OnSaveClick(null);
        assertFalse(sw.isChecked());
        sw.performClick();
        assertEquals(info.service, shadowOf(activity.getApplication()).getNextStartedService().getComponent());
    }

    private boolean launcherHidden() {
        return activity.getPackageManager().getComponentEnabledSetting(new ComponentName(activity, AppConfig.launcherAlias))
            == PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
    }

    @Test
    public void sevenTapsShowHideButtonThatHidesLauncher() {
        launch();
        MainActivity.lastTapDate.setTime(0);
        var label = ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.scrollViewSettings)).getChildAt(0)).getChildAt(0);
        for (int i = 0; i < 7; i++) {
            assertEquals(GONE, activity.hideButton.getVisibility());
            label.performClick();
        }
        assertEquals(VISIBLE, activity.hideButton.getVisibility());

        var saved = prefs().getAll();
        activity.hideButton.performClick();
        click(BUTTON_NEGATIVE);
        assertEquals(saved, prefs().getAll());
        assertFalse(launcherHidden());
        activity.hideButton.performClick();
        click(BUTTON_POSITIVE);
        assertTrue(prefs().getBoolean("HideIcon", false));
        assertTrue(launcherHidden());
        activity.hideIconCheck.setChecked(false);
        activity.OnSaveClick(null);
        assertFalse(launcherHidden());
    }

    @Test
    public void systemScreenButtonsOpenScreensOrNotice() {
        launch();
        activity.OnClickOnGPS(null);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        activity.OnClickOnMobileData(null);
        assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        activity.OnClickOnAutorun(null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.autostart_manager_not_found), toast());
        var vendor = activity.autostartIntents.get(2);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(vendor.getComponent());
        activity.OnClickOnAutorun(null);
        assertEquals(vendor, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void savedPasswordIsAskedAtNextLaunch() {
        var first = launch();
        first.passwordEdit.setText("1234");
        first.OnSaveClick(null);
        assertNull(launch().pager);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        first.passwordEdit.setText("");
        first.OnSaveClick(null);
        assertNotNull(launch().pager);
    }
}
