/*
 * Plays one battle action as a frame-by-frame animation on a MIDP Graphics. Each updateFrame call
 * takes a ParseState, bumps the frame counter and picks a handler from the state's position code.
 * The handler moves a per-action phase forward, draws images, queues effect sprites, moves actors
 * and, at set frames, applies results through finishTurn and endAttack. After the handler, three
 * shared lists (effect sprites, rising numbers and floating icons) are drawn and aged. An action
 * is over only when the phase is 100 and all three lists are empty; setPhase(100) also drops the
 * stored ParseState, so updateFrame stores the one it is given on every call.
 */
package app.battle;

import app.core.ActorSprite;

import app.core.Window;

import app.game.GameScreen;

import app.model2.ParseState;

import game.sprite.Actor2;

import game.sprite.BattleEffect;

import game.sprite.CharacterRole;

import game.sprite.EffectSprite;

import game.sprite.Unit;

import game.ui.FightScreen;

import app.util.MathUtil;

import app.util.ResourceLoader;

import app.util.TextHelper;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Per-skill scratch fields below keep their values across frames; each skill clears its own at its
 * finishing frame, and endAttack also clears the bar arrays and the banner flag.
 */
public class BattleView

{
  public static final int TYPE_ONE = 1;
  public static final int TYPE_TWO = 2;
  public static final int TYPE_THREE = 3;
  public static final int TYPE_SIX = 6;
  public static final int TYPE_SEVEN = 7;
  /**
   * Value of phase that marks the current action as finished; the code tests the literal 100
   * rather than this name.
   */
  public static final int PHASE_END = 100;
  public static final int TYPE_TWENTY_ONE = 21;
  /**
   * Horizontal pixels per frame used by moveTowardsTarget and dampen; the constructor replaces it
   * with screen width / pixelsPerFrame, e.g. 240 / 9 = 26.
   */
  public static int moveStepX = 28;
  /**
   * Vertical pixels per frame; handleInteraction sets it to |dy| / pixelsPerFrame + 6 before each
   * approach, e.g. a 45-pixel gap gives 45 / 9 + 6 = 11.
   */
  public static int moveStepY = 10;
  /**
   * Divisor for both step sizes; it is static, so a change affects every view.
   */
  public static int pixelsPerFrame = 9;
  
  /**
   * Top edge of the battle area; the full-area fills use it with height screen height -
   * bottomMargin - topY.
   */
  private int topY = 0;
  private int bottomMargin = 0;
  
  /**
   * Frame count within the current action; updateFrame increments it before dispatch, so a
   * handler's first call sees 1. drawTextBanner and restartBattle set it back to 0.
   */
  private int frame = 0;
  
  /**
   * 0 at the start, handler-specific values in between, 21 while a skill body runs, 100 when
   * finished.
   */
  private int phase = 0;
  private Actor2 currentActor;
  /**
   * Replaced on every updateFrame and nulled by setPhase(100); helpers that read it run only while
   * an action is live.
   */
  public ParseState parseState;
  /**
   * Four [current, target] pairs for the charge skill's converging bars: top y, bottom y, left x,
   * right x.
   */
  private int[][] barPositions = (int[][])null;
  
  private int[][] auxPositions = (int[][])null;
  private FightScreen screen;
  /**
   * Set on the banner's first frame; each skill body clears it once its own drawing takes over,
   * and endAttack clears it too.
   */
  public boolean bannerShown = false;
  /**
   * True when the current actor's mirror value is 0. Every directional offset picks its sign from
   * this, e.g. targets are pushed by -15 when it holds and by +15 otherwise.
   */
  public boolean unmirrored = true;
  
  /**
   * EffectSprites queued by addTextEffectAligned. updateFrame draws each one and drops it once its
   * frame index reaches its frame count.
   */
  public Vector effects;
  
  // rising damage and heal numbers
  private static Vector numberEntries;
  
  // per-digit offsets of each number entry
  private static Vector digitOffsets;
  
  // floating status icons
  private static Vector iconEntries;
  
  /**
   * Images are loaded lazily by the skill that first needs them and are static, so they are shared
   * by every view until clearImages nulls them.
   */
  private static Image bannerImage;
  private static Image volleyImage;
  private static Image chargeBarImage;
  private static Image chargeMarkImage;
  private static Image spareImage;
  private static Image fireImage;
  private static Image fireTopImage;
  private static Image fireSpotImage;
  /**
   * Set by applyResult to 40 pixels right of the last hit actor that has a different getHeight2
   * from the current actor; the constructor zeroes both.
   */
  public static int focusX;
  public static int focusY;
  /**
   * Banner titles indexed by parseState.getDepth(), 0 to 25; an empty entry still draws, as an
   * empty title.
   */
  public String[] skillNames = {
    "", "舍命一击", "", "呼风唤雨", "", "画地为牢", "", "", "妖火燎原", "力劈华山", "排山倒海", "趁火打劫", "四面楚歌", "五雷轰顶", "巫蛊极毒", "固若金汤", "", "毁天灭地", "凌波微步", "暗度陈仓", "", "金蝉脱壳", "", "", "", "" };
  
  /**
   * The four bar flags turn true as each charge bar reaches its target; all four must be true
   * before chargeStarted is set.
   */
  boolean topBarDone;
  
  boolean bottomBarDone;
  
  boolean leftBarDone;
  
  boolean rightBarDone;
  
  boolean flashDone;
  
  boolean chargeStarted;
  
  /**
   * Scroll phase of the bar images: +8 per frame and wrapped by % 44 once past 44, so 40 becomes
   * 48 and then 4.
   */
  int barScroll = 0;
  /**
   * Frame at which the charge began; the bar, mark and flash timings are measured from it.
   */
  int chargeStartFrame = 0;
  /**
   * Number of bar images drawn per row, screen height / bar width, e.g. 320 / 40 = 8; set together
   * with chargeBarImage on first load.
   */
  int barCount = 0;
  
  /**
   * Distance a bar moves per frame, screen width / 10 once the bar image is loaded.
   */
  int barStep = 20;
  
  /**
   * Indexed [target][flame 0-3][x, target y]; filled at frames 1, 3, 5 and 7 of the fire skill.
   */
  private int[][][] fireTargets = (int[][][])null;
  
  /**
   * Indexed [target][flame][current y, hidden flag]; the y falls toward fireTargets, and a flag of
   * 1 stops the flame being drawn.
   */
  private int[][][] fireDrops = (int[][][])null;
  /**
   * Moving sprites shared by the spell and rain skills; each skill nulls the list when it
   * finishes.
   */
  private Vector effectSprites = null;
  /**
   * Integer vertical drift per spell sprite, kept parallel to effectSprites by index.
   */
  private Vector effectDrifts = null;
  /**
   * Falling sprite of the claw skill; created on frame 1 and nulled when the skill ends.
   */
  BattleEffect clawDrop = null;
  
  BattleEffect clawImpact;
  /**
   * Pixels the claw sprite falls per frame, the target's y / 6, so it reaches the target's height
   * after six steps.
   */
  int clawDropStep = 0;
  
  /**
   * Becomes true once the sword caster reaches its target, so the approach and the lunge setup run
   * only once.
   */
  boolean swordLunged;
  
  /**
   * Next target to receive the summon effect; it is reset to 0 when the summon finishes.
   */
  int summonIndex = 0;
  int summonFrame = 0;
  
  private Vector volleyParticles = null;
  
  private static Image clawLeftImage;
  
  private static Image clawRightImage;
  
  private static Image flameSheetImage;
  
  /**
   * Set in phase 3 when no more hits remain; setPhase clears it along with returnToggle.
   */
  boolean retreatReady;
  
  /**
   * Flips on every phase-3 frame of a multi-hit action, so a new hit lands only on every second
   * frame.
   */
  boolean returnToggle;
  
  /**
   * Takes the battle area's top y and bottom inset, and recomputes moveStepX from the current
   * screen width.
   */
  public BattleView(FightScreen paramGameCanvas, int paramInt1, int paramInt2)
  {
    moveStepX = FightScreen.getScreenWidth() / pixelsPerFrame;
    topY = paramInt1;
    bottomMargin = paramInt2;
    screen = paramGameCanvas;
    // Focus is static, so each new view resets it.
    focusX = 0;
    focusY = 0;
    // The number and icon lists are static; building a view replaces any lists an earlier view had
    // filled.
    effects = new Vector(1);
    numberEntries = new Vector(1);
    digitOffsets = new Vector(1);
    iconEntries = new Vector(1);
    if (effects != null) {
      effects = new Vector();
    }
    if (numberEntries != null) {
      numberEntries = new Vector();
    }
    if (digitOffsets != null) {
      digitOffsets = new Vector();
    }
    if (iconEntries != null) {
      iconEntries = new Vector();
    }
  }
  
  /**
   * Nulls every cached skill image, then passes each of the same resource paths to
   * ResourceLoader.loadImage and discards the result. The static fields stay null afterwards, so
   * each skill loads its images again through its own null check.
   */
  public void clearImages()
  {
    bannerImage = null;
    clawLeftImage = null;
    clawRightImage = null;
    flameSheetImage = null;
    chargeBarImage = null;
    spareImage = null;
    volleyImage = null;
    fireImage = null;
    fireTopImage = null;
    fireSpotImage = null;
    chargeMarkImage = null;
    ResourceLoader.loadImage("fs/jnyw.hf");
    ResourceLoader.loadImage("fs/hdwl_sl.hf");
    ResourceLoader.loadImage("fs/s_wei.hf");
    ResourceLoader.loadImage("fs/smcg.hf");
    ResourceLoader.loadImage("fs/smcg1.hf");
    ResourceLoader.loadImage("fs/s_f.hf");
    ResourceLoader.loadImage("fs/hfhy_sy.hf");
    ResourceLoader.loadImage("fs/wlfd_y1.hf");
    ResourceLoader.loadImage("fs/wlfd_y2.hf");
    ResourceLoader.loadImage("fs/wlfd_y3.hf");
    ResourceLoader.loadImage("fs/wlfd_sd.hf");
  }
  
  /**
   * Drops all three lists; updateFrame iterates them, so a view cannot be updated after this call.
   */
  public void releaseLists()
  {
    effects = null;
    iconEntries = null;
    numberEntries = null;
    digitOffsets = null;
    clearImages();
  }
  
  /**
   * Starts a new action from phase 0 with an empty effect list; numbers and icons already rising
   * keep going.
   */
  public void restartBattle()
  {
    setPhase(0);
    frame = 0;
    effects = new Vector();
  }
  
  public Actor2 getCurrentActor()
  {
    return currentActor;
  }
  
  /**
   * Mirror value of the current actor, or 0 when there is none.
   */
  public int getCurrentActorValue()
  {
    if (currentActor != null) {
      return currentActor.getMirror();
    }
    return 0;
  }
  
  /**
   * Compares by identity against the ParseState's items; it returns false once setPhase(100) has
   * dropped the state.
   */
  public boolean containsActor(Actor2 paramActor2)
  {
    if (parseState != null)
    {
      Vector localVector = parseState.getItems();
      for (int i1 = 0; i1 < localVector.size(); i1++) {
        if ((Actor2)localVector.elementAt(i1) == paramActor2) {
          return true;
        }
      }
    }
    return false;
  }
  
  /**
   * Passes a shake mode and a frame count to the screen; callers use mode 1 or 2 with 2 to 12
   * frames.
   */
  public void setScrollOffset(int paramInt1, int paramInt2)
  {
    screen.shakeMode = paramInt1;
    screen.shakeFrames = paramInt2;
  }
  
  /**
   * Writes the screen's shake offsets directly; skills set ±20 horizontally at their start and (0,
   * 5) at their finish.
   */
  public void setShakeOffset(int paramInt1, int paramInt2)
  {
    screen.shakeX = paramInt1;
    screen.shakeY = paramInt2;
  }
  
