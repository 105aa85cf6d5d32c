package unnamed;

/**
 * Reads whole numbers typed into fields.
 */
public class NumberParser {
    /** The number in the text; empty or non-numeric text gives 0. */
    public static int toInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        }
        catch (NumberFormatException ex) {
            return 0;
        }
    }
}
