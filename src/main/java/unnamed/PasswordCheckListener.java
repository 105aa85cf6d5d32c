package unnamed;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import ru.calvimex.antmobile.MainActivity;
import ru.calvimex.antmobile.R;

/**
 * Launch password dialog, Apply: the right settings password builds the layout, a wrong one exits.
 */
public class PasswordCheckListener implements DialogInterface.OnClickListener {
    private final MainActivity activity;
    private final EditText passwordEdit;
    private final String password;

    public PasswordCheckListener(MainActivity activity, EditText passwordEdit, String password) {
        this.activity = activity;
        this.passwordEdit = passwordEdit;
        this.password = password;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (passwordEdit.getText().toString().equals(password)) {
            MainActivity.callInitLayout(activity);
        }
        else {
            // Notifier has no context before initLayout, so the activity shows this one.
            Toast.makeText(activity, activity.getString(R.string.WrongSettingsPassword), Toast.LENGTH_SHORT).show();
            MainActivity.callExitApp(activity);
        }
    }
}
