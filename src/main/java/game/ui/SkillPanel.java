/*
 * Shows a skill screen: a row of square slots in the bottom bar, one per tab, and a scrolling text
 * description of the selected slot. The constructor works out the slot count and an unlock tier
 * from level, energy and the advanced flag. It then centres the row and builds the first
 * description. buildDescription reads the selected tab from the ListScreen base, clears the items
 * and adds one of two things: a hint label for an empty slot, or a rich-text block of stats that
 * SkillEffects computes from the skill's getScore, getLives and getSpeed values. paintBottomBar
 * draws the slots, icons, locked crosses and a pointer under the selection. handlePointer rebuilds
 * the text after the base class has handled the input.
 */
package game.ui;

import app.battle.SkillEffects;
import app.core.Window;
import app.model.GameState;
import app.text.RichTextBlock;
import app.text.TextLabel;
import app.util.ResourceLoader;
import app.util.TextHelper;
import app.game.GameScreen;
import javax.microedition.lcdui.Graphics;

public class SkillPanel extends ListScreen {
   /**
    * Hint texts for an empty slot that is still locked, indexed by tab. This array runs parallel
    * to requiredTiers, so both need an entry for each possible slot: four, the largest slot count
    * the constructor picks.
    */
   private String[] learnHints = new String[]{"10级以上学习", "10级以上学习", "10级以上学习", "转职后学习"};
   /**
    * Minimum unlockTier each slot needs. A slot whose tier is above unlockTier is drawn with a
    * cross and described by its learnHints entry. Slots 0 to 2 need tier 1 and slot 3 needs tier
    * 2.
    */
   private int[] requiredTiers = new int[]{1, 1, 1, 2};
   /**
    * Left x of the first slot, fixed in the constructor. Every outline, icon and the pointer take
    * their x from it as startX + (slotSize + slotGap) * index.
    */
   private int startX;
   /**
    * Learned skills indexed by tab. A tab at or beyond this array's length is an empty slot, and
    * so is every tab when the array is null or empty.
    */
   private GameState[] skills;
   private int slotY = 12;
   private int slotSize = 32;
   /**
    * Horizontal space after each slot. It grows by two pixels per unit of Window.textOffset, so an
    * offset of 2 gives 14.
    */
   private int slotGap = 10 + Window.textOffset * 2;
   /**
    * Y of the base of the pointer triangle, below the slots. With the defaults it is 32 + 2 * 12 =
    * 56, which leaves 12 pixels under slots that end at y 44.
    */
   private int pointerY;
   /**
    * 0 means nothing is unlocked, 1 means level 10 has been reached and 2 means energy of 10 or
    * more. It is compared against requiredTiers when drawing and describing empty slots.
    */
   private int unlockTier = 0;
   /**
    * Kept for the energy-cost line, which scales it by the selected skill's values.
    */
   private int energy;

   public SkillPanel(Window owner, GameState[] skillList, int level, int energy, boolean advanced) {
      super(owner, "技能", (String)null);
      this.skills = skillList;
      this.energy = energy;

      int slotCount;
      // The advanced flag adds two slots and energy of 10 or more adds one. For example, advanced
      // with energy 8 gives 3 slots, and not advanced with energy 15 gives 2.
      if (advanced) {
         if (energy < 10) {
            slotCount = 3;
         } else {
            slotCount = 4;
         }
      } else if (energy < 10) {
         slotCount = 1;
      } else {
         slotCount = 2;
      }

      super.setRightLabel("返回");
      super.setLayoutMode(10);
      // Centres the row in the content width. With width 240, a gap of 10 and two slots, startX =
      // (240 - 64 - 20) / 2 = 78. The subtraction counts one gap per slot, including after the
      // last one.
      this.startX = (this.getContentWidth() - this.slotSize * slotCount - this.slotGap * slotCount) / 2;
      this.pointerY = this.slotSize + this.slotY * 2;
      // Gives the base class the section height and the tab count. getTabCount and getSelectedTab,
      // used when drawing and describing, depend on this, so the selected tab stays below
      // slotCount.
      super.setTabGeometry(this.pointerY, slotCount);
      // the unlock tier decides which empty slots are drawn as locked
      if (level >= 10) {
         this.unlockTier = 1;
      }

      // This test runs after the level test, so energy of 10 or more sets tier 2 even below level
      // 10. For example, level 5 with energy 12 gives tier 2.
      if (energy >= 10) {
         this.unlockTier = 2;
      }

      // Builds the text for the initial tab, so the screen has content before the first input
      // arrives.
      this.buildDescription();
   }

