/*
 * Maps step codes 1 to 7 to their names, for example code 4 to "REG_OWN_CHANNEL".
 */
package com.ixrenix.ipush.core.data;

public final class StepNames {

    public static String nameOf(int code) {
        switch (code) {
            case 1:
                return "INIT_REG";
            case 2:
                return "GET_SUPPORT_LIST";
            case 3:
                return "GET_REG_ID";
            case 4:
                return "REG_OWN_CHANNEL";
            case 5:
                return "REG_CHANNEL";
            case 6:
                return "SUBMIT_STATE";
            case 7:
                return "REG_COMPLETED";
        }
        // Any code outside 1 to 7 ends here, including 0 and 8 to 10 from CodeIndex.codes.
        throw new NullPointerException();
    }
}
