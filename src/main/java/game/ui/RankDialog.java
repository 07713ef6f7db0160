/*
 * Lets the player pick a gem from a scrollable grid and ask for two identical gems to be merged.
 * Gems are the entries of GameScreen.roles whose slot is 5, and a flag per gem marks whether it
 * can be merged (cost above 1). layoutBoard fits columns and rows into the section and centres the
 * grid by recomputing columnGap and rowGap. The selection can move past the last gem into empty
 * cells, where the tip and the centre button are hidden. Confirming opens a dialog; accepting it
 * sends the gem value to the network, and messages 313 or 314 rebuild the grid.
 */
package game.ui;

import app.core.ActionListener2;
import app.core.DialogWindow;
import app.core.Window;
import app.game.GameScreen;
import app.model.Unit;
import app.text.RichTextBlock;
import app.util.ArrayMap;
import app.util.ResourceLoader;
import app.util.TextHelper;
import javax.microedition.lcdui.Graphics;

public class RankDialog
    extends InventoryGrid
    implements ActionListener2 {
  /**
   * Starts as a minimum margin, but layoutBoard overwrites it with the centring offset. It must be
   * reset before any re-layout.
   */
  private int columnGap = 2;
  private int rowGap = 3;
  private int columns;
  private int visibleRows;
  private int headerHeight;
  private int availableHeight;
  /**
   * At least visibleRows, so navigation wraps over a full screen of cells even with few gems.
   */
  private int totalRows;
  private boolean scrollable;
  private int firstVisibleRow;
  /**
   * Cell index over the whole grid, row times columns plus column. It may point past the last gem.
   */
  private int selectedIndex;
  private ArrayMap gems;
  private RichTextBlock descriptionLabel;
  private int padding = 4;
  /**
   * Merge cost by rating, doubling each level: rating 1 costs 100 and rating 9 costs 25600.
   */
  private int[] gemCosts = {
      100, 200, 400, 800, 1600, 3200, 6400, 12800, 25600};

  private int actionCount = 0;

  public RankDialog(Window manager) {
    super(manager, "矿石合成", null, Window.lineHeight,
          Window.itemSize, Window.gapX, Window.gapY);

    super.setRightLabel("返回");
    this.initDescription();
    this.loadGems();
    this.layoutBoard();
    this.updateCursor();
    this.updateButtons();
  }

  /**
   * Wraps the help text to the inner width minus padding on both sides.
   */
  private void initDescription() {
    this.descriptionLabel = new RichTextBlock(this.getInnerWidth() - this.padding * 2,
                                              "两块同样的矿石可合成为一块更高级的矿石",
                                              1, false);
  }

  private void loadGems() {
    this.gems = new ArrayMap(4, 4);

    for (int i = 0; i < GameScreen.roles.size(); ++i) {
      Unit gem = (Unit) GameScreen.roles.getValue(i);
      if (gem.getSlot() == 5) {
        this.gems.put(GameScreen.roles.getKey(i), gem);
      }
    }

    int gemCount = this.gems.size();
    boolean[] flags = new boolean[gemCount];
    for (int i = 0; i < gemCount; ++i) {
      // A gem is flagged mergeable only when its cost exceeds 1; the confirm key checks this flag
      // before opening the merge dialog.
      if (((Unit) this.gems.getValue(i)).getCost() > 1) {
        flags[i] = true;
      }
      else {
        flags[i] = false;
      }
    }
    super.setSelection(flags);
  }

  private void layoutBoard() {
    // The grid area is the section height minus the description header and one rowHeight line for
    // the weight info.
    this.headerHeight = this.descriptionLabel.getItemHeight() + this.padding * 2;
    this.availableHeight = getSectionHeight() - this.headerHeight - this.rowHeight;
    // Example: with inner width 176, cell width 24, gap 2, textColumns 0 and columnGap 2, this
    // gives 171 / 26 = 6 columns. columnGap then becomes (176 - 156 + 2 - 3) / 2 = 9.
    this.columns = ( (getInnerWidth() - this.columnGap * 2) - 3 + this.cellGapX -
                    this.textColumns) / (this.cellWidth + this.cellGapX);
    this.columnGap = ( (getInnerWidth() - (this.cellWidth + this.cellGapX) * this.columns) +
                      this.cellGapX - 3 + this.textColumns) / 2;

    this.visibleRows = ( (this.availableHeight - this.rowGap * 2) + this.cellGapY) /
        (this.cellHeight + this.cellGapY);
    this.rowGap = (this.availableHeight - (this.cellHeight + this.cellGapY) *
                   this.visibleRows + this.cellGapY) / 2;
    // Ceiling division: 13 gems in 6 columns gives 3 rows.
    this.totalRows = (this.gems.size() % this.columns == 0) ?
        (this.gems.size() / this.columns) : (this.gems.size() / this.columns + 1);
    if (this.totalRows > this.visibleRows) {
      this.scrollable = true;
    }
    else {
      // When everything fits, the row count is padded to the visible rows and no scroll bar is
      // needed.
      this.totalRows = this.visibleRows;
      this.scrollable = false;
    }
  }

  public void paintSolidBar(Graphics g) {
    // Inset tiled background, then three nested border rings in dark, light and dark. Each ring is
    // cut back one pixel at the corners to round them.
    ResourceLoader.drawTiled(g, 3, 3, super.getInnerWidth() - 6, super.getSectionHeight() - 6, "back_r_3");

    g.setColor(0x511b0d);
    g.drawLine(1, 0, super.getInnerWidth() - 2, 0);
    g.drawLine(1, super.getSectionHeight() - 1, super.getInnerWidth() - 2, super.getSectionHeight() - 1);
    g.drawLine(0, 1, 0, super.getSectionHeight() - 2);
    g.drawLine(super.getInnerWidth() - 1, 1, super.getInnerWidth() - 1, super.getSectionHeight() - 2);

    g.setColor(0xffcb49);
    g.drawLine(2, 1, super.getInnerWidth() - 3, 1);
    g.drawLine(2, super.getSectionHeight() - 2, super.getInnerWidth() - 3, super.getSectionHeight() - 2);
    g.drawLine(1, 2, 1, super.getSectionHeight() - 3);
    g.drawLine(super.getInnerWidth() - 2, 2, super.getInnerWidth() - 2, super.getSectionHeight() - 3);

    g.setColor(0x511b0d);
    g.drawLine(3, 2, super.getInnerWidth() - 4, 2);
    g.drawLine(3, super.getSectionHeight() - 3, super.getInnerWidth() - 4, super.getSectionHeight() - 3);
    g.drawLine(2, 3, 2, super.getSectionHeight() - 4);
    g.drawLine(super.getInnerWidth() - 3, 3, super.getInnerWidth() - 3, super.getSectionHeight() - 4);

    this.drawDescription(g, 3, 0);

    // Weight info fills the rowHeight line between the header and the grid, which is why the grid
    // starts one rowHeight lower.
    super.drawWeightInfo(g, this.columnGap, this.rowGap + this.headerHeight);
    this.drawGrid(g, this.columnGap, this.rowGap + this.headerHeight + this.rowHeight,
                  true, this.firstVisibleRow, this.selectedIndex,
                  this.gems,
                  this.visibleRows, this.columns, 0);
    super.drawScrollBar(g, this.scrollable, super.getInnerWidth() - 3 - 3,
                        1 + this.headerHeight + this.rowHeight,
                        this.availableHeight - 2 - this.rowHeight, this.totalRows,
                        this.visibleRows, this.firstVisibleRow);

    // The tip is painted last so it overlays the grid.
    this.paintTip(g);
  }

  private void drawDescription(Graphics g, int x, int y) {
    // 设置字体
    g.setFont(TextHelper.font);
    g.setColor(0xffffff);
    this.descriptionLabel.paint(g, x + this.padding, y + this.padding, false);
  }

  private void updateCursor() {
    Object origin = null;
    int sx = 0;
    int sy = 0;

    // Empty cells past the last gem get no new tip.
    if (this.selectedIndex > this.gems.size() - 1) {
      return;
    }

    // The tip's position uses the column from index % columns and the row relative to
    // firstVisibleRow.
    super.showTip(this.describeGem(this.selectedGem()),
                  this.columnGap + (this.cellWidth + this.cellGapX) *
                  (this.selectedIndex % this.columns),
                  this.headerHeight + this.rowGap + this.rowHeight +
                  (this.cellHeight + this.cellGapY) *
                  (this.selectedIndex / this.columns - this.firstVisibleRow));
  }

  public boolean isHidden() {
    if (this.selectedIndex > this.gems.size() - 1) {
      return true;
    }
    
    return false;
  }

  private String describeGem(Unit gem) {
    if (gem == null) {
      return null;
    }
    StringBuffer sb = new StringBuffer();

    sb.append(gem.getLabel());
    // The rating is shown inside [l] markup, followed by the cost for ratings below 10 or a
    // cannot-merge line for higher ones.
    sb.append(" [l]" + gem.getRating() + "[/l]");
    
    if(gem.getRating() < 10){
    	sb.append(TextHelper.lineBreak);
    	sb.append("花费:[i=3]r/y.hf[/i][n]" + this.gemCosts[gem.getRating() - 1] + "[/n]");
    }else{
    	sb.append(TextHelper.lineBreak);
    	sb.append("(无法合成)");
    }
    
    
    return sb.toString();
  }

  private Unit selectedGem() {
    if (this.selectedIndex > this.gems.size() - 1) {
      return null;
    }
    return (Unit) this.gems.getValue(this.selectedIndex);
  }

  private void updateButtons() {
    if (this.isHidden()) {
      super.setCenterLabel(null);
    }
    else {
      super.setCenterLabel("合成");
    }
  }

  /**
   * Moves past either end wrap around. Example: 5 total rows, 6 columns and 3 visible rows:
   * stepping back from 0 gives 29 with row 2 first visible, and moving up from 2 gives 26.
   */
  public void handlePointer(int action, int value) {
    super.handlePointer(action, value);

    // 2/5: previous/next cell, 1/6: previous/next row, 8: confirm
    if (value == 2) {
      --this.selectedIndex;
      if (this.selectedIndex < 0) {
        this.selectedIndex = this.totalRows * this.columns - 1;
        this.firstVisibleRow = this.totalRows - this.visibleRows;
      }
      else {
        this.scrollToSelection();
      }
      this.updateCursor();
      this.updateButtons();
    }
    else if (value == 5) {
      ++this.selectedIndex;
      if (this.selectedIndex > this.totalRows * this.columns - 1) {
        this.selectedIndex = 0;
        this.firstVisibleRow = 0;
      }
      else {
        this.scrollToSelection();
      }
      this.updateCursor();
      this.updateButtons();
    }
    else if (value == 1) {
      this.selectedIndex -= this.columns;
      if (this.selectedIndex < 0) {
        this.selectedIndex = this.totalRows * this.columns +
            this.selectedIndex;
        this.firstVisibleRow = this.totalRows - this.visibleRows;
      }
      else {
        this.scrollToSelection();
      }
      this.updateCursor();
      this.updateButtons();

    }
    else if (value == 6) {
      this.selectedIndex += this.columns;
      if (this.selectedIndex > this.totalRows * this.columns - 1) {
        this.selectedIndex -= this.totalRows * this.columns;
        this.firstVisibleRow = 0;
      }
      else {
        this.scrollToSelection();
      }

      this.updateCursor();
      this.updateButtons();

    }
    else if (value == 8) {
      // Nothing happens on an empty cell. A non-mergeable gem gets an info dialog (type 11), and a
      // mergeable one gets the type 19 merge confirmation.
      if (this.isHidden()) {
        return;
      }
      if (!super.getSelection()[this.selectedIndex]) {
        Window.manager.showDialog(new DialogWindow("需要同样的两块矿石才可合成",
        		11, this));
        return;
      }
      Window.manager.showDialog(
          new DialogWindow( "确定合成？", 19, this));
    }
  }

  /**
   * Scrolls by one row at most, which is enough because each move changes the row by at most one.
   * Example: 6 columns, 3 visible rows, first row 0 and index 18 give 18 - 18 + 1 > 0, so row 1
   * becomes first.
   */
  private void scrollToSelection() {
    if (this.selectedIndex - this.firstVisibleRow * this.columns < 0) {
      --this.firstVisibleRow;
    }
    if (this.selectedIndex -
        (this.firstVisibleRow + this.visibleRows) * this.columns + 1 > 0) {
      ++this.firstVisibleRow;
    }
  }

  public void onDialogResult(int dialogId, int command) {
    // Only the left soft key on the type 19 confirmation starts the merge. A progress dialog is
    // shown while request 0x28c carries the gem value.
    if (dialogId == 19 && command == Window.getSoftKeyLeft()) {
      Window.manager.showDialog( new DialogWindow( "合成中", 1, this));
      GameScreen.getNetwork().send(0x28c,
                                 String.valueOf(this.selectedGem().getValue()));
    }
  }

  public void onDialogEvent(int dialogId, int command, Object payload) {
  }

  public void setOffset(int pos) {
    super.setOffset(pos);
    // Counts offset changes on top of the parent's handling.
    ++this.actionCount;
  }

  public void onMessage(int type, Object payload) {
      if(type == 313 || type == 314){
    	  this.loadGems();
    	  // The gaps are reset because layoutBoard reads them as minimum margins after having
    	  // overwritten them with centring offsets.
    	  this.columnGap = 2;
    	  this.rowGap = 3;
    	  this.layoutBoard();
    	  // Clamps the scroll position in case the reloaded list has fewer rows.
    	  if (this.firstVisibleRow > this.totalRows - this.visibleRows) {
    	    this.firstVisibleRow = this.totalRows - this.visibleRows;
    	  }
    	  this.updateCursor();
    	  this.updateButtons();
      }
  }
}
