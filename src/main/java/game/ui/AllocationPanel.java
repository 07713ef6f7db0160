/*
 * Shows a modal panel where four attribute scores of a unit (mode 0) or a character role (mode 1)
 * are raised or lowered point by point. Each change updates the per-stat differences through
 * GameFormulas, and paintContent draws them as arrows. In normal mode, points come from a fixed
 * pool of free points and can only be taken back down to their starting values. In reset mode,
 * every eight assigned points make one level, and the panel keeps each attribute at least as high
 * as the predicted level. A confirm dialog (id 19) leads to a network request, and onMessage
 * reacts to the server's reply.
 */
package game.ui;

import app.core.ActionListener2;
import app.core.DialogWindow;
import app.core.Window;
import app.util.GameFormulas;
import app.util.ResourceLoader;
import app.util.TextHelper;
import app.game.GameScreen;
import game.sprite.CharacterRole;
import game.sprite.Unit;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Attribute point allocation panel for a unit or a character.
 * In reset mode it previews the level that results from a new distribution.
 */
public class AllocationPanel extends ListScreen implements ActionListener2 {
    /**
     * Despite its name this is a width: the right stat column's width, built from two characters
     * of label, two six-gap spans and separators; columnX is derived from it.
     */
    private int contentHeight2;
    /**
     * Points still unassigned; in normal mode each increment takes one and each decrement returns
     * one, while in reset mode it is recomputed as predictedLevel * 8 minus the attribute total.
     */
    private int freePoints;
    /**
     * Holds the unit's step minus one and is passed to the mode 0 formulas; it stays 0 for a
     * character role.
     */
    private int maxLevel;
    private int rowHeight;
    private Image upArrowImage;
    private Image downArrowImage;
    private Image iconImage;
    private int panelY;
    private String[] attrNames;
    /**
     * Live attribute values being edited, in display order; index i matches attrNames[i].
     */
    private int[] basePoints;
    /**
     * Attribute values at construction; normal-mode decrements cannot go below these, and
     * pointDeltas is measured against them.
     */
    private int[] originalPoints;
    /**
     * Predicted change per stat row; its length must match statNames (6 in mode 0, 5 in mode 1)
     * because each recalc method fills exactly that many entries.
     */
    private int[] statDiffs;
    /**
     * Current stat values shown beside statNames; they are never recalculated here, only the
     * differences next to them are.
     */
    private int[] statValues;
    private String[] statNames;
    private int iconWidth;
    private int leftColumnWidth;
    /**
     * basePoints minus originalPoints per attribute; these four numbers are what gets submitted to
     * the server.
     */
    private int[] pointDeltas;
    /**
     * 0 for a unit, built by the Unit constructor; 1 for a character role, built by the
     * CharacterRole constructor; it selects the formula set and the request that is sent.
     */
    private int mode;
    /**
     * Set once in the normal-mode constructor path from whether any free points exist; it gates
     * the left soft key's submit action.
     */
    private boolean canSubmit;
    private int roleId;
    private int gap;
    private int panelHeight;
    /**
     * Level reached before the last reset-mode increment; when an increment pushes predictedLevel
     * past it, every attribute gets a bonus point.
     */
    private int previousLevel;
    /**
     * Level implied by the current attribute total in reset mode: the total divided by 8, rounded
     * up.
     */
    private int predictedLevel;
    private int currentLevel;
    /**
     * It can also equal rowCount, which stands for the extra reset-button row below the four
     * attributes.
     */
    private int selectedIndex5; // selected row index
    private int rowCount;
    private boolean resetMode;
    /**
     * Left margin and inter-column spacing: one third of the screen width left over after both
     * columns.
     */
    private int columnX;
    /**
     * Scale taken from the character role for the mode 1 formulas; a unit panel leaves it at 0.
     */
    private float multiplier;
    /**
     * Tells onDialogResult whether the pending confirmation with id 19 was opened from the reset
     * row rather than for submitting the allocation.
     */
    private boolean resetRequested;

