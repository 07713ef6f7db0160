/*
 * Runs a recharge-card top-up screen with two tabs: a card form and a reward-description text. The
 * constructor and every tab switch call buildForm, which rebuilds the list items and soft-key
 * labels for the selected tab. Menu picks come back through onItemSelected and keep the card-type
 * and face-value fields paired. On submit, handlePointer checks the serial, the password and the
 * face value in turn. It then shows a waiting dialog and sends one separator-joined message over
 * the game network.
 */
package game.ui;

import app.core.ActionListener2;
import app.core.DialogWindow;
import app.core.Window;
import app.util.ResourceLoader;
import app.util.TextHelper;
import app.game.GameScreen;
import app.text.RichTextBlock;
import app.text.TextInputItem;

/**
 * 充值界面
 * 
 */
public class RechargeScreen extends ListScreen implements ActionListener2 {

    /**
     * 充值角色的信息
     */
    private RichTextBlock roleInfo;
    
    /**
     * 充值奖励信息
     */
    private RichTextBlock rewardInfo;
    /**
     * 充值奖励说明
     */
    private RichTextBlock payRewardView;
    /**
     * 充值卡类型
     */
    private TextInputItem cardTypeField;
    /**
     * 充值卡面额
     */
    private TextInputItem faceValueField;
    /**
     * 充值卡序列号
     */
    private TextInputItem serialField;
    /**
     * 充值卡密码
     */
    private TextInputItem passwordField;
    /**
     * 充值卡所属运营商
     */
    private String[] cardTypeNames = {"移动充值卡", "联通充值卡", "电信充值卡"};
    /**
     * 充值卡所属运营商代码
     */
    private int[] cardTypeIndexes = {0, 1, 4}; 
    /**
     * 充值面额
     */
    private String[][] faceValueLabels = {{"100元", "50元", "30元", "10元"}, 
                                        {"100元", "50元", "30元", "20元"},
                                        {"100元", "50元"}};
    /**
     * 充值面额对应的充值金额
     */
    private int[][] faceValueAmounts = {{100, 50, 30, 10}, 
                                        {100, 50, 30, 20},
                                        {100, 50}};
    
    /**
     * 构造函数
     * 
     * @param w
     */
    public RechargeScreen(Window w) {
        super(w, "充值中心", null);
        super.setLayoutMode(1 | 8);
        
        // 充值卡充值选项卡和奖励说明选项卡
        String[] tabItems = {"充值卡充值", "奖励说明"};
        // The tab labels must be set before buildForm, because buildForm branches on the selected
        // tab.
        super.setTabLabels(tabItems);
        
        // 信息表单
        buildForm();
        
        // 返回按钮
        super.setRightLabel("返回");
    }

