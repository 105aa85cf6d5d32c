package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.Calendar;

/**
 * A tariff: day and night prices, rounding, the hours of the day part and ten addons. Rounding is
 * to multiples of whole roubles (0: none); dayStart and dayStop are hours 0..23.
 */
public class Tariff {
    public String id = "";
    public String name = "";
    public final TariffRate day = new TariffRate();
    public final TariffRate night = new TariffRate();
    public boolean dirty;
    public int roundDrive = 10;
    public int roundWait = 10;
    public int dayStart = 7;
    public int dayStop = 22;
    public boolean nightSaturday;
    public boolean nightSunday;
    /** Kept only: there is no holiday calendar. */
    public boolean nightHoliday;
    public String addonName1 = "";
    public String addonName2 = "";
    public String addonName3 = "";
    public String addonName4 = "";
    public String addonName5 = "";
    public String addonName6 = "";
    public String addonName7 = "";
    public String addonName8 = "";
    public String addonName9 = "";
    public String addonName10 = "";
    public int addonCost1;
    public int addonCost2;
    public int addonCost3;
    public int addonCost4;
    public int addonCost5;
    public int addonCost6;
    public int addonCost7;
    public int addonCost8;
    public int addonCost9;
    public int addonCost10;

    /**
     * The part in force at the given time: night before dayStart, from dayStop on, and on
     * Saturday or Sunday when the tariff says so.
     */
    public TariffRate partAt(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int weekDay = c.get(Calendar.DAY_OF_WEEK);
        boolean isNight = hour < dayStart || hour >= dayStop
                || (nightSaturday && weekDay == Calendar.SATURDAY)
                || (nightSunday && weekDay == Calendar.SUNDAY);
        return isNight ? night : day;
    }

    /** An independent copy with the same id. */
    public Tariff copy() {
        try {
            return fromJson(toJson());
        }
        catch (JSONException | IllegalAccessException ex) {
            throw new IllegalStateException(ex);
        }
    }

    JSONObject toJson() throws JSONException, IllegalAccessException {
        return write(this);
    }

    static Tariff fromJson(JSONObject json) throws JSONException, IllegalAccessException {
        Tariff tariff = new Tariff();
        read(tariff, json);
        return tariff;
    }

    /** Every public field of o by name; a TariffRate becomes a nested object. */
    private static JSONObject write(Object o) throws JSONException, IllegalAccessException {
        JSONObject json = new JSONObject();
        for (Field f : o.getClass().getFields()) {
            Object value = f.get(o);
            json.put(f.getName(), value instanceof TariffRate ? write(value) : value);
        }
        return json;
    }

    /** The reverse of write. Fields missing from json keep their values. */
    private static void read(Object o, JSONObject json) throws JSONException, IllegalAccessException {
        for (Field f : o.getClass().getFields()) {
            String name = f.getName();
            if (!json.has(name)) {
                continue;
            }
            if (f.getType() == TariffRate.class) {
                read(f.get(o), json.getJSONObject(name));
            }
            else if (f.getType() == int.class) {
                f.setInt(o, json.getInt(name));
            }
            else if (f.getType() == boolean.class) {
                f.setBoolean(o, json.getBoolean(name));
            }
            else {
                f.set(o, json.getString(name));
            }
        }
    }
}