   /**
    * Replaces the content items with the description of the currently selected tab. It runs from
    * the constructor and after pointer input, and it reads the tab and the skill values again on
    * each call.
    */
   private void buildDescription() {
      // Clearing first keeps repeated calls from stacking one description on another.
      super.clearItems();
      // Empty-slot case: there is no skill at the selected index, including when the list is null
      // or empty.
      if (this.skills == null || this.skills.length <= 0 || super.getSelectedTab() >= this.skills.length) {
         // The selected tab must be 0 to 3 here, because requiredTiers and learnHints each hold
         // four entries. For example, tab 3 at tier 1 shows hint 3, while tab 1 at tier 1 shows
         // the fixed message below.
         if (this.unlockTier < this.requiredTiers[super.getSelectedTab()]) {
            // The label width leaves 13 pixels of the content width unused.
            super.addItem(new TextLabel(16777215, this.learnHints[super.getSelectedTab()], this.getContentWidth() - 10 - 3));
         } else {
            super.addItem(new TextLabel(16777215, "(请找许昌的左慈天师学习)", this.getContentWidth() - 10 - 3));
         }
      } else {
         GameState skill = this.skills[super.getSelectedTab()];
         // Upper bound for proficiency, derived from lives and score. Each "(最高…)" figure below
         // passes this value in place of the current getSpeed value, so each stat shows its
         // current and maximum values side by side.
         int maxProficiency = SkillEffects.levelThreshold(skill.getLives(), skill.getScore());
         StringBuffer buffer = new StringBuffer();
         buffer.append(" [c=ccb204]技能：[/c]");
         buffer.append(skill.getTitle());
         buffer.append("(");
         // A score of 0 shows the plain lives number. Any other score uses the numerals entry at
         // lives - 1, so lives must be at least 1 and inside that table. For example, lives 3
         // reads numerals[2].
         String levelText = skill.getScore() == 0 ? "" + String.valueOf(skill.getLives()) + "级" : "化境" + GameScreen.numerals[skill.getLives() - 1] + "级";
         buffer.append(levelText);
         buffer.append(")");
         buffer.append(TextHelper.lineBreak);
         buffer.append(" [c=ccb204]熟练度：[/c]" + String.valueOf(skill.getSpeed()) + "");
         buffer.append("(最高");
         buffer.append(maxProficiency);
         buffer.append(")");
         buffer.append(TextHelper.lineBreak);
         buffer.append(" [c=ccb204]消耗精力：[/c]");
         // The energy cost combines the panel's energy with score, lives and current proficiency.
         // It has no maximum figure.
         buffer.append(SkillEffects.scaleByLevel(this.energy, skill.getScore(), skill.getLives(), skill.getSpeed()));
         buffer.append(TextHelper.lineBreak);
         // each skill type lists its own stats, current value and value at maximum proficiency
         switch(skill.getLevel()) {
         case 1:
            buffer.append(" [c=ccb204]技能威力：[/c]");
            // This figure also depends on the player's current health, read through WorldScene. It
            // only updates when the description is rebuilt.
            buffer.append(SkillEffects.computeDamageBonus(skill.getScore(), skill.getLives(), skill.getSpeed(), WorldScene.getPlayer().getHealth()));
            buffer.append("(最高");
            buffer.append(SkillEffects.computeDamageBonus(skill.getScore(), skill.getLives(), maxProficiency, WorldScene.getPlayer().getHealth()));
            buffer.append(")");
            buffer.append(TextHelper.lineBreak);
            buffer.append(" [c=ccb204]自损：[/c]");
            buffer.append(SkillEffects.baseDamageFor(skill.getScore(), skill.getLives(), skill.getSpeed()));
            buffer.append("(最高");
            buffer.append(SkillEffects.baseDamageFor(skill.getScore(), skill.getLives(), maxProficiency));
            buffer.append(")");
            buffer.append(TextHelper.lineBreak);
            buffer.append(" [c=ccb204]克制：[/c]");
            buffer.append("抗物理");
            buffer.append(TextHelper.lineBreak);
            break;
         case 3:
            buffer.append(" [c=ccb204]法术威力：[/c]");
            // Cases 3 and 8 share this helper for their power line, but they use different helpers
            // for the target count.
            buffer.append(SkillEffects.energyCost(skill.getScore(), skill.getLives(), skill.getSpeed()));
            buffer.append("(最高");
            buffer.append(SkillEffects.energyCost(skill.getScore(), skill.getLives(), maxProficiency));
            buffer.append(")");
            buffer.append(TextHelper.lineBreak);
            buffer.append(" [c=ccb204]目标数：[/c]");
            buffer.append(SkillEffects.triggerTurns(skill.getScore(), skill.getLives(), skill.getSpeed()));
            buffer.append("(最高");
            buffer.append(SkillEffects.triggerTurns(skill.getScore(), skill.getLives(), maxProficiency));
            buffer.append(")");
            buffer.append(TextHelper.lineBreak);
            buffer.append(" [c=ccb204]克制：[/c]");
            buffer.append("抗风沙");
            buffer.append(TextHelper.lineBreak);
            break;
         case 5:
            buffer.append(" [c=ccb204]成功率：[/c]");
            buffer.append(SkillEffects.accuracyBase(skill.getScore(), skill.getLives(), skill.getSpeed()));
            buffer.append("%(最高");
            buffer.append(SkillEffects.accuracyBase(skill.getScore(), skill.getLives(), maxProficiency));
            buffer.append("%)");
            buffer.append(TextHelper.lineBreak);
            buffer.append(" [c=ccb204]目标数：[/c]");
            buffer.append(SkillEffects.extraTargets(skill.getScore(), skill.getLives(), skill.getSpeed()));
            buffer.append("(最高");
            buffer.append(SkillEffects.extraTargets(skill.getScore(), skill.getLives(), maxProficiency));
            buffer.append(")");
            buffer.append(TextHelper.lineBreak);
            buffer.append(" [c=ccb204]回合数：[/c]");
            buffer.append(SkillEffects.turnCount(skill.getScore(), skill.getLives(), skill.getSpeed()));
            buffer.append("(最高");
            buffer.append(SkillEffects.turnCount(skill.getScore(), skill.getLives(), maxProficiency));
            buffer.append(")");
            buffer.append(TextHelper.lineBreak);
            buffer.append(" [c=ccb204]克制：[/c]");
            buffer.append("抗围困");
            buffer.append(TextHelper.lineBreak);
            break;
         case 8:
            buffer.append(" [c=ccb204]法术威力：[/c]");
            buffer.append(SkillEffects.energyCost(skill.getScore(), skill.getLives(), skill.getSpeed()));
            buffer.append("(最高");
            buffer.append(SkillEffects.energyCost(skill.getScore(), skill.getLives(), maxProficiency));
            buffer.append(")");
            buffer.append(TextHelper.lineBreak);
            buffer.append(" [c=ccb204]目标数：[/c]");
            buffer.append(SkillEffects.stackLimit(skill.getScore(), skill.getLives(), skill.getSpeed()));
            buffer.append("(最高");
            buffer.append(SkillEffects.stackLimit(skill.getScore(), skill.getLives(), maxProficiency));
            buffer.append(")");
            buffer.append(TextHelper.lineBreak);
            buffer.append(" [c=ccb204]克制：[/c]");
            buffer.append("抗妖火");
            buffer.append(TextHelper.lineBreak);
            break;
         case 9:
            buffer.append(" [c=ccb204]基础威力：[/c]");
            // This base value depends only on score and lives, so no maximum is shown.
            buffer.append(SkillEffects.levelLimit(skill.getScore(), skill.getLives()));
            buffer.append(TextHelper.lineBreak);
            buffer.append(" [c=ccb204]玄击伤害：[/c]");
            buffer.append(SkillEffects.boostPercent(skill.getScore(), skill.getLives(), skill.getSpeed()));
            buffer.append("%(最高");
            buffer.append(SkillEffects.boostPercent(skill.getScore(), skill.getLives(), maxProficiency));
            buffer.append("%)");
            buffer.append(TextHelper.lineBreak);
            buffer.append(" [c=ccb204]克制：[/c]");
            buffer.append("抗玄击");
            buffer.append(TextHelper.lineBreak);
            break;
         case 10:
            buffer.append(" [c=ccb204]基础威力：[/c]");
            // As in case 9, the base value ignores proficiency and has no maximum.
            buffer.append(SkillEffects.fixedBonus(skill.getScore(), skill.getLives()));
            buffer.append(TextHelper.lineBreak);
            buffer.append(" [c=ccb204]玄击伤害：[/c]");
            buffer.append(SkillEffects.rateChance(skill.getScore(), skill.getLives(), skill.getSpeed()));
            buffer.append("%(最高");
            buffer.append(SkillEffects.rateChance(skill.getScore(), skill.getLives(), maxProficiency));
            buffer.append("%)");
            buffer.append(TextHelper.lineBreak);
            buffer.append(" [c=ccb204]目标数：[/c]");
            buffer.append(SkillEffects.extraHitCount(skill.getScore(), skill.getLives(), skill.getSpeed()));
            buffer.append("(最高");
            buffer.append(SkillEffects.extraHitCount(skill.getScore(), skill.getLives(), maxProficiency));
            buffer.append(")");
            buffer.append(TextHelper.lineBreak);
            buffer.append(" [c=ccb204]克制：[/c]");
            buffer.append("抗玄击");
            buffer.append(TextHelper.lineBreak);
            break;
         case 11:
            buffer.append(" [c=ccb204]成功率：[/c]");
            buffer.append(SkillEffects.evasionBonus(skill.getScore(), skill.getLives(), skill.getSpeed()));
            buffer.append("%(最高");
            buffer.append(SkillEffects.evasionBonus(skill.getScore(), skill.getLives(), maxProficiency));
            buffer.append("%)");
            buffer.append(TextHelper.lineBreak);
            buffer.append(" [c=ccb204]回合数：[/c]");
            buffer.append(SkillEffects.durationTurns(skill.getScore(), skill.getLives(), skill.getSpeed()));
            buffer.append("(最高");
            buffer.append(SkillEffects.durationTurns(skill.getScore(), skill.getLives(), maxProficiency));
            buffer.append(")");
            buffer.append(TextHelper.lineBreak);
            buffer.append(" [c=ccb204]克制：[/c]");
            buffer.append("抗扰乱");
            buffer.append(TextHelper.lineBreak);
            break;
         case 12:
            buffer.append(" [c=ccb204]成功率：[/c]");
            buffer.append(SkillEffects.spiritValue(skill.getScore(), skill.getLives(), skill.getSpeed()));
            buffer.append("%(最高");
            buffer.append(SkillEffects.spiritValue(skill.getScore(), skill.getLives(), maxProficiency));
            buffer.append("%)");
            buffer.append(TextHelper.lineBreak);
            buffer.append(" [c=ccb204]回合数：[/c]");
            buffer.append(SkillEffects.damageChance(skill.getScore(), skill.getLives(), skill.getSpeed()));
            buffer.append("(最高");
            buffer.append(SkillEffects.damageChance(skill.getScore(), skill.getLives(), maxProficiency));
            buffer.append(")");
            buffer.append(TextHelper.lineBreak);
            buffer.append(" [c=ccb204]克制：[/c]");
            buffer.append("抗封锁");
            buffer.append(TextHelper.lineBreak);
            break;
         case 13:
            buffer.append(" [c=ccb204]法术威力：[/c]");
            buffer.append(SkillEffects.poisonBase(skill.getScore(), skill.getLives(), skill.getSpeed()));
            buffer.append("(最高");
            buffer.append(SkillEffects.poisonBase(skill.getScore(), skill.getLives(), maxProficiency));
            buffer.append(")");
            buffer.append(TextHelper.lineBreak);
            buffer.append(" [c=ccb204]克制：[/c]");
            buffer.append("抗落雷");
            buffer.append(TextHelper.lineBreak);
            break;
         case 14:
            buffer.append(" [c=ccb204]法术威力：[/c]");
            buffer.append(SkillEffects.armorBase(skill.getScore(), skill.getLives(), skill.getSpeed()));
            buffer.append("(最高");
            buffer.append(SkillEffects.armorBase(skill.getScore(), skill.getLives(), maxProficiency));
            buffer.append(")");
            buffer.append(TextHelper.lineBreak);
            buffer.append(" [c=ccb204]目标数：[/c]");
            buffer.append(SkillEffects.shieldLimit(skill.getScore(), skill.getLives(), skill.getSpeed()));
            buffer.append("(最高");
            buffer.append(SkillEffects.shieldLimit(skill.getScore(), skill.getLives(), maxProficiency));
            buffer.append(")");
            buffer.append(TextHelper.lineBreak);
            buffer.append(" [c=ccb204]回合数：[/c]");
            buffer.append(SkillEffects.reboundCount(skill.getScore(), skill.getLives(), skill.getSpeed()));
            buffer.append("(最高");
            buffer.append(SkillEffects.reboundCount(skill.getScore(), skill.getLives(), maxProficiency));
            buffer.append(")");
            buffer.append(TextHelper.lineBreak);
            buffer.append(" [c=ccb204]克制：[/c]");
            buffer.append("抗毒术");
            buffer.append(TextHelper.lineBreak);
            break;
         case 15:
            buffer.append(" [c=ccb204]提升防御：[/c]");
            // Defence gain is shown at current proficiency only.
            buffer.append(SkillEffects.statValue(skill.getScore(), skill.getLives(), skill.getSpeed()));
            buffer.append(TextHelper.lineBreak);
            buffer.append(" [c=ccb204]抗物理：[/c]");
            buffer.append(SkillEffects.physResistPercent(skill.getScore(), skill.getLives(), skill.getSpeed()));
            buffer.append("(最高");
            buffer.append(SkillEffects.physResistPercent(skill.getScore(), skill.getLives(), maxProficiency));
            buffer.append(")");
            buffer.append(TextHelper.lineBreak);
            buffer.append(" [c=ccb204]抗法术：[/c]");
            buffer.append(SkillEffects.spellResistPercent(skill.getScore(), skill.getLives(), skill.getSpeed()));
            buffer.append("(最高");
            buffer.append(SkillEffects.spellResistPercent(skill.getScore(), skill.getLives(), maxProficiency));
            buffer.append(")");
            buffer.append(TextHelper.lineBreak);
            buffer.append(" [c=ccb204]目标数：[/c]");
            buffer.append(SkillEffects.chainCount(skill.getScore(), skill.getLives(), skill.getSpeed()));
            buffer.append("(最高");
            buffer.append(SkillEffects.chainCount(skill.getScore(), skill.getLives(), maxProficiency));
            buffer.append(")");
            buffer.append(TextHelper.lineBreak);
            buffer.append(" [c=ccb204]回合数：[/c]");
            buffer.append(SkillEffects.hitCount(skill.getScore(), skill.getLives(), skill.getSpeed()));
            buffer.append("(最高");
            buffer.append(SkillEffects.hitCount(skill.getScore(), skill.getLives(), maxProficiency));
            buffer.append(")");
            buffer.append(TextHelper.lineBreak);
            buffer.append(" [c=ccb204]克制：[/c]");
            buffer.append("(无)");
            buffer.append(TextHelper.lineBreak);
            break;
         case 16:
            buffer.append(" [c=ccb204]成功率：[/c]");
            // This type has a single computed line before its counter entry.
            buffer.append(SkillEffects.lifeStealBase(skill.getScore(), skill.getLives(), skill.getSpeed()));
            buffer.append("%(最高");
            buffer.append(SkillEffects.lifeStealBase(skill.getScore(), skill.getLives(), maxProficiency));
            buffer.append("%)");
            buffer.append(TextHelper.lineBreak);
            buffer.append(" [c=ccb204]克制：[/c]");
            buffer.append("(无)");
            buffer.append(TextHelper.lineBreak);
            break;
         case 17:
            buffer.append(" [c=ccb204]法术威力：[/c]");
            buffer.append(SkillEffects.bleedBase(skill.getScore(), skill.getLives(), skill.getSpeed()));
            buffer.append("(最高");
            buffer.append(SkillEffects.bleedBase(skill.getScore(), skill.getLives(), maxProficiency));
            buffer.append(")");
            buffer.append(TextHelper.lineBreak);
            buffer.append(" [c=ccb204]溅射效果：[/c]");
            buffer.append(SkillEffects.burnBase(skill.getScore(), skill.getLives(), skill.getSpeed()));
            buffer.append("(最高");
            buffer.append(SkillEffects.burnBase(skill.getScore(), skill.getLives(), maxProficiency));
            buffer.append(")");
            buffer.append(TextHelper.lineBreak);
            buffer.append(" [c=ccb204]克制：[/c]");
            buffer.append("抗落雷");
            buffer.append(TextHelper.lineBreak);
            break;
         case 18:
            buffer.append(" [c=ccb204]技能效果：[/c]");
            buffer.append(SkillEffects.speedPercent(skill.getScore(), skill.getLives(), skill.getSpeed()));
            buffer.append("%(最高");
            buffer.append(SkillEffects.speedPercent(skill.getScore(), skill.getLives(), maxProficiency));
            buffer.append("%)");
            buffer.append(TextHelper.lineBreak);
            buffer.append(" [c=ccb204]目标数：[/c]");
            buffer.append(SkillEffects.targetCount(skill.getScore(), skill.getLives(), skill.getSpeed()));
            buffer.append("(最高");
            buffer.append(SkillEffects.targetCount(skill.getScore(), skill.getLives(), maxProficiency));
            buffer.append(")");
            buffer.append(TextHelper.lineBreak);
            buffer.append(" [c=ccb204]回合数：[/c]");
            buffer.append(SkillEffects.repeatCount(skill.getScore(), skill.getLives(), skill.getSpeed()));
            buffer.append("(最高");
            buffer.append(SkillEffects.repeatCount(skill.getScore(), skill.getLives(), maxProficiency));
            buffer.append(")");
            buffer.append(TextHelper.lineBreak);
            buffer.append(" [c=ccb204]克制：[/c]");
            buffer.append("(无)");
            buffer.append(TextHelper.lineBreak);
            break;
         case 19:
            buffer.append(" [c=ccb204]成功率：[/c]");
            buffer.append(SkillEffects.rangeValue(skill.getScore(), skill.getLives(), skill.getSpeed()));
            buffer.append("%(最高");
            buffer.append(SkillEffects.rangeValue(skill.getScore(), skill.getLives(), maxProficiency));
            buffer.append("%)");
            buffer.append(TextHelper.lineBreak);
            buffer.append(" [c=ccb204]目标数：[/c]");
            buffer.append(SkillEffects.chainLimit(skill.getScore(), skill.getLives(), skill.getSpeed()));
            buffer.append("(最高");
            buffer.append(SkillEffects.chainLimit(skill.getScore(), skill.getLives(), maxProficiency));
            buffer.append(")");
            buffer.append(TextHelper.lineBreak);
            buffer.append(" [c=ccb204]回合数：[/c]");
            buffer.append(SkillEffects.cooldownFor(skill.getScore(), skill.getLives(), skill.getSpeed()));
            buffer.append("(最高");
            buffer.append(SkillEffects.cooldownFor(skill.getScore(), skill.getLives(), maxProficiency));
            buffer.append(")");
            buffer.append(TextHelper.lineBreak);
            buffer.append(" [c=ccb204]克制：[/c]");
            buffer.append("(无)");
            buffer.append(TextHelper.lineBreak);
         }

         // The introduction comes from the skillDesc string array at getLevel() - 1. Type codes
         // therefore start at 1, and the array needs an entry for each type shown.
         buffer.append(" [c=ccb204]介绍：[/c]" + ResourceLoader.getStringArray("skillDesc")[skill.getLevel() - 1]);
         // The block is 16 pixels narrower than the content. Its labels carry the [c=…][/c] tags
         // for RichTextBlock to interpret.
         super.addItem(new RichTextBlock(this.getContentWidth() - 16, buffer.toString(), 1, false));
      }

   }

