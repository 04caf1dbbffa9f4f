/* Stand-in of the Kingdee BOS platform (the host): a database route; all routes share one database. */
package kd.bos.db;

public class DBRoute {

    private final String routeKey;

    public DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }
}
