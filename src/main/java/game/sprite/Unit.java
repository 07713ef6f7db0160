package game.sprite;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import app.core.Sprite;
import app.util.ResourceLoader;
import app.util.TextHelper;
import app.game.GameScreen;
import app.text.RichTextBlock;

public class Unit extends Actor2 {

    private int hpBonus;
    private long startTime;
    private long endTime;
    private int nameId;
    private String label3;
    private boolean selected;
    private int shortName;
    private long battleTime;
    private int baseSpeed;
    private int rank;
    private int morale;
    private int cost;
    private String resolveForm;
    private int passiveSkill;
    private String pleaseForm;
    private int strength;
    private String description;
    private int health;
    private int status = 0;
    private long timestamp;
    private int mana;
    private int[] frames;
    private String shortNameText;
    private int damage;
    private int xstart;
    private int[] sprites;
    private int attack;
    private int restTime;
    private String subText;
    private int extra2;
    private String text;
    private Vector menu;

    public static final int MODE_0 = 0;
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    public static final int MODE_3 = 3;
    public static final int MODE_4 = 4;
    public static final int MODE_5 = 5;

    private String info;
    private boolean clicked;
    private String tip;
    private int command;
    private int ystart;
    private int score;
    private String listName;
    private int ammo;
    private String image;
    private int bonus;
    private RichTextBlock item;
    private int scale;
    private int rotate;
    private int grade;
    private int defense;
    private boolean buffered;
    private boolean highlight;

    private int direction = 1;

    private String skin;
    private int offenseHere;
    private int tension;
    private int offense;
    private int reach;
    private int duration;
    private int team;
    private boolean isActive;
    private int group;
    private String nameText;
    private String nameTag;
    private boolean isDead;
    private String target;

    private Hashtable properties = new Hashtable(6);

    // last 20 positions: mirror, x, y
    protected int history[][] = new int[20][3];
    protected int counter[] = new int[3];
    protected CharacterRole subUnits[] = new CharacterRole[3];

    private int index;
    private boolean locked;
    private boolean local;

    private int drawTick;
    private int[] bobOffsets = new int[]{0, 1, 2, 1, 0};

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public boolean isDead() {
        return isDead;
    }

    public void setDead(boolean dead) {
        isDead = dead;
    }

    public int getTeam() {
        return team;
    }

    public void setTeam(int team) {
        this.team = team;
    }

    // 1 while the unit fights a local battle (BattleScene sets it), 0 otherwise
    private int battleState;

    public void setBattleState(int battleState) {
        this.battleState = battleState;
    }

    public boolean isEngaged() {
        return battleState != 0;
    }

    public final String getSkin() {
        return skin;
    }

    public final int getReach() {
        return reach;
    }

    public final void setReach(int f) {
        reach = f;
    }

    public final void setSkin(String s) {
        skin = s;
    }

    public final int getWidthValue() {
        return offenseHere;
    }

    public final void setWidthValue(int f) {
        offenseHere = f;
    }

    public final int getHeightValue() {
        return tension;
    }

    public final void setHeightValue(int f) {
        tension = f;
    }

    public final int getXOffset() {
        return offense;
    }

    public final void setXOffset(int f) {
        offense = f;
    }

    public void setProperty(String name, String value) {
        properties.put(name, value);
    }

    public String getProperty(String name) {
        return (String) properties.get(name);
    }

    public RichTextBlock getItem() {
        return item;
    }

    public void setShortNameText(String shortNameText) {
        this.shortNameText = shortNameText;
    }

