package unnamed;

import ru.calvimex.antmobile.MainActivity;

/**
 * Trip details dialog, Close.
 */
public class DetailsCloseListener extends DismissListener {
    public DetailsCloseListener(MainActivity activity) {
    }
}
