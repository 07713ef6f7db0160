/*
 * Builds the markup strings shown in item, equipment, trade, ore and hero info panels: text is
 * wrapped in tag pairs such as [c=hex]…[/c], [n=10]…[/n], [l]…[/l] and [i=3]path[/i], with lines
 * joined by TextHelper.lineBreak. The public builders mostly assemble the same smaller pieces
 * (colorizeName, describeSockets, describeStats, describeRequirements) in different orders and
 * with different headers. Requirement text compares the item against the player returned by
 * WorldScene.getPlayer(), so those builders need a current player. The only shared state is the
 * static costs table; everything else is computed from the arguments on each call.
 */
package app.game;

import game.ui.WorldScene;
import app.model.FlagSet;
import app.model.Modifiers;
import app.model.PlayerStats;
import app.model.Unit;
import game.sprite.CharacterRole;
import app.util.TextHelper;

import java.util.Vector;

public class ItemText {

  /**
   * Price per equipment rating, read as costs[rating - 1] by describeCost, so ratings 1 to 10 map
   * to 100 to 4600 and any other rating throws ArrayIndexOutOfBoundsException.
   */
  private static int[] costs = { 100, 200, 400, 700, 1100, 1600, 2200, 2900, 3700, 4600};
  
  /**
   * Short line for an item stack: label, rating, a slot-specific effect line, then the total
   * weight. Slots 1, 2 and 3 cast the unit to Modifiers and slot 6 casts it to FlagSet, so those
   * slots need a unit of that type or the cast throws ClassCastException.
   */
  public static String describeStack(Unit unit) {
    StringBuffer buf = new StringBuffer();
    buf.append(unit.getLabel());
    buf.append(" [l]" + unit.getRating() + "[/l]");

    if (unit.getSlot() == 1) {
      buf.append(TextHelper.lineBreak);
      // A zero flat HP value means the item heals by rate, so the rate is shown with the r/11.hf
      // icon; otherwise the flat value is shown without an icon.
      if (((Modifiers)unit).getHpValue() == 0)
        buf.append("血[n=10]" + ((Modifiers)unit).getHpRate() + "[/n]" + "[i=3]r/11.hf[/i]");
      else
        buf.append("血[n=10]" + ((Modifiers)unit).getHpValue() + "[/n]");
    } else if (unit.getSlot() == 2) {
      buf.append(TextHelper.lineBreak);
      if (((Modifiers)unit).getSpValue() == 0)
        buf.append("精[n=10]" + ((Modifiers)unit).getSpRate() + "[/n]" + "[i=3]r/11.hf[/i]");
      else
        buf.append("精[n=10]" + ((Modifiers)unit).getSpValue() + "[/n]");
    } else if (unit.getSlot() == 3) {
      buf.append(TextHelper.lineBreak);
      // Slot 3 always shows both rates with icons and never looks at the flat values.
      buf.append("血[n=10]" + ((Modifiers)unit).getHpRate() + "[/n]" + "[i=3]r/11.hf[/i],"
          + "精[n=10]" + ((Modifiers)unit).getSpRate() + "[/n]" + "[i=3]r/11.hf[/i]");
    } else if (unit.getSlot() == 6) {
      buf.append(TextHelper.lineBreak);
      buf.append(unit.getCaption());
      buf.append(TextHelper.lineBreak);
      buf.append(" [c=ccb204]嵌于：[/c]");
      // Slot 6 lists the positions the item can be set into, taken from its flag bits.
      buf.append(describeFlags((FlagSet)unit));
    }

    buf.append(TextHelper.lineBreak);
    buf.append("总重：");
    // getCost() acts as the stack count here, so the total is weight times count; for example,
    // weight 3 with 5 in the stack prints 15.
    buf.append("[c=ffff00]" + (unit.getWeight() * unit.getCost()) + "[/c]");

    // The count suffix appears only for stacks of two or more.
    if (unit.getCost() > 1)
      buf.append("([c=ffff00]共" + unit.getCost() + "个[/c])");
    return buf.toString();
  }

