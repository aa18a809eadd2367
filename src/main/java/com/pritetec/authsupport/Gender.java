/*
 * Three single-letter gender codes; fromValue accepts only an exact constant name.
 */
package com.pritetec.authsupport;

public enum Gender {
    M, F, T;

    public static Gender fromValue(final String value) {
        return valueOf(value);
    }
}
