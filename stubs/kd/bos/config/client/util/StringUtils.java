/* Stand-in of the Kingdee BOS platform (the host). */
package kd.bos.config.client.util;

public class StringUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