  /**
   * Long form of the item panel, with labelled lines for name, rating, effect, weight per piece,
   * optional owned amount, caption and, for slot 6, placement. The effect rules for slots 1 to 3
   * match describeStack, including the same Modifiers casts.
   */
  public static String describeDetail(Unit unit, boolean showAmount) {
    StringBuffer buf = new StringBuffer();
    buf.append(" [c=ccb204]名称：[/c]");
    buf.append(unit.getLabel());
    buf.append(TextHelper.lineBreak);
    buf.append(" [c=ccb204]等级：[/c]");
    buf.append("[c=ffff00]" + unit.getRating() + "[/c]");
    buf.append(" 级");

    if (unit.getSlot() == 1) {
      buf.append(TextHelper.lineBreak);
      buf.append(" [c=ccb204]效果：[/c]");
      if (((Modifiers)unit).getHpValue() == 0)
        buf.append("血[n=10]" + ((Modifiers)unit).getHpRate() + "[/n]" + "[i=3]r/11.hf[/i]");
      else
        buf.append("血[n=10]" + ((Modifiers)unit).getHpValue() + "[/n]");
    } else if (unit.getSlot() == 2) {
      buf.append(TextHelper.lineBreak);
      buf.append(" [c=ccb204]效果：[/c]");
      if (((Modifiers)unit).getSpValue() == 0)
        buf.append("精[n=10]" + ((Modifiers)unit).getSpRate() + "[/n]" + "[i=3]r/11.hf[/i]");
      else
        buf.append("精[n=10]" + ((Modifiers)unit).getSpValue() + "[/n]");
    } else if (unit.getSlot() == 3) {
      buf.append(TextHelper.lineBreak);
      buf.append(" [c=ccb204]效果：[/c]");
      buf.append("血[n=10]" + ((Modifiers)unit).getHpRate() + "[/n]" + "[i=3]r/11.hf[/i],"
          + "精[n=10]" + ((Modifiers)unit).getSpRate() + "[/n]" + "[i=3]r/11.hf[/i]");
    }

    buf.append(TextHelper.lineBreak);
    buf.append(" [c=ccb204]每个重：[/c]");
    buf.append(" [c=ffff00]" + unit.getWeight() + "[/c]");

    // showAmount lets callers hide the owned count, which is read from getCost().
    if (showAmount) {
      buf.append(TextHelper.lineBreak);
      buf.append(" [c=ccb204]拥有数量：[/c]");
      buf.append(" [c=ffff00]" + unit.getCost() + "[/c]");
    }

    buf.append(TextHelper.lineBreak);
    buf.append(" [c=ccb204]介绍：[/c]");
    buf.append(unit.getCaption());

    // Placement comes after the caption here, while describeStack puts the caption first and the
    // placement after it.
    if (unit.getSlot() == 6) {
      buf.append(TextHelper.lineBreak);
      buf.append(" [c=ccb204]嵌于：[/c]");
      buf.append(describeFlags((FlagSet)unit));
    }
    return buf.toString();
  }

  /**
   * Lists the equipNames entry for every BIT_VALUES bit that is set in the unit's flags. Each name
   * is followed by a comma, including the last, and the result is empty when no bit matches.
   */
  private static String describeFlags(FlagSet unit) {
    StringBuffer buff = new StringBuffer();
    for (int a = 0; a < FlagSet.BIT_VALUES.length; a++) {
      // The masked value must equal the whole bit value, so a BIT_VALUES entry with several bits
      // matches only when all of them are set.
      if ((unit.getFlags() & FlagSet.BIT_VALUES[a]) == FlagSet.BIT_VALUES[a]) {
        buff.append(GameScreen.equipNames[a]);
        buff.append(",");
      }
    }
    return buff.toString();
  }

  /**
   * Colours the label by the category returned by getBonusHp() and appends the category name in
   * brackets. Categories 1 to 4 and 6 get a colour tag and category 5 stays plain.
   */
  public static String colorizeName(PlayerStats equipment) {
    StringBuffer buffer = new StringBuffer();
    // category: 1 strength, 2 vitality, 3 spirit, 4 agility, 5 balanced, 6 level
    switch (equipment.getBonusHp()) {
    // Any other category appends nothing, so the result is an empty string, and every builder that
    // starts with this name then shows no name.
    default:
      break;
    case 1:
      buffer.append("[c=ff00ff]");
      buffer.append(equipment.getLabel());
      buffer.append("[/c]");
      buffer.append("([c=ff00ff]力量型[/c])");
      break;
    case 2:
      buffer.append("[c=ff0000]");
      buffer.append(equipment.getLabel());
      buffer.append("[/c]");
      buffer.append("([c=ff0000]气血型[/c])");
      break;
    case 3:
      buffer.append("[c=009cff]");
      buffer.append(equipment.getLabel());
      buffer.append("[/c]");
      buffer.append("([c=009cff]精力型[/c])");
      break;
    case 4:
      buffer.append("[c=ffff00]");
      buffer.append(equipment.getLabel());
      buffer.append("[/c]");
      buffer.append("([c=ffff00]敏捷型[/c])");
      break;
    case 5:
      buffer.append(equipment.getLabel());
      buffer.append("(均衡型)");
      break;
    case 6:
      buffer.append("[c=00ff00]");
      buffer.append(equipment.getLabel());
      buffer.append("[/c]");
      buffer.append("([c=00ff00]等级型[/c])");
      break;
    }
    return buffer.toString();
  }