  /**
   * Runs one frame: dispatches on the state's position code, then draws and ages the effect,
   * number and icon lists. Returns true only when the action is finished and all three lists are
   * empty, so the caller keeps calling with the same state while the last numbers fade.
   */
  public boolean updateFrame(Graphics paramGraphics, ParseState paramParseState)
  {
    parseState = paramParseState;
    // Incremented first, so frame-numbered cues in the handlers start at 1.
    frame += 1;
    currentActor = paramParseState.getCurrent();
    // Facing comes from the acting actor and is recomputed each frame; with no current actor the
    // previous value stays.
    if (currentActor != null) {
      unmirrored = (currentActor.getMirror() == 0);
    }
    switch (paramParseState.getPosition())
    {
    // Direct attacks on the first target; handleInteraction runs its own phase machine from 0.
    case 1: 
    case 5: 
    case 11: 
    case 12: 
    case 13: 
    case 14: 
    case 21: 
      handleInteraction(paramParseState.getCurrent(), paramParseState.getItem(0));
      break;
    // Skills: banner first, then a body chosen by the state's depth.
    case 2: 
      runSkillPhase(paramGraphics, paramParseState.getCurrent(), paramParseState.getItems());
      break;
    case 3: 
      runDamagePhase(paramGraphics);
      break;
    case 4: 
      runRallyPhase(paramGraphics);
      break;
    case 6: 
    case 17: 
    case 22: 
      handleSpecialEffect(paramParseState.getCurrent(), paramParseState.getItem(0));
      break;
    case 7: 
      runCounterPhase(paramGraphics);
      break;
    case 8: 
      runItemPhase(paramGraphics);
      break;
    case 9: 
      runBubblePhase(paramGraphics);
      break;
    case 10: 
      runBuffPhase(paramGraphics);
      break;
    // These codes have no animation and finish at once.
    case 15: 
      setPhase(100);
      break;
    case 16: 
      setPhase(100);
      break;
    // Shows the round title on frames 1 to 3 and finishes on frame 4.
    case 18: 
      if ((frame >= 1) && (frame <= 3)) {
        screen.setRoundTitle("逃跑失败");
      } else if (frame > 3) {
        setPhase(100);
      }
      break;
    case 19: 
      setPhase(100);
      break;
    case 20: 
      setPhase(100);
      break;
    }
    // Each sprite draws at its own position and mirror; removing it and decrementing i1 keeps the
    // next element from being skipped.
    for (int i1 = 0; i1 < effects.size(); i1++)
    {
      ActorSprite localActorSprite1 = (ActorSprite)effects.elementAt(i1);
      
      localActorSprite1.drawFrames(paramGraphics, localActorSprite1.getX(), localActorSprite1.getY(), localActorSprite1.getMirror());
      
      localActorSprite1.advanceFrame();
      // Removal happens on the call where advanceFrame brings the index up to the frame count, so
      // the last drawn frame is count - 1.
      if (localActorSprite1.getFrameIndex() == localActorSprite1.getFrameCount())
      {
        effects.removeElementAt(i1);
        i1--;
      }
    }
    // Number entries and their digit-offset arrays are parallel lists and are removed together.
    // Entry layout: [0] age, [1] x, [2] y, [3] value, [4] 0 for damage or 1 for heal, [5] flag
    // from the set, [6] position code for damage entries (0 for heal entries).
    for (int i1 = 0; i1 < numberEntries.size(); i1++)
    {
      int[] localEntry = (int[])numberEntries.elementAt(i1);
      int[][] arrayOfInt1 = (int[][])digitOffsets.elementAt(i1);
      
      localEntry[0] += 1;
      // Entries live until their age passes 9; a heal entry with value 0 is dropped on its first
      // frame.
      if ((localEntry[0] > 9) || ((localEntry[4] == 1) && (localEntry[3] == 0)))
      {
        numberEntries.removeElementAt(i1);
        digitOffsets.removeElementAt(i1);
        i1--;
        continue;
      }
      // Flag 1 replaces the digits with a single image that rises 4 pixels per frame; anchor 6 is
      // VCENTER | LEFT.
      if (localEntry[5] == 1)
      {
        paramGraphics.drawImage(screen.cachedImage("ff/wz_w.hf"), localEntry[1], localEntry[2] - localEntry[0] * 4, 6);
      }
      else if (localEntry[3] != 0)
      {
        // The value is turned into symbol codes that index cells of a digit strip; code 12 is
        // drawn from cell 10 of the strip (x 110 for 11-wide cells, 80 for 8-wide, 70 for 7-wide).
        int[] arrayOfInt = MathUtil.toSymbolCodes(String.valueOf(localEntry[3]));
        for (int i2 = 0; i2 < arrayOfInt.length; i2++) {
          // Positions 11 and 12 slide the digits left instead of lifting them.
          if ((localEntry[6] == 11) || (localEntry[6] == 12))
          {
            // Offset grows by 3 per frame: 3, 6, then 9 > 6 becomes 15 and locks with marker 1000.
            // Locking also resets the age to 6, so the entry then lasts until age 10, about three
            // more frames. All digits start at 0 and lock on the same frame.
            if (arrayOfInt1[i2][1] != 1000)
            {
              arrayOfInt1[i2][0] += 3;
              if (arrayOfInt1[i2][0] > 6)
              {
                arrayOfInt1[i2][0] += 6;
                arrayOfInt1[i2][1] = 1000;
                localEntry[0] = 6;
              }
            }
            // Anchor 3 centres each 11 by 11 cell; digits sit 11 pixels apart, shifted left by
            // their slide offset.
            if (arrayOfInt[i2] == 12) {
              paramGraphics.drawRegion(ResourceLoader.loadImage("r/fb_h.hf"), 110, 0, 11, 11, 0, localEntry[1] + i2 * 11 - arrayOfInt1[i2][0], localEntry[2] - 10, 3);
            } else {
              paramGraphics.drawRegion(ResourceLoader.loadImage("r/fb_h.hf"), arrayOfInt[i2] * 11, 0, 11, 11, 0, localEntry[1] + i2 * 11 - arrayOfInt1[i2][0], localEntry[2] - 10, 3);
            }
          }
          else if (localEntry[6] == 9)
          {
            // Slot 1 is a countdown that starts at the digit's index, so digit i starts i frames
            // after digit 0. Once it expires the lift grows by 5 per frame: 5, 10, 15, 20, 25 >
            // 21, then drops back to 17 and locks, a small pop and settle. Digits are drawn at
            // base y minus the lift.
            if (arrayOfInt1[i2][1] != 1000)
            {
              arrayOfInt1[i2][1] -= 1;
              if (arrayOfInt1[i2][1] < 0)
              {
                arrayOfInt1[i2][0] += 5;
                if (arrayOfInt1[i2][0] > 21)
                {
                  arrayOfInt1[i2][0] = 17;
                  arrayOfInt1[i2][1] = 1000;
                }
              }
            }
            // Under position 9 only damage entries are drawn; heal entries age invisibly.
            if (localEntry[4] == 0) {
              if (arrayOfInt[i2] == 12) {
                paramGraphics.drawRegion(ResourceLoader.loadImage("r/fd.hf"), 80, 0, 8, 10, 0, localEntry[1] + i2 * 8, localEntry[2] - arrayOfInt1[i2][0], 3);
              } else {
                paramGraphics.drawRegion(ResourceLoader.loadImage("r/fd.hf"), arrayOfInt[i2] * 8, 0, 8, 10, 0, localEntry[1] + i2 * 8, localEntry[2] - arrayOfInt1[i2][0], 3);
              }
            }
          }
          else
          {
            // Same staggered pop-and-settle motion as above, for every other position, including
            // all heal entries because their [6] is 0.
            if (arrayOfInt1[i2][1] != 1000)
            {
              arrayOfInt1[i2][1] -= 1;
              if (arrayOfInt1[i2][1] < 0)
              {
                arrayOfInt1[i2][0] += 5;
                if (arrayOfInt1[i2][0] > 21)
                {
                  arrayOfInt1[i2][0] = 17;
                  arrayOfInt1[i2][1] = 1000;
                }
              }
            }
            // Damage digits come from an 8 by 10 strip and heal digits from a 7 by 9 strip; both
            // are spaced 8 pixels apart.
            if (localEntry[4] == 0)
            {
              if (arrayOfInt[i2] == 12) {
                paramGraphics.drawRegion(ResourceLoader.loadImage("r/fe.hf"), 80, 0, 8, 10, 0, localEntry[1] + i2 * 8, localEntry[2] - arrayOfInt1[i2][0], 3);
              } else {
                paramGraphics.drawRegion(ResourceLoader.loadImage("r/fe.hf"), arrayOfInt[i2] * 8, 0, 8, 10, 0, localEntry[1] + i2 * 8, localEntry[2] - arrayOfInt1[i2][0], 3);
              }
            }
            else if (arrayOfInt[i2] == 12)
            {
              paramGraphics.drawRegion(ResourceLoader.loadImage("r/fm.hf"), 70, 0, 7, 9, 0, localEntry[1] + i2 * 8, localEntry[2] - arrayOfInt1[i2][0], 3);
            }
            else
            {
              paramGraphics.drawRegion(ResourceLoader.loadImage("r/fm.hf"), arrayOfInt[i2] * 7, 0, 7, 9, 0, localEntry[1] + i2 * 8, localEntry[2] - arrayOfInt1[i2][0], 3);
            }
          }
        }
      }
    }
    // Icon entries are [age, x, y, code]. Each rises 4 pixels per frame and is removed once its
    // age passes 9.
    for (int i1 = 0; i1 < iconEntries.size(); i1++)
    {
      int[] arrayOfInt2 = (int[])iconEntries.elementAt(i1);
      
      arrayOfInt2[0] += 1;
      if (arrayOfInt2[0] > 9)
      {
        iconEntries.removeElementAt(i1);
        i1--;
        continue;
      }
      // The icon codes here match the ones addIcon accepts, so each stored entry picks one image.
      if (arrayOfInt2[3] == 11)
      {
        paramGraphics.drawImage(screen.cachedImage("ff/bj_w.hf"), arrayOfInt2[1], arrayOfInt2[2] - arrayOfInt2[0] * 4, 6);
      }
      else if (arrayOfInt2[3] == 14)
      {
        paramGraphics.drawImage(screen.cachedImage("ff/fj_w.hf"), arrayOfInt2[1], arrayOfInt2[2] - arrayOfInt2[0] * 4, 6);
      }
      else if (arrayOfInt2[3] == 21)
      {
        paramGraphics.drawImage(screen.cachedImage("ff/lj_w.hf"), arrayOfInt2[1], arrayOfInt2[2] - arrayOfInt2[0] * 4, 6);
      }
      else if (arrayOfInt2[3] == 12)
      {
        paramGraphics.drawImage(screen.cachedImage("ff/zm_w.hf"), arrayOfInt2[1], arrayOfInt2[2] - arrayOfInt2[0] * 4, 6);
      }
      else if (arrayOfInt2[3] == 13)
      {
        paramGraphics.drawImage(screen.cachedImage("ff/fz_w.hf"), arrayOfInt2[1], arrayOfInt2[2] - arrayOfInt2[0] * 4, 6);
      }
      else if (arrayOfInt2[3] == 23)
      {
        paramGraphics.drawImage(screen.cachedImage("ff/fb_w.hf"), arrayOfInt2[1], arrayOfInt2[2] - arrayOfInt2[0] * 4, 6);
      }
      else if (arrayOfInt2[3] == 7)
      {
        paramGraphics.drawImage(screen.cachedImage("ff/zj_w.hf"), arrayOfInt2[1], arrayOfInt2[2] - arrayOfInt2[0] * 4, 6);
      }
      else if (arrayOfInt2[3] == 8)
      {
        // Code 8 alone is drawn centred (anchor 3); the others use VCENTER | LEFT.
        paramGraphics.drawImage(screen.cachedImage("ff/hj_w.hf"), arrayOfInt2[1], arrayOfInt2[2] - arrayOfInt2[0] * 4, 3);
      }
    }
    // The action is done only once its phase is 100 and nothing is left on screen.
    if ((phase == 100) && (numberEntries.size() == 0) && (effects.size() == 0) && (iconEntries.size() == 0)) {
      return true;
    }
    return false;
  }
  
  /**
   * Stores a rising icon at (x, y) only for codes 7, 8, 11, 12, 13, 14, 21 and 23; any other code
   * is ignored.
   */
  public void addIcon(int paramInt1, int paramInt2, int paramInt3)
  {
    if ((paramInt3 == 11) || (paramInt3 == 14) || (paramInt3 == 21) || (paramInt3 == 12) || (paramInt3 == 13) || (paramInt3 == 23) || (paramInt3 == 7) || (paramInt3 == 8)) {
      iconEntries.addElement(new int[] { 0, paramInt1, paramInt2, paramInt3 });
    }
  }
  
  /**
   * Position 9: on frame 1 queues a damage number for each target from set values 1 and 3, applies
   * the gains, and finishes on frame 5.
   */
  public void runBubblePhase(Graphics paramGraphics)
  {
    switch (phase)
    {
    case 0: 
      if (frame == 1)
      {
        for (int i1 = 0; i1 < parseState.getItems().size(); i1++) {
          addDamageNumber(parseState.getItem(i1), parseState.getSet(i1)[1], parseState.getSet(i1)[3], parseState.getPosition());
        }
        addActorEffects();
      }
      if (frame == 5) {
        setPhase(100);
      }
      break;
    }
  }
  
  /**
   * Position 3: on frame 1 applies the gains, then queues a damage number with effectIcons[4] when
   * set value 1 > 0 and a heal number with effectIcons[33] when set value 2 > 0; it finishes on
   * frame 5.
   */
  public void runDamagePhase(Graphics paramGraphics)
  {
    switch (phase)
    {
    case 0: 
      if (frame == 1)
      {
        addActorEffects();
        for (int i1 = 0; i1 < parseState.getItems().size(); i1++) {
          // Targets with neither damage nor heal get no number and no effect.
          if ((parseState.getSet(i1)[1] > 0) || (parseState.getSet(i1)[2] > 0))
          {
            if (parseState.getSet(i1)[1] > 0)
            {
              addDamageNumber(parseState.getItem(i1), parseState.getSet(i1)[1], parseState.getSet(i1)[3], parseState.getPosition());
              addTextEffect(parseState.getItem(i1).getX(), parseState.getItem(i1).getY(), GameScreen.effectIcons[4], 0);
            }
            if (parseState.getSet(i1)[2] > 0)
            {
              addHealNumber(parseState.getItem(i1), parseState.getSet(i1)[2], parseState.getSet(i1)[3], parseState.getPosition());
              addTextEffect(parseState.getItem(i1).getX(), parseState.getItem(i1).getY(), GameScreen.effectIcons[33], 0);
            }
          }
        }
      }
      else if (frame == 5)
      {
        setPhase(100);
      }
      break;
    }
  }
  
  /**
   * Position 7: an effect on the first target at frame 1; at frame 3 it clears the target's
   * silence, adds the position's icon 30 pixels above it and finishes.
   */
  public void runCounterPhase(Graphics paramGraphics)
  {
    switch (phase)
    {
    case 0: 
      if (frame == 1)
      {
        addTextEffect(parseState.getItem(0).getX(), parseState.getItem(0).getY(), GameScreen.effectIcons[4], 0);
      }
      else if (frame == 3)
      {
        parseState.getItem(0).setSilenced(false);
        addIcon(parseState.getItem(0).getX(), parseState.getItem(0).getY() - 30, parseState.getPosition());
        setPhase(100);
      }
      break;
    }
  }
  
  /**
   * Position 10: on frame 1 shakes the screen and, for every target, plays the hit animation held
   * for 5, clears dodging, queues its damage number and adds an "htmd_3" effect.
   */
  public void runBuffPhase(Graphics paramGraphics)
  {
    switch (phase)
    {
    case 0: 
      if (frame == 1)
      {
        setScrollOffset(2, 3);
        for (int i1 = 0; i1 < parseState.getItems().size(); i1++)
        {
          parseState.getItem(i1).playAnimation(GameScreen.skillEffects[3], false);
          parseState.getItem(i1).setHoldCount(5);
          parseState.getItem(i1).setDodging(false);
          addDamageNumber(parseState.getItem(i1), parseState.getSet(i1)[1], parseState.getSet(i1)[3], parseState.getPosition());
          addTextEffect(parseState.getItem(i1).getX(), parseState.getItem(i1).getY(), "htmd_3", 0);
        }
        addActorEffects();
      }
      else if (frame == 5)
      {
        setPhase(100);
      }
      break;
    }
  }
  
  /**
   * Position 8: acts on the current actor. Frame 1 adds an effect and calls onStateEnd with the
   * actor's depth; frame 3 adds the position's icon and finishes.
   */
  public void runItemPhase(Graphics paramGraphics)
  {
    switch (phase)
    {
    case 0: 
      if (frame == 1)
      {
        addTextEffect(currentActor.getX(), currentActor.getY(), GameScreen.effectIcons[4], 0);
        screen.onStateEnd(currentActor.getDepth());
      }
      else if (frame == 3)
      {
        addIcon(currentActor.getX(), currentActor.getY() - 30, parseState.getPosition());
        setPhase(100);
      }
      break;
    }
  }
  
  /**
   * Applies the state's gains: table values 1 and 2 to the current actor and set values 1 and 2 to
   * each item, through setActorPosition. Gains are added, not set, so each call applies them
   * again.
   */
  public void addActorEffects()
  {
    if (parseState != null)
    {
      if (parseState.getCurrent() != null) {
        setActorPosition(parseState.getCurrent(), parseState.getTable()[1], parseState.getTable()[2]);
      }
      for (int i1 = 0; i1 < parseState.getItems().size(); i1++) {
        setActorPosition((Actor2)parseState.getItems().elementAt(i1), parseState.getSet(i1)[1], parseState.getSet(i1)[2]);
      }
    }
  }
  
  /**
   * Adds the first amount through gainSpirit and the second through gainTension; a null actor is
   * skipped.
   */
  public void setActorPosition(Actor2 paramActor2, int paramInt1, int paramInt2)
  {
    if (paramActor2 != null)
    {
      paramActor2.gainSpirit(paramInt1);
      paramActor2.gainTension(paramInt2);
    }
  }
  
  /**
   * Flags each actor whose spirit is 0 and who is not yet invincible, and adds effectIcons[3] over
   * it. Setting the flag makes this a once-per-actor cue even though the method runs at many
   * finishing points.
   */
  private void markHitActors()
  {
    if (parseState != null)
    {
      // The current actor is checked as well as the targets, so a caster brought to 0 is flagged
      // too.
      if ((parseState.getCurrent() != null) && (parseState.getCurrent().getSpirit() == 0) && (!parseState.getCurrent().isInvincible()))
      {
        parseState.getCurrent().setInvincible(true);
        addTextEffect(parseState.getCurrent().getX(), parseState.getCurrent().getY(), GameScreen.effectIcons[3], 0);
      }
      for (int i1 = 0; i1 < parseState.getItems().size(); i1++) {
        if ((parseState.getItem(i1) != null) && (parseState.getItem(i1).getSpirit() == 0) && (!parseState.getItem(i1).isInvincible()))
        {
          parseState.getItem(i1).setInvincible(true);
          addTextEffect(parseState.getItem(i1).getX(), parseState.getItem(i1).getY(), GameScreen.effectIcons[3], 0);
        }
      }
    }
  }
  
