// Stand-in for the string-hiding runtime that the build's obfuscator adds: it returns the hidden string as given.
package unnamed;

public final class StringDecoder {
    private StringDecoder() {}

    public static String decode(String s) {
        return s;
    }
}
