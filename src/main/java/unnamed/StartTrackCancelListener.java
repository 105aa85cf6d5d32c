package unnamed;

import ru.calvimex.antmobile.MainActivity;

/**
 * Start with the passenger, Cancel: the state stays, so the radios are put back to it.
 */
public class StartTrackCancelListener extends AcceptCallCancelListener {
    public StartTrackCancelListener(MainActivity activity) {
        super(activity);
    }
}
