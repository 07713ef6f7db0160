/*
 * Holds a role's stats and builds its animation resources, as an Actor2 created with kind 2.
 * Animation paths come from one of two sources. When frameNames is null they are derived through
 * TextHelper from the code, step, level, armor and getTier. Otherwise they come from the
 * ready-made names in frameNames. The paths then go to Actor2 through setAnimationSet or
 * loadAnimation. getRequiredPaths lists the animation names a role needs by rank, and copy uses
 * that list to load resources before giving the duplicate its first sprite set; the other members
 * are plain accessors over stat fields.
 */
package game.sprite;

import app.game.GameScreen;
import app.model.PlayerStats;
import app.util.ResourceLoader;
import app.util.TextHelper;

public class CharacterRole extends Actor2 {
    /**
     * Six role class labels, indices 0 to 5.
     */
    public static final String[] ROLE_CLASS_NAMES = new String[]{"国士", "帅才", "将才", "英才", "常人", "任务"};
    /**
     * attackBonus, morale2 and rank2 start at 0 explicitly, and copy carries all three over to the
     * duplicate.
     */
    private int attackBonus = 0;
    private int defense3;
    private int speed3;
    private int luck;
    private String weaponName;
    private int morale2 = 0;
    private int rank2 = 0;
    private int gold;
    private int karma;
    private String faction;
    private boolean male;
    private boolean active3;
    private String displayName;
    /**
     * Held by reference: setEquipment stores the caller's array itself and getEquipment returns
     * that same array, so element changes made on either side are shared.
     */
    private PlayerStats[] equipment;
    private int experience;
    private String nickname;
    private String title;

    /**
     * Coordinates go straight to Actor2 together with the kind value 2.
     */
    public CharacterRole(int x, int y) {
        super(x, y, 2);
    }

    /**
     * Only the names GameScreen.skillEffects[0] and [1] build paths; any other name reaches
     * setAnimationSet with null sheets and null bin and index paths. A built set always has three
     * sheets: getImagePath(), the "_b" sheet for the role id, and the "_arm" sheet picked by step
     * and tier.
     */
    public void loadStanceSprite(String animName, boolean flag) {
        String rolePath = TextHelper.buildRoleId(this.getCode(), this.getLevel(), this.getArmor());
        String animKey = TextHelper.buildRoleKey(this.getCode(), this.getStep(), animName);
        String[] sheetPaths = null;
        String binPath = null;
        String indexPath = null;
        if (animName.equals(GameScreen.skillEffects[0]) || animName.equals(GameScreen.skillEffects[1])) {
            if (this.frameNames == null) {
                // With step 3 and armor 37 the third sheet is "role/3_4_arm.hf", because getTier
                // gives 37 / 10 + 1 = 4.
                sheetPaths = new String[]{this.getImagePath(), rolePath + "_b.hf", "role/" + this.getStep() + "_" + this.getTier() + "_arm.hf"};
                // The animation key is preloaded, then the ".bin" frame data and "_i.bin" index
                // paths are derived from that same key.
                ResourceLoader.preload(animKey);
                binPath = animKey + ".bin";
                indexPath = animKey + "_i.bin";
            } else {
                // frameNames slots 0, 1 and 3 name the sheets and slot 2 is the prefix for the
                // frame files, so frameNames must have at least four entries here.
                sheetPaths = new String[]{"role/" + this.frameNames[0] + ".hf", "role/" + this.frameNames[1] + ".hf",
                        "role/" + this.frameNames[3] + ".hf"};
                ResourceLoader.preload("role/" + this.frameNames[2] + "_" + animName);
                binPath = "role/" + this.frameNames[2] + "_" + animName + ".bin";
                indexPath = "role/" + this.frameNames[2] + "_" + animName + "_i.bin";
            }
        }

        super.setAnimationSet(animName, sheetPaths, binPath, indexPath, flag);
    }

