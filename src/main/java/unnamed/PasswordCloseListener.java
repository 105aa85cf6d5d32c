package unnamed;

import android.content.DialogInterface;

import ru.calvimex.antmobile.MainActivity;

/**
 * Launch password dialog, Close: leaves the app.
 */
public class PasswordCloseListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;

    public PasswordCloseListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainActivity.callExitApp(activity);
    }
}