  /**
   * Skill driver. Phase 0 draws the banner until it switches to phase 21; from then the depth
   * picks a body. Each body calls endAttack when done, which moves the phase to 100.
   */
  private void runSkillPhase(Graphics paramGraphics, Actor2 paramActor2, Vector paramVector)
  {
    // With no targets the gains are applied and the action ends at once; at phase 100 neither
    // branch below runs.
    if (paramVector.size() == 0)
    {
      addActorEffects();
      setPhase(100);
    }
    if (phase == 0) {
      drawTextBanner(paramGraphics, paramActor2, skillNames[parseState.getDepth()]);
    } else if (phase == 21)
    {
      // On the body's third frame, table value 4 equal to 1 adds icon 23 at the caster.
      if ((frame == 3) && (parseState.getTable()[4] == 1)) {
        addIcon(paramActor2.getX(), paramActor2.getY(), 23);
      }
      // Depths 1, 3, 5, 8-19 have bodies; the name in skillNames is looked up with the same depth.
      switch (parseState.getDepth())
      {
      case 1: 
        runCleavePhase(paramGraphics, parseState, paramActor2, paramVector);
        break;
      case 3: 
        runVolleyPhase(paramGraphics, parseState, paramActor2, paramVector);
        break;
      case 5: 
        runFirePhase(paramGraphics, parseState, paramActor2, paramVector);
        break;
      case 8: 
        runRainPhase(paramGraphics, parseState, paramActor2, paramVector);
        break;
      case 9: 
        runKnockbackPhase(paramGraphics, parseState, paramActor2, paramVector);
        break;
      case 10: 
        runSwordPhase(paramGraphics, parseState, paramActor2, paramVector);
        break;
      case 11: 
        runFleePhase(parseState, paramActor2, paramVector);
        break;
      case 12: 
        runChargePhase(paramGraphics, parseState, paramActor2, paramVector);
        break;
      case 13: 
        runFlamePhase(paramGraphics, parseState, paramActor2, paramVector);
        break;
      case 14: 
        runSpellPhase(paramGraphics, parseState, paramActor2, paramVector);
        break;
      case 15: 
        runDefendPhase(parseState, paramActor2, paramVector);
        break;
      case 16: 
        runBlockPhase(parseState, paramActor2, paramVector);
        break;
      case 17: 
        runClawPhase(paramGraphics, parseState, paramActor2, paramVector);
        break;
      case 18: 
        runRetreatPhase(paramGraphics, parseState, paramActor2, paramVector);
        break;
      case 19: 
        runSummonPhase(paramGraphics, parseState, paramActor2, paramVector);
        break;
      }
    }
  }
  
  /**
   * Skill banner over nine frames. Frame 1 adds the caster's effect, plus a second one when table
   * value 3 is 5. Table value 3 of 2, 4 or 5 flashes white on frame 2, and 3, 4 or 5 draws banners
   * sliding 50 pixels per frame. The title is centred on every frame, e.g. (240 - 64) / 2 = 88 for
   * a 64-pixel title.
   */
  private void drawTextBanner(Graphics paramGraphics, Actor2 paramActor2, String paramString)
  {
    if (frame == 1)
    {
      bannerShown = true;
      addTextEffect(paramActor2.getX(), paramActor2.getY() - 20, GameScreen.effectIcons[6], paramActor2.getMirror());
      if (parseState.getTable()[3] == 5) {
        addTextEffect(paramActor2.getX(), paramActor2.getY(), GameScreen.effectIcons[7], paramActor2.getMirror());
      }
    }
    if (bannerImage == null) {
      bannerImage = ResourceLoader.loadImage("fs/jnyw.hf");
    }
    // The clip set here is not restored in this method.
    if ((frame == 2) && ((parseState.getTable()[3] == 2) || (parseState.getTable()[3] == 4) || (parseState.getTable()[3] == 5)))
    {
      paramGraphics.setClip(0, topY, FightScreen.getScreenWidth(), Window.getScreenHeight() - bottomMargin);
      paramGraphics.setColor(16777215);
      paramGraphics.fillRect(0, topY, FightScreen.getScreenWidth(), Window.getScreenHeight() - bottomMargin - topY);
    }
    // Mirror 2 draws three banners along the bottom sliding left from the right edge; any other
    // mirror uses one bottom-right-anchored copy moving right and two moving left.
    if ((parseState.getTable()[3] == 3) || (parseState.getTable()[3] == 4) || (parseState.getTable()[3] == 5))
    {
      if (paramActor2.getMirror() == 2)
      {
        paramGraphics.drawImage(bannerImage, FightScreen.getScreenWidth() - frame * 50, Window.getScreenHeight() - bottomMargin, 36);
        paramGraphics.drawImage(bannerImage, FightScreen.getScreenWidth() - frame * 50 + 60, Window.getScreenHeight() - bottomMargin + 6, 36);
        paramGraphics.drawImage(bannerImage, FightScreen.getScreenWidth() - frame * 50 + 184, Window.getScreenHeight() - bottomMargin + 6, 36);
      }
      else
      {
        paramGraphics.drawImage(bannerImage, frame * 50, Window.getScreenHeight() - bottomMargin + 6, 40);
        paramGraphics.drawImage(bannerImage, FightScreen.getScreenWidth() - frame * 50 - 122, Window.getScreenHeight() - bottomMargin + 6, 36);
        paramGraphics.drawImage(bannerImage, FightScreen.getScreenWidth() - frame * 50 - 182, Window.getScreenHeight() - bottomMargin, 36);
      }
    }
    screen.drawOutlinedText(paramGraphics, paramString, 16776960, 7934996, (FightScreen.getScreenWidth() - TextHelper.stringWidth(paramString)) / 2, topY + 4, 20);
    // Frame is reset to 0 so the skill body's first call in phase 21 sees frame 1.
    if (frame == 9)
    {
      setPhase(21);
      frame = 0;
    }
  }
  
  /**
   * Depth 12. Four bars close in on the first target: the top bar from topY down to 40 above it,
   * the bottom bar up from the area's bottom, the left bar from x 0 to 20 left of it and the right
   * bar from the screen edge to 20 right of it. When all four arrive, the target plays its hit
   * animation. A mark flashes over it, the screen flashes white once, and frame 25 applies the
   * results.
   */
  private void runChargePhase(Graphics paramGraphics, ParseState paramParseState, Actor2 paramActor2, Vector paramVector)
  {
    // barCount and barStep depend on the image and the screen, so they are computed only on the
    // load that sets the image.
    if (chargeBarImage == null)
    {
      chargeBarImage = ResourceLoader.loadImage("fs/hdwl_sl.hf");
      chargeMarkImage = ResourceLoader.loadImage("fs/s_wei.hf");
      barCount = Window.getScreenHeight() / chargeBarImage.getWidth();
      barStep = FightScreen.getScreenWidth() / 10;
    }
    // Without a first target there is nothing to aim at, so the action ends.
    if (barPositions == null)
    {
      ActorSprite localActorSprite = paramParseState.getItem(0);
      if (localActorSprite == null)
      {
        setPhase(100);
        return;
      }
      // Example for a target at (120, 140) with topY 20: the top bar runs 20 to 100, the left bar
      // 0 to 100 and the right bar from the screen width down to 140.
      barPositions = new int[4][2];
      barPositions[0] = new int[] { topY, localActorSprite.getY() - 40 };
      barPositions[1] = new int[] { Window.getScreenHeight() - bottomMargin, localActorSprite.getY() };
      barPositions[2] = new int[] { 0, localActorSprite.getX() - 20 };
      barPositions[3] = new int[] { FightScreen.getScreenWidth(), localActorSprite.getX() + 20 };
    }
    // This branch runs once per charge; the start frame it records anchors the later cues.
    if ((!chargeStarted) && (topBarDone) && (bottomBarDone) && (leftBarDone) && (rightBarDone))
    {
      chargeStarted = true;
      chargeStartFrame = frame;
      paramParseState.getItem(0).playAnimation(GameScreen.skillEffects[3], true);
      paramParseState.getItem(0).setHoldCount(6);
      addTextEffect(paramParseState.getItem(0).getX() + screen.shakeX, paramParseState.getItem(0).getY() - 20, GameScreen.effectIcons[12], 0);
    }
    // For frames 8-12 after the start the mark jitters 4 pixels on alternate frames.
    if ((frame - chargeStartFrame >= 8) && (frame - chargeStartFrame <= 12))
    {
      paramGraphics.drawImage(chargeMarkImage, paramParseState.getItem(0).getX() + screen.shakeX + frame % 2 * 4, paramParseState.getItem(0).getY() - 10, 3);
    }
    else if ((frame - chargeStartFrame >= 8) && ((paramParseState.getSet(0)[3] == 0) || (frame < 20) || (frame % 2 == 0)))
    {
      // After that the mark holds still; when set value 3 of the first target is non-zero it
      // blinks on odd frames from frame 20.
      paramGraphics.drawImage(chargeMarkImage, paramParseState.getItem(0).getX() + screen.shakeX, paramParseState.getItem(0).getY() - 10, 3);
    }
    // Bars are drawn and moved only before eight frames after the start; until a start is recorded
    // the count runs from the stored start frame.
    if (frame - chargeStartFrame < 8)
    {
      // Top rows scroll left by barScroll and bottom rows right by it, so the two bands move in
      // opposite directions.
      barScroll += 8;
      if (barScroll > 44) {
        barScroll %= 44;
      }
      for (int i1 = 0; i1 < barCount; i1++) {
        paramGraphics.drawImage(chargeBarImage, i1 * chargeBarImage.getWidth() - barScroll, barPositions[0][0], 20);
      }
      // Each bar steps by barStep and is clamped to its target, e.g. 20 → 44 → 68 → 92 → 116,
      // clamped to 100, which sets the flag.
      if (barPositions[0][0] < barPositions[0][1])
      {
        barPositions[0][0] += barStep;
        if (barPositions[0][0] > barPositions[0][1]) {
          barPositions[0][0] = barPositions[0][1];
        }
        if ((!topBarDone) && (barPositions[0][0] == barPositions[0][1])) {
          topBarDone = true;
        }
      }
      for (int i1 = 0; i1 < barCount; i1++) {
        paramGraphics.drawImage(chargeBarImage, i1 * chargeBarImage.getWidth() - chargeBarImage.getWidth() + barScroll, barPositions[1][0], 20);
      }
      if (barPositions[1][0] > barPositions[1][1])
      {
        barPositions[1][0] -= barStep;
        if (barPositions[1][0] < barPositions[1][1]) {
          barPositions[1][0] = barPositions[1][1];
        }
        if ((!bottomBarDone) && (barPositions[1][0] == barPositions[1][1])) {
          bottomBarDone = true;
        }
      }
      // Side bars are the bar image rotated by transform 5 (TRANS_ROT90), stacked down the screen
      // one row fewer than the horizontal bands.
      for (int i1 = 0; i1 < barCount - 1; i1++) {
        paramGraphics.drawRegion(chargeBarImage, 0, 0, chargeBarImage.getWidth(), chargeBarImage.getHeight(), 5, barPositions[2][0], i1 * chargeBarImage.getWidth() - barScroll, 20);
      }
      if (barPositions[2][0] < barPositions[2][1])
      {
        // The side farther from the caster moves twice as fast: the left bar when mirrored, the
        // right bar when unmirrored.
        if (unmirrored) {
          barPositions[2][0] += barStep;
        } else {
          barPositions[2][0] += barStep * 2;
        }
        if (barPositions[2][0] > barPositions[2][1]) {
          barPositions[2][0] = barPositions[2][1];
        }
        if ((!leftBarDone) && (barPositions[2][0] == barPositions[2][1])) {
          leftBarDone = true;
        }
      }
      for (int i1 = 0; i1 < barCount - 1; i1++) {
        paramGraphics.drawRegion(chargeBarImage, 0, 0, chargeBarImage.getWidth(), chargeBarImage.getHeight(), 5, barPositions[3][0], i1 * chargeBarImage.getWidth() - chargeBarImage.getWidth() + barScroll, 20);
      }
      if (barPositions[3][0] > barPositions[3][1])
      {
        if (unmirrored) {
          barPositions[3][0] -= barStep * 2;
        } else {
          barPositions[3][0] -= barStep;
        }
        if (barPositions[3][0] < barPositions[3][1]) {
          barPositions[3][0] = barPositions[3][1];
        }
        if ((!rightBarDone) && (barPositions[3][0] == barPositions[3][1])) {
          rightBarDone = true;
        }
      }
    }
    // A single full-area white flash exactly eight frames after the start; the clip is then reset
    // to the whole screen.
    if ((!flashDone) && (chargeStarted) && (frame - chargeStartFrame == 8))
    {
      flashDone = true;
      paramGraphics.setColor(16777215);
      paramGraphics.setClip(-screen.shakeX, topY, FightScreen.getScreenWidth(), Window.getScreenHeight() - bottomMargin);
      paramGraphics.fillRect(-screen.shakeX, topY, FightScreen.getScreenWidth(), Window.getScreenHeight() - bottomMargin - topY);
      paramGraphics.setClip(0, 0, Window.getScreenWidth(), Window.getScreenHeight());
    }
    // Finish: flags are reset for the next charge. finishTurn applies numbers and gains, and
    // targets with set value 3 equal to 0 are made active, with hold and stun cleared once
    // complete.
    if (frame == 25)
    {
      topBarDone = false;
      bottomBarDone = false;
      leftBarDone = false;
      rightBarDone = false;
      flashDone = false;
      chargeStarted = false;
      finishTurn();
      for (int i1 = 0; i1 < paramVector.size(); i1++) {
        if (paramParseState.getSet(i1)[3] == 0)
        {
          paramParseState.getItem(i1).setActive(true);
          paramParseState.getItem(i1).setActiveDone(true);
          if (paramParseState.getItem(i1).isHoldComplete()) {
            paramParseState.getItem(i1).setHeld(false);
          }
          if (paramParseState.getItem(i1).isStunComplete()) {
            paramParseState.getItem(i1).setStun(false);
          }
        }
      }
      endAttack(paramActor2, paramVector);
      
      // Cleared after endAttack, so the next charge rebuilds the targets from its own first
      // target.
      barPositions = ((int[][])null);
    }
  }
  
  /**
   * Depth 11. Builds split images on frame 1 and scatters two effectIcons[14] sprites within about
   * 20 pixels of each target on every even frame. At frame 25 it applies results, then stuns and
   * knocks down each target with set value 3 equal to 0, releasing completed holds and clearing
   * active flags.
   */
  private void runFleePhase(ParseState paramParseState, Actor2 paramActor2, Vector paramVector)
  {
    if (frame == 1)
    {
      bannerShown = false;
      screen.buildSplitImages(10, 2);
    }
    if (frame % 2 == 0) {
      for (int i1 = 0; i1 < paramVector.size(); i1++)
      {
        ActorSprite localActorSprite = paramParseState.getItem(i1);
        for (int i2 = 0; i2 < 2; i2++) {
          addTextEffect(localActorSprite.getX() + MathUtil.nextInt(40) - 20, localActorSprite.getY() + MathUtil.nextInt(40) - 20, GameScreen.effectIcons[14], localActorSprite.getMirror());
        }
      }
    }
    // markHitActors runs before finishTurn, so only actors already at 0 spirit get the one-time
    // cue here.
    if (frame == 25)
    {
      markHitActors();
      screen.clearSplit();
      finishTurn();
      for (int i1 = 0; i1 < paramVector.size(); i1++) {
        if (paramParseState.getSet(i1)[3] == 0)
        {
          paramParseState.getItem(i1).setStun(true);
          paramParseState.getItem(i1).setKnockdown(true);
          if (paramParseState.getItem(i1).isHoldComplete()) {
            paramParseState.getItem(i1).setHeld(false);
          }
          if (paramParseState.getItem(i1).isActivated()) {
            paramParseState.getItem(i1).setActive(false);
          }
        }
      }
      endAttack(paramActor2, paramVector);
    }
  }
  
