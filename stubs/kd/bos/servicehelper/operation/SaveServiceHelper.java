/* Stand-in of the Kingdee BOS platform (the host): inserts each object as a row of its entity's table. */
package kd.bos.servicehelper.operation;

import java.util.Collections;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;

public class SaveServiceHelper {

    public static void save(DynamicObject[] dataEntities) {
        for (DynamicObject dataEntity : dataEntities) {
            Map<String, Object> values = dataEntity.getValues();
            String columns = values.keySet().stream().map(p -> "F" + p.toUpperCase()).collect(Collectors.joining(", "));
            String marks = String.join(", ", Collections.nCopies(values.size(), "?"));
            DB.update(null, "INSERT INTO T_" + dataEntity.getEntityName().toUpperCase() + " (" + columns + ") VALUES ("
                + marks + ")", values.values().toArray());
        }
    }
}
