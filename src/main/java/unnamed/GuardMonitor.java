package unnamed;

/**
 * Guard mode's watch over the sensors. Guard builds start it; exit stops it.
 */
public class GuardMonitor {
    public static boolean isRunning;

    public static void stop() {
        isRunning = false;
    }
}
