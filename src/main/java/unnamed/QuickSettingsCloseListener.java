package unnamed;

import ru.calvimex.antmobile.MainActivity;

/**
 * Quick settings, Close: changes nothing.
 */
public class QuickSettingsCloseListener extends DismissListener {
    public QuickSettingsCloseListener(MainActivity activity) {
    }
}
