// Stand-in for Realm's io.realm.RealmResults: the copies a query found, in order; deleting them
// removes their rows from the in-memory store.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final Realm realm;
    private final Class<E> clazz;
    /**
     * Fixed when the query ran; unlike Realm's live results, this list does not follow later
     * changes to the store.
     */
    private final List<E> items;

    RealmResults(Realm realm, Class<E> clazz, List<E> items) {
        this.realm = realm;
        this.clazz = clazz;
        this.items = items;
    }

    @Override
    public E get(int location) {
        return items.get(location);
    }

    @Override
    public int size() {
        return items.size();
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        List<E> sorted = new ArrayList<>(items);
        Realm.sort(sorted, clazz, fieldName, sortOrder);
        return new RealmResults<>(realm, clazz, sorted);
    }

    public boolean deleteAllFromRealm() {
        boolean any = !items.isEmpty();
        for (E item : items) item.deleteFromRealm();
        items.clear();
        return any;
    }
}
