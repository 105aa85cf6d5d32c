package unnamed;

import android.app.ProgressDialog;

import ru.calvimex.antmobile.MainActivity;
import ru.calvimex.antmobile.MainService;
import ru.calvimex.antmobile.R;

/**
 * Worker of OnClickRegisterNewLogin: sends the service's registration request, then on the UI
 * thread closes the progress dialog and tells the outcome.
 */
public class RegisterRunnable implements Runnable {
    private final MainActivity activity;

    public RegisterRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final int result = MainService.connection.register(MainService.instance.authRequest);
        MainService.registerResult = result;

        activity.runOnUiThread(() -> {
            ProgressDialog dialog = MainActivity.getProgressDialog(activity);
            if (dialog != null) {
                dialog.dismiss();
            }
            Notifier.show(activity.getString(result == ServerConnection.OK ? R.string.RegisterOk : ServerConnection.errorText(result)));
        });
    }
}
