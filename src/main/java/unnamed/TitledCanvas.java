package unnamed;

/**
 * A canvas that carries its page name as its title.
 */
public interface TitledCanvas {

	public void setTitle(String title);
}