    /**
     * Builds a mode 0 panel for a unit; rowIndex is the initially highlighted row and isReset
     * switches to level-preview mode.
     */
    public AllocationPanel(Window parent, int rowIndex, Unit unit, boolean isReset) {
        super(parent, null, null);
        this.leftColumnWidth = 0;
        this.contentHeight2 = 0;
        this.columnX = 0;
        this.gap = 5;
        this.iconImage = ResourceLoader.loadImage("r/j.hf");
        this.upArrowImage = ResourceLoader.loadImage("r/13.hf");
        this.downArrowImage = ResourceLoader.loadImage("r/12.hf");
        this.iconWidth = 12;
        this.rowHeight = 13;
        this.mode = 0;
        this.resetMode = isReset;
        this.currentLevel = unit.getLevel();
        // Feeds the mode 0 formulas in recalcDiffsWithCap as their cap argument.
        this.maxLevel = unit.getStep() - 1;
        this.selectedIndex5 = rowIndex;
        // Example: with chineseCharWidth 12 the left column is 12 + 12 + 15 + 1 + 12 = 52 pixels:
        // label, icon, number area and second icon.
        this.leftColumnWidth = TextHelper.chineseCharWidth + this.iconWidth + this.gap * 3 + 1 + this.iconWidth;
        this.contentHeight2 = TextHelper.chineseCharWidth * 2 + this.gap * 6 + 1 + this.gap + this.gap * 6 + 1;
        // Continuing with a 240-pixel screen: right column 24 + 30 + 1 + 5 + 30 + 1 = 91, so
        // columnX = (240 - 52 - 91 - 7) / 3 = 30.
        this.columnX = (Window.getScreenWidth() - this.leftColumnWidth - this.contentHeight2 - 6 - 1) / 3;
        // Six stat rows at a pitch of max(rowHeight, fontHeight) plus two header text lines and
        // fixed padding; with fontHeight 14 this gives 16 + 84 + 28 + 4 = 132.
        this.panelHeight = 16 + 6 * Math.max(this.rowHeight, TextHelper.fontHeight) + TextHelper.fontHeight * 2 + 4;
        // Centres the panel vertically in the screen area above the bar.
        this.panelY = (Window.getScreenHeight() - this.panelHeight - Window.barHeight) / 2;
        this.attrNames = new String[]{"\u4F53", "\u667A", "\u529B", "\u654F"};
        this.statNames = new String[]{"\u6C14\u8840", "\u7CBE\u529B", "\u653B\u51FB", "\u9632\u5FA1", "\u901F\u5EA6", "\u8D1F\u91CD"};
        this.basePoints = new int[]{unit.getConstitution(), unit.getIntelligence(), unit.getStrength(), unit.getRage()};
        // A second, separate array so that edits to basePoints leave the starting values intact
        // for delta and lower-bound checks.
        this.originalPoints = new int[]{unit.getConstitution(), unit.getIntelligence(), unit.getStrength(), unit.getRage()};
        this.statDiffs = new int[6];
        this.pointDeltas = new int[4];
        // Six values for the unit, in the same order as the six statNames entries.
        this.statValues = new int[]{unit.getWeight(), unit.getLuck(), unit.getHealth(), unit.getDefense(), unit.getMana(), unit.getDefense4()};
        this.rowCount = this.attrNames.length;
        this.freePoints = unit.getWeight2();
        // Reset mode ignores the server's free points and derives the level from the total.
        // Example: total 17 gives 17 / 8 = 2, remainder 1, so level 3, and free points become 24 -
        // 17 = 7.
        if (isReset) {
            int totalAssigned = unit.getConstitution() + unit.getIntelligence() + unit.getStrength() + unit.getRage();
            this.predictedLevel = (totalAssigned % 8 == 0) ? totalAssigned / 8 : totalAssigned / 8 + 1;
            this.previousLevel = this.predictedLevel;
            this.freePoints = this.predictedLevel * 8 - totalAssigned;
        }
        // canSubmit is only assigned here; in reset mode it stays false, and updateLabels uses the
        // reset label instead.
        if (!isReset) {
            if (this.freePoints == 0) {
                this.canSubmit = false;
            } else {
                this.canSubmit = true;
            }
        }
        // Must run after resetMode and canSubmit are known, because the left label depends on
        // both.
        this.updateLabels();
    }

    /**
     * Picks the left soft key text by priority: the reset mode label, then the submit label if
     * canSubmit holds, otherwise no label. The centre and right labels never change.
     */
    private void updateLabels() {
        if (this.resetMode) {
            super.setLeftLabel("\u91CD\u7F6E\u4E3A1\u7EA7");
        } else if (this.canSubmit) {
            super.setLeftLabel("\u63D0\u4EA4");
        } else {
            super.setLeftLabel(null);
        }
        super.setCenterLabel("\u53C2\u8003\u914D\u70B9");
        super.setRightLabel("\u8FD4\u56DE");
    }

