package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * EntryCache
 * This is a cache for directory listings.
 */
public final class EntryCache {

    /**
     * Hashtable for directory listings.
     * Key string = base URL (directory path)
     * Value = DirectoryListing of that directory.
     */
    public Hashtable entries;

    /**
     * Cache capacity.
     */
    public int capacity;

    /**
     * Makes a new EntryCache instance with given capacity.
     */
    public EntryCache(int capacity) {
        entries = new Hashtable();
        this.capacity = capacity;
    }

    /**
     * Returns the entry listing for the given base URL.
     * Returns null if not found.
     */
    public final DirectoryListing get(String key) {
        // A hit refreshes the listing's timestamp, so reads count as use for eviction.
        Object value = entries.get(key);
        if (value != null) {
            ((DirectoryListing) value).updateTimestamp();
            return (DirectoryListing) value;
        }
        return null;
    }

    /**
     * Puts new listing into cache.
     */
    public final void put(String key, DirectoryListing dirListing) {
        Object value = this.entries.get(key);
        // Replacing an existing key never evicts, since the size does not grow.
        if (value != null) {
            this.entries.put(key, dirListing);
            return;
        }

        // If the cache is full, remove the oldest value in the map.
        if (this.entries.size() >= capacity) {
            long oldest = Long.MAX_VALUE;
            String toRemove = null;
            for (Enumeration e = this.entries.elements(); e.hasMoreElements();) {
                DirectoryListing listing = (DirectoryListing) e.nextElement();
                // Eviction removes by the listing's own baseUrl, so it only works when listings
                // are stored under their baseUrl as key.
                if (listing.timestamp < oldest) {
                    oldest = listing.timestamp;
                    toRemove = listing.baseUrl;
                }
            }
            // With capacity zero or less on an empty table, nothing is found to remove and the put
            // still proceeds.
            if (toRemove != null) {
                this.entries.remove(toRemove);
            }
        }

        this.entries.put(key, dirListing);
    }

    public final void remove(String key) {
        entries.remove(key);
    }

}
