package app.text;

import javax.microedition.lcdui.Graphics;

/**
 * Abstract base type for list items; handles its own key/pointer input
 * and drawing.
 */
public abstract class MenuItem{

    // 绘制该控件
    public abstract void paint(Graphics g, int tx, int ty, boolean focused);

    
    // 客户端通知该控件,当前有点击
	public abstract void onPointer(int x, int y); 
    
    // 客户端通知该控件,当前有键盘命令
	public abstract void onKey(int keyCode, int gameAction); 

	// 获取该控件高度
    public int getItemHeight(){
        return itemHeight;
    }
    
    // 获取该控件宽度
    public int getItemWidth(){
        return itemWidth;
    }

    // 设置控件宽度
    public void setItemWidth(int w){
        itemWidth = w;
    }
        
    // 设置该控件X位置
    public void setPosX(int x){
    	posX= x;
    }

    // 设置该控件Y位置
    public void setPosY(int y){
    	posY= y;
    }
    
    // 让该控件向Y垂直移动
    public void scrollY(int deltaY){
    	posY += deltaY;
    }
    
    
    // 获取该控件X位置
    public int getPosX(){
        return posX;
    }
    
    // 获取该控件Y位置
    public int getPosY(){
        return posY;
    }

    // 确定该控件是否接受点击 
    public abstract boolean isSelectable();

    protected int itemWidth;
	protected int itemHeight;
	
    // 位置坐标 
    protected int posX, posY;

	// 向Y轴方向偏移
	public void offsetY(int offsetY) {
		this.posY += offsetY;
	}
}
