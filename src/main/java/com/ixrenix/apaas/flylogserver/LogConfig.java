package com.ixrenix.apaas.flylogserver;

/**
 * Where FlyLogServer keeps and sends its records.
 */
public class LogConfig {
    // print the server's own progress to logcat
    public boolean printInnerLog = false;
    // directory of the records not yet sent
    public String logDir;
    // collector URL the records are posted to
    public String endpoint;
}
