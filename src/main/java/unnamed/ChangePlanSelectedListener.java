package unnamed;

import android.view.View;
import android.widget.AdapterView;

import ru.calvimex.antmobile.MainActivity;

/**
 * Taxi meter tariff spinner: the picked tariff becomes the active one.
 */
public class ChangePlanSelectedListener implements AdapterView.OnItemSelectedListener {
    private final MainActivity activity;

    public ChangePlanSelectedListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        activity.onChangePlanSelected(parent, view, pos, id);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // The selection stays as it was.
    }
}
