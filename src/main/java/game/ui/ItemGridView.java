/*
 * Draws a fixed 4 by 4 scrollable grid of item cells inside a framed panel, with a tooltip beside
 * the selected cell. Each row entry is a String array: index 0 is the label, 1 the description, 2
 * the state, 3 the count, 4 the icon path and 5 the pip level. Four movement methods and indexAt
 * change selected. keepVisible or a wrap then fixes firstRow, and layoutTooltip rebuilds the tip
 * text and geometry that paint later draws. intersect scrolls by drag offset without moving the
 * selection.
 */
package game.ui;

import app.battle.Drawable;
import app.util.MathUtil;
import app.util.ResourceLoader;
import app.util.TextHelper;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ItemGridView extends Drawable {
   private int selected;
   private int columns;
   private int visibleRows;
   private int cellSize = 22;
   private int cellGap = 4;
   private final int borderPad = 9;
   private int leftPad = 16;
   private int topPad = 16;
   private int pageCount;
   private int firstRow;
   private String[][] rows;
   /**
    * Frame counter that advances only while the selected cell is painted, driving its blinking
    * border.
    */
   private int arrowAngle;
   /**
    * Three tooltip arrow corners stored as x,y pairs: tip point, then two base points.
    */
   private int[] arrowPoints;
   /**
    * Drag position measured in tenths of a row, so firstRow is scrollPos / 10.
    */
   private int scrollPos;
   private int tipPad = 2;
   private int tipBaseWidth;
   private String[] tipLines;
   private int tipWidth;
   private int tipHeight;
   private int arrowWidth;
   private int tipX;
   private int tipY;

   public ItemGridView(String[][] rows) {
      this.tipBaseWidth = this.cellSize;
      this.arrowWidth = 8;
      this.rows = rows;
      this.columns = 4;
      this.visibleRows = 4;
      // Rows needed, by ceiling division, padded to at least visibleRows: 10 entries give 3 rows,
      // raised to 4.
      this.pageCount = rows.length % this.columns == 0?rows.length / this.columns:rows.length / this.columns + 1;
      if(this.pageCount < this.visibleRows) {
         this.pageCount = this.visibleRows;
      }

      // posX and posY serve as the panel's width and height: (22+4)*4 + 28 = 132 high and (22+4)*4
      // + 16 + 9 = 129 wide.
      this.posY = (this.cellSize + this.cellGap) * this.visibleRows + 12 + 16;
      this.posX = (this.cellSize + this.cellGap) * this.columns + this.leftPad + 9;
      this.layoutTooltip();
   }

   /**
    * The tooltip is drawn last so it covers the grid cells it overlaps.
    */
   public void paint(Graphics g, int x, int y) {
      this.drawFrame(g, x, y);
      this.drawGrid(g, x + this.leftPad, y + this.topPad);
      this.drawTooltip(g, x, y);
   }

   /**
    * Tiles the background over the whole panel and adds a border and two bars at top and bottom.
    * Each bar carries a small triangle centred on half the width, one pointing up and one pointing
    * down.
    */
   private void drawFrame(Graphics g, int x, int y) {
      drawTiled(g, x, y, this.posX, this.posY, "back_b");
      g.setColor(16559387);
      g.drawRect(2 + x, 2 + y, this.posX, this.posY - 5);
      g.setColor(6697728);
      g.fillRect(8 + x, 5 + y, this.posX - 15, 8);
      g.fillRect(8 + x, y + this.posY - 5 - 8, this.posX - 15, 8);
      g.setColor(16776960);
      g.fillTriangle(x + (this.posX >> 1) - 4, 4 + y + 8, x + (this.posX >> 1) - 4 + 5, 4 + y + 3, x + (this.posX >> 1) - 4 + 10, 4 + y + 8);
      g.fillTriangle(x + (this.posX >> 1) - 4, y + this.posY - 4 - 8, x + (this.posX >> 1) - 4 + 5, y + this.posY - 4 - 4, x + (this.posX >> 1) - 4 + 10, y + this.posY - 4 - 8);
      g.setColor(16559387);
      g.drawRect(8 + x, 5 + y, this.posX - 15, 8);
      g.drawRect(8 + x, y + this.posY - 5 - 8, this.posX - 15, 8);
   }

   /**
    * Draws the image once when it matches the box exactly; otherwise it repeats whole tiles from
    * the top-left. The last tile can run past width and height, as no clip is set here.
    */
   public static final void drawTiled(Graphics g, int x, int y, int width, int height, String name) {
      Image image = ResourceLoader.loadImage("r/" + name + ".hf");
      if(width == image.getWidth() && height == image.getHeight()) {
         g.drawImage(image, x, y, 20);
      } else {
         // Ceiling division: width 50 with a 22 px image gives 3 tiles covering 66 px.
         int tileCols = width % image.getWidth() == 0?width / image.getWidth():width / image.getWidth() + 1;
         int tileRows = height % image.getHeight() == 0?height / image.getHeight():height / image.getHeight() + 1;

         for(int row = 0; row < tileRows; ++row) {
            for(int col = 0; col < tileCols; ++col) {
               g.drawImage(image, x + col * image.getWidth(), y + row * image.getHeight(), 20);
            }
         }

      }
   }

   protected void drawGrid(Graphics g, int x, int y) {
      String[] entry = null;

      for(int row = 0; row < this.visibleRows; ++row) {
         // Row numbers are 1-based and follow the scroll, so with firstRow 2 the top row is
         // labelled 3; anchor 24 is TOP|RIGHT, aligning the number's right edge just left of the
         // grid.
         this.drawLabel(g, String.valueOf(row + 1 + this.firstRow), x - 3, y + (this.cellSize + this.cellGap) * row + 1 + (this.cellSize - 8) / 2, 24, (String)null);

         for(int col = 0; col < this.columns; ++col) {
            ResourceLoader.drawTiled(g, x + (this.cellSize + this.cellGap) * col + 1, y + (this.cellSize + this.cellGap) * row + 1, this.cellSize - 2, this.cellSize - 2, "back_g_back");
            g.setColor(11505520);
            g.drawRect((this.cellSize + this.cellGap) * col + x, y + (this.cellSize + this.cellGap) * row, this.cellSize, this.cellSize);
            // The counter is evaluated last, so it advances only for the selected cell; the yellow
            // border shows on 3 of every 6 paints.
            if(row + this.firstRow == this.selected / this.columns && col == this.selected % this.columns && this.arrowAngle++ % 6 > 2) {
               g.setColor(16776960);
               g.drawRect(x + (this.cellSize + this.cellGap) * col - 1, y + (this.cellSize + this.cellGap) * row - 1, this.cellSize - 1 + 2, this.cellSize - 1 + 2);
            }

            // Padded cells past the end of rows draw only the empty background and border.
            if((row + this.firstRow) * this.columns + col < this.rows.length) {
               entry = this.rows[(row + this.firstRow) * this.columns + col];
               Image icon = ResourceLoader.loadImage(entry[4]);
               if(icon != null) {
                  g.drawImage(icon, x + (this.cellSize + this.cellGap) * col + 1, y + (this.cellSize + this.cellGap) * row + 1, 20);
               }

               // Counts of 1 or less are not drawn; larger counts sit at the cell's bottom-right
               // corner via anchor 40 (BOTTOM|RIGHT).
               if(MathUtil.parseInt(entry[3]) > 1) {
                  this.drawLabel(g, entry[3], x + (this.cellSize + this.cellGap) * col + this.cellSize, y + (this.cellSize + this.cellGap) * row + this.cellSize, 40, "n");
               }

               this.drawScrollBar(g, x + (this.cellSize + this.cellGap) * col + 1, y + (this.cellSize + this.cellGap) * row + 1, this.cellSize - 2, MathUtil.parseInt(entry[5]));
            }
         }
      }

   }

   /**
    * Draws level pips as 2 px marks spaced 2 px apart down a black strip. Levels up to 10 use one
    * column; higher levels fill the first column with 10 and put the rest in a second column 3 px
    * to the right, so level 13 shows 10 and 3.
    */
   protected void drawScrollBar(Graphics g, int x, int y, int height, int level) {
      int i;
      if(level < 11) {
         g.setColor(0);
         g.fillRect(x, y, 2, height);
         g.setColor(16776960);

         for(i = 0; i < level; ++i) {
            g.drawLine(x, y + i * 2, x + 1, y + i * 2);
         }
      } else {
         g.setColor(0);
         g.fillRect(x, y, 5, height);
         g.setColor(16776960);

         for(i = 0; i < 10; ++i) {
            g.drawLine(x, y + i * 2, x + 1, y + i * 2);
         }

         for(i = 0; i < level - 10; ++i) {
            g.drawLine(x + 3, y + i * 2, x + 1 + 3, y + i * 2);
         }
      }

   }

   /**
    * Draws a number from a strip image of glyphs, 10 per strip or 11 for the listed fonts. Codes
    * -5 and -3 use separate images. Anchor bit 16 moves the text down 4 px and bit 32 moves it up
    * 4 px. Bit 4 lays glyphs left to right from x, and bit 8 lays them right to left from x
    * starting at the last glyph.
    */
   protected void drawLabel(Graphics g, String text, int x, int y, int anchor, String font) {
      if(font == null) {
         font = "0";
      }

      int[] codes = MathUtil.toSymbolCodes(text);
      g.translate(x, y);
      int offsetY = 0;
      if((anchor & 16) == 16) {
         offsetY = 4;
      } else if((anchor & 32) == 32) {
         offsetY = -4;
      }

      int posX = 0;
      Image image = ResourceLoader.loadImage("r/" + font + ".hf");
      int digitWidth = image.getWidth() / 10;
      int glyphHeight = image.getHeight();
      int glyphWidth;
      if(!font.equals("fb_h") && !font.equals("fd") && !font.equals("fe") && !font.equals("fh") && !font.equals("fm")) {
         glyphWidth = image.getWidth() / 10;
      } else {
         glyphWidth = image.getWidth() / 11;
      }

      int i;
      if((anchor & 4) == 4) {
         for(i = 0; i < codes.length; ++i) {
            if(codes[i] == -5) {
               g.drawImage(ResourceLoader.loadImage("r/11.hf"), posX, offsetY, 6);
            } else if(codes[i] == -3) {
               g.drawImage(ResourceLoader.loadImage("r/12.hf"), posX, offsetY, 6);
            } else {
               g.drawRegion(image, codes[i] * glyphWidth, 0, glyphWidth, glyphHeight, 0, posX, offsetY, 6);
            }

            // Each glyph advances by its width minus one, so neighbouring glyphs overlap by one
            // pixel.
            posX += glyphWidth - 1;
         }
      } else if((anchor & 8) == 8) {
         for(i = codes.length - 1; i > -1; --i) {
            if(codes[i] == -5) {
               g.drawImage(ResourceLoader.loadImage("r/11.hf"), posX, offsetY, 10);
            } else if(codes[i] == -3) {
               g.drawImage(ResourceLoader.loadImage("r/12.hf"), posX, offsetY, 10);
            } else {
               g.drawRegion(image, codes[i] * glyphWidth, 0, glyphWidth, glyphHeight, 0, posX, offsetY, 10);
            }

            posX -= glyphWidth - 1;
         }
      }

      g.translate(-x, -y);
   }

   private void drawTooltip(Graphics g, int x, int y) {
      // Nothing is drawn when the selection sits on a padded empty cell, matching the early return
      // in layoutTooltip.
      if(this.selected > this.rows.length - 1) {
         return;
      }

      g.setColor(16757310);
      g.fillRect(this.tipX + x, y + this.tipY, this.tipWidth, this.tipHeight);
      g.setColor(12930079);
      g.drawRect(this.tipX + x, y + this.tipY, this.tipWidth - 1, this.tipHeight - 1);
      g.setColor(16757310);
      // Fills the arrow's base edge in the box colour first so the box border under the arrow is
      // hidden before the two outer arrow edges are outlined.
      g.drawLine(this.arrowPoints[2] + x, y + this.arrowPoints[3], this.arrowPoints[4] + x, y + this.arrowPoints[5]);
      g.fillTriangle(this.arrowPoints[0] + x, y + this.arrowPoints[1], this.arrowPoints[2] + x, y + this.arrowPoints[3], this.arrowPoints[4] + x, y + this.arrowPoints[5]);
      g.setFont(TextHelper.font);
      g.setColor(12930079);
      g.drawLine(this.arrowPoints[0] + x, y + this.arrowPoints[1], this.arrowPoints[2] + x, y + this.arrowPoints[3]);
      g.drawLine(this.arrowPoints[0] + x, y + this.arrowPoints[1], this.arrowPoints[4] + x, y + this.arrowPoints[5]);
      g.setColor(0);

      for(int i = 0; i < this.tipLines.length; ++i) {
         g.drawString(this.tipLines[i], this.tipX + this.tipPad + x, y + this.tipY + this.tipPad + TextHelper.fontHeight * i, 20);
      }

   }

   /**
    * Builds the tip text as label, line break, description, wraps it to the panel width, and sizes
    * the box from the widest line plus padding on both sides. It then places box and arrow beside
    * the selected cell. When the selection is on an empty cell it returns early and keeps the
    * previous geometry.
    */
   private void layoutTooltip() {
      if(this.selected > this.rows.length - 1) {
         return;
      }

      this.arrowPoints = new int[6];
      StringBuffer text = new StringBuffer();
      text.append(this.joinFirst(this.currentRow()));
      text.append(TextHelper.lineBreak);
      text.append(this.describe(this.currentRow()));
      String tip = text.toString();
      int cellX = this.leftPad + (this.cellSize + this.cellGap) * (this.selected % this.columns);
      // The cell's y is taken relative to firstRow, so the tip follows scrolling; one font height
      // is added as an extra downward offset.
      int cellY = this.topPad + (this.cellSize + this.cellGap) * (this.selected / this.columns - this.firstRow) + TextHelper.fontHeight;
      this.tipLines = TextHelper.wrapLines(tip, this.posX);
      this.tipHeight = TextHelper.fontHeight * this.tipLines.length + this.tipPad * 2;
      this.tipWidth = 0;

      for(int i = 0; i < this.tipLines.length; ++i) {
         this.tipWidth = Math.max(TextHelper.stringWidth(this.tipLines[i]) + this.tipPad * 2, this.tipWidth);
      }

      int direction = 1;
      int shift = 0;
      // place the tip to the right of the cell when it fits, otherwise to the left
      if(this.posX - (cellX + this.cellSize) >= this.tipWidth - this.tipBaseWidth) {
         this.tipX = cellX + this.cellSize - this.tipBaseWidth + 9 + 7;
         this.arrowPoints[0] = cellX + this.cellSize;
         this.arrowPoints[2] = cellX + this.cellSize;
         this.arrowPoints[4] = cellX + this.cellSize + this.arrowWidth;
         direction = 1;
      } else {
         // When the box would start left of the panel, shift pushes it back so tipX becomes 0.
         if(cellX < this.tipWidth - this.tipBaseWidth) {
            shift = this.tipWidth - this.tipBaseWidth - cellX;
         }

         this.tipX = cellX - (this.tipWidth - this.tipBaseWidth) + shift;
         this.arrowPoints[0] = cellX;
         this.arrowPoints[2] = cellX;
         this.arrowPoints[4] = cellX - this.arrowWidth;
         direction = -1;
      }

      // place the tip below the cell when it fits, otherwise above
      if(this.posY - (cellY + this.cellSize) >= this.tipHeight + this.arrowWidth) {
         this.tipY = cellY + this.arrowWidth;
         this.arrowPoints[1] = cellY;
         this.arrowPoints[3] = cellY + this.arrowWidth;
         this.arrowPoints[5] = cellY + this.arrowWidth;
      } else {
         this.tipY = cellY - this.arrowWidth - this.tipHeight - this.cellSize;
         this.arrowPoints[1] = cellY - this.cellSize;
         this.arrowPoints[3] = cellY - this.arrowWidth - 1 - this.cellSize;
         this.arrowPoints[5] = cellY - this.arrowWidth - 1 - this.cellSize;
         this.arrowPoints[4] += direction;
      }

   }

   private String joinFirst(String[] row) {
      StringBuffer buffer = new StringBuffer();
      buffer.append(row[0]);
      return buffer.toString();
   }

   private String[] currentRow() {
      return this.selected > this.rows.length - 1?null:this.rows[this.selected];
   }

   /**
    * Scrolls by at most one row, which is enough because every movement method changes the
    * selection by at most one row. With 4 columns, 4 visible rows and firstRow 0, moving to 16
    * gives 16 - 16 + 1 > 0 and firstRow 1.
    */
   private void keepVisible() {
      if(this.selected - this.firstRow * this.columns < 0) {
         --this.firstRow;
      }

      if(this.selected - (this.firstRow + this.visibleRows) * this.columns + 1 > 0) {
         ++this.firstRow;
      }

   }

   /**
    * Moves the selection one cell back; from 0 it wraps to the last padded cell and scrolls to the
    * bottom.
    */
   public void reset() {
      --this.selected;
      if(this.selected < 0) {
         this.selected = this.pageCount * this.columns - 1;
         this.firstRow = this.pageCount - this.visibleRows;
      } else {
         this.keepVisible();
      }

      this.layoutTooltip();
   }

   /**
    * Moves the selection one cell forward; past the last padded cell it wraps to 0 and the top.
    */
   public void start() {
      ++this.selected;
      if(this.selected > this.pageCount * this.columns - 1) {
         this.selected = 0;
         this.firstRow = 0;
      } else {
         this.keepVisible();
      }

      this.layoutTooltip();
   }

   /**
    * Moves one row up, wrapping to the same column on the last row: with 4 rows of 4, selected 1
    * becomes -3, then 16 - 3 = 13.
    */
   public void update() {
      this.selected -= this.columns;
      if(this.selected < 0) {
         this.selected = this.pageCount * this.columns + this.selected;
         this.firstRow = this.pageCount - this.visibleRows;
      } else {
         this.keepVisible();
      }

      this.layoutTooltip();
   }

   /**
    * Moves one row down, wrapping to the same column on the first row: selected 14 becomes 18,
    * then 18 - 16 = 2.
    */
   public void release() {
      this.selected += this.columns;
      if(this.selected > this.pageCount * this.columns - 1) {
         this.selected -= this.pageCount * this.columns;
         this.firstRow = 0;
      } else {
         this.keepVisible();
      }

      this.layoutTooltip();
   }

   /**
    * The view never takes key input through this method; selection changes come only from the
    * movement methods and indexAt.
    */
   public boolean accepts(int key) {
      return false;
   }

   /**
    * Returns the parsed state field of the selected entry, or 0 when the selection is on an empty
    * cell.
    */
   public int getState() {
      return this.currentRow() == null?0:MathUtil.parseInt(this.currentRow()[2]);
   }

   public String getLabel() {
      return this.currentRow() == null?null:this.currentRow()[0];
   }

   public String getDescription() {
      return "";
   }

   public String describe(String[] row) {
      return row == null?"":row[1];
   }

   /**
    * Returns 0 when the tapped cell is already selected, so a second tap on a cell is reported.
    * Otherwise it selects a hit cell, including a padded empty one, rebuilds the tip and returns
    * -1.
    */
   public int indexAt(int x, int y) {
      int hit = this.cellAt(x, y);
      if(hit != -1) {
         if(hit == this.selected) {
            return 0;
         }

         this.selected = hit;
         this.layoutTooltip();
      }

      return -1;
   }

   /**
    * Coordinates are relative to the panel's top-left. Each hit box spans cellSize + 2 px with
    * strict edges, and the result adds firstRow, so it can exceed the number of entries.
    */
   private int cellAt(int x, int y) {
      for(int row = 0; row < this.visibleRows; ++row) {
         for(int col = 0; col < this.columns; ++col) {
            if(x > this.leftPad + (this.cellSize + this.cellGap) * col && x < this.leftPad + (this.cellSize + this.cellGap) * col + this.cellSize + 2 && y > this.topPad + (this.cellSize + this.cellGap) * row && y < this.topPad + (this.cellSize + this.cellGap) * row + this.cellSize + 2) {
               return (row + this.firstRow) * this.columns + col;
            }
         }
      }

      return -1;
   }

   /**
    * Drag-scrolls when there are more rows than fit, always returning -1. scrollPos is resynced
    * when the keys have moved firstRow since the last drag. Example: 6 rows, firstRow 1, dy -25
    * gives scrollPos 35 and row 3, clamped to the maximum first row 2 with scrollPos 20.
    */
   public int intersect(int x, int y, int dx, int dy) {
      if(this.pageCount <= this.visibleRows) {
         return -1;
      } else {
         if(this.scrollPos / 10 != this.firstRow) {
            this.scrollPos = this.firstRow * 10;
         }

         this.scrollPos -= dy;
         int row = this.scrollPos / 10;
         if(row < 0) {
            this.scrollPos = 0;
            this.firstRow = 0;
         } else if(row > this.pageCount - this.visibleRows) {
            this.scrollPos = (this.pageCount - this.visibleRows) * 10;
            this.firstRow = this.pageCount - this.visibleRows;
         } else {
            this.firstRow = row;
         }

         this.layoutTooltip();
         return -1;
      }
   }
}
