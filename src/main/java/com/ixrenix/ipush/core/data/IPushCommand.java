package com.ixrenix.ipush.core.data;

/**
 * <class-description>
 * iPush command. Used by IPush SDK.
 * <br/>
 *
 */
public class IPushCommand {
    /**
     * cmd bind alias
     */
    public static final String BIND_ALIAS = "BIND_ALIAS";
    /**
     * cmd unbind alias
     */
    public static final String UNBIND_ALIAS = "UNBIND_ALIAS";
    /**
     * cmd subscribe
     */
    public static final String SUBSCRIBE = "SUBSCRIBE";
    /**
     * Each value equals its constant name. Changing a value changes the command string every user
     * of it sees.
     */
    public static final String CHANNEL_CONNECTION = "CHANNEL_CONNECTION";
    public static final String HISTORY_MESSAGE = "HISTORY_MESSAGE";
    /**
     * cmd report click event
     */
    public static final String REPORT_CLICK_EVENT = "REPORT_CLICK_EVENT";
}
