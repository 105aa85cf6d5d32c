package unnamed;

import android.app.ProgressDialog;
import android.content.Context;

import ru.calvimex.antmobile.MainActivity;
import ru.calvimex.antmobile.MainService;
import ru.calvimex.antmobile.R;
import ru.calvimex.antmobile.classes.TryConnectLoginOrRegisterPassword;

/**
 * Worker of OnClickLogin: sends the service's login request, keeps a good login in PrefFile and
 * MainService, then on the UI thread closes the progress dialog, tells the outcome and, on
 * success, shows the after-login page.
 */
public class LoginRunnable implements Runnable {
    private final MainActivity activity;
    private final String hash;

    public LoginRunnable(MainActivity activity, String hash) {
        this.activity = activity;
        this.hash = hash;
    }

    @Override
    public void run() {
        TryConnectLoginOrRegisterPassword r = MainService.instance.authRequest;
        final int result = MainService.connection.login(r.login, hash, r.deviceName);
        if (result == ServerConnection.OK) {
            activity.getSharedPreferences("PrefFile", Context.MODE_PRIVATE).edit()
                .putString("Login", r.login)
                .putString("PasswordMD5", hash)
                .putString("DeviceName", r.deviceName)
                .commit();
            MainService.login = r.login;
            MainService.passwordMd5 = hash;
            MainService.deviceName = r.deviceName;
            MainService.isAuthorized = true;
        }
        MainService.loginResult = result;

        activity.runOnUiThread(() -> {
            ProgressDialog dialog = MainActivity.getProgressDialog(activity);
            if (dialog != null) {
                dialog.dismiss();
            }
            if (result == ServerConnection.OK) {
                Notifier.show(activity.getString(R.string.LoginOk));
                activity.pager.setCurrentItem(AppConfig.pageAfterLogin);
            }
            else {
                Notifier.show(activity.getString(ServerConnection.errorText(result)));
            }
        });
    }
}
