package app.model;

import java.util.Vector;

import app.text.RichTextBlock;

/**
 * The state of one activity or special map, kept in GameScreen.fameCache under its id: the
 * lines shown at the top of the map, notices and times, the player's side or the activity's
 * phase, and the data of the digging activity (map 27).
 */

public class Packet {

    private int id;
    private RichTextBlock[] blocks;
    private RichTextBlock titleBlock;
    private String notice;
    private int targetId;
    private long protectEndTime;
    private long endTime;
    private long remainingTime;
    private int side;
    private int country;
    private int[][] entries;
    private int count;
    private Vector items;
    private long time;
    private int page;

    /**
     * Returns the activity or map id.
     */

    public int getId() {
        return id;
    }

    /**
     * Sets the activity or map id.
     */

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns the lines shown in turn at the top of the map.
     */

    public RichTextBlock[] getBlocks() {
        return blocks;
    }

    /**
     * Sets the lines shown in turn at the top of the map.
     */

    public void setBlocks(RichTextBlock[] blocks) {
        this.blocks = blocks;
    }

    /**
     * Returns the line shown under them.
     */

    public RichTextBlock getTitleBlock() {
        return titleBlock;
    }

    /**
     * Sets the line shown under them.
     */

    public void setTitleBlock(RichTextBlock titleBlock) {
        this.titleBlock = titleBlock;
    }

    /**
     * Returns the notice text.
     */

    public String getNotice() {
        return notice;
    }

    /**
     * Sets the notice text.
     */

    public void setNotice(String notice) {
        this.notice = notice;
    }

    /**
     * Returns the id of the battle.
     */

    public int getTargetId() {
        return targetId;
    }

    /**
     * Sets the id of the battle.
     */

    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }

    /**
     * Returns the time the protection ends.
     */

    public long getProtectEndTime() {
        return protectEndTime;
    }

    /**
     * Sets the time the protection ends.
     */

    public void setProtectEndTime(long protectEndTime) {
        this.protectEndTime = protectEndTime;
    }

    /**
     * Returns the time the activity ends.
     */

    public long getEndTime() {
        return endTime;
    }

    /**
     * Sets the time the activity ends.
     */

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /**
     * Returns the time left when the countdown was received.
     */

    public long getRemainingTime() {
        return remainingTime;
    }

    /**
     * Sets the time left when the countdown was received.
     */

    public void setRemainingTime(long remainingTime) {
        this.remainingTime = remainingTime;
    }

    /**
     * Returns the player's side (1 or 2), or the phase of the activity (1 starting, 2 ending).
     */

    public int getSide() {
        return side;
    }

    /**
     * Sets the player's side (1 or 2), or the phase of the activity (1 starting, 2 ending).
     */

    public void setSide(int side) {
        this.side = side;
    }

    /**
     * Sets the country.
     */

    public void setCountry(int country) {
        this.country = country;
    }

    /**
     * Returns the camps of the map.
     */

    public int[][] getEntries() {
        return entries;
    }

    /**
     * Sets the camps of the map.
     */

    public void setEntries(int[][] entries) {
        this.entries = entries;
    }

    /**
     * Returns the number of tries left.
     */

    public int getCount() {
        return count;
    }

    /**
     * Sets the number of tries left.
     */

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Returns the recent names.
     */

    public Vector getItems() {
        return items;
    }

    /**
     * Sets the recent names.
     */

    public void setItems(Vector items) {
        this.items = items;
    }

    /**
     * Returns the newest time stamp of the recent names.
     */

    public long getTime() {
        return time;
    }

    /**
     * Sets the newest time stamp of the recent names.
     */

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Sets the page.
     */

    public void setPage(int page) {
        this.page = page;
    }
}
