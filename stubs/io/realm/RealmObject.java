// Stand-in for Realm's io.realm.RealmObject: the base of the stored models. A copy handed out by a
// query remembers its Realm and the stored row, so that deleteFromRealm removes that row.
package io.realm;

public abstract class RealmObject {
    transient Realm realm;
    transient Object row;

    public final void deleteFromRealm() {
        if (realm == null) throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        realm.delete(this);
    }

    // An unmanaged object is always valid; a managed one while its stored row is still there.
    public final boolean isValid() {
        return realm == null || realm.rows(getClass()).contains(row);
    }
}
