package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The soft key bar at the bottom of a page. Entries on slot 1 and 2 run from the left and right soft
 * keys; the other entries form a menu that a soft key without an entry of its own opens above the
 * bar.
 */
public class ToolbarPanel {

	private ButtonList buttons = new ButtonList();

	private boolean open = false;

	private LinkLoader linkLoader;

	private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

	public void addItem(MenuEntry entry) {
		buttons.addElement(entry);
	}

	public void addButton(MenuEntry entry) {
		addItem(entry);
	}

	public ButtonList getButtons() {
		return buttons;
	}

	public void setLinkLoader(LinkLoader linkLoader) {
		this.linkLoader = linkLoader;
	}

	public boolean isOpen() {
		return open;
	}

	/**
	 * Opening highlights the first menu entry.
	 */
	public void setOpen(boolean open) {
		this.open = open;
		MenuEntry highlighted = getHighlighted();
		if (highlighted != null) {
			highlighted.setSelected(false);
		}
		if (open) {
			menuEntry(0).setSelected(true);
		}
	}

	public MenuEntry getSoftButton(int slot) {
		for (int i = 0; i < buttons.size(); i++) {
			if (buttons.buttonAt(i).getSlot() == slot) {
				return buttons.buttonAt(i);
			}
		}
		return null;
	}

	private int menuSize() {
		int count = 0;
		for (int i = 0; i < buttons.size(); i++) {
			if (buttons.buttonAt(i).getSlot() == 0) {
				count++;
			}
		}
		return count;
	}

	private MenuEntry menuEntry(int index) {
		for (int i = 0; i < buttons.size(); i++) {
			if (buttons.buttonAt(i).getSlot() == 0 && index-- == 0) {
				return buttons.buttonAt(i);
			}
		}
		return null;
	}

	/**
	 * The selected menu entry, or null.
	 */
	public MenuEntry getHighlighted() {
		for (int i = 0; i < buttons.size(); i++) {
			if (buttons.buttonAt(i).getSlot() == 0 && buttons.buttonAt(i).isSelected()) {
				return buttons.buttonAt(i);
			}
		}
		return null;
	}

	/**
	 * Closes the menu and runs the entry's command.
	 */
	public void activate(MenuEntry entry) {
		setOpen(false);
		if (entry.getAction() != null) {
			LinkLoader.load(entry.getAction());
		}
	}

	/**
	 * Takes a game action or a soft key code (1121 left, 1122 right).
	 */
	public void handleAction(int action) {
		if (open) {
			MenuEntry highlighted = getHighlighted();
			int index = 0;
			while (menuEntry(index) != highlighted) {
				index++;
			}
			if (action == Canvas.UP || action == Canvas.DOWN) {
				int next = (index + (action == Canvas.UP ? menuSize() - 1 : 1)) % menuSize();
				highlighted.setSelected(false);
				menuEntry(next).setSelected(true);
			} else if (action == Canvas.FIRE) {
				activate(highlighted);
			} else if (action == 1121 || action == 1122) {
				setOpen(false);
			}
			return;
		}
		if (action != 1121 && action != 1122) {
			return;
		}
		MenuEntry entry = getSoftButton(action == 1121 ? 1 : 2);
		if (entry != null) {
			activate(entry);
		} else if (menuSize() > 0) {
			setOpen(true);
		}
	}

	public int getBarHeight() {
		return buttons.isEmpty() ? 0 : font.getHeight() + 4;
	}

	/**
	 * Paints the bar along the bottom of the screen, and the open menu above it.
	 */
	public void paint(Graphics g, int width, int height) {
		int barHeight = getBarHeight();
		if (barHeight == 0) {
			return;
		}
		int top = height - barHeight;
		g.setColor(ThemeManager.getInstance().getColor("hl_color_base"));
		g.fillRect(0, top, width, barHeight);
		g.setColor(0xFFFFFF);
		g.setFont(font);
		MenuEntry left = getSoftButton(1);
		if (left != null) {
			g.drawString(left.getLabel(), 4, top + 2, Graphics.LEFT | Graphics.TOP);
			ItemCanvas.registerHandler(new RepaintRegion(left.getId(), 0, top, width / 2, barHeight));
		}
		MenuEntry right = getSoftButton(2);
		if (right != null) {
			g.drawString(right.getLabel(), width - 4, top + 2, Graphics.RIGHT | Graphics.TOP);
			ItemCanvas.registerHandler(new RepaintRegion(right.getId(), width / 2, top, width - width / 2, barHeight));
		}
		if (open) {
			for (int i = menuSize() - 1; i >= 0; i--) {
				MenuEntry entry = menuEntry(i);
				top -= entry.measureContent();
				entry.paint(g, 0, top, width);
			}
		}
	}
}