  /**
   * Depth 16, on the same 1/11/21 timeline as the defend and retreat skills: a marker above each
   * target, then a burst of one centred and three scattered effects. At frame 21 results are
   * applied, and targets with set value 3 equal to 0 release completed holds, active flags and
   * completed stuns.
   */
  private void runBlockPhase(ParseState paramParseState, Actor2 paramActor2, Vector paramVector)
  {
    if (frame == 1)
    {
      bannerShown = false;
      for (int i1 = 0; i1 < paramVector.size(); i1++) {
        addTextEffect(paramParseState.getItem(i1).getX(), paramParseState.getItem(i1).getY() - 20, GameScreen.effectIcons[12], 0);
      }
    }
    if (frame == 11)
    {
      for (int i1 = 0; i1 < paramVector.size(); i1++) {
        addTextEffect(paramParseState.getItem(i1).getX(), paramParseState.getItem(i1).getY(), GameScreen.effectIcons[5], 0);
      }
      for (int i1 = 0; i1 < paramVector.size(); i1++) {
        for (int i2 = 0; i2 < 3; i2++) {
          addTextEffect(paramParseState.getItem(i1).getX() + MathUtil.nextInt(40) - 20, paramParseState.getItem(i1).getY() - 30 + MathUtil.nextInt(20), GameScreen.effectIcons[13], 0);
        }
      }
    }
    // finishTurn must run before endAttack, because endAttack ends the phase and drops the parse
    // state.
    if (frame == 21)
    {
      finishTurn();
      for (int i1 = 0; i1 < paramVector.size(); i1++) {
        if (paramParseState.getSet(i1)[3] == 0)
        {
          if (paramParseState.getItem(i1).isHoldComplete()) {
            paramParseState.getItem(i1).setHeld(false);
          }
          if (paramParseState.getItem(i1).isActivated()) {
            paramParseState.getItem(i1).setActive(false);
          }
          if (paramParseState.getItem(i1).isStunComplete()) {
            paramParseState.getItem(i1).setStun(false);
          }
        }
      }
      endAttack(paramActor2, paramVector);
    }
  }
  
  /**
   * Depth 5. Four flames fall onto each target one after another. They are shown landed, a spot
   * burns under each target, then they go out in reverse order. Frame 35 holds the targets with
   * set value 3 equal to 0 and marks every target held-done.
   */
  private void runFirePhase(Graphics paramGraphics, ParseState paramParseState, Actor2 paramActor2, Vector paramVector)
  {
    // Both arrays are sized to the target count only on the load that sets fireImage; frame 35
    // nulls them together with the images for the next cast.
    if (fireImage == null)
    {
      fireImage = ResourceLoader.loadImage("fs/smcg.hf");
      fireTopImage = ResourceLoader.loadImage("fs/smcg1.hf");
      fireSpotImage = ResourceLoader.loadImage("fs/s_f.hf");
      fireTargets = new int[paramVector.size()][4][2];
      fireDrops = new int[paramVector.size()][4][2];
      
      bannerShown = false;
    }
    // Flame landing points, set two frames apart: (±25, 0), (∓20, -10), (±15, +10) and (∓10, +20)
    // around the target, with signs from the facing.
    if (frame == 1) {
      for (int i1 = 0; i1 < fireTargets.length; i1++)
      {
        fireTargets[i1][0][0] = (((Actor2)paramVector.elementAt(i1)).getX() + (unmirrored ? 25 : -25));
        fireTargets[i1][0][1] = ((Actor2)paramVector.elementAt(i1)).getY();
      }
    }
    if (frame == 3) {
      for (int i1 = 0; i1 < fireTargets.length; i1++)
      {
        fireTargets[i1][1][0] = (((Actor2)paramVector.elementAt(i1)).getX() + (unmirrored ? -20 : 20));
        fireTargets[i1][1][1] = (((Actor2)paramVector.elementAt(i1)).getY() - 10);
      }
    }
    if (frame == 5) {
      for (int i1 = 0; i1 < fireTargets.length; i1++)
      {
        fireTargets[i1][2][0] = (((Actor2)paramVector.elementAt(i1)).getX() + (unmirrored ? 15 : -15));
        fireTargets[i1][2][1] = (((Actor2)paramVector.elementAt(i1)).getY() + 10);
      }
    }
    if (frame == 7) {
      for (int i1 = 0; i1 < fireTargets.length; i1++)
      {
        fireTargets[i1][3][0] = (((Actor2)paramVector.elementAt(i1)).getX() + (unmirrored ? -10 : 10));
        fireTargets[i1][3][1] = (((Actor2)paramVector.elementAt(i1)).getY() + 20);
      }
    }
    // A visible flame drops 40 pixels per frame and is clamped at its target y, e.g. 0, 40, 80,
    // 120, 160 → 130 for a target at 130.
    for (int i1 = 0; i1 < fireDrops.length; i1++) {
      for (int i2 = 0; i2 < fireDrops[i1].length; i2++) {
        if (fireDrops[i1][i2][1] == 0)
        {
          // Falling flames draw the whole image; once landed, the image minus its bottom 20 rows
          // is drawn with the top image over it, both bottom-centred.
          if (fireDrops[i1][i2][0] < fireTargets[i1][i2][1])
          {
            fireDrops[i1][i2][0] += 40;
            if (fireDrops[i1][i2][0] > fireTargets[i1][i2][1]) {
              fireDrops[i1][i2][0] = fireTargets[i1][i2][1];
            }
          }
          if (fireDrops[i1][i2][0] == fireTargets[i1][i2][1])
          {
            paramGraphics.drawRegion(fireImage, 0, 0, fireImage.getWidth(), fireImage.getHeight() - 20, 0, fireTargets[i1][i2][0], fireDrops[i1][i2][0], 33);
            
            paramGraphics.drawImage(fireTopImage, fireTargets[i1][i2][0], fireDrops[i1][i2][0], 33);
          }
          else
          {
            paramGraphics.drawImage(fireImage, fireTargets[i1][i2][0], fireDrops[i1][i2][0], 33);
          }
        }
      }
    }
    // Frames 9 to 16: on even frames a hit effect and a burn spot on every target.
    if (frame >= 9) {
      if (frame <= 16)
      {
        if (frame % 2 == 0) {
          for (int i2 = 0; i2 < paramVector.size(); i2++)
          {
            addTextEffect(paramParseState.getItem(i2).getX(), paramParseState.getItem(i2).getY(), GameScreen.effectIcons[13], paramActor2.getMirror());
            
            paramGraphics.drawImage(fireSpotImage, ((Actor2)paramVector.elementAt(i2)).getX(), ((Actor2)paramVector.elementAt(i2)).getY() + 5, 33);
          }
        }
      }
      else if ((paramParseState.getSet(0)[3] == 0) || (frame < 30) || (frame % 2 == 0)) {
        // After frame 16 the spots stay; when the first set's value 3 is non-zero they blink on
        // even frames from frame 30.
        for (int i2 = 0; i2 < paramVector.size(); i2++) {
          paramGraphics.drawImage(fireSpotImage, ((Actor2)paramVector.elementAt(i2)).getX(), ((Actor2)paramVector.elementAt(i2)).getY() + 5, 33);
        }
      }
    }
    // Each flame flickers through frame % 2 for four frames and is hidden on the fourth: flame 3
    // over frames 16-19, flame 2 over 20-23, flame 1 over 24-27, flame 0 over 28-31.
    if ((frame >= 16) && (frame <= 19)) {
      for (int i1 = 0; i1 < fireDrops.length; i1++)
      {
        fireDrops[i1][3][1] = (frame % 2);
        if (frame == 19) {
          fireDrops[i1][3][1] = 1;
        }
      }
    }
    if ((frame >= 20) && (frame <= 23)) {
      for (int i1 = 0; i1 < fireDrops.length; i1++)
      {
        fireDrops[i1][2][1] = (frame % 2);
        if (frame == 23) {
          fireDrops[i1][2][1] = 1;
        }
      }
    }
    if ((frame >= 24) && (frame <= 27)) {
      for (int i1 = 0; i1 < fireDrops.length; i1++)
      {
        fireDrops[i1][1][1] = (frame % 2);
        if (frame == 27) {
          fireDrops[i1][1][1] = 1;
        }
      }
    }
    if ((frame >= 28) && (frame <= 31)) {
      for (int i1 = 0; i1 < fireDrops.length; i1++)
      {
        fireDrops[i1][0][1] = (frame % 2);
        if (frame == 31) {
          fireDrops[i1][0][1] = 1;
        }
      }
    }
    // fireSpotImage is kept; only the two flame images are released.
    if (frame == 35)
    {
      finishTurn();
      for (int i1 = 0; i1 < paramVector.size(); i1++)
      {
        if (paramParseState.getSet(i1)[3] == 0) {
          paramParseState.getItem(i1).setHeld(true);
        }
        paramParseState.getItem(i1).setHeldDone(true);
      }
      endAttack(paramActor2, paramVector);
      
      fireImage = null;
      fireTopImage = null;
      fireDrops = ((int[][][])null);
      fireTargets = ((int[][][])null);
    }
  }
  
  /**
   * Depth 14. The caster casts on frame 1 and the targets react on frame 6. Before frame 11
   * particles stream from the caster toward the targets. Frame 8 pushes the targets back and
   * shakes the screen, frames 9 to 15 scatter hits on them, and frame 19 finishes and locks every
   * target.
   */
  private void runSpellPhase(Graphics paramGraphics, ParseState paramParseState, Actor2 paramActor2, Vector paramVector)
  {
    if (effectSprites == null)
    {
      effectSprites = new Vector();
      effectDrifts = new Vector();
    }
    if (frame == 1)
    {
      paramActor2.playAnimation(GameScreen.skillEffects[2], false);
      paramActor2.setHoldCount(18);
    }
    if (frame == 6) {
      for (int i1 = 0; i1 < paramVector.size(); i1++)
      {
        paramParseState.getItem(i1).playAnimation(GameScreen.skillEffects[3], false);
        paramParseState.getItem(i1).setHoldCount(18);
      }
    }
    // Two particles on each odd frame below 11 (frames 1, 3, 5, 7, 9), ten in all, each starting
    // at a random animation tick.
    if ((frame < 11) && (frame % 2 == 1)) {
      for (int i1 = 0; i1 < 2; i1++)
      {
        BattleEffect localBattleEffect = new BattleEffect(0, 0, 8);
        
        localBattleEffect.setMirror(paramActor2.getMirror());
        localBattleEffect.playAnimation(GameScreen.effectIcons[10], true);
        
        localBattleEffect.setTick(MathUtil.nextInt(localBattleEffect.getFrameCount()));
        localBattleEffect.onInteract(FightScreen.keepImageNames, FightScreen.keepSoundNames);
        // Mirror 2 spawns particles 20+ pixels right of the caster and moves them right; otherwise
        // they start to the left and move left.
        if (paramActor2.getMirror() == 2) {
          localBattleEffect.setBase(paramActor2.getX() + 20 + MathUtil.nextInt(15), paramActor2.getY() - 20 + MathUtil.nextInt(10));
        } else {
          localBattleEffect.setBase(paramActor2.getX() - 20 - MathUtil.nextInt(15), paramActor2.getY() - 20 - MathUtil.nextInt(10));
        }
        effectSprites.addElement(localBattleEffect);
        effectDrifts.addElement(MathUtil.toInteger(MathUtil.nextInt(15) - 7));
      }
    }
    // Each particle moves 25 pixels per frame horizontally plus its own drift; particles stay in
    // the list until the skill ends.
    for (int i1 = 0; i1 < effectSprites.size(); i1++)
    {
      ActorSprite localActorSprite2 = (ActorSprite)effectSprites.elementAt(i1);
      
      localActorSprite2.drawFrames(paramGraphics, localActorSprite2.getX(), localActorSprite2.getY(), localActorSprite2.getMirror());
      if (paramActor2.getMirror() == 2) {
        localActorSprite2.setBase(localActorSprite2.getX() + 25, localActorSprite2.getY() + ((Integer)effectDrifts.elementAt(i1)).intValue());
      } else {
        localActorSprite2.setBase(localActorSprite2.getX() - 25, localActorSprite2.getY() + ((Integer)effectDrifts.elementAt(i1)).intValue());
      }
      localActorSprite2.advanceFrame();
    }
    // Targets step 10 pixels away from the caster side.
    if (frame == 8)
    {
      for (int i1 = 0; i1 < paramVector.size(); i1++) {
        if (unmirrored) {
          paramParseState.getItem(i1).moveBy(-10, 0);
        } else {
          paramParseState.getItem(i1).moveBy(10, 0);
        }
      }
      setScrollOffset(2, 6);
      bannerShown = false;
    }
    if ((frame > 8) && (frame < 16)) {
      for (int i1 = 0; i1 < paramVector.size(); i1++)
      {
        addTextEffect(paramParseState.getItem(i1).getX() + MathUtil.nextInt(40) - 20, paramParseState.getItem(i1).getY() - 20 + MathUtil.nextInt(40) - 20, GameScreen.effectIcons[9], paramActor2.getMirror());
        addTextEffect(paramParseState.getItem(i1).getX() + MathUtil.nextInt(40) - 20, paramParseState.getItem(i1).getY() - 20 + MathUtil.nextInt(40) - 20, GameScreen.effectIcons[1], paramActor2.getMirror());
      }
    }
    // Runs only once, since endAttack moves the phase to 100 and the skill driver stops
    // dispatching.
    if (frame >= 19)
    {
      finishTurn();
      endAttack(paramActor2, paramVector);
      for (int i1 = 0; i1 < paramVector.size(); i1++)
      {
        paramParseState.getItem(i1).setLocked(true);
        if ((paramParseState.getSet(i1)[3] == 0) && (paramParseState.getItem(i1).isHoldComplete())) {
          paramParseState.getItem(i1).setHeld(false);
        }
      }
      effectSprites = null;
      effectDrifts = null;
    }
  }
  
