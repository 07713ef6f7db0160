/*
 * Holds one actor's record (owner id, name, tile position, kind, health, team, nickname and
 * display flags) and renders it as a markup string for lists. The setters for tileX and nickname
 * also refresh the derived tileIndex, large and nickTag fields. toString joins, in order: an
 * optional prefix, an image tag from getImagePath, an optional highlight tag pair, the nickname
 * and name, a tag holding tileX and tileY, and an optional suffix.
 */
package game.sprite;

import java.util.Hashtable;

import app.util.TextHelper;
import app.game.GameScreen;
import game.ui.WorldScene;

public class Actor {
	private int ownerId;
	private String name;
	private int kind;
	private int tileY;
	private int tileX = 1;
	private int tileIndex = 1;
	private String avatar;
	private int state = 0;
	private int health;
	private boolean dead;
	private String title;
	private String roleName;
	private Hashtable attributes;
	private int screenX;
	private String prefix;
	private String suffix;
	private int team;
	private String nickname;
	private String nickTag;
	private boolean large;
	private boolean grayed;
	private String override;

	public boolean isLarge() {
		return large;
	}

	public void setScreenX(int x) {
		screenX = x;
	}

	public int getScreenX() {
		return screenX;
	}

	/**
	 * The table is created with room for 6 entries on the first put. A repeated key replaces its
	 * value, and a null key or value makes Hashtable throw NullPointerException.
	 */
	public void putAttribute(String key, String value) {
		if (attributes == null) {
			attributes = new Hashtable(6);
		}
		attributes.put(key, value);
	}

	public String getAttribute(String key) {
		if (attributes == null) {
			return null;
		}
		return (String) attributes.get(key);
	}

	public int getOwnerId() {
		return ownerId;
	}

	public int getTileY() {
		return tileY;
	}

	public String getName() {
		return name;
	}

	/**
	 * Puts nickTag in front when it is set: nickname "abc" with name "def" gives "<a>def". Without
	 * a tag the bare name comes back, even if it is null.
	 */
	public String getDisplayName() {
		if (nickTag == null) {
			return (name);
		} else {
			StringBuffer buf = new StringBuffer();
			buf.append(nickTag);
			buf.append(name);
			return (buf.toString());
		}
	}

	public String getAvatar() {
		return avatar;
	}

	public int getTileX() {
		return tileX;
	}

	public int getKind() {
		return kind;
	}

	public int getHealth() {
		return health;
	}

	public String getTitle() {
		return title;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

	/**
	 * tileIndex keeps the last decimal digit, and large marks values above 10. For example, 13
	 * gives index 3 with large set, and 10 gives index 0 with large cleared.
	 */
	public void setTileX(int tileX) {
		this.tileX = tileX;
		tileIndex = tileX % 10;
		if (tileX > 10) {
			large = true;
		} else {
			large = false;
		}
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTileY(int tileY) {
		this.tileY = tileY;
	}

	public void setOwnerId(int ownerId) {
		this.ownerId = ownerId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setHealth(int health) {
		this.health = health;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getRoleName() {
		return (roleName);
	}

	/**
	 * With a null or empty role name, the path is TextHelper.buildRoleId(kind, tileX, tileY)
	 * followed by "_h.hf". A role name "guard" gives "role/guard.hf" instead.
	 */
	public String getImagePath() {
		if (roleName == null || roleName.equals("")) {
			return (new StringBuffer().append(TextHelper.buildRoleId(kind,
					tileX, tileY)).append("_h.hf").toString());
		} else {
			return (new StringBuffer().append("role/").append(roleName)
					.append(".hf").toString());
		}
	}

	public int getState() {
		return state;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
	}

	/**
	 * The offline prefix and the grayed flag are set only if health is already 0 when this runs,
	 * whatever value is passed. The prefix replaces any earlier one.
	 */
	public void setDead(boolean dead) {
		this.dead = dead;
		if (health == 0) {
			this.prefix = "[c=a8a8a8][离线][/c]";
			grayed = true;
		}
	}

	public void setGrayed(boolean grayed) {
		this.grayed = grayed;
	}

	public void setOverride(String override) {
		this.override = override;
	}

	/**
	 * An ownerId of 0 returns the empty-slot text before override is even checked. After that, a
	 * non-null override replaces all of the generated text.
	 */
	public String toString() {
		if (ownerId == 0) {
			return "<空>";
		}
		if (override != null) {
			return (override);
		}
		StringBuffer buffer = new StringBuffer();
		if (prefix != null) {
			buffer.append(prefix);
		}
		buffer.append(new StringBuffer().append("[i=3]").append(getImagePath())
				.append("[/i]").toString());
		if (grayed) {
			buffer.append("[c=a8a8a8]");
		} else {
			// The highlight tag opens only when the actor is not grayed, ownerId equals
			// WorldScene.refreshLevel(), and team is 0 or the player's server id. The closing test
			// below repeats this condition, so change both together or the tags stop pairing.
			if (ownerId == WorldScene.refreshLevel()
					&& (team == 0 || team == GameScreen.player.getServerId())) {
				buffer.append("[c=ffff00]");
			}
		}
		if (nickname != null && !nickname.equals("")) {
			buffer.append(new StringBuffer().append("<").append(nickname).append(
					">").toString());
		}
		if (name != null) {
			buffer.append(name);
		}
		if (grayed
				|| (ownerId == WorldScene.refreshLevel() && (team == 0 || team == GameScreen.player
						.getServerId()))) {
			buffer.append("[/c]");
		}
		buffer.append(new StringBuffer().append("[l]").append(tileX).append(",")
				.append(tileY).append(",[/l]").toString());
		if (suffix != null) {
			buffer.append(suffix);
		}
		return buffer.toString();
	}

	public void setTeam(int team) {
		this.team = team;
	}

	public int getTeam() {
		return team;
	}

	/**
	 * nickTag becomes the nickname's first character inside angle brackets. A null or empty
	 * nickname clears it, which also discards any tag set through setNickTag.
	 */
	public void setNickname(String nickname) {
		this.nickname = nickname;
		if (this.nickname != null && this.nickname.length() > 0) {
			this.nickTag = new StringBuffer().append("<").append(
					nickname.substring(0, 1)).append(">").toString();
		} else {
			nickTag = null;
		}
	}

	public String getNickname() {
		return nickname;
	}

	public int getTileIndex() {
		return (tileIndex);
	}

	private String note;

	public void setNote(String note) {
		this.note = note;
	}

	// sets the tag shown before the name directly, as sent by the server
	public void setNickTag(String nickTag) {
		this.nickTag = nickTag;
	}
}
