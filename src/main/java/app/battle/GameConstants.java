/*
 * Battle-wide limits and tunable values; MAX_LIMIT and the speed-stage bounds hold the same
 * numbers that Actor writes as literals in its clamps.
 */
package app.battle;

public class GameConstants {

    public static final int MAX_LEVEL = 50;
    public static final int MAX_LIMIT = 200000;
    public static final int MAX_SPEED_STAGE = 5;
    public static final int MIN_SPEED_STAGE = -5;
    public static final int MAX_STACKS = 8;

    public static int counter = 0;
    public static int mode = 1;
    public static int maxScore = 6000;
    public static int maxGold = 30000;
    public static int maxEnergy = 20000;
}
