package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A block of text: plain black by default, with its own colour, font and alignment. Text read from a
 * file keeps its line breaks, one line of the page each.
 */
public class TextareaItem extends TextItem {

	public TextareaItem(String text) {
		super(text);
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		textColor = 0;
	}

	private TextareaItem(String text, int id) {
		super(text, id);
	}

	/**
	 * Hexadecimal RGB such as "777777"; null keeps the colour.
	 */
	public void setColor(String color) {
		if (color != null) {
			textColor = Integer.parseInt(color, 16);
		}
	}

	public void setFont(Font font) {
		this.font = font;
	}

	/**
	 * 3 left, 4 centre, 5 right.
	 */
	public void setHorizontalAlign(int align) {
		setPaddingY(align);
	}

	/**
	 * 0 top, 1 centre, 2 bottom.
	 */
	public void setVerticalAlign(int align) {
		setPaddingX(align);
	}

	/**
	 * Ends the text with a line break and has the page lay out each line of it on a line of its own.
	 */
	public void appendLineBreak() {
		setText(getText() + "\n");
		lineBreaks = true;
	}

	/**
	 * Text is never drawn highlighted: focus on it only moves the reader through the page.
	 */
	public void paint(Graphics g, int x, int y, int height) {
		boolean selected = isSelected();
		setSelected(false);
		super.paint(g, x, y, height);
		setSelected(selected);
	}

	public boolean isSingleLine() {
		return false;
	}

	/**
	 * The copy keeps the id, selection, font, colour and alignment.
	 */
	public Item copyWithText(String data) {
		TextareaItem copy = new TextareaItem(data, getId());
		copy.setSelected(isSelected());
		copy.font = font;
		copy.textColor = textColor;
		copy.paddingX = paddingX;
		copy.paddingY = paddingY;
		return copy;
	}
}
