package app.model;

/**
 * A piece of equipment (item type 9): the stat bonuses it gives, its gem sockets and the job it
 * is made for.
 */

public class PlayerStats extends Unit {

    private int bonusAtk;
    private int baseHealth;
    private int bonusHp;
    private int bonusWit;
    private int bonusSpirit;
    private int bonusWill;
    private int bonusCharm;
    private int bonusFame;
    private int lifeStealPoints;
    private int reflectPoints;
    private int regenPoints;
    private int accuracyPoints;
    private int resistPoints;
    private int armorPiercePoints;
    private int magicResistPoints;
    private int spellHitPoints;
    private int spellPiercePoints;
    private int stamina;
    private int bonusDef;
    private int bonusSpd;
    private int weightLimit;
    private int bonusKarma;
    private int gems;
    private int gold;
    private int sprint;
    private int xp;
    private int critChancePoints;
    private int dodgeChancePoints;
    private int blockChancePoints;
    private int parryChancePoints;
    private int evadeChancePoints;
    private int counterChancePoints;
    private int critDamagePoints;
    private int bonusMight;
    private int bonusCourage;
    private int bonusHonor;
    private FlagSet[] equipment;
    private int bonusGrace;
    private int tertiary;
    private int primary;
    private int secondary;
    private int rank;
    private int powerLevel;
    private int requiredLevel;
    private String condition;
    private String iconPath;
    private int luck2;
    private int levelCap;

    /**
     * Creates an equipment item (type 9).
     */

    public PlayerStats() {
        super(9);
    }

    /**
     * Returns the attack bonus.
     */

    public int getBonusAtk() {
        return bonusAtk;
    }

    /**
     * Sets the attack bonus.
     */

    public void setBonusAtk(int bonusAtk) {
        this.bonusAtk = bonusAtk;
    }

    /**
     * Returns the equipment slot (1-based).
     */

    public int getBaseHealth() {
        return baseHealth;
    }

    /**
     * Sets the equipment slot (1-based).
     */

    public void setBaseHealth(int baseHealth) {
        this.baseHealth = baseHealth;
    }

    /**
     * Returns the durability.
     */

    public int getBonusHp() {
        return bonusHp;
    }

    /**
     * Sets the durability.
     */

    public void setBonusHp(int bonusHp) {
        this.bonusHp = bonusHp;
    }

    /**
     * Returns the wit floor.
     */

    public int getBonusWit() {
        return bonusWit;
    }

    /**
     * Sets the wit floor.
     */

    public void setBonusWit(int bonusWit) {
        this.bonusWit = bonusWit;
    }

    /**
     * Returns the spirit floor.
     */

    public int getBonusSpirit() {
        return bonusSpirit;
    }

    /**
     * Sets the spirit floor.
     */

    public void setBonusSpirit(int bonusSpirit) {
        this.bonusSpirit = bonusSpirit;
    }

    /**
     * Returns the will floor.
     */

    public int getBonusWill() {
        return bonusWill;
    }

    /**
     * Sets the will floor.
     */

    public void setBonusWill(int bonusWill) {
        this.bonusWill = bonusWill;
    }

    /**
     * Returns the charm floor.
     */

    public int getBonusCharm() {
        return bonusCharm;
    }

    /**
     * Sets the charm floor.
     */

    public void setBonusCharm(int bonusCharm) {
        this.bonusCharm = bonusCharm;
    }

    /**
     * Returns the fame floor.
     */

    public int getBonusFame() {
        return bonusFame;
    }

    /**
     * Sets the fame floor.
     */

    public void setBonusFame(int bonusFame) {
        this.bonusFame = bonusFame;
    }

    /**
     * Returns the life steal points.
     */

    public int getLifeStealPoints() {
        return lifeStealPoints;
    }

    /**
     * Sets the life steal points.
     */

    public void setLifeStealPoints(int lifeStealPoints) {
        this.lifeStealPoints = lifeStealPoints;
    }

    /**
     * Returns the reflect points.
     */

    public int getReflectPoints() {
        return reflectPoints;
    }

    /**
     * Sets the reflect points.
     */

    public void setReflectPoints(int reflectPoints) {
        this.reflectPoints = reflectPoints;
    }

    /**
     * Returns the regeneration points.
     */

    public int getRegenPoints() {
        return regenPoints;
    }

    /**
     * Sets the regeneration points.
     */

    public void setRegenPoints(int regenPoints) {
        this.regenPoints = regenPoints;
    }

    /**
     * Returns the accuracy points.
     */

