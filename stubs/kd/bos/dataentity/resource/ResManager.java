// Stand-in for the host's resource texts: there are no bundles, so the default text is given back.
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String key, String project, Object... args) {
        return text;
    }
}
