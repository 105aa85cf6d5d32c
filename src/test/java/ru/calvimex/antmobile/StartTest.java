package ru.calvimex.antmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.widget.EditText;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import unnamed.AppConfig;

/** Launch, pages, menu, back and the launch password. */
public class StartTest extends AppTest {
    @Test
    public void firstLaunchShowsHelpAndStoredLoginShowsPageAfterLogin() {
        assertEquals(AppConfig.pageHelp, launch().pager.getCurrentItem());
        prefs().edit().putString("Login", "driver").putString("PasswordMD5", "abc").commit();
        assertEquals(AppConfig.pageAfterLogin, launch().pager.getCurrentItem());
        assertEquals(AppConfig.pageTaxiMeter, AppConfig.pageAfterLogin);
    }

    @Test
    public void menuHasEveryPageAndExit() {
        launch();
        assertEquals(8, shadowOf(activity).getOptionsMenu().size());
        assertTrue(shadowOf(activity).clickMenuItem(AppConfig.pageSettings));
        assertEquals(AppConfig.pageSettings, activity.pager.getCurrentItem());
        assertFalse(activity.isFinishing());
        shadowOf(activity).clickMenuItem(999);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() {
        launch().onBackPressed();
        assertEquals(activity.getString(R.string.PressAgainToExit), toast());
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private AlertDialog launchWithPassword() {
        prefs().edit().putString("Password", "secret").commit();
        stopClock();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(activity.pager);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void launchPasswordGuardsThePages() {
        AlertDialog dialog = launchWithPassword();
        ((EditText) shadowOf(dialog).getView()).setText("secret");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(AppConfig.pageHelp, activity.pager.getCurrentItem());

        dialog = launchWithPassword();
        ((EditText) shadowOf(dialog).getView()).setText("guess");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
        assertNull(activity.pager);

        launchWithPassword().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void helpPagesShowVersionFromManifest() {
        launch();
        assertEquals("Version 1.2 (vc 12)", text(R.id.txtVersion));
        assertEquals("Version 1.2 (vc 12)", text(R.id.txtVersionTaxi));
    }

    @Test
    public void configurationChangeRebuildsTaxiPagesAndKeepsTariffSetup() {
        launch().pager.setCurrentItem(AppConfig.pageTariffSetup);
        idle();
        Object spinner = activity.tariffPlanSpinner;
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        activity.onConfigurationChanged(landscape);
        idle();
        assertNotSame(spinner, activity.tariffPlanSpinner);
        assertEquals(AppConfig.pageTariffSetup, activity.pager.getCurrentItem());

        launchWithPassword();
        activity.onConfigurationChanged(landscape);
        assertNull(activity.pager);
    }
}
