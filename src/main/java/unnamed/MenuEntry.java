package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A toolbar entry: its label, the soft key slot it sits on (1 left, 2 right, 0 the toolbar's
 * menu) and the command it runs.
 */
public class MenuEntry extends Widget implements Paintable {

	private String label = "";

	private int slot = 0;

	private Command action;

	private boolean selected = false;

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * A key with no string gives an empty label.
	 */
	public void setResourceKey(String key) {
		String text = Localizer.getInstance().getString(key);
		label = text == null ? "" : text;
	}

	/**
	 * "soft1" puts the entry on the left soft key, "soft2" on the right one, anything else in the
	 * menu.
	 */
	public void setIconKey(String key) {
		if ("soft1".equals(key)) {
			slot = 1;
		} else if ("soft2".equals(key)) {
			slot = 2;
		}
	}

	public int getSlot() {
		return slot;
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
		return font.getHeight() + 4;
	}

	/**
	 * Paints the entry as a row of the open menu, highlighted while selected.
	 */
	public void paint(Graphics g, int x, int y, int width) {
		g.setColor(selected ? ThemeManager.getInstance().getColor("hl_color_base") : 0xFFFFFF);
		g.fillRect(x, y, width, measureContent());
		g.setColor(selected ? 0xFFFFFF : 0);
		g.setFont(font);
		g.drawString(label, x + 4, y + 2, Graphics.LEFT | Graphics.TOP);
		ItemCanvas.registerHandler(new RepaintRegion(getId(), x, y, width, measureContent()));
	}
}
