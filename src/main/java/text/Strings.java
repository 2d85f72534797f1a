/*
 * Example: "1280" gives 1280 and "often" gives null; a null text also gives null, since parseInt
 * rejects it with NumberFormatException.
 */
package text;

public abstract class Strings {
    /**
     * The decimal int that text holds, or null when it does not parse.
     */
    public static Integer parseIntOrNull(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
