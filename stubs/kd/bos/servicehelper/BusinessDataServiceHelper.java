/* Stand-in of the Kingdee BOS platform (the host): entity e is table T_E, property p column FP, key FID. */
package kd.bos.servicehelper;

import java.sql.ResultSetMetaData;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;

public class BusinessDataServiceHelper {

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(entityName);
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        String sql = "SELECT * FROM T_" + entityName.toUpperCase() + " WHERE FID=?";
        return DB.query(null, sql, new Object[] {pk}, rs -> {
            if (!rs.next()) {
                return null;
            }
            DynamicObject dataEntity = new DynamicObject(entityName);
            ResultSetMetaData meta = rs.getMetaData();
            for (int i = 1; i <= meta.getColumnCount(); i++) {
                dataEntity.set(meta.getColumnLabel(i).substring(1).toLowerCase(), rs.getObject(i));
            }
            return dataEntity;
        });
    }
}
