/*
 * Holder that fixes the code of a wrapped exception to -100.
 */
package com.ixrenix.ipush.core.exp;

public class CodeNeg100Exception extends CodedException {
    public CodeNeg100Exception(Exception exception) {
        super(-100, exception);
    }
}
