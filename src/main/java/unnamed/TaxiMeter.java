package unnamed;

import android.content.Context;
import android.location.Location;

/**
 * The running trip: state, counters and costs, shared by the activity, the service (location
 * fixes) and the clock task (time steps). Distances in metres, times in milliseconds, money in
 * roubles.
 */
public class TaxiMeter {
    public static TariffList tariffs;

    public static TaxiState state = TaxiState.stopped;
    public static TaxiState previousState = TaxiState.stopped;
    public static int zone = CityZone.inside;
    public static int previousZone = CityZone.inside;
    public static boolean passengerInCar;
    /** Millis of the last server contact, 0 until known. */
    public static long lastServerContact;
    /** Millis of the trip's acceptance and stop, 0 = none. */
    public static long tripStart;
    public static long tripStop;

    public static int addonCount1, addonCount2, addonCount3, addonCount4, addonCount5,
            addonCount6, addonCount7, addonCount8, addonCount9, addonCount10;

    public static long runNull, timeNull, runDrive, timeDrive, runPause, timePause, totalRun, totalTime;
    public static long timeWaitSupply, timeWaitDrive, runSupplyOutMkad, runLastOutMkad;
    public static long runInMkadMore, timeInMkadMore, runInMkadLess, timeInMkadLess;
    public static long runOnMkadMore, timeOnMkadMore, runOnMkadLess, timeOnMkadLess;
    public static long runOutMkadMore, timeOutMkadMore, runOutMkadLess, timeOutMkadLess;

    public static long costFirst, costSupply, costTime, costRun, costWait, costBackToMkad, costAddons;
    public static long costTotal;

    private static Location lastFix;
    private static long lastStep;
    /** Speed of the last fix, km/h. */
    private static double speed;

    /** Reads the saved tariffs once. */
    public static void loadTariffs(Context context) {
        if (tariffs == null) {
            tariffs = new TariffList(context);
        }
    }

    /** Accepts a call: everything is set to 0 and the trip starts now. */
    public static synchronized void accept(long nowMillis) {
        runNull = timeNull = runDrive = timeDrive = runPause = timePause = totalRun = totalTime = 0;
        timeWaitSupply = timeWaitDrive = runSupplyOutMkad = runLastOutMkad = 0;
        runInMkadMore = timeInMkadMore = runInMkadLess = timeInMkadLess = 0;
        runOnMkadMore = timeOnMkadMore = runOnMkadLess = timeOnMkadLess = 0;
        runOutMkadMore = timeOutMkadMore = runOutMkadLess = timeOutMkadLess = 0;
        lastFix = null;
        tripStart = nowMillis;
        tripStop = 0;
        passengerInCar = false;
        previousState = state;
        state = TaxiState.accepted;
        setAddonCounts(new int[10]);
    }

    /** Sets addonCount1..10 from counts[0..9] and computes the costs again. */
    public static void setAddonCounts(int[] counts) {
        addonCount1 = counts[0];
        addonCount2 = counts[1];
        addonCount3 = counts[2];
        addonCount4 = counts[3];
        addonCount5 = counts[4];
        addonCount6 = counts[5];
        addonCount7 = counts[6];
        addonCount8 = counts[7];
        addonCount9 = counts[8];
        addonCount10 = counts[9];
        computeCosts();
    }

    /** Adds the distance from the previous fix to the counters of the present state. */
    public static synchronized void onLocation(Location loc) {
        long run = lastFix == null ? 0 : Math.round(lastFix.distanceTo(loc));
        lastFix = loc;
        speed = loc.getSpeed() * 3.6;
        count(run, 0, System.currentTimeMillis());
    }

    /** Adds the time since the previous step (or since the trip start, if later) to the counters. */
    public static synchronized void step(long nowMillis) {
        long from = Math.max(lastStep, tripStart);
        lastStep = nowMillis;
        if (from > 0 && nowMillis > from) {
            count(0, nowMillis - from, nowMillis);
        }
    }

    private static void count(long run, long time, long nowMillis) {
        switch (state) {
            case accepted:
                runNull += run;
                timeNull += time;
                if (zone == CityZone.outside) {
                    runSupplyOutMkad += run;
                }
                break;
            case waiting:
                run = 0;
                if (passengerInCar) {
                    timeWaitDrive += time;
                }
                else {
                    timeWaitSupply += time;
                }
                break;
            case driving:
                runDrive += run;
                timeDrive += time;
                countBand(run, time, tariffs.active.partAt(nowMillis));
                runLastOutMkad = zone == CityZone.outside ? runLastOutMkad + run : 0;
                break;
            case paused:
                runPause += run;
                timePause += time;
                break;
            default:
                return;
        }
        totalRun += run;
        totalTime += time;
        computeCosts();
    }

