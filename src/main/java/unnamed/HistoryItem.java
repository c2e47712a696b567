/*
 * Holds a list row's icon, one or two text lines, selection flag and command; measureContent sizes
 * the row from them, and paint draws it and then registers the drawn area with ItemCanvas under
 * the widget's id.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A row across the page: an icon and one or two lines of text, highlighted in the theme colour while
 * selected.
 */
public class HistoryItem extends Widget implements Paintable {

	private String line1Text = "";

	private String line2Text;

	protected Image icon;

	private Command action;

	private boolean selected = false;

	public void setLine1Text(String text) {
		line1Text = text;
	}

	public String getText() {
		return line1Text;
	}

	public void setLine2Text(String text) {
		line2Text = text;
	}

	public void setImageResId(String key) {
		icon = Localizer.getInstance().getImage(key);
	}

	public Image getIcon() {
		return icon;
	}

	public void setAction(Command action) {
		this.action = action;
	}

	public Command getAction() {
		return action;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public int measureContent() {
		// The row fits two font lines when a second line is set, else one, or the icon if taller,
		// plus 4 pixels; e.g. font 14 and icon 32 give 36.
		int textHeight = font.getHeight() * (line2Text == null ? 1 : 2);
		return Math.max(textHeight, icon == null ? 0 : icon.getHeight()) + 4;
	}

	public void paint(Graphics g, int x, int y, int height) {
		if (selected) {
			g.setColor(ThemeManager.getInstance().getColor("hl_color_base"));
			// The highlight starts at the left edge, not at x, and is getSpacing() wide.
			g.fillRect(0, y, getSpacing(), height);
		}
		int textX = x + 4;
		if (icon != null) {
			g.drawImage(icon, textX, y + 2, Graphics.LEFT | Graphics.TOP);
			textX += icon.getWidth() + 4;
		}
		g.setColor(selected ? 0xFFFFFF : 0);
		g.setFont(font);
		g.drawString(line1Text, textX, y + 2, Graphics.LEFT | Graphics.TOP);
		if (line2Text != null) {
			g.drawString(line2Text, textX, y + 2 + font.getHeight(), Graphics.LEFT | Graphics.TOP);
		}
		// The row is registered on each paint at the y it was drawn at.
		ItemCanvas.registerHandler(new RepaintRegion(getId(), 0, y, getSpacing(), height));
	}
}
