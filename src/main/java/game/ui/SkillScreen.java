/*
 * Lists each deputy role from GameScreen.deputyList as a header row followed by skill rows, and
 * turns the selected row into skill-learning, skill-upgrade or profession-change actions.
 * buildSkillList fills the list, attaching the role as payload on every row and marking headers
 * with rank 3. updateCommands reads the selected row to set the soft-key labels. handlePointer and
 * onDialogResult then pick an action by comparing those label texts and by the row's count and
 * index, sending requests through GameScreen.getNetwork(). Messages 392 or 381 rebuild the list
 * and labels.
 */
package game.ui;

import app.core.ActionListener2;
import app.core.DialogWindow;
import app.core.Window;
import app.game.GameScreen;
import app.text.Divider;
import app.text.ItemData;
import app.util.TextHelper;
import game.sprite.CharacterRole;

public class SkillScreen extends ListScreen implements ActionListener2 {

    /**
     * Sets layout mode 8, then builds the list before calling updateCommands, because the labels
     * depend on which row is selected.
     */
    public SkillScreen(Window alert1, String s, String s1) {
        super(alert1, s, s1);
        super.setLayoutMode(8);
        buildSkillList();

        updateCommands();
    }

    /**
     * Rows per role depend on rank, level and armor. With rank below 5, level below 10 gives one
     * skill row and level above 10 gives two. Level exactly 10, or rank 5 and above, adds no rows
     * at all. Armor below 10 shows fixed placeholder text; otherwise the rows describe the role's
     * sprites.
     */
    private void buildSkillList() {
        super.clearItems();

        // Display numbers count only roles that get a header, so the visible numbering stays
        // consecutive even when a role is skipped.
        int index = 0;
        for (int i = 0; i < GameScreen.deputyList.size(); i++) {
            CharacterRole CharacterRole1 = (CharacterRole) GameScreen.deputyList.getValue(i);

            StringBuffer buffer = new StringBuffer();
            if (CharacterRole1.getRank() < 5) {
                if (CharacterRole1.getLevel() < 10) {

                    // Armor below 10 gives a single fixed skill row with no index or count, so
                    // updateCommands offers no center label on it.
                    if (CharacterRole1.getArmor() < 10) {
                        buffer.append(" [c=ccb204]");
                        buffer.append(index + 1);
                        index++;
                        buffer.append(".");
                        buffer.append("[/c]");
                        // Male roles get an [m] tag; other roles get two spaces in its place.
                        if (CharacterRole1.isMale()) {
                            buffer.append("[m]top[/m]");
                        } else {
                            buffer.append("  ");
                        }

                        buffer.append(new StringBuffer().append("[i=3]").append(CharacterRole1.getImagePath()).append("[/i]").toString());
                        buffer.append("[c=ffff00]");
                        buffer.append(CharacterRole1.getLabel());
                        buffer.append("[/c]");
                        buffer.append(TextHelper.rankTag(CharacterRole1.getRank()));
                        buffer.append("[l]");
                        // Level and armor go inside [l] tags as "level,armor,", e.g. level 7 and
                        // armor 3 give "7,3,".
                        buffer.append(new StringBuffer().append(CharacterRole1.getLevel()).append(",").append(CharacterRole1.getArmor()).append(",").toString());
                        buffer.append("[/l]");


                        ItemData listItem = new ItemData(this.getContentWidth() - 16, buffer.toString(), 1, true);
                        // Rank 3 marks the role's header row; updateCommands treats any row not
                        // set to rank 3 as a skill row.
                        listItem.setRank(3);
                        // Every row of a role carries the same CharacterRole payload, so any of
                        // them can drive the actions.
                        listItem.setPayload(CharacterRole1);


                        super.addItem(listItem);

                        StringBuffer buffer4 = new StringBuffer();
                        buffer4.append("[c=eeff7e]<\u6280>[/c][c=aaaaaa]\u6ee110\u7ea7\u53ef\u5b66[/c]");
                        ItemData listItem2 = new ItemData(this.getContentWidth() - 16, buffer4.toString(), 1, true);
                        listItem2.updateIndent();
                        listItem2.setPayload(CharacterRole1);

                        super.addItem(listItem2);


                    } else
                    {
                        buffer.append(" [c=ccb204]");
                        buffer.append(index + 1);
                        index++;
                        buffer.append(".");
                        buffer.append("[/c]");
                        if (CharacterRole1.isMale()) {
                            buffer.append("[m]top[/m]");
                        } else {
                            buffer.append("  ");
                        }

                        buffer.append(new StringBuffer().append("[i=3]").append(CharacterRole1.getImagePath()).append("[/i]").toString());
                        buffer.append("[c=ffff00]");
                        buffer.append(CharacterRole1.getLabel());
                        buffer.append("[/c]");
                        buffer.append(TextHelper.rankTag(CharacterRole1.getRank()));
                        buffer.append("[l]");
                        buffer.append(new StringBuffer().append(CharacterRole1.getLevel()).append(",").append(CharacterRole1.getArmor()).append(",").toString());
                        buffer.append("[/l]");


                        ItemData listItem = new ItemData(this.getContentWidth() - 16, buffer.toString(), 1, true);
                        listItem.setRank(3);
                        listItem.setPayload(CharacterRole1);


                        super.addItem(listItem);

                        StringBuffer buffer3 = new StringBuffer();
                        // A null sprite array, an empty one, or a null first entry all produce the
                        // same empty-skill text.
                        if ((CharacterRole1.getSprites() == null) || (CharacterRole1.getSprites().length == 0) || (CharacterRole1.getSprites()[0] == null)) {
                            buffer3.append("[c=eeff7e]<\u6280>[/c][c=aaaaaa]\u65e0[/c]");
                        } else
                        {
                            buffer3.append("[c=eeff7e]<\u6280>[/c][c=00ff00]");
                            // A sprite score of 1 adds an extra prefix before the level text.
                            if (CharacterRole1.getSprites()[0].getScore() == 1) {
                                buffer3.append("\u5316\u5883");
                            }

                            // numerals is indexed by lives - 1, so lives 2 reads numerals[1]. For
                            // the lookup to stay in range, lives must be at least 1 and no larger
                            // than the table's length.
                            buffer3.append(new StringBuffer().append(GameScreen.numerals[(CharacterRole1.getSprites()[0].getLives() - 1)]).append("\u7ea7").append(CharacterRole1.getSprites()[0].getLevel()).toString());
                            buffer3.append(new StringBuffer().append("(").append(CharacterRole1.getSprites()[0].getSpeed()).append("\u719f)").toString());
                            buffer3.append("[/c]");
                        }


                        ItemData listItem1 = new ItemData(this.getContentWidth() - 16, buffer3.toString(), 1, true);
                        if ((CharacterRole1.getSprites() != null) && (CharacterRole1.getSprites().length > 0) && (CharacterRole1.getSprites()[0] != null)) {
                            // Only rows backed by a sprite get index = sprite level and count = 1.
                            // Count 1 is what makes updateCommands offer the upgrade label, and
                            // what the left-key dialog choice checks.
                            listItem1.setIndex(CharacterRole1.getSprites()[0].getLevel());
                            listItem1.setCount(1);
                        }


                        listItem1.updateIndent();
                        listItem1.setPayload(CharacterRole1);

                        super.addItem(listItem1);

                    }


                } else
                {
                    // Level exactly 10 fails both this test and the earlier one, so the role gets
                    // no rows, only its divider.
                    if ((CharacterRole1.getLevel() > 10)) {
                        if (CharacterRole1.getArmor() < 10) {
                            buffer.append(" [c=ccb204]");
                            buffer.append(index + 1);
                            index++;
                            buffer.append(".");
                            buffer.append("[/c]");
                            if (CharacterRole1.isMale()) {
                                buffer.append("[m]top[/m]");
                            } else {
                                buffer.append("  ");
                            }

                            buffer.append(new StringBuffer().append("[i=3]").append(CharacterRole1.getImagePath()).append("[/i]").toString());
                            buffer.append("[c=ffff00]");
                            buffer.append(CharacterRole1.getLabel());
                            buffer.append("[/c]");
                            buffer.append(TextHelper.rankTag(CharacterRole1.getRank()));
                            buffer.append("[l]");
                            buffer.append(new StringBuffer().append(CharacterRole1.getLevel()).append(",").append(CharacterRole1.getArmor()).append(",").toString());
                            buffer.append("[/l]");


                            ItemData listItem = new ItemData(this.getContentWidth() - 16, buffer.toString(), 1, true);
                            listItem.setRank(3);
                            listItem.setPayload(CharacterRole1);


                            super.addItem(listItem);

                            // Armor below 10 at this level gives two fixed placeholder rows
                            // numbered 1 and 2.
                            for (int j = 0; j < 2; j++) {
                                StringBuffer buffer4 = new StringBuffer();
                                buffer4.append(new StringBuffer().append("[c=eeff7e]<\u6280").append(j + 1).append(">[/c][c=aaaaaa]\u6ee110\u7ea7\u53ef\u5b66[/c]").toString());
                                ItemData listItem2 = new ItemData(this.getContentWidth() - 16, buffer4.toString(), 1, true);
                                listItem2.updateIndent();
                                listItem2.setPayload(CharacterRole1);


                                super.addItem(listItem2);
                            }
                        } else
                        {
                            buffer.append(" [c=ccb204]");
                            buffer.append(index + 1);
                            index++;
                            buffer.append(".");
                            buffer.append("[/c]");
                            if (CharacterRole1.isMale()) {
                                buffer.append("[m]top[/m]");
                            } else {
                                buffer.append("  ");
                            }

                            buffer.append(new StringBuffer().append("[i=3]").append(CharacterRole1.getImagePath()).append("[/i]").toString());
                            buffer.append("[c=ffff00]");
                            buffer.append(CharacterRole1.getLabel());
                            buffer.append("[/c]");
                            buffer.append(TextHelper.rankTag(CharacterRole1.getRank()));
                            buffer.append("[l]");
                            buffer.append(new StringBuffer().append(CharacterRole1.getLevel()).append(",").append(CharacterRole1.getArmor()).append(",").toString());
                            buffer.append("[/l]");


                            ItemData listItem = new ItemData(this.getContentWidth() - 16, buffer.toString(), 1, true);
                            listItem.setRank(3);
                            listItem.setPayload(CharacterRole1);


                            super.addItem(listItem);

                            // A null sprite array gives two empty rows. Otherwise slot l is filled
                            // only if the array has at least l + 1 entries and that entry is
                            // non-null, so a one-element array gives a filled first row and an
                            // empty second row.
                            if (CharacterRole1.getSprites() == null) {
                                for (int k = 0; k < 2; k++) {
                                    StringBuffer buffer3 = new StringBuffer();
                                    buffer3.append(new StringBuffer().append("[c=eeff7e]<\u6280").append(k + 1).append(">[/c][c=aaaaaa]\u65e0[/c]").toString());
                                    ItemData listItem1 = new ItemData(this.getContentWidth() - 16, buffer3.toString(), 1, true);
                                    listItem1.updateIndent();
                                    listItem1.setPayload(CharacterRole1);


                                    super.addItem(listItem1);
                                }
                            } else
                            {
                                for (int l = 0; l < 2; l++) {
                                    StringBuffer buffer1 = new StringBuffer();
                                    if ((CharacterRole1.getSprites().length >= l + 1) && (CharacterRole1.getSprites()[l] != null)) {
                                        buffer1.append(new StringBuffer().append("[c=eeff7e]<\u6280").append(l + 1).append(">[/c][c=00ff00]").toString());
                                        if (CharacterRole1.getSprites()[l].getScore() == 1) {
                                            buffer1.append("\u5316\u5883");
                                        }

                                        buffer1.append(new StringBuffer().append(GameScreen.numerals[(CharacterRole1.getSprites()[l].getLives() - 1)]).append("\u7ea7").append(CharacterRole1.getSprites()[l].getLevel()).toString());
                                        buffer1.append(new StringBuffer().append("(").append(CharacterRole1.getSprites()[l].getSpeed()).append("\u719f)").toString());
                                        buffer1.append("[/c]");
                                    } else
                                    {
                                        buffer1.append(new StringBuffer().append("[c=eeff7e]<\u6280").append(l + 1).append(">[/c][c=aaaaaa]\u65e0[/c]").toString());
                                    }


                                    ItemData listItem2 = new ItemData(this.getContentWidth() - 16, buffer1.toString(), 1, true);
                                    // The same bounds test is repeated here, so only filled rows
                                    // receive an index and count.
                                    if ((CharacterRole1.getSprites() != null) && (CharacterRole1.getSprites().length > l) && (CharacterRole1.getSprites()[l] != null)) {
                                        listItem2.setIndex(CharacterRole1.getSprites()[l].getLevel());
                                        listItem2.setCount(1);
                                    }


                                    listItem2.updateIndent();
                                    listItem2.setPayload(CharacterRole1);


                                    super.addItem(listItem2);
                                }
                            }


                        }
                    }
                }
            }

            // A divider follows every role except the last, including roles that added no rows.
            if (i < GameScreen.deputyList.size() - 1) {
                super.addItem(new Divider(2, 6, this.getContentWidth() - 12));
            }
        }
    }

