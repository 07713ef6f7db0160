/*
 * Non-selectable menu item that draws one image resource at its top-left corner, sized from that
 * image.
 */
package app.text;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import app.util.ResourceLoader;

public class ImageItem extends MenuItem {
	private String path;

	public ImageItem(String imagePath) {
		path = imagePath;
		Image img = ResourceLoader.loadImage(imagePath);
		// If the image cannot be loaded the size stays as MenuItem left it, and paint then draws
		// nothing.
		if (img != null) {
			this.itemHeight = img.getHeight();
			this.itemWidth = img.getWidth();
		}
	}

	public void paint(Graphics g, int x, int y, boolean focused) {
		// The image is looked up by path on each paint instead of being held as a field.
		if (ResourceLoader.loadImage(this.path) != null)
			g.drawImage(ResourceLoader.loadImage(this.path), x, y, 20);
	}

	public boolean isSelectable() {
		return false;
	}

	public void onKey(int keyCode, int keyState) {
	}

	public void onPointer(int x, int y) {
	}
}
