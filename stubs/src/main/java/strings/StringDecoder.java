// Stand-in for the string-hiding runtime that the first commit calls but does not hold.
// It decodes nothing: decode(n) returns a placeholder that names the index n, never the hidden text.
package strings;

public final class StringDecoder {
    private StringDecoder() {
    }

    public static String decode(int index) {
        return "s" + index;
    }
}
