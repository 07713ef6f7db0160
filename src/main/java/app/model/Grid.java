package app.model;

import game.sprite.Unit;

/**
 * One entry of the server list: the server's address, state and notice, and the roles the
 * account has on it.
 */

public class Grid {

    private int id;
    private int tag;
    private String name;
    private String host;
    private String path;
    private int status;
    private String ownerName;
    private int slotCount;
    private String icon;
    private String notice;
    private Unit[] roles;

    /**
     * Returns the server id.
     */

    public int getId() {
        return id;
    }

    /**
     * Sets the server id.
     */

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns the mark of the server (3 hot, 4 new).
     */

    public int getTag() {
        return tag;
    }

    /**
     * Sets the mark of the server (3 hot, 4 new).
     */

    public void setTag(int tag) {
        this.tag = tag;
    }

    /**
     * Returns the server name.
     */

    public String getName() {
        return name;
    }

    /**
     * Sets the server name.
     */

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the host of the server.
     */

    public String getHost() {
        return host;
    }

    /**
     * Sets the host of the server.
     */

    public void setHost(String host) {
        this.host = host;
    }

    /**
     * Returns the path on the host.
     */

    public String getPath() {
        return path;
    }

    /**
     * Sets the path on the host.
     */

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * Returns the state of the server (1 busy, 2 full, 5 closed).
     */

    public int getStatus() {
        return status;
    }

    /**
     * Sets the state of the server (1 busy, 2 full, 5 closed).
     */

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Sets the owner name.
     */

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    /**
     * Returns the number of role slots.
     */

    public int getSlotCount() {
        return slotCount;
    }

    /**
     * Sets the number of role slots.
     */

    public void setSlotCount(int slotCount) {
        this.slotCount = slotCount;
    }

    /**
     * Sets the icon name.
     */

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Returns the notice.
     */

    public String getNotice() {
        return notice;
    }

    /**
     * Sets the notice.
     */

    public void setNotice(String notice) {
        this.notice = notice;
    }

    /**
     * Returns the roles on the server.
     */

    public Unit[] getRoles() {
        return roles;
    }

    /**
     * Sets the roles on the server.
     */

    public void setRoles(Unit[] roles) {
        this.roles = roles;
    }
}
