/*
 * Converts 1-based codes to 0-based indices. For example, code 3 becomes index 2, and code 0 is
 * refused.
 */
package com.ixrenix.ipush.core.data;

public final class CodeIndex {


    // converts a 1-based code to a 0-based index
    public static int toIndex(int code) {
        if (code == 0) {
            throw new NullPointerException();
        }
        // Negative codes are not checked and give negative indices.
        return code - 1;
    }

    public static final int[] codes = {
            1,
            2,
            3,
            4,
            5,
            6,
            7,
            8,
            9,
            10
    };
}
