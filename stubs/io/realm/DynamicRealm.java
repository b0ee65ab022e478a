// Stand-in for Realm's io.realm.DynamicRealm: what a migration is handed; it only exposes the
// in-memory store's schema bookkeeping.
package io.realm;

public class DynamicRealm {
    private final RealmSchema schema;

    DynamicRealm(RealmSchema schema) {
        this.schema = schema;
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
