/*
 * Shows a form of seven game-option groups, each backed by its own boolean array, and writes the
 * choices back to GameScreen.player when the left softkey is pressed. The constructor seeds each
 * array from the player's stored values before buildItems creates the rows, so each group opens
 * with its current setting marked. Each row is handed its group's array, and saveSettings later
 * scans those same arrays for the chosen index. On save, two values are sent to the server, the
 * config is stored locally and the screen returns to its parent.
 */
package game.ui;

import app.core.Window;
import app.text.Divider;
import app.text.TextBlock;
import app.text.TextLabel;
import app.text.ToggleItem;
import app.util.ResourceStore;
import app.game.GameScreen;

public class GameSettingsForm extends ListScreen {

    /* ── Option labels ──────────────────────────────────────────────────────── */
    private final String[] recvMsgOptions      = {"接收", "不接收"};
    private final String[] partnerDisplayOptions = {"不显示", "简化显示", "完整显示", "进城隐藏"};
    private final String[] playerDisplayOptions  = {"只显示我<最快>", "显示我和npc", "显示我和其他玩家", "显示所有人"};
    private final String[] fastHealModes         = {"普通模式", "节约模式"};
    private final String[] deputyDisplayOptions  = {"显示其他玩家副将", "不显示其他玩家副将"};

    /* ── Selection arrays ───────────────────────────────────────────────────── */
    private boolean[] recvMsgSelected;
    /**
     * One flag per option in each group; saveSettings takes the first true index of an array as
     * that group's choice.
     */
    private boolean[] recvMailSelected;
    private boolean[] playerCountSelected;
    private boolean[] deputyInfoSelected;
    private boolean[] playerShowSelected;
    private boolean[] fastHealSelected;
    private boolean[] deputyShowSelected;

    /* ── Constructor ────────────────────────────────────────────────────────── */
    public GameSettingsForm(Window parent) {
        super(parent, "游戏设置", null);
        super.setLayoutMode(8);
        super.setLeftLabel("保存");
        super.setCenterLabel("选择");
        super.setRightLabel("返回");

        // Each array is sized from its option list and one entry is set from the stored player
        // value; a stored value outside 0..length-1 makes this store throw
        // ArrayIndexOutOfBoundsException, so the getters must return a valid index.
        recvMsgSelected = new boolean[recvMsgOptions.length];
        recvMsgSelected[GameScreen.player.getLevel()] = true;

        recvMailSelected = new boolean[recvMsgOptions.length];
        recvMailSelected[GameScreen.player.getExperience()] = true;

        // The player-count group is sized from GameScreen.levelSteps instead of a local label
        // array, and its rows take their text from that array too.
        playerCountSelected = new boolean[GameScreen.levelSteps.length];
        playerCountSelected[GameScreen.player.getTier()] = true;

        deputyInfoSelected = new boolean[partnerDisplayOptions.length];
        deputyInfoSelected[GameScreen.player.getMode()] = true;

        playerShowSelected = new boolean[playerDisplayOptions.length];
        playerShowSelected[GameScreen.player.getSlots()] = true;

        fastHealSelected = new boolean[fastHealModes.length];
        fastHealSelected[GameScreen.player.getCost()] = true;

        deputyShowSelected = new boolean[deputyDisplayOptions.length];
        deputyShowSelected[GameScreen.player.getBonus()] = true;

        // Rows are built only after every selection array exists, because each ToggleItem is
        // handed its group's array.
        buildItems();
    }

