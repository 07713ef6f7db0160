/*
 * Draws and drives a tabbed panel at the bottom of the screen. Each tab is a channel id from 0 to
 * 6, chosen by a layout. Each channel has its own newest-first stack of text blocks and a state
 * that decides whether its icon is dim, lit or blinking. play picks the layout and resets the
 * selection, addEntry pushes text into a channel, onKey cycles the selected tab, and draw paints
 * the whole panel each frame. offset, step and baseLevel are static, so every instance shares the
 * panel height and the slide-in progress.
 */
package app.core;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import app.game.GameScreen;
import app.model.Item;
import app.text.RichTextBlock;
import game.ui.WorldScene;
import app.util.ResourceLoader;
import app.util.TextHelper;

public class ActionBar {
  public static final int MAX_STATES = 6;
  /**
   * Indexed first by type (0 to 2) and then by the hasHelmet flag; each entry lists the channel
   * ids shown as tabs, left to right. The helmet variants put channel 6 first, the channel whose
   * text comes from GameScreen.messageHistory.
   */
  private final int[][][] layouts = {{{0, 1, 2, 3}, {6, 0, 1}},
      {{4, 0, 1, 2, 3}, {6, 4, 0, 1}},
      {{5, 0, 1, 3}, {6, 5, 0, 1}}};
  private int[] slots;
  /**
   * Number of tabs drawn: slots.length when filled, one more otherwise, the extra last tab showing
   * the rest of pImage.
   */
  private int slotCount;
  private static final int lanes = 3;
  private static final int rowHeight = 18;
  private final int columnWidth = 19;
  private final int iconWidth = 14;
  private final int iconHeight = 13;
  private static final int padding = 4;
  /**
   * Full panel height: three text lines plus the tab row; draw grows offset up to this value while
   * scrolling.
   */
  public static int maxHeight = TextHelper.fontHeight * lanes + rowHeight;
  private static int baseLevel = 0;
  private Vector[] stacks;
  private int cursor;
  /**
   * State per channel id 0 to 6, not per tab position. STATE_DONE makes draw blink the icon;
   * channel 0 starts active.
   */
  private int[] states = new int[]{1, 0, 0, 0, 0, 0, 0};
  /**
   * step counts slide-in frames from 0 to 3 and offset is the current panel height in pixels; both
   * are static.
   */
  private static int step;
  private static int offset;
  private int frame;
  public int type = 0;
  public static final int STATE_NONE = 0;
  public static final int STATE_ACTIVE = 1;
  public static final int STATE_DONE = 2;
  public boolean filled;
  public boolean enabled;
  private boolean scrolling;
  private int index;
  private int group;
  private String label;

  public ActionBar(int type, boolean toggled, boolean hasHelmet) {
    initStacks();
    play(type, toggled, hasHelmet);
  }

  /**
   * type must be 0, 1 or 2, or the layout lookup throws. When enable is false, offset becomes 0,
   * so the panel stays collapsed until onKey starts scrolling.
   */
  public void play(int type, boolean enable, boolean helmet) {
    this.type = type;
    filled = enable;
    slots = layouts[type][helmet ? 1 : 0];
    if (enable) {
      offset = baseLevel;
      slotCount = slots.length;
    } else {
      offset = 0;
      slotCount = slots.length + 1;
    }
    if (type == 1) {
      GameScreen.groupState = 1;
    } else {
      GameScreen.groupState = 0;
    }
    cursor = 0;
    // Activates the first tab's channel and demotes any other listed channel that was active;
    // STATE_DONE flags survive, so flagged channels keep blinking after a layout change.
    for (int i = 0; i < slots.length; i++) {
      if (i == 0) {
        states[slots[i]] = STATE_ACTIVE;
      } else if (states[slots[i]] == STATE_ACTIVE) {
        states[slots[i]] = STATE_NONE;
      }
    }
  }

  public void setPanelVisible(boolean toggled, boolean hasHelmet) {
    play(type, toggled, hasHelmet);
  }

  public int getHeight() {
    return offset;
  }

