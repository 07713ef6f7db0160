/*
 * Checks TextHelper.splitString once Phone.start has run: each separator closes a piece, and any
 * text after the last separator is discarded.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import main.Phone;

public class TextHelperTest {

    @BeforeClass
    public static void phone() throws Exception {
        Phone.start();
    }

    @Test
    public void eachSeparatorEndsAPieceAndTextAfterTheLastIsDropped() {
        assertArrayEquals(new String[] {"a", "", "b"}, TextHelper.splitString("a`A5@`A5@b`A5@tail", "`A5@"));
        // With no separator in the text, no piece is ever closed, so the result is an empty array.
        assertArrayEquals(new String[0], TextHelper.splitString("no separator", "|"));
    }
}