  /**
   * Depth 17. Frames 1-6 shift the view down 30 pixels each (180 in all), frames 7-10 draw the
   * overlay with dark flashes on 7 and 10. Frames 10-15 drop a sprite onto the first target while
   * the view shifts back by the same 180. Frame 15 starts an impact sprite, pushes the targets and
   * sets them dodging, and frame 19 finishes.
   */
  private void runClawPhase(Graphics paramGraphics, ParseState paramParseState, Actor2 paramActor2, Vector paramVector)
  {
    if (clawLeftImage == null) {
      clawLeftImage = ResourceLoader.loadImage("fs/wlfd_y2.hf");
    }
    if (clawRightImage == null) {
      clawRightImage = ResourceLoader.loadImage("fs/wlfd_y3.hf");
    }
    // The drop sprite starts at y 0 above the first target, e.g. a target at y 120 gives a step of
    // 20, reaching 120 after six frames.
    if (frame == 1)
    {
      paramActor2.playAnimation(GameScreen.skillEffects[2], false);
      paramActor2.setHoldCount(18);
      if (clawDrop == null)
      {
        clawDrop = new BattleEffect(0, 0, 8);
        
        clawDrop.setMirror(paramActor2.getMirror());
        clawDrop.playAnimation("htmd_q", true);
        
        clawDrop.setTick(MathUtil.nextInt(clawDrop.getFrameCount()));
        clawDrop.onInteract(FightScreen.keepImageNames, FightScreen.keepSoundNames);
        clawDrop.setBase(((Actor2)paramVector.elementAt(0)).getX(), 0);
        
        clawDropStep = (((Actor2)paramVector.elementAt(0)).getY() / 6);
      }
    }
    if (frame == 9) {
      for (int i1 = 0; i1 < paramVector.size(); i1++)
      {
        paramParseState.getItem(i1).playAnimation(GameScreen.skillEffects[3], false);
        paramParseState.getItem(i1).setHoldCount(18);
      }
    }
    // Six frames of +30 here match the six frames of -30 below, so viewOffsetY returns to its
    // starting value.
    if (frame <= 6)
    {
      screen.viewOffsetY += 30;
    }
    else if (frame <= 10)
    {
      // When mirrored the two overlay images swap sides with transform 2 (TRANS_MIRROR).
      if (unmirrored)
      {
        paramGraphics.drawImage(clawLeftImage, 0, topY, 20);
        paramGraphics.drawImage(clawRightImage, FightScreen.getScreenWidth(), topY, 24);
      }
      else
      {
        paramGraphics.drawRegion(clawLeftImage, 0, 0, clawLeftImage.getWidth(), clawLeftImage.getHeight(), 2, FightScreen.getScreenWidth(), topY, 24);
        
        paramGraphics.drawRegion(clawRightImage, 0, 0, clawRightImage.getWidth(), clawRightImage.getHeight(), 2, 0, topY, 20);
      }
      // A tiled strip 39 pixels high across the top of the battle area.
      ResourceLoader.drawTiled(paramGraphics, 0, topY, Window.getScreenWidth(), 39, "back_l");
    }
    if ((frame == 7) || (frame == 10))
    {
      paramGraphics.setColor(10616832);
      paramGraphics.fillRect(-screen.shakeX, topY, FightScreen.getScreenWidth(), Window.getScreenHeight() - bottomMargin);
    }
    if ((frame >= 10) && (frame <= 15))
    {
      clawDrop.setBase(clawDrop.getX(), clawDrop.getY() + clawDropStep);
      if (clawDrop != null)
      {
        clawDrop.drawFrames(paramGraphics, clawDrop.getX(), clawDrop.getY(), clawDrop.getMirror());
        clawDrop.advanceFrame();
      }
      if (frame == 15) {
        setScrollOffset(1, 3);
      }
      screen.viewOffsetY -= 30;
    }
    // The impact sprite is created at the drop sprite's position on the first frame at or past 15.
    if (frame >= 15)
    {
      if (clawImpact == null)
      {
        clawImpact = new BattleEffect(0, 0, 8);
        
        clawImpact.setMirror(paramActor2.getMirror());
        clawImpact.playAnimation("htmd_y", true);
        
        clawImpact.setTick(MathUtil.nextInt(clawImpact.getFrameCount()));
        clawImpact.onInteract(FightScreen.keepImageNames, FightScreen.keepSoundNames);
        clawImpact.setBase(clawDrop.getX(), clawDrop.getY());
      }
      if (clawImpact != null)
      {
        clawImpact.drawFrames(paramGraphics, clawImpact.getX(), clawImpact.getY(), clawImpact.getMirror());
        clawImpact.advanceFrame();
      }
    }
    if (frame == 15)
    {
      for (int i1 = 0; i1 < paramVector.size(); i1++) {
        if (unmirrored) {
          paramParseState.getItem(i1).moveBy(-10, 0);
        } else {
          paramParseState.getItem(i1).moveBy(10, 0);
        }
      }
      setScrollOffset(1, 3);
      bannerShown = false;
      for (int i1 = 0; i1 < paramVector.size(); i1++) {
        paramParseState.getItem(i1).setDodging(true);
      }
    }
    // finishTurn then endAttack; the drop and impact sprites are nulled for the next cast.
    if (frame >= 19)
    {
      finishTurn();
      endAttack(paramActor2, paramVector);
      
      clawDrop = null;
      clawImpact = null;
    }
  }
  
  /**
   * Depth 10. The caster runs to within 30 pixels of the first target and then lunges. From frame
   * 9 to 30 slash effects cover every target while the caster flickers at random spots near the
   * first one. Frame 30 applies results, and the caster slides away 20 pixels per frame until
   * frame 37 ends the action.
   */
  private void runSwordPhase(Graphics paramGraphics, ParseState paramParseState, Actor2 paramActor2, Vector paramVector)
  {
    if (frame == 1) {
      paramActor2.playAnimation(GameScreen.skillEffects[4], true);
    }
    // moveTowardsTarget is called every frame until arrival; if it takes more than eight frames
    // the hit cues start before the lunge.
    if ((!swordLunged) && (moveTowardsTarget(paramActor2, paramParseState.getItem(0), 30)))
    {
      swordLunged = true;
      paramActor2.playAnimation(GameScreen.skillEffects[2], false);
      paramActor2.setHoldCount(24);
      paramActor2.setSilenced(true);
    }
    if (frame == 8)
    {
      setScrollOffset(2, 12);
      for (int i1 = 0; i1 < paramVector.size(); i1++)
      {
        paramParseState.getItem(i1).playAnimation(GameScreen.skillEffects[3], false);
        paramParseState.getItem(i1).setHoldCount(6);
      }
    }
    if ((frame >= 9) && (frame <= 30))
    {
      for (int i1 = 0; i1 < paramVector.size(); i1++)
      {
        // The slash point lies 20 or more pixels to the caster's side of the target, with a random
        // spread of about 25 pixels vertically.
        int i2 = paramParseState.getItem(i1).getX() + screen.shakeX + (unmirrored ? MathUtil.nextInt(70) + 20 : -MathUtil.nextInt(70) - 20);
        int i3 = paramParseState.getItem(i1).getY() - 20 + MathUtil.nextInt(50) - 25;
        
        addTextEffect(i2 - screen.viewScrollX, i3, GameScreen.effectIcons[2], paramParseState.getItem(i1).getMirror());
        
        addTextEffect(i2 - screen.viewScrollX, i3, GameScreen.effectIcons[2], paramParseState.getItem(i1).getMirror());
        if (frame % 4 == 1) {
          addTextEffect(paramParseState.getItem(i1).getX() + screen.shakeX + (unmirrored ? MathUtil.nextInt(10) : -MathUtil.nextInt(10)), paramParseState.getItem(i1).getY() - 20 + MathUtil.nextInt(50) - 25, GameScreen.effectIcons[25], paramActor2.getMirror());
        } else if (frame % 4 == 3) {
          addTextEffect(paramParseState.getItem(i1).getX() + screen.viewScrollX + MathUtil.nextInt(40) - 20, paramParseState.getItem(i1).getY() + MathUtil.nextInt(40) - 20, GameScreen.effectIcons[22], 0);
        }
      }
      // The caster is drawn at a random spot beside the first target each frame rather than at its
      // own position.
      paramActor2.drawFrames(paramGraphics, ((Actor2)paramVector.elementAt(0)).getX() + screen.viewScrollX + (unmirrored ? MathUtil.nextInt(40) + 30 : -MathUtil.nextInt(40) - 30), ((Actor2)paramVector.elementAt(0)).getY() + MathUtil.nextInt(40) - 20, paramActor2.getMirror());
    }
    // markHitActors before finishTurn only cues actors already at 0 spirit.
    if (frame == 30)
    {
      markHitActors();
      paramActor2.playAnimation(GameScreen.skillEffects[5], true);
      paramActor2.setSilenced(true);
      finishTurn();
      bannerShown = false;
      setShakeOffset(0, 5);
    }
    // The retreat starts 15 pixels past the first target, e.g. 15 + (frame - 30) * 20 beyond it,
    // so 35 at frame 31.
    if (frame >= 30) {
      if (unmirrored) {
        paramActor2.drawFrames(paramGraphics, ((Actor2)paramVector.elementAt(0)).getX() + screen.viewScrollX - 15 + (frame - 30) * 20, ((Actor2)paramVector.elementAt(0)).getY(), paramActor2.getMirror());
      } else {
        paramActor2.drawFrames(paramGraphics, ((Actor2)paramVector.elementAt(0)).getX() + screen.viewScrollX + 15 - (frame - 30) * 20, ((Actor2)paramVector.elementAt(0)).getY(), paramActor2.getMirror());
      }
    }
    // swordLunged is reset here so the next cast approaches again.
    if (frame == 37)
    {
      for (int i1 = 0; i1 < paramVector.size(); i1++) {
        if ((paramParseState.getSet(i1)[3] == 0) && (paramParseState.getItem(i1).isHoldComplete())) {
          paramParseState.getItem(i1).setHeld(false);
        }
      }
      paramActor2.resetAction();
      swordLunged = false;
      endAttack(paramActor2, paramVector);
    }
  }
  
  /**
   * Depth 18: the same 1/11/21 effect timeline as the block skill; at frame 21 each target with
   * set value 3 equal to 0 is marked guard-done.
   */
  private void runRetreatPhase(Graphics paramGraphics, ParseState paramParseState, Actor2 paramActor2, Vector paramVector)
  {
    if (frame == 1)
    {
      bannerShown = false;
      for (int i1 = 0; i1 < paramVector.size(); i1++) {
        addTextEffect(paramParseState.getItem(i1).getX(), paramParseState.getItem(i1).getY() - 20, GameScreen.effectIcons[12], 0);
      }
    }
    if (frame == 11)
    {
      for (int i1 = 0; i1 < paramVector.size(); i1++) {
        addTextEffect(paramParseState.getItem(i1).getX(), paramParseState.getItem(i1).getY(), GameScreen.effectIcons[5], 0);
      }
      for (int i1 = 0; i1 < paramVector.size(); i1++) {
        for (int i2 = 0; i2 < 3; i2++) {
          addTextEffect(paramParseState.getItem(i1).getX() + MathUtil.nextInt(40) - 20, paramParseState.getItem(i1).getY() - 30 + MathUtil.nextInt(20), GameScreen.effectIcons[13], 0);
        }
      }
    }
    if (frame == 21)
    {
      finishTurn();
      for (int i1 = 0; i1 < paramVector.size(); i1++) {
        if (paramParseState.getSet(i1)[3] == 0) {
          paramParseState.getItem(i1).setGuardDone(true);
        }
      }
      endAttack(paramActor2, paramVector);
    }
  }
  
  /**
   * Depth 19. One target gets the effect on each even frame. When all have had it, the skill waits
   * more than ten frames after the last one, then finishes and holds every target.
   */
  private void runSummonPhase(Graphics paramGraphics, ParseState paramParseState, Actor2 paramActor2, Vector paramVector)
  {
    if (frame == 1) {
      bannerShown = false;
    }
    // Example with three targets: frames 2, 4 and 6 hit indices 0, 1 and 2, summonFrame becomes 6,
    // and the skill ends at frame 17.
    if ((frame % 2 == 0) && (summonIndex <= paramVector.size() - 1))
    {
      summonFrame = frame;
      addTextEffect(paramParseState.getItem(summonIndex).getX(), paramParseState.getItem(summonIndex).getY(), GameScreen.effectIcons[27], 0);
      summonIndex += 1;
    }
    // Both counters are reset on finish so the next summon starts at index 0.
    if ((summonIndex == paramVector.size()) && (frame - summonFrame > 10))
    {
      finishTurn();
      for (int i1 = 0; i1 < paramVector.size(); i1++) {
        paramParseState.getItem(i1).setHeld(true);
      }
      endAttack(paramActor2, paramVector);
      summonFrame = 0;
      summonIndex = 0;
    }
  }
  
  /**
   * Depth 15: the same 1/11/21 timeline; at frame 21 every target, whatever its set value 3, is
   * marked knockdown-done.
   */
  private void runDefendPhase(ParseState paramParseState, Actor2 paramActor2, Vector paramVector)
  {
    if (frame == 1)
    {
      bannerShown = false;
      for (int i1 = 0; i1 < paramVector.size(); i1++) {
        addTextEffect(paramParseState.getItem(i1).getX(), paramParseState.getItem(i1).getY() - 20, GameScreen.effectIcons[12], 0);
      }
    }
    if (frame == 11)
    {
      for (int i1 = 0; i1 < paramVector.size(); i1++) {
        addTextEffect(paramParseState.getItem(i1).getX(), paramParseState.getItem(i1).getY(), GameScreen.effectIcons[5], 0);
      }
      for (int i1 = 0; i1 < paramVector.size(); i1++) {
        for (int i2 = 0; i2 < 3; i2++) {
          addTextEffect(paramParseState.getItem(i1).getX() + MathUtil.nextInt(40) - 20, paramParseState.getItem(i1).getY() - 30 + MathUtil.nextInt(20), GameScreen.effectIcons[13], 0);
        }
      }
    }
    if (frame == 21)
    {
      finishTurn();
      for (int i1 = 0; i1 < paramVector.size(); i1++) {
        paramParseState.getItem(i1).setKnockdownDone(true);
      }
      endAttack(paramActor2, paramVector);
    }
  }
  
  /**
   * Depth 9. The caster dashes with 20-pixel-per-frame draws on frames 2 to 5, the screen flashes
   * white on 9 and a white line drops onto the first target on 10. The target is struck on 11 with
   * a three-part burst on 14. From 15 the results are applied and the caster backs off 30 pixels
   * per frame, ending on 18.
   */
  private void runKnockbackPhase(Graphics paramGraphics, ParseState paramParseState, Actor2 paramActor2, Vector paramVector)
  {
    if (frame == 1)
    {
      paramActor2.setSilenced(true);
      if (unmirrored) {
        setShakeOffset(20, 5);
      } else {
        setShakeOffset(-20, 5);
      }
    }
    // The dash draws the caster at x ± frame * 20 from its own position, e.g. 40 to 100 pixels
    // ahead.
    if ((frame >= 2) && (frame <= 5))
    {
      if (frame == 15)
      {
        paramActor2.playAnimation(GameScreen.skillEffects[5], false);
        paramActor2.setHoldCount(5);
      }
      if (unmirrored) {
        paramActor2.drawFrames(paramGraphics, paramActor2.getX() + frame * 20, paramActor2.getY(), paramActor2.getMirror());
      } else {
        paramActor2.drawFrames(paramGraphics, paramActor2.getX() - frame * 20, paramActor2.getY(), paramActor2.getMirror());
      }
    }
    // The fill is not clipped here.
    if (frame == 9)
    {
      paramGraphics.setColor(16777215);
      paramGraphics.fillRect(0, topY, FightScreen.getScreenWidth(), Window.getScreenHeight() - bottomMargin - topY);
    }
    // The line runs from topY down to 40 pixels above the first target, offset by the current
    // shake.
    if (frame == 10)
    {
      paramGraphics.setColor(16777215);
      paramGraphics.drawLine(((Actor2)paramVector.elementAt(0)).getX() + screen.shakeX, topY, ((Actor2)paramVector.elementAt(0)).getX() + screen.shakeX, ((Actor2)paramVector.elementAt(0)).getY() - 40);
    }
    // The strike shakes the screen, plays the hit animation held for 6 and pushes the first target
    // 10 pixels away.
    if (frame == 11)
    {
      setScrollOffset(1, 2);
      ((Actor2)paramVector.elementAt(0)).playAnimation(GameScreen.skillEffects[3], false);
      ((Actor2)paramVector.elementAt(0)).setHoldCount(6);
      ((Actor2)paramVector.elementAt(0)).moveBy(unmirrored ? -10 : 10, 0);
      addTextEffect(((Actor2)paramVector.elementAt(0)).getX() + screen.shakeX, ((Actor2)paramVector.elementAt(0)).getY(), GameScreen.effectIcons[8], 0);
    }
    // The two side sprites share one animation with mirrors 0 and 2, so they face each other.
    if (frame == 14)
    {
      addTextEffect(((Actor2)paramVector.elementAt(0)).getX() - 20 + screen.shakeX, ((Actor2)paramVector.elementAt(0)).getY(), GameScreen.effectIcons[20], 0);
      addTextEffect(((Actor2)paramVector.elementAt(0)).getX() + 20 + screen.shakeX, ((Actor2)paramVector.elementAt(0)).getY(), GameScreen.effectIcons[20], 2);
      addTextEffect(((Actor2)paramVector.elementAt(0)).getX() + screen.shakeX, ((Actor2)paramVector.elementAt(0)).getY(), GameScreen.effectIcons[2], 0);
    }
    // markHitActors runs before finishTurn, which follows in the next block on this same frame.
    if (frame == 15)
    {
      markHitActors();
      bannerShown = false;
      setShakeOffset(0, 5);
    }
    // Caster drawn 10 pixels past the first target and 30 more per frame: 10, 40, 70, 100 for
    // frames 15-18.
    if (frame >= 15)
    {
      if (frame == 15)
      {
        finishTurn();
        paramActor2.playAnimation(GameScreen.skillEffects[5], true);
      }
      if (unmirrored) {
        paramActor2.drawFrames(paramGraphics, ((Actor2)paramVector.elementAt(0)).getX() + 10 + (frame - 15) * 30, ((Actor2)paramVector.elementAt(0)).getY(), paramActor2.getMirror());
      } else {
        paramActor2.drawFrames(paramGraphics, ((Actor2)paramVector.elementAt(0)).getX() - 10 - (frame - 15) * 30, ((Actor2)paramVector.elementAt(0)).getY(), paramActor2.getMirror());
      }
    }
    // Holds on targets with set value 3 equal to 0 are released when complete before endAttack
    // idles everyone.
    if (frame == 18)
    {
      for (int i1 = 0; i1 < paramVector.size(); i1++) {
        if ((paramParseState.getSet(i1)[3] == 0) && (paramParseState.getItem(i1).isHoldComplete())) {
          paramParseState.getItem(i1).setHeld(false);
        }
      }
      endAttack(paramActor2, paramVector);
    }
  }
  
