/* Stand-in of the Kingdee BOS platform (the host): JDBC transactions per thread. */
package kd.bos.db.tx;

import java.sql.Connection;
import java.util.ArrayDeque;
import java.util.Deque;

public class TX {

    static final ThreadLocal<Deque<TXHandle>> HANDLES = ThreadLocal.withInitial(ArrayDeque::new);

    public static TXHandle required() {
        return required(null);
    }

    public static TXHandle required(String tag) {
        TXHandle current = HANDLES.get().peek();
        return new TXHandle(current == null ? null : current.root);
    }

    public static TXHandle requiresNew() {
        return new TXHandle(null);
    }

    public static Connection current() {
        TXHandle current = HANDLES.get().peek();
        return current == null ? null : current.root.connection;
    }
}