  /**
   * Joins each non-zero stat as label plus [n=10]value[/n], in a fixed order, separated by commas.
   * For example, gems 5 and gold 3 with every other stat at zero give 体[n=10]5[/n],智[n=10]3[/n].
   * When every stat is zero the result is empty.
   */
  public static String describeStats(PlayerStats equipment) {
    StringBuffer buffer = new StringBuffer();
    if (equipment.getGems() != 0) {
      buffer.append("体");
      buffer.append("[n=10]");
      buffer.append(equipment.getGems());
      buffer.append("[/n],");
    }
    if (equipment.getGold() != 0) {
      buffer.append("智");
      buffer.append("[n=10]");
      buffer.append(equipment.getGold());
      buffer.append("[/n],");
    }
    if (equipment.getSprint() != 0) {
      buffer.append("力");
      buffer.append("[n=10]");
      buffer.append(equipment.getSprint());
      buffer.append("[/n],");
    }
    if (equipment.getXp() != 0) {
      buffer.append("敏");
      buffer.append("[n=10]");
      buffer.append(equipment.getXp());
      buffer.append("[/n],");
    }
    if (equipment.getBonusSpd() != 0) {
      buffer.append("血");
      buffer.append("[n=10]");
      buffer.append(equipment.getBonusSpd());
      buffer.append("[/n],");
    }
    if (equipment.getWeightLimit() != 0) {
      buffer.append("精");
      buffer.append("[n=10]");
      buffer.append(equipment.getWeightLimit());
      buffer.append("[/n],");
    }
    if (equipment.getStamina() != 0) {
      buffer.append("攻");
      buffer.append("[n=10]");
      buffer.append(equipment.getStamina());
      buffer.append("[/n],");
    }
    if (equipment.getBonusKarma() != 0) {
      buffer.append("速");
      buffer.append("[n=10]");
      buffer.append(equipment.getBonusKarma());
      buffer.append("[/n],");
    }
    if (equipment.getBonusDef() != 0) {
      buffer.append("防");
      buffer.append("[n=10]");
      buffer.append(equipment.getBonusDef());
      buffer.append("[/n],");
    }
    if (equipment.getLifeStealPoints() != 0) {
      buffer.append("抗物理");
      buffer.append("[n=10]");
      buffer.append(equipment.getLifeStealPoints());
      buffer.append("[/n],");
    }
    if (equipment.getReflectPoints() != 0) {
      buffer.append("抗玄击");
      buffer.append("[n=10]");
      buffer.append(equipment.getReflectPoints());
      buffer.append("[/n],");
    }
    if (equipment.getRegenPoints() != 0) {
      buffer.append("抗封");
      buffer.append("[n=10]");
      buffer.append(equipment.getRegenPoints());
      buffer.append("[/n],");
    }
    if (equipment.getAccuracyPoints() != 0) {
      buffer.append("抗乱");
      buffer.append("[n=10]");
      buffer.append(equipment.getAccuracyPoints());
      buffer.append("[/n],");
    }
    if (equipment.getResistPoints() != 0) {
      buffer.append("抗围");
      buffer.append("[n=10]");
      buffer.append(equipment.getResistPoints());
      buffer.append("[/n],");
    }
    if (equipment.getArmorPiercePoints() != 0) {
      buffer.append("抗风");
      buffer.append("[n=10]");
      buffer.append(equipment.getArmorPiercePoints());
      buffer.append("[/n],");
    }
    if (equipment.getMagicResistPoints() != 0) {
      buffer.append("抗火");
      buffer.append("[n=10]");
      buffer.append(equipment.getMagicResistPoints());
      buffer.append("[/n],");
    }
    if (equipment.getSpellHitPoints() != 0) {
      buffer.append("抗毒");
      buffer.append("[n=10]");
      buffer.append(equipment.getSpellHitPoints());
      buffer.append("[/n],");
    }
    if (equipment.getSpellPiercePoints() != 0) {
      buffer.append("抗雷");
      buffer.append("[n=10]");
      buffer.append(equipment.getSpellPiercePoints());
      buffer.append("[/n],");
    }
    if (equipment.getCritChancePoints() != 0) {
      buffer.append("命中");
      buffer.append("[n=10]");
      buffer.append(equipment.getCritChancePoints());
      buffer.append("[/n],");
    }
    if (equipment.getDodgeChancePoints() != 0) {
      buffer.append("暴击");
      buffer.append("[n=10]");
      buffer.append(equipment.getDodgeChancePoints());
      buffer.append("[/n],");
    }
    if (equipment.getBlockChancePoints() != 0) {
      buffer.append("反击");
      buffer.append("[n=10]");
      buffer.append(equipment.getBlockChancePoints());
      buffer.append("[/n],");
    }
    if (equipment.getParryChancePoints() != 0) {
      buffer.append("致命");
      buffer.append("[n=10]");
      buffer.append(equipment.getParryChancePoints());
      buffer.append("[/n],");
    }
    if (equipment.getEvadeChancePoints() != 0) {
      buffer.append("法暴");
      buffer.append("[n=10]");
      buffer.append(equipment.getEvadeChancePoints());
      buffer.append("[/n],");
    }
    if (equipment.getCounterChancePoints() != 0) {
      buffer.append("反震");
      buffer.append("[n=10]");
      buffer.append(equipment.getCounterChancePoints());
      buffer.append("[/n],");
    }
    if (equipment.getCritDamagePoints() != 0) {
      buffer.append("躲避");
      buffer.append("[n=10]");
      buffer.append(equipment.getCritDamagePoints());
      buffer.append("[/n],");
    }
    if (equipment.getBonusMight() != 0) {
      buffer.append("连击");
      buffer.append("[n=10]");
      buffer.append(equipment.getBonusMight());
      buffer.append("[/n],");
    }
    if (equipment.getBonusCourage() != 0) {
      buffer.append("连击数");
      buffer.append("[n=10]");
      buffer.append(equipment.getBonusCourage());
      buffer.append("[/n],");
    }

    // Every entry ends with a comma, so dropping the last character removes the trailing one. The
    // length check keeps an empty buffer from throwing.
    if (buffer.length() > 0)
      buffer.deleteCharAt(buffer.length() - 1);
    return buffer.toString();
  }