   /**
    * Paints the bottom section in this order: tiled background, a three-row top border, one square
    * per tab with an icon or a locked cross, and the pointer.
    */
   public void paintBottomBar(Graphics g) {
      // The tiled background starts at y 3, so the three border rows drawn above it stay
      // uncovered.
      ResourceLoader.drawTiled(g, 0, 3, this.getContentWidth() - 6, super.getSectionHeight() - 3, "back_r_3");
      g.setColor(5315341);
      // The border is three one-pixel rows; the middle row uses a different colour from the two
      // around it.
      g.drawLine(0, 0, this.getContentWidth() - 6 - 1, 0);
      g.setColor(15531857);
      g.drawLine(0, 1, this.getContentWidth() - 6 - 1, 1);
      g.setColor(5315341);
      g.drawLine(0, 2, this.getContentWidth() - 6 - 1, 2);

      for(int i = 0; i < super.getTabCount(); ++i) {
         g.setColor(8487297);
         // The width and height are slotSize - 1 because drawRect covers width + 1 pixels, so the
         // outline spans exactly slotSize pixels.
         g.drawRect(this.startX + (this.slotSize + this.slotGap) * i, this.slotY, this.slotSize - 1, this.slotSize - 1);
         if (super.getSelectedTab() == i) {
            g.setColor(16776960);
            // The selected slot gets a second frame one pixel outside the first on every side. For
            // example, a slot at x 78 gets a frame from x 77 that spans 34 pixels.
            g.drawRect(this.startX + (this.slotSize + this.slotGap) * i - 1, this.slotY - 1, this.slotSize - 1 + 2, this.slotSize - 1 + 2);
         }

         // An empty slot that is already unlocked matches neither branch and keeps only its
         // outline.
         if (this.skills != null && this.skills.length > 0 && i < this.skills.length) {
            // The icon name is "s" followed by the skill type code, drawn one pixel inside the
            // outline. Anchor 20 is Graphics.TOP | Graphics.LEFT.
            g.drawImage(ResourceLoader.loadImage("s" + this.skills[i].getLevel()), this.startX + (this.slotSize + this.slotGap) * i + 1, this.slotY + 1, 20);
         } else if (this.unlockTier < this.requiredTiers[i]) {
            // locked slot: draw a cross
            g.setColor(8487297);
            // The two diagonals run corner to corner across the slot's square and form the cross.
            g.drawLine(this.startX + (this.slotSize + this.slotGap) * i, this.slotY, this.startX + (this.slotSize + this.slotGap) * i + this.slotSize - 1, this.slotY + this.slotSize - 1);
            g.drawLine(this.startX + (this.slotSize + this.slotGap) * i, this.slotY + this.slotSize - 1, this.startX + (this.slotSize + this.slotGap) * i + this.slotSize - 1, this.slotY);
         }
      }

      g.setColor(16776960);
      // The triangle is 10 pixels wide and 5 tall, with its apex over the slot centre. For slot 0
      // at x 78 with pointerY 56, the points are (89,56), (94,51) and (99,56).
      g.fillTriangle(this.startX + (this.slotSize + this.slotGap) * super.getSelectedTab() + this.slotSize / 2 - 5, this.pointerY - 8 + 8, this.startX + (this.slotSize + this.slotGap) * super.getSelectedTab() + this.slotSize / 2 - 5 + 5, this.pointerY - 8 + 3, this.startX + (this.slotSize + this.slotGap) * super.getSelectedTab() + this.slotSize / 2 - 5 + 10, this.pointerY - 8 + 8);
   }

   /**
    * The base class handles the input first, so the selected tab is up to date before the text is
    * rebuilt. Only action codes 2 and 5 trigger a rebuild; other codes leave the current items as
    * they are.
    */
   public void handlePointer(int value, int action) {
      super.handlePointer(value, action);
      if (action == 2 || action == 5) {
         this.buildDescription();
      }

   }
}
