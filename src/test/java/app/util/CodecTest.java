/*
 * Checks Codec's Base64: round trips for lengths 0 to 59, which cover every padding case and line
 * breaks; standard output; and rejection of characters outside the alphabet.
 */
package app.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CodecTest {

    @Test
    public void decodesWhatItEncodesAcrossLineBreaksAndPadding() {
        for (int n = 0; n < 60; n++) {
            byte[] data = new byte[n];
            for (int i = 0; i < n; i++) {
                // i * 37 - 128 spreads the values over the signed byte range.
                data[i] = (byte) (i * 37 - 128);
            }
            assertArrayEquals("length " + n, data, Codec.decode(Codec.encode(data)));
        }
    }

    @Test
    public void encodesStandardBase64WithALineBreakEveryFifteenGroups() {
        assertEquals("TWFu", Codec.encode("Man".getBytes()));
        assertEquals("TWE=", Codec.encode("Ma".getBytes()));
        // 48 zero bytes make 16 groups of four characters; the fifteenth ends at index 60, where
        // CRLF follows.
        String long60 = Codec.encode(new byte[48]);
        assertEquals("AAAA", long60.substring(56, 60));
        assertEquals("\r\n", long60.substring(60, 62));
    }

    @Test(expected = RuntimeException.class)
    public void rejectsCharactersOutsideTheAlphabet() {
        Codec.decode("TW*u");
    }
}
