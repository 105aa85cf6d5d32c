package unnamed;

import ru.calvimex.antmobile.MainActivity;

/**
 * No server contact for 24 hours warning, Close: the state stays, so the radios are put back to it.
 */
public class ConnectionWarningCloseListener extends AcceptCallCancelListener {
    public ConnectionWarningCloseListener(MainActivity activity) {
        super(activity);
    }
}
