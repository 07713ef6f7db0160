/*
 * Stores byte arrays under string keys in a MIDP record store, keeping a second store with an idx
 * suffix that maps each key to its record id. The constructor opens or creates both stores and
 * loads that key-to-id Hashtable through loadIndex. Adding or removing a keyed record changes the
 * Hashtable and rewrites it through saveIndex as one record of the index store. Reads look up the
 * id in memory, then fetch from the data store. loadMap and saveMap pack a whole Hashtable of
 * named byte arrays into one keyed record.
 */
package app.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class PersistentStore {
    private RecordStore dataStore;
    private RecordStore indexStore;
    private Hashtable index;
    /**
     * Set from the constructor argument; each mutating method resets it to false before its
     * index-save check.
     */
    private boolean dirty = false;
    /**
     * Set at construction and by touch; nothing in this class reads it except getLastTouched.
     */
    private long lastTouched;
    private String name;

    public PersistentStore(final String name) throws RecordStoreFullException, RecordStoreNotFoundException,
            RecordStoreException {
        this(name, false);
    }

    public PersistentStore(final String name, final boolean dirty) throws RecordStoreFullException,
            RecordStoreNotFoundException, RecordStoreException {
        this.name = name;
        // The second argument creates the store when it does not exist.
        this.dataStore = RecordStore.openRecordStore(name, true);
        try {
            this.indexStore = RecordStore.openRecordStore(name + "idx", true);
        } catch (RecordStoreException ex) {
            try {
                this.dataStore.closeRecordStore();
            } catch (RecordStoreException ex1) {
            }
            throw ex;
        }
        this.index = this.loadIndex(name);
        this.dirty = dirty;
        this.lastTouched = System.currentTimeMillis();
    }

    public void touch() {
        this.lastTouched = System.currentTimeMillis();
    }

    public long getLastTouched() {
        return this.lastTouched;
    }

    public static final PersistentStore open(final String name) {
        // Returns null instead of throwing when either store cannot be opened.
        return PersistentStore.openSafely(name, false);
    }

    public static final PersistentStore openSafely(final String name, final boolean dirty) {
        PersistentStore store = null;
        try {
            store = new PersistentStore(name, dirty);
        } catch (RecordStoreFullException ex) {
        } catch (RecordStoreNotFoundException ex1) {
        } catch (RecordStoreException ex2) {
        }
        return store;
    }

    public static final void delete(final String name) {
        try {
            // Deletes only the store with exactly this name; any error, such as the store being
            // missing, is ignored.
            RecordStore.deleteRecordStore(name);
        } catch (Exception ex) {
        }
    }

    public final int getSize() {
        try {
            return this.dataStore.getSize();
        } catch (Exception ex) {
            return 0;
        }
    }

    public final int getVersion() {
        try {
            return this.dataStore.getVersion();
        } catch (Exception ex) {
            return 0;
        }
    }

    public final int getRecordCount() {
        try {
            return this.dataStore.getNumRecords();
        } catch (Exception ex) {
            return 0;
        }
    }

    public final int addRecord(final String key, final byte[] data)
            throws RecordStoreNotOpenException, RecordStoreFullException, RecordStoreException {
        if (this.dirty) {
            this.dirty = false;
        }
        // The new id is stored under key, replacing any id that key already had.
        final int rec = this.dataStore.addRecord(data, 0, data.length);
        this.index.put(key, new Integer(rec));
        // dirty was cleared just above, so the index is saved after each add.
        if (!this.dirty) {
            this.saveIndex();
        }
        return rec;
    }

    public final int put(final String key, final byte[] data)
            throws RecordStoreNotOpenException, RecordStoreFullException, RecordStoreException {
        if (this.dirty) {
            this.dirty = false;
        }
        int rec = -1;
        // An existing key keeps its record id, so the data is overwritten in place and the index
        // needs no save.
        if (this.index.containsKey(key)) {
            rec = ((Integer) this.index.get(key)).intValue();
            this.dataStore.setRecord(rec, data, 0, data.length);
        } else {
            rec = this.dataStore.addRecord(data, 0, data.length);
            this.index.put(key, new Integer(rec));
            if (!this.dirty) {
                // saveIndex returns its failure instead of throwing; it is rethrown here after the
                // data record has already been added.
                final RecordStoreException error = this.saveIndex();
                if (error != null) {
                    throw error;
                }
            }
        }
        return rec;
    }

    public final void update(final String key, final byte[] data)
            throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreFullException, RecordStoreException {
        if (this.dirty) {
            this.dirty = false;
        }
        // A missing key raises IllegalArgumentException instead of adding a record; the id does
        // not change, so the index is not saved.
        if (this.index.containsKey(key)) {
            final int rec = ((Integer) this.index.get(key)).intValue();
            this.dataStore.setRecord(rec, data, 0, data.length);
        } else {
            throw new IllegalArgumentException(key + " Record not exists!");
        }
    }

    public final void remove(final String key) throws RecordStoreNotOpenException, InvalidRecordIDException,
            RecordStoreException {

        if (this.dirty) {
            this.dirty = false;
        }
        if (this.index.containsKey(key)) {
            final int rec = ((Integer) this.index.get(key)).intValue();
            // The data record is deleted first, so if deleteRecord throws, the index still maps
            // key to that id.
            this.dataStore.deleteRecord(rec);
            this.index.remove(key);
            if (!this.dirty) {
                this.saveIndex();
            }
        } else {
            throw new IllegalArgumentException(key + " Record not exists!");
        }
    }

    public final void deleteRecord(final int rec)
            throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException {
        if (this.dirty) {
            this.dirty = false;
        }
        this.dataStore.deleteRecord(rec);
        // Removes the first key mapped to rec, if there is one. The change stays in memory until a
        // later add or remove saves the index.
        final Enumeration keys = this.index.keys();
        while (keys.hasMoreElements()) {
            final String key = (String) keys.nextElement();
            final int id = ((Integer) this.index.get(key)).intValue();
            if (id == rec) {
                this.index.remove(key);
                break;
            }
        }

    }

    public final void destroy() throws RecordStoreNotFoundException, RecordStoreNotOpenException, RecordStoreException {
        // The stores are closed before deletion. A failure to delete the data store propagates,
        // while one for the index store is ignored.
        this.close();
        RecordStore.deleteRecordStore(this.name);
        try {
            RecordStore.deleteRecordStore(this.name + "idx");
        } catch (Exception ex)

        {
        }
    }

    public final void close() {
        try {
            this.dataStore.closeRecordStore();
            this.indexStore.closeRecordStore();
        } catch (Exception ex) {
        }
    }

    public final boolean containsKey(final String key) {
        // Consults only the in-memory index, not the data store.
        return this.index.containsKey(key) ? true : false;
    }

    public final byte[] get(final String key) {
        if (this.index.containsKey(key)) {
            final int rec = ((Integer) this.index.get(key)).intValue();
            return this.getRecord(rec);
        }
        return null;
    }

    public final int getRecordId(final String key) {
        // -1 marks a missing key; RMS record ids start at 1.
        return this.index.containsKey(key) ? ((Integer) this.index.get(key)).intValue() : -1;
    }

    /**
     * Reads the record under key as a short count followed, per entry, by a UTF name, an int
     * length and that many bytes, the layout saveMap writes. A null map, a missing key or any read
     * error stops quietly, leaving the entries read so far in map.
     */
    @SuppressWarnings("unchecked")
    public final void loadMap(final String key, final Hashtable map) {
        try {
            if (map != null) {
                final byte[] b = this.get(key);
                if (b != null) {
                    final ByteArrayInputStream bais = new ByteArrayInputStream(b);
                    final DataInputStream dis = new DataInputStream(bais);
                    final short numberRecord = dis.readShort();
                    for (int i = 0; i < numberRecord; i++) {
                        final String rec = dis.readUTF();
                        final int len = dis.readInt();
                        final byte[] data = new byte[len];
                        dis.read(data);
                        map.put(rec, data);
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Serializes map in the layout loadMap reads and stores it through put, which adds a record
     * and saves the index for a new key, or overwrites the existing record.
     */
    @SuppressWarnings("unchecked")
    public final void saveMap(final String key, final Hashtable map) throws RecordStoreException {
        try {
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            final DataOutputStream dos = new DataOutputStream(baos);
            dos.writeShort(map.size());
            final Enumeration keys = map.keys();
            while (keys.hasMoreElements()) {
                // An entry whose cast or write fails is skipped and the loop goes on to the next
                // key.
                try {
                    final String rec = (String) keys.nextElement();
                    final byte[] data = (byte[]) map.get(rec);
                    dos.writeUTF(rec);
                    dos.writeInt(data.length);
                    dos.write(data, 0, data.length);
                } catch (Exception ex) {
                }
            }
            this.put(key, baos.toByteArray());
        } catch (java.io.IOException ex) {
        }
    }

    /**
     * Returns null when the id is invalid or the store cannot be read.
     */
    public final byte[] getRecord(final int rec) {
        byte[] data = null;
        try {
            data = this.dataStore.getRecord(rec);
        } catch (Exception ex) {
        }
        return data;

    }

    public final Hashtable getAllRecords() throws RecordStoreNotOpenException {
        final Hashtable recs = new Hashtable();
        try {
            // Ids come straight from the data store, so a record is listed whether or not a key in
            // the index points to it.
            final RecordEnumeration re = this.dataStore.enumerateRecords(null, null, false);
            try {
                while (re.hasNextElement()) {
                    final int i = re.nextRecordId();
                    final byte[] data = this.dataStore.getRecord(i);
                    recs.put(new Integer(i), data);
                }
            } finally {
                // Releases the enumeration even when a read fails; the outer catch then returns
                // the records gathered so far.
                re.destroy();
            }
        } catch (Exception ex) {
        }
        return recs;
    }

    /**
     * The index record holds a short count and, per entry, a UTF key and a short record id. Any
     * failure yields the entries read so far, so a new or unreadable index store opens as empty.
     */
    @SuppressWarnings("unchecked")
    private Hashtable loadIndex(final String name) {
        final Hashtable imap = new Hashtable();
        try {
            if (this.indexStore.getNumRecords() > 0) {
                // The index always lives in record 1, the id RMS gives the first record of a new
                // store, matching saveIndex.
                final byte[] b = this.indexStore.getRecord(1);
                if (b != null) {
                    final ByteArrayInputStream bais = new ByteArrayInputStream(b);
                    final DataInputStream dis = new DataInputStream(bais);
                    final int size = dis.readShort();
                    for (int i = 0; i < size; i++) {
                        final String key = dis.readUTF();
                        final short rec = dis.readShort();
                        imap.put(key, new Integer(rec));
                    }
                    dis.close();
                    bais.close();
                }
            }
        } catch (Exception ex) {
        }
        return imap;
    }

    /**
     * Writes the whole index as one record and returns null on success, or the failure instead of
     * throwing, so each caller decides whether to rethrow.
     */
    @SuppressWarnings("unchecked")
    private final RecordStoreException saveIndex() {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        final DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeShort(this.index.size());
            final Enumeration keys = this.index.keys();
            while (keys.hasMoreElements()) {
                final String key = (String) keys.nextElement();
                final Integer rec = (Integer) this.index.get(key);
                dos.writeUTF(key);
                dos.writeShort(rec.intValue());
            }
            dos.flush();
            final byte[] data = baos.toByteArray();
            // An empty index store gets its first record added as id 1; after that, record 1 is
            // overwritten.
            if (this.indexStore.getNumRecords() == 0) {
                this.indexStore.addRecord(data, 0, data.length);
            } else {
                this.indexStore.setRecord(1, data, 0, data.length);
            }
            return null;
        } catch (Exception ex) {
            // Other exceptions are wrapped with their text so the return type stays
            // RecordStoreException.
            return ex instanceof RecordStoreException ? (RecordStoreException) ex
                    : new RecordStoreException(ex.toString());
        }
    }
}
