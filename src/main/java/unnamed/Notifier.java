package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Short notices as toasts. Callable from any thread: the toast is shown on the main thread.
 */
public class Notifier {
    public static Context context;

    public static void show(final String text) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
        else {
            new Handler(Looper.getMainLooper()).post(() -> show(text));
        }
    }
}
