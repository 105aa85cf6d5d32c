package unnamed;

import ru.calvimex.antmobile.MainActivity;

/**
 * Stop, Cancel: the state stays, so the radios are put back to it.
 */
public class StopTrackCancelListener extends AcceptCallCancelListener {
    public StopTrackCancelListener(MainActivity activity) {
        super(activity);
    }
}