    /**
     * Sets the right label every time. When the selected item is not ItemData (a divider, or
     * nothing selected), it returns and leaves the left and center labels as they were.
     */
    private void updateCommands() {
        super.setRightLabel("返回");
        if (!(super.getSelectedItem() instanceof ItemData)) {
            return;
        }
        ItemData listItem1 = (ItemData) super.getSelectedItem();
        CharacterRole CharacterRole1 = (CharacterRole) listItem1.getPayload();

        // Header rows choose between two left labels by level (above 10 or not) and clear the
        // center label. Skill rows always get the learning label, and get the upgrade center label
        // only when count is 1.
        if (listItem1.getRank() == 3) {
            if (CharacterRole1.getLevel() > 10) {
                super.setLeftLabel("\u66f4\u6362\u804c\u4e1a");
            } else
            {
                super.setLeftLabel("\u5b66\u65b0\u6280\u80fd");
            }

            super.setCenterLabel(null);
        } else
        {
            super.setLeftLabel("\u5b66\u65b0\u6280\u80fd");
            if (listItem1.getCount() == 1) {
                super.setCenterLabel("\u5347\u7ea7\u6280\u80fd");
            } else
            {
                super.setCenterLabel(null);
            }

        }


    }

    /**
     * The left soft key is tested first, against key. Otherwise type 8 triggers the upgrade, and
     * every other event goes to the superclass list handling.
     */
    public void handlePointer(int key, int type) {

        if (key == Window.getSoftKeyLeft()) {
            // The selected item is cast to ItemData, and the action then follows the left label
            // that updateCommands set for that row.
            ItemData listItem = (ItemData) super.getSelectedItem();
            CharacterRole CharacterRole1 = (CharacterRole) listItem.getPayload();
            if ((super.getLeftLabel() != null) && (super.getLeftLabel().equals("\u5b66\u65b0\u6280\u80fd"))) {
                // Roles with attack bonus 1, or rows that already hold a skill (count 1), get the
                // longer confirmation text. Both dialogs use type 19, which onDialogResult acts
                // on.
                if ((CharacterRole1.getAttackBonus() == 1) || (listItem.getCount() == 1)) {

                    Window.manager.showDialog(new DialogWindow("\u82b1\u8d39[i=3]r/z.hf[/i][n=9]50[/n]\u5b66\u4e60\u65b0\u6280\u80fd\u5c06\u6e05\u7a7a\u539f\u6709\u6280\u80fd\u7684\u719f\u7ec3\u5ea6", 19, this));
                } else
                {
                    Window.manager.showDialog(new DialogWindow("\u662f\u5426\u8981\u5b66\u4e60\u6280\u80fd\uff1f", 19, this));
                }

            } else

            {
                if ((super.getLeftLabel() != null) && (super.getLeftLabel().equals("\u66f4\u6362\u804c\u4e1a"))) {
                    // Profession change opens an InputForm seeded with the role's step, a prompt
                    // built from its label, level and armor, and its id as text. It is pushed as a
                    // panel rather than shown as a dialog.
                    InputForm chooseDialog = new InputForm(this, CharacterRole1.getStep(), new StringBuffer().append("\u9009\u62e9[c=ffff00]").append(CharacterRole1.getLabel()).append("[/c][l]").append(CharacterRole1.getLevel()).append(",").append(CharacterRole1.getArmor()).append(",[/l]\u8981\u66f4\u6362\u7684\u804c\u4e1a").append(TextHelper.lineBreak).append("\u66f4\u6362\u804c\u4e1a\u5c06\u6e05\u7a7a\u6280\u80fd").toString(), String.valueOf(CharacterRole1.getId()), 14);
                    Window.manager.pushPanel(chooseDialog);

                }

            }

        } else if (type == 8)
        {
            // Sends request 674 as "id`B1!index", where index is the sprite level stored on the
            // row; role 12 with a level-3 skill sends "12`B1!3".
            if ((super.getCenterLabel() != null) && (super.getCenterLabel().equals("\u5347\u7ea7\u6280\u80fd"))) {
                ItemData listItem1 = (ItemData) super.getSelectedItem();
                CharacterRole CharacterRole1 = (CharacterRole) listItem1.getPayload();
                Window.manager.showDialog(new DialogWindow("\u63d0\u4ea4\u5347\u7ea7\u8bf7\u6c42\u4e2d", 1, this));
                GameScreen.getNetwork().send(674, new StringBuffer().append(String.valueOf(CharacterRole1.getId())).append("`B1!").append(listItem1.getIndex()).toString());
            }

        } else
        {

            super.handlePointer(key, type);
            // After the list moves the selection on types 1 and 6, the labels are refreshed to
            // match the new row.
            if ((type == 1) || (type == 6)) {
                updateCommands();
            }
        }


    }

