/*
 * Integer formulas for stats, costs, experience and levels, each computed in float and rounded
 * half up by MathUtil.roundToInt. The type argument of the stat formulas indexes three-entry
 * factor arrays that are public and mutable, so changing an entry changes every later result. The
 * growth curves loop from 1 to the level. totalExperience and levelForExperience also call
 * cumulativeCapacity on every pass, so their work grows with the square of the levels covered.
 */
package app.util;

import java.util.Random;

public class GameFormulas {

    public static final int LEVEL_STEP = 2;
    public static final int ROUND_STEP = 2;

    public static final int HALF_POINT = 50;
    public static final int TIER_COUNT = 3;
    public static final int NO_BONUS = 0;
    public static final int FULL_PERCENT = 100;
    public static final int ZERO_OFFSET = 0;
    public static final int DOUBLE_FACTOR = 2;
    public static final int MID_THRESHOLD = 50;
    public static final int LARGE_COST = 500;
    public static final int BASE_SLOTS = 8;
    public static final int SMALL_DIVISOR = 5;
    public static final int PENALTY = -5;
    public static final int CAP_VALUE = 493;
    public static final int STEP_DIVISOR = 5;
    public static final int MAX_PERCENT = 99;



    public static int doubleValue(int a) {
        return a * 2;
    }

    public static int twice(int a) {
        return a * LEVEL_STEP - 0 * LEVEL_STEP;
    }

    /**
     * Each factor array is indexed by type 0, 1 or 2, and any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public static float[] attackFactors = {   
        1.1f, 
        1.1f, 
        1.0f  
    };

    public static float[] defenseFactors = {   
        0.6f, 
        1.0f, 
        1.3f  
    };

    public static float[] speedFactors = {   
        1.3f, 
        1.1f, 
        0.7f  
    };

    public static float[] damageFactors = {
        1.0f,
        0.8f,
        1.1f
    };

    /**
     * Here base is the array index and tier is the value scaled: tier 10 with base 1 gives
     * round(10 * 0.8) = 8.
     */
    public static int scaledDamage(int tier, int base) {
        return MathUtil.roundToInt(tier * damageFactors[base]);
    }

    /**
     * (FULL_PERCENT - level) / SMALL_DIVISOR is integer division, so level 42 adds 58 / 5 = 11 for
     * an effective 53; base 10 and type 0 then give 53 * 10 * 1.1 = 583.
     */
    public static int attackPower(int level, int base, int type) {
        return MathUtil.roundToInt(
            (level + (FULL_PERCENT - level) / SMALL_DIVISOR) * base * attackFactors[type]
        );
    }

    /**
     * Uses the same effective level, then divides by 5 at the end: level 42, base 10, type 2 gives
     * 530 * 0.7 / 5 = 74.2, so 74.
     */
    public static int speedBonus(int level, int base, int type) {
        return MathUtil.roundToInt(
            (level + (FULL_PERCENT - level) / SMALL_DIVISOR) * base * speedFactors[type] / SMALL_DIVISOR
        );
    }

    public static int defenseValue(int level, int base, int type) {
        return MathUtil.roundToInt(
            (level + (FULL_PERCENT - level) / SMALL_DIVISOR) * base * defenseFactors[type]
        );
    }

    private static Random random = new Random();

    /**
     * The tier bonus is chosen by value with inclusive bounds 10, 30, 50 and 70, giving bonuses
     * 15, 20, 25, 30 or 35, and twice levelReq is added. For example, value 45 with levelReq 12
     * gives 24 + 25 = 49.
     */
    public static int levelRequirement(int value, int levelReq) {
        int tierBonus = 0;
    
        if (value <= SMALL_DIVISOR * LEVEL_STEP) {
            tierBonus = SMALL_DIVISOR * LEVEL_STEP + 5;
        } else if (value <= 30) {
            tierBonus = SMALL_DIVISOR * LEVEL_STEP + 10;
        } else if (value <= SMALL_DIVISOR * TIER_COUNT + 35) {
            tierBonus = SMALL_DIVISOR * LEVEL_STEP + 15;
        } else if (value <= 70) {
            tierBonus = SMALL_DIVISOR * LEVEL_STEP + 20;
        } else {
            tierBonus = SMALL_DIVISOR * LEVEL_STEP + 25;
        }
    
        return levelReq * LEVEL_STEP + tierBonus;
    }    


