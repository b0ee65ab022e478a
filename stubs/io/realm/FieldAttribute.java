// Stand-in for Realm's io.realm.FieldAttribute: the app only passes an empty array of it.
package io.realm;

public enum FieldAttribute {
}
