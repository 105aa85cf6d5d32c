package unnamed;

/**
 * The day or night part of a tariff. Money in roubles, distances in km, times in minutes, speeds
 * in km/h. The initial values are the default day prices.
 */
public class TariffRate {
    /** Paid once per call; it covers the first firstMin minutes and firstRun km of the drive. */
    public int firstPrice = 300;
    public int firstMin = 10;
    public int firstRun = 3;
    /** Free minutes of waiting for the passenger, then the price of each further minute. */
    public int firstSupplyFree = 10;
    public int firstSupplyAfter = 10;
    /** Free minutes of waiting on the route, then the price of each further minute. */
    public int routeWaitFree = 0;
    public int routeWaitAfter = 10;
    /** Driving to the passenger outside the ring: the first km for a fixed price, then per km. */
    public int supplyOutMkadFirstRun = 5;
    public int supplyOutMkadFirstRunPrice = 150;
    public int supplyOutMkadAfterPrice = 30;
    /** The way back to the ring is paid per km when the trip ends over backOutMkadIfRun km out. */
    public int backOutMkadIfRun = 10;
    public int backOutMkadPrice = 15;
    /** Price of a minute in the bands charged by time. */
    public int timePrice = 12;
    /**
     * Per zone: the speed bound, and for the bands under it (Lower) and at or over it (Larger)
     * whether the band is charged by time, else its price per km.
     */
    public int driveInMkadSpeedBound = 20;
    public boolean driveInMkadLowerTime = true;
    public int driveInMkadLowerPriceRun = 30;
    public boolean driveInMkadLargerTime = false;
    public int driveInMkadLargerPriceRun = 30;
    public int driveOnMkadSpeedBound = 40;
    public boolean driveOnMkadLowerTime = true;
    public int driveOnMkadLowerPriceRun = 30;
    public boolean driveOnMkadLargerTime = false;
    public int driveOnMkadLargerPriceRun = 30;
    public int driveOutMkadSpeedBound = 20;
    public boolean driveOutMkadLowerTime = true;
    public int driveOutMkadLowerPriceRun = 40;
    public boolean driveOutMkadLargerTime = false;
    public int driveOutMkadLargerPriceRun = 40;
}