    public static int scaleInt(int value, float multiplier) {
        return MathUtil.roundToInt(value * multiplier);
    }   

    public static int weightedValue(int a, int b, float factor) {
        return MathUtil.roundToInt(factor * a * b);
    }

    public static int minorWeightedValue(int a, int b, float factor) {
        return MathUtil.roundToInt(0.2f * factor * a * b);
    }

    public static int productValue(int a, int b, float factor) {
        return MathUtil.roundToInt(factor * a * b);
    }

    public static int offsetScaled(int a, float factor, int b) {
        return MathUtil.roundToInt(((LEVEL_STEP * SMALL_DIVISOR) + a) * factor + b);
    }

    public static int combinedValue(int value, int level, float factor, int base, int offset) {
        // The division happens in int before the cast, so value 42 gives 11. Value 42, level 3,
        // factor 1, base 4, offset 1 then gives 53 * 3 + 5 = 164.
        int div = MathUtil.roundToInt((float) ((FULL_PERCENT - value) / SMALL_DIVISOR));
        return MathUtil.roundToInt((value + div) * level * factor + base + offset);
    }

    public static int combinedLevelValue(int a, int b, float factor, int base, int c) {
        int divisor = NO_BONUS + 1;
        int div = MathUtil.roundToInt((float) ((FULL_PERCENT - a) / (SMALL_DIVISOR * divisor)));
        return MathUtil.roundToInt((a + div) * b * factor + base + c);
    }

    public static int combinedHalfValue(int a, int b, float factor, int base, int offset) {
        int div = MathUtil.roundToInt((float) ((FULL_PERCENT - a) / SMALL_DIVISOR));
        // The product is divided by 5 before base and offset are added, so the same inputs give
        // 159 / 5 + 5 = 36.8, so 37.
        return MathUtil.roundToInt((a + div) * b * factor / SMALL_DIVISOR + base + offset);
    }

    public static int sumScaled(float factor, int a, int b) {
        return MathUtil.roundToInt((b + a) * factor);
    }

    /**
     * Gives the same tiers and result as levelRequirement, but levelReq comes first and the tier
     * is picked by level.
     */
    public static int requirementFor(int levelReq, int level) {
        int tierBonus;
    
        if (level <= SMALL_DIVISOR * LEVEL_STEP) {
            tierBonus = SMALL_DIVISOR * LEVEL_STEP + 5; // 15
        } else if (level <= 30) {
            tierBonus = SMALL_DIVISOR * LEVEL_STEP + 10; // 20
        } else if (level <= SMALL_DIVISOR * TIER_COUNT + 35) {
            tierBonus = SMALL_DIVISOR * LEVEL_STEP + 15; // 25
        } else if (level <= 70) {
            tierBonus = SMALL_DIVISOR * LEVEL_STEP + 20; // 30
        } else {
            tierBonus = SMALL_DIVISOR * LEVEL_STEP + 25; // 35
        }
    
        return levelReq * LEVEL_STEP + tierBonus;
    }


    public static int compoundValue(int a, int b, float factor, int mult) {
        // compoundPower computes the same thing: a 10, b 5, factor 1, mult 2 gives 50 + 14 + 2 =
        // 66.
        return MathUtil.roundToInt(factor * a * b + 0.7f * factor * a * mult + mult);
    }

    public static int compoundPower(int a, int b, float factor, int lvlFactor) {
        return MathUtil.roundToInt(factor * a * b + 0.7f * factor * a * lvlFactor + lvlFactor);
    }

    public static int compoundPowerMinor(int a, int b, float factor, int lvlFactor) {
        return MathUtil.roundToInt(0.2f * factor * a * b + 0.14f * factor * a * lvlFactor + lvlFactor);
    }

    /**
     * Draws from round(0.9 * base) up to, but not including, that plus round(0.2 * base), so base
     * 50 gives 45 to 54. The optional multiplier and the 1.5 boost are applied afterwards.
     */
    public static int randomizedValue(int base, float multiplier, boolean boost) {
        float variance = 0.1f;
        int range = MathUtil.roundToInt(ROUND_STEP * base * variance);
        
        // A base of 2 or less makes range 0 or less, which nextInt rejects, so a width of 2 is
        // used instead; base 0 then yields 0 or 1.
        if (range <= 0) {
            range = ROUND_STEP;
        }
    
        int min = MathUtil.roundToInt(base - base * variance);
        int result = min + random.nextInt(range);
    
        if (multiplier > 0.0f) {
            result = MathUtil.roundToInt(result * multiplier);
        }
    
        if (boost) {
            result = MathUtil.roundToInt(result * 1.5f); 
        }
    
        return result;
    }    
    
    
    public static int identity(int value) {
        return value;
    }

