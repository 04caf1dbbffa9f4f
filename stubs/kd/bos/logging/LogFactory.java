/* Stand-in of the Kingdee BOS platform (the host): gives a class its log. */
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> type) {
        return new Log(type.getName());
    }
}
