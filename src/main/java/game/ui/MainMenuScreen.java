/*
 * Draws a 3-by-4 grid menu of twelve entries centred on screen and opens the chosen entry. The
 * constructor sizes the cells from font metrics and centres the grid. paintContent draws the grid
 * from those fields, selectedIndex7 and the inherited frame counter. handlePointer moves
 * selectedIndex7 with wrap-around or jumps to an entry by shortcut, then calls openMenuItem.
 * openMenuItem pushes a screen onto Window.manager, or shows a dialog when a precondition fails.
 */
package game.ui;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

import app.core.ActionListener2;
import app.core.DialogWindow;
import app.core.Window;
import app.game.GameScreen;
import app.util.ResourceLoader;
import app.util.TextHelper;

public class MainMenuScreen extends ListScreen implements ActionListener2 {
	/**
	 * Entry i is drawn at column i % 3 and row i / 3, and its position must match the case numbers
	 * in openMenuItem.
	 */
	private String[] menuItems = { 
			"1.属性",  
			"2.地图", 
			"3.好友", 
			"4.物品", 
			"5.排行", 
			"6.邮包", 
			"7.副将", 
			"8.宝库", 
			"9.任务", 
			"*.发言", 
			"0.频道", 
			"#.简聊"
	};
	private int gridX;     //left of Menu container
	private int gridY;     //top of container
	private int gridWidth;
	private int gridHeight;
	private int cellWidth; //width of element cell(2 char and border)
	private int cellHeight;
	/**
	 * Index of the highlighted cell, kept within 0..11; it starts at 0, so the first entry is
	 * highlighted when the menu opens.
	 */
	private int selectedIndex7;
	
	public MainMenuScreen(Window parent) {
		super(parent, null, null);

		// The sample label has the same shape as every entry (symbol, dot, two characters); the
		// 3px side padding here matches the x offset used in drawString.
		cellWidth = TextHelper.stringWidth("1.好友") + 3 * 2  + Window.textOffset * 2;  
		// The 2px vertical padding matches the y offset used when the labels are drawn.
		cellHeight = TextHelper.fontHeight + 2*2 + Window.textOffset * 2;  
		//3列4行
		gridWidth = cellWidth*3 + 2 + 8;
		// Three or four cells, plus 1px separators between them, plus a 4px border on each side;
		// with cellHeight 20, height = 80 + 3 + 8 = 91.
		gridHeight = cellHeight*4 + 3 + 8;
		
		//左上坐标
		gridX = (Window.getScreenWidth() - gridWidth) / 2;
		// Centres the grid; if it is larger than the screen, gridX or gridY goes negative.
		gridY = (Window.getScreenHeight() - gridHeight) / 2;
		
		//show buttons
		super.setRightLabel("返回");
		super.setLeftLabel("选择");
	}
	
