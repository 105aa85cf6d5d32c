package unnamed;

import ru.calvimex.antmobile.MainActivity;

/**
 * Hide icon warning, Cancel: changes nothing.
 */
public class HideIconCancelListener extends DismissListener {
    public HideIconCancelListener(MainActivity activity) {
    }
}
