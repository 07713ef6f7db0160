/*
 * Shows a modal dialog with a framed character card on the left and wrapped body text on the
 * right, over a full-screen tiled backdrop. A constructor fills the name, subtitle and highlight
 * flag, from either an Actor or an ActorSprite, and then calls buildContent, which sizes the box
 * and centres it vertically. paintContent then draws the backdrop, the box, the card and the text,
 * and super.paint runs last. drawCardFrame builds the card from one corner image drawn four times,
 * with mirroring or rotation, plus hand-drawn border lines. When no image matches the name, it
 * animates the card sprite instead.
 */
package game.ui;

import app.core.ActionListener2;
import app.core.ActorSprite;
import app.core.DialogWindow;
import app.core.Window;
import game.sprite.Actor;
import app.text.RichTextBlock;
import app.util.ResourceLoader;
import app.util.TextHelper;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class ConfirmDialog
    extends DialogWindow {
  /**
   * Gap in pixels between the dialog margin and the card on the left.
   */
  private final int padding = 3;
  /**
   * Used as the lower bound on the box height, and to centre the card vertically in paintContent.
   * For example, a fontHeight of 12 gives 88.
   */
  private final int minWidth = 70 + TextHelper.fontHeight + 6;
  /**
   * Horizontal space reserved for the card column; the body text is laid out in the width left
   * after it.
   */
  private final int imageWidth = 52;

  private String name;
  private String subtitle;
  private ActorSprite card;
  private boolean highlighted;

  public ConfirmDialog(Actor actor, String text, ActionListener2 listener,
                       int type) {
    super(type, listener);

    // The card is highlighted only when the actor's tile column is past 10.
    this.highlighted = actor.getTileX() > 10;
    this.name = actor.getAvatar();
    this.subtitle = actor.getDisplayName();
    this.buildContent(text);
  }

  public ConfirmDialog(ActorSprite card, String text, boolean highlighted,
                       ActionListener2 listener) {
    // The card-sprite constructor always uses dialog type 23, so buildContent never adds a left
    // label for it.
    super(23, listener);

    this.card = card;

    this.name = card.getLabel2();
    this.subtitle = card.getLabel();

    this.highlighted = highlighted;

    this.buildContent(text);
  }

  private void buildContent(String text) {
    // Only types 19 and 20 get a left soft-key label; every type gets the right one.
    if (this.type == 19 || this.type == 20) {
      super.setLeftLabel("确认");
    }
    super.setRightLabel( "返回");

    // The text wraps to the dialog width minus 6 and minus the card column. For example, a width2
    // of 200 leaves 142 pixels.
    this.bodyText = new RichTextBlock(
        this.width2 - 6 - this.imageWidth, text, 1, false);

    // The box is at least minWidth tall so the card always fits. For example, text 40 high with
    // textPad 4 needs 48, but a minWidth of 88 wins.
    this.height2 = Math.max(
        this.minWidth, this.bodyText.getItemHeight() + this.textPad * 2);

    // Centres the box vertically; top must be set after height2 because it depends on it.
    this.top =
        (Window.getScreenHeight() - this.height2) / 2;
    this.top =
        (Window.getScreenHeight() - this.height2) / 2;

  }

  public void paintContent(Graphics g) {
    ResourceLoader.drawTiled(g, 0, 0, Window.getScreenWidth(),
                            Window.getScreenHeight(), "back_b");

    ResourceLoader.drawTiled(
        g, this.margin, this.top, this.width2, this.height2, "back_b");

    super.drawFrame(g);

    // Centres a block of minWidth - 12 pixels on the box's vertical midpoint. The card is 66
    // pixels tall before its name strip.
    this.drawCard(g,
                  this.margin + this.padding,
                  this.top + (this.height2 / 2) - ( (this.minWidth - 12) / 2),
                  this.name, this.subtitle, this.highlighted);

    // 设置字体
    g.setFont(TextHelper.font);
    g.setColor( 0xFFFF00);

    // The text sits 6 pixels below the box top, to the right of the card column plus padding.
    this.bodyText.paint(g,
                        this.margin + this.imageWidth + this.padding,
                        this.top +
                        6, false);

    // Called last so whatever the parent paints lands on top of the card and text.
    super.paint(g);
  }

  private void drawCard(Graphics g, int x, int y, String name, String subtitle,
                        boolean highlighted) {
    this.drawCardFrame(g, x, y, name, highlighted);

    g.setColor( 0xFFFF00);
    // The subtitle is centred under the card at x + 26, the middle of the 52-pixel-wide card, and
    // 70 pixels down, below the name strip.
    g.drawString(subtitle, x + 26, y + 60 + 10, Graphics.TOP | Graphics.HCENTER);
  }

  protected void drawCardFrame(Graphics g, int x, int y, String name,
                               boolean highlighted) {

    // The highlighted state picks a different corner image; the same image then serves all four
    // corners.
    Image cardFrame = ResourceLoader.loadImage(
        (highlighted ? "r" + "/" + "role_bz_s.hf" : "r" + "/" + "role_b_s.hf"));

    // Top-left corner is drawn as is, top-right mirrored, bottom-left mirrored and rotated 180,
    // and bottom-right rotated 180. Together they span a 46 by 60 area offset 3 pixels into the
    // card.
    g.drawImage(cardFrame, x + 3, y + 3,
                Graphics.TOP | Graphics.LEFT);
    g.drawRegion(cardFrame, 0, 0, cardFrame.getWidth(), cardFrame.getHeight(),
                 Sprite.TRANS_MIRROR, x + 3 + 46, y + 3,
                 Graphics.TOP | Graphics.RIGHT);
    g.drawRegion(cardFrame, 0, 0, cardFrame.getWidth(), cardFrame.getHeight(),
                 Sprite.TRANS_MIRROR_ROT180, x + 3,
                 y + 3 + 60, Graphics.BOTTOM | Graphics.LEFT);
    g.drawRegion(cardFrame, 0, 0, cardFrame.getWidth(), cardFrame.getHeight(),
                 Sprite.TRANS_ROT180, x + 3 + 46,
                 y + 3 + 60, Graphics.BOTTOM | Graphics.RIGHT);

    // A registered image under the name takes priority. Otherwise the card sprite, if any, is
    // animated at the portrait centre (x + 26, y + 53), and with no sprite the "default" image is
    // drawn.
    if (ResourceLoader.getInstance().getImage(name) == null) {
      if (this.card == null) {
        g.drawImage(ResourceLoader.getInstance().getImage(
            "default"),
                    x + 3, y + 3, Graphics.TOP | Graphics.LEFT);
        
      }
      else {
        this.card.drawFrames(g, x + 3 + 23, y + 3 + 30 + 20, 2);
        // The animation advances once per paint, so its speed follows the repaint rate.
        this.card.advanceFrame();
      }
    }
    else {
      g.drawImage(ResourceLoader.getInstance().getImage(name),
                  x + 3, y + 3, Graphics.TOP | Graphics.LEFT);
    }

    // Three nested rings, dark, light and dark, sit at offsets 0, 1 and 2 from each edge of the 52
    // by 66 card. Each line stops 8 pixels short of the corners, leaving room for the corner art
    // drawn below.
    g.setColor( 0x000000);
    g.drawLine(x + 8, y + 0, x + 6 + 46 - 9, y + 0);
    g.drawLine(x + 8, y + 6 + 60 - 1, x + 6 + 46 - 9, y + 6 + 60 - 1);
    g.drawLine(x + 0, y + 8, x + 0, y + 6 + 60 - 9);
    g.drawLine(x + 6 + 46 - 1, y + 8, x + 6 + 46 - 1, y + 6 + 60 - 9);
    g.setColor( 0xf9ed9b);
    g.drawLine(x + 8, y + 1, x + 6 + 46 - 9, y + 1);
    g.drawLine(x + 8, y + 6 + 60 - 2, x + 6 + 46 - 9, y + 6 + 60 - 2);
    g.drawLine(x + 1, y + 8, x + 1, y + 6 + 60 - 9);
    g.drawLine(x + 6 + 46 - 2, y + 8, x + 6 + 46 - 2, y + 6 + 60 - 9);

    g.setColor( 0x651a01);
    g.drawLine(x + 8, y + 2, x + 6 + 46 - 9, y + 2);
    g.drawLine(x + 8, y + 6 + 60 - 3, x + 6 + 46 - 9, y + 6 + 60 - 3);
    g.drawLine(x + 2, y + 8, x + 2, y + 6 + 60 - 9);
    g.drawLine(x + 6 + 46 - 3, y + 8, x + 6 + 46 - 3, y + 6 + 60 - 9);

    // Four lines just under the card form the strip that the subtitle text sits over.
    g.setColor( 0x1b0572);
    g.drawLine(x + 8, y + 6 + 60,
               x + 6 + 46 - 9, y + 6 + 60);
    g.drawLine(x + 8, y + 6 + 60 + 1,
               x + 6 + 46 - 9, y + 6 + 60 + 1);
    g.setColor( 0xffa436);
    g.drawLine(x + 8, y + 6 + 60 + 2,
               x + 6 + 46 - 9, y + 6 + 60 + 2);
    g.setColor( 0x000000);
    g.drawLine(x + 8, y + 6 + 60 + 3,
               x + 6 + 46 - 9, y + 6 + 60 + 3);

    // The badge image is drawn once right-aligned and once mirrored left-aligned at x + 26. This
    // gives a symmetric badge centred on the card.
    g.drawImage(
        ResourceLoader.loadImage("r" + "/" + "role_s_b.hf"), x + 26, y + 6 + 60,
        Graphics.TOP | Graphics.RIGHT
        );
    g.drawRegion(
        ResourceLoader.loadImage("r" + "/" +
                                       "role_s_b.hf"), 0, 0,
        ResourceLoader.loadImage("r" + "/" +
                                       "role_s_b.hf").getWidth(),
        ResourceLoader.loadImage("r" + "/" +
                                       "role_s_b.hf").getHeight(),
        Sprite.TRANS_MIRROR, x + 26, y + 6 + 60,
        Graphics.TOP | Graphics.LEFT
        );

    // Bottom corner pieces sit 4 pixels above the card's lower edge, mirrored for the right side.
    g.drawImage(Window.roleEnemyImage, x + 0,
                y + 6 + 60 - 4, Graphics.TOP | Graphics.LEFT);
    g.drawRegion(Window.roleEnemyImage, 0, 0,
                 Window.roleEnemyImage.getWidth(),
                 Window.roleEnemyImage.getHeight(), Sprite.TRANS_MIRROR,
                 x + 6 + 46, y + 6 + 60 - 4,
                 Graphics.TOP | Graphics.RIGHT);

    g.drawImage(Window.roleRangedImage, x + 0, y + 0,
                Graphics.TOP | Graphics.LEFT);
    g.drawRegion(Window.roleRangedImage, 0, 0,
                 (Window.roleRangedImage.getWidth()),
                 Window.roleRangedImage.getHeight(), Sprite.TRANS_MIRROR,
                 x + 6 + 46, y + 0,
                 Graphics.TOP | Graphics.RIGHT);

    g.drawRegion(Window.roleRangedImage, 0, 0,
                 (Window.roleRangedImage.getWidth()),
                 Window.roleRangedImage.getHeight(), Sprite.TRANS_MIRROR_ROT180,
                 x + 0, y + 6 + 60,
                 Graphics.BOTTOM | Graphics.LEFT);
    g.drawRegion(Window.roleRangedImage, 0, 0,
                 (Window.roleRangedImage.getWidth()),
                 Window.roleRangedImage.getHeight(), Sprite.TRANS_ROT180,
                 x + 6 + 46, y + 6 + 60,
                 Graphics.BOTTOM | Graphics.RIGHT);

    // Side ornaments overhang the card by one pixel on each side, 7 pixels below its top.
    g.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(),
                 Window.frameCornerImage.getHeight(), Sprite.TRANS_MIRROR,
                 x - 1, y + 7, Graphics.TOP | Graphics.LEFT);

    g.drawImage(
        Window.frameCornerImage, x + 6 + 46 + 1, y + 7,
        Graphics.TOP | Graphics.RIGHT);

  }

  public void onMessage(int type, Object payload) {
  }
}
