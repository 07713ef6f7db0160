/*
 * Runs the consignment-market screen in two modes. The one-argument constructor asks the server
 * for the player's own listing (6511) and shows instructions for adding one. The two-argument
 * constructor asks for one listing by id (6502) and offers to buy it. Server replies come through
 * onMessage, which splits fields on "`B1!", resolves seller and buyer Actors and renders them with
 * buildDetail. Number keys open an ItemSelectScreen whose pick returns through accept and is sent
 * as 6500; the left soft key either withdraws the listing (6503) or opens a purchase form (6505),
 * depending on its current label.
 */
package game.ui;

import app.core.ActionListener2;
import app.core.DialogWindow;
import app.core.Window;
import app.game.GameScreen;
import app.game.ItemText;
import app.model.FlagSet;
import app.model.GameState;
import app.model.PlayerStats;
import game.sprite.Actor;
import game.sprite.CharacterRole;
import app.text.ItemData;
import app.text.RichTextBlock;
import javax.microedition.lcdui.Graphics;
import app.util.MathUtil;
import app.util.ResourceLoader;
import app.util.TextHelper;

public class ConsignmentPage extends ListScreen implements ActionListener2, PanelListener {
	private String text;
	/**
	 * Asking price, set only by the 6502 reply; the purchase form uses it for both its displayed
	 * cost and its bounds.
	 */
	private int price;
	/**
	 * Last item handed to accept, kept while the 6500 submission is pending.
	 */
	private ItemData pendingItem;
	/**
	 * Listing owner, set only by the 6502 reply; the buy action does nothing while this is still
	 * null.
	 */
	private Actor seller;
	/**
	 * Designated buyer, filled by either reply when its buyer id is nonzero; otherwise it keeps
	 * its previous value, null on a fresh page.
	 */
	private Actor buyer;

	/**
	 * Shows a wait dialog, sends 6511 with "0", then fills the list with the add-listing
	 * instructions so the screen is not empty while the reply is pending.
	 */
	public ConsignmentPage(Window parentWindow) {
		super(parentWindow, "我的寄售品", null);
		Window.manager.showDialog(new DialogWindow("获取我的寄售品信息中", 1, this));
		GameScreen.getNetwork().send(6511, "0");
		rebuildInfo();
		super.setRightLabel("返回");
	}

	/**
	 * The left label is "购买" from the start, but handlePointer only opens the purchase form once
	 * the 6502 reply has set seller.
	 */
	public ConsignmentPage(Window parentWindow, int itemId) {
		super(parentWindow, "寄售品详情", null);
		super.setLayoutMode(8);
		Window.manager.showDialog(new DialogWindow("获取寄售品信息中", 1, this));
		GameScreen.getNetwork().send(6502, String.valueOf(itemId));
		super.setLeftLabel("购买");
		super.setRightLabel("返回");
	}

	/**
	 * Clears the list and adds one RichTextBlock 16 pixels narrower than the content area.
	 * onDialogResult calls this again after a withdrawal to return to the add view.
	 */
	private void rebuildInfo() {
		super.setLayoutMode(8);
		super.clearItems();
		StringBuffer buf = new StringBuffer();
		buf.append("添加寄售品:");
		buf.append(TextHelper.lineBreak);
		buf.append(" [k]1[/k]装备 [k]2[/k]宝石 [k]3[/k]副将");
		buf.append(TextHelper.lineBreak);
		buf.append(TextHelper.lineBreak);
		buf.append(" [c=00ff00]寄售提示：[/c]");
		buf.append(TextHelper.lineBreak);
		buf.append(" [c=00ff00]1.寄售使用交易货币为金砖[/c]");
		buf.append(TextHelper.lineBreak);
		// The [i]/[n] tags embed an icon and number in the fee line; buildDetail's price lines use
		// the same markup with a different icon path.
		buf.append(" [c=00ff00]2.每次寄售需缴纳手续费[/c][i=3]r/y.hf[/i][n=9]2000[/n]");
		buf.append(TextHelper.lineBreak);
		buf.append(" [c=00ff00]3.可以指定购买人，如不指定则所有玩家都可以购买[/c]");
		buf.append(TextHelper.lineBreak);
		buf.append(" [c=00ff00]4.只可以寄售装备、宝石、副将，其他物品不可寄售[/c]");
		buf.append(TextHelper.lineBreak);
		buf.append(" [c=00ff00]5.寄售商品在24小时后仍无人购买，将自动撤单，手续费不退还[/c]");
		super.addItem(new RichTextBlock(super.getContentWidth() - 16, buf.toString(), 1, false));
	}

