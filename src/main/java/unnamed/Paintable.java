package unnamed;

/**
 * A widget the user can focus and run: it is painted highlighted while selected, and its action is
 * run on FIRE, on a second tap or by Select.
 */
public interface Paintable {

	public boolean isSelected();

	public void setSelected(boolean selected);

	public Command getAction();
}