  /**
   * Depth 1. The caster silences itself and shifts the screen, then stands 15 pixels beside the
   * first target from frame 3. A white slash line on 3 and a flash on 4 precede a split effect
   * built on 5 and animated from 11. Frame 20 applies the results and clears the split, and the
   * caster backs away until frame 25.
   */
  private void runCleavePhase(Graphics paramGraphics, ParseState paramParseState, Actor2 paramActor2, Vector paramVector)
  {
    if (frame == 1)
    {
      paramActor2.setSilenced(true);
      if (unmirrored) {
        setShakeOffset(20, 5);
      } else {
        setShakeOffset(-20, 5);
      }
    }
    // splitDone goes false here so the target's shadow is drawn while the split is on screen.
    if (frame == 3)
    {
      screen.splitDone = false;
      ((Actor2)paramVector.elementAt(0)).playAnimation(GameScreen.skillEffects[3], true);
      ((Actor2)paramVector.elementAt(0)).setHoldCount(6);
      paramGraphics.setColor(16777215);
      if (unmirrored) {
        paramGraphics.drawLine(((Actor2)paramVector.elementAt(0)).getX() + screen.viewScrollX, ((Actor2)paramVector.elementAt(0)).getY() - 20, FightScreen.getScreenWidth(), ((Actor2)paramVector.elementAt(0)).getY() - 20);
      } else {
        paramGraphics.drawLine(screen.viewScrollX, ((Actor2)paramVector.elementAt(0)).getY() - 20, ((Actor2)paramVector.elementAt(0)).getX(), ((Actor2)paramVector.elementAt(0)).getY() - 20);
      }
    }
    // The white flash is clipped to the battle area and the clip is then reset to the full screen.
    if (frame == 4)
    {
      paramGraphics.setColor(16777215);
      paramGraphics.setClip(0, topY, FightScreen.getScreenWidth(), Window.getScreenHeight() - bottomMargin);
      paramGraphics.fillRect(0, topY, FightScreen.getScreenWidth(), Window.getScreenHeight() - bottomMargin - topY);
      paramGraphics.setClip(0, 0, Window.getScreenWidth(), Window.getScreenHeight());
    }
    // The split line is 20 pixels above the target, matching the slash drawn on frame 3.
    if (frame == 5)
    {
      screen.buildSplitImages(((Actor2)paramVector.elementAt(0)).getY() - 20, 1);
      bannerShown = false;
      addTextEffect(((Actor2)paramVector.elementAt(0)).getX() + screen.viewScrollX, ((Actor2)paramVector.elementAt(0)).getY() - 20, GameScreen.effectIcons[2], 0);
      addTextEffect(((Actor2)paramVector.elementAt(0)).getX() + screen.viewScrollX, ((Actor2)paramVector.elementAt(0)).getY() - 20, GameScreen.effectIcons[1], ((Actor2)paramVector.elementAt(0)).getMirror());
    }
    if (frame == 12) {
      addTextEffect(((Actor2)paramVector.elementAt(0)).getX() + screen.viewScrollX + (unmirrored ? -20 : 20), ((Actor2)paramVector.elementAt(0)).getY() - 20, GameScreen.effectIcons[23], 0);
    }
    // The split starts animating on frame 11; the trailing effect is added one frame later.
    if (frame == 11) {
      screen.splitAnimating = true;
    }
    // The caster's own animation starts on frame 3 alongside the target's hit animation.
    if ((frame >= 3) && (frame < 20))
    {
      if (frame == 3)
      {
        paramActor2.playAnimation(GameScreen.skillEffects[2], false);
        paramActor2.setHoldCount(5);
      }
      if (unmirrored) {
        paramActor2.drawFrames(paramGraphics, ((Actor2)paramVector.elementAt(0)).getX() - 15, ((Actor2)paramVector.elementAt(0)).getY(), paramActor2.getMirror());
      } else {
        paramActor2.drawFrames(paramGraphics, ((Actor2)paramVector.elementAt(0)).getX() + 15, ((Actor2)paramVector.elementAt(0)).getY(), paramActor2.getMirror());
      }
    }
    // Draws the target's shadow while splitDone is false.
    if (!screen.splitDone) {
      ((Actor2)paramVector.elementAt(0)).drawShadow(paramGraphics);
    }
    // markHitActors, then the split is finished and cleared before finishTurn applies the numbers.
    if (frame == 20)
    {
      markHitActors();
      screen.splitDone = true;
      screen.clearSplit();
      finishTurn();
      setShakeOffset(0, 5);
    }
    // The retreat starts 30 pixels past the target and moves 20 per frame.
    if (frame >= 20)
    {
      if (frame == 20) {
        paramActor2.playAnimation(GameScreen.skillEffects[5], true);
      }
      if (unmirrored) {
        paramActor2.drawFrames(paramGraphics, ((Actor2)paramVector.elementAt(0)).getX() + 30 - screen.viewScrollX + (frame - 20) * 20, ((Actor2)paramVector.elementAt(0)).getY(), paramActor2.getMirror());
      } else {
        paramActor2.drawFrames(paramGraphics, ((Actor2)paramVector.elementAt(0)).getX() - 30 - screen.viewScrollX - (frame - 20) * 20, ((Actor2)paramVector.elementAt(0)).getY(), paramActor2.getMirror());
      }
    }
    // splitDone is set again before endAttack, so the shadow stops drawing.
    if (frame == 25)
    {
      for (int i1 = 0; i1 < paramVector.size(); i1++) {
        if ((paramParseState.getSet(i1)[3] == 0) && (paramParseState.getItem(i1).isHoldComplete())) {
          paramParseState.getItem(i1).setHeld(false);
        }
      }
      screen.splitDone = true;
      endAttack(paramActor2, paramVector);
    }
  }
  
  /**
   * Depth 3. The caster holds for 15 frames and the targets react from frame 6. Before frame 15
   * two particles are added per frame, and six banners slide across the top and bottom every
   * frame. Frame 22 finishes.
   */
  private void runVolleyPhase(Graphics paramGraphics, ParseState paramParseState, Actor2 paramActor2, Vector paramVector)
  {
    if (volleyImage == null) {
      volleyImage = ResourceLoader.loadImage("fs/hfhy_sy.hf");
    }
    if (volleyParticles == null) {
      volleyParticles = new Vector();
    }
    if (bannerImage == null) {
      bannerImage = ResourceLoader.loadImage("fs/jnyw.hf");
    }
    if (frame == 1)
    {
      paramActor2.playAnimation(GameScreen.skillEffects[2], false);
      paramActor2.setHoldCount(15);
    }
    if (frame == 6) {
      for (int i1 = 0; i1 < paramVector.size(); i1++)
      {
        paramParseState.getItem(i1).playAnimation(GameScreen.skillEffects[3], false);
        paramParseState.getItem(i1).setHoldCount(18);
      }
    }
    // 28 particles in all, two per frame for frames 1-14.
    if (frame < 15)
    {
      // each particle: kind, x, y, speed
      int[] arrayOfInt1 = new int[4];
      arrayOfInt1[0] = 1;
      if (unmirrored) {
        arrayOfInt1[1] = (MathUtil.nextInt(200) + 50);
      } else {
        arrayOfInt1[1] = (MathUtil.nextInt(200) - 10);
      }
      arrayOfInt1[2] = (MathUtil.nextInt(100) + 30);
      // Kind 1 speeds are 10, 20 or 30 per frame; kind 2 speeds are multiples of 15 from 30.
      arrayOfInt1[3] = ((MathUtil.nextInt(3) + 1) * 10);
      volleyParticles.addElement(arrayOfInt1);
      
      int[] arrayOfInt3 = new int[4];
      arrayOfInt3[0] = 2;
      if (unmirrored) {
        arrayOfInt3[1] = (MathUtil.nextInt(200) + 50);
      } else {
        arrayOfInt3[1] = (MathUtil.nextInt(200) - 10);
      }
      arrayOfInt3[2] = (MathUtil.nextInt(100) + 30);
      arrayOfInt3[3] = ((MathUtil.nextInt(4) + 2) * 15);
      volleyParticles.addElement(arrayOfInt3);
    }
    // Frames 6-19: targets whose index parity matches the frame parity are pushed 5 pixels with an
    // effect and the rest reset, so alternate targets shudder in turn.
    if ((frame >= 6) && (frame <= 19)) {
      for (int i1 = 0; i1 < paramVector.size(); i1++) {
        if (i1 % 2 == frame % 2)
        {
          paramParseState.getItem(i1).moveBy(unmirrored ? -5 : 5, 0);
          addTextEffect(paramParseState.getItem(i1).getX() + screen.viewScrollX + (unmirrored ? 5 : -5), paramParseState.getItem(i1).getY() - 20, GameScreen.effectIcons[21], 0);
        }
        else
        {
          paramParseState.getItem(i1).resetAction();
        }
      }
    }
    // Top banners use transform 1 (TRANS_MIRROR_ROT180) and move right 30 per frame; bottom
    // banners move left at the same speed.
    paramGraphics.drawRegion(bannerImage, 0, 0, bannerImage.getWidth(), bannerImage.getHeight(), 1, frame * 30, topY, 24);
    paramGraphics.drawRegion(bannerImage, 0, 0, bannerImage.getWidth(), bannerImage.getHeight(), 1, frame * 30 - 60, topY - 6, 24);
    paramGraphics.drawRegion(bannerImage, 0, 0, bannerImage.getWidth(), bannerImage.getHeight(), 1, frame * 30 - 184, topY - 6, 24);
    paramGraphics.drawImage(bannerImage, FightScreen.getScreenWidth() - frame * 30, Window.getScreenHeight() - bottomMargin, 36);
    paramGraphics.drawImage(bannerImage, FightScreen.getScreenWidth() - frame * 30 + 60, Window.getScreenHeight() - bottomMargin + 6, 36);
    paramGraphics.drawImage(bannerImage, FightScreen.getScreenWidth() - frame * 30 + 184, Window.getScreenHeight() - bottomMargin + 6, 36);
    // Every particle moves diagonally by its speed on both axes each frame; none are removed until
    // the skill ends.
    for (int i1 = 0; i1 < volleyParticles.size(); i1++)
    {
      int[] arrayOfInt2 = (int[])volleyParticles.elementAt(i1);
      if (arrayOfInt2[0] == 1)
      {
        // Kind 1 cycles through all eight drawRegion transforms, offset by index so neighbours
        // differ.
        paramGraphics.drawRegion(volleyImage, 0, 0, volleyImage.getWidth(), volleyImage.getHeight(), (frame + i1) % 8, arrayOfInt2[1], arrayOfInt2[2], 36);
      }
      else if (arrayOfInt2[0] == 2)
      {
        paramGraphics.setColor(16777215);
        if (unmirrored) {
          paramGraphics.drawLine(arrayOfInt2[1], arrayOfInt2[2], arrayOfInt2[1] + 100, arrayOfInt2[2] - 100);
        } else {
          paramGraphics.drawLine(arrayOfInt2[1], arrayOfInt2[2], arrayOfInt2[1] - 100, arrayOfInt2[2] - 100);
        }
      }
      // Particles move left when unmirrored, right otherwise, and always downward.
      if (unmirrored) {
        arrayOfInt2[1] -= arrayOfInt2[3];
      } else {
        arrayOfInt2[1] += arrayOfInt2[3];
      }
      arrayOfInt2[2] += arrayOfInt2[3];
    }
    if (frame == 22)
    {
      finishTurn();
      for (int i1 = 0; i1 < paramVector.size(); i1++) {
        if ((paramParseState.getSet(i1)[3] == 0) && (paramParseState.getItem(i1).isHoldComplete())) {
          paramParseState.getItem(i1).setHeld(false);
        }
      }
      endAttack(paramActor2, paramVector);
      volleyParticles = null;
    }
  }
  
  private void runNoOpPhase(ParseState paramParseState, Actor2 paramActor2, Vector paramVector) {}
  
  /**
   * Depth 8. The caster holds for 20 frames and the targets react at frame 5. Every third frame
   * before 20 a falling sprite is added, and each landing shakes the screen and sprays an impact
   * near every target. Frame 25 releases completed holds and finishes.
   */
  private void runRainPhase(Graphics paramGraphics, ParseState paramParseState, Actor2 paramActor2, Vector paramVector)
  {
    if (effectSprites == null) {
      effectSprites = new Vector(5);
    }
    if (frame == 1)
    {
      paramActor2.playAnimation(GameScreen.skillEffects[2], false);
      paramActor2.setHoldCount(20);
    }
    // Frames 1, 4, 7, 10, 13, 16 and 19 each add one drop, seven in all.
    if ((frame % 3 == 1) && (frame < 20))
    {
      BattleEffect localBattleEffect = new BattleEffect(0, 0, 8);
      
      localBattleEffect.playAnimation(GameScreen.effectIcons[15], true);
      // The drop's x is offset by 20 or 130 depending on facing, so the rain falls on the targets'
      // side.
      localBattleEffect.setBase(MathUtil.nextInt(100) + (unmirrored ? 20 : 130), MathUtil.nextInt(50) + 50);
      
      localBattleEffect.setMirror(paramActor2.getMirror());
      
      localBattleEffect.onInteract(FightScreen.keepImageNames, FightScreen.keepSoundNames);
      
      effectSprites.addElement(localBattleEffect);
    }
    // Drops fall 15 pixels per frame. The landing threshold is drawn fresh each frame as
    // nextInt(70) + 130, so the depth at which a drop lands varies.
    for (int i1 = 0; i1 < effectSprites.size(); i1++)
    {
      ActorSprite localActorSprite = (ActorSprite)effectSprites.elementAt(i1);
      
      localActorSprite.drawFrames(paramGraphics, localActorSprite.getX(), localActorSprite.getY(), localActorSprite.getMirror());
      
      localActorSprite.setBase(localActorSprite.getX(), localActorSprite.getY() + 15);
      
      localActorSprite.advanceFrame();
      if (localActorSprite.getY() > MathUtil.nextInt(70) + 130)
      {
        effectSprites.removeElementAt(i1);
        setScrollOffset(1, 2);
        for (int i2 = 0; i2 < paramVector.size(); i2++) {
          if (paramParseState.getItem(i2) != null) {
            addTextEffect(paramParseState.getItem(i2).getX() + MathUtil.nextInt(60) - 30, paramParseState.getItem(i2).getY() + MathUtil.nextInt(60) - 30, GameScreen.effectIcons[31], paramActor2.getMirror());
          }
        }
        i1--;
      }
    }
    // Null targets are skipped in these loops.
    if (frame == 5) {
      for (int i1 = 0; i1 < paramVector.size(); i1++) {
        if (paramParseState.getItem(i1) != null)
        {
          paramParseState.getItem(i1).playAnimation(GameScreen.skillEffects[3], true);
          paramParseState.getItem(i1).setHoldCount(6);
        }
      }
    }
    if (frame == 10) {
      bannerShown = false;
    }
    // Only targets with set value 3 equal to 0 and a completed hold are released.
    if (frame == 25)
    {
      for (int i1 = 0; i1 < paramVector.size(); i1++) {
        if ((paramParseState.getSet(i1)[3] == 0) && (paramParseState.getItem(i1).isHoldComplete())) {
          paramParseState.getItem(i1).setHeld(false);
        }
      }
      finishTurn();
      endAttack(paramActor2, paramVector);
      effectSprites = null;
    }
  }
  