	/**
	 * Draws the caption twice: first white and one pixel lower as a shadow, then in a blinking
	 * colour on top.
	 */
	public void paintSolidBar(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, getContentWidth() - 6, super.getSectionHeight());
		g.setColor(0xffffff);
		g.drawString("点击此处添加附件", getContentWidth() / 2, 1 + Window.textOffset, Graphics.TOP | Graphics.HCENTER);
		// frame % 4 of 0 or 1 gives yellow and 2 or 3 gives green, so the colour switches every
		// two frames.
		if (frame % 4 < 2) {
			g.setColor(0xffff00);
		} else {
			g.setColor(0x00ff00);
		}
		g.drawString("点击此处添加附件", getContentWidth() / 2, 0 + Window.textOffset, Graphics.TOP | Graphics.HCENTER);
	}

	public void handlePointer(int type, int code) {
		// keys 'r'/'1', 't'/'2' and 'y'/'3' pick equipment, gems or generals
		if (type != 114 && type != 49) {
			if (type != 116 && type != 50) {
				if (type != 121 && type != 51) {
					// Any other key goes to the list first; the left soft key then acts according
					// to whichever label the current mode or reply has set.
					super.handlePointer(type, code);
					if (type == Window.getSoftKeyLeft() && super.getLeftLabel() != null) {
						if (super.getLeftLabel().equals("撤销")) {
							Window.manager.showDialog(
									new DialogWindow("确定要删除您寄售的商品么？", 19, this));
						} else if (super.getLeftLabel().equals("购买") && seller != null) {
							// The form is tied to message 6505, gets price twice among its numeric
							// arguments and the seller's owner id as its trailing string.
							InputForm inputBox = new InputForm(this,
									"请输入您购买需要花费的金砖数[i=3]r/z.hf[/i][n=9]" + price + "[/n]",
									6505, null, 0, price, price,
									10, 1,
									String.valueOf(seller.getOwnerId()));
							Window.manager.pushPanel(inputBox);
						}
					}
					return;
				}

				chooseByType(3);
				return;
			}

			chooseByType(2);
			return;
		}

		chooseByType(1);
	}

	/**
	 * Only dialog 19, the withdrawal confirmation, is handled, and only when it is confirmed with
	 * the left soft key.
	 */
	public void onDialogResult(int idx, int code) {
		if (idx == 19) {
			if (code == Window.getSoftKeyLeft()) {
				// Drops the "撤销" label and restores the instructions before sending 6503, so the
				// page is already back in add mode while the deletion is pending.
				super.setLeftLabel(null);
				super.resetLayout();
				rebuildInfo();
				Window.manager.showDialog(new DialogWindow("删除寄售品中，请稍候", 1, this));
				GameScreen.getNetwork().send(6503, "0");
			}
		}
	}

	public void onDialogEvent(int idx, int x, Object y) {
	}

	/**
	 * Maps 1, 2 and 3 to ItemSelectScreen kinds 3, 4 and 2, matching the equipment, gem and
	 * general messages shown when the list is empty. Any other value does nothing.
	 */
	private void chooseByType(int type) {
		if (type == 1) {
			ItemSelectScreen sp = new ItemSelectScreen(this, 3, this, 2, null);
			if (sp.hasItems()) {
				Window.manager.pushPanel(sp);
			} else {
				Window.manager.showDialog(new DialogWindow("无可寄售的装备", 11, this));
			}
		} else if (type == 2) {
			ItemSelectScreen sp = new ItemSelectScreen(this, 4, this, 2, null);
			if (sp.hasItems()) {
				Window.manager.pushPanel(sp);
			} else {
				Window.manager.showDialog(new DialogWindow("无可寄售的宝石", 11, this));
			}
		} else if (type == 3) {
			ItemSelectScreen sp = new ItemSelectScreen(this, 2, this, 2, null);
			if (sp.hasItems()) {
				Window.manager.pushPanel(sp);
			} else {
				Window.manager.showDialog(new DialogWindow("无可寄售的副将", 11, this));
			}
		}

	}

	/**
	 * For both message types, null data only closes the wait dialog and leaves the page unchanged.
	 */
	public void onMessage(int type, Object data) {
		if (type == 6511) {
			if (data == null) {
				Window.manager.closeDialog();
			} else {
				// 6511 layout: time, price, object type and buyer id, then buyer name and three
				// numbers at 4 to 7, then item data from index 8. Slots 4 to 7 are only read when
				// the buyer is not cached.
				String[] strs = TextHelper.splitString((String) data, "`B1!");
				String time = strs[0];
				// This local price is used only for display and leaves the field unchanged.
				int price = MathUtil.parseInt(strs[1]);
				int objtype = MathUtil.parseInt(strs[2]);
				int buyerId = MathUtil.parseInt(strs[3]);
				if (buyerId != 0) {
					// A cached Actor is preferred; a new one is built from the reply only on a
					// cache miss.
					buyer = (Actor) GameScreen.offlineCache.get(String.valueOf(buyerId));
					if (buyer == null) {
						buyer = new Actor();
						buyer.setOwnerId(buyerId);
						buyer.setName(strs[4]);
						buyer.setTileX(MathUtil.parseInt(strs[5]));
						buyer.setKind(MathUtil.parseInt(strs[6]));
						buyer.setTileY(MathUtil.parseInt(strs[7]));
					}
				}

				StringBuffer buf = new StringBuffer();
				buf.append(" [c=00ff00]寄售时间：[/c]" + time);
				buf.append(TextHelper.lineBreak);
				buf.append(" [c=00ff00]寄售价格：[/c][i=3]r/z.hf[/i][n=9]" + price + "[/n]");
				buf.append(TextHelper.lineBreak);
				if (buyer != null) {
					buf.append(" [c=00ff00]指定购买人：[/c]" + buyer.getDisplayName());
					buf.append(TextHelper.lineBreak);
				}

				buf.append(" [c=00ff00]出售品详情：[/c]");
				buf.append(TextHelper.lineBreak);
				buf.append(buildDetail(objtype, strs, 8));
				super.clearItems();
				super.addItem(new RichTextBlock(super.getContentWidth() - 16, buf.toString(), 1, false));
				// Enables withdrawal only once an actual listing has been shown.
				super.setLeftLabel("撤销");
				Window.manager.closeDialog();
			}
		} else if (type == 6502) {
			if (data == null) {
				Window.manager.closeDialog();
			} else {
				// 6502 layout: object type, price, time, seller id and name, buyer id and name,
				// then item data from index 7.
				String[] strs = TextHelper.splitString((String) data, "`B1!");
				int objtype = MathUtil.parseInt(strs[0]);
				price = MathUtil.parseInt(strs[1]);
				String time = strs[2];
				int sellerId = MathUtil.parseInt(strs[3]);
				seller = (Actor) GameScreen.offlineCache.get(String.valueOf(sellerId));
				if (seller == null) {
					seller = new Actor();
					seller.setOwnerId(sellerId);
					seller.setName(strs[4]);
				}

				int buyerId = MathUtil.parseInt(strs[5]);
				if (buyerId != 0) {
					buyer = (Actor) GameScreen.offlineCache.get(String.valueOf(buyerId));
					if (buyer == null) {
						buyer = new Actor();
						buyer.setOwnerId(buyerId);
						buyer.setName(strs[6]);
					}
				}

				StringBuffer buf = new StringBuffer();
				buf.append(" [c=00ff00]寄售人：[/c]" + seller.getDisplayName());
				buf.append(TextHelper.lineBreak);
				buf.append(" [c=00ff00]寄售时间：[/c]" + time);
				buf.append(TextHelper.lineBreak);
				buf.append(" [c=00ff00]寄售价格：[/c][i=3]r/z.hf[/i][n=9]" + price + "[/n]");
				buf.append(TextHelper.lineBreak);
				if (buyer != null) {
					buf.append(" [c=00ff00]指定购买人：[/c]" + buyer.getDisplayName());
					buf.append(TextHelper.lineBreak);
				}

				buf.append(" [c=00ff00]出售品详情：[/c]");
				buf.append(TextHelper.lineBreak);
				buf.append(buildDetail(objtype, strs, 7));
				super.clearItems();
				super.addItem(new RichTextBlock(super.getContentWidth() - 16, buf.toString(), 1, false));
				Window.manager.closeDialog();
			}
		}
	}

	/**
	 * Fills a PlayerStats (type 1), CharacterRole (type 2) or FlagSet (type 3) from strs and
	 * returns its description; any other type returns an empty string. Fields start at offset + 1
	 * and strs[offset] is never read, so with offset 7 the equipment id is strs[8]. Every index
	 * except offset + 55 is read unchecked.
	 */
	private String buildDetail(int objtype, String[] strs, int offset) {
		StringBuffer detail = new StringBuffer();
		PlayerStats item;
		CharacterRole hero;
		FlagSet gem;
		String[] equipTexts;
		int j;
		GameState[] histories;
		switch (objtype) {
		case 1:
			item = new PlayerStats();
			item.setId(MathUtil.parseInt(strs[offset + 1]));
			item.setLabel(strs[offset + 2]);
			item.setBonusAtk(MathUtil.parseInt(strs[offset + 3]));
			item.setBaseHealth(MathUtil.parseInt(strs[offset + 4]));
			item.setBonusHp(MathUtil.parseInt(strs[offset + 5]));
			item.setTooltip(strs[offset + 6]);
			item.setCaption(strs[offset + 7]);
			item.setRating(MathUtil.parseInt(strs[offset + 8]));
			item.setWeight(MathUtil.parseInt(strs[offset + 9]));
			item.setBonusWit(MathUtil.parseInt(strs[offset + 10]));
			item.setBonusSpirit(MathUtil.parseInt(strs[offset + 11]));
			item.setBonusWill(MathUtil.parseInt(strs[offset + 12]));
			item.setBonusCharm(MathUtil.parseInt(strs[offset + 13]));
			item.setBonusFame(MathUtil.parseInt(strs[offset + 14]));
			item.setLifeStealPoints(MathUtil.parseInt(strs[offset + 15]));
			item.setReflectPoints(MathUtil.parseInt(strs[offset + 16]));
			item.setRegenPoints(MathUtil.parseInt(strs[offset + 17]));
			item.setAccuracyPoints(MathUtil.parseInt(strs[offset + 18]));
			item.setResistPoints(MathUtil.parseInt(strs[offset + 19]));
			item.setArmorPiercePoints(MathUtil.parseInt(strs[offset + 20]));
			item.setMagicResistPoints(MathUtil.parseInt(strs[offset + 21]));
			item.setSpellHitPoints(MathUtil.parseInt(strs[offset + 22]));
			item.setSpellPiercePoints(MathUtil.parseInt(strs[offset + 23]));
			item.setStamina(MathUtil.parseInt(strs[offset + 24]));
			item.setBonusDef(MathUtil.parseInt(strs[offset + 25]));
			item.setBonusSpd(MathUtil.parseInt(strs[offset + 26]));
			item.setWeightLimit(MathUtil.parseInt(strs[offset + 27]));
			item.setBonusKarma(MathUtil.parseInt(strs[offset + 28]));
			item.setGems(MathUtil.parseInt(strs[offset + 29]));
			item.setGold(MathUtil.parseInt(strs[offset + 30]));
			item.setSprint(MathUtil.parseInt(strs[offset + 31]));
			item.setXp(MathUtil.parseInt(strs[offset + 32]));
			item.setCritChancePoints(MathUtil.parseInt(strs[offset + 33]));
			item.setDodgeChancePoints(MathUtil.parseInt(strs[offset + 34]));
			item.setBlockChancePoints(MathUtil.parseInt(strs[offset + 35]));
			item.setParryChancePoints(MathUtil.parseInt(strs[offset + 36]));
			item.setEvadeChancePoints(MathUtil.parseInt(strs[offset + 37]));
			item.setCounterChancePoints(MathUtil.parseInt(strs[offset + 38]));
			item.setCritDamagePoints(MathUtil.parseInt(strs[offset + 39]));
			item.setBonusMight(MathUtil.parseInt(strs[offset + 40]));
			item.setBonusCourage(MathUtil.parseInt(strs[offset + 41]));
			item.setBonusHonor(MathUtil.parseInt(strs[offset + 42]));
			// Sub-records in this field are separated by "`B2@", six fields per entry.
			equipTexts = TextHelper.splitString(strs[offset + 44], "`B2@");
			if (equipTexts != null && equipTexts.length > 0) {
				FlagSet[] equip = new FlagSet[3];

				// six fields per entry; the last one is the 1-based slot
				for (j = 0; j + 5 < equipTexts.length; j += 6) {
					int id = MathUtil.parseInt(equipTexts[j + 5]) - 1;
					// Slots outside 1 to 3 are skipped, which keeps writes inside the
					// three-element array.
					if (id < 0 || id >= equip.length) {
						continue;
					}
					equip[id] = new FlagSet();
					equip[id].setId(MathUtil.parseInt(equipTexts[j]));
					equip[id].setLabel(equipTexts[j + 1]);
					equip[id].setCaption(equipTexts[j + 2]);
					equip[id].setTooltip(equipTexts[j + 3]);
					equip[id].setRating(MathUtil.parseInt(equipTexts[j + 4]));
				}

				item.setEquipment(equip);
				// Receives the entry count, not the number of valid slots: 12 fields give 2 even
				// if a slot was skipped.
				item.setBonusGrace(equipTexts.length / 6);
			}

			item.setTertiary(MathUtil.parseInt(strs[offset + 45]));
			item.setPrimary(MathUtil.parseInt(strs[offset + 46]));
			item.setEnabled(true);
			detail.append(ItemText.describeFull(item));
			break;
		case 2:
			hero = new CharacterRole(0, 0);
			hero.setSpeed3(MathUtil.parseInt(strs[offset + 1]));
			hero.setLevel(MathUtil.parseInt(strs[offset + 2]));
			hero.setHealth(MathUtil.parseInt(strs[offset + 3]));
			hero.setName(strs[offset + 4]);
			hero.setLevel(MathUtil.parseInt(strs[offset + 6]));
			hero.setDefenseFlat(MathUtil.parseInt(strs[offset + 7]));
			hero.setWeight(MathUtil.parseInt(strs[offset + 8]));
			hero.setAgility(MathUtil.parseInt(strs[offset + 9]));
			hero.setShield(MathUtil.parseInt(strs[offset + 10]));
			hero.setReach(MathUtil.parseInt(strs[offset + 11]));
			hero.setExpToNext(MathUtil.parseInt(strs[offset + 12]));
			hero.setLuck(MathUtil.parseInt(strs[offset + 13]));
			hero.setMana(MathUtil.parseInt(strs[offset + 14]));
			hero.setStrength(MathUtil.parseInt(strs[offset + 15]));
			hero.setParry(MathUtil.parseInt(strs[offset + 16]));
			hero.setDefense(MathUtil.parseInt(strs[offset + 17]));
			hero.setRage(MathUtil.parseInt(strs[offset + 18]));
			hero.setDefense3(MathUtil.parseInt(strs[offset + 19]));
			hero.setWeaponName(strs[offset + 20]);
			hero.setMorale(MathUtil.parseInt(strs[offset + 21]));
			hero.setHaste(MathUtil.parseInt(strs[offset + 22]));
			hero.setCharm(MathUtil.parseInt(strs[offset + 23]));
			hero.setFortune(MathUtil.parseInt(strs[offset + 24]));
			hero.setVigor(MathUtil.parseInt(strs[offset + 25]));
			hero.setCrit(MathUtil.parseInt(strs[offset + 26]));
			hero.setSight(MathUtil.parseInt(strs[offset + 27]));
			hero.setWisdom(MathUtil.parseInt(strs[offset + 28]));
			hero.setBonus(MathUtil.parseInt(strs[offset + 29]));
			hero.setDexterity(MathUtil.parseInt(strs[offset + 30]));
			hero.setFocus(MathUtil.parseInt(strs[offset + 31]));
			hero.setPower(MathUtil.parseInt(strs[offset + 32]));
			hero.setMastery(MathUtil.parseInt(strs[offset + 33]));
			hero.setEvasion(MathUtil.parseInt(strs[offset + 34]));
			hero.setEndurance(MathUtil.parseInt(strs[offset + 35]));
			hero.setResolve(MathUtil.parseInt(strs[offset + 36]));
			hero.setVitality(MathUtil.parseInt(strs[offset + 37]));
			hero.setIntellect(MathUtil.parseInt(strs[offset + 38]));
			hero.setRank(MathUtil.parseInt(strs[offset + 39]));
			hero.setMorale2(MathUtil.parseInt(strs[offset + 40]));
			hero.setRank2(MathUtil.parseInt(strs[offset + 41]));
			// A non-empty field here holds "|"-separated frame names, which are loaded with the
			// hero's required paths; otherwise resources are loaded from the hero itself.
			if (strs[offset + 5] != null && !strs[offset + 5].equals("")) {
				String[] specials = TextHelper.splitString(strs[offset + 5], "|");
				hero.setFrameNames(specials);
				ResourceLoader.load(specials, hero.getRequiredPaths(), false, 2);
			} else {
				ResourceLoader.load(hero, false, 2);
			}

			String[] historyTexts = TextHelper.splitString(strs[offset + 42], "`B2@");
			if (historyTexts != null && historyTexts.length > 0) {
				// Seven fields per record; 15 fields make an array of 2, and the loop stops before
				// the partial record.
				histories = new GameState[historyTexts.length / 7];

				for (j = 0; j + 6 < historyTexts.length; j += 7) {
					histories[j / 7] = new GameState();
					histories[j / 7].setLevel(MathUtil.parseInt(historyTexts[j]));
					histories[j / 7].setTitle(historyTexts[j + 1]);
					histories[j / 7].setScore(MathUtil.parseInt(historyTexts[j + 2]));
					histories[j / 7].setLives(MathUtil.parseInt(historyTexts[j + 3]));
					histories[j / 7].setSpeed(MathUtil.parseInt(historyTexts[j + 4]));
					histories[j / 7].setName(historyTexts[j + 5]);
					histories[j / 7].setHealth(MathUtil.parseInt(historyTexts[j + 6]));
				}

				hero.setSprites(histories);
			}

			hero.setAttackBonus(MathUtil.parseInt(strs[offset + 44]));
			hero.setSkinName(strs[offset + 45]);
			// Unlike the MathUtil.parseInt calls, Float.parseFloat throws NumberFormatException on
			// a non-numeric field.
			hero.setScale(Float.parseFloat(strs[offset + 46]));
			hero.setRange(MathUtil.parseInt(strs[offset + 47]));
			hero.setCooldown(MathUtil.parseInt(strs[offset + 48]));
			hero.setAttack(MathUtil.parseInt(strs[offset + 49]));
			hero.setHeal(MathUtil.parseInt(strs[offset + 50]));
			hero.setPose(MathUtil.parseInt(strs[offset + 51]));
			hero.setGold(MathUtil.parseInt(strs[offset + 52]));
			hero.onItemSelected(strs[offset + 53]);
			hero.setMale(MathUtil.parseInt(strs[offset + 54]));
			// The only optional field; older or shorter replies skip it.
			if (strs.length > offset + 55) {
				hero.setExperience(MathUtil.parseInt(strs[offset + 55]));
			}

			hero.setActive3(true);
			hero.loadStanceSprite(GameScreen.skillEffects[0], true);
			detail.append(" " + ItemText.describeHero(hero));
			break;
		case 3:
			// The gem reads fewer of the sent fields; indices 2, 5 and 8 to 11 after offset are
			// not used.
			gem = new FlagSet();
			gem.setId(MathUtil.parseInt(strs[offset + 1]));
			gem.setLabel(strs[offset + 3]);
			gem.setRating(MathUtil.parseInt(strs[offset + 4]));
			gem.setBonus(MathUtil.parseInt(strs[offset + 6]));
			gem.setExtra(MathUtil.parseInt(strs[offset + 7]));
			gem.setWeight(MathUtil.parseInt(strs[offset + 12]));
			gem.setCaption(strs[offset + 13]);
			gem.setTooltip(strs[offset + 14]);
			gem.setPriority(MathUtil.parseInt(strs[offset + 15]));
			gem.setFlags(MathUtil.parseInt(strs[offset + 16]));
			gem.setEnabled(true);
			detail.append(ItemText.describeDetail(gem, false));
		}

		return detail.toString();
	}

	/**
	 * Item rank 2, 3 and 5 become object types 1, 2 and 3, the same codes buildDetail switches on;
	 * any other rank sends 0. The payload is type, index, weight and note joined by "`B1!".
	 */
	public void accept(ItemData data) {
		pendingItem = data;
		Window.manager.showDialog(new DialogWindow("提交我的寄售品信息中", 1, this));
		int objtype = 0;
		if (data.getRank() == 2) {
			objtype = 1;
		} else if (data.getRank() == 3) {
			objtype = 2;
		} else if (data.getRank() == 5) {
			objtype = 3;
		}

		GameScreen.getNetwork().send(6500,
				String.valueOf(objtype) + "`B1!" + data.getIndex() + "`B1!" + data.getWeight() + "`B1!" + data.getNote());
	}

	/**
	 * Menu labels map to the same choices as keys 1 to 3; unmatched labels are ignored.
	 */
	public void onItemSelected(String item) {
		if (item.equals("装备")) {
			chooseByType(1);
		} else if (item.equals("宝石")) {
			chooseByType(2);
		} else if (item.equals("副将")) {
			chooseByType(3);
		}

	}
}