    /**
     * Builds a mode 1 panel for a character role; it mirrors the unit constructor but stores the
     * role id and scale and shows only five stat rows.
     */
    public AllocationPanel(Window parent, CharacterRole character, boolean isReset) {
        super(parent, null, null);
        this.leftColumnWidth = 0;
        this.contentHeight2 = 0;
        this.columnX = 0;
        this.gap = 5;
        this.iconImage = ResourceLoader.loadImage("r/j.hf");
        this.upArrowImage = ResourceLoader.loadImage("r/13.hf");
        this.downArrowImage = ResourceLoader.loadImage("r/12.hf");
        this.iconWidth = 12;
        this.rowHeight = 13;
        this.resetMode = isReset;
        this.mode = 1;
        this.roleId = character.getId();
        this.currentLevel = character.getLevel();
        this.multiplier = character.getScale();
        this.leftColumnWidth = TextHelper.chineseCharWidth + this.iconWidth + this.gap * 3 + 1 + this.iconWidth;
        this.contentHeight2 = TextHelper.chineseCharWidth * 2 + this.gap * 6 + 1 + this.gap + this.gap * 6 + 1;
        this.columnX = (Window.getScreenWidth() - this.leftColumnWidth - this.contentHeight2 - 6 - 1) / 3;
        // Uses 5 instead of 6 row pitches because the character role panel has one fewer stat row.
        this.panelHeight = 16 + 5 * Math.max(this.rowHeight, TextHelper.fontHeight) + TextHelper.fontHeight * 2 + 4;
        this.panelY = (Window.getScreenHeight() - this.panelHeight - Window.barHeight) / 2;
        this.attrNames = new String[]{"\u4F53", "\u667A", "\u529B", "\u654F"};
        this.statNames = new String[]{"\u6C14\u8840", "\u7CBE\u529B", "\u653B\u51FB", "\u9632\u5FA1", "\u901F\u5EA6"};
        // Attribute order here must match the four-value request built for mode 1 in
        // onDialogResult, since pointDeltas is indexed the same way.
        this.basePoints = new int[]{character.getStrength(), character.getParry(), character.getDefense(), character.getRage()};
        this.originalPoints = new int[]{character.getStrength(), character.getParry(), character.getDefense(), character.getRage()};
        this.statDiffs = new int[5];
        this.pointDeltas = new int[4];
        this.statValues = new int[]{character.getWeight(), character.getShield(), character.getHealth(), character.getDefenseFlat(), character.getMana()};
        this.rowCount = this.attrNames.length;
        this.freePoints = character.getDefense3();
        // Same ceiling-of-total-over-8 level prediction as the unit constructor, written with an
        // explicit if/else.
        if (isReset) {
            int currentAttr = character.getStrength() + character.getParry() + character.getDefense() + character.getRage();
            if (currentAttr % 8 == 0) {
                this.predictedLevel = currentAttr / 8;
            } else {
                this.predictedLevel = currentAttr / 8 + 1;
            }
            this.previousLevel = this.predictedLevel;
            this.freePoints = this.predictedLevel * 8 - currentAttr;
        }
        if (!isReset) {
            if (this.freePoints == 0) {
                this.canSubmit = false;
            } else {
                this.canSubmit = true;
            }
        }
        this.updateLabels();
    }

