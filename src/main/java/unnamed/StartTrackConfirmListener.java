package unnamed;

import android.content.DialogInterface;

import ru.calvimex.antmobile.MainActivity;

/**
 * Start with the passenger, Apply: the passenger is in the car and the drive starts.
 */
public class StartTrackConfirmListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;

    public StartTrackConfirmListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        TaxiMeter.passengerInCar = true;
        TaxiMeter.previousState = TaxiMeter.state;
        TaxiMeter.state = TaxiState.driving;
        MainActivity.callSyncTaxiStateRadios(activity);
    }
}
