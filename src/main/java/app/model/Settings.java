package app.model;

import java.util.Hashtable;

/**
 * A legion: the player's own one (GameScreen.guild), one shown in the legion screen, or a row
 * of a legion ranking.
 */

public class Settings {

    private Hashtable attributes = new Hashtable();
    private int id;
    private String name;
    private String label;
    private int type;
    private int level;
    private String leaderName;
    private String notice;
    private String declaration;
    private String prestige;
    private String funds;
    private int memberCount;
    private int requiredLevel;
    private int generalCount;
    private int kind;
    private int memberContribution;
    private int camp;
    private String createTime;
    private int activity;
    private int buildingLevel;
    private int region;
    private int capacity;
    private int rank;
    private int applyCount;
    private String line1Count;
    private String line2Count;
    private String line3Count;
    private int mainResist;
    private int mainResistPercent;
    private int subResist;
    private int subResistPercent;

    /**
     * Tells whether the player may manage the legion (leader or officer).
     */

    public boolean canManage() {
        return kind == 1 || kind == 2;
    }

    /**
     * Tells whether the player is a formal member of the legion (holds a position in it).
     */

    public boolean isMember() {
        return kind > 0;
    }

    /**
     * Stores a value of the ranking row under a key.
     */

    public void putAttribute(String key, String value) {
        attributes.put(key, value);
    }

    /**
     * Returns the legion id.
     */

    public int getId() {
        return id;
    }

    /**
     * Sets the legion id.
     */

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns the legion name.
     */

    public String getName() {
        return name;
    }

    /**
     * Sets the legion name.
     */

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Sets the text of the ranking row.
     */

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Returns the state of the legion (1 forming, 2 founded).
     */

    public int getType() {
        return type;
    }

    /**
     * Sets the state of the legion (1 forming, 2 founded).
     */

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Returns the legion level.
     */

    public int getLevel() {
        return level;
    }

    /**
     * Sets the legion level.
     */

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Sets the leader name.
     */

    public void setLeaderName(String leaderName) {
        this.leaderName = leaderName;
    }

    /**
     * Sets the notice.
     */

    public void setNotice(String notice) {
        this.notice = notice;
    }

    /**
     * Returns the declaration.
     */

    public String getDeclaration() {
        return declaration;
    }

    /**
     * Sets the declaration.
     */

    public void setDeclaration(String declaration) {
        this.declaration = declaration;
    }

    /**
     * Returns the prestige.
     */

    public String getPrestige() {
        return prestige;
    }

    /**
     * Sets the prestige.
     */

    public void setPrestige(String prestige) {
        this.prestige = prestige;
    }

    /**
     * Returns the funds.
     */

    public String getFunds() {
        return funds;
    }

    /**
     * Sets the funds.
     */

    public void setFunds(String funds) {
        this.funds = funds;
    }

    /**
     * Returns the number of members.
     */

    public int getMemberCount() {
        return memberCount;
    }

    /**
     * Sets the number of members.
     */

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    /**
     * Returns the level needed to join.
     */

    public int getRequiredLevel() {
        return requiredLevel;
    }

    /**
     * Sets the level needed to join.
     */

    public void setRequiredLevel(int requiredLevel) {
        this.requiredLevel = requiredLevel;
    }

    /**
     * Returns the number of famous generals.
     */

    public int getGeneralCount() {
        return generalCount;
    }

    /**
     * Sets the number of famous generals.
     */

    public void setGeneralCount(int generalCount) {
        this.generalCount = generalCount;
    }

    /**
     * Returns the player's position in the legion (1 leader, 2 officer).
     */

    public int getKind() {
        return kind;
    }

    /**
     * Sets the player's position in the legion (1 leader, 2 officer).
     */

    public void setKind(int kind) {
        this.kind = kind;
    }

    /**
     * Returns the player's contribution.
     */

    public int getMemberContribution() {
        return memberContribution;
    }

    /**
     * Sets the player's contribution.
     */

