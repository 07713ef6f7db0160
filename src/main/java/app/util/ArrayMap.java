/*
 * Keeps pairs in a growable array of CacheSlot objects, each holding a cached hash in index, a
 * lookup object in value and an associated object in key. put, get and removeAllKeys find a slot
 * with a linear scan that compares the cached hash first and then value.equals. indexOfKeyFrom
 * also matches on the value field, while indexOfValueFrom, getValue, firstValue and lastValue read
 * the key field. Live slots always occupy positions 0 to size-1: grow enlarges the array on
 * demand, and removeAt shifts later slots left to keep them contiguous. Most public methods
 * synchronize on the instance.
 */
package app.util;

public class ArrayMap {
    /**
     * Slots at or beyond size are always null, because removeAt and clear null out the positions
     * they free and grow copies only the first size slots.
     */
    protected CacheSlot[] entries;
    protected int size;
    /**
     * When positive, grow adds exactly this many slots; zero or a negative value makes grow double
     * the array instead.
     */
    protected int capacityIncrement;

    /**
     * Constructs a new Array Map with the specified capacity.
     *
     * @param capacity the initial capacity
     */
    public ArrayMap(final int capacity, final int capacityIncrement) {
        // Zero is accepted; with the default increment of 0, the first put or insert grows the
        // array to one slot, because doubling zero stays zero.
        if (capacity < 0) {
            throw new IllegalArgumentException("Illegal Capacity: " + capacity);
        }
        this.entries = new CacheSlot[capacity];
        this.capacityIncrement = capacityIncrement;
    }

    public ArrayMap(final int capacity) {
        this(capacity, 0);
    }

    /**
     * Constructs a new Array Map with default capacity.
     */
    public ArrayMap() {
        this(10);
    }

    /**
     * Trims the list to the current size.
     */
    public synchronized void trimToSize() {
        final int oldCapacity = this.entries.length;
        // This only shrinks the array, and nothing is copied when size already equals its length.
        // An empty map gets a zero-length array, which grow can enlarge again.
        if (this.size < oldCapacity) {
            final CacheSlot[] oldEntries = this.entries;
            this.entries = new CacheSlot[this.size];
            System.arraycopy(oldEntries, 0, this.entries, 0, this.size);
        }
    }

    /**
     * Grows the capacity of this list.
     */
    private void grow(final int minCapacity) {
        final int oldCapacity = this.entries.length;
        final CacheSlot[] oldElements = this.entries;
        int newCapacity;
        // Example: a 10-slot array grows to 15 with an increment of 5, or to 20 by doubling when
        // the increment is 0 or less.
        if (this.capacityIncrement > 0) {
            newCapacity = oldCapacity + this.capacityIncrement;
        } else {
            newCapacity = (oldCapacity << 1);
        }
        // Covers a step too small to reach minCapacity, such as a zero-length array, where
        // doubling gives 0 and a single add asks for 1.
        if (newCapacity < minCapacity) {
            newCapacity = minCapacity;
        }
        this.entries = new CacheSlot[newCapacity];
        System.arraycopy(oldElements, 0, this.entries, 0, this.size);
    }

    public int capacity() {
        return this.entries.length;
    }

    public int size() {
        return this.size;
    }

    public boolean isEmpty() {
        return this.size == 0;
    }

    public synchronized boolean containsValue(final Object value) {
        // Delegates to indexOfValueFrom, which compares against each slot's key field, the field
        // get returns.
        return this.indexOfValueFrom(value, 0) >= 0;
    }

    public synchronized boolean containsKey(final Object key) {
        return this.indexOfKeyFrom(key, 0) >= 0;
    }

    public int indexOfValue(final Object value) {
        return this.indexOfValueFrom(value, 0);
    }

    public int indexOfKey(final Object key) {
        return this.indexOfKeyFrom(key, 0);
    }