  /**
   * Depth 13. Frames 1-6 shift the view 30 pixels per frame, and frames 7-22 draw the overlay,
   * with the flame sheet at the caster's side on 21 and 22. White flashes come on 20 and 23, and
   * from 24 three stages of the flame sheet burst on each target with scattered effects. Frame 38
   * finishes.
   */
  private void runFlamePhase(Graphics paramGraphics, ParseState paramParseState, Actor2 paramActor2, Vector paramVector)
  {
    if (clawLeftImage == null) {
      clawLeftImage = ResourceLoader.loadImage("fs/wlfd_y2.hf");
    }
    if (clawRightImage == null) {
      clawRightImage = ResourceLoader.loadImage("fs/wlfd_y3.hf");
    }
    if (flameSheetImage == null) {
      flameSheetImage = ResourceLoader.loadImage("fs/wlfd_sd.hf");
    }
    if (frame == 1)
    {
      paramActor2.playAnimation(GameScreen.skillEffects[2], false);
      paramActor2.setHoldCount(35);
    }
    // 180 pixels of offset in total; frame 22 sets it straight back to 0.
    if (frame <= 6)
    {
      screen.viewOffsetY += 30;
    }
    else if (frame <= 22)
    {
      if (unmirrored)
      {
        paramGraphics.drawImage(clawLeftImage, 0, topY, 20);
        paramGraphics.drawImage(clawRightImage, FightScreen.getScreenWidth(), topY, 24);
      }
      else
      {
        paramGraphics.drawRegion(clawLeftImage, 0, 0, clawLeftImage.getWidth(), clawLeftImage.getHeight(), 2, FightScreen.getScreenWidth(), topY, 24);
        paramGraphics.drawRegion(clawRightImage, 0, 0, clawRightImage.getWidth(), clawRightImage.getHeight(), 2, 0, topY, 20);
      }
      ResourceLoader.drawTiled(paramGraphics, 0, topY, Window.getScreenWidth(), 39, "back_l");
      // The counter jumps to 13 within this call, so no call sees frame 12 and every later cue
      // arrives one call sooner.
      if (frame == 11) {
        frame = 13;
      }
      // Frame 15 adds a second right image; frames 13, 20, 21 and 22 add a second left image.
      if ((frame != 13) && (frame < 20))
      {
        if (frame == 15) {
          if (unmirrored) {
            paramGraphics.drawImage(clawRightImage, FightScreen.getScreenWidth(), topY, 24);
          } else {
            paramGraphics.drawRegion(clawRightImage, 0, 0, clawRightImage.getWidth(), clawRightImage.getHeight(), 2, 0, topY, 20);
          }
        }
      }
      else if (unmirrored) {
        paramGraphics.drawImage(clawLeftImage, 0, topY, 20);
      } else {
        paramGraphics.drawRegion(clawLeftImage, 0, 0, clawLeftImage.getWidth(), clawLeftImage.getHeight(), 2, FightScreen.getScreenWidth(), topY, 24);
      }
      // Frame 21 draws the sheet's lower part from y 90; frame 22 draws the whole 36-pixel column
      // mirrored.
      if (frame == 21)
      {
        paramGraphics.drawRegion(flameSheetImage, 0, 90, 36, flameSheetImage.getHeight() - 90, 0, unmirrored ? 40 : FightScreen.getScreenWidth() - 40, 45, 20);
      }
      else if (frame == 22)
      {
        paramGraphics.drawRegion(flameSheetImage, 0, 0, 36, flameSheetImage.getHeight(), 2, unmirrored ? 40 : FightScreen.getScreenWidth() - 40, 45, 20);
        screen.viewOffsetY = 0;
      }
    }
    if ((frame == 20) || (frame == 23))
    {
      paramGraphics.setColor(16777215);
      paramGraphics.fillRect(-screen.shakeX, topY, FightScreen.getScreenWidth(), Window.getScreenHeight() - bottomMargin);
    }
    if (frame == 23) {
      setScrollOffset(1, 3);
    }
    // Three stages of two frames each, cut from the sheet at x 42 (38 wide), x 81 (25 wide) and x
    // 107 to the end, the last one raised 20 pixels more.
    if ((frame == 24) || (frame == 25)) {
      for (int i1 = 0; i1 < paramVector.size(); i1++)
      {
        ActorSprite localActorSprite = (Actor2)paramVector.elementAt(i1);
        paramGraphics.drawRegion(flameSheetImage, 42, 0, 38, flameSheetImage.getHeight(), 0, localActorSprite.getX(), localActorSprite.getY() - 20, 33);
      }
    }
    if ((frame == 26) || (frame == 27)) {
      for (int i1 = 0; i1 < paramVector.size(); i1++)
      {
        ActorSprite localActorSprite = (Actor2)paramVector.elementAt(i1);
        paramGraphics.drawRegion(flameSheetImage, 81, 0, 25, flameSheetImage.getHeight(), 0, localActorSprite.getX(), localActorSprite.getY() - 20, 33);
      }
    }
    if ((frame == 28) || (frame == 29)) {
      for (int i1 = 0; i1 < paramVector.size(); i1++)
      {
        ActorSprite localActorSprite = (Actor2)paramVector.elementAt(i1);
        paramGraphics.drawRegion(flameSheetImage, 107, 0, flameSheetImage.getWidth() - 107, flameSheetImage.getHeight(), 0, localActorSprite.getX(), localActorSprite.getY() - 40, 33);
      }
    }
    if (frame == 28) {
      for (int i1 = 0; i1 < paramVector.size(); i1++)
      {
        ActorSprite localActorSprite = (Actor2)paramVector.elementAt(i1);
        localActorSprite.playAnimation(GameScreen.skillEffects[3], false);
        localActorSprite.setHoldCount(10);
      }
    }
    // Nine frames of scattered effects over every target, each facing the target's own mirror.
    if ((frame >= 24) && (frame <= 32)) {
      for (int i1 = 0; i1 < paramVector.size(); i1++)
      {
        ActorSprite localActorSprite = (Actor2)paramVector.elementAt(i1);
        addTextEffect(localActorSprite.getX() + MathUtil.nextInt(60) - 20, localActorSprite.getY() - MathUtil.nextInt(30), GameScreen.effectIcons[29], localActorSprite.getMirror());
      }
    }
    if (frame == 38)
    {
      for (int i1 = 0; i1 < paramVector.size(); i1++) {
        if ((paramParseState.getSet(i1)[3] == 0) && (paramParseState.getItem(i1).isHoldComplete())) {
          paramParseState.getItem(i1).setHeld(false);
        }
      }
      finishTurn();
      endAttack(paramActor2, paramVector);
    }
  }
  
  /**
   * Queues the caster's numbers from table values 1 and 2, then each set's numbers with its value
   * 3 flag, and finally applies all gains through addActorEffects.
   */
  public void finishTurn()
  {
    applyResult(parseState.getCurrent(), parseState.getTable()[1], parseState.getTable()[2], 0, parseState.getPosition());
    // Loops over getSets(), so each set is paired with the item at the same index.
    for (int i1 = 0; i1 < parseState.getSets().size(); i1++) {
      applyResult(parseState.getItem(i1), parseState.getSet(i1)[1], parseState.getSet(i1)[2], parseState.getSet(i1)[3], parseState.getPosition());
    }
    addActorEffects();
  }
  
  /**
   * Returns caster and targets to animation skillEffects[0], unsilences the caster and clears the
   * scratch arrays. The loop reads parseState before setPhase(100) drops it, so the order must
   * stay.
   */
  public void endAttack(Actor2 paramActor2, Vector paramVector)
  {
    paramActor2.playAnimation(GameScreen.skillEffects[0], false);
    paramActor2.setSilenced(false);
    for (int i1 = 0; i1 < paramVector.size(); i1++)
    {
      parseState.getItem(i1).playAnimation(GameScreen.skillEffects[0], false);
      parseState.getItem(i1).resetAction();
    }
    barPositions = ((int[][])null);
    auxPositions = ((int[][])null);
    bannerShown = false;
    setPhase(100);
  }
  
  /**
   * Called once the attacker is in reach. It moves the interaction to phase 3 and plays the strike
   * held for 4. A non-zero first set value counts as a hit: the target is knocked back 15, shows
   * its hit animation and gets a style-specific effect. Otherwise the target sidesteps 15 and
   * lifts 5.
   */
  public void attack(Actor2 paramActor21, Actor2 paramActor22)
  {
    setPhase(3);
    paramActor21.playAnimation(GameScreen.skillEffects[2], false);
    paramActor21.setHoldCount(4);
    if (parseState.getSet(0)[1] != 0)
    {
      paramActor22.moveBy(unmirrored ? -15 : 15, 0);
      paramActor22.playAnimation(GameScreen.skillEffects[3], false);
      paramActor22.setHoldCount(6);
      // A Unit with a positive width value picks the effect style; otherwise mapWeaponType picks
      // it from the actor's step.
      drawStatusEffect(paramActor21 instanceof Unit && ((Unit) paramActor21).getWidthValue() > 0 ? ((Unit) paramActor21).getWidthValue() : mapWeaponType(paramActor21.getCode(), paramActor21.getStep()), paramActor22);
      // Positions 11 and 12 flash the whole screen, 11 in white.
      if (parseState.getPosition() == 11) {
        screen.flashScreen(16777215);
      }
      if (parseState.getPosition() == 12) {
        screen.flashScreen(16729344);
      }
      addIcon(paramActor21.getX(), paramActor21.getY(), parseState.getPosition());
    }
    else
    {
      paramActor22.moveBy(unmirrored ? -15 : 15, -5);
    }
  }
  
  /**
   * Only the second argument is read: steps 1, 2 and 3 map to themselves and anything else to 0.
   */
  public int mapWeaponType(int paramInt1, int paramInt2)
  {
    if (paramInt2 == 1) {
      return 1;
    }
    if (paramInt2 == 2) {
      return 2;
    }
    if (paramInt2 == 3) {
      return 3;
    }
    return 0;
  }
  
  /**
   * Hit effects by style. 1 and 2 add two sprites offset 10 pixels toward the attacker. 3 and 100
   * add the name effect, and 3 adds one more. 4 and 0 add a delayed sprite plus a random choice of
   * two. 5 adds two with a delay of 3. Any other style adds nothing. Mirror 2 is used when
   * unmirrored.
   */
  public void drawStatusEffect(int paramInt, Actor2 paramActor2)
  {
    if (paramInt == 1)
    {
      addTextEffect(paramActor2.getX() + (unmirrored ? 10 : -10), paramActor2.getY() - 10, GameScreen.effectIcons[2], unmirrored ? 2 : 0);
      
      addTextEffect(paramActor2.getX() + (unmirrored ? 10 : -10), paramActor2.getY() - 10, GameScreen.effectIcons[21], unmirrored ? 2 : 0);
    }
    else if (paramInt == 2)
    {
      addTextEffect(paramActor2.getX() + (unmirrored ? 10 : -10), paramActor2.getY() - 10, GameScreen.effectIcons[24], unmirrored ? 2 : 0);
      
      addTextEffect(paramActor2.getX() + (unmirrored ? 10 : -10), paramActor2.getY() - 15, GameScreen.effectIcons[21], unmirrored ? 2 : 0);
    }
    else if ((paramInt == 3) || (paramInt == 100))
    {
      // Style 100 is the miss cue passed from handleInteraction when the first set value is 0.
      addTextEffect(paramActor2.getX(), paramActor2.getY(), GameScreen.effectNames[0], 0);
      if (paramInt != 100) {
        addTextEffect(paramActor2.getX(), paramActor2.getY(), GameScreen.effectIcons[29], unmirrored ? 2 : 0);
      }
    }
    else if ((paramInt == 4) || (paramInt == 0))
    {
      addTextEffectAligned(paramActor2.getX() + (unmirrored ? 10 : -10) + MathUtil.nextInt(20) - 10, paramActor2.getY() - 15, GameScreen.effectIcons[21], unmirrored ? 2 : 0, 2);
      
      addTextEffect(paramActor2.getX() + (unmirrored ? 10 : -10), paramActor2.getY() - 25, GameScreen.effectIcons[MathUtil.nextInt(2) == 0 ? 1 : 26], unmirrored ? 2 : 0);
    }
    else if (paramInt == 5)
    {
      addTextEffect(paramActor2.getX() + (unmirrored ? 10 : -10), paramActor2.getY() - 25, GameScreen.effectIcons[1], unmirrored ? 2 : 0);
      
      addTextEffectAligned(paramActor2.getX() + (unmirrored ? 10 : -10), paramActor2.getY() - 25, GameScreen.effectIcons[26], unmirrored ? 2 : 0, 3);
    }
  }
  
