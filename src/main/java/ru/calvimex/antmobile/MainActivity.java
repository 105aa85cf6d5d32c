package ru.calvimex.antmobile;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;

import ru.calvimex.antmobile.classes.TryConnectLoginOrRegisterPassword;
import ru.calvimex.antmobile.components.EditSeekBar;

import unnamed.AcceptCallCancelListener;
import unnamed.AcceptCallConfirmListener;
import unnamed.AddonsApplyListener;
import unnamed.AddonsCancelListener;
import unnamed.AppConfig;
import unnamed.AutostartIntentList;
import unnamed.ChangePlanSelectedListener;
import unnamed.CityZone;
import unnamed.ClockTask;
import unnamed.ConnectionWarningCloseListener;
import unnamed.DetailsCloseListener;
import unnamed.DeviceConfig;
import unnamed.ExitResetRunnable;
import unnamed.Features;
import unnamed.GuardMonitor;
import unnamed.HideIconCancelListener;
import unnamed.HideIconConfirmListener;
import unnamed.LoginRunnable;
import unnamed.ModeSelectedListener;
import unnamed.NfcHelper;
import unnamed.Notifier;
import unnamed.NumberParser;
import unnamed.PageChangeListener;
import unnamed.PasswordCheckListener;
import unnamed.PasswordCloseListener;
import unnamed.PasswordHash;
import unnamed.QuickSettingsApplyListener;
import unnamed.QuickSettingsCloseListener;
import unnamed.RegisterRunnable;
import unnamed.SectionsPagerAdapter;
import unnamed.ServerConnection;
import unnamed.StartTrackCancelListener;
import unnamed.StartTrackConfirmListener;
import unnamed.StopTrackCancelListener;
import unnamed.StopTrackConfirmListener;
import unnamed.Tariff;
import unnamed.TariffRate;
import unnamed.TariffSelectedListener;
import unnamed.TaxiMeter;
import unnamed.TaxiState;

/**
 * Main screen. Hosts a ViewPager whose page indexes come from AppConfig. Most view fields are
 * bound lazily by bindViewsForMode, so fields for a page stay null until that page has been bound.
 */
public class MainActivity extends Activity {
    // Static
    public static MainActivity instance;
    public static boolean debugEnabled = false;

    /**
     * Set on resume and when window focus is lost. Read by other classes through
     * getLastActiveMillis.
     */
    private static long lastActiveMillis;
    private static boolean windowFocused = true;
    private static boolean screenLocked;
    private static boolean serviceActive;

    /**
     * Static, so the tap streak survives a new activity instance. lastTapDate starts at class
     * load, so the first tap within a second of loading already counts as a streak.
     */
    public static int hideTapCount;
    public static Date lastTapDate = new Date();

    // UI
    public TextView gpsValidText;
    public TextView accuracyText;
    public TextView statusWorkText;

    public TextView accelerometerText;
    public TextView proximityText;
    public TextView lightText;
    public TextView pressureText;
    public TextView temperatureText;
    public TextView humidityText;

    public TextView spareText;
    public TextView spareTextK;
    public LinearLayout panelLayout;
    public TextView spareTextM;
    public TextView spareTextN;

    public TextView alarmText;
    public TextView serviceGpsText;


    public TextView modeWorkText;
    public TextView authorText;
    TextView versionText;

    public TextView locationModuleText;


    ToggleButton serviceSwitch;
    Spinner modeSpinner;
    Spinner comSpeedSpinner;
    Spinner comParitySpinner;
    CheckBox hideIconCheck;
    CheckBox disableAlarmButtonCheck;
    public ViewPager pager;
    EditSeekBar setActiveStateTimeEdit;
    ToggleButton sleepNavOffToggle;
    ToggleButton sleepModemOffToggle;
    ToggleButton sleepWifiOffToggle;
    ToggleButton activeModemOnToggle;
    ToggleButton activeWifiOnToggle;
    CheckBox activeStateControlCheck;
    Button hideButton;

    EditSeekBar gpsTimeIntervalPassiveEdit;
    EditSeekBar gpsTimeIntervalActiveEdit;
    EditSeekBar gpsDistanceActiveEdit;
    EditSeekBar gpsCursActiveEdit;
    EditSeekBar checkConnectIntervalEdit;
    EditSeekBar storeCountEdit;
    EditText passwordEdit;

    public EditText regDeviceNameEdit;
    public EditText newLoginEdit;
    public EditText newPasswordEdit;
    public EditText newPasswordRetryEdit;
    public EditText couponEdit;
    Button registerButton;

    public EditText deviceNameEdit;
    public EditText enterLoginEdit;
    public EditText enterPasswordEdit;
    Button enterButton;

    ScrollView registerScrollView;

    EditSeekBar alarmToNormalIntervalEdit;
    EditSeekBar guardSetAfterEdit;
    EditSeekBar alarmOffGuardAfterEdit;
    CheckBox guardOnNfcCheck;
    CheckBox guardScreenOffCheck;

    EditSeekBar lightDiffValueSendEdit;
    EditSeekBar lightAlarmIntervalEdit;
    EditSeekBar lightAlarmPeakEdit;
    EditText lightWorkStartEdit;
    EditText lightWorkEndEdit;

    EditSeekBar soundDiffValueSendEdit;
    EditSeekBar soundAlarmIntervalEdit;
    EditSeekBar soundAlarmPeakEdit;
    EditText soundWorkStartEdit;
    EditText soundWorkEndEdit;

    RadioButton motionCameraRadio;
    RadioButton motionCameraOffRadio;
    EditSeekBar motionDiffValueSendEdit;
    EditSeekBar motionAlarmIntervalEdit;
    EditSeekBar motionAlarmPeakEdit;
    EditText motionWorkStartEdit;
    EditText motionWorkEndEdit;
    EditSeekBar motionSensitivityEdit;


    EditSeekBar secondsToActiveEdit;
    EditSeekBar secondsToSleepEdit;
    EditSeekBar accelerometerEdit;

    CheckBox driveOnMkadLowerTimeCheck;
    EditText driveOnMkadLowerPriceEdit;
    CheckBox driveOnMkadLargerTimeCheck;
    EditText driveOnMkadLargerPriceEdit;
    EditText driveOutMkadSpeedBoundEdit;
    CheckBox driveOutMkadLowerTimeCheck;
    EditText driveOutMkadLowerPriceEdit;
    CheckBox driveOutMkadLargerTimeCheck;
    EditText driveOutMkadLargerPriceEdit;
    EditText roundDriveEdit;
    EditText roundWaitEdit;

    Spinner dayStartSpinner;
    Spinner dayStopSpinner;
    CheckBox nightSaturdayCheck;
    CheckBox nightSundayCheck;
    CheckBox nightHolidayCheck;

    EditText addonName1Edit;
    EditText addonCost1Edit;
    EditText addonName2Edit;
    EditText addonCost2Edit;
    EditText addonName3Edit;
    EditText addonCost3Edit;
    EditText addonName4Edit;
    EditText addonCost4Edit;
    EditText addonName5Edit;
    EditText addonCost5Edit;

    TextView licenseText;
    ToggleButton licenseToggle;

    public Spinner tariffPlanSpinner;
    EditText tariffNameEdit;
    RadioButton dayTariffRadio;
    RadioButton nightTariffRadio;
    boolean tariffFieldsDay; // The part the form shows, as loadTariffFields last filled it.
    EditText firstPriceEdit;
    EditText firstMinEdit;
    EditText firstRunEdit;
    EditText firstSupplyFreeEdit;
    EditText firstSupplyAfterEdit;
    LinearLayout dayNightLayout;
    EditText routeWaitFreeEdit;
    EditText routeWaitAfterEdit;

    EditText supplyOutMkadFirstRunEdit;
    EditText supplyOutMkadFirstRunPriceEdit;
    EditText supplyOutMkadAfterPriceEdit;

    EditText backOutMkadIfRunEdit;
    EditText backOutMkadPriceEdit;

    EditText timePriceEdit;
    EditText driveInMkadSpeedBoundEdit;
    CheckBox driveInMkadLowerTimeCheck;
    EditText driveInMkadLowerPriceEdit;
    CheckBox driveInMkadLargerTimeCheck;
    EditText driveInMkadLargerPriceEdit;
    EditText driveOnMkadSpeedBoundEdit;


    NfcHelper nfcHelper;

    private ProgressDialog progressDialog;

    EditText addonName6Edit;
    EditText addonCost6Edit;
    EditText addonName7Edit;
    EditText addonCost7Edit;
    EditText addonName8Edit;
    EditText addonCost8Edit;
    EditText addonName9Edit;
    EditText addonCost9Edit;
    EditText addonName10Edit;
    EditText addonCost10Edit;

    RadioButton inMkadRadio;
    RadioButton onMkadRadio;
    RadioButton outMkadRadio;

    RadioButton pauseRadio ;
    RadioButton acceptRadio ;
    RadioButton waitRadio ;
    RadioButton startRadio ;
    RadioButton stopRadio ;

    public LinearLayout taxiMeterLayout;
    public TextView costBigText;

    public Spinner changePlanSpinner;

    public TextView startDriveText;
    public TextView stopDriveText;
    public TextView timeOnDriveText;
    public TextView runOnDriveText;

    TextView versionTaxiText;

    Timer timer;


    LinearLayout registerPanel;
    public LinearLayout mainPanel;

    public TextView debugText;

    public TextView gpsOnText;
    public TextView networkOnText;

    public TextView dateTimeText;
    public TextView dateTimeGpsText;

    public TextView longitudeText;
    public TextView latitudeText;

    public TextView courseText;
    public TextView speedText;

    public TextView satCountText;
    public TextView batteryLevelText;

    public TextView connectionText;
    public TextView imeiText;
    public TextView gsmLevelText;

    public TextView systemTimeText;
    public TextView packetCreatedDateText;
    public TextView packetSendDateText;
    public TextView storeFillText;



    boolean pendingFlag = false;
    public boolean secondaryFlag = false;
    public boolean exitPressed = false;

    /**
     * Candidate autostart settings screens. OnClickOnAutorun tries them in list order and opens
     * the first one that resolves.
     */
    ArrayList<Intent> autostartIntents = new AutostartIntentList(this);


    /**
     * These public static wrappers let listener classes in other packages reach private members of
     * this activity.
     */
    public static void callInitLayout(MainActivity arg) {
        arg.initLayout();
    }

    public static void callExitApp(MainActivity arg) {
        arg.exitApp();
    }

    public static ProgressDialog getProgressDialog(MainActivity arg) {
        return arg.progressDialog;
    }

    /**
     * Returns the value it stores so a caller can assign and test in one expression.
     */
    public static boolean setServiceActive(boolean value) {
        serviceActive = value;
        return value;
    }

    public static void callSyncTaxiStateRadios(MainActivity arg) {
        arg.syncTaxiStateRadios();
    }

    public static boolean isWindowFocused() {
        return windowFocused;
    }

    public static long getLastActiveMillis() {
        return lastActiveMillis;
    }

    public static boolean isServiceActive() {
        return serviceActive;
    }



