/*
 * Three matching codes with E as the default; fromValue accepts only an exact constant name.
 */
package com.pritetec.authsupport;

public enum MatchingStrategy {
    E, P, F;

    public static final MatchingStrategy DEFAULT_INSTANCE = E;

    public static MatchingStrategy fromValue(final String value) {
        return valueOf(value);
    }
}
