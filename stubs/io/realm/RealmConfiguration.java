// Stand-in for Realm's io.realm.RealmConfiguration: names the in-memory store (one per name) and
// carries its schema version and migration; the file and threading options are accepted and ignored.
package io.realm;

import java.util.LinkedHashSet;
import java.util.Set;

public class RealmConfiguration {
    final String name;
    final long schemaVersion;
    final RealmMigration migration;

    private RealmConfiguration(Builder builder) {
        name = builder.name;
        schemaVersion = builder.schemaVersion;
        migration = builder.migration;
    }

    // The model classes the store holds rows of.
    public Set<Class<? extends RealmObject>> getRealmObjectClasses() {
        // Realm lists every model class in the configuration's schema; this stub lists only the
        // classes its named in-memory store has tables for.
        Realm.Store store = Realm.store(name);
        Set<Class<? extends RealmObject>> classes = new LinkedHashSet<>();
        synchronized (store) {
            for (Class<?> c : store.tables.keySet()) classes.add(c.asSubclass(RealmObject.class));
        }
        return classes;
    }

    public static class Builder {
        private String name = "default.realm";
        private long schemaVersion;
        private RealmMigration migration;

        /**
         * Realm's no-argument Builder throws IllegalStateException before Realm.init; this one
         * needs no init.
         */
        public Builder() {
        }

        public Builder name(String filename) {
            if (filename == null || filename.isEmpty()) throw new IllegalArgumentException("A non-empty filename must be provided");
            name = filename;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) throw new IllegalArgumentException("Realm schema version numbers must be 0 (zero) or higher. Yours was: " + schemaVersion);
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            if (migration == null) throw new IllegalArgumentException("A non-null migration must be provided");
            this.migration = migration;
            return this;
        }

        public Builder allowWritesOnUiThread(boolean allowWritesOnUiThread) {
            return this;
        }

        public Builder allowQueryingOnUiThread(boolean allowQueryingOnUiThread) {
            return this;
        }

        public Builder compactOnLaunch(CompactOnLaunchCallback compactOnLaunch) {
            if (compactOnLaunch == null) throw new IllegalArgumentException("A non-null compactOnLaunch must be provided");
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