    public int getAccuracyPoints() {
        return accuracyPoints;
    }

    /**
     * Sets the accuracy points.
     */

    public void setAccuracyPoints(int accuracyPoints) {
        this.accuracyPoints = accuracyPoints;
    }

    /**
     * Returns the resist points.
     */

    public int getResistPoints() {
        return resistPoints;
    }

    /**
     * Sets the resist points.
     */

    public void setResistPoints(int resistPoints) {
        this.resistPoints = resistPoints;
    }

    /**
     * Returns the armour pierce points.
     */

    public int getArmorPiercePoints() {
        return armorPiercePoints;
    }

    /**
     * Sets the armour pierce points.
     */

    public void setArmorPiercePoints(int armorPiercePoints) {
        this.armorPiercePoints = armorPiercePoints;
    }

    /**
     * Returns the magic resist points.
     */

    public int getMagicResistPoints() {
        return magicResistPoints;
    }

    /**
     * Sets the magic resist points.
     */

    public void setMagicResistPoints(int magicResistPoints) {
        this.magicResistPoints = magicResistPoints;
    }

    /**
     * Returns the spell hit points.
     */

    public int getSpellHitPoints() {
        return spellHitPoints;
    }

    /**
     * Sets the spell hit points.
     */

    public void setSpellHitPoints(int spellHitPoints) {
        this.spellHitPoints = spellHitPoints;
    }

    /**
     * Returns the spell pierce points.
     */

    public int getSpellPiercePoints() {
        return spellPiercePoints;
    }

    /**
     * Sets the spell pierce points.
     */

    public void setSpellPiercePoints(int spellPiercePoints) {
        this.spellPiercePoints = spellPiercePoints;
    }

    /**
     * Returns the stamina bonus.
     */

    public int getStamina() {
        return stamina;
    }

    /**
     * Sets the stamina bonus.
     */

    public void setStamina(int stamina) {
        this.stamina = stamina;
    }

    /**
     * Returns the defence bonus.
     */

    public int getBonusDef() {
        return bonusDef;
    }

    /**
     * Sets the defence bonus.
     */

    public void setBonusDef(int bonusDef) {
        this.bonusDef = bonusDef;
    }

    /**
     * Returns the speed bonus.
     */

    public int getBonusSpd() {
        return bonusSpd;
    }

    /**
     * Sets the speed bonus.
     */

    public void setBonusSpd(int bonusSpd) {
        this.bonusSpd = bonusSpd;
    }

    /**
     * Returns the weight limit bonus.
     */

    public int getWeightLimit() {
        return weightLimit;
    }

    /**
     * Sets the weight limit bonus.
     */

    public void setWeightLimit(int weightLimit) {
        this.weightLimit = weightLimit;
    }

    /**
     * Returns the karma bonus.
     */

    public int getBonusKarma() {
        return bonusKarma;
    }

    /**
     * Sets the karma bonus.
     */

    public void setBonusKarma(int bonusKarma) {
        this.bonusKarma = bonusKarma;
    }

    /**
     * Returns the gems bonus.
     */

    public int getGems() {
        return gems;
    }

    /**
     * Sets the gems bonus.
     */

    public void setGems(int gems) {
        this.gems = gems;
    }

    /**
     * Returns the gold bonus.
     */

    public int getGold() {
        return gold;
    }

    /**
     * Sets the gold bonus.
     */

    public void setGold(int gold) {
        this.gold = gold;
    }

    /**
     * Returns the sprint bonus.
     */

    public int getSprint() {
        return sprint;
    }

    /**
     * Sets the sprint bonus.
     */

    public void setSprint(int sprint) {
        this.sprint = sprint;
    }

    /**
     * Returns the experience bonus.
     */

    public int getXp() {
        return xp;
    }

    /**
     * Sets the experience bonus.
     */

    public void setXp(int xp) {
        this.xp = xp;
    }

    /**
     * Returns the critical chance points.
     */

    public int getCritChancePoints() {
        return critChancePoints;
    }

    /**
     * Sets the critical chance points.
     */

    public void setCritChancePoints(int critChancePoints) {
        this.critChancePoints = critChancePoints;
    }

    /**
     * Returns the dodge chance points.
     */

    public int getDodgeChancePoints() {
        return dodgeChancePoints;
    }

    /**
     * Sets the dodge chance points.
     */

    public void setDodgeChancePoints(int dodgeChancePoints) {
        this.dodgeChancePoints = dodgeChancePoints;
    }

    /**
     * Returns the block chance points.
     */

