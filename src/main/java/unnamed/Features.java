package unnamed;

/**
 * Build switches. Taxi pages are part of this build; guard mode (NFC, alarms) is not.
 */
public class Features {
    public static boolean taxiEnabled = true;
    public static boolean guardEnabled = false;
}
