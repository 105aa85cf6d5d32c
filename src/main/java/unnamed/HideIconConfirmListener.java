package unnamed;

import android.content.Context;
import android.content.DialogInterface;

import ru.calvimex.antmobile.MainActivity;

/**
 * Hide icon warning, confirm: saves the HideIcon setting on and reloads the settings page, whose
 * load makes the launcher entry follow the setting.
 */
public class HideIconConfirmListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;

    public HideIconConfirmListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.getSharedPreferences("PrefFile", Context.MODE_PRIVATE).edit().putBoolean("HideIcon", true).commit();
        activity.loadSettings();
    }
}