    /**
     * Only type 19 confirmations accepted with the left soft key act. Attack bonus 0 sends 673
     * with just the role id; any other value sends 675 with "id`B1!index" for the selected row.
     */
    public void onDialogResult(int i, int key) {

        if (i == 19) {
            if (key == Window.getSoftKeyLeft()) {
                ItemData listItem = (ItemData) super.getSelectedItem();
                CharacterRole CharacterRole1 = (CharacterRole) listItem.getPayload();
                Window.manager.showDialog(new DialogWindow("\u63d0\u4ea4\u5347\u7ea7\u8bf7\u6c42\u4e2d", 1, this));
                if (CharacterRole1.getAttackBonus() == 0) {
                    GameScreen.getNetwork().send(673, String.valueOf(CharacterRole1.getId()));
                } else
                {
                    GameScreen.getNetwork().send(675, new StringBuffer().append(String.valueOf(CharacterRole1.getId())).append("`B1!").append(listItem.getIndex()).toString());
                }

            }

        }

    }

    /**
     * This screen does not use dialog events.
     */
    public void onDialogEvent(int i, int key, Object object) {
    }

    /**
     * Messages 392 and 381 rebuild the rows from deputyList and then reset the labels, since the
     * old rows were cleared.
     */
    public void onMessage(int i, Object object) {
        if ((i == 392) || (i == 381)) {
            buildSkillList();
            updateCommands();
        }

    }
}
