/*
 * An abstract sprite that draws each animation frame as a set of cells cut from image sheets, with
 * all frame, cell and image data loaded by path through ResourceLoader. A frame is a row of shorts
 * read in triples (cell index, x offset, y offset), and each cell is six bytes in the cell table:
 * image index, source x, source y, width, height and transform. A default animation set is kept
 * apart from the active one: syncFrames copies the default into the active fields, loadAnimation
 * replaces only the active fields, and advanceFrame falls back to the default once a non-looping
 * clip ends. For some effect animations on sprite types 0 to 4, queueLoad plays a placeholder
 * while files are missing and clears the ready flag, and tryFinishLoad, retried from the draw
 * calls, installs the queued animation once everything loads.
 */
package app.core;

import app.game.GameScreen;
import app.util.ArrayMap;
import app.util.ResourceLoader;
import app.util.TextHelper;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class ActorSprite extends Sprite {
   /**
    * Only 0 (drawn as stored) and 2 (flipped horizontally) are handled; getBounds and drawFrames
    * do nothing for the x axis with other values.
    */
   protected int mirror = 0;
   /**
    * Default animation set, written by setAnimationSet and copied into the active fields below by
    * syncFrames.
    */
   protected String animName;
   protected Image[] frameImages;
   protected byte[] cellTable;
   protected short[][] frameOffsets;
   protected boolean loop;
   protected String[] imagePaths;
   protected String cellPath;
   protected String offsetPath;
   /**
    * Active animation set, read by drawFrames, advanceFrame and recomputeBounds; replaced by
    * loadAnimation or loadFrameData.
    */
   protected String currentAnim;
   protected Image[] images;
   protected byte[] cells;
   protected short[][] frames;
   protected boolean looping;
   protected String[] paths;
   protected String cellsPath;
   protected String framesPath;
   /**
    * Targets remembered by queueLoad while the placeholder plays; tryFinishLoad installs them and
    * clears them to null.
    */
   protected String[] pendingPaths;
   protected String pendingAnim;
   protected String pendingCell;
   protected int frameIndex;
   protected int frameCount;
   protected int spriteType;
   public static final int TYPE_0 = 0;
   public static final int TYPE_1 = 1;
   public static final int TYPE_2 = 2;
   public static final int TYPE_3 = 3;
   public static final int TYPE_4 = 4;
   public static final int TYPE_5 = 5;
   public static final int TYPE_6 = 6;
   public static final int TYPE_7 = 7;
   public static final int TYPE_8 = 8;
   public static final int TYPE_9 = 9;
   public static final int TYPE_10 = 10;
   public static final int TYPE_10_ALT = 10;
   /**
    * Read only by getLabel, which picks its fixed text from this value.
    */
   protected int mode = 1;
   private boolean paused;
   // [0] 为基准坐标, [1] 为附加偏移
   private int[] offsetX;
   private int[] offsetY;
   private boolean animating;
   public boolean binary;
   /**
    * Bounding box of the current frame relative to the sprite's position, kept for both mirror
    * settings by recomputeBounds.
    */
   private int left;
   private int right;
   private int mirroredLeft;
   private int mirroredRight;
   private int top;
   private int bottom;
   /**
    * False only while a queued animation waits for its files; each draw call retries the load
    * until it succeeds.
    */
   private boolean ready = true;
   private int textId;
   /**
    * One-shot overlay animation set up by loadAppear, drawn over the sprite by paint and discarded
    * by advanceFrame after its last frame.
    */
   private int animFrame;
   private int animFrameCount;
   private Image[] animImages;
   private byte[] animCells;
   private short[][] animFrames;
   private boolean animActive;
   /**
    * How many extra advanceFrame calls a non-looping clip stays on its last frame before isAtEnd
    * reports the end.
    */
   private int holdCount;
   /**
    * Timing for the animations that advance by elapsed time rather than once per call; delay is in
    * milliseconds.
    */
   private long lastFrameTime;
   private long frameDelay = 200L;
   private final String primaryTag;
   private final String secondaryTag;
   /**
    * Counts calls made on the timed path of advanceFrame.
    */
   protected int tickCount;
   protected int depth;
   protected boolean visible2;
   private String label2;

   public int getBaseX() {
      return this.offsetX[0];
   }

   public int getBaseY() {
      return this.offsetY[0];
   }

   public boolean isReady() {
      return this.ready;
   }

   public void setReady(boolean var1) {
      this.ready = var1;
   }

   /**
    * A null string becomes empty before it reaches the superclass, so the width measurement below
    * never sees null.
    */
   public void onItemSelected(String var1) {
      if (var1 == null) {
         var1 = "";
      }

      super.onItemSelected(var1);
      // Stores the measured text width from TextHelper.stringWidth, which getTextId returns.
      this.textId = TextHelper.stringWidth(var1);
   }

   public int getTextId() {
      return this.textId;
   }

   // 资源全部就绪后切换到等待中的动画
   public void tryFinishLoad() {
      // Returns with nothing changed if frames, cells or any listed image still loads as null; the
      // draw calls retry on later frames.
      if (!this.isReady()) {
         if (ResourceLoader.loadFrames(this.pendingAnim) == null
               || ResourceLoader.loadBytes(this.pendingCell) == null) {
            return;
         }

         // Null, empty and "role/.hf" entries are skipped, the same filter queueLoad uses when it
         // decides to queue.
         for (int var1 = 0; var1 < this.pendingPaths.length; var1++) {
            if (this.pendingPaths[var1] != null && this.pendingPaths[var1].length() != 0
                  && !this.pendingPaths[var1].equals("role/.hf")) {
               if (this.binary) {
                  if (ResourceLoader.loadImage(this.pendingPaths[var1]) == null) {
                     return;
                  }
               } else if (ResourceLoader.loadImage(this.pendingPaths[var1]) == null) {
                  return;
               }
            }
         }

         // currentAnim still holds the name the placeholder was loaded under, which is the queued
         // animation's name, so the real data replaces it under the same name.
         this.loadAnimation(this.currentAnim, this.pendingPaths, this.pendingAnim, this.pendingCell, this.looping);
         this.pendingPaths = null;
         this.pendingAnim = null;
         this.pendingCell = null;
         this.setReady(true);
      }
   }

   // 资源未就绪时先记下目标动画, 并以默认动画代替
   protected void queueLoad(String var1, String var2, String var3, String[] var4) {
      // Acts only when the animation name matches the first two entries of GameScreen.skillEffects
      // and the sprite type is 0 to 4; in every other case this method does nothing.
      if ((var3.equals(GameScreen.skillEffects[0]) || var3.equals(GameScreen.skillEffects[1]))
            && (this.spriteType == 3 || this.spriteType == 4 || this.spriteType == 0 || this.spriteType == 1
                  || this.spriteType == 2)) {
         boolean var5 = true;
         // var5 records whether everything loaded; because loadImage runs before the check on
         // var5, every listed image is still requested after one fails.
         if (ResourceLoader.loadFrames(var1) == null || ResourceLoader.loadBytes(var2) == null) {
            var5 = false;
         }

         int var6;
         if (this.binary) {
            for (var6 = 0; var6 < var4.length; var6++) {
               if (var4[var6] != null && var4[var6].length() != 0 && !var4[var6].equals("role/.hf")) {
                  if (ResourceLoader.loadImage(var4[var6]) == null && var5) {
                     var5 = false;
                  }
               }
            }
         } else {
            for (var6 = 0; var6 < var4.length; var6++) {
               if (var4[var6] != null && var4[var6].length() != 0 && !var4[var6].equals("role/.hf")) {
                  if (ResourceLoader.loadImage(var4[var6]) == null && var5) {
                     var5 = false;
                  }
               }
            }
         }

         // For the name "x" the placeholder uses frames "role/d_x.bin" and cells "role/d_x_i.bin",
         // looping; its first image is "role/d_h.hf", so loadAnimation does not call queueLoad
         // again for it.
         if (!var5) {
            this.pendingAnim = var1;
            this.pendingCell = var2;
            this.pendingPaths = var4;
            this.setReady(false);
            String[] var7 = new String[] { "role/d_h.hf", "role/d_b.hf" };
            ResourceLoader.preload("role/d_" + var3);
            this.loadAnimation(var3, var7, "role/d_" + var3 + ".bin", "role/d_" + var3 + "_i.bin", true);
         }
      }
   }

   /**
    * Offset arrays exist only for types other than 3, 5, 6, 7, 9 and 10; for those types setBase,
    * addExtra, dampen, getTotalX, getBaseX and drawShadow throw NullPointerException.
    */
   public ActorSprite(int var1, int var2, int var3) {
      super(var1, var2);
      this.primaryTag = "\u4e71\u821e\u6e38\u5ba2";
      this.secondaryTag = "\u4e71\u821e\u6e38\u5ba2";
      this.spriteType = var3;
      if (var3 != 3 && var3 != 5 && var3 != 6 && var3 != 7 && var3 != 9 && var3 != 10 && var3 != 10) {
         this.offsetX = new int[2];
         this.offsetY = new int[2];
      }

      this.ready = true;
   }

   /**
    * Copies only width, height and sprite type; animation data and offsets start empty.
    */
   public ActorSprite(ActorSprite var1) {
      this(var1.getWidth(), var1.getHeight(), var1.getSpriteType());
   }

   /**
    * Requires "m/appear.bin" to load, since its length is read at once; the overlay then plays
    * from frame 0.
    */
   public void loadAppear() {
      this.animImages = new Image[] { ResourceLoader.loadImage("m/appear1.hf"), ResourceLoader.loadImage("m/appear2.hf") };
      ResourceLoader.preload("m/appear");
      this.animFrames = ResourceLoader.loadFrames("m/appear.bin");
      this.animCells = ResourceLoader.loadBytes("m/appear_i.bin");
      this.animFrameCount = this.animFrames.length;
      this.animFrame = 0;
      this.animActive = true;
   }

   public final int getSpriteType() {
      return this.spriteType;
   }

   // 计算当前帧的包围盒 (正向与镜像)
   protected void recomputeBounds() {
      // When active frames or cells are missing this call only reloads them from their paths and
      // leaves the bounds unchanged; the box is computed on a later call.
      if (this.frames != null && this.cells != null) {
         int var1 = 0;
         int var2 = 0;
         int var3 = 0;
         int var4 = 0;
         int var5 = 0;
         int var6 = 0;
         int var7 = 0;
         int var8 = 0;
         int var9 = 0;
         int var10 = 0;

         // Each triple adds a box centred on its offset and the running union is kept; for a cell
         // at (10, -20) of size 30 by 16 with transform 0 this gives left -5, right 25, mirrored
         // left -25, mirrored right 5, top -28, bottom -12.
         for (int var11 = 0; var11 < this.frames[this.frameIndex].length; var11 += 3) {
            int var12 = this.frames[this.frameIndex][var11];
            // Negative indices are taken as unsigned byte values, so -1 reads cell 255.
            if (var12 < 0) {
               var12 += 256;
            }

            int[] var13 = this.splitFrameSize(this.cells[var12 * 6 + 3], this.cells[var12 * 6 + 4], this.cells[var12 * 6 + 5]);
            var5 = this.frames[this.frameIndex][var11 + 1] - var13[0] / 2;
            var6 = this.frames[this.frameIndex][var11 + 1] + var13[0] / 2;
            var7 = -1 * this.frames[this.frameIndex][var11 + 1] - var13[0] / 2;
            var8 = -1 * this.frames[this.frameIndex][var11 + 1] + var13[0] / 2;

            var9 = this.frames[this.frameIndex][var11 + 2] - var13[1] / 2;
            var10 = this.frames[this.frameIndex][var11 + 2] + var13[1] / 2;
            // The first triple seeds the box so the earlier values of the fields do not leak into
            // the union.
            if (var11 == 0) {
               this.left = var5;
               this.right = var6;
               this.mirroredLeft = var7;
               this.mirroredRight = var8;
               this.top = var9;
               this.bottom = var10;
            } else {
               if (this.left > var5) {
                  this.left = var5;
               }

               if (this.right < var6) {
                  this.right = var6;
               }

               if (this.mirroredLeft > var7) {
                  this.mirroredLeft = var7;
               }

               if (this.mirroredRight < var8) {
                  this.mirroredRight = var8;
               }

               if (this.top > var9) {
                  this.top = var9;
               }

               if (this.bottom < var10) {
                  this.bottom = var10;
               }
            }
         }
      } else {
         this.frames = ResourceLoader.loadFrames(this.framesPath);
         this.cells = ResourceLoader.loadBytes(this.cellsPath);
         if (this.frames != null) {
            this.frameCount = this.frames.length;
         }
      }
   }

   /**
    * Returns screen coordinates as {left, right, top, bottom}, adding the camera; for mirror
    * values other than 0 and 2 both x entries stay 0.
    */
   public int[] getBounds() {
      int[] var1 = new int[4];
      if (this.mirror == 0) {
         var1[0] = this.x + Sprite.cameraX + this.left;
         var1[1] = this.x + Sprite.cameraX + this.right;
      }

      if (this.mirror == 2) {
         var1[0] = this.x + Sprite.cameraX + this.mirroredLeft;
         var1[1] = this.x + Sprite.cameraX + this.mirroredRight;
      }

      var1[2] = this.y + Sprite.cameraY + this.top;
      var1[3] = this.y + Sprite.cameraY + this.bottom;
      return var1;
   }

   // 变换 4-7 为旋转, 宽高互换
   private int[] splitFrameSize(int var1, int var2, int var3) {
      int[] var4 = new int[2];
      // Matches the MIDP Sprite transforms, where 4 to 7 rotate by 90 or 270 degrees; any value
      // outside 0 to 7 yields {0, 0}.
      switch (var3) {
         case 0:
         case 1:
         case 2:
         case 3:
            var4[0] = var1;
            var4[1] = var2;
            break;
         case 4:
         case 5:
         case 6:
         case 7:
            var4[0] = var2;
            var4[1] = var1;
      }

      return var4;
   }

   /**
    * Stores the default set and loads its non-null images, leaving null entries null; syncFrames
    * then makes it the active set, which can also queue a placeholder through queueLoad.
    */
   public final void setAnimationSet(String var1, String[] var2, String var3, String var4, boolean var5) {
      this.animName = var1;
      this.imagePaths = var2;
      this.offsetPath = var3;
      this.cellPath = var4;
      this.frameImages = new Image[this.imagePaths.length];

      for (int var6 = 0; var6 < this.imagePaths.length; var6++) {
         if (this.imagePaths[var6] != null) {
            this.frameImages[var6] = ResourceLoader.loadImage(this.imagePaths[var6]);
         }
      }

      this.frameOffsets = ResourceLoader.loadFrames(this.offsetPath);
      this.cellTable = ResourceLoader.loadBytes(this.cellPath);
      this.loop = var5;
      this.syncFrames();
      this.recomputeBounds();
   }

   /**
    * Moves the base point and the superclass position together; the extra offset is kept, so the
    * drawn point in drawShadow is base plus extra.
    */
   public void setBase(int var1, int var2) {
      this.offsetX[0] = var1;
      this.offsetY[0] = var2;
      super.setPosition(var1, var2);
   }

   public void resetAction() {
      this.offsetX[1] = 0;
      this.offsetY[1] = 0;
   }

   public void addExtra(int var1, int var2) {
      this.offsetX[1] += var1;
      this.offsetY[1] += var2;
   }

   public int getExtraX() {
      return this.offsetX[1];
   }

   /**
    * True only when both extra components are zero, that is when dampen has fully settled.
    */
   public boolean hasNoExtra() {
      return this.offsetX[1] == 0 && this.offsetY[1] == 0 ? true : false;
   }

   // 附加偏移逐步回归到 0
   public void dampen(int var1, int var2) {
      // The condition reduces to offsetX[1] > 0; the step is subtracted and clamped at zero, so an
      // extra of 7 with step 3 goes 4, 1, then 0.
      if (this.offsetX[0] + this.offsetX[1] > this.offsetX[0]) {
         this.offsetX[1] -= var1;
         if (this.offsetX[1] < 0) {
            this.offsetX[1] = 0;
         }
      } else if (this.offsetX[0] + this.offsetX[1] < this.offsetX[0]) {
         this.offsetX[1] += var1;
         if (this.offsetX[1] > 0) {
            this.offsetX[1] = 0;
         }
      }

      // Same settling rule for y, with its own step.
      if (this.offsetY[0] + this.offsetY[1] > this.offsetY[0]) {
         this.offsetY[1] -= var2;
         if (this.offsetY[1] < 0) {
            this.offsetY[1] = 0;
         }
      } else if (this.offsetY[0] + this.offsetY[1] < this.offsetY[0]) {
         this.offsetY[1] += var2;
         if (this.offsetY[1] > 0) {
            this.offsetY[1] = 0;
         }
      }
   }

   public void setPaused(boolean var1) {
      this.paused = var1;
   }

   public boolean isPaused() {
      return this.paused;
   }

   // 恢复为默认动画集
   public void syncFrames() {
      this.currentAnim = this.animName;
      this.paths = this.imagePaths;
      this.cellsPath = this.cellPath;
      this.framesPath = this.offsetPath;
      this.images = this.frameImages;
      this.frames = this.frameOffsets;
      this.cells = this.cellTable;
      this.looping = this.loop;
      // The default set always restarts at frame 0, and a missing frame table counts as zero
      // frames.
      this.frameIndex = 0;
      if (this.frames == null) {
         this.frameCount = 0;
      } else {
         this.frameCount = this.frames.length;
      }

      this.recomputeBounds();
      // May swap in a placeholder straight away if the default is an effect animation whose files
      // are missing.
      this.queueLoad(this.framesPath, this.cellsPath, this.currentAnim, this.paths);
   }

   /**
    * Both arguments are ignored; the call only recomputes the bounds of the current frame.
    */
   public void playAnimation(String var1, boolean var2) {
      this.recomputeBounds();
   }

   /**
    * Replaces only the active set, so the default remains for syncFrames to restore when a
    * non-looping clip ends.
    */
   public void loadAnimation(String var1, String[] var2, String var3, String var4, boolean var5) {
      this.currentAnim = var1;
      this.paths = var2;
      this.framesPath = var3;
      this.cellsPath = var4;
      this.images = new Image[var2.length];

      for (int var6 = 0; var6 < var2.length; var6++) {
         this.images[var6] = ResourceLoader.loadImage(var2[var6]);
      }

      this.frames = ResourceLoader.loadFrames(var3);
      this.cells = ResourceLoader.loadBytes(var4);
      this.looping = var5;
      this.frameIndex = 0;
      if (this.frames == null) {
         this.frameCount = 0;
      } else {
         this.frameCount = this.frames.length;
      }

      this.recomputeBounds();
      // The placeholder's own first image stops the queue check from running again; var2 must hold
      // at least one entry and a non-null first entry.
      if (!var2[0].equals("role/d_h.hf")) {
         this.queueLoad(var3, var4, var1, var2);
      }
   }

   /**
    * Swaps frame and cell data while keeping the active images and animation name.
    */
   public void loadFrameData(String var1, String var2, boolean var3) {
      this.framesPath = var1;
      this.cellsPath = var2;
      this.frames = ResourceLoader.loadFrames(var1);
      this.cells = ResourceLoader.loadBytes(var2);
      this.looping = var3;
      this.frameIndex = 0;
      if (this.frames == null) {
         this.frameCount = 0;
      } else {
         this.frameCount = this.frames.length;
      }

      this.recomputeBounds();
   }

   public final void setMirror(int var1) {
      this.mirror = var1;
   }

   public final int getMirror() {
      return this.mirror;
   }

   public int getFrameCount() {
      return this.frameCount;
   }

   public boolean isAnimating() {
      return this.animating;
   }

   public int getTotalX() {
      return this.offsetX[0] + this.offsetX[1];
   }

   public int getTotalY() {
      return this.offsetY[0] + this.offsetY[1];
   }

   public void setFrameDelay(int var1) {
      this.frameDelay = (long) var1;
   }

   public void advanceFrame() {
      // The overlay is cleared on the call that finds it on its last frame, so a three-frame
      // overlay shows frames 0, 1 and 2 and then goes away.
      if (this.animActive && this.animFrame >= this.animFrameCount - 1) {
         this.animActive = false;
         this.animFrame = 0;
         this.animFrameCount = 0;
         this.animImages = null;
         this.animCells = null;
         this.animFrames = (short[][]) null;
      } else if (this.animActive) {
         this.animFrame = (this.animFrame + 1) % this.animFrameCount;
      }

      // Without frames the main animation is left untouched; after this point currentAnim must be
      // non-null.
      if (this.frameCount == 0) {
         return;
      }
      // The end check runs before stepping, so a finished clip reverts to the default and that
      // default advances in the same call.
      if (this.isAtEnd()) {
         this.syncFrames();
      }

      // 部分动画按时间间隔播放, 其余每次调用前进一帧
      if ((!this.currentAnim.equals(GameScreen.skillEffects[0])) && (!this.currentAnim.equals(GameScreen.skillEffects[1])) && (!this.currentAnim.equals(GameScreen.skillEffects[6])) && (!this.currentAnim.equals(GameScreen.effectIcons[18])))
       {
         // A non-looping clip at its last frame uses up holdCount instead of moving: with 2 it
         // stays for two calls, and on the third isAtEnd is true and the default is restored.
         if (!this.looping && this.frameIndex >= this.frameCount - 1) {
            if (this.holdCount-- > 0) {
               this.frameIndex = this.frameCount - 1;
            }
         } else {
            this.frameIndex = (this.frameIndex + 1) % this.frameCount;
         }
      } else {
         // Advances at most one frame per call, and only after frameDelay milliseconds have passed
         // since the last advance (200 unless set).
         if (System.currentTimeMillis() - this.lastFrameTime > this.frameDelay) {
            this.lastFrameTime = System.currentTimeMillis();
            this.frameIndex = (this.frameIndex + 1) % this.frameCount;
         }

         ++this.tickCount;
      }
   }

   public void setHoldCount(int var1) {
      this.holdCount = var1;
   }

   public void setAnimating(boolean var1) {
      this.animating = var1;
   }

   /**
    * True only for a non-looping clip on its last frame whose hold count has run out.
    */
   public boolean isAtEnd() {
      return ((this.looping) || (this.frameIndex < this.frameCount - 1) || (this.holdCount > 0)) ? false : true;
   }

   public final int getFrameIndex() {
      return this.frameIndex;
   }

   public final String getCurrentAnim() {
      return this.currentAnim;
   }

   /**
    * True when the label is null or starts with "mag_", false for any other label.
    */
   public boolean isNormal() {
      return this.label != null && !this.label.startsWith("mag_") ? false : true;
   }

   public String getLabel() {
      // For "mag_" labels, modes 0 and 1 return fixed text and any other mode returns the label
      // itself.
      if (this.label != null && this.label.startsWith("mag_")) {
         if (this.mode == 0) {
            return "\u4e71\u821e\u6e38\u5ba2";
         }

         if (this.mode == 1) {
            return "\u4e71\u821e\u6e38\u5ba2";
         }
      }

      return this.label;
   }

   public String getSubtype() {
      return null;
   }

   /**
    * Compares squared distance to avoid a square root: radius 60 for type 0 and 20 otherwise,
    * strictly less; dx 30 and dy 40 give 2500, near for type 0 only.
    */
   public final boolean isNear(ActorSprite var1) {
      Object var2;
      if (this.spriteType == 0) {
         int var3 = var1.getX() - this.getX();
         int var4 = var1.getY() - this.getY();
         var2 = var3 * var3 + var4 * var4 < 3600 ? (Object) true : (Object) false;
      } else {
         int var5 = var1.getX() - this.getX();
         int var7 = var1.getY() - this.getY();
         var2 = var5 * var5 + var7 * var7 < 400 ? (Object) true : (Object) false;
      }

      return ((Boolean) var2).booleanValue();
   }

   public void drawShadow(Graphics var1) {
      if (var1 == null) {
         throw new NullPointerException();
      } else {
         // Draws at base plus extra offset with no camera added, unlike paint, which uses x and y
         // plus the camera.
         var1.drawImage(ResourceLoader.loadImage("r/shadow.hf"), this.offsetX[0] + this.offsetX[1],
               this.offsetY[0] + this.offsetY[1], 3);
         this.drawFrames(var1, this.offsetX[0] + this.offsetX[1], this.offsetY[0] + this.offsetY[1], this.mirror);
      }
   }

   public void drawFrames(Graphics var1, int var2, int var3, int var4) {
      if (var1 == null) {
         throw new NullPointerException();
      } else {
         // A sprite waiting on queued files retries the load before drawing.
         if (!this.ready) {
            this.tryFinishLoad();
         }

         if (this.frames != null && this.cells != null) {
            int var5 = 0;
            int var6 = 0;
            int var7 = 0;
            int var8 = 0;
            int var9 = 0;
            int var10 = 0;
            int var11 = 0;
            int var12 = 0;
            int var13 = 0;

            // Each triple places one cell; cell bytes give image index, unsigned source x and y,
            // then signed width, height and transform.
            for (int var14 = 0; var14 < this.frames[this.frameIndex].length; var14 += 3) {
               int var15 = this.frames[this.frameIndex][var14];
               if (var15 < 0) {
                  var15 += 256;
               }

               byte var16 = this.cells[var15 * 6];
               // 图片未加载时延迟加载, 仍失败则跳过该块
               if (this.images[var16] == null) {
                  if (this.paths[var16] == null) {
                     continue;
                  }

                  if (this.binary) {
                     this.images[var16] = ResourceLoader.loadImage(this.paths[var16]);
                  } else {
                     this.images[var16] = ResourceLoader.loadImage(this.paths[var16]);
                  }

                  if (this.images[var16] == null) {
                     continue;
                  }
               }

               var5 = this.cells[var15 * 6 + 1];
               var6 = this.cells[var15 * 6 + 2];
               var7 = this.cells[var15 * 6 + 3];
               var8 = this.cells[var15 * 6 + 4];
               var9 = this.cells[var15 * 6 + 5];
               if (var5 < 0) {
                  var5 += 256;
               }

               if (var6 < 0) {
                  var6 += 256;
               }

               // With mirror 2 the x offset is negated, matching the mirrored bounds in
               // recomputeBounds, and mirrorCell flips the cell's transform.
               if (var4 == 0) {
                  var13 = var2 + this.frames[this.frameIndex][var14 + 1];
                  var12 = var3 + this.frames[this.frameIndex][var14 + 2];
                  // A cell is drawn only if its box, centred by anchor 3, overlaps the screen; the
                  // check uses the unrotated width and height.
                  if (var13 + var7 / 2 > 0 && var13 - var7 / 2 < Window.getScreenWidth() && var12 + var8 / 2 > 0
                        && var12 - var8 / 2 < Window.getScreenHeight()) {
                     var1.drawRegion(this.images[var16], var5, var6, var7, var8, this.mirrorCell(var4, var9), var13,
                           var12, 3);
                  }
               }

               if (var4 == 2) {
                  var13 = var2 - this.frames[this.frameIndex][var14 + 1];
                  var12 = var3 + this.frames[this.frameIndex][var14 + 2];
                  if (var13 + var7 / 2 > 0 && var13 - var7 / 2 < Window.getScreenWidth() && var12 + var8 / 2 > 0
                        && var12 - var8 / 2 < Window.getScreenHeight()) {
                     var1.drawRegion(this.images[var16], var5, var6, var7, var8, this.mirrorCell(var4, var9), var13,
                           var12, 3);
                  }
               }
            }

            return;
         }

         // With frame or cell data missing this call only reloads them, so nothing is drawn until
         // a later call.
         this.frames = ResourceLoader.loadFrames(this.framesPath);
         this.cells = ResourceLoader.loadBytes(this.cellsPath);
         if (this.frames != null) {
            this.frameCount = this.frames.length;
         }
      }

   }

   // 镜像时将块的变换换成对应的水平翻转变换
   protected int mirrorCell(int var1, int var2) {
      // Maps each MIDP Sprite transform to the one that adds a horizontal flip (for example
      // TRANS_NONE to TRANS_MIRROR); other mirror values return the transform unchanged.
      if (var1 == 2) {
         switch (var2) {
            case 0:
               return 2;
            case 1:
               return 3;
            case 2:
               return 0;
            case 3:
               return 1;
            case 4:
               return 5;
            case 5:
               return 4;
            case 6:
               return 7;
            case 7:
               return 6;
         }
      }

      return var2;
   }

   /**
    * This class only stores depth and visible2 and never reads them.
    */
   public void setDepth(int var1) {
      this.depth = var1;
   }

   public void setVisible(boolean var1) {
      this.visible2 = var1;
   }

   public void paint(Graphics var1) {
      if (var1 == null) {
         throw new NullPointerException();
      } else {
         if (!this.ready) {
            this.tryFinishLoad();
         }

         // enabled comes from Sprite; while it is false nothing is drawn, but the load retry above
         // still runs.
         if (this.enabled) {
            // Only types 0 to 4 get the shadow, centred at the sprite's screen position.
            if (this.spriteType == 1 || this.spriteType == 2 || this.spriteType == 0 || this.spriteType == 4
                  || this.spriteType == 3) {
               var1.drawImage(ResourceLoader.loadImage("r/shadow.hf"), this.x + Sprite.cameraX,
                     this.y + Sprite.cameraY, 3);
            }

            this.drawFrames(var1, this.x + Sprite.cameraX, this.y + Sprite.cameraY, this.mirror);
            if (this.animActive) {
               int var2 = 0;
               int var3 = 0;
               int var4 = 0;
               int var5 = 0;
               int var6 = 0;
               int var7 = 0;
               int var8 = 0;
               int var9 = 0;
               int var10 = 0;
               int var11 = 0;

               // Overlay cells are drawn with the transform as stored and without culling or lazy
               // image loading, and the cell index is used as read.
               for (int var12 = 0; var12 < this.animFrames[this.animFrame].length; var12 += 3) {
                  short var13 = this.animFrames[this.animFrame][var12];
                  byte var14 = this.animCells[var13 * 6];
                  var2 = this.animCells[var13 * 6 + 1];
                  var3 = this.animCells[var13 * 6 + 2];
                  var4 = this.animCells[var13 * 6 + 3];
                  var5 = this.animCells[var13 * 6 + 4];
                  var6 = this.animCells[var13 * 6 + 5];
                  if (var2 < 0) {
                     var2 += 256;
                  }

                  if (var3 < 0) {
                     var3 += 256;
                  }

                  var8 = this.getX() + Sprite.getCameraX() + this.animFrames[this.animFrame][var12 + 1];
                  var7 = this.getY() + Sprite.getCameraY() + this.animFrames[this.animFrame][var12 + 2];
                  var1.drawRegion(this.animImages[var14], var2, var3, var4, var5, var6, var8, var7, 3);
               }
            }

         }
      }
   }

   /**
    * Does nothing here; subclasses may react to the two maps.
    */
   public void onInteract(ArrayMap var1, ArrayMap var2) {
   }

   /**
    * Writes label2, not the label read by getLabel and isNormal.
    */
   public void setLabel(String var1) {
      this.label2 = var1;
   }

   public String getLabel2() {
      return this.label2;
   }

   /**
    * Each subclass supplies this list; nothing in this class calls it.
    */
   public abstract String[] getRequiredPaths();
}
