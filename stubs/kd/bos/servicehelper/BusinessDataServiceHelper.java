// Stand-in for the host's data service: rows kept in memory per entity name.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class BusinessDataServiceHelper {

    private static final Map<String, List<DynamicObject>> ROWS = new HashMap<>();

    public static synchronized DynamicObject[] load(String entityName, QFilter... filters) {
        return rows(entityName).stream().filter(row -> matches(row, filters)).toArray(DynamicObject[]::new);
    }

    public static synchronized void save(String entityName, DynamicObject row) {
        rows(entityName).add(row);
    }

    public static synchronized void delete(String entityName, QFilter... filters) {
        rows(entityName).removeIf(row -> matches(row, filters));
    }

    private static List<DynamicObject> rows(String entityName) {
        return ROWS.computeIfAbsent(entityName, name -> new ArrayList<>());
    }

    private static boolean matches(DynamicObject row, QFilter[] filters) {
        for (QFilter filter : filters) {
            if (!filter.test(row)) {
                return false;
            }
        }
        return true;
    }
}
