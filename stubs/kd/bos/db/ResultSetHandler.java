/* Stand-in of the Kingdee BOS platform (the host): reads a query's rows. */
package kd.bos.db;

import java.sql.ResultSet;

public interface ResultSetHandler<T> {

    T handle(ResultSet rs) throws Exception;
}