    public void setMemberContribution(int memberContribution) {
        this.memberContribution = memberContribution;
    }

    /**
     * Returns the camp of the legion.
     */

    public int getCamp() {
        return camp;
    }

    /**
     * Sets the camp of the legion.
     */

    public void setCamp(int camp) {
        this.camp = camp;
    }

    /**
     * Sets the level needed to join: field 7 of the own legion's record (reply 190), between the
     * member count and the funds, which the legion screen shows as 入会要求.
     */

    public void setMaxMembers(int requiredLevel) {
        this.requiredLevel = requiredLevel;
    }

    /**
     * Sets the time the legion was founded.
     */

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * Sets the number of applications waiting: field 11 of reply 190, which the legion screen
     * offers to its leader and officers as 参军申请[n人].
     */

    public void setWorldRank(int applyCount) {
        this.applyCount = applyCount;
    }

    /**
     * Sets the activity.
     */

    public void setActivity(int activity) {
        this.activity = activity;
    }

    /**
     * Sets the number of first line generals: field 13 of reply 190; fields 13-15, between the
     * activity and the building level, are the three lines' counts the legion screen shows as
     * 成员[一/二/三线].
     */

    public void setViceLeaderName(String line1Count) {
        this.line1Count = line1Count;
    }

    /**
     * Sets the number of second line generals: field 14 of reply 190.
     */

    public void setAnnouncement(String line2Count) {
        this.line2Count = line2Count;
    }

    /**
     * Sets the number of third line generals: field 15 of reply 190.
     */

    public void setFlagName(String line3Count) {
        this.line3Count = line3Count;
    }

    /**
     * Sets the building level.
     */

    public void setBuildingLevel(int buildingLevel) {
        this.buildingLevel = buildingLevel;
    }

    /**
     * Sets the main resistance (1-based, 0 = none): field 17 of reply 190; fields 17-20 are the
     * main and secondary resistance, each followed by its percent, as 享受能力 shows them.
     */

    public void setTechLevel(int mainResist) {
        this.mainResist = mainResist;
    }

    /**
     * Sets the main resistance's percent: field 18 of reply 190.
     */

    public void setContribution(int mainResistPercent) {
        this.mainResistPercent = mainResistPercent;
    }

    /**
     * Sets the secondary resistance (1-based, 0 = none): field 19 of reply 190.
     */

    public void setWarScore(int subResist) {
        this.subResist = subResist;
    }

    /**
     * Sets the secondary resistance's percent: field 20 of reply 190.
     */

    public void setTerritoryCount(int subResistPercent) {
        this.subResistPercent = subResistPercent;
    }

    /**
     * Sets the region.
     */

    public void setRegion(int region) {
        this.region = region;
    }

    /**
     * Sets the capacity.
     */

    public void setCapacity(int capacity) {
        this.capacity = capacity;
    }

    /**
     * Returns the rank in a ranking.
     */

    public int getRank() {
        return rank;
    }

    /**
     * The text a list shows for the row: its label.
     */

    public String toString() {
        return label;
    }

    /**
     * Returns the number of applications waiting.
     */

    public int getApplyCount() {
        return applyCount;
    }

    /**
     * Returns the number of first line generals.
     */

    public String getLine1Count() {
        return line1Count;
    }

    /**
     * Returns the number of second line generals.
     */

    public String getLine2Count() {
        return line2Count;
    }

    /**
     * Returns the number of third line generals.
     */

    public String getLine3Count() {
        return line3Count;
    }

    /**
     * Returns the main resistance (1-based, 0 = none).
     */

    public int getMainResist() {
        return mainResist;
    }

    /**
     * Returns the main resistance in percent.
     */

    public int getMainResistPercent() {
        return mainResistPercent;
    }

    /**
     * Returns the secondary resistance (1-based, 0 = none).
     */

    public int getSubResist() {
        return subResist;
    }

    /**
     * Returns the secondary resistance in percent.
     */

    public int getSubResistPercent() {
        return subResistPercent;
    }
}