    public String getShortNameText() {
        return shortNameText;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    public boolean isClicked() {
        return clicked;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getInfo() {
        return info;
    }

    public void setExtra2(int extra2) {
        this.extra2 = extra2;
    }

    public void setMenu(Vector menu) {
        this.menu = menu;
    }

    public Vector getMenu() {
        return menu;
    }

    public int getExtra2() {
        return extra2;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setRestTime(int action) {
        this.restTime = action;
    }

    public int getRestTime() {
        return restTime;
    }

    public void setSubText(String string) {
        this.subText = string;
    }

    public String getSubText() {
        return subText;
    }

    public void setSpriteIds(int[] sprites) {
        this.sprites = sprites;
    }

    public int[] getSpriteIds() {
        return sprites;
    }

    public Unit(int x, int y) {
        super(x, y, 1);
    }

    /**
     * Loads animation file paths.
     */
    public void loadStanceSprite(String roleImg, boolean isLoop) {
        String skin = TextHelper.buildRoleId(getCode(), getLevel(), getArmor());
        String spritePath = TextHelper.buildRoleKey(getCode(), getStep(), roleImg);

        String täter[] = null;
        String spritePathBin = null;
        String spritePathIndex = null;
        if (roleImg.equals(GameScreen.skillEffects[0])
            || roleImg.equals(GameScreen.skillEffects[1])) {

            if (state != 0 && !hidden) {
                if (state != 1 && state != 11 && state != 10) {
                    if (state > 1 && state < 6) {
                        täter = new String[]{
                            getImagePath(),
                            skin + "_b.hf",
                            "role/" + getStep() + "_" + direction + "_arm.hf",
                            "role/h_" + getStateCode() + ".hf"
                        };
                        ResourceLoader.preload(spritePath + "_h1");
                        spritePathBin = spritePath + "_h1.bin";
                        spritePathIndex = spritePath + "_h1_i.bin";
                    } else if (state > 5) {
                        täter = new String[]{
                            getImagePath(),
                            skin + "_b.hf",
                            "role/" + getStep() + "_" + direction + "_arm.hf",
                            "role/h_" + getStateCode() + ".hf"
                        };
                        ResourceLoader.preload(spritePath + "_h2");
                        spritePathBin = spritePath + "_h2.bin";
                        spritePathIndex = spritePath + "_h2_i.bin";
                    }
                } else {
                    täter = new String[]{
                        getImagePath(),
                        skin + "_b.hf",
                        "role/" + getStep() + "_" + direction + "_arm.hf",
                        "role/h_" + getStateCode() + ".hf"
                    };
                    ResourceLoader.preload(spritePath + "_h");
                    spritePathBin = spritePath + "_h.bin";
                    spritePathIndex = spritePath + "_h_i.bin";
                }
            } else if (frameNames != null) {
                täter = new String[]{
                    "role/" + frameNames[0] + ".hf",
                    "role/" + frameNames[1] + ".hf"
                };
                ResourceLoader.preload("role/" + frameNames[2] + "_" + roleImg);
                spritePathBin = "role/" + frameNames[2] + "_" + roleImg + ".bin";
                spritePathIndex = "role/" + frameNames[2] + "_" + roleImg + "_i.bin";
            } else {
                täter = new String[]{
                    getImagePath(),
                    skin + "_b.hf",
                    "role/" + getStep() + "_" + direction + "_arm.hf"
                };
                ResourceLoader.preload(spritePath);
                spritePathBin = spritePath + ".bin";
                spritePathIndex = spritePath + "_i.bin";
            }
        }
        super.setAnimationSet(roleImg, täter, spritePathBin, spritePathIndex, isLoop);
    }

    public void syncFrames() {
        super.syncFrames();
        for (int i = 0; i < subUnits.length; ++i) {
            if (subUnits[i] != null) {
                subUnits[i].syncFrames();
            }
        }
    }

    /**
     * Loads and starts an animation; standing and walking animations are passed on to the sub units.
     */
    public void playAnimation(String roleImg, boolean isLoop) {
        String skin = TextHelper.buildRoleId(getCode(), getLevel(), getArmor());
        String spritePath = TextHelper.buildRoleKey(getCode(), getStep(), roleImg);

        String täter[] = null;
        String spritePathBin = null;
        String spritePathIndex = null;
        if (roleImg.equals(GameScreen.skillEffects[0])
            || roleImg.equals(GameScreen.skillEffects[1])) {

            if (state != 0 && !hidden) {
                if (state != 1 && state != 11 && state != 10) {
                    if (state > 1 && state < 6) {
                        täter = new String[]{
                            getImagePath(),
                            skin + "_b.hf",
                            "role/" + getStep() + "_" + direction + "_arm.hf",
                            "role/h_" + getStateCode() + ".hf"
                        };
                        ResourceLoader.preload(spritePath + "_h1");
                        spritePathBin = spritePath + "_h1.bin";
                        spritePathIndex = spritePath + "_h1_i.bin";
                    } else if (state > 5) {
                        täter = new String[]{
                            getImagePath(),
                            skin + "_b.hf",
                            "role/" + getStep() + "_" + direction + "_arm.hf",
                            "role/h_" + getStateCode() + ".hf"
                        };
                        ResourceLoader.preload(spritePath + "_h2");
                        spritePathBin = spritePath + "_h2.bin";
                        spritePathIndex = spritePath + "_h2_i.bin";
                    }
                } else {
                    täter = new String[]{
                        getImagePath(),
                        skin + "_b.hf",
                        "role/" + getStep() + "_" + direction + "_arm.hf",
                        "role/h_" + getStateCode() + ".hf"
                    };
                    ResourceLoader.preload(spritePath + "_h");
                    spritePathBin = spritePath + "_h.bin";
                    spritePathIndex = spritePath + "_h_i.bin";
                }
            } else {
                täter = new String[]{
                    getImagePath(),
                    skin + "_b.hf",
                    "role/" + getStep() + "_" + direction + "_arm.hf"
                };
                ResourceLoader.preload(spritePath);
                spritePathBin = spritePath + ".bin";
                spritePathIndex = spritePath + "_i.bin";
            }

            super.loadAnimation(roleImg, täter, spritePathBin, spritePathIndex, isLoop);
            for (int i = 0; i < subUnits.length; ++i) {
                if (subUnits[i] != null) {
                    subUnits[i].playAnimation(roleImg, isLoop);
                }
            }
        } else if (roleImg.equals(GameScreen.skillEffects[2])
            || roleImg.equals(GameScreen.skillEffects[3])
            || roleImg.equals(GameScreen.skillEffects[4])
            || roleImg.equals(GameScreen.skillEffects[5])
            || roleImg.equals(GameScreen.skillEffects[7])
            || roleImg.equals(GameScreen.skillEffects[8])) {

            String attackFiles[] = {
                getImagePath(),
                skin + "_b.hf",
                "role/" + getStep() + "_" + direction + "_arm.hf",
                skin + "_att.hf",
                "role/" + getStep() + "_eff.hf"
            };

            ResourceLoader.preload(spritePath);

            super.loadAnimation(roleImg, attackFiles, spritePath + ".bin", spritePath + "_i.bin", isLoop);
        }
    }

    public void handleKey(int keyStates, int pointerX) {

        super.moveBy(keyStates, pointerX);
        // shift the position history by one and record the current position
        for (int i = history.length - 1; i >= 0; --i) {

            if (i == 0) {
                history[i][0] = mirror;
                history[i][1] = getX();
                history[i][2] = getY();
            } else {

                history[i][0] = history[i - 1][0];
                history[i][1] = history[i - 1][1];
                history[i][2] = history[i - 1][2];
            }
        }

        for (int i = subUnits.length - 1; i >= 0; --i) {
            if (subUnits[i] != null && history[5 + i * 4][1] != 0 && history[5 + i * 4][2] != 0) {
                subUnits[i].setMirror(history[5 + i * 4][0]);
                subUnits[i].setPosition(history[5 + i * 4][1], history[5 + i * 4][2]);
            }
        }
    }

    private void updateRecord() {

        for (int i = 0; i < history.length; ++i) {

            if (i == 0) {
                history[i][0] = mirror;
                history[i][1] = getX();
                history[i][2] = getY();
            } else {

                history[i][0] = history[i - 1][0];
                history[i][1] = history[i - 1][1];
                history[i][2] = history[i - 1][2] - 1;
            }
        }
    }

    public void moveTo(int x, int y) {
        setPosition(x, y);
        for (int i = subUnits.length - 1; i >= 0; --i) {
            if (subUnits[i] != null && history[5 + i * 4][1] != 0 && history[5 + i * 4][2] != 0) {
                subUnits[i].setMirror(history[5 + i * 4][0]);
                subUnits[i].setPosition(history[5 + i * 4][1], history[5 + i * 4][2]);
            }
        }
    }

    public void setPosition(int x, int y) {

        super.setPosition(x, y);
        updateRecord();
    }

    public void setSubUnit(CharacterRole subunit, int index) {
        subunit.setMirror(mirror);
        if (history[5 + index * 4][1] == 0 || history[5 + index * 4][2] == 0) {
            subunit.setPosition(
                getX(),
                getY());
        } else {

            subunit.setMirror(history[5 + index * 4][0]);
            subunit.setPosition(
                history[5 + index * 4][1],
                history[5 + index * 4][2]);
        }

        subUnits[index] = subunit;
    }

    /**
     * Clears sub units.
     */
    public void clearSubUnits() {
        subUnits = null;
        subUnits = new CharacterRole[3];
    }

    public CharacterRole[] getSubUnits() {
        return subUnits;
    }

    public int getHpBonus() {
        return hpBonus;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getTip() {
        return tip;
    }

    public int getNameId() {
        return nameId;
    }

    public int getShortName() {
        return shortName;
    }

    public int getRank() {
        return rank;
    }

    public String getLabel3() {
        return label3;
    }

    public int getMorale() {
        return morale;
    }

    public void setCostValue(int cost) {
        this.cost = cost;
    }

    public int getCostValue() {
        return cost;
    }

    public String getResolveForm() {
        return resolveForm;
    }

    public String getDescription() {
        return description;
    }

    public void setHpBonus(int hpBonus) {
        this.hpBonus = hpBonus;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public void setNameId(int nameId) {
        this.nameId = nameId;
    }

    public void setShortName(int shortName) {
        this.shortName = shortName;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setLabel3(String label3) {
        this.label3 = label3;
    }

    public void setMorale(int morale) {
        this.morale = morale;
    }

    public void setPleaseForm(String code) {
        this.pleaseForm = code;
    }

    public String getPleaseForm() {
        return pleaseForm;
    }

    public void setResolveForm(String form) {
        this.resolveForm = form;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getHealth() {
        return health;
    }

    public void setHealth(int health) {
        this.health = health;
    }

    public int getBaseSpeed() {
        return baseSpeed;
    }

    public void setBaseSpeed(int number) {
        this.baseSpeed = number;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setMana(int mana) {
        this.mana = mana;
    }

    public int getMana() {
        return mana;
    }

    public void setFrames(int[] frames) {
        this.frames = frames;
    }

    public int[] getFrames() {
        return frames;
    }

    public void setCommand(int command) {
        this.command = command;
    }

    public int getCommand() {
        return command;
    }

    public void setXStart(int x) {
        this.xstart = x;
    }

    public void setYStart(int y) {
        this.ystart = y;
    }

    public void setBonus(int bonus) {
        this.bonus = bonus;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setPassiveSkill(int passiveSkill) {
        this.passiveSkill = passiveSkill;
    }

    public void setStrength(int strength) {
        this.strength = strength;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setListName(String listName) {
        this.listName = listName;
    }

    public void setAmmo(int count) {
        this.ammo = count;
    }

    public void setImage(String name) {
        this.image = name;
    }

    public void setAttack(int attack) {
        this.attack = attack;
    }

    public void setDirection(int direction) {
        if (direction == 0) {
            direction = 1;
        }
        this.direction = direction;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public void setRotate2(int rotate) {
        this.rotate = rotate;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public void setDefense(int defense) {
        this.defense = defense;
    }

    public void setBuffered(boolean buffered) {
        this.buffered = buffered;
    }

    public int getXStart() {
        return xstart;
    }

    public int getYStart() {
        return ystart;
    }

    public int getBonus() {
        return bonus;
    }

    public int getIndex() {
        return index;
    }

    public boolean isLocked() {
        return locked;
    }

    public int getPassiveSkill() {
        return passiveSkill;
    }

    public int getStrength() {
        return strength;
    }

    public int getScore() {
        return score;
    }

    public String getListName() {
        return listName;
    }

    public int getAmmo() {
        return ammo;
    }

    public String getImage() {
        return image;
    }

    public int getAttack() {
        return attack;
    }

    public int getDirection() {
        return direction;
    }

    public String getTarget() {
        return target;
    }

    public int getScale2() {
        return scale;
    }

    public int getRotate2() {
        return rotate;
    }

    public int getGrade() {
        return grade;
    }

    public int getDefense() {
        return defense;
    }

    public boolean isBuffered() {
        return buffered;
    }

    public boolean isLeftRightClicked() {
        return status == 1 || status == 2 || status == 3;
    }

    public void tickIdle() {

    }

    public String[] getRequiredPaths() {
        return new String[]{
            GameScreen.skillEffects[0],
            GameScreen.skillEffects[1],
            GameScreen.skillEffects[2],
            GameScreen.skillEffects[3],
            GameScreen.skillEffects[4],
            GameScreen.skillEffects[5],
            GameScreen.skillEffects[7],
            GameScreen.skillEffects[8]};
    }

    public Unit copy() {
        Unit item = new Unit(getWidth(), getHeight());
        item.clearFlags();
        item.setId(getId());
        item.setLabel(getLabel());
        item.setLevel(getLevel());
        item.setCode(getCode());
        item.setLuck(getLuck());
        item.setArmor(getArmor());
        item.setDirection(getDirection());
        item.setWeight(getWeight());
        item.setIntelligence(item.getWeight());
        item.setDexterity(getDexterity());
        item.setSight(getSight());
        item.setEndurance(getEndurance());
        item.setVitality(getVitality());
        item.setMaxVitality(item.getVitality());
        item.setHearts(getHearts());
        item.setHp(getWeight());
        item.setStamina(getLuck());
        item.setAgility(getAgility());
        item.setAccuracy(getAccuracy());
        item.setDodge(getDodge());
        item.setBlock(getBlock());
        item.setParry(getParry());
        item.setRecovery(getRecovery());
        item.setRange(getRange());
        item.setMoveRange(getMoveRange());
        item.setExperience(getExperience());
        item.setNextExperience(getNextExperience());
        item.setGold(getGold());
        item.setSkillIds(getSkillIds());
        item.setSkillLevels(getSkillLevels());
        item.setEquipment(getEquipment());
        item.setInventory(getInventory());
        item.setCamp(getCamp());
        item.setAttributes(getAttributes());
        item.setStyle(getStyle());
        item.setLocked(isLocked());
        ResourceLoader.load(this, true, 2);
        item.loadStanceSprite(GameScreen.skillEffects[0], true);
        item.setRotate2(getRotate2());
        item.setScale(getScale());
        for (int i = 0; i < subUnits.length; ++i) {
            if (subUnits[i] != null) {
                item.subUnits[i] = subUnits[i].copy();
            }
        }
        item.setMorale(getMorale());
        item.setCostValue(getCostValue());
        item.setBonus(getBonus());
        item.setHaste(getHaste());
        item.setWisdom(getWisdom());
        item.setFortune(getFortune());
        item.setView(getView());
        item.setCrit(getCrit());
        item.setFirepower(getFirepower());
        item.setMastery(getMastery());
        item.setEvasion(getEvasion());
        item.setPower(getPower());
        item.setVigor(getVigor());
        item.setFocus(getFocus());
        item.setWarfare(getWarfare());
        item.setResistance(getResistance());
        item.setToughness(getToughness());
        item.setCharm(getCharm());
        item.setFame(getFame());
        item.setPrestige(getPrestige());
        return item;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    public void setLocal(boolean me) {

        this.local = me;
    }

    public void paint(Graphics g) {
        super.paint(g);

        int positionY = 34;
        if (state > 0) {
            positionY = 46;
        }

        ++drawTick;

        if (local) {
            // bobbing marker above the own unit
            g.drawRegion(ResourceLoader.loadImage("r/me.hf")
                , 17 * bobOffsets[drawTick % 5]
                , 0
                , 17
                , 22
                , 0, getX() + Sprite.getCameraX()
                , getY() + Sprite.layoutCentered() - positionY
                - (getLabel3() == null ? TextHelper.fontHeight : TextHelper.fontHeight * 2)
                + 4
                , Graphics.HCENTER | Graphics.BOTTOM);
        }

        if (enabled && visible2) {

            if (getLabel3() != null
                && (((depth == 0 || depth == 1) && local) || depth == 2 || depth == 3)) {
                g.setFont(TextHelper.font);
                g.setColor(0x000000);
                g.drawString(getLabel3(), getX() + Sprite.getCameraX() + 1, getY() + Sprite.layoutCentered() - positionY - TextHelper.fontHeight, Graphics.HCENTER | Graphics.BOTTOM);
                g.drawString(getLabel3(), getX() + Sprite.getCameraX(), getY() + Sprite.layoutCentered() - positionY - TextHelper.fontHeight - 1, Graphics.HCENTER | Graphics.BOTTOM);
                if (selected) {

                    g.setColor(0x33ffff);
                } else {
                    g.setColor(0xffff00);
                }
                g.drawString(getLabel3(), getX() + Sprite.getCameraX(), getY() + Sprite.layoutCentered() - positionY - TextHelper.fontHeight, Graphics.HCENTER | Graphics.BOTTOM);
            }

            if (getLabel() != null) {

                if ((isDead || team == 1)) {
                    g.setFont(TextHelper.font);
                    g.setColor(0x000000);
                    g.drawString(getLabel(), getX() + Sprite.getCameraX() + 1, getY() + Sprite.layoutCentered() - positionY, Graphics.HCENTER | Graphics.BOTTOM);
                    g.drawString(getLabel(), getX() + Sprite.getCameraX(), getY() + Sprite.layoutCentered() - positionY - 1, Graphics.HCENTER | Graphics.BOTTOM);
                    g.setColor(0xff3333);
                    g.drawString(getLabel(), getX() + Sprite.getCameraX(), getY() + Sprite.layoutCentered() - positionY, Graphics.HCENTER | Graphics.BOTTOM);
                } else if (
                    ((depth == 0 || depth == 1) && local) || depth == 2 || depth == 3) {
                    g.setFont(TextHelper.font);
                    g.setColor(0x000000);
                    g.drawString(getLabel(), getX() + Sprite.getCameraX() + 1, getY() + Sprite.layoutCentered() - positionY, Graphics.HCENTER | Graphics.BOTTOM);
                    g.drawString(getLabel(), getX() + Sprite.getCameraX(), getY() + Sprite.layoutCentered() - positionY - 1, Graphics.HCENTER | Graphics.BOTTOM);
                    g.setColor(0xffff00);
                    g.drawString(getLabel(), getX() + Sprite.getCameraX(), getY() + Sprite.layoutCentered() - positionY, Graphics.HCENTER | Graphics.BOTTOM);
                }

                if (isLarge()) {
                    GameScreen.zIcon.drawFrames(g, getX() + Sprite.getCameraX()
                        - TextHelper.stringWidth(getLabel()) / 2
                        - GameScreen.zIcon.getWidth()
                        + GameScreen.zIcon.getWidth() / 2, getY() + Sprite.layoutCentered()
                        - positionY - (TextHelper.fontHeight - GameScreen.zIcon.getHeight()) / 2);
                    GameScreen.zIcon.advanceFrame();
                }
            }
        }
    }

    public void setDmg(int i) {
        damage = i;
    }

    public int getDmg() {
        return damage;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setElapsed(long elapsed) {
        this.battleTime = elapsed;
    }

    public long getElapsed() {
        return battleTime;
    }

    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
    }

    public boolean isHighlight() {
        return highlight;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public int getGroup() {
        return group;
    }

    public void setNameText(String nameText) {
        this.nameText = nameText;
        if (this.nameText != null && this.nameText.length() > 0) {
            nameTag = "<" + nameText.substring(0, 1) + ">";
        } else {
            this.nameTag = null;
        }
    }

    public String getNameText() {
        return nameText;
    }

    public String getPlainText() {
        return super.getLabel();
    }

    public String getLabel() {
        if (local || nameTag == null) {
            return super.getLabel();
        }
        return nameTag + super.getLabel();
    }

}
