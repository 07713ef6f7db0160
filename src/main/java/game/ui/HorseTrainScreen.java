/*
 * Shows the player's mounts on a tilted ellipse that rotates one slot per left or right key press,
 * with the name of the front mount, arrows and a rich-text stats block beneath it. The constructor
 * puts the tier-1 mount in front, computes positions and a back-to-front draw order, then lays out
 * the stats section below the carousel. While animating is set, each setOffset call advances the
 * turn by one frame, and handlePointer ignores every key until the turn ends. Ride/rest and train
 * requests go out over the network behind a progress dialog, which onMessage closes before
 * refreshing the stats and labels.
 */
package game.ui;

import app.core.ActionListener2;
import app.core.DialogWindow;
import app.core.Window;
import app.util.ResourceLoader;
import app.util.TextHelper;
import app.game.GameScreen;
import app.model.GameState;
import game.sprite.RoleSprite2;
import app.text.RichTextBlock;
import javax.microedition.lcdui.Graphics;

public class HorseTrainScreen extends ListScreen implements ActionListener2 {
   /**
    * Per-mount x,y offsets from the carousel centre; y is scaled by sin(tiltAngle), so the circle
    * is drawn as a flattened ellipse and larger y means nearer the viewer.
    */
   private int[][] horsePositions;
   private boolean animating;
   /**
    * Number of whole slots the carousel has turned, kept in 0..horseCount-1 by setOffset.
    */
   private int rotationOffset;
   /**
    * Indices into horses, sorted by ascending y; painting in this order lets nearer mounts cover
    * farther ones.
    */
   private int[] drawOrder;
   private int animFrame;
   /**
    * Sign of the per-frame angle change: +1.0 after gameAction 2, -1.0 after gameAction 5.
    */
   private double direction;
   private int topOffset;
   private int selectedY;
   /**
    * Frames per one-slot turn; with 4, the selection switches on frame 3 and the turn ends on
    * frame 4.
    */
   private int animSteps = 4;
   private int panelWidth = 160;
   private int horseSize;
   private int horseHeight;
   private double tiltAngle = 15.0D;
   /**
    * Degrees turned per frame; with 3 mounts angleStep is 120 and this is 30.
    */
   private double stepAngle;
   private double angleStep;
   private int horseCount;
   private int radius;
   /**
    * Used only as the horizontal gap between the two arrow images.
    */
   private final int arrowWidth = TextHelper.stringWidth("委托单跟踪委托");
   private RoleSprite2[] horses = new RoleSprite2[5];
   private int panelY;
   private int selectedIndex;
   private int padding = 12;

   public GameState getSprite(int index) {
      return WorldScene.getPlayer().getSprites()[index];
   }

   /**
    * Builds the markup text for the train confirmation; the name comes from horseName at
    * getStage() - 1, so stage must be at least 1. Stage 1 shows one icon and 2000, every later
    * stage another icon and 20.
    */
   private String buildTrainPrompt(RoleSprite2 horse) {
      StringBuffer result = new StringBuffer();
      result.append("训练一次[c=ffff00]");
      result.append(ResourceLoader.getStringArray("horseName")[horse.getStage() - 1]);
      result.append("[/c]需要花费");
      if(horse.getStage() == 1) {
         result.append("[i=3]r/y.hf[/i]");
         result.append("[n=9]2000[/n]。");
      } else {
         result.append("[i=3]r/z.hf[/i]");
         result.append("[n=9]20[/n]。");
      }

      result.append(TextHelper.lineBreak);
      result.append("是否训练？");
      return result.toString();
   }

