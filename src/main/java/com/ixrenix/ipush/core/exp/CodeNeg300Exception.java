/*
 * Holder that fixes the code of a wrapped exception to -300.
 */
package com.ixrenix.ipush.core.exp;

public class CodeNeg300Exception extends CodedException{

    public CodeNeg300Exception(Exception exception) {
        super(-300, exception);
    }
}