    /**
     * Hands its paths to loadAnimation instead of setAnimationSet. Names [0] and [1] get the same
     * three-sheet set as loadStanceSprite. Names [2] to [5] and [7] get five sheets, adding the
     * "_att" sheet and the step's "_eff" sheet. Any other name, such as [6], passes nulls.
     */
    public void playAnimation(String animName, boolean flag) {
        String rolePath = TextHelper.buildRoleId(this.getCode(), this.getLevel(), this.getArmor());
        String animKey = TextHelper.buildRoleKey(this.getCode(), this.getStep(), animName);
        String[] sheetPaths = null;
        String binPath = null;
        String indexPath = null;
        // The outer test is the negated [0]/[1] check, so those two names fall through to the
        // else-if chain at the bottom.
        if (!animName.equals(GameScreen.skillEffects[0]) && !animName.equals(GameScreen.skillEffects[1])) {
            if (animName.equals(GameScreen.skillEffects[2]) || animName.equals(GameScreen.skillEffects[3])
                    || animName.equals(GameScreen.skillEffects[4]) || animName.equals(GameScreen.skillEffects[5])
                    || animName.equals(GameScreen.skillEffects[7])) {
                if (this.frameNames == null) {
                    sheetPaths = new String[]{this.getImagePath(),
                            rolePath + "_b.hf",
                            "role/" + this.getStep() + "_" + this.getTier() + "_arm.hf",
                            rolePath + "_att.hf",
                            "role/" + this.getStep() + "_eff.hf"};
                    ResourceLoader.preload(animKey);
                    binPath = animKey + ".bin";
                    indexPath = animKey + "_i.bin";
                    super.loadAnimation(animName, sheetPaths, binPath, indexPath, flag);
                } else {
                    // With frameNames set, the five-sheet case reads slots 0, 1, 3, 4 and 5 as
                    // sheets and slot 6 as the file prefix, so frameNames must have at least seven
                    // entries.
                    sheetPaths = new String[]{"role/" + this.frameNames[0] + ".hf", "role/" + this.frameNames[1] + ".hf",
                            "role/" + this.frameNames[3] + ".hf", "role/" + this.frameNames[4] + ".hf",
                            "role/" + this.frameNames[5] + ".hf"};
                    ResourceLoader.preload("role/" + this.frameNames[6] + "_" + animName);
                    binPath = "role/" + this.frameNames[6] + "_" + animName + ".bin";
                    indexPath = "role/" + this.frameNames[6] + "_" + animName + "_i.bin";
                }
            }
        } else if (this.frameNames == null) {
            sheetPaths = new String[]{this.getImagePath(), rolePath + "_b.hf", "role/" + this.getStep() + "_" + this.getTier() + "_arm.hf"};
            ResourceLoader.preload(animKey);
            binPath = animKey + ".bin";
            indexPath = animKey + "_i.bin";
        } else {
            sheetPaths = new String[]{"role/" + this.frameNames[0] + ".hf", "role/" + this.frameNames[1] + ".hf",
                    "role/" + this.frameNames[3] + ".hf"};
            ResourceLoader.preload("role/" + this.frameNames[2] + "_" + animName);
            binPath = "role/" + this.frameNames[2] + "_" + animName + ".bin";
            indexPath = "role/" + this.frameNames[2] + "_" + animName + "_i.bin";
        }

        super.loadAnimation(animName, sheetPaths, binPath, indexPath, flag);
    }