   public HorseTrainScreen(Window window) {
      super(window, "我的坐骑", (String)null);
      super.setLayoutMode(16 | 8);
      super.setLeftLabel("训练");
      super.setRightLabel("返回");
      // Mounts are copied rotated so that the last tier-1 mount found lands at index 0 (the
      // front); for example 4 mounts with tier 1 at index 2 give the order 2, 3, 0, 1. With no
      // tier-1 mount the order is unchanged.
      int riddenIndex = 0;
      this.horseCount = GameScreen.mounts.size();
      this.horses = new RoleSprite2[this.horseCount];

      int i;
      for(i = 0; i < this.horseCount; ++i) {
         RoleSprite2 horse = (RoleSprite2)GameScreen.mounts.getValue(i);
         if(horse.getTier() == 1) {
            riddenIndex = i;
         }
      }

      for(i = 0; i < this.horseCount; ++i) {
         this.horses[i] = (RoleSprite2)GameScreen.mounts.getValue((riddenIndex + i) % this.horseCount);
      }

      this.horseSize = 38;
      this.horseHeight = 34;
      // Carousel width by screen width: over 320 gives 280, over 176 gives 180, otherwise 128.
      if(Window.getScreenWidth() > 320) {
         this.panelWidth = 280;
      } else if(Window.getScreenWidth() > 176) {
         this.panelWidth = 180;
      } else {
         this.panelWidth = 128;
      }

      // Keeps a whole mount inside the panel; for width 180 the radius is 90 - 19 = 71.
      this.radius = this.panelWidth / 2 - this.horseSize / 2;
      this.angleStep = (double)(360 / this.horseCount);
      this.stepAngle = this.angleStep / (double)this.animSteps;
      this.horsePositions = new int[this.horseCount][2];
      this.drawOrder = new int[this.horseCount];

      // place the horses on a tilted ellipse, the selected one in front
      for(i = 0; i < this.horsePositions.length; ++i) {
         this.drawOrder[i] = i;
         // At 90 degrees cos is 0 and sin is 1, so the selected mount sits at x 0 with the largest
         // y; with radius 71 its y is about 71 * 0.259 = 18.
         double angle = Math.PI * (90.0D + this.angleStep * (double)(i - this.selectedIndex)) / 180.0D;
         this.horsePositions[i][0] = (int)((double)this.radius * Math.cos(angle));
         this.horsePositions[i][1] = (int)((double)this.radius * Math.sin(angle) * Math.sin(Math.PI * this.tiltAngle / 180.0D));
      }

      // draw from back to front
      for(i = this.drawOrder.length - 1; i > 0; --i) {
         for(int j = 0; j < i; ++j) {
            if(this.horsePositions[this.drawOrder[j]][1] > this.horsePositions[this.drawOrder[j + 1]][1]) {
               int temp = this.drawOrder[j];
               this.drawOrder[j] = this.drawOrder[j + 1];
               this.drawOrder[j + 1] = temp;
            }
         }
      }

      // Height reserved above the stats section: twice the front mount's y, two paddings, 30 and
      // one text line, e.g. 36 + 24 + 30 + 16 = 106 with a 16-pixel font.
      this.selectedY = this.horsePositions[this.selectedIndex][1];
      this.topOffset = this.padding;
      this.panelY = this.selectedY * 2 + this.padding * 2 + 30 + TextHelper.fontHeight;
      super.layoutSection(this.panelY, 1);
      this.updateActionLabel();
      this.showHorseInfo(this.horses[this.selectedIndex]);
   }

