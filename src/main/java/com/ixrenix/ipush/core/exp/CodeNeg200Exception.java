/*
 * Holder that fixes the code of a wrapped exception to -200.
 */
package com.ixrenix.ipush.core.exp;

public class CodeNeg200Exception extends CodedException {
    public CodeNeg200Exception(Exception exception) {
        super(-200,exception);
    }
}
