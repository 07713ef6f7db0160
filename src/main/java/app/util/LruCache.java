/*
 * Caches objects in a Hashtable bounded by capacity, evicting the key at the tail of the order
 * vector whenever a new key arrives at the bound. order lists keys from newest at index 0 to
 * oldest at the end. With moveOnAccess set, get and re-puts move a key to the front, giving
 * least-recently-used eviction; otherwise eviction follows insertion order. put also records keys
 * in orderedKeys, which lets clearRecent and removeIfNewKey drop just those entries while keys
 * added by putSimple stay.
 */
package app.util;

import java.util.Hashtable;
import java.util.Vector;

public class LruCache {
    /**
     * Summed across every instance by get; clear resets only the per-instance counts.
     */
    private static long totalHits;
    private static long totalMisses;

    public static long getTotalHits() {
        return totalHits;
    }

    public static long getTotalMisses() {
        return totalMisses;
    }

    private Hashtable map;
    private Vector order;
    private Vector orderedKeys;

    private int capacity;
    private long hitCount;
    private long missCount;
    private boolean moveOnAccess;

    /**
     * LRU Cache implementation.
     */
    public LruCache(final int capacity, final boolean moveOnAccess) {
        this.capacity = capacity;
        this.moveOnAccess = moveOnAccess;
        this.map = new Hashtable(capacity);
        this.order = new Vector(capacity, 4);
        this.orderedKeys = new Vector(capacity, 4);
    }

    public int getCapacity() {
        return this.capacity;
    }

    public void setCapacity(final int capacity) {
        this.capacity = capacity;
    }

    public int size() {
        return this.map.size();
    }

    public void putSimple(final Object key, final Object value) {
        final Hashtable myMap = this.map;
        if (!myMap.containsKey(key)) {
            // Evicts from the tail until there is room, so a lowered capacity takes effect at the
            // next new key: 5 entries with capacity 3 evict down to 2 before the add. Capacity
            // must be at least 1, or lastElement runs on an empty order and throws.
            while (myMap.size() >= this.capacity) {
                this.evictOldest();
            }
            myMap.put(key, value);
            this.order.insertElementAt(key, 0);
        } else {
            myMap.put(key, value);
            this.moveToFront(key);
        }
    }

    public void put(final Object keyNew, final Object entity) {
        final Hashtable myMap = this.map;
        if (!myMap.containsKey(keyNew)) {
            while (myMap.size() >= this.capacity) {
                this.evictOldest();
            }
            myMap.put(keyNew, entity);
            this.order.insertElementAt(keyNew, 0);
            // Only keys added here are tracked for clearRecent and removeIfNewKey.
            this.orderedKeys.insertElementAt(keyNew, 0);
        } else {
            myMap.put(keyNew, entity);
            this.moveToFront(keyNew);
        }
    }

    public void remove(final Object keyNew) {
        if (this.order.contains(keyNew)) {
            this.order.removeElement(keyNew);
            this.orderedKeys.removeElement(keyNew);
            this.map.remove(keyNew);
        }
    }

    public void removeIfNewKey(final Object keyNew) {
        // Acts only on keys added through put; a key stored by putSimple stays.
        if (this.orderedKeys.contains(keyNew)) {
            this.order.removeElement(keyNew);
            this.orderedKeys.removeElement(keyNew);
            this.map.remove(keyNew);
        }
    }

    public void clear() {
        this.map.clear();
        this.map = new Hashtable(this.capacity);
        this.order.removeAllElements();
        this.orderedKeys.removeAllElements();
        this.order = new Vector(this.capacity, 4);
        this.orderedKeys = new Vector(this.capacity, 4);
        this.missCount = 0;
        this.hitCount = 0;
    }

    public void clearRecent() {

        for (int i = 0; i < this.orderedKeys.size(); i++) {
            this.map.remove(this.orderedKeys.elementAt(i));
            this.order.removeElement(this.orderedKeys.elementAt(i));
        }
        this.orderedKeys.removeAllElements();
        this.orderedKeys = new Vector(this.capacity, 4);
    }

    public synchronized Object get(final Object key) {
        final Object o = this.map.get(key);
        // A Hashtable holds no null values, so null always means the key is absent.
        if (o != null) {
            this.hitCount++;
            LruCache.totalHits++;
            this.moveToFront(key);
        } else {
            this.missCount++;
            LruCache.totalMisses++;
        }
        return o;
    }

    public long getHitCount() {
        return this.hitCount;
    }

    public long getMissCount() {
        return this.missCount;
    }

    /**
     * The tail of order is the oldest key, or the least recently used one when moveOnAccess is
     * set.
     */
    private void evictOldest() {
        final Object oldKey = this.order.lastElement();
        this.order.removeElement(oldKey);
        this.orderedKeys.removeElement(oldKey);
        this.map.remove(oldKey);
    }

    private void moveToFront(final Object key) {
        if (this.moveOnAccess) {
            this.order.removeElement(key);
            this.order.insertElementAt(key, 0);
        }
    }
}
