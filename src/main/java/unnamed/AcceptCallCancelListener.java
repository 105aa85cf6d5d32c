package unnamed;

import android.content.DialogInterface;

import ru.calvimex.antmobile.MainActivity;

/**
 * Accept call, Cancel: the state stays, so the radios are put back to it. The other cancel and
 * close buttons of the state radios' dialogs extend this.
 */
public class AcceptCallCancelListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;

    public AcceptCallCancelListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainActivity.callSyncTaxiStateRadios(activity);
    }
}