    /**
     * Returns the first position at or after index whose slot's key field equals value, or -1 when
     * none does.
     */
    public synchronized int indexOfValueFrom(final Object value, final int index) {
        // A null argument is matched against empty array positions rather than null fields, and
        // only positions below size are examined.
        if (value == null) {
            for (int i = index; i < this.size; i++) {
                if (this.entries[i] == null) {
                    return i;
                }
            }
        } else {
            final CacheSlot[] elementData = this.entries;
            for (int i = index; i < this.size; i++) {
                if (elementData[i] != null && elementData[i].key.equals(value)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Mirrors indexOfValueFrom but compares against each slot's value field, the field put and get
     * match on.
     */
    public synchronized int indexOfKeyFrom(final Object key, final int index) {
        if (key == null) {
            for (int i = index; i < this.size; i++) {
                if (this.entries[i] == null) {
                    return i;
                }
            }
        } else {
            final CacheSlot[] elementData = this.entries;
            for (int i = index; i < this.size; i++) {
                if (elementData[i] != null && elementData[i].value.equals(key)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public synchronized Object getValue(final int index) {
        // Indexes at or past size are rejected here; negative ones fail on the array access below
        // and are rethrown with a clearer message.
        if (index >= this.size) {
            throw new ArrayIndexOutOfBoundsException(index + " >= " + this.size);
        }

        try {
            // Reads the key field, so for the same slot getKey reads the value field.
            return this.entries[index].key;
        } catch (final ArrayIndexOutOfBoundsException e) {
            throw new ArrayIndexOutOfBoundsException(index + " < 0");
        }
    }

    public synchronized Object getKey(final int index) {
        if (index >= this.size) {
            throw new ArrayIndexOutOfBoundsException(index + " >= " + this.size);
        }

        try {
            return this.entries[index].value;
        } catch (final ArrayIndexOutOfBoundsException e) {
            throw new ArrayIndexOutOfBoundsException(index + " < 0");
        }
    }

    public synchronized Object firstValue() {
        if (this.size == 0) {
            throw new java.util.NoSuchElementException();
        }
        return this.entries[0].key;
    }

    public synchronized Object firstKey() {
        if (this.size == 0) {
            throw new java.util.NoSuchElementException();
        }
        return this.entries[0].value;
    }

    public synchronized Object lastValue() {
        if (this.size == 0) {
            throw new java.util.NoSuchElementException();
        }
        return this.entries[this.size - 1].key;
    }

    public synchronized Object lastKey() {
        if (this.size == 0) {
            throw new java.util.NoSuchElementException();
        }
        return this.entries[this.size - 1].value;
    }

    public synchronized void removeAt(final int index) {
        if (index >= this.size) {
            throw new ArrayIndexOutOfBoundsException(index + " >= " + this.size);
        } else if (index < 0) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        // j counts the slots after index. For example, size 5 and index 1 give j = 3, moving slots
        // 2 to 4 down to 1 to 3; removing the last slot gives j = 0 and nothing moves.
        final int j = this.size - index - 1;
        if (j > 0) {
            System.arraycopy(this.entries, index + 1, this.entries, index, j);
        }
        this.size--;
        // Nulls the now-duplicated last position so that slots at or beyond size stay null.
        this.entries[this.size] = null;
    }

    public synchronized void removeAllKeys(final Object key) {
        final CacheSlot[] elements1 = this.entries;
        // A null key throws NullPointerException here. The hash is compared before equals, so most
        // non-matching slots skip the equals call.
        final int refHash = key.hashCode();
        for (int i = 0; i < this.size; i++) {
            if (elements1[i] != null && elements1[i].index == refHash && elements1[i].value.equals(key)) {
                this.removeAt(i);
                // the next entry has shifted into this position
                i--;
            }
        }
    }

    public synchronized void insert(final Object value, final Object key, final int index) {
        final int newcount = this.size + 1;
        // index may equal size, which appends; anything larger is rejected.
        if (index >= newcount) {
            throw new ArrayIndexOutOfBoundsException(index + " > " + this.size);
        }
        if (key == null) {
            throw new NullPointerException();
        }
        // Grows before shifting so that position size exists to receive the last shifted slot.
        if (newcount > this.entries.length) {
            this.grow(newcount);
        }
        // Moves slots index to size-1 up by one; inserting at 1 into a map of size 3 moves slots 1
        // and 2 to positions 2 and 3.
        System.arraycopy(this.entries, index, this.entries, index + 1, this.size - index);

        final int refHash = value.hashCode();

        final CacheSlot slot = new CacheSlot();
        slot.index = refHash;
        slot.value = value;
        slot.key = key;
        this.entries[index] = slot;
        this.size++;
    }

    /**
     * Replaces the key field of the first slot whose value equals the argument, otherwise appends
     * a new slot at position size; a null value throws at hashCode.
     */
    public synchronized void put(final Object value, final Object key) {
        if (key == null) {
            throw new NullPointerException();
        }
        CacheSlot[] elements = null;
        elements = this.entries;
        final int refHash = value.hashCode();
        for (int i = 0; i < this.size; i++) {
            if (elements[i] == null) {
                break;
            }
            // Equal objects share a hash code, so this int check filters slots without losing a
            // match.
            if (elements[i].index == refHash && elements[i].value.equals(value)) {
                elements[i].key = key;
                return;
            }
        }
        final int newcount = this.size + 1;
        if (newcount > this.entries.length) {
            this.grow(newcount);
        }

        final CacheSlot slot = new CacheSlot();
        slot.index = refHash;
        slot.value = value;
        slot.key = key;
        this.entries[this.size++] = slot;
    }

    /**
     * Returns the key field that put stored for an equal value, or null when nothing matches.
     */
    public synchronized Object get(final Object value) {
        CacheSlot[] elements = null;
        elements = this.entries;
        final int refHash = value.hashCode();
        for (int i = 0; i < this.size; i++) {
            if (elements[i] == null) {
                break;
            }
            if (elements[i].index == refHash && elements[i].value.equals(value)) {
                return elements[i].key;
            }
        }
        return null;
    }

    public synchronized boolean removeValue(final Object value) {
        // indexOfValue matches against the key field, so this removes the first slot whose key
        // field equals the argument.
        final int index = this.indexOfValue(value);
        if (index >= 0) {
            this.removeAt(index);
            return true;
        }
        return false;
    }

    public synchronized void clear() {
        // Only the used slots are nulled; the array keeps its capacity.
        for (int to = 0; to < this.size; to++) {
            this.entries[to] = null;
        }
        this.size = 0;
    }

    public synchronized String toString() {
        final StringBuffer rt = new StringBuffer();
        // Each entry prints as [value,key], value field first, with no separator between entries;
        // an empty map yields an empty string.
        for (int i = 0; i < this.size(); i++) {
            rt.append("[");
            rt.append(this.entries[i].value.toString());
            rt.append(",");
            rt.append(this.entries[i].key.toString());
            rt.append("]");
        }
        return rt.toString();
    }
}
