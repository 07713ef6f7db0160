/*
 * Moves a role sprite along an A* path on WorldScene.map. findPathNode runs the search and stores
 * in pathNode the first node of the returned chain that lies inside the visible area.
 * stepAlongPath is then called repeatedly, moving stepSize pixels toward that node's parent each
 * call. When the chain ends it reloads the initial frames and returns true. Both loaders need
 * roleNames to hold at least three entries, set through setRoleNames first.
 */
package game.sprite;

import app.core.ActorSprite;
import app.core.Sprite;
import app.core.Window;
import pathfind.AStarSearch;
import pathfind.PathNode;
import app.util.ResourceLoader;
import app.util.TextHelper;
import app.game.GameScreen;
import game.ui.WorldScene;
import javax.microedition.lcdui.Graphics;

public class PathSprite extends ActorSprite{
	protected String[] roleNames;//角色资源名称，用于读取动画序列的资源
	private int stepSize = 4;//角色在一次移动的改变量
	private PathNode pathNode;//角色移动路径上的当前节点
	public PathSprite(int x, int y) {
		super(x, y, 5);
	}
	/**
	   * 加载特定的动画帧序列
	   */
	public void loadAltFrames()
	{
		String[] paletteFiles = null;
		String gridFile = null;
		String imageFile = null;
        // currentAnim is set first so the preload key, file names and registered animation all use
        // skillEffects[1].
        this.currentAnim = GameScreen.skillEffects[1];
        paletteFiles = new String[]{
                "role/"+roleNames[0]+".hf",
                "role/"+roleNames[1]+".hf"
                };
        //animation frame

        ResourceLoader.preload("role/"+roleNames[2]+"_"+this.currentAnim);
        gridFile = "role/"+roleNames[2]+"_"+this.currentAnim+".bin";
        imageFile = "role/"+roleNames[2]+"_"+this.currentAnim+"_i.bin";
						
        super.setAnimationSet(this.currentAnim, paletteFiles, gridFile, imageFile, true);
	}
	
	/**
	   * 加载初始的动画帧序列
	   */
	public void loadFrames()
	{
		String[] paletteFiles = null;
		String gridFile = null;
		String imageFile = null;
        this.currentAnim = GameScreen.skillEffects[0];
        paletteFiles = new String[]{
                "role/"+roleNames[0]+".hf",
                "role/"+roleNames[1]+".hf"
                };
        //animation frame
        ResourceLoader.preload("role/"+roleNames[2]+"_"+this.currentAnim);
        gridFile = "role/"+roleNames[2]+"_"+this.currentAnim+".bin";
        imageFile = "role/"+roleNames[2]+"_"+this.currentAnim+"_i.bin";
        // Unlike loadAltFrames, this goes through loadAnimation with the single-shot flag false.
        super.loadAnimation(this.currentAnim, paletteFiles, gridFile, imageFile, false);
	}
	
	/**
	   * 寻找路径，确定角色朝哪个方向移动
	   * @return 屏幕范围内的路径节点，没有则为null
	   */
	public PathNode findPathNode(int source, int targetX, int targetY, int size)
	{
		AStarSearch search = new AStarSearch();
		
		pathNode = search.findPath(WorldScene.map,source, targetX, targetY, size, stepSize);
		while (pathNode != null) {
			// Path nodes keep the horizontal coordinate in y and the vertical one in x, so they
			// are swapped here before the camera offset is added.
			int px = pathNode.y + Sprite.getCameraX();
			int py = pathNode.x + Sprite.getCameraY();
			//排除在界面以外的格子
			int offset = (Window.getScreenHeight() - Window.getScreenWidth())/2;
			// offset is the vertical margin of a centred square as wide as the screen; on a
			// 240x320 screen it is 40, so only rows 40 to 280 count. Nodes outside are skipped by
			// following parent, and null results if none qualify.
			if(px<0 || px > Window.getScreenWidth() || py<offset || py > Window.getScreenHeight() - offset){
				pathNode = pathNode.parent;
			} else {//选择在可移动视图范围内的格子作为当前的移动位置
				break;
			}
		}

		return pathNode;
	}
	
	/**
	   * 根据移动路径走动
	   * @return 是否是移动的最后一步（endPoint）
	   */
	public boolean stepAlongPath()
	{
		// Returns true whenever there is no further node to move to, after switching back to the
		// initial frames.
		if (pathNode == null)
			{
				loadFrames();
				return true;
			}
		else if (pathNode.parent == null)
			{
				pathNode = null;
				loadFrames();
				return true;
			}

		else
			{
				//当前角色与下一个节点的偏移
				int dstX = pathNode.parent.y - this.getX();//y轴方向
				int dstY = pathNode.parent.x - this.getY();//x轴方向
				//判断当前位置是否已经离终点很接近了，是就走下一个节点
				if (Math.abs(dstX) < stepSize  && Math.abs(dstY) < stepSize)
				{
					// Being within stepSize on both axes counts as arrival: the target advances to
					// the next parent, and the offsets are recomputed before moving.
					pathNode = pathNode.parent;
					if (pathNode.parent == null)
					{
						pathNode = null;
						loadFrames();
						return true;//移动结束
					}
					dstX = pathNode.parent.y - this.getX();
					dstY = pathNode.parent.x - this.getY();
				}//endif
				// Each direction is the sign of its offset, -1, 0 or 1, so the sprite moves a full
				// stepSize on each non-zero axis, diagonally when both are non-zero; an offset of
				// (10, -3) gives a move of (4, -4).
				int dirX = (dstX == 0) ? 0 : dstX / Math.abs(dstX);
				int dirY = (dstY == 0) ? 0 : dstY / Math.abs(dstY);

				// Mirroring depends only on dirX; moving left and moving purely vertically both
				// use 0.
				if (dirX == 1)//当前角色正向移动方向
					{
						//左右镜像变换
						this.setMirror(2);
					}
				else
					{
						this.setMirror(0);
					}

			//移动stepSize个单位
			super.moveBy(dirX * stepSize, dirY * stepSize);
			}//endif
		return false;
	}
	
	public String[] getRoleNames() {
		return roleNames;
	}
	
	public void setRoleNames(String[] roleNames) {
		this.roleNames = roleNames;
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
	}
	
	public String[] getRequiredPaths() {
		return new String[]{GameScreen.skillEffects[0],GameScreen.skillEffects[1]};
	}
	
	/**
	 * Always true, so the label test in paint depends only on the label and depth.
	 */
	public boolean isPaused()
	{
		return true;
	}
	
	/**
	   * 绘制当前角色
	   * @param g
	   */
	public void paint(Graphics g)
	{
		super.paint(g);
        if(enabled && this.visible2){

	        // The label is drawn in black shifted right and then up, then in green on top,
	        // centred, with its bottom one sprite height above y.
	        if (this.getLabel() != null && this.isPaused() && (this.depth == 0 || this.depth == 2))
	        {
	            g.setFont(TextHelper.font);
	            g.setColor(0);
	            g.drawString(this.getLabel(), getX() + Sprite.getCameraX()+1, getY() + Sprite.getCameraY() - getHeight(), Graphics.HCENTER | Graphics.BOTTOM);
	            g.drawString(this.getLabel(), getX() + Sprite.getCameraX(), getY() + Sprite.getCameraY() - getHeight() - 1, Graphics.HCENTER | Graphics.BOTTOM);
	            g.setColor(0x00ff00);
	            g.drawString(this.getLabel(), getX() + Sprite.getCameraX(), getY() + Sprite.getCameraY() - getHeight(), Graphics.HCENTER | Graphics.BOTTOM);
	        }
        }
	}
	
}
