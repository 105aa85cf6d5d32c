package unnamed;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

import ru.calvimex.antmobile.MainActivity;

/**
 * Addons dialog, Apply: a checked row's count (empty: 1) becomes its addon count, an unchecked
 * row's count is 0; the costs are computed again.
 */
public class AddonsApplyListener implements DialogInterface.OnClickListener {
    private final CheckBox[] checks;
    private final EditText[] counts;

    public AddonsApplyListener(MainActivity activity,
                               CheckBox check1, EditText count1, CheckBox check2, EditText count2,
                               CheckBox check3, EditText count3, CheckBox check4, EditText count4,
                               CheckBox check5, EditText count5, CheckBox check6, EditText count6,
                               CheckBox check7, EditText count7, CheckBox check8, EditText count8,
                               CheckBox check9, EditText count9, CheckBox check10, EditText count10) {
        checks = new CheckBox[] {check1, check2, check3, check4, check5, check6, check7, check8, check9,
                check10};
        counts = new EditText[] {count1, count2, count3, count4, count5, count6, count7, count8, count9,
                count10};
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int[] values = new int[checks.length];
        for (int i = 0; i < checks.length; i++) {
            String text = counts[i].getText().toString().trim();
            if (checks[i].isChecked()) {
                values[i] = text.isEmpty() ? 1 : NumberParser.toInt(text);
            }
        }
        TaxiMeter.setAddonCounts(values);
    }
}