    public int getBlockChancePoints() {
        return blockChancePoints;
    }

    /**
     * Sets the block chance points.
     */

    public void setBlockChancePoints(int blockChancePoints) {
        this.blockChancePoints = blockChancePoints;
    }

    /**
     * Returns the parry chance points.
     */

    public int getParryChancePoints() {
        return parryChancePoints;
    }

    /**
     * Sets the parry chance points.
     */

    public void setParryChancePoints(int parryChancePoints) {
        this.parryChancePoints = parryChancePoints;
    }

    /**
     * Returns the evade chance points.
     */

    public int getEvadeChancePoints() {
        return evadeChancePoints;
    }

    /**
     * Sets the evade chance points.
     */

    public void setEvadeChancePoints(int evadeChancePoints) {
        this.evadeChancePoints = evadeChancePoints;
    }

    /**
     * Returns the counter chance points.
     */

    public int getCounterChancePoints() {
        return counterChancePoints;
    }

    /**
     * Sets the counter chance points.
     */

    public void setCounterChancePoints(int counterChancePoints) {
        this.counterChancePoints = counterChancePoints;
    }

    /**
     * Returns the critical damage points.
     */

    public int getCritDamagePoints() {
        return critDamagePoints;
    }

    /**
     * Sets the critical damage points.
     */

    public void setCritDamagePoints(int critDamagePoints) {
        this.critDamagePoints = critDamagePoints;
    }

    /**
     * Returns the might bonus.
     */

    public int getBonusMight() {
        return bonusMight;
    }

    /**
     * Sets the might bonus.
     */

    public void setBonusMight(int bonusMight) {
        this.bonusMight = bonusMight;
    }

    /**
     * Returns the courage bonus.
     */

    public int getBonusCourage() {
        return bonusCourage;
    }

    /**
     * Sets the courage bonus.
     */

    public void setBonusCourage(int bonusCourage) {
        this.bonusCourage = bonusCourage;
    }

    /**
     * Sets the honour bonus.
     */

    public void setBonusHonor(int bonusHonor) {
        this.bonusHonor = bonusHonor;
    }

    /**
     * Returns the gems set in the sockets.
     */

    public FlagSet[] getEquipment() {
        return equipment;
    }

    /**
     * Sets the gems set in the sockets.
     */

    public void setEquipment(FlagSet[] equipment) {
        this.equipment = equipment;
    }

    /**
     * Returns the number of gem sockets.
     */

    public int getBonusGrace() {
        return bonusGrace;
    }

    /**
     * Sets the number of gem sockets.
     */

    public void setBonusGrace(int bonusGrace) {
        this.bonusGrace = bonusGrace;
    }

    /**
     * Returns the job the item is made for (0 = any).
     */

    public int getTertiary() {
        return tertiary;
    }

    /**
     * Sets the job the item is made for (0 = any).
     */

    public void setTertiary(int tertiary) {
        this.tertiary = tertiary;
    }

    /**
     * Returns the primary forge value.
     */

    public int getPrimary() {
        return primary;
    }

    /**
     * Sets the primary forge value.
     */

    public void setPrimary(int primary) {
        this.primary = primary;
    }

    /**
     * Returns the secondary forge value.
     */

    public int getSecondary() {
        return secondary;
    }

    /**
     * Sets the secondary forge value.
     */

    public void setSecondary(int secondary) {
        this.secondary = secondary;
    }

    /**
     * Sets the icon path, drawn as the tooltip.
     */

    public void setTag(String tag) {
        setTooltip(tag);
    }

    /**
     * Sets the rank.
     */

    public void setRank(int rank) {
        this.rank = rank;
    }

    /**
     * Sets the note, drawn as the caption under the name.
     */

    public void setNote(String note) {
        setCaption(note);
    }

    /**
     * Sets the power level.
     */

    public void setPowerLevel(int powerLevel) {
        this.powerLevel = powerLevel;
    }

    /**
     * Sets the level needed to wear the item.
     */

    public void setRequiredLevel(int requiredLevel) {
        this.requiredLevel = requiredLevel;
    }

    /**
     * Sets the wearing condition.
     */

    public void setCondition(String condition) {
        this.condition = condition;
    }

    /**
     * Sets the icon path.
     */

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    /**
     * Sets the luck bonus.
     */

    public void setLuck2(int luck2) {
        this.luck2 = luck2;
    }

    /**
     * Sets the level cap.
     */

    public void setLevelCap(int levelCap) {
        this.levelCap = levelCap;
    }
}
