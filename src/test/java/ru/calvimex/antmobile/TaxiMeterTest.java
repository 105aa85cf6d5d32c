package ru.calvimex.antmobile;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.TaxiMeter.*;

import android.app.AlertDialog;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.AcceptCallCancelListener;
import unnamed.AcceptCallConfirmListener;
import unnamed.CityZone;
import unnamed.ClockTask;
import unnamed.Tariff;
import unnamed.TaxiState;

/** Taxi meter page: a trip from accept to stop, its counters, costs, addons and details. */
public class TaxiMeterTest extends AppTest {
    private static final long D = 11132;
    private long now;
    private MainService service;

    private void meter(boolean withService) {
        launch().timer.cancel();
        service = withService ? startService() : null;
    }

    private void accept() {
        new AcceptCallConfirmListener(activity).onClick(null, BUTTON_POSITIVE);
        step(now = tripStart);
    }

    private void tick(long minutes) {
        step(now += minutes * 60000);
    }

    private void fix(double lon, float metresPerSecond) {
        Location loc = new Location("gps");
        loc.setLongitude(lon);
        loc.setSpeed(metresPerSecond);
        service.onLocationChanged(loc);
    }

    private AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private String message() {
        return shadowOf(dialog()).getMessage().toString();
    }

    private void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    private TextView row(int id) {
        return (TextView) shadowOf(dialog()).getView().findViewById(id);
    }

    private void assertStopped() {
        assertEquals(TaxiState.stopped, state);
        assertTrue(activity.stopRadio.isChecked() && !activity.acceptRadio.isChecked());
    }

    @Test
    public void acceptWithoutServerContactWarnsAndConfirmStartsACleanTrip() {
        meter(false);
        activity.acceptRadio.performClick();
        assertEquals(activity.getString(R.string.ConnectOut24), message());
        press(BUTTON_NEGATIVE);
        assertStopped();
        activity.acceptRadio.setChecked(true);
        new AcceptCallCancelListener(activity).onClick(null, BUTTON_NEGATIVE);
        assertStopped();

        runDrive = addonCount10 = 2;
        passengerInCar = true;
        accept();
        assertEquals(TaxiState.accepted, state);
        assertTrue(activity.acceptRadio.isChecked());
        assertFalse(passengerInCar);
        assertEquals(0, runDrive + addonCount10 + tripStop);
        assertEquals(costFirst, costTotal);
        tick(1);
        assertEquals(60000, timeNull);
    }

    @Test
    public void waitStartAndPauseAreRefusedWhileStopped() {
        meter(false);
        for (RadioButton radio : new RadioButton[] {activity.waitRadio, activity.startRadio, activity.pauseRadio}) {
            radio.performClick();
            assertEquals(activity.getString(R.string.FirstApplyCall), toast());
            assertStopped();
            assertFalse(radio.isChecked());
        }
    }

    @Test
    public void fixesAndClockStepsCountByStateZoneAndSpeedBand() {
        meter(true);
        activity.outMkadRadio.performClick();
        accept();
        fix(0, 0);
        fix(0.1, 0);
        tick(1);
        activity.waitRadio.performClick();
        fix(0.2, 0);
        tick(2);
        activity.startRadio.performClick();
        assertEquals(activity.getString(R.string.PassengerInCarStartTrack), message());
        assertEquals(TaxiState.waiting, state);
        press(BUTTON_POSITIVE);
        assertTrue(passengerInCar && activity.startRadio.isChecked());
        fix(0.3, 10);
        tick(3);
        assertEquals(D, runLastOutMkad);
        activity.inMkadRadio.performClick();
        fix(0.4, 1);
        activity.pauseRadio.performClick();
        fix(0.5, 0);
        tick(4);

        long[] counted = {runNull, runSupplyOutMkad, timeNull, timeWaitSupply, runOutMkadMore, timeOutMkadMore,
            runInMkadLess, runDrive, runLastOutMkad, runPause, timePause, totalRun, totalTime};
        long[] expected = {D, D, 60000, 120000, D, 180000, D, 2 * D, 0, D, 240000, 4 * D, 600000};
        assertEquals(java.util.Arrays.toString(expected), java.util.Arrays.toString(counted));

        new ClockTask(activity, new Handler(Looper.getMainLooper()), new SimpleDateFormat()).run();
        idle();
        assertTrue(costTotal > costFirst);
        assertEquals(activity.getString(R.string.Cost) + ": " + costTotal, text(R.id.txtCostBig));
    }

    @Test
    public void zoneRadiosChangeTheZoneAndRememberThePreviousOne() {
        meter(false);
        activity.outMkadRadio.performClick();
        assertEquals(CityZone.outside, zone);
        assertEquals(CityZone.inside, previousZone);
        activity.onMkadRadio.performClick();
        assertEquals(CityZone.onRing, zone);
        assertEquals(CityZone.outside, previousZone);
    }

    @Test
    public void planSpinnerChangesTheTariffTheCostIsComputedBy() {
        meter(false);
        tariffs.current.day.firstPrice = tariffs.current.night.firstPrice = 999;
        tariffs.addCurrent();
        activity.refreshChangePlanSpinner(3);
        accept();
        assertTrue(costFirst < 999);
        activity.changePlanSpinner.setSelection(1);
        idle();
        assertEquals(tariffs.items.get(1), tariffs.active);
        tick(1);
        assertEquals(999, costFirst);
    }

    private void addon(int check, int count, boolean checked, String text) {
        ((CheckBox) row(check)).setChecked(checked);
        ((EditText) row(count)).setText(text);
    }

    @Test
    public void checkedAddonRowsAddTheirCostsToTheTotal() {
        meter(false);
        Tariff t = tariffs.active;
        t.addonCost10 = 7;
        accept();
        activity.OnClickTPAddons(null);
        addon(R.id.cbTPAddonName1, R.id.edtTPAddonCount1, true, "2");
        addon(R.id.cbTPAddonName2, R.id.edtTPAddonCount2, false, "5");
        addon(R.id.cbTPAddonName3, R.id.edtTPAddonCount3, true, "");
        addon(R.id.cbTPAddonName10, R.id.edtTPAddonCount10, true, "3");
        press(BUTTON_POSITIVE);
        assertEquals(0, addonCount2);
        assertEquals(2 * t.addonCost1 + t.addonCost3 + 21, costAddons);
        assertEquals(costFirst + costAddons, costTotal);
    }

    private void assertShown(Object value, int id) {
        assertEquals(String.valueOf(value), row(id).getText().toString());
    }

    @Test
    public void detailsShowTheTripAndStopEndsItWithTheTotals() {
        meter(true);
        activity.outMkadRadio.performClick();
        accept();
        fix(0, 0);
        fix(0.1, 0);
        tick(11);
        activity.waitRadio.performClick();
        tick(20);
        activity.OnClickTPDetails(null);
        assertShown(costSupply, R.id.txtCostSupply);
        assertShown(costWait, R.id.txtCostWait);
        assertShown("11.1", R.id.txtRunSupplyOutMKAD);
        assertShown("00:20", R.id.txtTimeWaitSupply);

        activity.stopRadio.performClick();
        assertEquals(activity.getString(R.string.TrackStopGetTotal), message());
        assertEquals(TaxiState.waiting, state);
        press(BUTTON_POSITIVE);
        assertStopped();
        assertTrue(tripStop >= tripStart && costTotal > costFirst + costSupply);
        assertShown(costTotal, R.id.txtCostTotal);
        assertShown("11.1", R.id.txtTotalRun);
    }
}
