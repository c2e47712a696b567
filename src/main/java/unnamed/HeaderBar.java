/*
 * Paints a one-line title band, taking six shading colours from ThemeManager once in the
 * constructor. paint draws a grey separator at the band's bottom edge. When the bar is selected,
 * paint also fills the band with the base colour, draws three shaded lines at the top and two at
 * the bottom, and writes the title in white. Otherwise the title is written in black.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 
 * Draws the header bar
 * 
 * 
 */
public class HeaderBar extends Widget implements Paintable {

	private int selectedTextColor = 0xFFFFFF;

	private boolean selected = false;

	private Command action;

	private String title;
	
	private int topColor1, topColor2, baseColor, bottomColor1, bottomColor2, bottomColor3;
	
	public HeaderBar() {
		ThemeManager tm = ThemeManager.getInstance();
		topColor1 = tm.getColor("hl_color_top1");
		topColor2 = tm.getColor("hl_color_top2");
		baseColor = tm.getColor("hl_color_base");
		bottomColor1 = tm.getColor("hl_color_bott1");
		bottomColor2 = tm.getColor("hl_color_bott2");
		bottomColor3 = tm.getColor("hl_color_bott3");
	}

	public void paint(Graphics g, int x, int y, int height) {
		g.setFont(font);
		g.setColor(0xAAAAAA);
		// The grey separator is drawn at the band's bottom edge, y + height, whether or not the bar
		// is selected.
		g.drawLine(0, y + height, getSpacing(), y + height);
		int color = 0;

		if (selected) {
			color = selectedTextColor;
			g.setColor(baseColor);
			// The fill height comes from measureContent (font height plus 4, so 20 for a 16-pixel
			// font), not from the height argument.
			g.fillRect(0, y, getSpacing(), measureContent());

			g.setColor(this.bottomColor3);
			g.drawLine(0, y, getSpacing(), y);
			g.setColor(bottomColor2);
			g.drawLine(0, y + 1, getSpacing(), y + 1);
			g.setColor(bottomColor1);
			g.drawLine(0, y + 2, getSpacing(), y + 2);

			g.setColor(this.topColor2);
			// When selected, this line is drawn over the grey separator at the same y.
			g.drawLine(0, y + height, getSpacing(), y + height);

			g.setColor(topColor1);
			g.drawLine(0, y + height - 1, getSpacing(), y + height - 1);
		}

		try {
			// A null title makes drawString throw, and the empty catch then leaves the band
			// without text.
			g.setColor(color);
			g.drawString(title, x + 8, y + 1, 0);
		} catch (Exception ex) {
		}
	}

	public int measureContent() {
		return font.getHeight() + 4;
	}

	public void setAction(Command cmd) {
		this.action = cmd;
	}

	public Command getAction() {
		return action;
	}
	
	public boolean isSelected(){
		return selected;
	}
	
	public void setSelected(boolean b){
		selected = b;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