   /**
    * Paints the carousel over the base bar. Each paint also advances every sprite's frame, so the
    * mounts animate at the repaint rate.
    */
   public void paintSolidBar(Graphics graphics) {
      super.paintSolidBar(graphics);
      graphics.setColor(0);
      graphics.setFont(TextHelper.font);

      int i;
      for(i = 0; i < this.drawOrder.length; ++i) {
         if(this.horses[this.drawOrder[i]].getTier() == 1) {
            // The tier-1 mount is drawn with the player's own sprite at that mount's position.
            WorldScene.getPlayer().drawFrames(graphics, this.horsePositions[this.drawOrder[i]][0] + (this.getContentWidth() >> 1), this.horsePositions[this.drawOrder[i]][1] + (this.topOffset + this.selectedY + this.padding) + this.horseHeight / 2, 0);
            WorldScene.getPlayer().advanceFrame();
         } else {
            this.horses[this.drawOrder[i]].drawFrames(graphics, this.horsePositions[this.drawOrder[i]][0] + (this.getContentWidth() >> 1), this.horsePositions[this.drawOrder[i]][1] + (this.topOffset + this.selectedY + this.padding) + this.horseHeight / 2, 0);
            this.horses[this.drawOrder[i]].advanceFrame();
         }
      }

      // The name is hidden during a turn, when animFrame is above 0.
      if(this.animFrame == 0) {
         graphics.setColor(16777215);
         String[] names = ResourceLoader.getStringArray("horseName");
         graphics.drawString(names[this.horses[this.selectedIndex].getStage() - 1], this.getContentWidth() / 2, this.panelY - TextHelper.fontHeight - TextHelper.fontHeight / 2, 17);
      }

      // Anchor 3 centres both arrows; drawRegion with transform 2 (Sprite.TRANS_MIRROR) flips the
      // right one. On frame 1 of a turn, the arrow on the side of the turn moves 5 pixels outward.
      graphics.drawImage(ResourceLoader.loadImage("r/arrow.hf"), this.getContentWidth() / 2 - this.arrowWidth / 2 + (this.direction == 1.0D && this.animFrame == 1?-5:0), this.panelY - TextHelper.fontHeight, 3);
      graphics.drawRegion(ResourceLoader.loadImage("r/arrow.hf"), 0, 0, ResourceLoader.loadImage("r/arrow.hf").getWidth(), ResourceLoader.loadImage("r/arrow.hf").getHeight(), 2, this.getContentWidth() / 2 + this.arrowWidth / 2 + (this.direction == -1.0D && this.animFrame == 1?5:0), this.panelY - TextHelper.fontHeight, 3);
      graphics.setColor(16777215);
      graphics.setColor(16776960);
      // Small upward triangle, 10 pixels wide, whose base lies on panelY.
      graphics.fillTriangle(this.getContentWidth() / 2 - 5, this.panelY - 8 + 8, this.getContentWidth() / 2 - 5 + 5, this.panelY - 8 + 3, this.getContentWidth() / 2 - 5 + 10, this.panelY - 8 + 8);
   }

   /**
    * The tick argument is unused; each call while animating moves all mounts one frame.
    */
   public void setOffset(int tick) {
      if(this.animating) {
         ++this.animFrame;

         int i;
         for(i = 0; i < this.horsePositions.length; ++i) {
            int slot = i + this.rotationOffset;
            // Each mount's angle is its slot angle plus the partial turn; with 3 mounts,
            // rotationOffset 0 and direction +1, mount 0 goes from 90 to 120 degrees over 4
            // frames.
            double angle = Math.PI * (90.0D + this.angleStep * (double)slot + this.direction * (double)this.animFrame * this.stepAngle) / 180.0D;
            this.horsePositions[i][0] = (int)((double)this.radius * Math.cos(angle));
            this.horsePositions[i][1] = (int)((double)this.radius * Math.sin(angle) * Math.sin(Math.PI * this.tiltAngle / 180.0D));
         }

         for(i = this.drawOrder.length - 1; i > 0; --i) {
            for(int j = 0; j < i; ++j) {
               if(this.horsePositions[this.drawOrder[j]][1] > this.horsePositions[this.drawOrder[j + 1]][1]) {
                  int temp = this.drawOrder[j];
                  this.drawOrder[j] = this.drawOrder[j + 1];
                  this.drawOrder[j + 1] = temp;
               }
            }
         }

         // the selection switches three quarters into the turn
         if(this.animFrame == this.animSteps * 3 / 4) {
            int index;
            // The new index is selectedIndex - direction, brought back into range by adding
            // horseCount; selectedIndex 0 with direction +1 and 3 mounts gives -1, then 2.
            for(index = this.selectedIndex - (int)this.direction * 1; index < 0; index += this.horseCount) {
               ;
            }

            this.selectedIndex = index % this.horseCount;
            this.updateActionLabel();
            this.showHorseInfo(this.horses[this.selectedIndex]);
         } else if(this.animFrame >= this.animSteps) {
            // On the last frame the angle already equals the next slot's angle, so shifting
            // rotationOffset by direction and resetting animFrame to 0 keeps the layout unchanged.
            this.rotationOffset = (int)((double)this.rotationOffset + this.direction * 1.0D);
            if(this.rotationOffset > this.horseCount - 1) {
               this.rotationOffset = 0;
            } else if(this.rotationOffset < 0) {
               this.rotationOffset = this.horseCount - 1;
            }

            this.animFrame = 0;
            this.animating = false;
         }

      }
   }

   /**
    * The centre label follows the tier of the selected mount: tier 1 offers rest, any other offers
    * ride.
    */
   private void updateActionLabel() {
      if(this.horses[this.selectedIndex].getTier() == 1) {
         super.setCenterLabel("休息");
      } else {
         super.setCenterLabel("骑乘");
      }

   }