    /**
     * If a settings password is stored, building the layout is deferred behind a password dialog.
     * Until initLayout runs there is no content view, pager is null and instance is not set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Guard mode keeps the screen on from the very start, even before the password dialog.
        // initLayout may add the same flag again for AppConfig.keepScreenOn.
        if (Features.guardEnabled) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // permitAll turns off StrictMode detection on the UI thread. Because of that, calls such
        // as the connect in checkServerReady run on the main thread without a StrictMode
        // violation.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
            .permitAll()
            .build();
        StrictMode.setThreadPolicy(policy);

        Resources res = this.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();

        // Only these languages keep the system locale. Every other language is forced to English
        // resources, for example "de" becomes "en" while "uk" stays "uk".
        String[] availableLangs = "ru uk".split(" ");

        String lang = conf.locale.getLanguage();
        if (Arrays.asList(availableLangs).indexOf(lang) == -1) {
            conf.locale = new Locale("en");
            res.updateConfiguration(conf, dm);
        }



        // Must run before initLayout and before the menu is built, because both read AppConfig
        // page indexes and flags.
        AppConfig.init();

        // "Password" here is the settings password written by saveSettings. It is not the server
        // login. An empty value means there is no prompt at launch.
        SharedPreferences preferences = getSharedPreferences("PrefFile", Context.MODE_PRIVATE);
        String passwordRemenber = preferences.getString("Password", "");

        // This branch does not call initLayout. The dialog listeners get the activity and the
        // stored password, and the layout is built only through them.
        if (!passwordRemenber.equals("")) {
            //Запрос пароля
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(getString(R.string.EnterPassword));
            final EditText passwordEditDialog = new EditText(this);
            passwordEditDialog.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            dialog.setView(passwordEditDialog);
            dialog.setPositiveButton(getString(R.string.Apply), new PasswordCheckListener(this,  passwordEditDialog,  passwordRemenber));
            dialog.setNegativeButton(getString(R.string.Close), new PasswordCloseListener(this));

            AlertDialog alertDialog = dialog.create();
            alertDialog.show();
        }
        else {
            //Продолжить загрузку
            initLayout();
        }

        // Created after the dialog or layout step. onResume, onPause and onNewIntent use nfcHelper
        // under the same flag, so the flag must not change between these calls.
        if (Features.guardEnabled) {
            nfcHelper = new NfcHelper(this, getIntent());
        }
    }

    /**
     * Builds the pager, starts the service and the clock, and picks the first page. It runs at
     * most once per onCreate, either directly or through callInitLayout.
     */
    private void initLayout() {
        setContentView(R.layout.activity_main);

        // Started before instance is published. startMainService itself returns at once if the
        // service is already running.
        startMainService();

        // Static handle used by other classes. It stays null while the launch password dialog is
        // open.
        instance = this;
        if (AppConfig.keepScreenOn) {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        pager = (ViewPager) findViewById(R.id.pager);
        FragmentManager fm = getFragmentManager();

        SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(fm, getApplicationContext());
        pager.setAdapter(sectionsPagerAdapter);
        pager.setOnPageChangeListener(new PageChangeListener(this));

        // The application context is used so the notifier does not hold this activity.
        Notifier.context = this.getApplicationContext();


        startClock();

        SharedPreferences preferences =  getSharedPreferences("PrefFile", Context.MODE_PRIVATE);

        String loginRemenber = preferences.getString("Login", "");
        String passwordMd5Remenber = preferences.getString("PasswordMD5", "");

        // A remembered login moves the pager to the after-login page. Otherwise it goes to the
        // start page.
        if (!loginRemenber.equals("") && !passwordMd5Remenber.equals("")) {
            pager.setCurrentItem(AppConfig.pageAfterLogin);
        }
        else {
            pager.setCurrentItem(AppConfig.pageStart);
        }

        // Keeps up to 10 pages on each side of the current one alive. Pages bound through
        // findViewById then keep their views while the user swipes away.
        pager.setOffscreenPageLimit(10);
    }

    /**
     * Writes the "on" flag before starting. When the service already runs, nothing is written.
     */
    private void startMainService() {
        if (MainService.isRunning) {
            return;
        }

        saveServiceState(true);

        Intent intent = new Intent(this, MainService.class);
        startService(intent);
    }

    /**
     * Writes the "off" flag before stopping, unlike start, where it is written only when a start
     * really happens.
     */
    private void stopMainService() {
        saveServiceState(false);

        Intent intent = new Intent(this, MainService.class);
        stopService(intent);
    }

    /**
     * Tells the service the activity is in the foreground and marks the moment of activity.
     */
    @Override
    public void onResume() {
        super.onResume();

        lastActiveMillis = System.currentTimeMillis();
        MainService.isActivityVisible = true;

        if (Features.guardEnabled) {
            nfcHelper.resume(this, getIntent());
        }
    }

    /**
     * Clears the foreground flag the service reads.
     */
    @Override
    protected void onPause() {
        super.onPause();

        MainService.isActivityVisible = false;

        if (Features.guardEnabled) {
            nfcHelper.pause(this);
        }
    }

    /**
     * The clock holds this activity, so it stops with it, also when the system ends the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (timer != null) {
            timer.cancel();
        }
    }


    /**
     * setIntent is not called here. getIntent() passed to nfcHelper on resume therefore stays the
     * launch intent. With guard mode off, new intents are ignored.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        if (Features.guardEnabled) {
            nfcHelper.handleIntent(this, intent);
        }
    }

    /**
     * Menu item id and order both equal the page index, so selecting an item can jump straight to
     * that page. A page index of -1 means the page is disabled and gets no item.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        int groupId1 = 1;
        if (AppConfig.pageTaxiMeter != -1) {
            menu.add(groupId1, AppConfig.pageTaxiMeter, AppConfig.pageTaxiMeter, getString(R.string.Taxometer)); // Таксометр*
        }
        if (AppConfig.pageTariffSetup != -1) {
            menu.add(groupId1, AppConfig.pageTariffSetup, AppConfig.pageTariffSetup, getString(R.string.SetupTariff)); // Настройка тарифа*
        }
        if (AppConfig.pageStatus != -1) {
            menu.add(groupId1, AppConfig.pageStatus, AppConfig.pageStatus, getString(R.string.Status)); // Статус
        }
        if (AppConfig.pageSettings != -1) {
            menu.add(groupId1, AppConfig.pageSettings, AppConfig.pageSettings, getString(R.string.Settings)); // Настройки
        }
        if (AppConfig.pageRegister != -1) {
            menu.add(groupId1, AppConfig.pageRegister, AppConfig.pageRegister, getString(R.string.Register)); // Регистрация
        }
        if (AppConfig.pageHelp != -1) {
            menu.add(groupId1, AppConfig.pageHelp, AppConfig.pageHelp, getString(R.string.Help)); // Помощь
        }
        if (AppConfig.pageHelpTaxi != -1) {
            menu.add(groupId1, AppConfig.pageHelpTaxi, AppConfig.pageHelpTaxi, getString(R.string.Help)); // Версия для такси
        }

        // 999 is reserved for Exit. Page indexes must stay below 999, or onOptionsItemSelected
        // will treat them as pages or as Exit.
        menu.add(groupId1, 999, 999, getString(R.string.Exit)); //Выход

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Ids below 999 are page indexes, 999 exits, and anything else is left to the caller.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle item selection
        if (item.getItemId() < 999) {
            pager.setCurrentItem(item.getItemId());
            return true;
        }

        if (item.getItemId() == 999) {
            exitApp();
            return true;
        }

        return false;
    }

    /**
     * Losing focus counts as the last active moment, the same as onResume.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        windowFocused = hasFocus;
        if (!windowFocused) {
            lastActiveMillis = System.currentTimeMillis();
        }
    }

    /**
     * Hides the soft keyboard when a touch that began with an EditText focused ends outside that
     * field. The event is always dispatched first, so views still get it.
     */
    @Override
    public boolean dispatchTouchEvent( MotionEvent ev ) {
        try {
            // Captured before dispatch, because dispatch may move the focus. This decides whether
            // the touch started with an EditText focused.
            View view = getCurrentFocus();
            boolean ret = super.dispatchTouchEvent( ev );

            if ( view instanceof EditText ) {
                View w = getCurrentFocus();
                int scrcoords[] = new int[2];
                w.getLocationOnScreen(scrcoords);
                // Converts raw screen coordinates into the parent's coordinates, the same frame as
                // getLeft and getTop. Example: a field at screen x 100 with left 20, touched at
                // raw x 50, gives x = 50 + 20 - 100 = -30, which is outside.
                float x = ev.getRawX() + w.getLeft() - scrcoords[0];
                float y = ev.getRawY() + w.getTop() - scrcoords[1];

                // Only ACTION_UP hides the keyboard. Down and move events never do.
                if ( ev.getAction() == MotionEvent.ACTION_UP
                && ( x < w.getLeft() || x >= w.getRight()
                || y < w.getTop() || y > w.getBottom() ) ) {
                    InputMethodManager imm = (InputMethodManager)getSystemService( Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow( getWindow().getCurrentFocus().getWindowToken(), 0);
                }

            }

            return ret;
        }
        catch (Exception ex) {
            // Any exception, including a null focus after dispatch, makes the event report as
            // unhandled even though super already dispatched it.
            return false;
        }
    }


    /**
     * On the taxi meter and tariff setup pages the adapter is rebuilt so their pages are created
     * again for the new configuration. Other pages keep their fragments.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);

        if (Features.taxiEnabled && pager != null && (pager.getCurrentItem() == AppConfig.pageTaxiMeter || pager.getCurrentItem() == AppConfig.pageTariffSetup)) {
            //Сохранить текущую позицию pager'a
            int pos = pager.getCurrentItem();

            // The position is read before setAdapter, since replacing the adapter moves the pager.
            // Only the tariff setup position is restored.
            FragmentManager fm = getFragmentManager();

            SectionsPagerAdapter sectionsPagerAdapter = new SectionsPagerAdapter(fm, getApplicationContext());
            pager.setAdapter(sectionsPagerAdapter);

            //Восстановить текущую позицию pager'a
            if (pos == AppConfig.pageTariffSetup) {pager.setCurrentItem(pos);}
        }
    }

    /**
     * The first press only arms exit and shows a notice. A second press while exitPressed is still
     * set calls exitApp.
     */
    @Override
    public void onBackPressed() {
        if (exitPressed) {
            exitApp();
        }
        else {
            exitPressed = true;

            String exitMessage = getString(R.string.PressAgainToExit);
            if (AppConfig.stopServiceOnExit) {
                exitMessage += getString(R.string.ServiceWasStopped);
            }

            Notifier.show(exitMessage);

            Handler h = new Handler();
            // After 2000 ms ExitResetRunnable runs, so the arming is meant to last about two
            // seconds.
            h.postDelayed(new ExitResetRunnable(this), 2000); // 2 секунды
        }
    }

    /**
     * Binds the view fields of one page. mode is a page index from AppConfig. The blocks are
     * separate ifs, so pages that share an index all get bound.
     */
    public void bindViewsForMode(int mode) {
        if (mode == AppConfig.pageStatus) {
            this.debugText = (TextView)findViewById(R.id.txtDebug);

            authorText = (TextView)findViewById(R.id.txtAuthor);
            imeiText = (TextView)findViewById(R.id.txtIMEI);

            modeWorkText = (TextView)findViewById(R.id.txtModeWork);
            statusWorkText = (TextView)findViewById(R.id.txtStatusWork);

            systemTimeText = (TextView)findViewById(R.id.txtSystemTime);
            packetCreatedDateText = (TextView)findViewById(R.id.txtPacketCreatedDate);
            packetSendDateText = (TextView)findViewById(R.id.txtPacketSendDate);
            storeFillText = (TextView)findViewById(R.id.txtStoreFill);
            connectionText = (TextView)findViewById(R.id.txtConnection);

            gsmLevelText = (TextView)findViewById(R.id.txtGMSLevel);

            gpsOnText = (TextView)findViewById(R.id.txtGPSIsOn);
            networkOnText = (TextView)findViewById(R.id.txtNetworkIsOn);

            gpsValidText = (TextView)findViewById(R.id.txtGPSValid);
            accuracyText = (TextView)findViewById(R.id.txtAccuracy);
            dateTimeText = (TextView)findViewById(R.id.txtDateTime);
            dateTimeGpsText = (TextView)findViewById(R.id.txtDateTimeGPS);

            longitudeText = (TextView)findViewById(R.id.txtLong);
            latitudeText = (TextView)findViewById(R.id.txtLat);

            courseText = (TextView)findViewById(R.id.txtCurs);
            speedText = (TextView)findViewById(R.id.txtSpeed);
            satCountText = (TextView)findViewById(R.id.txtSatCount);

            batteryLevelText = (TextView)findViewById(R.id.txtBatteryLevel);
            accelerometerText = (TextView)findViewById(R.id.txtAcceleremoter);
            proximityText = (TextView)findViewById(R.id.txtProximity);
            lightText = (TextView)findViewById(R.id.txtLight);
            pressureText = (TextView)findViewById(R.id.txtPressure);
            temperatureText = (TextView)findViewById(R.id.txtTemperature);
            humidityText = (TextView)findViewById(R.id.txtHumidity);
            locationModuleText = (TextView)findViewById(R.id.txtLocationModule);

            alarmText = (TextView)findViewById(R.id.txtAlarm);
            serviceGpsText = (TextView)findViewById(R.id.txtServiceGPS);

           }



        // The mode-specific GPS rows start hidden whatever the stored mode is. Showing them is
        // left to the mode spinner listener attached below.
        if (mode == AppConfig.pageSettings) {
            /* Настройки */

            modeSpinner = (Spinner) findViewById(R.id.spnMode);
            (findViewById(R.id.txtModeP1)).setVisibility(View.GONE);
            (findViewById(R.id.txtModeP2)).setVisibility(View.GONE);
            (findViewById(R.id.edtGPSTimeIntervalP)).setVisibility(View.GONE);
            (findViewById(R.id.txtModeA1)).setVisibility(View.GONE);
            (findViewById(R.id.txtModeA2)).setVisibility(View.GONE);
            (findViewById(R.id.txtModeA3)).setVisibility(View.GONE);
            (findViewById(R.id.txtModeA4)).setVisibility(View.GONE);
            (findViewById(R.id.edtGPSTimeIntervalA)).setVisibility(View.GONE);
            (findViewById(R.id.edtGPSDistanceA)).setVisibility(View.GONE);
            (findViewById(R.id.edtGPSCursA)).setVisibility(View.GONE);
            modeSpinner.setOnItemSelectedListener(new ModeSelectedListener(this));


            serviceSwitch = (ToggleButton)findViewById(R.id.tbSwitchService);
            alarmToNormalIntervalEdit = (EditSeekBar)findViewById(R.id.edtAlarmToNormalTimeInterval);
            secondsToActiveEdit = (EditSeekBar)findViewById(R.id.edtSecondsToActive);
            secondsToSleepEdit = (EditSeekBar)findViewById(R.id.edtSecondsToSleep);
            accelerometerEdit = (EditSeekBar)findViewById(R.id.edtAccelerometer);

            setActiveStateTimeEdit = (EditSeekBar)findViewById(R.id.edtSetActiveStateTime);
            sleepNavOffToggle = (ToggleButton)findViewById(R.id.tbSleepNavOff);
            sleepModemOffToggle = (ToggleButton)findViewById(R.id.tbSleepModemOff);
            sleepWifiOffToggle = (ToggleButton)findViewById(R.id.tbSleepWiFiOff);
            activeModemOnToggle = (ToggleButton)findViewById(R.id.tbActiveModemOn);
            activeWifiOnToggle = (ToggleButton)findViewById(R.id.tbActiveWiFiOn);
            activeStateControlCheck= (CheckBox)findViewById(R.id.cbActiveStateControl);



            gpsTimeIntervalPassiveEdit = (EditSeekBar)findViewById(R.id.edtGPSTimeIntervalP);
            hideButton =(Button)findViewById(R.id.button_hide);
            gpsTimeIntervalActiveEdit = (EditSeekBar)findViewById(R.id.edtGPSTimeIntervalA);
            gpsDistanceActiveEdit = (EditSeekBar)findViewById(R.id.edtGPSDistanceA);
            gpsCursActiveEdit = (EditSeekBar)findViewById(R.id.edtGPSCursA);
            checkConnectIntervalEdit = (EditSeekBar)findViewById(R.id.edtCheckConnectTimeInterval);
            disableAlarmButtonCheck = (CheckBox)findViewById(R.id.cbDisableAlarmButton);
            hideIconCheck = (CheckBox)findViewById(R.id.cbHideIcon);
            storeCountEdit = (EditSeekBar) findViewById(R.id.edtStoreCount);
            passwordEdit = (EditText)findViewById(R.id.edtPassword);

        }

        /* end of Settings form */

        if (mode == AppConfig.pageRegister) {
            /* Регистрация */
            registerPanel = (LinearLayout) findViewById(R.id.pnlRegister);

            // With registration disabled the panel is hidden, but every field below is still
            // bound. The login part therefore keeps working.
            if (!AppConfig.registrationEnabled) {
                registerPanel.setVisibility(View.GONE);
            }

            regDeviceNameEdit = (EditText)findViewById(R.id.edtRegDeviceName);
            newLoginEdit = (EditText)findViewById(R.id.edtNewLogin);
            newPasswordEdit = (EditText)findViewById(R.id.edtNewPassword);
            newPasswordRetryEdit = (EditText)findViewById(R.id.edtNewPasswordRetry);
            couponEdit = (EditText)findViewById(R.id.edtCoupon);

            licenseText = (TextView)findViewById(R.id.txtLicense);
            licenseText.setMovementMethod(LinkMovementMethod.getInstance());
            licenseToggle = (ToggleButton)findViewById(R.id.tbLicense);
            // The license toggle starts off and the register button disabled. Only OnClickLicense
            // enables the button.
            licenseToggle.setChecked(false);

            registerButton = (Button)findViewById(R.id.btnRegister);
            registerButton.setEnabled(false);

            deviceNameEdit  = (EditText)findViewById(R.id.edtDeviceName);
            enterLoginEdit = (EditText)findViewById(R.id.edtEnterLogin);
            enterPasswordEdit = (EditText)findViewById(R.id.edtEnterPassword);

            enterButton = (Button)findViewById(R.id.btnEnter);

            registerScrollView = (ScrollView)findViewById(R.id.svRegister);

            /* Ввод имеющихся данных */
            deviceNameEdit.setText(MainService.deviceName);
            enterLoginEdit.setText(MainService.login);

            // With a stored hash, the field shows a placeholder instead of a password.
            // OnClickLogin compares against the same literal to send the stored hash, so both
            // literals must match exactly.
            if (!MainService.passwordMd5.equals("")) {
                enterPasswordEdit.setText("QcsrFG1"); //Маскировка пароля
            }

        }
        /* Конец Регистрации */


        /* Раздел Версия из Помощи*/
        if (mode == AppConfig.pageHelp) {
            versionText = (TextView) findViewById(R.id.txtVersion);

            // pInfo stays null if the package lookup fails.
            PackageInfo pInfo = null;
            try {
                pInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            String version = pInfo.versionName;

            // Example: versionName "1.2" and versionCode 12 display as the Version string followed
            // by "1.2 (vc 12)".
            versionText.setText(getString(R.string.Version) + version + " (vc " + pInfo.versionCode + ")");
        }
        /* -----------------------*/

        /* Раздел Версия из Помощи*/
        if (mode == AppConfig.pageHelpTaxi) {
            // Same version line as the help page, written to the taxi help page's own text view.
            versionTaxiText = (TextView) findViewById(R.id.txtVersionTaxi);

            PackageInfo pInfo = null;
            try {
                pInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            String version = pInfo.versionName;

            versionTaxiText.setText(getString(R.string.Version) + version + " (vc " + pInfo.versionCode + ")");
        }
        /* -----------------------*/

        /* Раздел Настройка тарифов*/
        if (Features.taxiEnabled && mode == AppConfig.pageTariffSetup) {

            // The listener is attached before the fields below are bound. A selection fired during
            // setup would reach loadTariffFields before those fields exist.
            tariffPlanSpinner = (Spinner) findViewById(R.id.spnTPPlan);
            tariffPlanSpinner.setOnItemSelectedListener(new TariffSelectedListener(this));

            tariffNameEdit = (EditText) findViewById(R.id.edtTPName);
            dayTariffRadio = (RadioButton) findViewById(R.id.rbTPDay);
            nightTariffRadio = (RadioButton) findViewById(R.id.rbTPNight);
            firstPriceEdit = (EditText) findViewById(R.id.edtTPFirstPrice);
            firstMinEdit = (EditText) findViewById(R.id.edtTPFirstMin);
            firstRunEdit = (EditText) findViewById(R.id.edtTPFirstRun);
            firstSupplyFreeEdit = (EditText) findViewById(R.id.edtTPFirstSupplyFree);
            firstSupplyAfterEdit = (EditText) findViewById(R.id.edtTPFirstSupplyAfter);
            dayNightLayout  =(LinearLayout) findViewById(R.id.llDayNight);

            routeWaitFreeEdit = (EditText) findViewById(R.id.edtTPRouteWaitFree);
            routeWaitAfterEdit = (EditText) findViewById(R.id.edtTPRouteWaitAfter);

            supplyOutMkadFirstRunEdit  = (EditText)findViewById(R.id.edtTPSupplyOutMKADFirstRun);
            supplyOutMkadFirstRunPriceEdit  = (EditText)findViewById(R.id.edtTPSupplyOutMKADFirstRunPrice);
            supplyOutMkadAfterPriceEdit  = (EditText)findViewById(R.id.edtTPSupplyOutMKADAfterPrice);

            backOutMkadIfRunEdit = (EditText) findViewById(R.id.edtTPBackOutMKADIfRun);
            backOutMkadPriceEdit  = (EditText)findViewById(R.id.edtTPBackOutMKADPrice);

            timePriceEdit = (EditText) findViewById(R.id.edtTimePrice);
            driveInMkadSpeedBoundEdit = (EditText) findViewById(R.id.edtTPDriveInMKADSpeedBound);
            driveInMkadLowerTimeCheck = (CheckBox) findViewById(R.id.cbTPDriveInMKADLowerTime);
            driveInMkadLowerPriceEdit = (EditText) findViewById(R.id.edtTPDriveInMKADLowerPriceRun);
            driveInMkadLargerTimeCheck = (CheckBox) findViewById(R.id.cbTPDriveInMKADLargerTime);
            driveInMkadLargerPriceEdit = (EditText) findViewById(R.id.edtTPDriveInMKADLargerPriceRun);
            driveOnMkadSpeedBoundEdit = (EditText) findViewById(R.id.edtTPDriveOnMKADSpeedBound);
            driveOnMkadLowerTimeCheck = (CheckBox) findViewById(R.id.cbTPDriveOnMKADLowerTime);
            driveOnMkadLowerPriceEdit = (EditText) findViewById(R.id.edtTPDriveOnMKADLowerPriceRun);
            driveOnMkadLargerTimeCheck = (CheckBox) findViewById(R.id.cbTPDriveOnMKADLargerTime);
            driveOnMkadLargerPriceEdit = (EditText) findViewById(R.id.edtTPDriveOnMKADLargerPriceRun);
            driveOutMkadSpeedBoundEdit = (EditText) findViewById(R.id.edtTPDriveOutMKADSpeedBound);
            driveOutMkadLowerTimeCheck = (CheckBox) findViewById(R.id.cbTPDriveOutMKADLowerTime);
            driveOutMkadLowerPriceEdit = (EditText) findViewById(R.id.edtTPDriveOutMKADLowerPriceRun);
            driveOutMkadLargerTimeCheck = (CheckBox) findViewById(R.id.cbTPDriveOutMKADLargerTime);
            driveOutMkadLargerPriceEdit = (EditText) findViewById(R.id.edtTPDriveOutMKADLargerPriceRun);

            roundDriveEdit = (EditText) findViewById(R.id.edtTPRoundDrive);
            roundWaitEdit = (EditText) findViewById(R.id.edtTPRoundWait);

            dayStartSpinner = (Spinner) findViewById(R.id.spnTPDayStart);
            dayStopSpinner = (Spinner) findViewById(R.id.spnTPDayStop);
            nightSaturdayCheck = (CheckBox) findViewById(R.id.cbTPInNightSat);
            nightSundayCheck = (CheckBox) findViewById(R.id.cbTPInNightSun);
            nightHolidayCheck = (CheckBox) findViewById(R.id.cbTPInNightHolliday);


            addonName1Edit = (EditText) findViewById(R.id.edtTaxiPlanAddonName1);
            addonCost1Edit = (EditText) findViewById(R.id.edtTaxiPlanAddonCost1);
            addonName2Edit = (EditText) findViewById(R.id.edtTaxiPlanAddonName2);
            addonCost2Edit = (EditText) findViewById(R.id.edtTaxiPlanAddonCost2);
            addonName3Edit = (EditText) findViewById(R.id.edtTaxiPlanAddonName3);
            addonCost3Edit = (EditText) findViewById(R.id.edtTaxiPlanAddonCost3);
            addonName4Edit = (EditText) findViewById(R.id.edtTaxiPlanAddonName4);
            addonCost4Edit = (EditText) findViewById(R.id.edtTaxiPlanAddonCost4);
            addonName5Edit = (EditText) findViewById(R.id.edtTaxiPlanAddonName5);
            addonCost5Edit = (EditText) findViewById(R.id.edtTaxiPlanAddonCost5);

            addonName6Edit = (EditText) findViewById(R.id.edtTaxiPlanAddonName6);
            addonCost6Edit = (EditText) findViewById(R.id.edtTaxiPlanAddonCost6);
            addonName7Edit = (EditText) findViewById(R.id.edtTaxiPlanAddonName7);
            addonCost7Edit = (EditText) findViewById(R.id.edtTaxiPlanAddonCost7);
            addonName8Edit = (EditText) findViewById(R.id.edtTaxiPlanAddonName8);
            addonCost8Edit = (EditText) findViewById(R.id.edtTaxiPlanAddonCost8);
            addonName9Edit = (EditText) findViewById(R.id.edtTaxiPlanAddonName9);
            addonCost9Edit = (EditText) findViewById(R.id.edtTaxiPlanAddonCost9);
            addonName10Edit = (EditText) findViewById(R.id.edtTaxiPlanAddonName10);
            addonCost10Edit = (EditText) findViewById(R.id.edtTaxiPlanAddonCost10);

        }
        /* -----------------------*/


        /* Реквезиты для таксометра */
        /* Инфо-панель и рабочая зона*/
        if (Features.taxiEnabled && mode == AppConfig.pageTaxiMeter) {
            taxiMeterLayout = (LinearLayout)findViewById(R.id.llTaxiMeter);

            /* Положение в Москве */
            inMkadRadio = (RadioButton) findViewById(R.id.rbTPInMKAD);
            onMkadRadio = (RadioButton) findViewById(R.id.rbTPOnMKAD);
            outMkadRadio = (RadioButton) findViewById(R.id.rbTPOutMKAD);

            // The radios mirror the static TaxiMeter zone, so a rebuilt page shows the zone
            // already in effect.
            inMkadRadio.setChecked(TaxiMeter.zone == CityZone.inside);
            onMkadRadio.setChecked(TaxiMeter.zone == CityZone.onRing);
            outMkadRadio.setChecked(TaxiMeter.zone == CityZone.outside);
            //-----------------------------------------------

            /* Мод работы таксометра */
            pauseRadio = (RadioButton) findViewById(R.id.rbTPPause);
            acceptRadio = (RadioButton) findViewById(R.id.rbTPAccept);
            waitRadio = (RadioButton) findViewById(R.id.rbTPWait);
            startRadio = (RadioButton) findViewById(R.id.rbTPStart);
            stopRadio = (RadioButton) findViewById(R.id.rbTPStop);

            // The radios mirror the static TaxiMeter state. pauseRadio is not set here.
            acceptRadio.setChecked(TaxiMeter.state == TaxiState.accepted);
            waitRadio.setChecked(TaxiMeter.state == TaxiState.waiting);
            startRadio.setChecked(TaxiMeter.state == TaxiState.driving);

            stopRadio.setChecked(TaxiMeter.state == TaxiState.stopped);
            //--------------------------------------------------

            costBigText = (TextView) findViewById(R.id.txtCostBig);

            // Selecting here changes the active tariff through onChangePlanSelected, not the
            // tariff being edited.
            changePlanSpinner = (Spinner)findViewById(R.id.spnTPChangePlan);
            changePlanSpinner.setOnItemSelectedListener(new ChangePlanSelectedListener(this));

            startDriveText = (TextView)findViewById(R.id.txtTPStartDrive);
            stopDriveText = (TextView)findViewById(R.id.txtTPStopDrive);
            timeOnDriveText = (TextView)findViewById(R.id.txtTPTimeOnDrive);
            runOnDriveText = (TextView)findViewById(R.id.txtTPRunOnDrive);
        }
    }

    /**
     * The Handler is created on the UI thread. ClockTask, running on the Timer thread, can post
     * view updates through it.
     */
    private void startClock() {

        timer = new Timer();
        Handler h =  new Handler();
        SimpleDateFormat formatDateTime = new SimpleDateFormat("dd MMMM yyyy HH:mm:ss");

        // First run after 1 s, then every 3 s. The timer is cancelled in exitApp and onDestroy.
        timer.schedule(new ClockTask(this, h, formatDateTime), 1000, 3000);
    }

    //-----------------------------------------------
    public boolean isServiceRunning() { // Проверка состояния сервиса
        // Matches by class name among all running services, so it reflects what the system reports
        // rather than MainService.isRunning.
        final ActivityManager activityManager = (ActivityManager)getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
            if (MainService.class.getName().equals(runningServiceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    //-----------------------------------------------
    public void OnClickSwitchService(View v) {
        // Checking the switch starts the service only when it is not running. Unchecking stops it
        // only when it is running.
        if (serviceSwitch.isChecked()) {
            if (!MainService.isRunning) {
                startMainService();
            }
            else {
                serviceSwitch.setChecked(false);
            }
        }
        else {
            if (MainService.isRunning) {
                stopMainService();
            }
            else {
                serviceSwitch.setChecked(true);
            }
        }

    }

    //-----------------------------------------------
    public void OnDefaultConfigClick(View v) {
        showQuickSettingsDialog();
    }

    //-----------------------------------------------
    public void showQuickSettingsDialog() {
        //Запрос
        AlertDialog.Builder dialog = new AlertDialog.Builder(this); //------------

        // Quick presets dialog. QuickSettingsApplyListener receives the radio buttons and reads
        // the choice when Apply is pressed.
        dialog.setTitle(getString(R.string.QuickSettings));

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.fastsettings, null);

        //Получить элементы формы
        final RadioButton rbFSEconom = (RadioButton)layout.findViewById(R.id.rbFSEconom);
        final RadioButton rbFSPassive = (RadioButton)layout.findViewById(R.id.rbFSPassive);
        final RadioButton rbFSStandart = (RadioButton)layout.findViewById(R.id.rbFSStandart);
        final RadioButton rbFSCar = (RadioButton)layout.findViewById(R.id.rbFSCar);
        final RadioButton rbFSAutoMode = (RadioButton)layout.findViewById(R.id.rbFSAutoMode);

        dialog.setView(layout);
        dialog.setPositiveButton(getString(R.string.Apply), new QuickSettingsApplyListener(this, rbFSPassive, rbFSEconom, rbFSStandart, rbFSCar, rbFSAutoMode, null, null));
        dialog.setNegativeButton(getString(R.string.Close), new QuickSettingsCloseListener(this));

        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    //Вывод настроек в элементы формы
    public void applySettings(DeviceConfig conf) {
        // Copies a preset into the settings widgets, then saves from those widgets. The widgets
        // must be filled first, because saveSettings reads every value back from them.
        modeSpinner.setSelection(conf.modeWork);
        secondsToActiveEdit.setValue(conf.secondsToActive);
        secondsToSleepEdit.setValue(conf.secondsToSleep);

        alarmToNormalIntervalEdit.setValue(conf.alarmToNormalTimeInterval);

        if (Features.guardEnabled) {
            guardSetAfterEdit.setValue(conf.guardSetAfter);
            alarmOffGuardAfterEdit.setValue(conf.alarmOffGuardAfter);
            guardOnNfcCheck.setChecked(conf.guardOnNfc);
            guardScreenOffCheck.setChecked(conf.guardScreenOff);


            lightDiffValueSendEdit.setValue(conf.lightDifValueSend);

            lightAlarmIntervalEdit.setValue(conf.lightAlarmTimeInterval);

            lightAlarmPeakEdit.setValue(conf.lightAlarmPeak);

            lightWorkStartEdit.setText(Integer.toString(conf.lightWorkStart));

            lightWorkEndEdit.setText(Integer.toString(conf.lightWorkEnd));


            soundDiffValueSendEdit.setValue(conf.soundDifValueSend);

            soundAlarmIntervalEdit.setValue(conf.soundAlarmTimeInterval);

            soundAlarmPeakEdit.setValue(conf.soundAlarmPeak);

            soundWorkStartEdit.setText(Integer.toString(conf.soundWorkStart));
            soundWorkEndEdit.setText(Integer.toString(conf.soundWorkEnd));

            motionCameraRadio.setChecked(conf.motionIdCamera == 1);
            motionCameraOffRadio.setChecked(conf.motionIdCamera == 0);

            motionDiffValueSendEdit.setValue(conf.motionDifValueSend);
            motionAlarmIntervalEdit.setValue(conf.motionAlarmTimeInterval);
            motionAlarmPeakEdit.setValue(conf.motionAlarmPeak);
            motionWorkStartEdit.setText(Integer.toString(conf.motionWorkStart));
            motionWorkEndEdit.setText(Integer.toString(conf.motionWorkEnd));
            motionSensitivityEdit.setValue(conf.motionSensitivity);

            comSpeedSpinner.setSelection(conf.comSpeed);
            comParitySpinner.setSelection(conf.comParity);
        }

        accelerometerEdit.setValue(conf.accelerometer);

        setActiveStateTimeEdit.setValue(conf.setActiveStateTime);

        sleepNavOffToggle.setChecked(conf.sleepNavOff);
        sleepModemOffToggle.setChecked(conf.sleepModemOff);
        sleepWifiOffToggle.setChecked(conf.sleepWiFiOff);
        activeModemOnToggle.setChecked(conf.activeModemOn);
        activeWifiOnToggle.setChecked(conf.activeWiFiOn);
        activeStateControlCheck.setChecked(conf.activeStateControl);


        gpsTimeIntervalPassiveEdit.setValue(conf.gpsTimeIntervalP);
        gpsTimeIntervalActiveEdit.setValue(conf.gpsTimeIntervalA);
        gpsDistanceActiveEdit.setValue(conf.gpsDistanceA);
        gpsCursActiveEdit.setValue(conf.gpsCursA);
        checkConnectIntervalEdit.setValue(conf.checkConnectTimeInterval);

        disableAlarmButtonCheck.setChecked(conf.disableAlarmButton);
        hideIconCheck.setChecked(conf.hideIcon);
        storeCountEdit.setValue(conf.storeCount);

        Notifier.show(getString(R.string.SettingsIsSetup));

        // Save first, then ask a running service to reload, so it reads the values just written.
        saveSettings();
        if (MainService.instance != null) {
            MainService.instance.reloadConfig();
        }

    }

    //-----------------------------------------------
    public void OnSaveClick(View v) {
        // Any exception while saving, for example from reading a field, shows the fields error and
        // skips the service reload.
        try {
            saveSettings();

            if (MainService.instance != null) {
                MainService.instance.reloadConfig();
            }
        }
        catch (Exception ex) {
            Notifier.show(getString(R.string.FieldsError));
        }
    }

    //-----------------------------------------------
    public void saveServiceState(boolean isOn) {
        // This key is the service on/off flag written on every real start and stop.
        SharedPreferences preferences = getSharedPreferences("PrefFile", MODE_PRIVATE);

        SharedPreferences.Editor ed = preferences.edit();

        ed.putBoolean("ServiceIsOn", isOn);
        ed.commit();
    }

    /**
     * Writes every settings widget to preferences, then reloads the widgets from what was stored.
     * Clamped values are therefore shown as saved.
     */
    public void saveSettings() {
        SharedPreferences preferences = getSharedPreferences("PrefFile", MODE_PRIVATE);

        SharedPreferences.Editor ed = preferences.edit();

        // Stores the spinner position, not the item text. loadSettings selects by the same index.
        ed.putInt("ModeWork", modeSpinner.getSelectedItemPosition()).commit();

        ed.putInt("AlarmToNormalTimeInterval", NumberParser.toInt(alarmToNormalIntervalEdit.getValue().toString())).commit();

        if (Features.guardEnabled) {
            ed.putInt("GuardSetAfter", NumberParser.toInt(guardSetAfterEdit.getValue().toString())).commit();
            ed.putInt("AlarmOffGuardAfter", NumberParser.toInt(alarmOffGuardAfterEdit.getValue().toString())).commit();
            ed.putBoolean("GuarOnNFC", guardOnNfcCheck.isChecked()).commit();
            ed.putBoolean("GuardScreenOff", guardScreenOffCheck.isChecked()).commit();

            ed.putInt("LightDifValueSend", NumberParser.toInt(lightDiffValueSendEdit.getValue().toString())).commit();
            ed.putInt("LightAlarmTimeInterval", NumberParser.toInt(lightAlarmIntervalEdit.getValue().toString())).commit();
            ed.putInt("LightAlarmPeak", NumberParser.toInt(lightAlarmPeakEdit.getValue().toString())).commit();
            ed.putInt("LightWorkStart", NumberParser.toInt(lightWorkStartEdit.getText().toString())).commit();
            ed.putInt("LightWorkEnd", NumberParser.toInt(lightWorkEndEdit.getText().toString())).commit();

            ed.putInt("SoundDifValueSend", NumberParser.toInt(soundDiffValueSendEdit.getValue().toString())).commit();
            ed.putInt("SoundAlarmTimeInterval", NumberParser.toInt(soundAlarmIntervalEdit.getValue().toString())).commit();
            ed.putInt("SoundAlarmPeak", NumberParser.toInt(soundAlarmPeakEdit.getValue().toString())).commit();
            ed.putInt("SoundWorkStart", NumberParser.toInt(soundWorkStartEdit.getText().toString())).commit();
            ed.putInt("SoundWorkEnd", NumberParser.toInt(soundWorkEndEdit.getText().toString())).commit();

            ed.putInt("MotionIdCamera", motionCameraRadio.isChecked() ? 1 : 0).commit();
            ed.putInt("MotionDifValueSend", NumberParser.toInt(motionDiffValueSendEdit.getValue().toString())).commit();
            ed.putInt("MotionAlarmTimeInterval", NumberParser.toInt(motionAlarmIntervalEdit.getValue().toString())).commit();
            ed.putInt("MotionAlarmPeak", NumberParser.toInt(motionAlarmPeakEdit.getValue().toString())).commit();
            ed.putInt("MotionWorkStart", NumberParser.toInt(motionWorkStartEdit.getText().toString())).commit();
            ed.putInt("MotionWorkEnd", NumberParser.toInt(motionWorkEndEdit.getText().toString())).commit();
            ed.putInt("MotionSensitivity", NumberParser.toInt(motionSensitivityEdit.getValue().toString())).commit();
            ed.putInt("ComSpeed", comSpeedSpinner.getSelectedItemPosition()).commit();
            ed.putInt("ComParity", comParitySpinner.getSelectedItemPosition()).commit();
        }
        ed.putInt("Accelerometer", NumberParser.toInt(accelerometerEdit.getValue().toString())).commit();


        ed.putInt("SecondsToActive", NumberParser.toInt(secondsToActiveEdit.getValue().toString())).commit();
        ed.putInt("SecondsToSleep", NumberParser.toInt(secondsToSleepEdit.getValue().toString())).commit();

        ed.putInt("SetActiveStateTime", NumberParser.toInt(setActiveStateTimeEdit.getValue().toString())).commit(); //Период выхода в рабочий режим


        ed.putBoolean("SleepNavOff",sleepNavOffToggle.isChecked()).commit();
        ed.putBoolean("SleepModemOff", sleepModemOffToggle.isChecked()).commit();
        ed.putBoolean("SleepWiFiOff", sleepWifiOffToggle.isChecked()).commit();
        ed.putBoolean("ActiveModemOn", activeModemOnToggle.isChecked()).commit();
        ed.putBoolean("ActiveWiFiOn", activeWifiOnToggle.isChecked()).commit();
        ed.putBoolean("ActiveStateControl", activeStateControlCheck.isChecked()).commit(); // Вкл. / Выкл. режим рабочего состояния



        int i;
        // The passive GPS interval is never stored below 60. Example: 30 and 0 both become 60,
        // while 90 stays 90.
        i = NumberParser.toInt(gpsTimeIntervalPassiveEdit.getValue().toString());
        if (i < 60) { i = 60; } //Сначала  выставляется допустимый интервал
        ed.putInt("GPSTimeIntervalP", i).commit();


        i = NumberParser.toInt(gpsTimeIntervalActiveEdit.getValue().toString());
        // The active interval may be 0 or at least 60. Example: 0 stays 0, 45 becomes 60, 90 stays
        // 90.
        if ((i < 60) && (i != 0)) { i = 60; }
        ed.putInt("GPSTimeIntervalA", i).commit();

        ed.putInt("GPSDistanceA", NumberParser.toInt(gpsDistanceActiveEdit.getValue().toString())).commit();

        ed.putInt("GPSCursA", NumberParser.toInt(gpsCursActiveEdit.getValue().toString())).commit();

        // This is the launch password onCreate checks. An empty field removes the prompt on the
        // next launch.
        ed.putString("Password", passwordEdit.getText().toString()).commit();

        ed.putInt("StoreCount", NumberParser.toInt(storeCountEdit.getValue().toString())).commit();

        ed.putInt("CheckConnectTimeInterval", NumberParser.toInt(checkConnectIntervalEdit.getValue().toString())).commit();

        ed.putBoolean("DisableAlarmButton", disableAlarmButtonCheck.isChecked()).commit(); //Запрет кнопки отмены ТР
        ed.putBoolean("HideIcon", hideIconCheck.isChecked()).commit(); //Скрыть приложение

        // Records the defaults version the settings were saved with.
        ed.putInt("Version", AppConfig.defaults.version).commit();

        // Reloading also calls MainService.onSettingsLoaded. Every save therefore ends with that
        // callback, after all keys are written.
        loadSettings();
        Notifier.show(getString(R.string.SettingsSave));

        // The view must be a ScrollView, because scrollToTop casts it.
        scrollToTop(findViewById(R.id.scrollViewSettings));
    }

    //-----------------------------------------------
    public void loadSettings() {
        // Fills the settings widgets from preferences, falling back to AppConfig.defaults for
        // missing keys, then tells the service.
        SharedPreferences preferences = getSharedPreferences("PrefFile", MODE_PRIVATE);
        boolean confServiceIsOn = preferences.getBoolean("ServiceIsOn", true);

        byte idx;
        String s;
        // The byte cast keeps only the low 8 bits. Stored indexes must stay within 0..127 to
        // select the intended item.
        idx = (byte)preferences.getInt("ModeWork", AppConfig.defaults.modeWork);
        modeSpinner.setSelection(idx);

        // The switch shows on only when the system reports the service running and the stored flag
        // read here is true.
        serviceSwitch.setChecked(isServiceRunning() && confServiceIsOn);

        s = "" + preferences.getInt("AlarmToNormalTimeInterval", AppConfig.defaults.alarmToNormalTimeInterval);
        alarmToNormalIntervalEdit.setValue(s);

        if (Features.guardEnabled) {
            s = "" + preferences.getInt("GuardSetAfter", AppConfig.defaults.guardSetAfter);
            guardSetAfterEdit.setValue(s);
            s = "" + preferences.getInt("AlarmOffGuardAfter", AppConfig.defaults.alarmOffGuardAfter);
            alarmOffGuardAfterEdit.setValue(s);
            guardOnNfcCheck.setChecked(preferences.getBoolean("GuarOnNFC", AppConfig.defaults.guardOnNfc));
            guardScreenOffCheck.setChecked(preferences.getBoolean("GuardScreenOff", AppConfig.defaults.guardScreenOff));


            s = "" + preferences.getInt("LightDifValueSend", AppConfig.defaults.lightDifValueSend);
            lightDiffValueSendEdit.setValue(s);
            s = "" + preferences.getInt("LightAlarmTimeInterval", AppConfig.defaults.lightAlarmTimeInterval);
            lightAlarmIntervalEdit.setValue(s);
            s = "" + preferences.getInt("LightAlarmPeak", AppConfig.defaults.lightAlarmPeak);
            lightAlarmPeakEdit.setValue(s);
            s = "" + preferences.getInt("LightWorkStart", AppConfig.defaults.lightWorkStart);
            lightWorkStartEdit.setText(s);
            s = "" + preferences.getInt("LightWorkEnd", AppConfig.defaults.lightWorkEnd);
            lightWorkEndEdit.setText(s);


            s = "" + preferences.getInt("SoundDifValueSend", AppConfig.defaults.soundDifValueSend);
            soundDiffValueSendEdit.setValue(s);
            s = "" + preferences.getInt("SoundAlarmTimeInterval", AppConfig.defaults.soundAlarmTimeInterval);
            soundAlarmIntervalEdit.setValue(s);
            s = "" + preferences.getInt("SoundAlarmPeak", AppConfig.defaults.soundAlarmPeak);
            soundAlarmPeakEdit.setValue(s);
            s = "" + preferences.getInt("SoundWorkStart", AppConfig.defaults.soundWorkStart);
            soundWorkStartEdit.setText(s);
            s = "" + preferences.getInt("SoundWorkEnd", AppConfig.defaults.soundWorkEnd);
            soundWorkEndEdit.setText(s);

            // 1 checks the camera radio and 0 checks the off radio. Any other stored value leaves
            // both unchecked.
            motionCameraRadio.setChecked(preferences.getInt("MotionIdCamera", AppConfig.defaults.motionIdCamera) == 1);
            motionCameraOffRadio.setChecked(preferences.getInt("MotionIdCamera", AppConfig.defaults.motionIdCamera) == 0);


            s = "" + preferences.getInt("MotionDifValueSend", AppConfig.defaults.motionDifValueSend);
            motionDiffValueSendEdit.setValue(s);
            s = "" + preferences.getInt("MotionAlarmTimeInterval", AppConfig.defaults.motionAlarmTimeInterval);
            motionAlarmIntervalEdit.setValue(s);
            s = ""+preferences.getInt("MotionAlarmPeak", AppConfig.defaults.motionAlarmPeak);
            motionAlarmPeakEdit.setValue(s);
            s = "" + preferences.getInt("MotionWorkStart", AppConfig.defaults.motionWorkStart);
            motionWorkStartEdit.setText(s);
            s = "" + preferences.getInt("MotionWorkEnd", AppConfig.defaults.motionWorkEnd);
            motionWorkEndEdit.setText(s);
            s = "" + preferences.getInt("MotionSensitivity", AppConfig.defaults.motionSensitivity);
            motionSensitivityEdit.setValue(s);


            byte comSpeed = (byte) preferences.getInt("ComSpeed", AppConfig.defaults.comSpeed) ;
            comSpeedSpinner.setSelection(comSpeed);
            byte comParity = (byte) preferences.getInt("ComParity", AppConfig.defaults.comParity) ;
            comParitySpinner.setSelection(comParity);
        }

        s = "" + preferences.getInt("SecondsToActive", AppConfig.defaults.secondsToActive);
        secondsToActiveEdit.setValue(s);
        s = "" + preferences.getInt("SecondsToSleep", AppConfig.defaults.secondsToSleep);
        secondsToSleepEdit .setValue(s);

        s = "" + preferences.getInt("Accelerometer", AppConfig.defaults.accelerometer);
        accelerometerEdit.setValue(s);

        s = "" + preferences.getInt("SetActiveStateTime", AppConfig.defaults.setActiveStateTime);
        setActiveStateTimeEdit.setValue(s);

        sleepNavOffToggle.setChecked(preferences.getBoolean("SleepNavOff", AppConfig.defaults.sleepNavOff));
        sleepModemOffToggle.setChecked(preferences.getBoolean("SleepModemOff", AppConfig.defaults.sleepModemOff));
        sleepWifiOffToggle.setChecked(preferences.getBoolean("SleepWiFiOff", AppConfig.defaults.sleepWiFiOff));
        activeModemOnToggle.setChecked(preferences.getBoolean("ActiveModemOn", AppConfig.defaults.activeModemOn));
        activeWifiOnToggle.setChecked(preferences.getBoolean("ActiveWiFiOn", AppConfig.defaults.activeWiFiOn));
        activeStateControlCheck.setChecked(preferences.getBoolean("ActiveStateControl", AppConfig.defaults.activeStateControl));



        s = "" + preferences.getInt("GPSTimeIntervalP", AppConfig.defaults.gpsTimeIntervalP);
        gpsTimeIntervalPassiveEdit.setValue(s);

        s = "" + preferences.getInt("GPSTimeIntervalA", AppConfig.defaults.gpsTimeIntervalA);
        gpsTimeIntervalActiveEdit.setValue(s);

        s = "" + preferences.getInt("GPSDistanceA", AppConfig.defaults.gpsDistanceA);
        gpsDistanceActiveEdit.setValue(s);

        s = "" + preferences.getInt("GPSCursA", AppConfig.defaults.gpsCursA);
        gpsCursActiveEdit.setValue(s);

        s = "" + preferences.getInt("CheckConnectTimeInterval", AppConfig.defaults.checkConnectTimeInterval);
        checkConnectIntervalEdit.setValue(s);


        s = "" + preferences.getInt("StoreCount", AppConfig.defaults.storeCount);
        storeCountEdit.setValue(s);


        disableAlarmButtonCheck.setChecked(preferences.getBoolean("DisableAlarmButton", AppConfig.defaults.disableAlarmButton)); //Запрет кнопки отмены ТР
        hideIconCheck.setChecked(preferences.getBoolean("HideIcon", AppConfig.defaults.hideIcon)); //Скрыть приложение

        // The settings password is shown in its field as stored.
        passwordEdit.setText(preferences.getString("Password", AppConfig.defaults.password)); //Пароль настройки системы

        // Called last, after every widget holds its loaded value.
        MainService.onSettingsLoaded(this);
    }

    /**
     * Asks for confirmation before hiding the launcher icon. The listeners decide what happens.
     */
    public void OnClickHideIconAndroid(View v) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this); //------------
        dialog.setTitle(getString(R.string.AttentionImportant));

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.warninghideicon, null);

        dialog.setView(layout);
        dialog.setPositiveButton(getString(R.string.HideIcon), new HideIconConfirmListener(this));
        dialog.setNegativeButton(getString(R.string.Cancel), new HideIconCancelListener(this));

        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    /**
     * Taps less than 1 s apart build a streak. A longer gap resets it to 0. Example: starting
     * after a gap, taps give 0,1,...,6, so the hidden button appears on the seventh quick tap.
     */
    public void OnClickOpenHideButton(View v) {
        if (((new Date()).getTime() - lastTapDate.getTime()) > 1000) {
            hideTapCount = 0;
        }
        else {
            hideTapCount++;
            if (hideTapCount > 5) {
                hideButton.setVisibility(View.VISIBLE);
            }
        }

        lastTapDate = new Date();
    }

    /**
     * Starts registration of a new account on a background thread. Every check returns early with
     * a notice, and the service must be running because MainService.instance is used below.
     */
    public void OnClickRegisterNewLogin(View v) {
        if (!MainService.isRunning) {
            Notifier.show(getString(R.string.ServiceIsStoped));
            return;
        }

        // The current settings are applied to the service before the server check.
        MainService.instance.applyConfig(true);

        // checkServerReady returns true when the caller must stop. It has already shown the
        // reason.
        if (this.checkServerReady()) {
            return;
        }

        if (regDeviceNameEdit.getText().toString().length() == 0) {
            Notifier.show(getString(R.string.EnterDeviceName));
            return;
        }

        if (newLoginEdit.getText().toString().length() == 0) {
            Notifier.show(getString(R.string.EnterLogin));
            return;
        }

        if (newPasswordEdit.getText().toString().length() == 0) {
            Notifier.show(getString(R.string.EnterPassword));
            return;
        }

        if (newPasswordRetryEdit.getText().toString().length() == 0) {
            Notifier.show(getString(R.string.EnterRetryPassword));
            return;
        }

        if (!newPasswordEdit.getText().toString().equals(newPasswordRetryEdit.getText().toString())) {
            Notifier.show(getString(R.string.PasswordNotMatch));
            return;
        }

        // The login form is cleared, so after registering the user does not submit old login data
        // by accident.
        deviceNameEdit.setText("");
        enterLoginEdit.setText("");
        enterPasswordEdit.setText("");

        // -1 marks the result as pending before the worker starts. Code polling the result must
        // not read it until it changes.
        MainService.registerResult = -1;

        MainService.instance.authRequest = new TryConnectLoginOrRegisterPassword();
        MainService.instance.authRequest.isLogin = false;
        MainService.instance.authRequest.login = newLoginEdit.getText().toString();
        // Only the hash of the new password goes into the request. The retry field is only
        // compared above.
        MainService.instance.authRequest.password = PasswordHash.hash(newPasswordEdit.getText().toString());
        MainService.instance.authRequest.coupon = couponEdit.getText().toString();
        MainService.instance.authRequest.deviceName = regDeviceNameEdit.getText().toString();

        // The session is reset before the worker runs, so the request starts fresh.
        MainService.instance.connection.resetSession();

        // Shown before the thread starts, so the worker can reach it through getProgressDialog.
        progressDialog = ProgressDialog.show(this, getString(R.string.Server), getString(R.string.RegisterOnServer), true);

        //Поток регистрации на сервере
        Thread tRegister =  new Thread(new RegisterRunnable(this));
        tRegister.start();
    }

    /**
     * Logs into an existing account on a background thread, after the same service and server
     * checks as registration.
     */
    public void OnClickLogin(View v) {
        if (!MainService.isRunning) {
            Notifier.show(getString(R.string.ServiceIsStoped));
            return;
        }

        MainService.instance.applyConfig(true);

        if (this.checkServerReady()) {
            return;
        }

        if (deviceNameEdit.getText().toString().length() == 0) {
            Notifier.show(getString(R.string.EnterDeviceName));
            return;
        }

        if (enterLoginEdit.getText().toString().length() == 0) {
            Notifier.show(getString(R.string.EnterLogin));
            return;
        }

        if (enterPasswordEdit.getText().toString().length() == 0) {
            Notifier.show(getString(R.string.EnterPassword));
            return;
        }

        String password = "";

        // The placeholder text means "use the stored hash". Any other text is hashed as a new
        // password.
        if (!enterPasswordEdit.getText().toString().equals("QcsrFG1")) {
            password = PasswordHash.hash(enterPasswordEdit.getText().toString());
        }
        else {
            password = MainService.passwordMd5;
        }

        // -1 marks the login result as pending before the worker starts.
        MainService.loginResult = -1;

        MainService.instance.authRequest = new TryConnectLoginOrRegisterPassword();
        MainService.instance.authRequest.isLogin = true;
        MainService.instance.authRequest.login = enterLoginEdit.getText().toString();
        MainService.instance.authRequest.password = password;
        MainService.instance.authRequest.deviceName = deviceNameEdit.getText().toString();

        MainService.instance.connection.resetSession();

        progressDialog = ProgressDialog.show(this, getString(R.string.Server), getString(R.string.AuthorizeOnServer), true);

        //Поток авторизации на сервере
        // The worker gets the same hash that was put into the request.
        Thread tLogin = new Thread(new LoginRunnable(this, password));

        tLogin.start();
    }




    /**
     * Registration is possible only while the license toggle is checked.
     */
    public void OnClickLicense(View v) {
        if (licenseToggle.isChecked()) {
            registerButton.setEnabled(true);
        }
        else {
            registerButton.setEnabled(false);
        }
    }

    /**
     * Returns false only when connected and the server is initialized. Every other case shows a
     * notice and returns true, meaning the caller must stop.
     */
    public boolean checkServerReady() {

        if (!ServerConnection.isConnected) {
            // One connect attempt, made on the calling UI thread. The flag is checked again right
            // after.
            MainService.connection.connect(); //Соединение с сервером
        }

        if (!ServerConnection.isConnected) {
            Notifier.show(getString(R.string.NoConnectWithServer));
        }
        else {

            if (!MainService.isServerInitialized) {

                Notifier.show(getString(R.string.NoInitialServer));
            }
            else {

                return false;
            }
        }

        return true;
    }

    /**
     * Opens the register page and scrolls to 10 px above the "new account" header. It needs the
     * register page to be bound, because regDeviceNameEdit is used.
     */
    public void OnClickRegisterFromHelp(View v) {
        //GoToRegister
        pager.setCurrentItem(AppConfig.pageRegister);

        //Scroll PageDown
        ScrollView svRegister = (ScrollView)findViewById(R.id.scrollViewRegister);
        TextView txtRegNew = (TextView)findViewById(R.id.txtRegNew);
        // Example: a header with top 250 scrolls to y = 240.
        svRegister.scrollTo(0, txtRegNew.getTop() - 10);
        regDeviceNameEdit.requestFocus();
    }

    /**
     * Opens the register page at the top and focuses the login part.
     */
    public void OnClickEnterFromHelp(View v) {
        pager.setCurrentItem(AppConfig.pageRegister);
        scrollToTop(findViewById(R.id.scrollViewRegister));
        deviceNameEdit.requestFocus();

    }

    /**
     * Opens the data settings screen. If that start throws, it retries with an explicit component
     * in com.android.phone. An exception from the retry is not caught here.
     */
    public void OnClickOnMobileData(View v)
    {
        try {
            startActivityForResult(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS), 0);
        }

        catch (Exception ex) {
            Intent intent2 = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
            intent2.addCategory(Intent.CATEGORY_LAUNCHER);
            intent2.setComponent(new ComponentName("com.android.phone", "com.android.phone.Settings"));
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent2);
        }

    }

    public void OnClickOnGPS(View v) {
        startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
    }

    /**
     * Opens the first candidate autostart screen that resolves on this device. If none does, a
     * notice is shown, and any exception is swallowed.
     */
    public void OnClickOnAutorun(View v) {
        try {
            PackageManager packageManager = getPackageManager();

            boolean found = false;

            // Candidates are tried in list order, so earlier entries take priority when several
            // resolve.
            for (int i = 0; i < autostartIntents.size(); i++) {
                if(packageManager.resolveActivity(autostartIntents.get(i), PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    startActivity(autostartIntents.get(i));
                    found = true;
                    break;
                }
            }
            if(!found) {

                Notifier.show(getString(R.string.autostart_manager_not_found));
            }
        } catch (Exception ex) {
            ex.getMessage();
        }
    }




    /**
     * Refills the tariff setup spinner from TaxiMeter.tariffs.items. mode 1 selects the last entry
     * after an add, mode 2 keeps the previous position, and mode 3 selects the current tariff by
     * id, or entry 0. Other values leave the default selection.
     */
    public void refreshTariffSpinner(int mode) {
        // Read before setAdapter, because the new adapter replaces the old selection.
        int currentTariff = tariffPlanSpinner.getSelectedItemPosition();

        //Заполнить список наименованиями тарифов назначения
        List <String> tariffNames = new ArrayList<String>();
        for (int i = 0; i < TaxiMeter.tariffs.items.size(); i++) {
            tariffNames.add(TaxiMeter.tariffs.items.get(i).name);
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, tariffNames);
        // Определяем разметку для использования при выборе элемента
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Применяем адаптер к элементу spinner
        tariffPlanSpinner.setAdapter(dataAdapter);

        //При добавлении позиция = последний
        if (mode == 1) {
            tariffPlanSpinner.setSelection(tariffNames.size() - 1);

        }

        //При изменении и обновлении позиция меняться не должна
        if (mode == 2) {
            tariffPlanSpinner.setSelection(currentTariff);
        }

        // With an empty list, mode 3 selects nothing.
        if (mode == 3) {
            if (tariffNames.size() > 0) {
                if (TaxiMeter.tariffs.current != null) {
                    boolean foundTariffId = false;
                    //Установка текущего тарифа в списке
                    for (int i = 0; i < TaxiMeter.tariffs.items.size(); i++) {
                        if (TaxiMeter.tariffs.items.get(i).id.equals(TaxiMeter.tariffs.current.id)) {
                            tariffPlanSpinner.setSelection(i);
                            foundTariffId = true;
                            break;
                        }
                    }

                    //Текущий тариф не найден в списке
                    if (!foundTariffId) {
                        tariffPlanSpinner.setSelection(0);
                    }

                }
                else {
                    tariffPlanSpinner.setSelection(0);
                }
            }
        }
    }

    /**
     * Fills the setup form from TaxiMeter.tariffs.current, which must not be null. Rate fields
     * come from the day or night part, chosen by the day radio. Name, rounding, day bounds and
     * addons are shared by both parts.
     */
    public void loadTariffFields()
    {
        Tariff tariff = TaxiMeter.tariffs.current; //Текущий тариф
        TariffRate tariffPart;

        tariffFieldsDay = dayTariffRadio.isChecked();
        if (dayTariffRadio.isChecked()) {
            tariffPart = tariff.day;
        }
        else {
            tariffPart = tariff.night;
        }

        tariffNameEdit.setText(tariff.name);
        firstPriceEdit.setText(Integer.toString(tariffPart.firstPrice));
        firstMinEdit.setText(Integer.toString(tariffPart.firstMin));
        firstRunEdit.setText(Integer.toString(tariffPart.firstRun));
        firstSupplyFreeEdit.setText(Integer.toString(tariffPart.firstSupplyFree));
        firstSupplyAfterEdit.setText(Integer.toString(tariffPart.firstSupplyAfter));
        routeWaitFreeEdit.setText(Integer.toString(tariffPart.routeWaitFree));
        routeWaitAfterEdit.setText(Integer.toString(tariffPart.routeWaitAfter));

        supplyOutMkadFirstRunEdit.setText(Integer.toString(tariffPart.supplyOutMkadFirstRun));
        supplyOutMkadFirstRunPriceEdit.setText(Integer.toString(tariffPart.supplyOutMkadFirstRunPrice));
        supplyOutMkadAfterPriceEdit.setText(Integer.toString(tariffPart.supplyOutMkadAfterPrice));

        backOutMkadIfRunEdit.setText(Integer.toString(tariffPart.backOutMkadIfRun));
        backOutMkadPriceEdit.setText(Integer.toString(tariffPart.backOutMkadPrice));

        timePriceEdit.setText(Integer.toString(tariffPart.timePrice));
        driveInMkadSpeedBoundEdit.setText(Integer.toString(tariffPart.driveInMkadSpeedBound));
        driveInMkadLowerTimeCheck.setChecked(tariffPart.driveInMkadLowerTime);
        driveInMkadLowerPriceEdit.setText(Integer.toString(tariffPart.driveInMkadLowerPriceRun));
        driveInMkadLargerTimeCheck.setChecked(tariffPart.driveInMkadLargerTime);
        driveInMkadLargerPriceEdit.setText(Integer.toString(tariffPart.driveInMkadLargerPriceRun));
        driveOnMkadSpeedBoundEdit.setText(Integer.toString(tariffPart.driveOnMkadSpeedBound));
        driveOnMkadLowerTimeCheck.setChecked(tariffPart.driveOnMkadLowerTime);
        driveOnMkadLowerPriceEdit.setText(Integer.toString(tariffPart.driveOnMkadLowerPriceRun));
        driveOnMkadLargerTimeCheck.setChecked(tariffPart.driveOnMkadLargerTime);
        driveOnMkadLargerPriceEdit.setText(Integer.toString(tariffPart.driveOnMkadLargerPriceRun));
        driveOutMkadSpeedBoundEdit.setText(Integer.toString(tariffPart.driveOutMkadSpeedBound));
        driveOutMkadLowerTimeCheck.setChecked(tariffPart.driveOutMkadLowerTime);
        driveOutMkadLowerPriceEdit.setText(Integer.toString(tariffPart.driveOutMkadLowerPriceRun));
        driveOutMkadLargerTimeCheck.setChecked(tariffPart.driveOutMkadLargerTime);
        driveOutMkadLargerPriceEdit.setText(Integer.toString(tariffPart.driveOutMkadLargerPriceRun));

        // These values belong to the tariff, not to the day or night part, so switching parts does
        // not change them.
        roundDriveEdit.setText(Integer.toString(tariff.roundDrive));
        roundWaitEdit.setText(Integer.toString(tariff.roundWait));

        dayStartSpinner.setSelection(tariff.dayStart);
        dayStopSpinner.setSelection(tariff.dayStop);

        nightSaturdayCheck.setChecked(tariff.nightSaturday);
        nightSundayCheck.setChecked(tariff.nightSunday);
        nightHolidayCheck.setChecked(tariff.nightHoliday);

        addonName1Edit.setText(tariff.addonName1);
        addonCost1Edit.setText(Integer.toString(tariff.addonCost1));
        addonName2Edit.setText(tariff.addonName2);
        addonCost2Edit.setText(Integer.toString(tariff.addonCost2));
        addonName3Edit.setText(tariff.addonName3);
        addonCost3Edit.setText(Integer.toString(tariff.addonCost3));
        addonName4Edit.setText(tariff.addonName4);
        addonCost4Edit.setText(Integer.toString(tariff.addonCost4));
        addonName5Edit.setText(tariff.addonName5);
        addonCost5Edit.setText(Integer.toString(tariff.addonCost5));

        addonName6Edit.setText(tariff.addonName6);
        addonCost6Edit.setText(Integer.toString(tariff.addonCost6));
        addonName7Edit.setText(tariff.addonName7);
        addonCost7Edit.setText(Integer.toString(tariff.addonCost7));
        addonName8Edit.setText(tariff.addonName8);
        addonCost8Edit.setText(Integer.toString(tariff.addonCost8));
        addonName9Edit.setText(tariff.addonName9);
        addonCost9Edit.setText(Integer.toString(tariff.addonCost9));
        addonName10Edit.setText(tariff.addonName10);
        addonCost10Edit.setText(Integer.toString(tariff.addonCost10));
    }

    /**
     * Writes the form into the current tariff. isDay picks the part that receives the rate fields,
     * independent of the radio's present state.
     */
    public void saveTariffFields(boolean isDay) {
        Tariff tariff = TaxiMeter.tariffs.current; //Текущий тариф
        TariffRate tariffPart;

        if (isDay) {
            tariffPart = tariff.day;
        }
        else {
            tariffPart = tariff.night;
        }

        // The dirty mark is cleared before the fields are copied.
        tariff.dirty = false; //Dirty-признак снимается при сохранении изменений

        tariff.name = tariffNameEdit.getText().toString();
        tariffPart.firstPrice = NumberParser.toInt(firstPriceEdit.getText().toString());
        tariffPart.firstMin = NumberParser.toInt(firstMinEdit.getText().toString());
        tariffPart.firstRun = NumberParser.toInt(firstRunEdit.getText().toString());
        tariffPart.firstSupplyFree = NumberParser.toInt(firstSupplyFreeEdit.getText().toString());
        tariffPart.firstSupplyAfter = NumberParser.toInt(firstSupplyAfterEdit.getText().toString());
        tariffPart.routeWaitFree = NumberParser.toInt(routeWaitFreeEdit.getText().toString());
        tariffPart.routeWaitAfter = NumberParser.toInt(routeWaitAfterEdit.getText().toString());
        tariffPart.supplyOutMkadFirstRun = NumberParser.toInt(supplyOutMkadFirstRunEdit.getText().toString());
        tariffPart.supplyOutMkadFirstRunPrice = NumberParser.toInt(supplyOutMkadFirstRunPriceEdit.getText().toString());
        tariffPart.supplyOutMkadAfterPrice = NumberParser.toInt(supplyOutMkadAfterPriceEdit.getText().toString());
        tariffPart.backOutMkadIfRun = NumberParser.toInt(backOutMkadIfRunEdit.getText().toString());
        tariffPart.backOutMkadPrice = NumberParser.toInt(backOutMkadPriceEdit.getText().toString());
        tariffPart.timePrice = NumberParser.toInt(timePriceEdit.getText().toString());
        tariffPart.driveInMkadSpeedBound = NumberParser.toInt(driveInMkadSpeedBoundEdit.getText().toString());
        tariffPart.driveInMkadLowerTime = driveInMkadLowerTimeCheck.isChecked();
        tariffPart.driveInMkadLowerPriceRun = NumberParser.toInt(driveInMkadLowerPriceEdit.getText().toString());
        tariffPart.driveInMkadLargerTime = driveInMkadLargerTimeCheck.isChecked();
        tariffPart.driveInMkadLargerPriceRun = NumberParser.toInt(driveInMkadLargerPriceEdit.getText().toString());
        tariffPart.driveOnMkadSpeedBound = NumberParser.toInt(driveOnMkadSpeedBoundEdit.getText().toString());
        tariffPart.driveOnMkadLowerTime = driveOnMkadLowerTimeCheck.isChecked();
        tariffPart.driveOnMkadLowerPriceRun = NumberParser.toInt(driveOnMkadLowerPriceEdit.getText().toString());
        tariffPart.driveOnMkadLargerTime = driveOnMkadLargerTimeCheck.isChecked();
        tariffPart.driveOnMkadLargerPriceRun = NumberParser.toInt(driveOnMkadLargerPriceEdit.getText().toString());
        tariffPart.driveOutMkadSpeedBound = NumberParser.toInt(driveOutMkadSpeedBoundEdit.getText().toString());
        tariffPart.driveOutMkadLowerTime = driveOutMkadLowerTimeCheck.isChecked();
        tariffPart.driveOutMkadLowerPriceRun = NumberParser.toInt(driveOutMkadLowerPriceEdit.getText().toString());
        tariffPart.driveOutMkadLargerTime = driveOutMkadLargerTimeCheck.isChecked();
        tariffPart.driveOutMkadLargerPriceRun = NumberParser.toInt(driveOutMkadLargerPriceEdit.getText().toString());

        tariff.roundDrive = NumberParser.toInt(roundDriveEdit.getText().toString());
        tariff.roundWait = NumberParser.toInt(roundWaitEdit.getText().toString());

        // Stores the parsed item text, while loadTariffFields selects by position. The two agree
        // only when item i reads as i.
        tariff.dayStart = NumberParser.toInt(String.valueOf(dayStartSpinner.getSelectedItem()));
        tariff.dayStop = NumberParser.toInt(String.valueOf(dayStopSpinner.getSelectedItem()));

        tariff.nightSaturday = nightSaturdayCheck.isChecked();
        tariff.nightSunday = nightSundayCheck.isChecked();
        tariff.nightHoliday = nightHolidayCheck.isChecked();

        tariff.addonName1 = addonName1Edit.getText().toString();
        tariff.addonCost1 = NumberParser.toInt(addonCost1Edit.getText().toString());
        tariff.addonName2 = addonName2Edit.getText().toString();
        tariff.addonCost2 = NumberParser.toInt(addonCost2Edit.getText().toString());
        tariff.addonName3 = addonName3Edit.getText().toString();
        tariff.addonCost3 = NumberParser.toInt(addonCost3Edit.getText().toString());
        tariff.addonName4 = addonName4Edit.getText().toString();
        tariff.addonCost4 = NumberParser.toInt(addonCost4Edit.getText().toString());
        tariff.addonName5 = addonName5Edit.getText().toString();
        tariff.addonCost5 = NumberParser.toInt(addonCost5Edit.getText().toString());


        tariff.addonName6 = addonName6Edit.getText().toString();
        tariff.addonCost6 = NumberParser.toInt(addonCost6Edit.getText().toString());
        tariff.addonName7 = addonName7Edit.getText().toString();
        tariff.addonCost7 = NumberParser.toInt(addonCost7Edit.getText().toString());
        tariff.addonName8 = addonName8Edit.getText().toString();
        tariff.addonCost8 = NumberParser.toInt(addonCost8Edit.getText().toString());
        tariff.addonName9 = addonName9Edit.getText().toString();
        tariff.addonCost9 = NumberParser.toInt(addonCost9Edit.getText().toString());
        tariff.addonName10 = addonName10Edit.getText().toString();
        tariff.addonCost10 = NumberParser.toInt(addonCost10Edit.getText().toString());

    }

    /**
     * Makes the picked tariff current and shows it in the form.
     */
    public void onTariffSelected(AdapterView<?> parent, View v, int pos, long id) {
        TaxiMeter.tariffs.selectCurrent(pos);
        loadTariffFields();
    }

    /**
     * Tariffs can be edited only while the meter is stopped.
     */
    public void OnClickTPAdd(View v) { //Добавить как новый

        if (TaxiMeter.state != TaxiState.stopped) {
            Notifier.show(getString(R.string.CantEditTariff));
            return; //Нельзя редактировать тариф во время вызова
        }


        // Form values are saved into the current tariff first, so addCurrent adds the edited
        // values.
        saveTariffFields(dayTariffRadio.isChecked()); //Сохранить НД
        TaxiMeter.tariffs.addCurrent(); //Добавить
        refreshTariffSpinner(1); //Обновить
        loadTariffFields();

        Notifier.show(getString(R.string.TariffAdd));

        scrollToTop(findViewById(R.id.scrollViewTP));
    }

    /**
     * Saves the form over the current tariff and keeps the spinner on the same entry.
     */
    public void OnClickTPChange(View v) { //Изменить текущий

        if (TaxiMeter.state != TaxiState.stopped) {
            Notifier.show(getString(R.string.CantEditTariff));
            return; //Нельзя редактировать тариф во время вызова
        }

        saveTariffFields(dayTariffRadio.isChecked()); //Сохранить НД
        TaxiMeter.tariffs.saveCurrent(); //Изменить
        refreshTariffSpinner(2); //Обновить

        Notifier.show(getString(R.string.TariffChange));

        scrollToTop(findViewById(R.id.scrollViewTP));
    }

    /**
     * Deletes the current tariff and reselects by id with mode 3, falling back to entry 0. The
     * form is not reloaded here.
     */
    public void OnClickTPDelete(View v) { //Удалить текущий
        if (TaxiMeter.state != TaxiState.stopped) {
            Notifier.show(getString(R.string.CantEditTariff));
            return;
        }

        // Deletion is also blocked unless the meter is stopped, checked above.
        TaxiMeter.tariffs.deleteCurrent();

        refreshTariffSpinner(3); //Обновить

        Notifier.show(getString(R.string.TariffDelete));

        scrollToTop(findViewById(R.id.scrollViewTP));
    }

    /**
     * By the time this runs the day radio is already checked, but the form still holds the part
     * it showed before: night, or day on a second tap. It is saved as that part before the day
     * values are loaded.
     */
    public void OnClickTPDay(View v) { //Дневной тариф
        dayNightLayout.setBackgroundColor(0xFF5C5701);

        saveTariffFields(tariffFieldsDay);//Предыдущий ночной тариф надо сохранить
        loadTariffFields(); //А следующий дневной - выставить
    }

    /**
     * The mirror of OnClickTPDay. The form still holds the part it showed, so it is saved as that first.
     */
    public void OnClickTPNight(View v) { //Ночной тариф

        dayNightLayout.setBackgroundColor(0xFF07265C);

        saveTariffFields(tariffFieldsDay);//Предыдущий дневной тариф надо сохранить
        loadTariffFields(); //А следующий ночной - выставить
    }

    /**
     * Same refresh rules as refreshTariffSpinner, applied to the plan-change spinner. Mode 3
     * matches on tariffs.active instead of tariffs.current.
     */
    public void refreshChangePlanSpinner(int mode) {
        int currentTariff = changePlanSpinner.getSelectedItemPosition();

        //Заполнить список наименованиями тарифов назначения
        List <String> tariffNames = new ArrayList<String>();

        for (int i = 0; i < TaxiMeter.tariffs.items.size(); i++)
        {
            tariffNames.add(TaxiMeter.tariffs.items.get(i).name);
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, tariffNames);
        // Определяем разметку для использования при выборе элемента
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Применяем адаптер к элементу spinner
        changePlanSpinner.setAdapter(dataAdapter);

        //При добавлении позиция = последний
        if (mode == 1) {
            changePlanSpinner.setSelection(tariffNames.size() - 1);
        }

        //При изменении и обновлении позиция меняться не должна
        if (mode == 2) {
            changePlanSpinner.setSelection(currentTariff);
        }

        if (mode == 3) {
            if (tariffNames.size() > 0) {
                if (TaxiMeter.tariffs.active != null) {
                    boolean foundTariffId = false;

                    //Установка текущего тарифа в списке
                    for (int i = 0; i < TaxiMeter.tariffs.items.size(); i++) {
                        if (TaxiMeter.tariffs.items.get(i).id.equals(TaxiMeter.tariffs.active.id)) {
                            changePlanSpinner.setSelection(i);
                            foundTariffId = true;
                            break;
                        }
                    }

                    //Текущий тариф не найден в списке
                    if (!foundTariffId) {
                        changePlanSpinner.setSelection(0);
                    }

                }
                else {
                    changePlanSpinner.setSelection(0);
                }
            }
        }
    }

    /**
     * Changes the active tariff only. The tariff being edited stays as it is.
     */
    public void onChangePlanSelected(AdapterView<?> parent, View v, int pos, long id) {
        TaxiMeter.tariffs.selectActive(pos);
    }

    /**
     * Applies the zone radio choice to TaxiMeter. If no radio is checked, newPlace stays 0.
     */
    public void OnTPChangePlace(View v) { //Положение в городе
        int newPlace = 0;
        if (inMkadRadio.isChecked()) {newPlace = CityZone.inside;}
        if (onMkadRadio.isChecked()) {newPlace = CityZone.onRing;}
        if (outMkadRadio.isChecked()) {newPlace = CityZone.outside;}


        // previousZone is updated only on a real change. Repeated clicks on the same radio keep
        // the earlier previous zone.
        if (TaxiMeter.zone != newPlace) {
            TaxiMeter.previousZone = TaxiMeter.zone; //Запомнить предыдущее положение на карте
            TaxiMeter.zone = newPlace; //Установить новое положение на карте
        }
    }

    /**
     * Turns a state radio click into a TaxiMeter state change. Accept and stop need confirmation,
     * and starting may need it. Wait, start and pause are refused while stopped.
     */
    public void OnTPChangeMode(View v) { //Режим работы таксометра

        if (acceptRadio.isChecked() && TaxiMeter.state != TaxiState.accepted) {
            // Accepting needs server contact within the last 24 hours. Otherwise only a warning is
            // shown and nothing changes.
            if (!isWithin24Hours()) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this); //------------
                dialog.setTitle(getString(R.string.Attention));
                dialog.setMessage(getString(R.string.ConnectOut24));
                dialog.setNegativeButton(getString(R.string.Close), new ConnectionWarningCloseListener(this));

                AlertDialog alertDialog = dialog.create();
                alertDialog.show();

                return;
            }


            //Запрос на подтверждение действия

            AlertDialog.Builder acceptMsgBox = new AlertDialog.Builder(this); //------------
            acceptMsgBox.setTitle(getString(R.string.Attention));
            acceptMsgBox.setMessage(getString(R.string.ResetTrackDataNull));
            acceptMsgBox.setPositiveButton(getString(R.string.Apply), new AcceptCallConfirmListener(this)); //ok
            acceptMsgBox.setNegativeButton(getString(R.string.Cancel), new AcceptCallCancelListener(this));
            AlertDialog alertDialog = acceptMsgBox.create();
            alertDialog.show();
        }

        if (waitRadio.isChecked() && TaxiMeter.state != TaxiState.waiting) {
            if (TaxiMeter.state == TaxiState.stopped) {
                // The radios are reset to the real state, because the click has already checked
                // the refused one.
                syncTaxiStateRadios();
                Notifier.show(getString(R.string.FirstApplyCall));
                return;
            }

            // The old state is recorded before the switch.
            TaxiMeter.previousState = TaxiMeter.state;
            TaxiMeter.state = TaxiState.waiting;
        }

        if (startRadio.isChecked() && TaxiMeter.state != TaxiState.driving)
        {
            if (TaxiMeter.state == TaxiState.stopped) {
                syncTaxiStateRadios();
                Notifier.show(getString(R.string.FirstApplyCall));
                return;
            }

            // With no passenger in the car, the state is not changed here. The confirmation
            // listener handles it.
            if (!TaxiMeter.passengerInCar) { // Если пассажир не в машине, нужно спросить.
                AlertDialog.Builder startTrackMsgBox = new AlertDialog.Builder(this); //------------
                startTrackMsgBox.setTitle(getString(R.string.Attention));
                startTrackMsgBox.setMessage(getString(R.string.PassengerInCarStartTrack));
                startTrackMsgBox.setPositiveButton(getString(R.string.Apply), new StartTrackConfirmListener(this));
                startTrackMsgBox.setNegativeButton(getString(R.string.Cancel), new StartTrackCancelListener(this));
                AlertDialog alertDialog = startTrackMsgBox.create();
                alertDialog.show();
            } else {
                TaxiMeter.previousState = TaxiMeter.state;
                TaxiMeter.state = TaxiState.driving;
            }
        }

        if (pauseRadio.isChecked() && TaxiMeter.state != TaxiState.paused) {
            if (TaxiMeter.state == TaxiState.stopped) {
                syncTaxiStateRadios();
                Notifier.show(getString(R.string.FirstApplyCall));
                return;
            }

            TaxiMeter.previousState = TaxiMeter.state;
            TaxiMeter.state = TaxiState.paused;
        }

        // Stopping always goes through a confirmation dialog. The state is not changed here.
        if (stopRadio.isChecked() && TaxiMeter.state != TaxiState.stopped) {
            //Запрос на подтверждение действия
            AlertDialog.Builder endTrackMsgBox = new AlertDialog.Builder(this); //------------
            endTrackMsgBox.setTitle(getString(R.string.Attention));
            endTrackMsgBox.setMessage(getString(R.string.TrackStopGetTotal));
            endTrackMsgBox.setPositiveButton(getString(R.string.Apply), new StopTrackConfirmListener(this));
            endTrackMsgBox.setNegativeButton(getString(R.string.Cancel), new StopTrackCancelListener(this));
            AlertDialog alertDialog = endTrackMsgBox.create();
            alertDialog.show();
        }

    }

    /**
     * Makes the radios match TaxiMeter.state exactly. This undoes a click whose change was
     * refused.
     */
    private void syncTaxiStateRadios() {
        acceptRadio.setChecked(TaxiMeter.state == TaxiState.accepted);
        waitRadio.setChecked(TaxiMeter.state == TaxiState.waiting);
        startRadio.setChecked(TaxiMeter.state == TaxiState.driving);
        pauseRadio.setChecked(TaxiMeter.state == TaxiState.paused);
        stopRadio.setChecked(TaxiMeter.state == TaxiState.stopped);
    }

    /**
     * Shows the current tariff's ten addons with their counts and passes the row widgets to the
     * apply listener.
     */
    public void OnClickTPAddons(View v) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.AddonService));

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.taxiaddons, null);

        //Выведение в форму допуслуг текущего тарифа
        CheckBox cbTPAddonName1 = (CheckBox)layout.findViewById(R.id.cbTPAddonName1);
        EditText edtTPAddonCount1 = (EditText)layout.findViewById(R.id.edtTPAddonCount1);
        // Addon names come from tariffs.current. Counts come from TaxiMeter.
        setAddonRow(cbTPAddonName1, edtTPAddonCount1, TaxiMeter.tariffs.current.addonName1, TaxiMeter.addonCount1);


        CheckBox cbTPAddonName2 = (CheckBox)layout.findViewById(R.id.cbTPAddonName2);
        EditText edtTPAddonCount2 = (EditText)layout.findViewById(R.id.edtTPAddonCount2);
        setAddonRow(cbTPAddonName2, edtTPAddonCount2, TaxiMeter.tariffs.current.addonName2, TaxiMeter.addonCount2);

        CheckBox cbTPAddonName3 = (CheckBox)layout.findViewById(R.id.cbTPAddonName3);
        EditText edtTPAddonCount3 = (EditText)layout.findViewById(R.id.edtTPAddonCount3);
        setAddonRow(cbTPAddonName3, edtTPAddonCount3, TaxiMeter.tariffs.current.addonName3, TaxiMeter.addonCount3);

        CheckBox cbTPAddonName4 = (CheckBox)layout.findViewById(R.id.cbTPAddonName4);
        EditText edtTPAddonCount4 = (EditText)layout.findViewById(R.id.edtTPAddonCount4);
        setAddonRow(cbTPAddonName4, edtTPAddonCount4, TaxiMeter.tariffs.current.addonName4, TaxiMeter.addonCount4);

        CheckBox cbTPAddonName5 = (CheckBox)layout.findViewById(R.id.cbTPAddonName5);
        EditText edtTPAddonCount5 = (EditText)layout.findViewById(R.id.edtTPAddonCount5);
        setAddonRow(cbTPAddonName5, edtTPAddonCount5, TaxiMeter.tariffs.current.addonName5, TaxiMeter.addonCount5);

        CheckBox cbTPAddonName6 = (CheckBox)layout.findViewById(R.id.cbTPAddonName6);
        EditText edtTPAddonCount6 = (EditText)layout.findViewById(R.id.edtTPAddonCount6);
        setAddonRow(cbTPAddonName6, edtTPAddonCount6, TaxiMeter.tariffs.current.addonName6, TaxiMeter.addonCount6);


        CheckBox cbTPAddonName7 = (CheckBox)layout.findViewById(R.id.cbTPAddonName7);
        EditText edtTPAddonCount7 = (EditText)layout.findViewById(R.id.edtTPAddonCount7);
        setAddonRow(cbTPAddonName7, edtTPAddonCount7, TaxiMeter.tariffs.current.addonName7, TaxiMeter.addonCount7);

        CheckBox cbTPAddonName8 = (CheckBox)layout.findViewById(R.id.cbTPAddonName8);
        EditText edtTPAddonCount8 = (EditText)layout.findViewById(R.id.edtTPAddonCount8);
        setAddonRow(cbTPAddonName8, edtTPAddonCount8, TaxiMeter.tariffs.current.addonName8, TaxiMeter.addonCount8);

        CheckBox cbTPAddonName9 = (CheckBox)layout.findViewById(R.id.cbTPAddonName9);
        EditText edtTPAddonCount9 = (EditText)layout.findViewById(R.id.edtTPAddonCount9);
        setAddonRow(cbTPAddonName9, edtTPAddonCount9, TaxiMeter.tariffs.current.addonName9, TaxiMeter.addonCount9);

        CheckBox cbTPAddonName10 = (CheckBox)layout.findViewById(R.id.cbTPAddonName10);
        EditText edtTPAddonCount10 = (EditText)layout.findViewById(R.id.edtTPAddonCount10);
        setAddonRow(cbTPAddonName10, edtTPAddonCount10, TaxiMeter.tariffs.current.addonName10, TaxiMeter.addonCount10);




        dialog.setView(layout);
        dialog.setPositiveButton(getString(R.string.Apply), new AddonsApplyListener(this, cbTPAddonName1, edtTPAddonCount1, cbTPAddonName2, edtTPAddonCount2, cbTPAddonName3, edtTPAddonCount3, cbTPAddonName4, edtTPAddonCount4, cbTPAddonName5, edtTPAddonCount5, cbTPAddonName6, edtTPAddonCount6, cbTPAddonName7, edtTPAddonCount7, cbTPAddonName8, edtTPAddonCount8, cbTPAddonName9, edtTPAddonCount9, cbTPAddonName10, edtTPAddonCount10));
        dialog.setNegativeButton(getString(R.string.Cancel), new AddonsCancelListener(this));

        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    /**
     * Shows the cost and distance breakdown of the present trip from TaxiMeter values.
     */
    public void OnClickTPDetails(View v) {

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.Detail));

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.taximeterdetail, null);

        //Получить элементы формы
        TextView txtCostFirst = (TextView)layout.findViewById(R.id.txtCostFirst);
        TextView txtCostSupply = (TextView)layout.findViewById(R.id.txtCostSupply);
        TextView txtCostTime = (TextView)layout.findViewById(R.id.txtCostTime);
        TextView txtCostRun= (TextView)layout.findViewById(R.id.txtCostRun);
        TextView txtCostWait = (TextView)layout.findViewById(R.id.txtCostWait);
        TextView txtCostBackToMKAD = (TextView)layout.findViewById(R.id.txtCostBackToMKAD);
        TextView txtCostAddons = (TextView)layout.findViewById(R.id.txtCostAddons);
        TextView txtCostTotal = (TextView)layout.findViewById(R.id.txtCostTotal);

        TextView txtRunNull = (TextView)layout.findViewById(R.id.txtRunNull);
        TextView txtTimeNull = (TextView)layout.findViewById(R.id.txtTimeNull);
        TextView txtRunDrive = (TextView)layout.findViewById(R.id.txtRunDrive);
        TextView txtTimeDrive = (TextView)layout.findViewById(R.id.txtTimeDrive);
        TextView txtRunPause = (TextView)layout.findViewById(R.id.txtRunPause);
        TextView txtTimePause = (TextView)layout.findViewById(R.id.txtTimePause);
        TextView txtTotalRun = (TextView)layout.findViewById(R.id.txtTotalRun);
        TextView txtTotalTime  =(TextView)layout.findViewById(R.id.txtTotalTime);

        TextView txtTimeWaitSupply = (TextView)layout.findViewById(R.id.txtTimeWaitSupply);
        TextView txtTimeWaitDrive = (TextView)layout.findViewById(R.id.txtTimeWaitDrive);
        TextView txtRunSupplyOutMKAD = (TextView)layout.findViewById(R.id.txtRunSupplyOutMKAD);
        TextView txtRunLastOutMKAD = (TextView)layout.findViewById(R.id.txtRunLastOutMKAD);
        TextView txtRunInMKADMore = (TextView)layout.findViewById(R.id.txtRunInMKADMore);
        TextView txtTimeInMKADMore = (TextView)layout.findViewById(R.id.txtTimeInMKADMore);
        TextView txtRunInMKADLess = (TextView)layout.findViewById(R.id.txtRunInMKADLess);
        TextView txtTimeInMKADLess = (TextView)layout.findViewById(R.id.txtTimeInMKADLess);
        TextView txtRunOnMKADMore = (TextView)layout.findViewById(R.id.txtRunOnMKADMore);
        TextView txtTimeOnMKADMore = (TextView)layout.findViewById(R.id.txtTimeOnMKADMore);
        TextView txtRunOnMKADLess = (TextView)layout.findViewById(R.id.txtRunOnMKADLess);
        TextView txtTimeOnMKADLess = (TextView)layout.findViewById(R.id.txtTimeOnMKADLess);
        TextView txtRunOutMKADMore = (TextView)layout.findViewById(R.id.txtRunOutMKADMore);
        TextView txtTimeOutMKADMore = (TextView)layout.findViewById(R.id.txtTimeOutMKADMore);
        TextView txtRunOutMKADLess = (TextView)layout.findViewById(R.id.txtRunOutMKADLess);
        TextView txtTimeOutMKADLess = (TextView)layout.findViewById(R.id.txtTimeOutMKADLess);

        SimpleDateFormat formatDateTime = new SimpleDateFormat("HH:mm");
        // GMT+0 makes a millisecond duration format as a plain hours:minutes value with no zone
        // offset. Example: 5,400,000 ms shows "01:30". Durations of 24 h or more wrap, so 25 h
        // shows "01:00".
        formatDateTime.setTimeZone(TimeZone.getTimeZone("GMT+0"));

        txtCostFirst.setText(Long.toString(TaxiMeter.costFirst));
        txtCostSupply.setText(Long.toString(TaxiMeter.costSupply));
        txtCostTime.setText(Long.toString(TaxiMeter.costTime));
        txtCostRun.setText(Long.toString(TaxiMeter.costRun));
        txtCostWait.setText(Long.toString(TaxiMeter.costWait));
        txtCostBackToMKAD.setText(Long.toString(TaxiMeter.costBackToMkad));
        txtCostAddons.setText(Long.toString(TaxiMeter.costAddons));
        txtCostTotal.setText(Long.toString(TaxiMeter.costTotal));

        // Distances are divided by 1000 and shown with one decimal and grouping in the default
        // locale. Example: 12345 shows "12.3" in a locale with a dot.
        txtRunNull.setText(String.format("%1$,.1f", TaxiMeter.runNull / 1000.0));
        txtTimeNull.setText(formatDateTime.format(new Date(TaxiMeter.timeNull)));
        txtRunDrive.setText(String.format("%1$,.1f", TaxiMeter.runDrive / 1000.0));
        txtTimeDrive.setText(formatDateTime.format(new Date(TaxiMeter.timeDrive)));
        txtRunPause.setText(String.format("%1$,.1f", TaxiMeter.runPause / 1000.0));
        txtTimePause.setText(formatDateTime.format(new Date(TaxiMeter.timePause)));
        txtTotalRun.setText(String.format("%1$,.1f", TaxiMeter.totalRun / 1000.0));
        txtTotalTime.setText(formatDateTime.format(new Date(TaxiMeter.totalTime)));

        txtTimeWaitSupply.setText(formatDateTime.format(new Date(TaxiMeter.timeWaitSupply)));
        txtTimeWaitDrive.setText(formatDateTime.format(new Date(TaxiMeter.timeWaitDrive)));
        txtRunSupplyOutMKAD.setText(String.format("%1$,.1f", TaxiMeter.runSupplyOutMkad / 1000.0));
        txtRunLastOutMKAD.setText(String.format("%1$,.1f", TaxiMeter.runLastOutMkad / 1000.0));

        txtRunInMKADMore.setText(String.format("%1$,.1f", TaxiMeter.runInMkadMore / 1000.0));
        txtTimeInMKADMore.setText(formatDateTime.format(new Date(TaxiMeter.timeInMkadMore)));
        txtRunInMKADLess.setText(String.format("%1$,.1f", TaxiMeter.runInMkadLess / 1000.0));
        txtTimeInMKADLess.setText(formatDateTime.format(new Date(TaxiMeter.timeInMkadLess)));
        txtRunOnMKADMore.setText(String.format("%1$,.1f", TaxiMeter.runOnMkadMore / 1000.0));
        txtTimeOnMKADMore.setText(formatDateTime.format(new Date(TaxiMeter.timeOnMkadMore)));
        txtRunOnMKADLess.setText(String.format("%1$,.1f", TaxiMeter.runOnMkadLess / 1000.0));
        txtTimeOnMKADLess.setText(formatDateTime.format(new Date(TaxiMeter.timeOnMkadLess)));
        txtRunOutMKADMore.setText(String.format("%1$,.1f", TaxiMeter.runOutMkadMore / 1000.0));
        txtTimeOutMKADMore.setText(formatDateTime.format(new Date(TaxiMeter.timeOutMkadMore)));
        txtRunOutMKADLess.setText(String.format("%1$,.1f", TaxiMeter.runOutMkadLess / 1000.0));
        txtTimeOutMKADLess.setText(formatDateTime.format(new Date(TaxiMeter.timeOutMkadLess)));

        dialog.setView(layout);
        dialog.setNegativeButton(getString(R.string.Close), new DetailsCloseListener(this));

        AlertDialog alertDialog = dialog.create();
        alertDialog.show();
    }

    /**
     * A count above 0 checks the row and shows the count. Otherwise the checkbox keeps its layout
     * state and the field keeps its layout text.
     */
    private void setAddonRow(CheckBox cb, EditText edt, String data, int value) {
        cb.setText(data);
        if (value > 0) {
            cb.setChecked(true);
            edt.setText(Integer.toString(value));
        }
    }

    /**
     * Decides whether the last server contact was within 24 hours. While authorized, now counts as
     * that contact and is persisted.
     */
    private boolean isWithin24Hours() {
        SharedPreferences preferences = getSharedPreferences("PrefFile", MODE_PRIVATE);
        if (MainService.isAuthorized) {
            //Успешная авторизация на сервере = сейчас
            TaxiMeter.lastServerContact = System.currentTimeMillis();
            // The timestamp is stored shifted by a constant and XORed with a mask. The read below
            // applies the same two steps in reverse order, so the two constants must always change
            // together.
            preferences.edit().putLong("Counter", (System.currentTimeMillis() - 2028000000L) ^ 0xfafbcdL).commit();
        }
        else
        {
            // Loaded from preferences only when nothing is in memory. A value already set is
            // trusted until authorization updates it.
            if (TaxiMeter.lastServerContact == 0) //Ранее в памяти не установлено - установить
            {
                // Читаем с телефона
                TaxiMeter.lastServerContact = (0xfafbcdL ^ preferences.getLong("Counter", -2014980403L)) + 2028000000L;
            }
        }

        long d2 = (System.currentTimeMillis() - TaxiMeter.lastServerContact);
        // 24 * 60 * 60 * 1000 = 86,400,000 ms. Exactly 24 hours still counts as within.
        if (d2 > (long)24*60*60*1000) {
            return false; //Более 24 часов назад
        }
        else {
            return true; //Менее 24 часов назад
        }
    }

    /**
     * The argument must be a ScrollView, or the cast throws.
     */
    private void scrollToTop(View scrollView) {
        ScrollView svTP = (ScrollView)scrollView;
        svTP.fullScroll(ScrollView.FOCUS_UP);
    }

    /**
     * Stops the service only when configured to do so, then cancels the clock and the guard
     * monitor before finishing.
     */
    private void exitApp() {
        if (AppConfig.stopServiceOnExit) {
            stopMainService();
        }

        if (timer != null) {
            timer.cancel();
        }

        if (Features.guardEnabled) {
            GuardMonitor.stop();
        }

        finish();
    }
}