	public void paintContent(Graphics g) {
		// Painting order: the parent screen, then a full-screen tile, then the container, so the
		// menu sits on top.
		parent.paintContent(g);
		
		//draw graph ------------------------------
		ResourceLoader.drawTiled(g, 0, 0, Window.getScreenWidth(), Window.getScreenHeight(), "back_b");
		
		//draw Main Menu ui elements
		//ui container with border and fill.
		ResourceLoader.drawTiled(g, gridX, gridY, gridWidth, gridHeight, "back_r_2");
		// Four nested 1px rectangles, each inset one more pixel, fill the 4px border reserved in
		// gridWidth and gridHeight.
		g.setColor(7346184);
		g.drawRect( gridX, gridY, gridWidth - 1, gridHeight - 1 );
		g.setColor(0xf8e868);
		g.drawRect( gridX + 1, gridY + 1, gridWidth - 3, gridHeight - 3 );
		g.setColor(0x882820);
		g.drawRect( gridX + 2, gridY + 2, gridWidth - 5, gridHeight - 5 );
		g.setColor(0xa2623b);
		g.drawRect( gridX + 3, gridY + 3, gridWidth - 7, gridHeight - 7 );
		
		//ui container corner
		g.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(), Window.frameCornerImage.getHeight() , Sprite.TRANS_MIRROR_ROT180, gridX-1,gridY + gridHeight - 13, Graphics.LEFT|Graphics.BOTTOM);
		g.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(), Window.frameCornerImage.getHeight() , Sprite.TRANS_ROT270, gridX+13, gridY + gridHeight+1, Graphics.LEFT|Graphics.BOTTOM );
		g.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(), Window.frameCornerImage.getHeight() , Sprite.TRANS_ROT180, gridX+gridWidth+1,gridY+gridHeight-13, Graphics.RIGHT|Graphics.BOTTOM);
		g.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(), Window.frameCornerImage.getHeight() , Sprite.TRANS_MIRROR_ROT90, gridX+gridWidth-13,gridY+gridHeight+1,Graphics.RIGHT|Graphics.BOTTOM);
		
		g.drawImage(Window.frameCornerImage, gridX-1,gridY+13, Graphics.LEFT|Graphics.TOP );
		g.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(), Window.frameCornerImage.getHeight() , Sprite.TRANS_MIRROR_ROT270, gridX+13,gridY-1, Graphics.LEFT|Graphics.TOP );
		g.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(), Window.frameCornerImage.getHeight() , Sprite.TRANS_ROT90, gridX+gridWidth-13,gridY-1, Graphics.RIGHT|Graphics.TOP);
		g.drawRegion(Window.frameCornerImage, 0, 0, Window.frameCornerImage.getWidth(), Window.frameCornerImage.getHeight() , Sprite.TRANS_MIRROR,gridX+gridWidth+1,gridY+13, Graphics.RIGHT|Graphics.TOP);

		g.setColor(11184810);
		//3行过渡选框
		for(int i = 0; i <3; i++) {
			// Separator i follows i + 1 cells and i earlier separators inside the 4px border; with
			// cellHeight 20 the lines fall 24, 45 and 66 pixels below gridY.
			g.drawLine(gridX + 4, gridY + cellHeight * (i + 1) + i + 4, gridX + gridWidth - 4, 
					gridY + cellHeight * (i + 1) + i + 4);
		}
		//2列过渡选框
		for(int i = 0; i <2; i++) {
			// Same layout for columns: line i sits after i + 1 cells and i separators.
			g.drawLine(gridX + cellWidth * (i + 1) + i + 4, gridY + 4, gridX + cellWidth * (i + 1) + i + 4, gridY +
					gridHeight - 4);
		}
		
		//index and text
		g.setFont(TextHelper.font);
		
		for (int i = 0; i < menuItems.length; i++) { 
			if (selectedIndex7 == i) {
				//cursor
				g.setColor(4136724);
				// Cell origin: for i = 7, column 1 and row 2 give x = gridX + cellWidth + 5 and y
				// = gridY + 2 * cellHeight + 6.
				g.fillRect(gridX + (cellWidth + 1) * (i % 3) + 4, gridY + ( cellHeight + 1) * (i / 3) + 4, cellWidth, cellHeight);
				// True for 3 of every 6 frames, so the outline blinks on and off.
				if (this.frame % 6 > 2) {//闪烁
					g.setColor(0x4892c1);
					g.drawRect(gridX + (cellWidth + 1) * (i % 3) + 4, gridY + ( cellHeight + 1) * (i / 3) + 4, cellWidth - 1, cellHeight - 1);
					g.setColor(0xa3dbff);
					// The second outline lies 1px outside the cell and covers the adjacent
					// separator lines.
					g.drawRect(gridX + (cellWidth + 1) * (i % 3) + 4 - 1, gridY + ( cellHeight + 1) * (i / 3) + 4 - 1, cellWidth + 1, cellHeight + 1);
				}
				g.setColor(0xffff00);
				
			} else {
				g.setColor(0xdddddd);
			}
				
			g.drawString(menuItems[i], gridX + (cellWidth + 1) * (i % 3) + 4 + 3 + Window.textOffset,
					gridY + (cellHeight + 1) * (i / 3) + 4 + 2 + Window.textOffset, Graphics.LEFT | Graphics.TOP);
		}
		
		// Called last, so the inherited painting lands on top of the grid.
		super.paint(g);
	}

	/**
	 * Letter shortcuts open an entry without moving the selection. Digit keys are tested before
	 * game actions, so a digit opens its entry even on a device that maps that digit to a
	 * direction.
	 */
	public void handlePointer(int keyCode, int gameAction) {
		//全键盘快捷键
		if (keyCode == 'r') {
			openMenuItem(0);
		} else if (keyCode == 't') {
			openMenuItem(1);
		} else if (keyCode == 'y') {
			openMenuItem(2);
		} else if (keyCode == 'f') {
			openMenuItem(3);
		} else if (keyCode == 'g') {
			openMenuItem(4);
		} else if (keyCode == 'h') {
			openMenuItem(5);
		} else if (keyCode == 'v') {
			openMenuItem(6);
		} else if (keyCode == 'b') {
			openMenuItem(7);
		} else if (keyCode == 'n') {
			openMenuItem(8);
		} else if (keyCode == 'u') {
			openMenuItem(9);
		} else if (keyCode == 'j') {
			openMenuItem(10);
		} else if (keyCode == 'm') {
			openMenuItem(11);
		} else if (keyCode >= Canvas.KEY_NUM1 && keyCode <= Canvas.KEY_NUM9) {	
			// KEY_NUM1..KEY_NUM9 map to entries 0..8, so key 5 selects index 4. The selection is
			// set first so the grid shows that cell again afterwards.
			selectedIndex7 = keyCode - Canvas.KEY_NUM1;
			openMenuItem(keyCode - Canvas.KEY_NUM1);
			
		} else if(gameAction == Canvas.UP) {
			// Moving up or down changes the row and wraps within the column: from 1, UP gives -2 +
			// 12 = 10.
			selectedIndex7 -= 3;
			if (selectedIndex7 < 0) {
				selectedIndex7 += 12;
			}
				
		} else if(gameAction == Canvas.DOWN) {
			selectedIndex7 += 3;
			if (selectedIndex7 > 11) {
				selectedIndex7 -= 12;
			}
			
		} else if(gameAction == Canvas.LEFT) {
			// Moving left or right wraps across row ends through the whole list: from 0, LEFT
			// gives 11; from 11, RIGHT gives 0.
			selectedIndex7 -= 1;
			if (selectedIndex7 < 0) {
				selectedIndex7 += 12;
			}
						
		} else if(gameAction == Canvas.RIGHT) {
			selectedIndex7 += 1;
			if (selectedIndex7 > 11) {
				selectedIndex7 -= 12;
			}

		} else if (gameAction != Canvas.FIRE && keyCode != Window.getSoftKeyLeft()) {
			if (keyCode == Canvas.KEY_STAR) {
				selectedIndex7 = 9;
				openMenuItem(9);
			} else if (keyCode == Canvas.KEY_NUM0) {
				selectedIndex7 = 10;
				openMenuItem(10);
			} else if (keyCode == Canvas.KEY_POUND) {
				selectedIndex7 = 11;
				openMenuItem(11);
			} else if (keyCode == Window.getSoftKeyRight()) {
				super.handlePointer(keyCode, gameAction);
			}
		} else {
			// FIRE or the left soft key opens the currently highlighted entry.
			openMenuItem(selectedIndex7);
		}
	}

	/**
	 * An index outside 0..11 matches no case and does nothing.
	 */
	private void openMenuItem(int menuIndex) {
		switch(menuIndex) {
			case 0: //属性项
			AttributePage ap = new AttributePage(this, 0);
			Window.manager.pushPanel(ap);
			break;
			
		case 1: //全局地图界面
			// Map 16 and a fixed set of event-scene ids show a dialog and return before any screen
			// is pushed.
			if (WorldScene.player.getMapId() == 16) {
				Window.manager.showDialog(new DialogWindow("无法在阴阳道查看全局地图", 11, this));
				return;
			}
			
			//活动场景
			if (WorldScene.player.getMapId() == 27 || WorldScene.player.getMapId() == 29 
			        || WorldScene.player.getMapId() == 37 
			        || WorldScene.player.getMapId() == 38 
				    || WorldScene.player.getMapId() == 25
				   || WorldScene.player.getMapId() == 73
				   || WorldScene.player.getMapId() == 74
				   || WorldScene.player.getMapId() == 75) {
				Window.manager.showDialog(new DialogWindow("无法在活动场景查看全局地图", 11, this));
				return;
			}
			
		    // The map screen is built with this screen's parent as its owner, not with the menu
		    // itself.
		    MapScreen map = new MapScreen(this.parent, WorldScene.player.getMapId());
		    Window.manager.pushPanel(map);
			break;
			
		case 2: //好友项
			SocialScreen ss = new SocialScreen(this,
			0);
			Window.manager.pushPanel(ss);
			break;
			
		case 3: //物品项
			InventoryScreen is = new InventoryScreen(this);
			Window.manager.pushPanel(is);
			break;
			
		case 4: //排行项
		{
			String[] items;
			// In scene type 5, the fourth action is left out of the ranking popup.
			if (WorldScene.player.getSceneType() == 5) {
				items = new String[]{"查看资料", "私聊", "发邮包"};
			} else {
				items = new String[]{"查看资料", "私聊", "发邮包", "切磋"};
			}
			// Owned by whatever panel is on top of the manager's stack; the popup items are
			// attached before the push.
			ListScreen dialog = new ItemListScreen(Window.manager.peekPanel(), "[k]1[/k][k]5[/k]", GameScreen.rankMenuItems[0], GameScreen.rankFilters,0, 180, true);
			dialog.showMenu(items);
			Window.manager.pushPanel(dialog);
		}
			break;
			
		case 5: //邮包项
			MailCompose compose = new MailCompose(this);
			Window.manager.pushPanel(compose);
			break;

		case 6: //副将项
			// A null or empty list shows a dialog instead of opening the panel.
			if (GameScreen.deputyList == null || GameScreen.deputyList.size() == 0) {
				Window.manager.showDialog(new DialogWindow("我还没有任何副将", 11, this));
				return;
			}
			DeputyPanel panel = new DeputyPanel(this);
			Window.manager.pushPanel(panel);
			break;
			
		case 7: //宝库
			ShopPanel sp = new ShopPanel(this,
			3, 600);
			Window.manager.pushPanel(sp);
			break;
			
		case 8: //任务列表
			Vector vector = null;
			// Copies each value of GameScreen.friendRequests into a new Vector; null or empty
			// input gives an empty Vector, so the screen always gets a list.
			if (GameScreen.friendRequests == null || GameScreen.friendRequests.size() == 0) {
				vector = new Vector();

			} else {
				vector = new Vector( GameScreen.friendRequests.size());
				for (int i = 0; i < GameScreen.friendRequests.size(); i++) {
					vector.addElement(GameScreen.friendRequests.getValue(i));
				}
			}

			// The hint text is passed only while the player's level is below 11; otherwise null.
			RecordListScreen dialogTasks = new RecordListScreen(this, "[k]9[/k]", "任务列表", -1, vector, WorldScene.getPlayer().getLevel() < 11 ? " [c=fffccf]按[/c] [c=fff9a1]中间键[/c] [c=fffccf]寻路[/c]" : null, null);
			Window.manager.pushPanel(dialogTasks);
			break;
			
		case 9: //发言
			// In channel 3 the entry returns silently, with no dialog.
			if(GameScreen.soundPlayer.getCurrentChannel() == 3) {
				return;
			}
			
			if (WorldScene.getPlayer().hasNoName()) {
				// A nameless player gets a confirmation prompt, and the waitingName flag is set so
				// the menu root knows a name is expected.
				Window.manager.showDialog(new ConfirmDialog(GameScreen.customerService, "您还没有名字，说话了也认不出你。马上取个名字吧？", GameScreen.menuRoot, 20));
				GameScreen.menuRoot.waitingName = true;
				return;
			}
			//军团频道
			if (GameScreen.soundPlayer.getCurrentChannel() == 1) {
				if (GameScreen.guild == null) {
					Window.manager.showDialog(new DialogWindow("您还没有军团，无法在军团频道发言", 11, this));
					return;
				}
				if (!GameScreen.guild.isMember()) {
					Window.manager.showDialog(new DialogWindow("您还不是正式成员，无法在军团频道发言", 11, this));
					return;
				}
			}
			// The current channel number also indexes GameScreen.countries for the form's last
			// argument, so it must be a valid index into that array.
			InputForm chatInput = new InputForm(this, "您想说什么？",
					GameScreen.soundPlayer.getCurrentChannel(), 0,
					GameScreen.countries[GameScreen.soundPlayer.getCurrentChannel()]);
			Window.manager.pushPanel(chatInput);
			break;
		case 10: //频道
			ChannelChatScreen channelChatScreen = new ChannelChatScreen(this, 0, false); 
			Window.manager.pushPanel(channelChatScreen);
			break;
			
		case 11: //简聊开关
			// Flips the enabled state, then pushes the parent panel back onto the manager.
			GameScreen.soundPlayer.setEnabled(!(GameScreen.soundPlayer.isEnabled()));
			Window.manager.pushPanel(parent);
			break;
		}	
	}

	/**
	 * Left empty, so dialogs given this screen as their listener cause no further action here.
	 */
	public void onDialogResult(int returnValue, int dialogType) {
	}

	public void onDialogEvent(int eventType, int index, Object data) {
	}

	
}
