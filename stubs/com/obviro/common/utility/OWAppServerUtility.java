// Stand-in for the application server's process utility: the server's start sets the settings it reads.
package com.obviro.common.utility;

public class OWAppServerUtility {

    // Set to true by the server's start in its own process.
    public static final String SERVER_PROPERTY = "oware.server";
    // The mediation partition that the server's process serves.
    public static final String PARTITION_PROPERTY = "oware.partition";

    private static volatile boolean shutDownInProgress = false;

    static {
        try {
            Runtime.getRuntime().addShutdownHook(new Thread(() -> shutDownInProgress = true));
        } catch (IllegalStateException _e) {
            shutDownInProgress = true; // the JVM is already shutting down
        }
    }

    public static boolean isCurrentProcessOnServer() {
        return Boolean.getBoolean(SERVER_PROPERTY);
    }

    public static String getPartitionName() {
        return System.getProperty(PARTITION_PROPERTY);
    }

    public static boolean isShutDownInProgress() {
        return shutDownInProgress;
    }
}
