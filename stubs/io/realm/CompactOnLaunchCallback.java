// Stand-in for Realm's io.realm.CompactOnLaunchCallback: the in-memory store has no file, so it is
// never asked.
package io.realm;

public interface CompactOnLaunchCallback {
    boolean shouldCompact(long totalBytes, long usedBytes);
}