    public static int differenceScaled(int a, int b, float percent) {
        // percent is a fraction: a 20, b 8, percent 0.25 gives 12 * 0.75 = 9. Results of 0 or
        // below become 1.
        int result = MathUtil.roundToInt((a - b) * (1f - percent));
        if (result <= 0) {
            result = 1;
        }
        return result;
    }
    

    public static int randomCost(int ofp, int odp, int tier, int gr) {
        int result = NO_BONUS;
        // ofp 0 returns 20 directly, so the division by ofp below never sees zero.
        if(ofp == 0) {
            result = 20;
        }
        else {
            int d = odp - ofp;
            if(d > SMALL_DIVISOR) {
                // (SMALL_DIVISOR + ofp) / ofp is integer division, so it is 1 for any ofp above 5.
                // For example, ofp 5, odp 12, tier 10, gr 2 gives 2 * 5 + 2 = 12.
                result = MathUtil.roundToInt(((SMALL_DIVISOR + ofp) / ofp) * (tier * 0.5f) + tier * 0.1f * gr);
            }
            else {
                d = ofp - odp;
                if(d > MID_THRESHOLD / SMALL_DIVISOR) {
                    result = random.nextInt(MID_THRESHOLD / SMALL_DIVISOR) + 1;
                }
                else {
                    d = odp - ofp;
                    // In this branch odp - ofp lies between -10 and 5 and can lower the cost: ofp
                    // 10, odp 8, tier 20, gr 1 gives 8 - 2 + 3 = 9.
                    result = MathUtil.roundToInt(tier * 0.4f + d * tier * 0.05f + tier * 0.15f * gr);
                }
            }
        }

        if(result == 0) {
            result = random.nextInt(MID_THRESHOLD / SMALL_DIVISOR) + 1;
        }
        return result;
    }

    public static int twoPercentOf(int gold) {
        return MathUtil.roundToInt(gold * 0.02f);
    }

    // scales by a random 10..30 percent
    public static int randomPercent(int value) {
        return MathUtil.roundToInt(value *
            ((random.nextInt(21) + 10) / 100f));
    }

    public static float subtract(float a, float b) {
        return a - b;
    }

    public static int weightedCost(int base, int tier, int level, float factor) {
        // tier is counted in the weighted sum and added again unscaled: base 5, tier 10, level 3,
        // factor 1 gives 50 / 5 + 10 = 20. weightedTotal and weightedRate skip the division and
        // give 60.
        return MathUtil.roundToInt((tier * 0.7f + level) * base * factor / SMALL_DIVISOR  + tier);
    }
    
    public static int weightedTotal(int base, int tier, int level, float factor) {
        return MathUtil.roundToInt((tier * 0.7f + level) * base * factor + tier);
    }
    
    public static int weightedRate(int value, int tier, int level, float factor) {
        return MathUtil.roundToInt((tier * 0.7f + level) * value * factor + tier);
    }
    

    public static int scaledSum(int a, int b, float factor) {
        return MathUtil.roundToInt((a + b) * factor);
    }

    /**
     * Level 1 sets 2 and levels 2 to 10 add 3 each (29 at level 10). Levels 11 to 20 apply (value
     * + 10) * 1.05 and 21 to 30 apply (value + 20) * 1.05, then growth is 5% per level up to 100
     * and 4% after. Level 11 gives 41; level 0 gives 0.
     */
    public static int cumulativeGrowth(int level) {
        float value = 0f;
        for (int x = 1; x <= level; x++) {
            if (x == 1) {
                value = 2f;
            } else if (x <= SMALL_DIVISOR * 2) {
                value += 3f;
            } else if (x <= 20) {
                value = (value + SMALL_DIVISOR * 2) * 1.05f;
            } else if (x <= SMALL_DIVISOR * SMALL_DIVISOR + SMALL_DIVISOR) {
                value = (value + SMALL_DIVISOR * LEVEL_STEP * 2) * 1.05f;
            } else if (x <= 100) {
                value *= 1.05f;
            } else {
                value *= 1.04f;
            }
        }
        return MathUtil.roundToInt(value);
    }
    
