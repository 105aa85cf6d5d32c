package unnamed;

import ru.calvimex.antmobile.MainActivity;

/**
 * Disarms the "press back again to exit" state.
 */
public class ExitResetRunnable implements Runnable {
    private final MainActivity activity;

    public ExitResetRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.exitPressed = false;
    }
}