  /**
   * Phase machine for direct attacks. 0 decides what happens, 2 waits on a wind-up and 1
   * approaches the target. 3 handles the strike, its repeats and the retreat check, and 6 returns
   * the attacker. A missing attacker or target ends the action.
   */
  private void handleInteraction(Actor2 paramActor21, Actor2 paramActor22)
  {
    if ((paramActor21 != null) && (paramActor22 != null))
    {
      switch (phase)
      {
      case 0: 
        // Acting on itself: results and gains go to the first target and the action ends
        // immediately.
        if (paramActor21 == paramActor22)
        {
          applyResult(parseState.getItem(0), parseState.getSet(0)[1], parseState.getSet(0)[2], parseState.getSet(0)[3], parseState.getPosition());
          setActorPosition(parseState.getItem(0), parseState.getSet(0)[1], parseState.getSet(0)[2]);
          setPhase(100);
          break;
        }
        // Step 3 attackers strike from where they stand: wind-up on frame 2, strike on frame 5 and
        // target reaction with results on frame 6.
        if (paramActor21.getStep() == 3)
        {
          if (frame == 2)
          {
            // The wind-up animation plays only for a Unit or a CharacterRole with rank 1 to 4.
            if ((!(paramActor21 instanceof Unit)) && ((!(paramActor21 instanceof CharacterRole)) || (((CharacterRole)paramActor21).getRank() >= 5) || (((CharacterRole)paramActor21).getRank() <= 0))) {
              break;
            }
            paramActor21.playAnimation(GameScreen.skillEffects[7], false);
            break;
          }
          // A first set value of 0 plays the miss cue (style 100) instead of a hit effect.
          if (frame == 5)
          {
            paramActor21.playAnimation(GameScreen.skillEffects[2], false);
            paramActor21.setHoldCount(7);
            if (parseState.getSet(0)[1] == 0)
            {
              drawStatusEffect(100, paramActor22);
              break;
            }
            drawStatusEffect(paramActor21 instanceof Unit && ((Unit) paramActor21).getWidthValue() > 0 ? ((Unit) paramActor21).getWidthValue() : mapWeaponType(paramActor21.getCode(), paramActor21.getStep()), paramActor22);
            break;
          }
          // After applying results it switches to phase 3; a step 3 attacker then ends straight
          // away once its animation reads "s".
          if (frame == 6)
          {
            if (parseState.getSet(0)[1] != 0)
            {
              paramActor22.moveBy(unmirrored ? -15 : 15, 0);
              paramActor22.playAnimation(GameScreen.skillEffects[3], false);
              paramActor22.setHoldCount(6);
            }
            else
            {
              paramActor22.moveBy(unmirrored ? -15 : 15, -5);
            }
            applyResult(paramActor22, parseState.getSet(0)[1], parseState.getSet(0)[2], parseState.getSet(0)[3], parseState.getPosition());
            addActorEffects();
            setPhase(3);
            if (parseState.getPosition() == 11) {
              screen.flashScreen(16777215);
            }
            if (parseState.getPosition() == 12) {
              screen.flashScreen(16729344);
            }
            addIcon(paramActor21.getX(), paramActor21.getY(), parseState.getPosition());
          }
          break;
        }
        // Anything that is not a Unit and not a CharacterRole below rank 5 runs straight at the
        // target; Units and lower-rank roles first play a wind-up in phase 2.
        if ((!(paramActor21 instanceof Unit)) && ((!(paramActor21 instanceof CharacterRole)) || (((CharacterRole)paramActor21).getRank() >= 5)))
        {
          // Example: attacker at y 100, target at y 145 gives 45 / 9 + 6 = 11 pixels per frame
          // vertically.
          moveStepY = Math.abs(paramActor21.getY() - paramActor22.getY()) / pixelsPerFrame + 6;
          setPhase(1);
          paramActor21.playAnimation(GameScreen.skillEffects[4], true);
          break;
        }
        setPhase(2);
        paramActor21.playAnimation(GameScreen.skillEffects[7], false);
        break;
      // Approach phase; it has no frame limit and runs until moveTowardsTarget reports arrival.
      case 1: 
        if ((frame == 3) && (paramActor21.isDead())) {
          addTextEffect(paramActor21.getX(), paramActor21.getY(), GameScreen.effectIcons[28], paramActor21.getMirror());
        }
        boolean bool;
        // These four labels stop within 2 pixels of the target; every other attacker stops 20
        // pixels short.
        if ((paramActor21.getLabel().equals("恶霸")) || (paramActor21.getLabel().equals("小偷")) || (paramActor21.getLabel().equals("乡勇")) || (paramActor21.getLabel().equals("盗贼"))) {
          bool = moveTowardsTarget(paramActor21, paramActor22, 2);
        } else {
          bool = moveTowardsTarget(paramActor21, paramActor22, 20);
        }
        // Results, gains and the strike all happen on the arrival frame.
        if (bool)
        {
          applyResult(parseState.getItem(0), parseState.getSet(0)[1], parseState.getSet(0)[2], parseState.getSet(0)[3], parseState.getPosition());
          setActorPosition(parseState.getItem(0), parseState.getSet(0)[1], parseState.getSet(0)[2]);
          attack(paramActor21, paramActor22);
        }
        break;
      // Moves on as soon as the current animation is skillEffects[0] or [7], then approaches as in
      // phase 0.
      case 2: 
        if ((!paramActor21.getCurrentAnim().equals(GameScreen.skillEffects[0])) && (!paramActor21.getCurrentAnim().equals(GameScreen.skillEffects[7]))) {
          break;
        }
        moveStepY = Math.abs(paramActor21.getY() - paramActor22.getY()) / pixelsPerFrame + 6;
        setPhase(1);
        paramActor21.playAnimation(GameScreen.skillEffects[4], true);
        break;
      case 3: 
        // Position 21 repeats strikes: while the attacker's animation reads "s", the target drifts
        // back by its speed each frame.
        if (parseState.getPosition() == 21)
        {
          if (paramActor21.getCurrentAnim().equals("s"))
          {
            paramActor22.moveBy(-paramActor22.getSpeed(), 0);
            // every second return step strikes again while hits remain
            if (!(returnToggle = !returnToggle)) {
              // advance() reports whether another hit remains, and peek() supplies its damage;
              // attack() calls setPhase(3), which clears the toggle so the next repeat again waits
              // two frames.
              if (parseState.advance())
              {
                applyResult(parseState.getItem(0), parseState.peek(), 0, 0, parseState.getPosition());
                setActorPosition(parseState.getItem(0), parseState.peek(), 0);
                attack(paramActor21, paramActor22);
              }
              else
              {
                retreatReady = true;
              }
            }
          }
        }
        else {
          // Other positions have a single hit, so the retreat is ready right away.
          retreatReady = true;
        }
        // The retreat waits for the attacker's animation to read "s".
        if ((retreatReady) && (paramActor21.getCurrentAnim().equals("s")))
        {
          paramActor22.playAnimation(GameScreen.skillEffects[0], false);
          paramActor22.resetAction();
          if ((parseState.getSet(0)[3] == 0) && (paramActor22.isHoldComplete())) {
            paramActor22.setHeld(false);
          }
          markHitActors();
          // Step 3 attackers never moved, so they idle and finish instead of walking back.
          if (paramActor21.getStep() == 3)
          {
            paramActor21.playAnimation(GameScreen.skillEffects[0], false);
            paramActor21.resetAction();
            setPhase(100);
            break;
          }
          paramActor21.playAnimation(GameScreen.skillEffects[5], true);
          setPhase(6);
        }
        break;
      // Calls dampen with both step sizes each frame until hasNoExtra reports true, then idles
      // both actors and finishes.
      case 6: 
        paramActor21.dampen(moveStepX, moveStepY);
        if (paramActor21.hasNoExtra())
        {
          paramActor21.playAnimation(GameScreen.skillEffects[0], false);
          paramActor21.resetAction();
          paramActor22.resetAction();
          setPhase(100);
        }
        break;
      }
    }
    else
    {
      setPhase(100);
    }
  }
  
  /**
   * Positions 6, 17 and 22: an effect by the actor on frame 1 and by the target on frame 10, with
   * gains applied on frame 19. Positions 17 and 22 finish there. Position 6 plays the target's
   * recoil and slides it 20 pixels left per frame on frames 20-24 (100 in all, whatever the
   * facing), then finishes on 25.
   */
  private void handleSpecialEffect(Actor2 paramActor21, Actor2 paramActor22)
  {
    if (frame == 1)
    {
      // Position 22 also shows an on-screen message.
      if (parseState.getPosition() == 22) {
        screen.showMessage("精力不足，劝降失败，请用蓝药补精");
      }
      addTextEffect(paramActor21.getX() + (unmirrored ? -20 : 20), paramActor21.getY() - 20, GameScreen.effectIcons[30], paramActor21.getMirror());
    }
    else if (frame == 10)
    {
      addTextEffect(paramActor22.getX() + (unmirrored ? 20 : -20), paramActor22.getY() - 20, GameScreen.effectIcons[30], paramActor22.getMirror());
    }
    else if (frame == 19)
    {
      addActorEffects();
      if ((parseState.getPosition() != 17) && (parseState.getPosition() != 22)) {
        paramActor22.playAnimation(GameScreen.skillEffects[5], true);
      } else {
        setPhase(100);
      }
    }
    else if ((frame > 19) && (frame < 25))
    {
      paramActor22.moveBy(-20, 0);
    }
    else if (frame == 25)
    {
      setPhase(100);
    }
  }
  
  /**
   * Position 4: the round title on frame 1, then on frames 2-7 one side's units with positive
   * weight move 20 pixels per frame (120 in all). The player side moves right when unmirrored, the
   * enemy side left otherwise. Frame 9 finishes.
   */
  private void runRallyPhase(Graphics paramGraphics)
  {
    if (frame == 1) {
      screen.setRoundTitle("逃跑成功");
    }
    if ((frame > 1) && (frame < 8))
    {
      if (unmirrored)
      {
        for (int i1 = 0; i1 < screen.playerUnits.size(); i1++)
        {
          Actor2 localActor2 = (Actor2)screen.playerUnits.elementAt(i1);
          if (localActor2.getWeight() > 0) {
            localActor2.moveBy(20, 0);
          }
        }
      }
      else
      {
        for (int i1 = 0; i1 < screen.enemyUnits.size(); i1++)
        {
          Actor2 localActor2 = (Actor2)screen.enemyUnits.elementAt(i1);
          if (localActor2.getWeight() > 0) {
            localActor2.moveBy(-20, 0);
          }
        }
      }
    }
    else if (frame == 9)
    {
      setPhase(100);
    }
  }
  
  /**
   * Steps the first actor toward the second and reports arrival. x moves by moveStepX but stops
   * exactly at the given gap; y moves by moveStepY without overshoot and ignores differences of 5
   * or less. Arrival means an x gap at most the given gap and a y gap under 15. Example, x 200
   * toward 60 with gap 20 and step 26: 174, 148, 122, 96, then 96 - 26 < 80, so it moves 16 to 80
   * and arrives.
   */
  private boolean moveTowardsTarget(Actor2 paramActor21, Actor2 paramActor22, int paramInt)
  {
    if (Math.abs(paramActor21.getX() - paramActor22.getX()) > paramInt) {
      if (paramActor21.getX() > paramActor22.getX()) {
        if (paramActor21.getX() - moveStepX >= paramActor22.getX() + paramInt) {
          paramActor21.moveBy(-moveStepX, 0);
        } else {
          paramActor21.moveBy(-(paramActor21.getX() - paramActor22.getX() - paramInt), 0);
        }
      } else if (paramActor21.getX() < paramActor22.getX()) {
        if (paramActor21.getX() + moveStepX <= paramActor22.getX() - paramInt) {
          paramActor21.moveBy(moveStepX, 0);
        } else {
          paramActor21.moveBy(paramActor22.getX() - paramInt - paramActor21.getX(), 0);
        }
      }
    }
    // Only gaps over 5 are closed; arrival accepts anything under 15, so a leftover gap of 5 or
    // less never blocks it.
    if (Math.abs(paramActor21.getY() - paramActor22.getY()) > 5) {
      if (paramActor21.getY() > paramActor22.getY()) {
        if (paramActor21.getY() - moveStepY >= paramActor22.getY()) {
          paramActor21.moveBy(0, -moveStepY);
        } else {
          paramActor21.moveBy(0, -(paramActor21.getY() - paramActor22.getY()));
        }
      } else if (paramActor21.getY() < paramActor22.getY()) {
        if (paramActor21.getY() + moveStepY <= paramActor22.getY()) {
          paramActor21.moveBy(0, moveStepY);
        } else {
          paramActor21.moveBy(0, paramActor22.getY() - paramActor21.getY());
        }
      }
    }
    if ((Math.abs(paramActor21.getX() - paramActor22.getX()) <= paramInt) && (Math.abs(paramActor21.getY() - paramActor22.getY()) < 15)) {
      return true;
    }
    return false;
  }
  
  /**
   * Plays the effect with a delay of 0.
   */
  public void addTextEffect(int paramInt1, int paramInt2, String paramString, int paramInt3)
  {
    addTextEffectAligned(paramInt1, paramInt2, paramString, paramInt3, 0);
  }
  
  /**
   * Creates a one-shot EffectSprite at (x, y) with the given mirror. The last argument goes to
   * setDelay. The sprite joins the effects list that updateFrame draws and prunes.
   */
  public void addTextEffectAligned(int paramInt1, int paramInt2, String paramString, int paramInt3, int paramInt4)
  {
    EffectSprite localEffectSprite = new EffectSprite(0, 0, 8);
    localEffectSprite.playAnimation(paramString, false);
    
    localEffectSprite.setBase(paramInt1, paramInt2);
    
    localEffectSprite.setMirror(paramInt3);
    
    localEffectSprite.setDelay(paramInt4);
    
    localEffectSprite.onInteract(FightScreen.keepImageNames, FightScreen.keepSoundNames);
    
    effects.addElement(localEffectSprite);
  }
  
  /**
   * Always tries the damage number, which is skipped for actors at 0 spirit; the heal number only
   * for positive amounts. The focus moves only when the actor's getHeight2 differs from the
   * current actor's.
   */
  private void applyResult(Actor2 paramActor2, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    addDamageNumber(paramActor2, paramInt1, paramInt3, paramInt4);
    if (paramInt2 > 0) {
      addHealNumber(paramActor2, paramInt2, paramInt3, paramInt4);
    }
    if ((currentActor != null) && (paramActor2 != null) && (currentActor.getHeight2() != paramActor2.getHeight2()))
    {
      focusX = (paramActor2.getX() + 40);
      focusY = paramActor2.getY();
    }
  }
  
  /**
   * Only actors with spirit above 0 get a number. The value also goes to setOffset. The number
   * sits 35 pixels above the actor, shifted 20 left when unmirrored.
   */
  private void addDamageNumber(Actor2 paramActor2, int paramInt1, int paramInt2, int paramInt3)
  {
    if (paramActor2.getSpirit() > 0)
    {
      paramActor2.setOffset(paramInt1);
      numberEntries.addElement(new int[] { 0, paramActor2.getX() + (unmirrored ? -20 : 0), paramActor2.getY() - 35, paramInt1, 0, paramInt2, paramInt3 });
      
      int[] arrayOfInt = MathUtil.toSymbolCodes(String.valueOf(paramInt1));
      
      int[][] arrayOfInt1 = new int[arrayOfInt.length][2];
      // Digit i starts with countdown i, so a value of 128 makes digits that start rising on
      // consecutive frames; slot 0 starts at 0 for the slide styles.
      for (int i1 = 0; i1 < arrayOfInt.length; i1++) {
        arrayOfInt1[i1][1] = (i1 * 1);
      }
      digitOffsets.addElement(arrayOfInt1);
    }
  }
  
  /**
   * No spirit check here. The value goes to setPose, and the entry sits 15 pixels above the actor
   * with the view scroll added to x.
   */
  private void addHealNumber(Actor2 paramActor2, int paramInt1, int paramInt2, int paramInt3)
  {
    paramActor2.setPose(paramInt1);
    // Kind 1 marks a heal; slot 6 is 0, so updateFrame never gives heal numbers the slide styling
    // of positions 11 and 12.
    numberEntries.addElement(new int[] { 0, paramActor2.getX() + screen.viewScrollX, paramActor2.getY() - 15, paramInt1, 1, paramInt2, 0, paramInt3 });
    
    int[] arrayOfInt = MathUtil.toSymbolCodes(String.valueOf(paramInt1));
    
    int[][] arrayOfInt1 = new int[arrayOfInt.length][2];
    for (int i1 = 0; i1 < arrayOfInt.length; i1++) {
      arrayOfInt1[i1][1] = (i1 * 1);
    }
    digitOffsets.addElement(arrayOfInt1);
  }
  
  /**
   * Phase 100 runs markHitActors and then drops parseState, in that order, since the marking reads
   * the state. Every phase change clears the two multi-hit flags.
   */
  private void setPhase(int paramInt)
  {
    phase = paramInt;
    if (phase == 100)
    {
      markHitActors();
      parseState = null;
    }
    retreatReady = false;
    returnToggle = false;
  }
  
  /**
   * Callers compare this with 100 to see whether the action's logic has finished; updateFrame's
   * return also waits for the lists to drain.
   */
  public int getPhase()
  {
    return phase;
  }
}