  /**
   * Builds the equipment requirement line and wraps each requirement the player fails in the
   * ff0000 colour tag, while the required number stays in the ffff00 tag.
   */
  private static String describeRequirements(PlayerStats unit) {
    StringBuffer buf = new StringBuffer();
    buf.append(" [c=ccb204]装备要求：[/c] ");

    // A positive getTertiary() makes the item exclusive to professionNames[getTertiary() - 1]. The
    // text is coloured unless it equals the player's getStep().
    if (unit.getTertiary() > 0) {
      if (unit.getTertiary() != WorldScene.getPlayer().getStep())
        buf.append("[c=ff0000]");
      buf.append(GameScreen.professionNames[unit.getTertiary() - 1] + "专属");
      if (unit.getTertiary() != WorldScene.getPlayer().getStep())
        buf.append("[/c]");
      buf.append(",");
    }

    // The stat requirement depends on the category from getBonusHp(), so categories 1 to 4 each
    // check one player stat against one item field, and categories 6 and unknown add nothing here.
    switch (unit.getBonusHp()) {
    default:
      break;
    case 1:
      if (unit.getBonusWill() > WorldScene.getPlayer().getDefense())
        buf.append("[c=ff0000]");
      buf.append("力量点满 ");
      if (unit.getBonusWill() > WorldScene.getPlayer().getDefense())
        buf.append("[/c]");
      buf.append("[c=ffff00]" + unit.getBonusWill() + "[/c]");
      buf.append(",");
      break;
    case 2:
      if (unit.getBonusWit() > WorldScene.getPlayer().getStrength())
        buf.append("[c=ff0000]");
      buf.append("体质点满 ");
      if (unit.getBonusWit() > WorldScene.getPlayer().getStrength())
        buf.append("[/c]");
      buf.append("[c=ffff00]" + unit.getBonusWit() + "[/c]");
      buf.append(",");
      break;
    case 3:
      if (unit.getBonusSpirit() > WorldScene.getPlayer().getParry())
        buf.append("[c=ff0000]");
      buf.append("智力点满 ");
      if (unit.getBonusSpirit() > WorldScene.getPlayer().getParry())
        buf.append("[/c]");
      buf.append("[c=ffff00]" + unit.getBonusSpirit() + "[/c]");
      buf.append(",");
      break;
    case 4:
      if (unit.getBonusCharm() > WorldScene.getPlayer().getRage())
        buf.append("[c=ff0000]");
      buf.append("敏捷点满 ");
      if (unit.getBonusCharm() > WorldScene.getPlayer().getRage())
        buf.append("[/c]");
      buf.append("[c=ffff00]" + unit.getBonusCharm() + "[/c]");
      buf.append(",");
      break;
    // Balanced items count how many of the four stat requirements the player meets and pass with
    // two or more. For example, if every requirement is 30 and the player has 40, 20, 35 and 10,
    // the count is 2 and the text is not coloured.
    case 5:
      int count = 0;
      if (unit.getBonusWill() <= WorldScene.getPlayer().getDefense())
        count++;
      if (unit.getBonusCharm() <= WorldScene.getPlayer().getRage())
        count++;
      if (unit.getBonusSpirit() <= WorldScene.getPlayer().getParry())
        count++;
      if (unit.getBonusWit() <= WorldScene.getPlayer().getStrength())
        count++;
      if (count < 2)
        buf.append("[c=ff0000]");
      buf.append("任意两种属性点满 ");
      if (count < 2)
        buf.append("[/c]");
      // The number shown for the balanced case is rating times ten, for example 30 at rating 3,
      // rather than any of the four per-stat fields compared above.
      buf.append("[c=ffff00]" + (unit.getRating() * 10) + "[/c]");
      buf.append(",");
      break;
    }

    // The level requirement is compared with the player's getArmor(), and only positive values
    // produce text.
    if (unit.getBonusFame() > 0) {
      if (unit.getBonusFame() > WorldScene.getPlayer().getArmor())
        buf.append("[c=ff0000]");
      buf.append("等级满 ");
      if (unit.getBonusFame() > WorldScene.getPlayer().getArmor())
        buf.append("[/c]");
      buf.append("[c=ffff00]" + unit.getBonusFame() + "[/c]");
      buf.append(",");
    }

    // The buffer always holds the header, so this always removes one character: the last comma
    // when any requirement was added, otherwise the header's trailing space.
    if (buf.length() > 0) {
      buf.deleteCharAt(buf.length() - 1);
    }
    return buf.toString();
  }

