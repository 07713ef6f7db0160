/*
 * Draws a loading screen: while loadState equals stateLoading it paints a white centred loading
 * message on a black screen, and the loaded state draws nothing.
 */
package game.ui;

import app.core.Window;

import javax.microedition.lcdui.Graphics;

public class LoadingScreen extends Window
{
	public LoadingScreen(Window parent)
	{
		super(parent);
		// loadState is never assigned, so it stays 0 and matches stateLoading; the loading message
		// is always what gets drawn.
		stateLoading=0;
		stateLoaded=1;
	}
	
	//绘制屏幕内容
	public void paintContent(Graphics g)
	{
		if(loadState==stateLoading)
		{
			g.setColor(0);
			g.fillRect(0, 0, Window.getScreenWidth(), Window.getScreenHeight());
			g.setColor(0xffffff);
			g.drawString("加载资源中", Window.getScreenWidth()/2, Window.getScreenHeight()/2, Graphics.HCENTER|Graphics.BOTTOM);
		}
		else if(loadState==stateLoaded)
		{
			
		}
	}
	
	public void setOffset(int value){}
	//处理按键事件
	public void handlePointer(int x, int y){}
	
	//加载状态
	private int loadState,reserved3,reserved2;
	
	//加载状态
	private final int stateLoading,stateLoaded;
}
