package ru.calvimex.antmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static unnamed.TaxiMeter.*;

import android.content.DialogInterface;
import android.widget.EditText;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import unnamed.AcceptCallConfirmListener;
import unnamed.Tariff;

/** Tariff setup page (list, add, change, delete, day and night parts) and the tariff rules the meter charges by. */
public class TariffSetupTest extends AppTest {
    private void restart() {
        tariffs = null;
        launch();
    }

    private String field(EditText edit) {
        return edit.getText().toString();
    }

    private void select(int pos) {
        activity.tariffPlanSpinner.setSelection(pos);
        idle();
        assertEquals(tariffs.items.get(pos).id, tariffs.current.id);
    }

    private void acceptCall() {
        new AcceptCallConfirmListener(activity).onClick(null, DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void pageOpensOnTheDefaultTariffWithItsFieldsFilled() {
        launch();
        assertEquals(1, tariffs.items.size());
        assertEquals(1, activity.tariffPlanSpinner.getCount());
        assertEquals(0, activity.tariffPlanSpinner.getSelectedItemPosition());
        assertEquals(activity.getString(R.string.TariffDefaultName), field(activity.tariffNameEdit));
        assertEquals(String.valueOf(tariffs.items.get(0).day.firstPrice), field(activity.firstPriceEdit));
        assertEquals(tariffs.items.get(0).addonName1, text(R.id.edtTaxiPlanAddonName1));
    }

    @Test
    public void addChangeAndDeleteEachSurviveARestart() {
        launch();
        String first = tariffs.items.get(0).id;
        activity.tariffNameEdit.setText("Night rate");
        activity.firstPriceEdit.setText("111");
        activity.OnClickTPAdd(null);
        assertEquals(activity.getString(R.string.TariffAdd), toast());
        assertEquals(2, tariffs.items.size());
        assertEquals(1, activity.tariffPlanSpinner.getSelectedItemPosition());
        assertEquals(tariffs.items.get(1).id, tariffs.current.id);
        assertNotEquals(first, tariffs.current.id);

        restart();
        assertEquals("Night rate", tariffs.items.get(1).name);
        assertEquals(111, tariffs.items.get(1).day.firstPrice);
        assertEquals(activity.getString(R.string.TariffDefaultName), tariffs.items.get(0).name);
        select(1);
        activity.firstPriceEdit.setText("222");
        activity.OnClickTPChange(null);
        assertEquals(activity.getString(R.string.TariffChange), toast());
        assertEquals(1, activity.tariffPlanSpinner.getSelectedItemPosition());

        restart();
        assertEquals(2, tariffs.items.size());
        assertEquals(222, tariffs.items.get(1).day.firstPrice);
        select(1);
        activity.OnClickTPDelete(null);
        assertEquals(activity.getString(R.string.TariffDelete), toast());
        assertEquals(0, activity.tariffPlanSpinner.getSelectedItemPosition());
        assertEquals(first, tariffs.current.id);
        assertEquals(activity.getString(R.string.TariffDefaultName), field(activity.tariffNameEdit));

        restart();
        assertEquals(1, tariffs.items.size());
        assertEquals(first, tariffs.items.get(0).id);
    }

    @Test
    public void dayAndNightSwitchKeepWhatWasTypedInTheOtherPart() {
        launch();
        String night = String.valueOf(tariffs.current.night.firstPrice);
        activity.firstPriceEdit.setText("123");
        activity.OnClickTPDay(null); // a tap on the day part already shown
        activity.nightTariffRadio.setChecked(true);
        activity.OnClickTPNight(null);
        assertEquals(night, field(activity.firstPriceEdit));
        activity.firstPriceEdit.setText("456");
        activity.dayTariffRadio.setChecked(true);
        activity.OnClickTPDay(null);
        assertEquals("123", field(activity.firstPriceEdit));
        activity.nightTariffRadio.setChecked(true);
        activity.OnClickTPNight(null);
        assertEquals("456", field(activity.firstPriceEdit));
    }

    @Test
    public void editingIsRefusedWhileTheMeterIsNotStopped() {
        launch();
        acceptCall();
        activity.tariffNameEdit.setText("Changed");
        int shown = ShadowToast.shownToastCount();
        activity.OnClickTPAdd(null);
        activity.OnClickTPChange(null);
        activity.OnClickTPDelete(null);
        assertEquals(activity.getString(R.string.CantEditTariff), toast());
        assertEquals(shown + 3, ShadowToast.shownToastCount());
        assertEquals(1, tariffs.items.size());
        assertEquals(activity.getString(R.string.TariffDefaultName), tariffs.items.get(0).name);
    }

    private long firstPriceAt(int januaryDay, int hour) {
        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.JANUARY, januaryDay, hour, 0);
        tripStop = c.getTimeInMillis();
        computeCosts();
        return costFirst;
    }

    @Test
    public void nightPartByHourAndWeekendDays() {
        launch();
        acceptCall();
        Tariff t = tariffs.active;
        t.nightSaturday = true;
        long day = t.day.firstPrice;
        long night = t.night.firstPrice;
        assertEquals(night, firstPriceAt(3, t.dayStart - 1));
        assertEquals(day, firstPriceAt(3, t.dayStart));
        assertEquals(day, firstPriceAt(3, t.dayStop - 1));
        assertEquals(night, firstPriceAt(3, t.dayStop));
        assertEquals(night, firstPriceAt(6, 12));
        assertEquals(day, firstPriceAt(7, 12));
        t.nightSunday = true;
        assertEquals(night, firstPriceAt(7, 12));
    }

    private String costs() {
        firstPriceAt(3, 12);
        return costTime + " " + costRun + " " + costWait + " " + costSupply + " " + costBackToMkad;
    }

    @Test
    public void freeMinutesAndKmRoundingSupplyAndBackToTheRing() {
        launch();
        acceptCall();
        timeInMkadLess = 5 * 60000;
        runInMkadMore = 2000;
        timeWaitSupply = 10 * 60000;
        runSupplyOutMkad = 3000;
        runLastOutMkad = 10000;
        assertEquals("0 0 0 150 0", costs());

        timeInMkadLess = 15 * 60000;
        runInMkadMore = 5100;
        timeWaitSupply = 13 * 60000 + 30000;
        timeWaitDrive = 2 * 60000;
        runSupplyOutMkad = 7000;
        runLastOutMkad = 12500;
        assertEquals("60 70 60 210 188", costs());
        assertEquals(300 + 210 + 60 + 70 + 60 + 188, costTotal);
    }
}
