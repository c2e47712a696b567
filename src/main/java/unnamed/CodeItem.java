package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A row of a result list: the icon of the result's type and its description.
 */
public class CodeItem extends HistoryItem {

	public void setText(String text) {
		setLine1Text(text);
	}

	public void setIcon(Image icon) {
		this.icon = icon;
	}
}
