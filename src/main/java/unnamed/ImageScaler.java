package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Resizes images by nearest-neighbour sampling.
 */
public class ImageScaler {

	/**
	 * A ratio of 1 gives the same image back; the result is at least 1 x 1 pixel.
	 */
	public static Image scale(Image image, float ratio) {
		if (ratio == 1.0f) {
			return image;
		}
		int width = image.getWidth();
		int height = image.getHeight();
		int newWidth = Math.max(1, (int) (width * ratio));
		int newHeight = Math.max(1, (int) (height * ratio));
		int[] source = new int[width * height];
		image.getRGB(source, 0, width, 0, 0, width, height);
		int[] target = new int[newWidth * newHeight];
		for (int y = 0; y < newHeight; y++) {
			int sourceRow = (y * height / newHeight) * width;
			for (int x = 0; x < newWidth; x++) {
				target[y * newWidth + x] = source[sourceRow + x * width / newWidth];
			}
		}
		return Image.createRGBImage(target, newWidth, newHeight, true);
	}
}