    /**
     * 构建表单
     */
    private void buildForm() {
        // Items are cleared first so each rebuild replaces the previous tab's rows instead of
        // adding to them.
        super.clearItems();
        
        if (super.getSelectedTab() == 0) {
            StringBuffer buff = new StringBuffer();
            buff.append("充值角色：[c=ffff00]");
            buff.append(WorldScene.getPlayer().getLabel());
            buff.append("[/c]");
            buff.append(" ID:[c=ffff00]");
            buff.append(WorldScene.refreshLevel());
            buff.append("[/c]");
            // The text is built as a colour-tagged line holding the player's label and the value
            // WorldScene.refreshLevel() returns. Every block on this tab is 8 * 2 narrower than
            // the content width.
            roleInfo = new RichTextBlock(super.getContentWidth() - 8 * 2, buff.toString(), 1, false);
            
            // The fields start on the first card name and that row's first face value, so the pair
            // is valid before the user edits anything.
            cardTypeField = new TextInputItem("充值卡类型",
                    cardTypeNames[0], super.getContentWidth() - 8 * 2);
            faceValueField = new TextInputItem("充值卡面额",
                    faceValueLabels[0][0], super.getContentWidth() - 8 * 2); 
            // The serial and password fields take no initial text and use the same numeric
            // arguments (20, 0, false). The digit-only rule is enforced later, at submit time, not
            // here.
            serialField = new TextInputItem("充值卡序列号",
                    null, 20, 0, false, super.getContentWidth() - 8 * 2);
            passwordField = new TextInputItem("充值卡密码",
                    null, 20, 0, false, super.getContentWidth() - 8 * 2);
            
            StringBuffer buff2 = new StringBuffer();
            buff2.append("充值明细：100元充[i=3]r/z.hf[/i][n=9]10000[/n]");
            buff2.append("，50元充[i=3]r/z.hf[/i][n=9]5000[/n]");
            buff2.append("，30元充[i=3]r/z.hf[/i][n=9]3000[/n]");
            buff2.append(TextHelper.lineBreak);

            rewardInfo = new RichTextBlock(super.getContentWidth() - 8 * 2, buff2.toString(), 1, false);
            
            // 加入
            super.addItem(roleInfo);
            super.addItem(cardTypeField);       
            super.addItem(faceValueField);
            super.addItem(serialField);       
            super.addItem(passwordField);
            super.addItem(rewardInfo);
            
            super.setLeftLabel("提交");
            super.setCenterLabel("编辑");
        } else if (super.getSelectedTab() == 1) {
            // The second tab shows only the text loaded under the "payReward" key and clears the
            // left and centre labels, so that tab has no submit or edit action.
            payRewardView = new RichTextBlock(super.getContentWidth() - 8 * 2, ResourceLoader.getString("payReward"), 1, false);
            super.addItem(payRewardView);
            
            super.setLeftLabel(null);
            super.setCenterLabel(null);
        }
        
    }
    
    /**
     * 是否包含非数字字符
     * @param s
     * @return
     */
    private boolean hasNonDigit(String s) {
        // This scans every character and reports true at the first one outside '0'..'9'. An empty
        // string has no characters, so it yields false; callers test for null and empty before
        // calling it.
        char[] ss = s.toCharArray();
        for (int i = 0; i < ss.length; i++) {
            if (ss[i] < '0' || ss[i] > '9')
                return true;
        }
        return false;
    }
    
