// Stand-in for the host's query filter: conditions joined with and, each "=", "<=" or ">=" on a
// field; values compare by their text, as the host's SQL parameters are cast to the field's type.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final List<String[]> conditions = new ArrayList<>();

    public QFilter(String field, String compare, Object value) {
        and(field, compare, value);
    }

    public QFilter and(String field, String compare, Object value) {
        conditions.add(new String[]{field, compare, String.valueOf(value)});
        return this;
    }

    public boolean test(DynamicObject row) {
        for (String[] condition : conditions) {
            int order = String.valueOf(row.get(condition[0])).compareTo(condition[2]);
            String compare = condition[1];
            if (order != 0 && "=".equals(compare) || order > 0 && "<=".equals(compare) || order < 0 && ">=".equals(compare)) {
                return false;
            }
        }
        return true;
    }
}
