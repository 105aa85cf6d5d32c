package unnamed;

import android.view.View;
import android.widget.AdapterView;

import ru.calvimex.antmobile.MainActivity;

/**
 * Tariff setup spinner: the picked tariff becomes current and fills the form.
 */
public class TariffSelectedListener implements AdapterView.OnItemSelectedListener {
    private final MainActivity activity;

    public TariffSelectedListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        activity.onTariffSelected(parent, view, pos, id);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // The selection stays as it was.
    }
}