  /**
   * Rating tag followed by exactly three socket icons, where the first getBonusGrace() icons are
   * r/hole2.hf and the rest r/hole1.hf. For example, a value of 1 gives hole2, hole1, hole1, and
   * any value of 3 or more gives three hole2 icons.
   */
  public static String describeSockets(PlayerStats equipment) {
    StringBuffer buffer = new StringBuffer();
    buffer.append(" [l]" + equipment.getRating() + "[/l]");
    for (int i = 0; i < 3; i++) {
      if (i < equipment.getBonusGrace())
        buffer.append(" [i=3]r/hole2.hf[/i]");
      else
        buffer.append(" [i=3]r/hole1.hf[/i]");
    }
    return buffer.toString();
  }

  /**
   * Compact equipment tooltip made of three lines: coloured name, sockets and stats.
   */
  public static String describeEquipment(PlayerStats equipment) {
    StringBuffer b = new StringBuffer();
    b.append(colorizeName(equipment));
    b.append(TextHelper.lineBreak);

    b.append(describeSockets(equipment));
    b.append(TextHelper.lineBreak);

    b.append(describeStats(equipment));
    return b.toString();
  }

  /**
   * Equipment name and sockets, followed by the caption of each non-null entry in getEquipment(),
   * each ending with a slash. No line is added when the array is null or empty.
   */
  public static String describeSet(PlayerStats equipment) {
    StringBuffer b = new StringBuffer();
    b.append(colorizeName(equipment));
    b.append(TextHelper.lineBreak);

    b.append(describeSockets(equipment));

    if (equipment.getEquipment() != null && equipment.getEquipment().length > 0) {
      b.append(TextHelper.lineBreak);
      for (int i=0;i<equipment.getEquipment().length;i++) {
        // Null entries are skipped, so the slash-separated list holds only the entries that are
        // present.
        if (equipment.getEquipment()[i] != null) {
          b.append(equipment.getEquipment()[i].getCaption());
          b.append("/");
        }
      }
    }

    return b.toString();
  }

  /**
   * Full labelled equipment panel. It ends with a line break after the requirements, so callers
   * append after a fresh line.
   */
  public static String describeFull(PlayerStats equipment) {
    StringBuffer b = new StringBuffer();
    b.append(" [c=ccb204]名称：[/c]");
    b.append(colorizeName(equipment));
    b.append(TextHelper.lineBreak);

    b.append(" [c=ccb204]等级：[/c]");
    b.append("[c=ffff00]" + equipment.getRating() + "[/c]");
    b.append(" 级");
    b.append(TextHelper.lineBreak);

    b.append(" [c=ccb204]总重：[/c]");
    b.append("[c=ffff00]" + equipment.getWeight() + "[/c]");
    b.append(TextHelper.lineBreak);

    b.append(" [c=ccb204]效果：[/c]");
    b.append(describeStats(equipment));
    b.append(TextHelper.lineBreak);

    b.append(" [c=ccb204]介绍：[/c]");
    b.append(equipment.getCaption());
    b.append(TextHelper.lineBreak);

    b.append(" [c=ccb204]宝石孔：[/c]");
    // Same socket icon rule as describeSockets, repeated here without the rating tag that
    // describeSockets puts in front.
    for (int a = 0; a < 3; a++) {
      if (a < equipment.getBonusGrace())
        b.append(" [i=3]r/hole2.hf[/i]");
      else
        b.append(" [i=3]r/hole1.hf[/i]");
    }
    b.append(TextHelper.lineBreak);

    // Requirement colouring reads the current player, so this panel needs WorldScene.getPlayer()
    // to return one.
    b.append(describeRequirements(equipment));
    b.append(TextHelper.lineBreak);

    return b.toString();
  }