    /* ── Build all setting rows ─────────────────────────────────────────────── */
    private void buildItems() {
        // The note is 20 pixels narrower than the content; the groups follow in the order name
        // display, player count, other players' deputies, own deputy info, messages, mail and
        // quick heal.
        super.addItem(new TextLabel(0x00FF00,
            "注：显示名字、玩家数量和出战副将，这三项显示的内容越少游戏运行速度越快。",
            super.getContentWidth() - 20));

        super.addItem(new TextBlock("* 人物名字显示设置：", super.getContentWidth()));
        // Each ToggleItem gets its option index and the group's shared array, which is how
        // saveSettings later learns the choice.
        for (int i = 0; i < playerDisplayOptions.length; i++)
            super.addItem(new ToggleItem(playerDisplayOptions[i], i, playerShowSelected, super.getContentWidth()));

        super.addItem(new Divider(1, 6, super.getContentWidth() - 12));

        super.addItem(new TextBlock("* 场景玩家显示数量：", super.getContentWidth()));
        // Rows are made for levelSteps[0] and levelSteps[1], each labelled with the step value
        // itself.
        for (int i = 0; i < 2; i++)
            super.addItem(new ToggleItem(String.valueOf(GameScreen.levelSteps[i]), i, playerCountSelected, super.getContentWidth()));

        super.addItem(new Divider(1, 6, super.getContentWidth() - 12));

        super.addItem(new TextBlock("* 其他玩家随行副将显示设置：", super.getContentWidth()));
        for (int i = 0; i < deputyDisplayOptions.length; i++)
            super.addItem(new ToggleItem(deputyDisplayOptions[i], i, deputyShowSelected, super.getContentWidth()));

        super.addItem(new Divider(1, 6, super.getContentWidth() - 12));
        super.addItem(new TextBlock("我的副将信息显示方式：", super.getContentWidth()));
        for (int i = 0; i < partnerDisplayOptions.length; i++)
            super.addItem(new ToggleItem(partnerDisplayOptions[i], i, deputyInfoSelected, super.getContentWidth()));

        super.addItem(new Divider(1, 6, super.getContentWidth() - 12));
        super.addItem(new TextBlock("是否接受陌生人消息？", super.getContentWidth()));
        for (int i = 0; i < recvMsgOptions.length; i++)
            super.addItem(new ToggleItem(recvMsgOptions[i], i, recvMsgSelected, super.getContentWidth()));

        super.addItem(new Divider(1, 6, super.getContentWidth() - 12));
        super.addItem(new TextBlock("是否接受陌生人邮件？", super.getContentWidth()));
        // Mail reuses the message labels but is bound to recvMailSelected, so the two answers stay
        // independent.
        for (int i = 0; i < recvMsgOptions.length; i++)
            super.addItem(new ToggleItem(recvMsgOptions[i], i, recvMailSelected, super.getContentWidth()));

        super.addItem(new Divider(1, 6, super.getContentWidth() - 12));
        super.addItem(new TextBlock("快捷吃药模式：", super.getContentWidth()));
        for (int i = 0; i < fastHealModes.length; i++)
            super.addItem(new ToggleItem(fastHealModes[i], i, fastHealSelected, super.getContentWidth()));
    }

    /* ── Save settings ──────────────────────────────────────────────────────── */
    private void saveSettings() {
        // flags packs the message choice into bit 0 and the mail choice into bit 1; for example,
        // 不接收 for both gives 1 | (1 << 1) = 3, and 接收 for both gives 0.
        int flags       = 0;
        // Holds the chosen levelSteps value rather than its index, and stays 0 if no count entry
        // is true.
        int tmpPlayerCount = 0;

        // Each loop stops at the first true entry; if a group has none, its setter is not called
        // and the player keeps the old value.
        for (int i = 0; i < recvMsgSelected.length; i++) {
            if (recvMsgSelected[i]) { flags |= i; GameScreen.player.setLevel(i); break; }
        }
        for (int i = 0; i < recvMailSelected.length; i++) {
            if (recvMailSelected[i]) { flags |= i << 1; GameScreen.player.setExperience(i); break; }
        }
        for (int i = 0; i < playerCountSelected.length; i++) {
            if (playerCountSelected[i]) { tmpPlayerCount = GameScreen.levelSteps[i]; GameScreen.player.setTier(i); break; }
        }
        for (int i = 0; i < deputyInfoSelected.length; i++) {
            if (deputyInfoSelected[i]) { GameScreen.player.setStars(i); break; }
        }
        for (int i = 0; i < playerShowSelected.length; i++) {
            if (playerShowSelected[i]) { GameScreen.player.setSlots(i); break; }
        }
        for (int i = 0; i < fastHealSelected.length; i++) {
            if (fastHealSelected[i]) { GameScreen.player.setCost(i); break; }
        }
        for (int i = 0; i < deputyShowSelected.length; i++) {
            if (deputyShowSelected[i]) { GameScreen.player.setBonus(i); break; }
        }

        // The packed flags and the player count go to the server as decimal strings before
        // ResourceStore.saveConfig stores the player locally.
        GameScreen.getNetwork().send(1501, String.valueOf(flags));
        GameScreen.getNetwork().send(1502, String.valueOf(tmpPlayerCount));
        ResourceStore.saveConfig(GameScreen.player);
    }

    /* ── Input handling ─────────────────────────────────────────────────────── */
    @Override
    public void handlePointer(int keyCode, int action) {
        // The base class handles the key first, so list movement happens before this screen's own
        // checks.
        super.handlePointer(keyCode, action);

        // Saving runs before the panel switch, so the player values are updated by the time this
        // screen is left.
        if (keyCode == Window.getSoftKeyLeft()) {
            // Save and return
            saveSettings();
            Window.manager.pushPanel(super.parent);
        } else {
            // Other keys reach the focused row's onKey only for action 8; all other actions are
            // left to the base handling above.
            if (action == 8) {
                super.getSelectedItem().onKey(keyCode, action);
            }
        }
    }
}
