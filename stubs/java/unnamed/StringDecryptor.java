// Stand-in for the string-hiding runtime that the build's obfuscator adds: it returns the hidden string as given.
package unnamed;

public final class StringDecryptor {
    private StringDecryptor() {}

    public static String decrypt(String s) {
        return s;
    }
}
