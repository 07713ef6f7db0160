/*
 * Checks that ArrayMap keeps one entry per key on put, replacing the value where it stands, and
 * that removeAllKeys drops every entry with that key.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ArrayMapTest {

    @Test
    public void putUnderAnIdThatIsThereReplacesItsEntryInPlace() {
        ArrayMap map = new ArrayMap(1, 1);
        map.put("7", "first");
        map.put("9", "second");
        map.put("7", "third");
        assertEquals(2, map.size());
        assertEquals("third", map.get("7"));
        assertEquals("third", map.getValue(0));
        assertEquals("9", map.getKey(1));
        assertNull(map.get("8"));
    }

    @Test
    public void removeAllKeysDropsEveryEntryOfThatId() {
        ArrayMap map = new ArrayMap();
        map.insert("1", "a", 0);
        map.insert("1", "b", 1);
        map.insert("2", "c", 1);
        // Two entries share key 1, so removing it leaves only c.
        map.removeAllKeys("1");
        assertEquals(1, map.size());
        assertEquals("c", map.firstValue());
    }
}
