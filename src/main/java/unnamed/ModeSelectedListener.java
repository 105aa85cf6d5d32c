package unnamed;

import android.view.View;
import android.widget.AdapterView;

import ru.calvimex.antmobile.MainActivity;
import ru.calvimex.antmobile.R;

/**
 * Work mode spinner: shows the passive rows, the active rows, or both in auto mode.
 */
public class ModeSelectedListener implements AdapterView.OnItemSelectedListener {
    private static final int[] passiveRows = {R.id.txtModeP1, R.id.txtModeP2, R.id.edtGPSTimeIntervalP};
    private static final int[] activeRows = {R.id.txtModeA1, R.id.txtModeA2, R.id.txtModeA3, R.id.txtModeA4,
        R.id.edtGPSTimeIntervalA, R.id.edtGPSDistanceA, R.id.edtGPSCursA};

    private final MainActivity activity;

    public ModeSelectedListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        setVisible(passiveRows, pos == 0 || pos == 2);
        setVisible(activeRows, pos == 1 || pos == 2);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    private void setVisible(int[] ids, boolean visible) {
        for (int id : ids) {
            activity.findViewById(id).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
