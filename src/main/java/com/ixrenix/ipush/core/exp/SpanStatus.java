/*
 * Maps the three span status codes 1, 2 and 3 to their names; statusName throws a
 * NullPointerException for any other value.
 */
package com.ixrenix.ipush.core.exp;

public final class SpanStatus {

    public static String statusName(int status){
        switch (status){
            case UNSET: return "UNSET";
            case OK: return "OK";
            case ERROR: return "ERROR";
            default:
                throw null;
        }
    }
    public static final int UNSET = 1;
    public static final int OK = 2;
    public static final int ERROR = 3;


}