  public void setBaseLevel(int level) {
    baseLevel = level;
  }

  /**
   * Builds the messageHistory key used for channel 6: the bare index when group is 0 or the
   * player's own server id, otherwise group and index joined by an underscore, e.g. group 3 and
   * index 12 give "3_12".
   */
  public void setLabel(int index, int group) {
    this.index = index;
    this.group = group;

    if (group == 0 || group == GameScreen.player.getServerId()) {
      label = String.valueOf(index);
    } else {
      label = String.valueOf(group) + "_" + String.valueOf(index);
    }
  }

  /**
   * Restarts the slide-in from 0; turning scrolling off collapses the panel at once.
   */
  public void setScrolling(boolean scrolling) {
    this.scrolling = scrolling;
    ActionBar.step = 0;
    offset = 0;
  }

  public boolean isScrolling() {
    return scrolling;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  /**
   * Checks only the per-channel stacks, not messageHistory.
   */
  public boolean isEmpty() {
    if (stacks == null) {
      return true;
    }
    for (int i = 0; i < stacks.length; i++) {
      if (stacks[i] != null && stacks[i].size() > 0) {
        return false;
      }
    }
    return true;
  }

  public int getCurrentChannel() {
    return slots[cursor];
  }

  public int getCursor() {
    return cursor;
  }

  /**
   * index must be a tab position below slots.length; the previously selected channel keeps its
   * state.
   */
  public void setCursor(int index) {
    cursor = index;
    states[slots[cursor]] = STATE_ACTIVE;
  }

  public int[] getChannelIndices() {
    return slots;
  }

  public void setCurrentState(int value) {
    states[slots[cursor]] = value;
  }

  /**
   * slot is a channel id, not a tab position. A stack keeps at most three blocks, newest at index
   * 0: with [a, b, c], c is dropped and a new d gives [d, a, b]. Does nothing before initStacks.
   */
  public void addEntry(RichTextBlock card, int slot) {
    if (stacks == null || stacks[slot] == null) {
      return;
    }

    if (stacks[slot].size() > 2) {
      stacks[slot].removeElementAt(2);
    }

    stacks[slot].insertElementAt(card, 0);

    // flag the slot so its icon blinks
    if (slot != slots[cursor]) {
      states[slot] = STATE_DONE;
    }
  }

  /**
   * One stack per channel id 0 to MAX_STATES; calling it again discards all stored text.
   */
  public void initStacks() {
    stacks = new Vector[MAX_STATES + 1];
    for (int i = 0; i < stacks.length; i++) {
      stacks[i] = new Vector(lanes, lanes + 1);
    }
  }

  /**
   * Everything is placed relative to the panel top, screenHeight - offset: the tab row fills the
   * first rowHeight pixels and text starts below it.
   */
  public void draw(Graphics g) {
    // A filled panel is a black block of fixed height. Otherwise the background appears only while
    // scrolling and grows over three calls; with a maxHeight of 60, offset goes 20, 40, 60 and
    // then stays.
    if (filled) {
      g.setColor(0x000000);
      g.fillRect(0, Window.getScreenHeight() - offset, Window.getScreenWidth(), offset);
    } else {
      if (scrolling) {
        if (step < 3) {
          step++;
        }
        offset = (step * maxHeight) / 3;
        ResourceLoader.drawTiled(g, 0, Window.getScreenHeight() - offset, Window.getScreenWidth(), rowHeight, "back_l");
        if (offset > rowHeight) {
          ResourceLoader.drawTiled(g, 0, Window.getScreenHeight() - offset + rowHeight, Window.getScreenWidth(), offset - rowHeight, "back_l");
        }
      }
    }
    frame++;
    // Draws the tab row's bottom edge as three lines with a gap under the selected tab. Tab i's
    // left edge is screenWidth - (slotCount - i) * 19 - 4, so on a 176 px screen with 4 tabs, tab
    // 0 starts at 96 and the last tab at 153.
    g.setColor(0xDE841D);
    g.drawLine(0, Window.getScreenHeight() - offset + rowHeight,
               Window.getScreenWidth() - (slotCount - cursor) * columnWidth -
               padding + 1,
               Window.getScreenHeight() - offset + rowHeight);
    g.drawLine(Window.getScreenWidth() - (slotCount - cursor - 1) *
               columnWidth - padding + 1,
               Window.getScreenHeight() - offset + rowHeight, Window.getScreenWidth(),
               Window.getScreenHeight() - offset + rowHeight);
    g.setColor(0x410200);
    g.drawLine(0, Window.getScreenHeight() - offset + rowHeight - 1,
               Window.getScreenWidth() - (slotCount - cursor) * columnWidth -
               padding,
               Window.getScreenHeight() - offset + rowHeight - 1);
    g.drawLine(Window.getScreenWidth() - (slotCount - cursor - 1) *
               columnWidth - padding + 2,
               Window.getScreenHeight() - offset + rowHeight - 1,
               Window.getScreenWidth(),
               Window.getScreenHeight() - offset + rowHeight - 1);
    g.drawLine(0, Window.getScreenHeight() - offset + rowHeight + 1,
               Window.getScreenWidth() - (slotCount - cursor) * columnWidth -
               padding + 2,
               Window.getScreenHeight() - offset + rowHeight + 1);
    g.drawLine(Window.getScreenWidth() - (slotCount - cursor - 1) *
               columnWidth - padding,
               Window.getScreenHeight() - offset + rowHeight + 1,
               Window.getScreenWidth(),
               Window.getScreenHeight() - offset + rowHeight + 1);
    // Separators at each tab's left edge; the two that bound the selected tab (cursor and cursor +
    // 1) are orange, the rest grey.
    for (int i = 0; i < slotCount; i++) {
      if (i == cursor || i == cursor + 1) {
        g.setColor(0xDE841D);
        g.drawLine(Window.getScreenWidth() -
                   (slotCount - i) * columnWidth - padding + 1,
                   Window.getScreenHeight() - offset,
                   Window.getScreenWidth() - (slotCount - i) *
                   columnWidth - padding + 1,
                   Window.getScreenHeight() -
                   offset + rowHeight - 1);
        g.setColor(0x410200);
        g.drawLine(Window.getScreenWidth() - (slotCount - i) *
                   columnWidth - padding,
                   Window.getScreenHeight() - offset,
                   Window.getScreenWidth() - (slotCount - i) *
                   columnWidth - padding,
                   Window.getScreenHeight() -
                   offset + rowHeight - 1);
        g.drawLine(Window.getScreenWidth() - (slotCount - i) *
                   columnWidth - padding + 2,
                   Window.getScreenHeight() - offset,
                   Window.getScreenWidth() - (slotCount - i) *
                   columnWidth - padding + 2,
                   Window.getScreenHeight() -
                   offset + rowHeight - 1);

      } else {
        g.setColor(0xCCCCCC);
        g.drawLine(Window.getScreenWidth() - (slotCount - i) *
                   columnWidth - padding + 1,
                   Window.getScreenHeight() - offset,
                   Window.getScreenWidth() - (slotCount - i) *
                   columnWidth - padding + 1,
                   Window.getScreenHeight() -
                   offset + rowHeight - 1);
        g.setColor(0x000000);
        g.drawLine(Window.getScreenWidth() - (slotCount - i) *
                   columnWidth - padding,
                   Window.getScreenHeight() - offset,
                   Window.getScreenWidth() - (slotCount - i) *
                   columnWidth - padding,
                   Window.getScreenHeight() -
                   offset + rowHeight - 1);
        g.drawLine(Window.getScreenWidth() - (slotCount - i) *
                   columnWidth - padding + 2,
                   Window.getScreenHeight() - offset,
                   Window.getScreenWidth() - (slotCount - i) *
                   columnWidth - padding + 2,
                   Window.getScreenHeight() -
                   offset + rowHeight - 1);
      }
    }
    // Three 34 by 13 labels at x 4, 44 and 84, plus a fourth at 124 when channel 6 is selected. On
    // maps 29, 37, 38, 25 and 73 with a fameCache entry under that id, the third label comes from
    // row 39 of chatImage instead of row 26.
    if ((WorldScene.map.getId() == 29 && GameScreen.fameCache.get(String.valueOf(29)) !=
         null) || (WorldScene.map.getId() == 37 && GameScreen.fameCache.get(String.valueOf(37)) !=
                   null) || (WorldScene.map.getId() == 38 && GameScreen.fameCache.get(String.valueOf(38)) !=
                             null) || (WorldScene.map.getId() == 25 && GameScreen.fameCache.get(String.valueOf(25)) !=
                                       null) || (WorldScene.map.getId() == 73 && GameScreen.fameCache.get(String.valueOf(73)) !=
                                                 null)) {
      g.drawRegion(Window.chatImage, 0, 0, 34, 13, 0, 4,
                   Window.getScreenHeight() - offset + 3,
                   Graphics.TOP | Graphics.LEFT);
      g.drawRegion(Window.chatImage, 0, 13, 34, 13, 0, 44,
                   Window.getScreenHeight() - offset + 3,
                   Graphics.TOP | Graphics.LEFT);
      g.drawRegion(Window.chatImage, 0, 39, 34, 13, 0, 84,
                   Window.getScreenHeight() - offset + 3,
                   Graphics.TOP | Graphics.LEFT);
      if (slots[cursor] == 6) {
        g.drawRegion(Window.chatImage, 0, 52, 34, 13, 0, 124,
                     Window.getScreenHeight() -
                     offset + 3, Graphics.TOP | Graphics.LEFT);
      }
    } else {
      g.drawRegion(Window.chatImage, 0, 0, 34, 13, 0, 4,
                   Window.getScreenHeight() - offset + 3,
                   Graphics.TOP | Graphics.LEFT);
      g.drawRegion(Window.chatImage, 0, 13, 34, 13, 0, 44,
                   Window.getScreenHeight() - offset + 3,
                   Graphics.TOP | Graphics.LEFT);
      g.drawRegion(Window.chatImage, 0, 26, 34, 13, 0, 84,
                   Window.getScreenHeight() - offset + 3,
                   Graphics.TOP | Graphics.LEFT);
      if (slots[cursor] == 6) {
        g.drawRegion(Window.chatImage, 0, 52, 34, 13, 0, 124,
                     Window.getScreenHeight() -
                     offset + 3, Graphics.TOP | Graphics.LEFT);
      }
    }
    for (int i = 0; i < slotCount; i++) {
      // The extra tab shows everything in pImage right of x 196, past 14 icons of 14 px.
      if (!filled && i == (slotCount - 1)) {
        g.drawRegion(Window.pImage, 14 * 14, 0,
                     Window.pImage.getWidth() - (14 * 14), 13,
                     0, Window.getScreenWidth() -
                     (slotCount - i) *
                     columnWidth -
                     padding + 4,
                     Window.getScreenHeight() -
                     offset + 3,
                     Graphics.TOP | Graphics.LEFT);
      } else {
        int state = slots[i];
        // pImage holds two 14 px frames per channel, dim then lit, and the state picks one;
        // channel 3 active reads from x 3 * 28 + 14 = 98. STATE_DONE alternates both frames every
        // three draws.
        if (states[state] < 2) {
          g.drawRegion(Window.pImage,
                       ((state * iconWidth) *
                        2) +
                       (states[state] * iconWidth), 0,
                       iconWidth, 13,
                       0,
                       Window.getScreenWidth() -
                       (slotCount - i) *
                       columnWidth -
                       padding + 4,
                       Window.getScreenHeight() -
                       offset + 3,
                       Graphics.TOP | Graphics.LEFT);
        } else {
          g.drawRegion(Window.pImage,
                       ((state * iconWidth) *
                        2) +
                       (((frame / 3) % 2) * iconWidth), 0,
                       iconWidth, 13,
                       0,
                       Window.getScreenWidth() -
                       (slotCount - i) *
                       columnWidth -
                       padding + 4,
                       Window.getScreenHeight() -
                       offset + 3,
                       Graphics.TOP | Graphics.LEFT);
        }
      }
    }
    // Channel 6 paints the Items stored under label, channel 1 without a guild paints popupTip,
    // and any other case paints the channel's stack. Painting stops after the first block that
    // reaches past the screen bottom.
    int yPos = Window.getScreenHeight() - offset + rowHeight;
    if (slots[cursor] == 6 && label != null) {
      Vector history = (Vector)GameScreen.messageHistory.get(label);
      if (history != null) {
        for (int i = 0; i < history.size(); i++) {
          RichTextBlock item = ((Item)history.elementAt(i)).getEntry();
          item.paint(g, padding / 2, yPos, false);
          yPos += item.getItemHeight();
          if (yPos > Window.getScreenHeight()) {
            break;
          }
        }
      }
    } else if (GameScreen.guild != null ||
               slots[cursor] != 1) {
      for (int i = 0; i < stacks[slots[cursor]].size(); i++) {
        RichTextBlock item = (RichTextBlock)stacks[slots[cursor]].elementAt(i);
        item.paint(g, padding / 2, yPos, false);
        yPos += item.getItemHeight();
        if (yPos > Window.getScreenHeight()) {
          break;
        }
      }
    } else {
      GameScreen.popupTip.paint(g, padding / 2, yPos, false);
    }
    // Four one-pixel lines above the panel top, leaving 36 px at each side for the corner images.
    g.setColor(0x651A01);
    g.drawLine(36,
               Window.getScreenHeight() - offset - 4 + 0,
               Window.getScreenWidth() - 36 -1,
               Window.getScreenHeight() - offset - 4 + 0);
    g.setColor(0xFFFDA0);
    g.drawLine(36,
               Window.getScreenHeight() - offset - 4 + 1,
               Window.getScreenWidth() - 36 -1,
               Window.getScreenHeight() - offset - 4 + 1);
    g.setColor(0xF4761C);
    g.drawLine(36,
               Window.getScreenHeight() - offset - 4 + 2,
               Window.getScreenWidth() - 36 -1,
               Window.getScreenHeight() - offset - 4 + 2);
    g.setColor(0x651A01);
    g.drawLine(36,
               Window.getScreenHeight() - offset - 4 + 3,
               Window.getScreenWidth() - 36 -1,
               Window.getScreenHeight() - offset - 4 + 3);

    g.drawRegion(Window.dialogCornerImage, 0, 0, Window.dialogCornerImage.getWidth(),
                 Window.dialogCornerImage.getHeight(), Sprite.TRANS_MIRROR_ROT270,
                 0,
                 Window.getScreenHeight() -
                 offset - 7,
                 Graphics.TOP |
                 Graphics.LEFT);
    g.drawRegion(Window.dialogCornerImage, 0, 0, Window.dialogCornerImage.getWidth(),
                 Window.dialogCornerImage.getHeight(), Sprite.TRANS_ROT90,
                 Window.getScreenWidth(),
                 Window.getScreenHeight() -
                 offset - 7,
                 Graphics.TOP | Graphics.RIGHT);

  }

  /**
   * A filled panel cycles through its tabs and wraps to the first. An unfilled panel opens on the
   * first press, then cycles; wrapping past the last tab closes it through setScrolling(false),
   * which resets offset to 0.
   */
  public void onKey(int commandKey, int flag) {
    if (commandKey == 106 || commandKey == 35) { // #
      if (filled) {
        states[slots[cursor]] = STATE_NONE;
        cursor++;
        if (cursor > slots.length - 1) {
          cursor = 0;
        }
        states[slots[cursor]] = STATE_ACTIVE;
      } else {
        if (scrolling) {
          states[slots[cursor]] = STATE_NONE;
          cursor++;
          if (cursor > slots.length - 1) {
            cursor = 0;
            setScrolling(false);
          }
          states[slots[cursor]] = STATE_ACTIVE;
        } else {
          setScrolling(true);
        }
      }
    }
  }
}
