// Stand-in for the host's instance facts, read from the system properties appName and clusterName.
package kd.bos.instance;

public class Instance {

    public static String getAppName() {
        return System.getProperty("appName", "tccit");
    }

    public static String getClusterName() {
        return System.getProperty("clusterName", "local");
    }
}
