/* Stand-in of the Kingdee BOS platform (the host): JDBC on the system property db.url, by default an in-memory H2. */
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import kd.bos.db.tx.TX;

public class DB {

    private static final String URL = System.getProperty("db.url",
        "jdbc:h2:mem:occba;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:occba.sql'");

    private interface Work<T> {
        T run(PreparedStatement statement) throws Exception;
    }

    public static Connection connect() throws SQLException {
        return DriverManager.getConnection(URL);
    }

    public static int[] executeBatch(DBRoute route, String sql, List<Object[]> paramsList) {
        return execute(sql, statement -> {
            for (Object[] params : paramsList) {
                bind(statement, params);
                statement.addBatch();
            }
            return statement.executeBatch();
        });
    }

    public static int update(DBRoute route, String sql, Object[] params) {
        return execute(sql, statement -> {
            bind(statement, params);
            return statement.executeUpdate();
        });
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        return execute(sql, statement -> {
            bind(statement, params);
            try (ResultSet rs = statement.executeQuery()) {
                return handler.handle(rs);
            }
        });
    }

    private static void bind(PreparedStatement statement, Object[] params) throws SQLException {
        for (int i = 0; i < params.length; i++) {
            statement.setObject(i + 1, params[i]);
        }
    }

    private static <T> T execute(String sql, Work<T> work) {
        Connection txConnection = TX.current();
        try (Connection own = txConnection == null ? connect() : null;
            PreparedStatement statement = (own == null ? txConnection : own).prepareStatement(sql)) {
            return work.run(statement);
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