  /**
   * Trade panel where the two flags choose the price line. tradeItems shows the sell price from
   * getAttack(), tradeEquip shows the buy-back price from getAgility(), and the first flag wins
   * when both are true. With neither flag the item is marked as not for sale.
   */
  public static String describeTrade(Unit unit, boolean tradeItems, boolean tradeEquip) {
    StringBuffer b = new StringBuffer();
    b.append(" [c=ccb204]名称：[/c]");
    // Slot 9 is treated as equipment and cast to PlayerStats for the coloured name, so a slot-9
    // unit of another type throws ClassCastException.
    if (unit.getSlot() == 9)
      b.append(colorizeName((PlayerStats)unit));
    else
      b.append(unit.getLabel());
    b.append(TextHelper.lineBreak);

    b.append(" [c=ccb204]等级：[/c]");
    b.append(" [c=ffff00]" + unit.getRating() + "[/c]");
    b.append(" 级");
    b.append(TextHelper.lineBreak);

    if (tradeItems) {
      b.append(" [c=ccb204]出售价格：[/c]");
      // getDefense() picks the currency icon before the price. Values other than 0 and 1 print the
      // price with no icon.
      if (unit.getDefense() == 0)
        b.append("[i=3]r/z.hf[/i]");
      else if (unit.getDefense() == 1)
        b.append("[i=3]r/y.hf[/i]");

      b.append("[n=9]" + unit.getAttack() + "[/n]");
    } else if (tradeEquip) {
      b.append(" [c=ccb204]回收价格：[/c]");
      b.append("[i=3]r/y.hf[/i]");
      b.append("[n=9]" + unit.getAgility() + "[/n]");
    } else {
      b.append(" [c=ff0000]不可出售[/c]");
    }

    // A non-empty title replaces the slot-based effect line. Without a title, the slot effects are
    // shown only when tradeItems is false, so an item being sold with no title shows no effect
    // line at all.
    if (unit.getTitle() == null || unit.getTitle().equals("")) {
      if (!tradeItems) {
        if (unit.getSlot() == 1) {
          b.append(TextHelper.lineBreak);
          b.append(" [c=ccb204]效果：[/c]");
          if (((Modifiers)unit).getHpValue() == 0)
            b.append("血[n=10]" + ((Modifiers)unit).getHpRate() + "[/n]" + "[i=3]r/11.hf[/i]");
          else
            b.append("血[n=10]" + ((Modifiers)unit).getHpValue() + "[/n]");
        } else if (unit.getSlot() == 2) {
          b.append(TextHelper.lineBreak);
          b.append(" [c=ccb204]效果：[/c]");
          if (((Modifiers)unit).getSpValue() == 0)
            b.append("精[n=10]" + ((Modifiers)unit).getSpRate() + "[/n]" + "[i=3]r/11.hf[/i]");
          else
            b.append("精[n=10]" + ((Modifiers)unit).getSpValue() + "[/n]");
        } else if (unit.getSlot() == 3) {
          b.append(TextHelper.lineBreak);
          b.append(" [c=ccb204]效果：[/c]");
          b.append("血[n=10]" + ((Modifiers)unit).getHpRate() + "[/n]" + "[i=3]r/11.hf[/i],"
              + "精[n=10]" + ((Modifiers)unit).getSpRate() + "[/n]" + "[i=3]r/11.hf[/i]");
        }
      }
    } else {
      // The title text is used as the effect description as it is, without adding any markup.
      b.append(TextHelper.lineBreak);
      b.append(" [c=ccb204]效果：[/c]");
      b.append(unit.getTitle());
    }

    b.append(TextHelper.lineBreak);
    b.append(" [c=ccb204]重：[/c]");
    b.append(" [c=ffff00]" + unit.getWeight() + "[/c]");

    return b.toString();
  }

  /**
   * Lighter trade panel: same name, rating and price lines as describeTrade, then the title as
   * effect if present, the caption, and the requirements for slot-9 equipment. It never computes
   * slot effects from Modifiers.
   */
  public static String describeTradeSimple(Unit unit, boolean tradeItems, boolean tradeEquip) {
    StringBuffer b = new StringBuffer();
    b.append(" [c=ccb204]名称：[/c]");
    if (unit.getSlot() == 9)
      b.append(colorizeName((PlayerStats)unit));
    else
      b.append(unit.getLabel());
    b.append(TextHelper.lineBreak);

    b.append(" [c=ccb204]等级：[/c]");
    b.append(" [c=ffff00]" + unit.getRating() + "[/c]");
    b.append(" 级");
    b.append(TextHelper.lineBreak);

    if (tradeItems) {
      b.append(" [c=ccb204]出售价格：[/c]");
      if (unit.getDefense() == 0)
        b.append("[i=3]r/z.hf[/i]");
      else if (unit.getDefense() == 1)
        b.append("[i=3]r/y.hf[/i]");
      b.append("[n=9]" + unit.getAttack() + "[/n]");
    } else if (tradeEquip) {
      b.append(" [c=ccb204]回收价格：[/c]");
      b.append("[i=3]r/y.hf[/i]");
      b.append("[n=9]" + unit.getAgility() + "[/n]");
    } else {
      // This not-for-sale text has no colour tag, unlike the one in describeTrade.
      b.append("不可出售");
    }

    // Null and empty titles are both treated as having no effect line.
    if (unit.getTitle() != null && !unit.getTitle().equals("")) {
      b.append(TextHelper.lineBreak);
      b.append(" [c=ccb204]效果：[/c]");
      b.append(unit.getTitle());
    }

    b.append(TextHelper.lineBreak);
    b.append(" [c=ccb204]介绍：[/c]");
    b.append(unit.getCaption());

    // Requirements go through describeRequirements, so a slot-9 unit also needs a current player.
    if (unit.getSlot() == 9) {
      PlayerStats equip = (PlayerStats)unit;
      b.append(TextHelper.lineBreak);
      b.append(describeRequirements(equip));
    }

    return b.toString();
  }