    /**
     * Starts at 500 for level 1, and the per-level step rises by 50 every ten levels, from 50 for
     * levels 2 to 10 up to 500 past 90. Level 10 gives 950, level 12 gives 1150, and level 0 gives
     * 0.
     */
    public static int cumulativeCost(int level) {
        float cost = 0f;
        for (int i = 1; i <= level; i++) {
            if (i == 1) {
                cost = LARGE_COST;
            } else if (i <= 10) {
                cost += 50;
            } else if (i <= 20) {
                cost += 100;
            } else if (i <= 30) {
                cost += 150;
            } else if (i <= 40) {
                cost += 200;
            } else if (i <= 50) {
                cost += 250;
            } else if (i <= 60) {
                cost += 300;
            } else if (i <= 70) {
                cost += 350;
            } else if (i <= 80) {
                cost += 400;
            } else if (i <= 90) {
                cost += 450;
            } else {
                cost += LARGE_COST;
            }
        }
        return MathUtil.roundToInt(cost);
    }    

    public static int bonusForLead(int value, int other) {
        int result = 0;   
        // The result is nonzero only when value exceeds 10 and is at most 5 above other, including
        // any value below other. Value 25 gives 60 with other 22 and 0 with other 19.
        if (value - other <= SMALL_DIVISOR && value > SMALL_DIVISOR + SMALL_DIVISOR) {    
            if (value <= 20) {    
                result = 40;            
            } else if (value <= 30) {     
                result = 60;            
            } else if (value <= 40) {
                result = 80;       
            } else {     
                result = 100;
            }       
        }                                 
        return result;                    
    }                                     
               
    public static int upgradeValue(int tier, int divisor, int contributors, int totalMembers, boolean isBoss) {
        int result = 0;

        // tier / divisor is float division, so tier 2 of 4 counts as 0.5. With contributors equal
        // to totalMembers this gives (0.1 + 0.1) * 100 = 20, or 120 for a boss.
        result = MathUtil.roundToInt(
            (
                0.1f + 
                (1 - (float) tier / divisor) * 0.2f + 
                0.2f * (contributors - totalMembers) / 100f
            ) * 100f
        );

        if (isBoss) {
            result += FULL_PERCENT;
        }

        return result;
    }

    /**
     * Sums cumulativeCapacity for levels 1 to level - 1: level 1 gives 0 and level 3 gives 100 +
     * 250 = 350.
     */
    public static int totalExperience(int level) {
        float exp = 0f;

        for (int i = 1; i <= level; i++) {
            if (i == 1) {
                exp = 0f;
            } else {
                exp += cumulativeCapacity(i - 1);
            }
        }

        return MathUtil.roundToInt(exp);
    }

    /**
     * Rebuilds the totalExperience running sum and returns the last level whose total does not
     * exceed experience: 300 gives 2, since level 3 needs 350. A negative amount returns 0.
     */
    public static int levelForExperience(int experience) {
        float currentExp = 0f;
        int maxLevel = 121;

        for (int level = 1; level <= maxLevel; level++) {
            if (level == 1) {
                currentExp = 0f;
            } else {
                currentExp += cumulativeCapacity(level - 1);
            }

            if (currentExp > experience) {
                return level - 1;
            }
        }

        return maxLevel;
    }

    /**
     * Level 1 starts at 100 and levels 2 to 10 add 150 each (1450 at level 10). Levels 11 to 20
     * apply (capacity + 500) * 1.1 and 21 to 30 apply (capacity + 1000) * 1.1, then growth is 10%
     * to level 40 and 6% after. Level 11 gives 2145.
     */
    public static int cumulativeCapacity(int level) {
        float capacity = 0f;

        for (int i = 1; i <= level; i++) {
            if (i == 1) {
                capacity = 100f;
            } else if (i <= 10) {
                capacity += 150f;
            } else if (i <= 20) {
                capacity = (capacity + 500f) * 1.1f;
            } else if (i <= 30) {
                capacity = (capacity + 1000f) * 1.1f;
            } else if (i <= 40) {
                capacity *= 1.1f;
            } else {
                capacity *= 1.06f;
            }
        }

        return MathUtil.roundToInt(capacity);
    }
}
