package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * This class is responsible for handling all drawing of type TEXT
 * 
 */
public class TextItem extends Widget implements Item, Paintable {

	protected int textColor = 0xFF;

	private int backgroundColor = 0xFFFFFF;

	private int selectedBackgroundColor = 0xF0852F;

	private String tooltip = null;

	private boolean useAlternate = false;

	private String alternateText = "";

	private String text;

	private String resourceKey = "";

	private boolean selected = false;

	private Command action;

	private int padding = 2;

	protected boolean lineBreaks = false;

	public TextItem(String text) {
		super();
		this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED,
				Font.SIZE_MEDIUM);
		this.text = text;
	}

	/**
	 * Used only by copyWithText, so the copy keeps the original item's id.
	 */
	protected TextItem(String text, int id) {
		super(id);
		this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_UNDERLINED,
				Font.SIZE_MEDIUM);
		this.text = text;
	}

	/**
	 * A key with no localized string yields empty text, so painting and measuring never see null.
	 */
	public void setResourceKey(String key) {
		resourceKey = key;
		text = Localizer.getInstance().getString(key);
		if (text == null) {
			text = "";
		}
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean b) {
		selected = b;
	}

	public void setAlternateText(String s) {
		alternateText = s;
	}

	public boolean isUsingAlternate() {
		return useAlternate;
	}

	public void setAction(Command cmd) {
		action = cmd;
	}

	public Command getAction() {
		return action;
	}

	public void paint(Graphics g, int x, int y, int height) {
		g.setFont(font);

		String txt = text;
		if (useAlternate) {
			txt = alternateText;
		}
		int textY = y;

		// 1 centers the text vertically, 2 puts it at the bottom, anything else at the top. With
		// height 30 and a font height of 16, case 1 adds 7.
		switch (paddingX) {
		case 1:
			textY += (height - font.getHeight()) / 2;
			break;
		case 2:
			textY += height - font.getHeight();
			break;
		default:
			break;
		}
		// Selected text is drawn in the background color over a highlight box the width of the
		// text.
		if (selected) {
			g.setColor(selectedBackgroundColor);
			g.fillRect(x + padding, textY, font.stringWidth(txt), font
					.getHeight());
			g.setColor(backgroundColor);
		} else {
			g.setColor(textColor);
		}
		g.drawString(txt, x + padding, textY, 0);
		// Records the drawn text area under this item's id with ItemCanvas.
		RepaintRegion rr = new RepaintRegion(getId(), x + padding, textY, font
				.stringWidth(txt), font.getHeight());
		ItemCanvas.registerHandler(rr);
	}

	public int getSpacing() {
		// Measures the main text, not the alternate text. A 40 px string gives 44.
		return font.stringWidth(text) + 2 * padding;
	}

	public int measureContent() {
		return font.getHeight();
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Links are cut with "..." rather than wrapped.
	 */
	public boolean isSingleLine() {
		return true;
	}

	/**
	 * Whether the text ends with a line break added to lay out each of its lines on its own.
	 */
	public boolean hasLineBreaks() {
		return lineBreaks;
	}

	/**
	 * Alternate text, the action and the alternate flag are not carried over.
	 */
	public Item copyWithText(String data) {
		TextItem copy = new TextItem(data, getId());
		copy.selected = selected;
		copy.resourceKey = resourceKey;
		return copy;
	}

	public int measureText(String t) {
		return font.stringWidth(t);
	}

}