  /**
   * Ore tooltip: coloured name, rating tag, effect from the title, then the consumption line with
   * rating, ore kind and a price from getSecondary().
   */
  public static String describeOre(PlayerStats ore) {
    StringBuffer b = new StringBuffer();
    b.append(colorizeName(ore));

    b.append(" [l]" + ore.getRating() + "[/l]");

    b.append(TextHelper.lineBreak);
    b.append(" [c=ccb204]效果：[/c]");
    b.append(ore.getTitle());

    b.append(TextHelper.lineBreak);
    b.append(" [c=ccb204]消耗：[/c]");
    b.append("[c=ffff00]" + ore.getRating() + "[/c]");
    b.append(" 级");
    // getBaseHealth() groups 1 and 6, 2 and 3, and 4 and 5 into three ore kinds. Any other value
    // leaves the kind out and the line goes straight from the level text to the price.
    switch (ore.getBaseHealth()) {
    case 1:
    case 6:
      b.append("银矿");
      break;
    case 2:
    case 3:
      b.append("铁矿");
      break;
    case 4:
    case 5:
      b.append("金矿");
    }
    // The price always follows, after a comma and the r/y.hf icon, even when no ore kind was
    // appended.
    b.append(",[i=3]r/y.hf[/i]");
    b.append("[n=9]" + ore.getSecondary() + "[/n]");

    return b.toString();
  }

  /**
   * Ore tooltip with the player's requirement line below it.
   */
  public static String describeMaterial(PlayerStats ore) {
    StringBuffer b = new StringBuffer();

    b.append(describeOre(ore));

    b.append(TextHelper.lineBreak);
    b.append(describeRequirements(ore));

    return b.toString();
  }

  /**
   * Equipment tooltip that also shows the price from the costs table. A null argument returns null
   * instead of a string, so callers must check the result.
   */
  public static String describeCost(PlayerStats equipment) {
    if (equipment == null)
      return null;

    StringBuffer b = new StringBuffer();
    b.append(colorizeName(equipment));

    b.append(TextHelper.lineBreak);
    b.append(describeSockets(equipment));

    b.append(TextHelper.lineBreak);
    // Rating 3, for example, reads costs[2] and prints 400. Ratings outside 1 to 10 throw
    // ArrayIndexOutOfBoundsException.
    b.append("花费：[i=3]r/y.hf[/i][n]" + costs[equipment.getRating() - 1] + "[/n]");
    b.append(TextHelper.lineBreak);
    b.append(describeStats(equipment));

    return b.toString();
  }

  /**
   * Labelled equipment summary without sockets, weight or requirements. The stats line is left
   * empty when every stat is zero.
   */
  public static String describeEquipmentPanel(PlayerStats equipment) {
    StringBuffer b = new StringBuffer();
    b.append(" [c=ccb204]装备名称：[/c]");
    b.append(colorizeName(equipment));
    b.append(TextHelper.lineBreak);

    b.append(" [c=ccb204]装备等级：[/c]");
    b.append(" [l]" + equipment.getRating() + "[/l]");
    b.append(TextHelper.lineBreak);

    b.append(" [c=ccb204]装备效果：[/c]");
    b.append(describeStats(equipment));
    return b.toString();
  }
  