    /**
     * 获取选定的面额对应的充值金额
     * @param cardType
     * @param faceValue
     * @return 面额不匹配时为0
     */
    private int getCardValue(String cardType, String faceValue) {
        // cardTypeIndex picks the row, and the face-value label is matched against it. Example:
        // the second card name maps to code 1, so row 1 is searched, and "20元" matches at column
        // 3, returning 20. A label with no match gives 0, which the submit path rejects.
        for (int i = 0; i < faceValueLabels[cardTypeIndex(cardType)].length; i++) {
            if (faceValue.equals(faceValueLabels[cardTypeIndex(cardType)][i])) {
                return faceValueAmounts[cardTypeIndex(cardType)][i];
            }
        }
        return 0;
    }
    /**
     * 获取选择的充值卡对应的运营商代码
     * @param cardType
     * @return
     */
    private int cardTypeIndex(String cardType) {
        // The search uses exact string equality against the three names. An unrecognised type
        // falls back to 0, the same code as the first name.
        for (int i = 0; i < cardTypeNames.length; i++) {
            if (cardType.equals(cardTypeNames[i])) {
                return cardTypeIndexes[i];
            }
        }
        return 0;
    }
    /**
     * 处理事件
     * 
     * @param action
     * @param code
     */
    public void handlePointer(int action, int code) {
        // 拦截默认动作
        if (isPopupShown()) {
            // While a popup is open, every event goes to the base class, so menu navigation never
            // triggers submit or edit.
            super.handlePointer(action, code);
            return;
        }
        
        //在选项卡改变时重构表单
        if (code == 2 || code == 5) {
            // The base class handles the event first, so the selected tab is already updated when
            // buildForm reads it.
            super.handlePointer(action, code);
            // 重建表单
            buildForm();
            return;
        } else if (code == 1 || code == 6) {
            super.handlePointer(action, code);
            return;
        }
        
        // 按钮操作
        if (super.getSelectedTab() == 0) {
            // The checks run in order (serial present, serial digits, password present, password
            // digits, face value known). Each failure shows a dialog and returns, so nothing is
            // sent until all pass.
            if (action == Window.getSoftKeyLeft()) {// 提交
                if (serialField.getText() == null || serialField.getText().equals("")) {
                    Window.manager.showDialog(new DialogWindow("请输入卡号", (byte)11, this));
                    return;
                } else if (hasNonDigit(serialField.getText())) {
                    Window.manager.showDialog(new DialogWindow("输入的卡号不正确，请重新输入", (byte)11, this));
                    return;
                }
                if (passwordField.getText() == null || passwordField.getText().equals("")) {
                    Window.manager.showDialog(new DialogWindow("请输入卡密码", (byte)11, this));
                    return;
                } else if (hasNonDigit(passwordField.getText())) {
                    Window.manager.showDialog(new DialogWindow("输入的卡密码不正确，请重新输入", (byte)11, this));
                    return;
                }
                // getCardValue returns 0 for an unmatched pair, so 0 serves as the rejection
                // signal here.
                int cardValue = getCardValue(cardTypeField.getText(), faceValueField.getText());
                if (cardValue == 0) {
                    Window.manager.showDialog(new DialogWindow("您选择的充值卡类型不正确，请重新选择", (byte)11, this));
                    return;
                }
                
                // 发送充值信息
                Window.manager.showDialog(new DialogWindow("充值卡信息提交中，请稍候", (byte) 1,
                            this));
                
                // 卡号`B1!密码`B1!点数`B1!场景编号`B1!运营商代码
                GameScreen.getNetwork().send(
                        918,serialField.getText() + "`B1!"
                                        + passwordField.getText() + "`B1!"
                                        + cardValue + "`B1!"
                                        + GameScreen.sceneId+ "`B1!"
                                        + cardTypeIndex(cardTypeField.getText()));
                
            } else if (code == 8) {// 编辑卡信息
                
                // Editing the card-type row opens a menu of all card names. The chosen name comes
                // back through onItemSelected.
                if (super.getSelectedItem() == cardTypeField) {
                    super.showMenu(cardTypeNames);
                    
                    super.handlePointer(action, code);
                } else if (super.getSelectedItem() == faceValueField){
                    // The face-value menu is built from the row for the current card type, so it
                    // offers only labels that getCardValue can match.
                    super.showMenu(faceValueLabels[cardTypeIndex(cardTypeField.getText())]);
                
                    super.handlePointer(action, code);
                } else
                    super.getSelectedItem().onKey(action, code);
            } 
        } 
        // This check sits outside the tab branches, so the right soft key returns to the parent
        // screen from either tab.
        if (action == Window.getSoftKeyRight()) {// 关闭窗口
            Window.manager.pushPanel(parent);
        }
    }
    
    /**
     * 显示错误
     * 
     * @param e
     */
    private void showError(String e) {
        Window.manager.showDialog(new DialogWindow(e, (byte) 11, this));
    }

    /**
     * 列表选项被选中事件
     * 
     * @param item
     */
    public void onItemSelected(String item) {
        // Card names and face-value labels share no strings, so a name match alone tells which
        // menu produced the item.
        if (isCardType(item)) {
            cardTypeField.setText(item);
            // A new card type resets the face value to the first label of that type's row. For
            // example, picking the second name sets "100元", which keeps the pair one that
            // getCardValue can price.
            faceValueField.setText(faceValueLabels[cardTypeIndex(item)][0]);
        } else {
            faceValueField.setText(item);
        }
    }

    private boolean isCardType(String item) {
        for (int i = 0; i < cardTypeNames.length; i++) {
            if (item.equals(cardTypeNames[i])) {
                return true;
            }
        }
        return false;
    }
    /**
     * 对话框按钮事件
     * 
     * @param type
     * @param action
     */
    public void onDialogResult(int type, int action) {
    }

    /**
     * 接收消息
     * 
     * @param type
     * @param param
     */
    public void onMessage(int type, Object param) {

    }

    /**
     * 对话框自定义事件
     * 
     * @param type
     * @param action
     * @param param
     */
    public void onDialogEvent(int type, int action, Object param) {
        
    }

    
}
