package unnamed;

import android.content.DialogInterface;
import android.widget.RadioButton;

import ru.calvimex.antmobile.MainActivity;

/**
 * Quick settings, Apply: the checked radio's preset is put on the settings page and saved. The
 * radios come in preset order: passive, econom, standard, car, auto; radios passed null are
 * skipped.
 */
public class QuickSettingsApplyListener implements DialogInterface.OnClickListener {
    private static final DeviceConfig[] presets = {DeviceConfig.passive, DeviceConfig.econom,
        DeviceConfig.standard, DeviceConfig.car, DeviceConfig.auto};

    private final MainActivity activity;
    private final RadioButton[] radios;

    public QuickSettingsApplyListener(MainActivity activity, RadioButton... radios) {
        this.activity = activity;
        this.radios = radios;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        for (int i = 0; i < presets.length; i++) {
            if (radios[i] != null && radios[i].isChecked()) {
                activity.applySettings(presets[i]);
                return;
            }
        }
    }
}