  /**
   * Hero panel: a highlighted name with whatever TextHelper.rankTag returns for the rank, a tag
   * holding level and armor values, an optional skill line, four value rows and the top three
   * resistances.
   */
  public static String describeHero(CharacterRole hero) {
    StringBuffer b = new StringBuffer();
    b.append("[c=ffff00]");
    b.append(hero.getLabel());
    b.append("[/c]");
    b.append(TextHelper.rankTag(hero.getRank()));

    b.append(" [l]");
    b.append(hero.getLevel() + ",");
    b.append(hero.getArmor() + ",");
    b.append("[/l]");

    // Skills are listed only when getRank() is below 5 and getArmor() is above 9. A null sprite
    // array in that case prints the not-learned marker instead.
    if (hero.getRank() < 5 && hero.getArmor() > 9) {
      b.append(TextHelper.lineBreak);
      b.append(" [c=ccb204]技能：[/c]");
      if (hero.getSprites() == null)
        b.append("(未学)");
      else {
        // Up to getAttackBonus() + 1 skills are shown. The bound check against the array length
        // keeps a larger bonus from reading past the end.
        for (int i = 0; i < hero.getAttackBonus() + 1; i++) {
          if (i < hero.getSprites().length) {
            b.append(hero.getSprites()[i].getName());
            // A non-zero score adds an extra marker word after the skill name, and zero adds
            // nothing.
            b.append(hero.getSprites()[i].getScore() == 0 ? "" : "化境");
            // getLives() picks the numeral as numerals[getLives() - 1], so it must be at least 1
            // and within the numerals table.
            b.append(GameScreen.numerals[hero.getSprites()[i].getLives()-1]);
            b.append("级");
            b.append("(" + String.valueOf(hero.getSprites()[i].getSpeed()) + "熟)");
          }
        }
      }
    }

    b.append(TextHelper.lineBreak);
    b.append(" [c=ccb204]初值(成长/血/精/攻/速)：[/c]");
    b.append(TextHelper.lineBreak);
    b.append(hero.getScale());
    b.append(" / ");
    b.append(hero.getRange());
    b.append(" / ");
    b.append(hero.getCooldown());
    b.append(" / ");
    b.append(hero.getAttack());
    b.append(" / ");
    b.append(hero.getHeal());

    b.append(TextHelper.lineBreak);
    b.append(" [c=ccb204]数值(血/精/攻/速)：[/c]");
    b.append(TextHelper.lineBreak);
    b.append(hero.getAgility());
    b.append(" / ");
    b.append(hero.getReach());
    b.append(" / ");
    b.append(hero.getHealth());
    b.append(" / ");
    b.append(hero.getMana());

    b.append(TextHelper.lineBreak);
    b.append(" [c=ccb204]属性(体/智/力/敏/[未配])：[/c]");
    b.append(TextHelper.lineBreak);
    b.append(hero.getStrength());
    b.append(" / ");
    b.append(hero.getParry());
    b.append(" / ");
    b.append(hero.getDefense());
    b.append(" / ");
    b.append(hero.getRage());
    b.append(" / [");
    b.append(hero.getDefense3());
    b.append("]");

    b.append(TextHelper.lineBreak);
    // getExperience() is printed here as the number of equipped pieces counted in the resistance
    // figures.
    b.append(" [c=ccb204]抗性：(含" + hero.getExperience() + "件装备)[/c]");
    b.append(TextHelper.lineBreak);
    b.append(describeResistanceRanking(hero));

    return b.toString();
  }

  /**
   * Returns up to three non-zero resistances, largest first, as name, value and a percent sign,
   * separated by a full-width comma. It returns an empty string when all are zero.
   */
  private static String describeResistanceRanking(CharacterRole hero) {
    Vector indexes = new Vector(4, 4);
    Vector values = new Vector(4, 4);

    // indexes and values are parallel vectors, one entry per non-zero resistance, and must stay in
    // step through the sort below.
    if (hero.getDexterity() != 0) {
      values.addElement(new Integer(hero.getDexterity()));
      indexes.addElement("抗物理");
    }
    if (hero.getFocus() != 0) {
      indexes.addElement("抗玄击");
      values.addElement(new Integer(hero.getFocus()));
    }
    if (hero.getPower() != 0) {
      indexes.addElement("抗封锁");
      values.addElement(new Integer(hero.getPower()));
    }
    if (hero.getMastery() != 0) {
      indexes.addElement("抗扰乱");
      values.addElement(new Integer(hero.getMastery()));
    }
    if (hero.getEvasion() != 0) {
      indexes.addElement("抗围困");
      values.addElement(new Integer(hero.getEvasion()));
    }
    if (hero.getEndurance() != 0) {
      indexes.addElement("抗风沙");
      values.addElement(new Integer(hero.getEndurance()));
    }
    if (hero.getResolve() != 0) {
      indexes.addElement("抗妖火");
      values.addElement(new Integer(hero.getResolve()));
    }
    if (hero.getIntellect() != 0) {
      indexes.addElement("抗毒术");
      values.addElement(new Integer(hero.getIntellect()));
    }
    if (hero.getVitality() != 0) {
      indexes.addElement("抗落雷");
      values.addElement(new Integer(hero.getVitality()));
    }

    // selection sort, highest value first, names kept in step
    int size = values.size();
    // Selection sort in descending order that moves the largest remaining entry to position i by
    // removing and reinserting it, which shifts the others instead of swapping. For example, 5,
    // 12, 8 becomes 12, 5, 8 and then 12, 8, 5. Because the comparison is strict and the move is a
    // shift, equal values keep their collection order.
    for (int i = 0; i < size - 1; i++) {
      int m = i;
      int temp = ((Integer)values.elementAt(i)).intValue();
      for (int j = i + 1; j < size; j++) {
        int value = ((Integer)values.elementAt(j)).intValue();
        if (temp < value) {
          m = j;
          temp = value;
        }
      }
      // The name is moved with the same remove and insert as its value so that the two vectors
      // stay aligned.
      if (m != i) {
        Object _value = values.elementAt(m);
        values.removeElementAt(m);
        values.insertElementAt(_value, i);

        Object _index = indexes.elementAt(m);
        indexes.removeElementAt(m);
        indexes.insertElementAt(_index, i);
      }
    }

    StringBuffer buf = new StringBuffer();
    // Only the first three sorted entries are printed. Fewer are printed when fewer resistances
    // are non-zero.
    for (int i = 0; i < Math.min(3, values.size()); i++) {
      if (i > 0)
        buf.append("，");
      buf.append(indexes.elementAt(i));
      buf.append(values.elementAt(i));
      buf.append("%");
    }
    return buf.toString();
  }
}
