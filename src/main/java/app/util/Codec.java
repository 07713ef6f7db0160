/*
 * Converts bytes to and from Base64 text using the standard 64-character alphabet, and to
 * uppercase hexadecimal. encode packs each three input bytes into 24 bits and emits four alphabet
 * characters, padding a one- or two-byte tail with '=' and inserting CRLF after every 60
 * characters. decode runs decodeTo, which skips whitespace between four-character groups, maps
 * characters back with base64Value and writes up to three bytes per group. The hex helpers index
 * HEX_DIGITS by each nibble.
 */
package app.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Codec {
    private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E',
            'F' };

    static final char[] BASE64_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
            .toCharArray();

    public static String encode(byte[] src) {
        int src_off = 0;
        int src_len = src.length;

        int b;
        StringBuffer buf = new StringBuffer(src.length * 3 / 2);
        int b1, b2;
        int end = src_len - 3;
        int i = src_off;
        int n = 0;
        while (i <= end) {
            // The & 0x0ff stops negative bytes from sign-extending; for example, bytes 0, 0, 1
            // give b = 1 and the output AAAB.
            b = (((src[i] & 0x0ff) << 16) | ((src[i + 1] & 0x0ff) << 8) | (src[i + 2] & 0x0ff));

            buf.append(BASE64_ALPHABET[(b >> 18) & 0x3f]);
            buf.append(BASE64_ALPHABET[(b >> 12) & 0x3f]);
            buf.append(BASE64_ALPHABET[(b >> 6) & 0x3f]);
            buf.append(BASE64_ALPHABET[b & 0x3f]);
            i += 3;
            // n counts the groups on the current line, and the CRLF follows the 15th group, so
            // lines hold 60 characters; an input that is a multiple of 45 bytes ends with a CRLF.
            if (n++ >= 14) {
                n = 0;
                buf.append("" + "\r\n");
            }
        }
        // Two leftover bytes become three characters plus '=', one leftover byte becomes two
        // characters plus '==', and none adds nothing.
        if (i == src_off + src_len - 2) {
            b1 = src[i] & 0x0ff;
            b2 = src[i + 1] & 0x0ff;
            buf.append(BASE64_ALPHABET[(b1 >> 2) & 0x3f]);
            // The low 4 bits of b1 followed by the high 4 bits of b2.
            buf.append(BASE64_ALPHABET[(b1 << 4 | b2 >> 4) & 0x3f]);
            buf.append(BASE64_ALPHABET[(b2 << 2) & 0x3f]);
            buf.append("=");
        } else if (i == src_off + src_len - 1) {
            b1 = src[i] & 0x0ff;
            buf.append(BASE64_ALPHABET[(b1 >> 2) & 0x3f]);
            buf.append(BASE64_ALPHABET[(b1 << 4) & 0x3f]);
            buf.append("==");
        }
        return buf.toString();
    }

    /**
     * '=' maps to 0 so padding contributes zero bits; any character outside the alphabet,
     * including whitespace inside a group, throws RuntimeException.
     */
    private static int base64Value(char ch) {
        if (ch >= 'A' && ch <= 'Z') {
            return ch - 'A';
        } else if (ch >= 'a' && ch <= 'z') {
            return ch - 'a' + 26;
        } else if (ch >= '0' && ch <= '9') {
            return ch - '0' + 26 + 26;
        } else {
            switch (ch) {
                case '+':
                    return 62;
                case '/':
                    return 63;
                case '=':
                    return 0;
                default:
                    throw new RuntimeException("unexpected code: " + ch);
            }
        }
    }

    /**
     * Decodes the given Base64 encoded String to a new byte array. The byte array holding the decoded data is returned.
     */

    public static byte[] decode(String s) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            decodeTo(s, bos);
        } catch (IOException e) {
            throw new RuntimeException();
        }
        byte[] decodedBytes = bos.toByteArray();
        try {
            bos.close();
            bos = null;
        } catch (IOException ex) {
            System.err.println("Error while decoding BASE64: " + ex.toString());
        }
        return decodedBytes;
    }

    /**
     * Decodes the given Base64 encoded String to the given OutputStream.
     */

    private static void decodeTo(String s, OutputStream os) throws IOException {
        int i = 0;
        int len = s.length();
        while (true) {
            // Characters at or below space are skipped only before a group, so trailing whitespace
            // ends the loop at the check below.
            while (i < len && s.charAt(i) <= ' ') {
                i++;
            }
            if (i == len) {
                break;
            }
            // Reads four characters at once, so a group cut short by the end of the string throws
            // StringIndexOutOfBoundsException.
            int tri = (base64Value(s.charAt(i)) << 18) + (base64Value(s.charAt(i + 1)) << 12)
                    + (base64Value(s.charAt(i + 2)) << 6) + (base64Value(s.charAt(i + 3)));
            os.write((tri >> 16) & 255);
            // '=' in the third position means the group held one byte, and in the fourth position
            // two bytes; either ends decoding, so anything after padding is ignored.
            if (s.charAt(i + 2) == '=') {
                break;
            }
            os.write((tri >> 8) & 255);
            if (s.charAt(i + 3) == '=') {
                break;
            }
            os.write(tri & 255);
            i += 4;
        }
    }

    /**
     * Convert byte[] to hex string.
     *
     * @param src byte[] data
     * @return hex string
     */
    public static String bytesToHex(byte[] src) {
        int size = src.length;
        char[] ret = new char[size << 1];
        int j = 0;
        for (int i = 0; i < size; i++) {
            // Masking and then an unsigned shift gives the high nibble 0 to 15 even for negative
            // bytes; byte 0xFF becomes FF and 0x0A becomes 0A.
            ret[j++] = HEX_DIGITS[(src[i] & 0xF0) >>> 4];
            ret[j++] = HEX_DIGITS[src[i] & 0x0F];
        }

        return String.valueOf(ret);
    }

    /**
     * Converts a single byte to a two-digit hex string.
     */
    public static String byteToHex(byte b) {
        char[] ret = new char[2];
        ret[0] = HEX_DIGITS[(b & 0xF0) >>> 4];
        ret[1] = HEX_DIGITS[b & 0x0F];

        return String.valueOf(ret);
    }
}