    /**
     * Tier rises by one for every ten armor points and is capped at 10: armor 0 gives 1, armor 37
     * gives 4, armor 95 gives 10, and armor 120 would give 13, clamped to 10.
     */
    public int getTier() {
        int tier = this.getArmor() / 10 + 1;
        if (tier > 10) {
            tier = 10;
        }

        return tier;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return this.nickname;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public void setSpeed3(int value) {
        this.speed3 = value;
    }

    /**
     * Returns the speed3 field that setSpeed3 writes.
     */
    public int getSpeed2() {
        return this.speed3;
    }

    /**
     * setLuck2 and getLuck2 use this class's own luck field; setLuck and getLuck, which copy
     * calls, are inherited members, not this field.
     */
    public void setLuck2(int value) {
        this.luck = value;
    }

    public int getLuck2() {
        return this.luck;
    }

    public int getDefense3() {
        return this.defense3;
    }

    public void setDefense3(int value) {
        this.defense3 = value;
    }

    public void setWeaponName(String name) {
        this.weaponName = name;
    }

    public String getWeaponName() {
        return this.weaponName;
    }

    public void setMorale2(int value) {
        this.morale2 = value;
    }

    public int getMorale2() {
        return this.morale2;
    }

    public void setAttackBonus(int value) {
        this.attackBonus = value;
    }

    public int getAttackBonus() {
        return this.attackBonus;
    }

    public void setRank2(int value) {
        this.rank2 = value;
    }

    public void setGold(int value) {
        this.gold = value;
    }

    /**
     * Stores into karma, which getKarma returns; setLordName likewise fills the faction field read
     * by getFaction.
     */
    public void setLordId(int value) {
        this.karma = value;
    }

    public void setLordName(String faction) {
        this.faction = faction;
    }

    /**
     * Only 1 means male; 0, 2 or any other value gives false.
     */
    public void setMale(int value) {
        this.male = value == 1;
    }

    public int getRank2() {
        return this.rank2;
    }

    public int getGold() {
        return this.gold;
    }

    public int getKarma() {
        return this.karma;
    }

    public String getFaction() {
        return this.faction;
    }

    public boolean isMale() {
        return this.male;
    }

    public boolean isActive3() {
        return this.active3;
    }

    public void setActive3(boolean active) {
        this.active3 = active;
    }

    /**
     * Ranks below 5 need seven animation names, [0] to [5] plus [7]; rank 5 and above need six,
     * without [7]. Each name in either list is one that playAnimation builds paths for.
     */
    public String[] getRequiredPaths() {
        return this.getRank() < 5
                ? new String[]{GameScreen.skillEffects[0], GameScreen.skillEffects[1], GameScreen.skillEffects[2],
                GameScreen.skillEffects[3], GameScreen.skillEffects[4],
                GameScreen.skillEffects[5], GameScreen.skillEffects[7]}
                : new String[]{GameScreen.skillEffects[0], GameScreen.skillEffects[1], GameScreen.skillEffects[2],
                GameScreen.skillEffects[3], GameScreen.skillEffects[4], GameScreen.skillEffects[5]};
    }

    /**
     * Of this class's own fields, only morale2, rank2, attackBonus, gold, expToNext and
     * defenseFlat reach the duplicate. nickname, title, equipment, experience, displayName and the
     * rest keep their defaults, so toString on the copy returns null until setDisplayName is
     * called.
     */
    public CharacterRole copy() {
        CharacterRole role = new CharacterRole(this.getWidth(), this.getHeight());
        role.clearFlags();
        role.setId(this.getId());
        role.onItemSelected(this.getLabel());
        role.setLevel(this.getLevel());
        role.setCode(this.getCode());
        role.setLuck(this.getLuck());
        role.setArmor(this.getArmor());
        role.setWeight(this.getWeight());
        // Spirit is read back from the copy's weight just set, so it equals this role's weight;
        // tension below likewise takes the shield copied one line earlier.
        role.setSpirit(role.getWeight());
        role.setAgility(this.getAgility());
        role.setRange(this.getRange());
        role.setStrength(this.getStrength());
        role.setShield(this.getShield());
        role.setTension(role.getShield());
        role.setReach(this.getReach());
        role.setCooldown(this.getCooldown());
        role.setParry(this.getParry());
        role.setMana(this.getMana());
        role.setHeal(this.getHeal());
        role.setRage(this.getRage());
        role.setHealth(this.getHealth());
        role.setAttack(this.getAttack());
        role.setDefense(this.getDefense());
        role.setSpeed(this.getSpeed());
        role.setCount(this.getCount());
        role.setScale(this.getScale());
        role.setRank(this.getRank());
        role.setMorale2(this.getMorale2());
        role.setRank2(this.getRank2());
        role.setAttackBonus(this.getAttackBonus());
        role.setGold(this.getGold());
        role.setBonus(this.getBonus());
        role.setDead(this.isDead());
        role.setFrameNames(this.getFrameNames());
        role.setName(this.getName());
        role.setLabel(this.getLabel2());
        role.setSprites(this.getSprites());
        role.setVisible2(this.isVisible2());
        // Resources are loaded for this role, not the copy. When frameNames is set they are loaded
        // by frame names with the rank-based name list; otherwise they are loaded from this role
        // itself.
        if (this.getFrameNames() != null) {
            ResourceLoader.load(this.getFrameNames(), this.getRequiredPaths(), true, 2);
        } else {
            ResourceLoader.load(this, true, 2);
        }

        // The copy's sprite set for name [0] is set up only after the load call, and the second
        // batch of stats is copied after that.
        role.loadStanceSprite(GameScreen.skillEffects[0], true);
        role.setMorale(this.getMorale());
        role.setHaste(this.getHaste());
        role.setWisdom(this.getWisdom());
        role.setCharm(this.getCharm());
        role.setFortune(this.getFortune());
        role.setVigor(this.getVigor());
        role.setCrit(this.getCrit());
        role.setSight(this.getSight());
        role.setDexterity(this.getDexterity());
        role.setFocus(this.getFocus());
        role.setMastery(this.getMastery());
        role.setEvasion(this.getEvasion());
        role.setPower(this.getPower());
        role.setEndurance(this.getEndurance());
        role.setResolve(this.getResolve());
        role.setIntellect(this.getIntellect());
        role.setVitality(this.getVitality());
        role.setExpToNext(this.getExpToNext());
        role.setDefenseFlat(this.getDefenseFlat());
        return role;
    }

    public void setDisplayName(String name) {
        this.displayName = name;
    }

    /**
     * Returns displayName, which is null until setDisplayName has been called.
     */
    public String toString() {
        return this.displayName;
    }

    public void setEquipment(PlayerStats[] items) {
        this.equipment = items;
    }

    public PlayerStats[] getEquipment() {
        return this.equipment;
    }

    public void setExperience(int value) {
        this.experience = value;
    }

    public int getExperience() {
        return this.experience;
    }

    // experience still needed for the next level (升级经验)
    private int expToNext;
    // defence value (防御), shown beside attack and speed
    private int defenseFlat;
    private String skinName;
    private int maxExperience;
    private int stamina;
    private int silver;
    private int blockRate;
    private int fame;
    private int merit;
    private int honor;
    private int potential;
    private int rebirthCount;
    private int vipLevel;
    private int titleId;
    private int factionId;
    private int[] baseStats;
    private boolean inspected;
    private String ownerName;
    // id of the player who owns this deputy
    private int ownerId;
    private String spriteKey;
    private String showSign;
    private int moveSpeed;
    private String face;
    private int courage;

    public void setExpToNext(int value) {
        this.expToNext = value;
    }

    public int getExpToNext() {
        return this.expToNext;
    }

    public void setDefenseFlat(int value) {
        this.defenseFlat = value;
    }

    public int getDefenseFlat() {
        return this.defenseFlat;
    }

    public void setSkinName(String name) {
        this.skinName = name;
    }

    public void setMaxExperience(int value) {
        this.maxExperience = value;
    }

    public void setStamina(int value) {
        this.stamina = value;
    }

    public void setSilver(int value) {
        this.silver = value;
    }

    public void setBlockRate(int value) {
        this.blockRate = value;
    }

    public void setFame(int value) {
        this.fame = value;
    }

    public void setMerit(int value) {
        this.merit = value;
    }

    public void setHonor(int value) {
        this.honor = value;
    }

    public void setPotential(int value) {
        this.potential = value;
    }

    public void setRebirthCount(int value) {
        this.rebirthCount = value;
    }

    public void setVipLevel(int value) {
        this.vipLevel = value;
    }

    public void setTitleId(int value) {
        this.titleId = value;
    }

    public void setFaction(int value) {
        this.factionId = value;
    }

    public void setBaseStats(int[] stats) {
        this.baseStats = stats;
    }

    public void setInspected(boolean inspected) {
        this.inspected = inspected;
    }

    public void setOwnerName(String name) {
        this.ownerName = name;
    }

    public void setOwnerId(int id) {
        this.ownerId = id;
    }

    public int getOwnerId() {
        return this.ownerId;
    }

    public void setSprite(String key) {
        this.spriteKey = key;
    }

    public void setShowSign(String sign) {
        this.showSign = sign;
    }

    public void setMoveSpeed(int value) {
        this.moveSpeed = value;
    }

    public void setFace(String face) {
        this.face = face;
    }

    public void setCourage(int value) {
        this.courage = value;
    }
}
