// Stand-in for Realm's io.realm.Sort: the sort orders the in-memory store's queries take.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
