package unnamed;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.UUID;

import ru.calvimex.antmobile.R;

/**
 * The saved tariffs. current is a copy being edited on the setup page, active the tariff the
 * meter charges by; neither is ever null and the list is never empty. The list and the active
 * tariff's id are kept as JSON in the app's files directory.
 */
public class TariffList {
    public final ArrayList<Tariff> items = new ArrayList<Tariff>();
    public Tariff current;
    public Tariff active;
    private final File file;

    public TariffList(Context context) {
        file = new File(context.getFilesDir(), "tariffs.json");
        String activeId = load();
        if (items.isEmpty()) {
            items.add(defaultTariff(context));
        }
        active = items.get(indexOf(activeId, 0));
        current = items.get(0).copy();
    }

    public void selectCurrent(int pos) {
        current = items.get(pos).copy();
    }

    public void selectActive(int pos) {
        active = items.get(pos);
        save();
    }

    /** Appends a copy of current with a new id; that copy becomes current. */
    public void addCurrent() {
        current = current.copy();
        current.id = UUID.randomUUID().toString();
        items.add(current.copy());
        save();
    }

    /** Current replaces the item with its id (appended if there is none), the active one too. */
    public void saveCurrent() {
        Tariff saved = current.copy();
        int pos = indexOf(current.id, -1);
        if (pos < 0) {
            items.add(saved);
        }
        else {
            items.set(pos, saved);
        }
        if (active.id.equals(saved.id)) {
            active = saved;
        }
        save();
    }

    /**
     * Removes the item with current's id. The first item becomes current, and active if active
     * was removed. The last tariff is not removed.
     */
    public void deleteCurrent() {
        int pos = indexOf(current.id, -1);
        if (pos >= 0 && items.size() > 1) {
            items.remove(pos);
        }
        if (!items.contains(active)) {
            active = items.get(0);
        }
        current = items.get(0).copy();
        save();
    }

    /** Position of the tariff with that id, or notFound. */
    private int indexOf(String id, int notFound) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).id.equals(id)) {
                return i;
            }
        }
        return notFound;
    }

    /** Day prices as in TariffRate, night a quarter dearer, three addons. */
    private static Tariff defaultTariff(Context context) {
        Tariff t = new Tariff();
        t.id = UUID.randomUUID().toString();
        t.name = context.getString(R.string.TariffDefaultName);
        t.night.firstPrice = 375;
        t.night.timePrice = 15;
        t.night.driveInMkadLowerPriceRun = t.night.driveInMkadLargerPriceRun = 38;
        t.night.driveOnMkadLowerPriceRun = t.night.driveOnMkadLargerPriceRun = 38;
        t.night.driveOutMkadLowerPriceRun = t.night.driveOutMkadLargerPriceRun = 50;
        t.addonName1 = context.getString(R.string.TaxiAddonBaggage);
        t.addonCost1 = 100;
        t.addonName2 = context.getString(R.string.TaxiAddonChildSeat);
        t.addonCost2 = 150;
        t.addonName3 = context.getString(R.string.TaxiAddonPet);
        t.addonCost3 = 150;
        return t;
    }

    /** Reads the file into items and returns the saved active id; a missing or bad file gives none. */
    private String load() {
        if (!file.exists()) {
            return "";
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            byte[] data = new byte[(int) file.length()];
            in.readFully(data);
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            JSONArray list = json.getJSONArray("items");
            for (int i = 0; i < list.length(); i++) {
                items.add(Tariff.fromJson(list.getJSONObject(i)));
            }
            return json.getString("active");
        }
        catch (IOException | JSONException | IllegalAccessException ex) {
            Log.w("TariffList", "tariffs not read", ex);
            items.clear();
            return "";
        }
    }

    private void save() {
        try (FileOutputStream out = new FileOutputStream(file)) {
            JSONArray list = new JSONArray();
            for (Tariff t : items) {
                list.put(t.toJson());
            }
            JSONObject json = new JSONObject().put("active", active.id).put("items", list);
            out.write(json.toString().getBytes(StandardCharsets.UTF_8));
        }
        catch (IOException | JSONException | IllegalAccessException ex) {
            Log.w("TariffList", "tariffs not saved", ex);
        }
    }
}
