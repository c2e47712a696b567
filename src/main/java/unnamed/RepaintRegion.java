package unnamed;

/**
 * The screen rectangle where a widget or button was last painted, so a tap there finds it by id.
 */
public class RepaintRegion {

	private int id;

	private int x;

	private int y;

	private int width;

	private int height;

	public RepaintRegion(int id, int x, int y, int width, int height) {
		this.id = id;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public int getId() {
		return id;
	}

	public boolean contains(int px, int py) {
		return px >= x && px < x + width && py >= y && py < y + height;
	}
}