   /**
    * Replaces the list contents with one rich-text block. The speed bonus is 25% for stage 1, 50%
    * for stages 2 to 5, and 75% otherwise. The getters that follow are printed in order under
    * fixed labels.
    */
   private void showHorseInfo(RoleSprite2 horse) {
      super.clearItems();
      StringBuffer buffer = new StringBuffer();
      buffer.append(" [c=ffff00]移动速度提高");
      if(horse.getStage() == 1) {
         buffer.append("25%");
      } else if(horse.getStage() > 1 && horse.getStage() < 6) {
         buffer.append("50%");
      } else {
         buffer.append("75%");
      }

      buffer.append("[/c]");
      buffer.append(TextHelper.lineBreak);
      buffer.append(" [c=ccb204]级别：[/c]");
      buffer.append(horse.getPower2());
      buffer.append(TextHelper.lineBreak);
      buffer.append(" [c=ccb204]升级所需经验：[/c]");
      buffer.append(horse.getMaxHp());
      buffer.append(TextHelper.lineBreak);
      buffer.append(" [c=ccb204]气血加成：[/c]");
      buffer.append(horse.getSpeed2());
      buffer.append(TextHelper.lineBreak);
      buffer.append(" [c=ccb204]精力加成：[/c]");
      buffer.append(horse.getDefense2());
      buffer.append(TextHelper.lineBreak);
      buffer.append(" [c=ccb204]攻击加成：[/c]");
      buffer.append(horse.getEnergy());
      buffer.append(TextHelper.lineBreak);
      buffer.append(" [c=ccb204]速度加成：[/c]");
      buffer.append(horse.getLevel2());
      buffer.append(TextHelper.lineBreak);
      RichTextBlock infoBlock = new RichTextBlock(super.getContentWidth() - 16, buffer.toString(), 1, false);
      super.addItem(infoBlock);
   }

   /**
    * gameAction codes follow MIDP Canvas: 8 FIRE, 2 LEFT, 5 RIGHT.
    */
   public void handlePointer(int keyCode, int gameAction) {
      if(!this.animating) {
         if(gameAction == 8) {
            Object data = null;
            String action;
            if(this.horses[this.selectedIndex].getTier() == 1) {
               action = "休息";
            } else {
               action = "乘骑";
            }

            Window.manager.showDialog(new DialogWindow("提交" + action + "请求中", 1, this));
            // Message 352 carries the mount id and a flag, "1" when the tier is 0 and "0"
            // otherwise, joined by the "`B1!" separator.
            GameScreen.getNetwork().send(352, "" + this.horses[this.selectedIndex].getId() + "`B1!" + (this.horses[this.selectedIndex].getTier() == 0?"1":"0"));
         } else if(keyCode == Window.getSoftKeyLeft()) {
            String prompt = this.buildTrainPrompt(this.horses[this.selectedIndex]);
            // Dialog id 19 is the one onDialogResult answers.
            Window.manager.showDialog(new DialogWindow(prompt, 19, this));
         } else if(gameAction == 2) {
            // The label is set again at the selection switch in setOffset.
            this.updateActionLabel();
            this.direction = 1.0D;
            this.animating = true;
         } else if(gameAction == 5) {
            this.updateActionLabel();
            this.direction = -1.0D;
            this.animating = true;
         } else {
            super.handlePointer(keyCode, gameAction);
         }
      }
   }

   public void onMessage(int type, Object data) {
      // The stats are rebuilt from the same mount objects held in horses.
      if(type == 352 || type == 354 || type == 353) {
         Window.manager.closeDialog();
         this.showHorseInfo(this.horses[this.selectedIndex]);
         this.updateActionLabel();
      }

   }

   /**
    * Only accepting the train prompt (dialog 19) with the left soft key sends request 356 with the
    * mount id.
    */
   public void onDialogResult(int actionId, int resultCode) {
      if(actionId == 19 && resultCode == Window.getSoftKeyLeft()) {
         Window.manager.showDialog(new DialogWindow("提交训练请求中", 1, this));
         GameScreen.getNetwork().send(356, String.valueOf(this.horses[this.selectedIndex].getId()));
      }

   }

   public void onDialogEvent(int eventType, int eventCode, Object data) {
   }
}
