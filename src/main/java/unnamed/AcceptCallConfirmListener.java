package unnamed;

import android.content.DialogInterface;

import ru.calvimex.antmobile.MainActivity;

/**
 * Accept call, Apply: resets the meter and starts the trip now.
 */
public class AcceptCallConfirmListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;

    public AcceptCallConfirmListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        TaxiMeter.accept(System.currentTimeMillis());
        MainActivity.callSyncTaxiStateRadios(activity);
    }
}
