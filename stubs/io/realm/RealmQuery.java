// Stand-in for Realm's io.realm.RealmQuery: filters one model class of the in-memory store by Java
// field name, then sorts and limits in the order those were called, as Realm does.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {
    private final Realm realm;
    private final Class<E> clazz;
    private final List<Object[]> conditions = new ArrayList<>(); // {field, true for equal / false for less than, value}
    private final List<Object> ordering = new ArrayList<>();     // Object[]{field name, Sort} or a Long limit

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        conditions.add(new Object[]{Realm.field(clazz, fieldName), true, value});
        return this;
    }

    public RealmQuery<E> lessThan(String fieldName, long value) {
        conditions.add(new Object[]{Realm.field(clazz, fieldName), false, value});
        return this;
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, long value) {
        return lessThan(fieldName, value + 1);
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        Realm.field(clazz, fieldName);
        ordering.add(new Object[]{fieldName, sortOrder});
        return this;
    }

    public RealmQuery<E> limit(long limit) {
        if (limit < 1) throw new IllegalArgumentException("Only positive numbers above 0 are allowed. Yours was: " + limit);
        ordering.add(limit);
        return this;
    }

    public long count() {
        return rows().size();
    }

    public RealmResults<E> findAll() {
        List<E> items = new ArrayList<>();
        for (Object row : rows()) items.add(realm.<E>managed(row));
        // Realm's results are live and follow later writes; this list keeps only the rows that
        // matched during this call.
        return new RealmResults<>(realm, clazz, items);
    }

    public E findFirst() {
        List<Object> rows = rows();
        return rows.isEmpty() ? null : realm.<E>managed(rows.get(0));
    }

    private List<Object> rows() {
        List<Object> out = new ArrayList<>();
        for (Object row : realm.rows(clazz)) if (matches(row)) out.add(row);
        for (Object o : ordering) {
            if (o instanceof Long) {
                if (out.size() > (Long) o) out = new ArrayList<>(out.subList(0, ((Long) o).intValue()));
            } else {
                Realm.sort(out, clazz, (String) ((Object[]) o)[0], (Sort) ((Object[]) o)[1]);
            }
        }
        return out;
    }

    private boolean matches(Object row) {
        for (Object[] c : conditions) {
            Object value = Realm.get((Field) c[0], row);
            boolean ok = (Boolean) c[1] ? Realm.compare(value, c[2]) == 0 : value != null && Realm.compare(value, c[2]) < 0;
            if (!ok) return false;
        }
        return true;
    }
}
