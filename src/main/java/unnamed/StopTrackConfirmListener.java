package unnamed;

import android.content.DialogInterface;

import ru.calvimex.antmobile.MainActivity;

/**
 * Stop, Apply: counts up to now, stops the meter, computes the costs and shows the details.
 */
public class StopTrackConfirmListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;

    public StopTrackConfirmListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        long now = System.currentTimeMillis();
        TaxiMeter.step(now);
        TaxiMeter.previousState = TaxiMeter.state;
        TaxiMeter.state = TaxiState.stopped;
        TaxiMeter.tripStop = now;
        TaxiMeter.computeCosts();
        activity.OnClickTPDetails(null);
        MainActivity.callSyncTaxiStateRadios(activity);
    }
}
