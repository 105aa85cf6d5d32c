package unnamed;

/**
 * Application-wide settings: page indexes of the pager, start pages, behaviour flags, the settings
 * defaults and the tracking server address.
 */
public class AppConfig {
    public static int pageTaxiMeter;
    public static int pageTariffSetup;
    public static int pageStatus;
    public static int pageSettings;
    public static int pageRegister;
    public static int pageHelp;
    public static int pageHelpTaxi;
    public static int pageCount;

    public static int pageStart;
    public static int pageAfterLogin;

    public static boolean keepScreenOn = false;
    public static boolean stopServiceOnExit = false;
    public static boolean registrationEnabled = true;

    public static DeviceConfig defaults = new DeviceConfig();

    /** Tracking server address; runs and tests point it at their own stand-in server. */
    public static String serverHost = "localhost";
    public static int serverPort = 4040;

    /** The launcher entry (manifest activity-alias) that hiding the icon disables. */
    public static String launcherAlias = "ru.calvimex.antmobile.Launcher";

    /**
     * Numbers the enabled pages in pager order. Disabled pages get -1.
     */
    public static void init() {
        int page = 0;
        pageTaxiMeter = Features.taxiEnabled ? page++ : -1;
        pageTariffSetup = Features.taxiEnabled ? page++ : -1;
        pageStatus = page++;
        pageSettings = page++;
        pageRegister = page++;
        pageHelp = page++;
        pageHelpTaxi = Features.taxiEnabled ? page++ : -1;
        pageCount = page;

        pageStart = pageHelp;
        pageAfterLogin = Features.taxiEnabled ? pageTaxiMeter : pageStatus;
    }
}