    /**
     * Draws the parent underneath, a full-screen tiled backdrop, the framed panel, the header
     * numbers, the highlighted row, the attribute rows, the optional reset button and the stat
     * rows with their differences, then lets the base class paint on top.
     */
    public void paintContent(Graphics g) {
        // The parent is painted first so it stays visible behind the tiled overlay and the panel.
        this.parent.paintContent(g);
        ResourceLoader.drawTiled(g, 0, 0, Window.getScreenWidth(), Window.getScreenHeight(), "back_b");
        ResourceLoader.drawTiled(g, 2, this.panelY, Window.getScreenWidth() - 4, this.panelHeight, "back_l");
        // Four nested rectangles, each inset by one pixel with a different colour, form the panel
        // border.
        g.setColor(7346184);
        g.drawRect(2, this.panelY, Window.getScreenWidth() - 4 - 1, this.panelHeight - 1);
        g.setColor(16312424);
        g.drawRect(3, this.panelY + 1, Window.getScreenWidth() - 4 - 3, this.panelHeight - 3);
        g.setColor(8923168);
        g.drawRect(4, this.panelY + 2, Window.getScreenWidth() - 4 - 5, this.panelHeight - 5);
        g.setColor(10641979);
        g.drawRect(5, this.panelY + 3, Window.getScreenWidth() - 4 - 7, this.panelHeight - 7);
        // The frame images are placed at the panel corners using drawRegion transforms and MIDP
        // anchor values such as BOTTOM|LEFT (36) and BOTTOM|RIGHT (40).
        g.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(), Window.frameCornerImage.getHeight(), 1, 1, this.panelY + this.panelHeight - 13, 36);
        g.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(), Window.frameCornerImage.getHeight(), 6, 15, this.panelY + this.panelHeight + 1, 36);
        g.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(), Window.frameCornerImage.getHeight(), 3, 2 + Window.getScreenWidth() - 4 + 1, this.panelY + this.panelHeight - 13, 40);
        g.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(), Window.frameCornerImage.getHeight(), 7, 2 + Window.getScreenWidth() - 4 - 13, this.panelY + this.panelHeight + 1, 40);
        g.drawImage(Window.frameCornerImage, 1, this.panelY + 13, 20);
        g.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(), Window.frameCornerImage.getHeight(), 4, 15, this.panelY - 1, 20);
        g.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(), Window.frameCornerImage.getHeight(), 5, 2 + Window.getScreenWidth() - 4 - 13, this.panelY - 1, 24);
        g.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(), Window.frameCornerImage.getHeight(), 2, 2 + Window.getScreenWidth() - 4 + 1, this.panelY + 13, 24);
        g.drawImage(Window.alertFrameImage, 2, this.panelY, 20);
        g.drawRegion(Window.alertFrameImage, 0, 0, Window.alertFrameImage.getWidth(), Window.alertFrameImage.getHeight(), 2, 2 + Window.getScreenWidth() - 4, this.panelY, 24);
        g.drawRegion(Window.alertFrameImage, 0, 0, Window.alertFrameImage.getWidth(), Window.alertFrameImage.getHeight(), 1, 2, this.panelY + this.panelHeight, 36);
        g.drawRegion(Window.alertFrameImage, 0, 0, Window.alertFrameImage.getWidth(), Window.alertFrameImage.getHeight(), 3, 2 + Window.getScreenWidth() - 4, this.panelY + this.panelHeight, 40);
        g.setFont(TextHelper.font);
        g.setColor(16777215);
        // The reset-mode header shows current level, predicted level and remaining points; the
        // normal header shows only current level and remaining points.
        if (this.resetMode) {
            g.drawString("\u5F53\u524D\u7B49\u7EA7", this.columnX, this.panelY + 8, 20);
            // The (fontHeight - 7) / 2 offset, used for every paintNumber call, lines numbers up
            // vertically with the text on the same row.
            this.paintNumber(g, this.currentLevel, this.columnX + TextHelper.chineseCharWidth * 5 + this.gap * 4, this.panelY + 8 + (TextHelper.fontHeight - 7) / 2, 24, null);
            g.drawString("\u9884\u6D4B\u7B49\u7EA7", this.columnX + TextHelper.chineseCharWidth * 6 + this.gap * 4, this.panelY + 8, 20);
            this.paintNumber(g, this.predictedLevel, this.columnX + TextHelper.chineseCharWidth * 6 + this.gap * 4 + TextHelper.chineseCharWidth * 5 + this.gap * 4, this.panelY + 8 + (TextHelper.fontHeight - 7) / 2, 24, null);
            g.drawString("\u672C\u7EA7\u5269\u4F59\u5C5E\u6027\u70B9", this.columnX, this.panelY + TextHelper.fontHeight + 8, 20);
            this.paintNumber(g, this.freePoints, this.columnX + TextHelper.chineseCharWidth * 8 + this.gap * 4, this.panelY + TextHelper.fontHeight + 8 + (TextHelper.fontHeight - 7) / 2, 24, null);
        } else {
            g.drawString("\u5F53\u524D\u7B49\u7EA7", this.columnX, this.panelY + 8, 20);
            this.paintNumber(g, this.currentLevel, this.columnX + TextHelper.chineseCharWidth * 5 + this.gap * 4, this.panelY + 8 + (TextHelper.fontHeight - 7) / 2, 24, null);
            g.drawString("\u5269\u4F59\u5C5E\u6027\u70B9", this.columnX, this.panelY + TextHelper.fontHeight + 8, 20);
            this.paintNumber(g, this.freePoints, this.columnX + TextHelper.chineseCharWidth * 5 + this.gap * 4, this.panelY + TextHelper.fontHeight + 8 + (TextHelper.fontHeight - 7) / 2, 24, null);
        }
        g.setColor(7039851);
        // The highlight bar spans the left column plus half the margin. Its y uses the same row
        // formula as the attribute rows, so an index equal to rowCount lands on the reset button
        // row.
        g.fillRect(6, this.panelY + 8 + TextHelper.fontHeight * 2 + 8 + Math.max(this.rowHeight, TextHelper.fontHeight) * this.selectedIndex5, this.columnX * 3 / 2 + this.leftColumnWidth, Math.max(this.rowHeight, TextHelper.fontHeight));
        int i = 0;
        // Each attribute row draws its label, a first icon slice, the value right-aligned (anchor
        // 24) and a second icon slice taken from x offset 12 of the same image.
        for (i = 0; i < this.attrNames.length; ++i) {
            g.setColor(16777215);
            g.drawString(this.attrNames[i], this.columnX, this.panelY + 8 + TextHelper.fontHeight * 2 + 8 + Math.max(this.rowHeight, TextHelper.fontHeight) * i, 20);
            g.drawRegion(this.iconImage, 0, 0, 12, 13, 0, this.columnX + TextHelper.chineseCharWidth, this.panelY + 8 + TextHelper.fontHeight * 2 + 8 + Math.max(this.rowHeight, TextHelper.fontHeight) * i + (TextHelper.fontHeight - this.rowHeight) / 2, 20);
            this.paintNumber(g, this.basePoints[i], this.columnX + TextHelper.chineseCharWidth + this.iconWidth + this.gap * 3 + 1, this.panelY + 8 + TextHelper.fontHeight * 2 + 8 + Math.max(this.rowHeight, TextHelper.fontHeight) * i + (TextHelper.fontHeight - 7) / 2, 24, null);
            g.drawRegion(this.iconImage, 12, 0, 12, 13, 0, this.columnX + TextHelper.chineseCharWidth + this.iconWidth + this.gap * 3 + 1, this.panelY + 8 + TextHelper.fontHeight * 2 + 8 + Math.max(this.rowHeight, TextHelper.fontHeight) * i + (TextHelper.fontHeight - this.rowHeight) / 2, 20);
        }
        // The reset button row exists only under the same three conditions that let handlePointer
        // move the selection to index rowCount.
        if (this.mode == 0 && !this.resetMode && !WorldScene.getPlayer().isManualAlloc()) {
            Image btnImage = ResourceLoader.loadImage("r/reset.hf");
            // Anchor 3 (HCENTER|VCENTER) centres the button in the fifth row pitch, halfway across
            // the highlight width.
            g.drawImage(btnImage, 6 + (this.columnX * 3 / 2 + this.leftColumnWidth) / 2, this.panelY + 8 + TextHelper.fontHeight * 2 + 8 + Math.max(this.rowHeight, TextHelper.fontHeight) * 4 + Math.max(this.rowHeight, TextHelper.fontHeight) / 2, 3);
        }
        g.setColor(16777215);
        // Stat rows share the attribute rows' vertical positions but sit in the right column.
        for (i = 0; i < this.statNames.length; ++i) {
            g.drawString(this.statNames[i], this.columnX + TextHelper.chineseCharWidth + this.iconWidth + this.gap * 3 + 1 + this.iconWidth + this.columnX + 1, this.panelY + 8 + TextHelper.fontHeight * 2 + 8 + Math.max(this.rowHeight, TextHelper.fontHeight) * i, 20);
            this.paintNumber(g, this.statValues[i], this.columnX + TextHelper.chineseCharWidth + this.iconWidth + this.gap * 3 + 1 + this.iconWidth + this.columnX + 1 + TextHelper.chineseCharWidth * 2 + this.gap * 6 + 1, this.panelY + 8 + TextHelper.fontHeight * 2 + 8 + Math.max(this.rowHeight, TextHelper.fontHeight) * i + (TextHelper.fontHeight - 7) / 2, 24, null);
            // A zero difference draws nothing. Otherwise the sign picks the down or up arrow and
            // the magnitude is printed, so -3 shows a down arrow and 3.
            if (this.statDiffs[i] != 0) {
                if (this.statDiffs[i] < 0) {
                    g.drawImage(this.downArrowImage, this.columnX + TextHelper.chineseCharWidth + this.iconWidth + this.gap * 3 + 1 + this.iconWidth + this.columnX + TextHelper.chineseCharWidth * 2 + 1 + this.gap * 6 + 1 + 2, this.panelY + 8 + TextHelper.fontHeight * 2 + 8 + Math.max(this.rowHeight, TextHelper.fontHeight) * i + (TextHelper.fontHeight - this.upArrowImage.getHeight()) / 2, 20);
                    this.paintNumber(g, Math.abs(this.statDiffs[i]), this.columnX + TextHelper.chineseCharWidth + this.iconWidth + this.gap * 3 + 1 + this.iconWidth + this.columnX + TextHelper.chineseCharWidth * 2 + 1 + this.gap * 6 + 1 + this.gap + this.gap * 6 + 1, this.panelY + 8 + TextHelper.fontHeight * 2 + 8 + Math.max(this.rowHeight, TextHelper.fontHeight) * i + (TextHelper.fontHeight - 7) / 2, 24, null);
                } else {
                    g.drawImage(this.upArrowImage, this.columnX + TextHelper.chineseCharWidth + this.iconWidth + this.gap * 3 + 1 + this.iconWidth + this.columnX + TextHelper.chineseCharWidth * 2 + 1 + this.gap * 6 + 1 + 2, this.panelY + 8 + TextHelper.fontHeight * 2 + 8 + Math.max(this.rowHeight, TextHelper.fontHeight) * i + (TextHelper.fontHeight - this.upArrowImage.getHeight()) / 2, 20);
                    this.paintNumber(g, Math.abs(this.statDiffs[i]), this.columnX + TextHelper.chineseCharWidth + this.iconWidth + this.gap * 3 + 1 + this.iconWidth + this.columnX + TextHelper.chineseCharWidth * 2 + 1 + this.gap * 6 + 1 + this.gap + this.gap * 6 + 1, this.panelY + 8 + TextHelper.fontHeight * 2 + 8 + Math.max(this.rowHeight, TextHelper.fontHeight) * i + (TextHelper.fontHeight - 7) / 2, 24, null);
                }
            }
        }
        // Called last so whatever the base class draws appears above the panel.
        super.paint(g);
    }

    /**
     * Mode 1 difference update: the four deltas are recomputed from scratch and then fed to the
     * GameFormulas functions using the level and the role's scale. Only indices 0 to 4 are
     * written, which matches the five-entry array of mode 1.
     */
    public void recalcDiffsSimple() {
        this.pointDeltas[0] = this.basePoints[0] - this.originalPoints[0];
        this.pointDeltas[1] = this.basePoints[1] - this.originalPoints[1];
        this.pointDeltas[2] = this.basePoints[2] - this.originalPoints[2];
        this.pointDeltas[3] = this.basePoints[3] - this.originalPoints[3];
        this.statDiffs[0] = GameFormulas.weightedValue(this.currentLevel, this.pointDeltas[0], this.multiplier);
        this.statDiffs[1] = GameFormulas.productValue(this.currentLevel, this.pointDeltas[1], this.multiplier);
        this.statDiffs[2] = GameFormulas.minorWeightedValue(this.currentLevel, this.pointDeltas[2], this.multiplier);
        // Index 3 is derived from the first attribute's delta as well, so changing that attribute
        // moves two stat rows.
        this.statDiffs[3] = GameFormulas.doubleValue(this.pointDeltas[0]);
        this.statDiffs[4] = GameFormulas.scaleInt(this.pointDeltas[3], this.multiplier);
    }

    /**
     * Mode 0 difference update: like recalcDiffsSimple but with the unit formulas capped by
     * maxLevel. It also writes index 5, so it relies on the six-entry array that only the unit
     * constructor creates.
     */
    public void recalcDiffsWithCap() {
        this.pointDeltas[0] = this.basePoints[0] - this.originalPoints[0];
        this.pointDeltas[1] = this.basePoints[1] - this.originalPoints[1];
        this.pointDeltas[2] = this.basePoints[2] - this.originalPoints[2];
        this.pointDeltas[3] = this.basePoints[3] - this.originalPoints[3];
        this.statDiffs[0] = GameFormulas.attackPower(this.currentLevel, this.pointDeltas[0], this.maxLevel);
        this.statDiffs[1] = GameFormulas.defenseValue(this.currentLevel, this.pointDeltas[1], this.maxLevel);
        this.statDiffs[2] = GameFormulas.speedBonus(this.currentLevel, this.pointDeltas[2], this.maxLevel);
        this.statDiffs[3] = GameFormulas.doubleValue(this.pointDeltas[0]);
        this.statDiffs[4] = GameFormulas.scaledDamage(this.pointDeltas[3], this.maxLevel);
        // The sixth row depends only on the third attribute's delta.
        this.statDiffs[5] = GameFormulas.twice(this.pointDeltas[2]);
    }

    /**
     * Intentionally empty: this panel never scrolls, so there is no offset to store.
     */
    public void setOffset(int offset) {
    }

    /**
     * Handles navigation and editing through value codes: 1 and 6 move the selection back and
     * forward with wrap-around, 2 and 5 lower and raise the selected attribute, 8 opens the reset
     * dialog or the reference text, and the soft keys return or confirm.
     */
    public void handlePointer(int key, int value) {
        // when the reset option is available it occupies the extra row at index rowCount
        if (value == 1) {
            if (this.mode == 0 && !this.resetMode && !WorldScene.getPlayer().isManualAlloc()) {
                if (this.selectedIndex5 > 0) {
                    --this.selectedIndex5;
                } else {
                    this.selectedIndex5 = this.rowCount;
                }
            } else if (this.selectedIndex5 > 0) {
                --this.selectedIndex5;
            } else {
                this.selectedIndex5 = this.rowCount - 1;
            }
            this.updateLabels();
        } else if (value == 6) {
            if (this.mode == 0 && !this.resetMode && !WorldScene.getPlayer().isManualAlloc()) {
                if (this.selectedIndex5 < this.rowCount) {
                    ++this.selectedIndex5;
                } else {
                    this.selectedIndex5 = 0;
                }
            } else if (this.selectedIndex5 < this.rowCount - 1) {
                ++this.selectedIndex5;
            } else {
                this.selectedIndex5 = 0;
            }
            this.updateLabels();
        } else if (value == 2) {
            // On the reset row there is no attribute to change, so the request is ignored.
            if (this.selectedIndex5 > this.rowCount - 1) {
                return;
            }
            if (this.resetMode) {
                // In reset mode no attribute may drop below 1, the value the left soft key resets
                // every attribute to.
                if (this.basePoints[this.selectedIndex5] > 1) {
                    --this.basePoints[this.selectedIndex5];
                    if (this.mode == 0) {
                        this.recalcDiffsWithCap();
                    } else if (this.mode == 1) {
                        this.recalcDiffsSimple();
                    }
                    int total = this.basePoints[0] + this.basePoints[1] + this.basePoints[2] + this.basePoints[3];
                    if (total % 8 == 0) {
                        this.predictedLevel = total / 8;
                    } else {
                        this.predictedLevel = total / 8 + 1;
                    }
                    // The decrement is undone when the predicted level would exceed the smallest
                    // attribute, so every attribute stays at or above the level. Example: points
                    // 3,3,3,3 give total 12 and level 2; lowering one to 2 gives total 11, level
                    // 2, minimum 2, so the change is kept.
                    int minAttr = Math.min(Math.min(this.basePoints[0], this.basePoints[1]), Math.min(this.basePoints[2], this.basePoints[3]));
                    if (this.predictedLevel > minAttr) {
                        ++this.basePoints[this.selectedIndex5];
                        if (this.mode == 0) {
                            this.recalcDiffsWithCap();
                        } else if (this.mode == 1) {
                            this.recalcDiffsSimple();
                        }
                        total = this.basePoints[0] + this.basePoints[1] + this.basePoints[2] + this.basePoints[3];
                        if (total % 8 == 0) {
                            this.predictedLevel = total / 8;
                        } else {
                            this.predictedLevel = total / 8 + 1;
                        }
                    }
                    // Recomputed from the possibly restored total, so free points never use a
                    // rejected value.
                    this.previousLevel = this.predictedLevel;
                    this.freePoints = this.predictedLevel * 8 - total;
                }
            } else if (this.basePoints[this.selectedIndex5] > this.originalPoints[this.selectedIndex5]) {
                --this.basePoints[this.selectedIndex5];
                ++this.freePoints;
                if (this.mode == 0) {
                    this.recalcDiffsWithCap();
                } else if (this.mode == 1) {
                    this.recalcDiffsSimple();
                }
            }
        } else if (value == 5) {
            if (this.selectedIndex5 > this.rowCount - 1) {
                return;
            }
            if (this.resetMode) {
                // Reset-mode increments have no free-point limit; the level simply rises with the
                // total.
                ++this.basePoints[this.selectedIndex5];
                if (this.mode == 0) {
                    this.recalcDiffsWithCap();
                } else if (this.mode == 1) {
                    this.recalcDiffsSimple();
                }
                int total = this.basePoints[0] + this.basePoints[1] + this.basePoints[2] + this.basePoints[3];
                if (total % 8 == 0) {
                    this.predictedLevel = total / 8;
                } else {
                    this.predictedLevel = total / 8 + 1;
                }
                // Crossing into a new level grants one point to each attribute. Example: at level
                // 1 with total 8, one more point gives total 9 and level 2; all four rise to total
                // 13, so free points become 16 - 13 = 3.
                if (this.predictedLevel > this.previousLevel) {
                    ++this.basePoints[0];
                    ++this.basePoints[1];
                    ++this.basePoints[2];
                    ++this.basePoints[3];
                    if (this.mode == 0) {
                        this.recalcDiffsWithCap();
                    } else if (this.mode == 1) {
                        this.recalcDiffsSimple();
                    }
                    total = this.basePoints[0] + this.basePoints[1] + this.basePoints[2] + this.basePoints[3];
                    this.previousLevel = this.predictedLevel;
                }
                // Uses total as updated after any level-up bonus, so free points count down
                // correctly.
                this.freePoints = this.predictedLevel * 8 - total;
            } else if (this.freePoints > 0) {
                ++this.basePoints[this.selectedIndex5];
                --this.freePoints;
                if (this.mode == 0) {
                    this.recalcDiffsWithCap();
                } else if (this.mode == 1) {
                    this.recalcDiffsSimple();
                }
            }
        } else if (key == Window.getSoftKeyRight()) {
            super.handlePointer(key, value);
        } else if (key == Window.getSoftKeyLeft()) {
            if (this.resetMode) {
                this.basePoints[0] = 1;
                this.basePoints[1] = 1;
                this.basePoints[2] = 1;
                this.basePoints[3] = 1;
                if (this.mode == 0) {
                    this.recalcDiffsWithCap();
                } else if (this.mode == 1) {
                    this.recalcDiffsSimple();
                }
                this.predictedLevel = 1;
                this.previousLevel = this.predictedLevel;
                this.freePoints = this.predictedLevel * 8 - 4;
            } else {
                if (!this.canSubmit) {
                    return;
                }
                // Cleared so that onDialogResult treats this confirmation as an allocation submit,
                // not a reset.
                this.resetRequested = false;
                DialogWindow alert = new DialogWindow("\u786E\u5B9A\u5206\u914D\u5417?", 19, this);
                Window.manager.showDialog(alert);
            }
        } else if (value == 8) {
            // Opens the reset confirmation only from the reset row in mode 0 normal mode;
            // otherwise it shows the reference allocation text.
            if (this.mode == 0 && !this.resetMode && this.selectedIndex5 == this.rowCount) {
                this.resetRequested = true;
                DialogWindow alert = new DialogWindow("\u662F\u5426\u91CD\u7F6E20\u7EA7\u4EE5\u524D\u4E3A\u60A8\u81EA\u52A8\u5206\u914D\u7684\u5C5E\u6027\u70B9\u6570\uFF1F", 19, this);
                Window.manager.showDialog(alert);
            } else {
                StringBuffer sb = new StringBuffer();
                sb.append(" [c=ffff00]以下给出每级玩家4个自由分配点数的参考分配方式，实际对抗中战术丰富多样，实际配点方式无数，以下方案仅供参考。[/c]");
                sb.append(TextHelper.lineBreak);
                // The reference text is a resource keyed by the player's step, and the title comes
                // from professionNames at step - 1, so step must be at least 1.
                sb.append(ResourceLoader.getString("roleAtt" + WorldScene.getPlayer().getStep()));
                MessageScreen ms = new MessageScreen(this, GameScreen.professionNames[WorldScene.getPlayer().getStep() - 1], sb.toString());
                Window.manager.pushPanel(ms);
            }
        }
    }

    /**
     * Acts only on dialog 19 confirmed with the left soft key. It sends either the reset request
     * or the allocation deltas, then shows a progress dialog.
     */
    public void onDialogResult(int dialogId, int result) {
        if (dialogId == 19) {
            if (result == Window.getSoftKeyLeft()) {
                // Both conditions are checked so that submitting while the reset row happens to be
                // selected is not taken as a reset.
                if (this.selectedIndex5 == this.rowCount && this.resetRequested) {
                    if (dialogId == 19) {
                        DialogWindow alert = new DialogWindow("\u63D0\u4EA4\u8BF7\u6C42\u4E2D\uFF0C\u8BF7\u7A0D\u5019", 1, this);
                        Window.manager.showDialog(alert);
                        GameScreen.getNetwork().send(8008, "0");
                    }
                } else {
                    // The four deltas, not the final values, are sent, joined by the separator
                    // shown; mode 1 puts the role id first.
                    if (this.mode == 0) {
                        GameScreen.getNetwork().send(305, "" + this.pointDeltas[0] + "`B1!" + this.pointDeltas[1] + "`B1!" + this.pointDeltas[2] + "`B1!" + this.pointDeltas[3]);
                    } else if (this.mode == 1) {
                        GameScreen.getNetwork().send(386, "" + this.roleId + "`B1!" + this.pointDeltas[0] + "`B1!" + this.pointDeltas[1] + "`B1!" + this.pointDeltas[2] + "`B1!" + this.pointDeltas[3]);
                    }
                    // Returns to the parent panel before the progress dialog is shown; the server
                    // reply then arrives through onMessage.
                    Window.manager.pushPanel(this.parent);
                    DialogWindow alert = new DialogWindow("\u63D0\u4EA4\u5206\u914D\u4E2D", 1, this);
                    Window.manager.showDialog(alert);
                }
            }
        }
    }

    /**
     * Intentionally empty: no dialog event data is used by this panel.
     */
    public void onDialogEvent(int dialogId, int result, Object data) {
    }

    /**
     * Server replies to either allocation request show their text in a dialog. A reply to the
     * reset request closes the progress dialog and returns to the parent panel.
     */
    public void onMessage(int messageId, Object data) {
        if (messageId == 386 || messageId == 305) {
            DialogWindow alert = new DialogWindow((String) data, 11, this);
            Window.manager.showDialog(alert);
        } else if (messageId == 8008) {
            Window.manager.closeDialog();
            Window.manager.pushPanel(this.parent);
        }
    }
}
