/*
 * Static numeric helpers shared by every caller: rolls from one java.util.Random, a separate
 * 23-bit generator kept in a static seed, half-up rounding used by GameFormulas, and parsers that
 * return zero instead of throwing.
 */
package app.util;

import java.util.Random;

public class MathUtil {
    private static Random random = new Random();

    private static int seed;

    /**
     * Rolls 0 to 99 and tests the inclusive range, so rollInRange(0, 24) is true for 25 of the 100
     * possible rolls.
     */
    public static final boolean rollInRange(int a, int b) {
        int roll = random.nextInt(100);
        return roll >= a && roll <= b;
    }

    public static final int randomInt(int a) {
        return random.nextInt(a);
    }

    public static final int nextInt(int a) {
        // Seeds from the clock on first use, and again whenever the seed is 0.
        if (seed == 0) seed = (int)System.currentTimeMillis();
        
        if (a > 0) {
            // This test is true only for powers of two, which scale a 15-bit draw by a and keep
            // the top bits: for a = 8, (8 * k) >> 15 gives 0 to 7.
            if ((a & -a) == a) {
                return (int) ((a * (long) nextBits(15)) >> 15);
            }

            int k;
            int remainder;

            do {
                k = nextBits(15);
                remainder = k % a;
            } while (k - remainder + (a - 1) < 0);

            return remainder;
        } else {
            throw new IllegalArgumentException("n must be positive");
        }
    }

    // 23-bit linear congruential step on the shared seed
    private static int nextBits(int bits) {
        final int LCG_MULTIPLIER = 6155982;
        final int LCG_INCREMENT = 5;
        final int LCG_MASK = 0x7FFFFF;
        
        int updatedSeed = seed;
        // The int product may overflow, but the mask keeps only the low 23 bits, which overflow
        // does not change.
        updatedSeed = updatedSeed * LCG_MULTIPLIER + LCG_INCREMENT;
        updatedSeed &= LCG_MASK;
        seed = updatedSeed;

        return updatedSeed >>> (23 - bits);
    }

    public static Integer toInteger(int a) {
        return new Integer(a);
    }

    public static Boolean toBoolean(boolean a) {
        return new Boolean(a);
    }

    /**
     * Halves round upward: 2.5 gives 3 and -2.5 gives -2.
     */
    public static int roundToInt(float a) {
        return (int)Math.floor(a + 0.5f);
    }

    /**
     * This parser and the two below return 0 for any failure, null text included.
     */
    public static final float parseFloat(String str) {
        try {
            return Float.parseFloat(str);
        } catch(Exception ex) {
            return 0f;
        }
    }

    public static final int parseInt(String str) {
        try {
            return Integer.parseInt(str);
        } catch(Exception ex) {
            return 0;
        }
    }

    public static final long parseLong(String str) {
        try {
            return Long.parseLong(str);
        } catch(Exception ex) {
            return 0L;
        }
    }

    /**
     * Digits map to 0 to 9 and the characters / % - + * map to 10 to 14. Any other character gives
     * char - '0', and "12/5" becomes [1, 2, 10, 5].
     */
    public static final int[] toSymbolCodes(String text) {
        char[] chars = text.toCharArray();
        int len = chars.length;
        int[] a = new int[len];

        for(int i = 0; i < len; i++) {
            if (chars[i] == '/') {
                a[i] = 10;
            }
            else if(chars[i] == '%') {
                a[i] = 11;
            }
            else if(chars[i] == '-') {
                a[i] = 12;
            }
            else if(chars[i] == '+') {
                a[i] = 13;
            }
            else if(chars[i] == '*') {
                a[i] = 14;
            }
            else {
                a[i] = chars[i] - '0';
            }
        }
        return a;
    }
}
