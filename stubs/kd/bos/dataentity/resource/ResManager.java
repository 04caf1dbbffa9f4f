/* Stand-in of the Kingdee BOS platform (the host): no resource bundles, the text as written. */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String resourceId, String app, Object... args) {
        return text;
    }
}
