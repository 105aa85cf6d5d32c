package unnamed;

/**
 * Where the car is relative to the ring road (MKAD), as set by the zone radios.
 */
public class CityZone {
    public static final int inside = 0;
    public static final int onRing = 1;
    public static final int outside = 2;
}
