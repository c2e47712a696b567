package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image of the page, or the page background. Its source is the resource key; an image that was
 * not among those loaded at start is loaded when the page is laid out.
 */
public class ImageItem extends Widget {

	private Image image;

	private String source;

	private String url;

	private boolean loaded;

	private boolean background = false;

	private int widthPercent = -1;

	public ImageItem(Image image) {
		setImage(image);
	}

	public void setResourceKey(String key) {
		source = key;
		image = Localizer.getInstance().getImage(key);
		loaded = image != null;
	}

	public String getSource() {
		return source;
	}

	/**
	 * The address the image stands for.
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Makes this the page background, drawn behind the content and not laid out.
	 */
	public void prepare() {
		background = true;
	}

	public boolean isBackground() {
		return background;
	}

	/**
	 * Marks the image loaded, even when it is null, so it is not asked for again.
	 */
	public void setImage(Image image) {
		this.image = image;
		loaded = true;
	}

	public Image getImage() {
		return image;
	}

	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * The share of the page width the image may take, e.g. "50%" or "50"; -1 when not given.
	 */
	public void setWidth(String width) {
		if (width != null) {
			widthPercent = Integer.parseInt(width.endsWith("%") ? width.substring(0, width.length() - 1) : width);
		}
	}

	public int getWidthPercent() {
		return widthPercent;
	}

	/**
	 * 3 left, 4 centre, 5 right.
	 */
	public void setAlign(int align) {
		setPaddingY(align);
	}

	public int measureContent() {
		return image == null ? 0 : image.getHeight();
	}

	public int getSpacing() {
		return image == null ? 0 : image.getWidth();
	}

	public void paint(Graphics g, int x, int y, int height) {
		if (image != null) {
			g.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);
		}
	}
}
