/*
 * Abstract base for widgets drawn with the MIDP lcdui Graphics API. Subclasses implement paint,
 * which draws at x and y within a given width, and measureContent. The base keeps an id, spacing,
 * padding, a font and active and ready flags.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class Widget{
	/**
	 * Advanced by the no-arg constructor, so those widgets get ids 1, 2, 3 in creation order. The
	 * explicit-id constructor leaves it unchanged.
	 */
	private static int instanceCount = 0;
	public abstract void paint(Graphics g,int x,int y,int width);
	private int widgetId = 0;
	private int spacing = 0;
	public int paddingX = 2;
	public int paddingY = 3;
	public Font font = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_MEDIUM);
	private boolean active;
	private boolean ready = false;
	
	public abstract int measureContent();
	public Widget(){
		Widget.instanceCount++;
		widgetId = Widget.instanceCount;
		init();
	}
	public Widget(int id){
		this.widgetId = id;
		init();
	}
	private void init(){					
	}						
	public void setActive(boolean active){
		this.active = active;
	}
	public boolean isActive(){
		return this.active;
	}
	public int getId(){
		return widgetId;
	}
	public void setSpacing(int space){
		spacing = space;
	}
	public int getSpacing(){
		return spacing;
	}
	public void setPaddingY(int py){
		paddingY = py;
	}
	public void setPaddingX(int px){
		paddingX = px;
	}
	/**
	 * Once set, ready has no way to be cleared.
	 */
	public void setReady() { this.ready = true; }
	public boolean isReady() { return ready; }
}
