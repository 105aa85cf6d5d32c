package unnamed;

import ru.calvimex.antmobile.MainActivity;

/**
 * Addons dialog, Cancel: the counts stay as they are.
 */
public class AddonsCancelListener extends DismissListener {
    public AddonsCancelListener(MainActivity activity) {
    }
}
