/* Stand-in of the Kingdee BOS platform (the host): one handle of a transaction; the outermost one ends it. */
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;

import kd.bos.db.DB;

public class TXHandle implements AutoCloseable {

    final TXHandle root;

    Connection connection;

    private boolean rollback;

    TXHandle(TXHandle root) {
        this.root = root == null ? this : root;
        try {
            if (root == null) {
                connection = DB.connect();
                connection.setAutoCommit(false);
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        TX.HANDLES.get().push(this);
    }

    public void markRollback() {
        root.rollback = true;
    }

    @Override
    public void close() {
        TX.HANDLES.get().remove(this);
        if (root != this) {
            return;
        }
        try (Connection own = connection) {
            if (rollback) {
                own.rollback();
            } else {
                own.commit();
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }
}