    /** Adds to the counters of the zone and speed band: More at or over the zone's bound, else Less. */
    private static void countBand(long run, long time, TariffRate rate) {
        if (zone == CityZone.inside) {
            if (speed >= rate.driveInMkadSpeedBound) {
                runInMkadMore += run;
                timeInMkadMore += time;
            }
            else {
                runInMkadLess += run;
                timeInMkadLess += time;
            }
        }
        else if (zone == CityZone.onRing) {
            if (speed >= rate.driveOnMkadSpeedBound) {
                runOnMkadMore += run;
                timeOnMkadMore += time;
            }
            else {
                runOnMkadLess += run;
                timeOnMkadLess += time;
            }
        }
        else if (speed >= rate.driveOutMkadSpeedBound) {
            runOutMkadMore += run;
            timeOutMkadMore += time;
        }
        else {
            runOutMkadLess += run;
            timeOutMkadLess += time;
        }
    }

    /**
     * Recomputes all costs from the counters and the active tariff's part in force now (at the
     * trip stop once stopped). Fractions of a rouble are charged as a whole rouble.
     */
    public static synchronized void computeCosts() {
        Tariff t = tariffs.active;
        TariffRate r = t.partAt(tripStop > 0 ? tripStop : System.currentTimeMillis());

        costFirst = tripStart > 0 ? r.firstPrice : 0;
        costSupply = runSupplyOutMkad == 0 ? 0 : r.supplyOutMkadFirstRunPrice
                + perKm(runSupplyOutMkad - r.supplyOutMkadFirstRun * 1000L, r.supplyOutMkadAfterPrice);

        // Each band is charged by time when its box is set, else by distance at its own price.
        boolean[] byTime = {r.driveInMkadLargerTime, r.driveInMkadLowerTime, r.driveOnMkadLargerTime,
                r.driveOnMkadLowerTime, r.driveOutMkadLargerTime, r.driveOutMkadLowerTime};
        int[] price = {r.driveInMkadLargerPriceRun, r.driveInMkadLowerPriceRun, r.driveOnMkadLargerPriceRun,
                r.driveOnMkadLowerPriceRun, r.driveOutMkadLargerPriceRun, r.driveOutMkadLowerPriceRun};
        long[] runs = {runInMkadMore, runInMkadLess, runOnMkadMore, runOnMkadLess, runOutMkadMore,
                runOutMkadLess};
        long[] times = {timeInMkadMore, timeInMkadLess, timeOnMkadMore, timeOnMkadLess, timeOutMkadMore,
                timeOutMkadLess};
        long timed = 0;
        long metres = 0;
        long metrePrice = 0; // sum of metres x price per km
        for (int i = 0; i < byTime.length; i++) {
            if (byTime[i]) {
                timed += times[i];
            }
            else {
                metres += runs[i];
                metrePrice += runs[i] * price[i];
            }
        }
        costTime = perMinute(timed - r.firstMin * 60000L, r.timePrice);
        // The first firstRun km are in firstPrice: each band loses its share of them.
        long paidMetres = Math.max(0, metres - r.firstRun * 1000L);
        long run = metres == 0 ? 0 : ceilDiv(metrePrice * paidMetres / metres, 1000);
        // The rounding of the drive cost goes to costRun, so the parts add up to the total.
        costRun = roundUp(costTime + run, t.roundDrive) - costTime;

        costWait = roundUp(perMinute(timeWaitSupply - r.firstSupplyFree * 60000L, r.firstSupplyAfter)
                + perMinute(timeWaitDrive - r.routeWaitFree * 60000L, r.routeWaitAfter), t.roundWait);
        costBackToMkad = runLastOutMkad > r.backOutMkadIfRun * 1000L
                ? perKm(runLastOutMkad, r.backOutMkadPrice) : 0;
        costAddons = (long) t.addonCost1 * addonCount1 + (long) t.addonCost2 * addonCount2
                + (long) t.addonCost3 * addonCount3 + (long) t.addonCost4 * addonCount4
                + (long) t.addonCost5 * addonCount5 + (long) t.addonCost6 * addonCount6
                + (long) t.addonCost7 * addonCount7 + (long) t.addonCost8 * addonCount8
                + (long) t.addonCost9 * addonCount9 + (long) t.addonCost10 * addonCount10;
        costTotal = costFirst + costSupply + costTime + costRun + costWait + costBackToMkad + costAddons;
    }

    /** Price of the metres at a price per km; nothing for a negative distance. */
    private static long perKm(long metres, int price) {
        return ceilDiv(Math.max(0, metres) * price, 1000);
    }

    /** Price of the milliseconds at a price per minute; nothing for a negative time. */
    private static long perMinute(long millis, int price) {
        return ceilDiv(Math.max(0, millis) * price, 60000);
    }

    private static long ceilDiv(long value, long divisor) {
        return (value + divisor - 1) / divisor;
    }

    /** value rounded up to a multiple of step; step 0 leaves it as it is. */
    private static long roundUp(long value, int step) {
        return step > 0 ? ceilDiv(value, step) * step : value;
    }
}
