/*
 * Lists route destinations from GameScreen.teamCaches, one cache per tab, and on the second tab
 * adds a divider followed by the GameScreen.roleCache entries. Confirming an entry starts
 * pathfinding through WorldScene.startPathTo. A roleCache entry on another map instead sends
 * request 168 to the server, and the screen then returns to the parent panel. The list is rebuilt
 * whenever the base class handles actions 2 or 5, so it always matches the tab selected at that
 * moment.
 */
package game.ui;

import app.core.ActionListener2;
import app.core.DialogWindow;
import app.core.Window;
import app.game.GameScreen;
import app.model.Sprite;
import app.text.Divider;
import app.text.RichTextBlock;

/**
 * 本地寻路界面
 */
public class LocalRouteScreen extends ListScreen implements ActionListener2 {

	public LocalRouteScreen(Window parent) {
		super(parent, "本地寻路", null);
		
		buildRouteList();
		
		setCenterLabel("寻路");
		setRightLabel("返回");
		
		setLayoutMode(1 | 4);
		setTabLabels(new String[] {
			"居民", "常用"
		});
	}
	
	/**
	 * 列表
	 */
	private void buildRouteList() {
		clearItems();
		// Each row shows a 1-based number, the text, and in brackets the getOffsetY and getFrame
		// values that are later passed to startPathTo.
		for (int i = 0; i < GameScreen.teamCaches[getSelectedTab()].size(); i++) {
			Sprite route = (Sprite) GameScreen.teamCaches[getSelectedTab()].getValue(i);
			StringBuffer buf = new StringBuffer();
			buf.append("[c=").append("ccb204").append("]").append(i + 1)
					.append(".").append("[/c]").append(route.getText());
			buf.append("[");
			buf.append("[c=ffff00]");
			buf.append(route.getOffsetY())
					.append(".").append(route.getFrame()).append("[/c]");
			buf.append("]");
			this.addItem(new RichTextBlock(buf
					.toString(), 1,
					true));
		}
		
		// The divider takes the list index right after the teamCaches[1] entries, so roleCache
		// rows start one index later.
		if (getSelectedTab() == 1) {
			this.addItem(new Divider(1,6,
					getContentWidth() - 12));
			for (int i = 0; i < GameScreen.roleCache.size(); i++) {
				Sprite route = 
						(Sprite) GameScreen.roleCache.getValue(i);
				StringBuffer buf = new StringBuffer();
				buf.append("[c=").append("ccb204").append("]").append(i + 1)
						.append(".").append("[/c]").append(route.getText());
				this.addItem(new RichTextBlock(buf
						.toString(), 1,
						true));
			}
		}
		
	}

	private Sprite selectedRoute() {
		if (GameScreen.teamCaches[getSelectedTab()] == null
			|| GameScreen.teamCaches[getSelectedTab()].size() == 0) {
			return null;
		}
		Sprite route = (Sprite) GameScreen.teamCaches[getSelectedTab()].getValue(getSelectedIndex());
		return route;
	}
	
	public void handlePointer(int key, int action) {
		if (action == 8) {
			if (getSelectedTab() == 1) {
				// Selecting the divider itself does nothing.
				if (getSelectedIndex() == GameScreen.teamCaches[1].size()) {
					return;
				} else {
					
					//常用地点
					if (getSelectedIndex() > GameScreen.teamCaches[1].size() - 1) {
						// Subtract the teamCaches[1] size plus one for the divider: with 3 cached
						// entries, list index 4 maps to roleCache entry 0.
						Sprite route = 
							(Sprite) GameScreen.roleCache.getValue(getSelectedIndex() -  GameScreen.teamCaches[1].size() - 1);
						//如果同地图,则进行本地寻路,否则服务器寻路
						if (route.getOffsetX() == WorldScene.player.getMapId()) {
							Window.manager.showDialog(
								new DialogWindow("获取路径信息中",
									11, this));
							WorldScene.startPathTo(route.getOffsetY(),
									route.getFrame());
							Window.manager.closeDialog();
						} else {
							Window.manager.showDialog(new DialogWindow("获取路径信息中",
									11, this));
							// The fields are joined with "`B1!": the map id from getOffsetX, then
							// getOffsetY and getFrame.
							GameScreen.getNetwork()
									.send(168,new StringBuffer()
											.append(String.valueOf(route.getOffsetX())).append("`B1!")
											.append(String.valueOf(route.getOffsetY())).append("`B1!")
											.append(String.valueOf(route.getFrame())).toString());
						}						
						// The screen returns to the parent right after sending; no reply is
						// handled in this class.
						Window.manager.pushPanel(parent);
						return;
					}
				}				
			}
			
			//选中地点
			Sprite route = selectedRoute();
			// selectedRoute returns null when the current tab's cache is missing or empty, so
			// confirming on an empty list is ignored.
			if (route == null) {
				return;
			}
			// Unlike the roleCache path, this path falls through to super.handlePointer after
			// pushing the parent.
			WorldScene.startPathTo(route.getOffsetY(),route.getFrame());
			Window.manager.pushPanel(parent);
		}
		
		super.handlePointer(key, action);
		if (action == 2 || action == 5) {
			buildRouteList();
		}
	}
	
	public void onDialogResult(int dialogId, int value) {
		
	}

	public void onDialogEvent(int dialogId, int eventId, Object parameters) {
		
	}  

}
