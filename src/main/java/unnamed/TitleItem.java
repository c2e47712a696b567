package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The page title, centred in a bar of the theme colour across the top of the page.
 */
public class TitleItem extends Widget implements HeaderItem {

	private String text = "";

	public TitleItem() {
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	/**
	 * A key with no string gives an empty title.
	 */
	public void setResourceKey(String key) {
		String value = Localizer.getInstance().getString(key);
		text = value == null ? "" : value;
	}

	public int measureContent() {
		return font.getHeight() + 6;
	}

	public void paint(Graphics g, int x, int y, int height) {
		g.setColor(ThemeManager.getInstance().getColor("hl_color_base"));
		g.fillRect(0, y, getSpacing(), height);
		g.setColor(0xFFFFFF);
		g.setFont(font);
		g.drawString(text, getSpacing() / 2, y + 3, Graphics.HCENTER | Graphics.TOP);
	}
}
