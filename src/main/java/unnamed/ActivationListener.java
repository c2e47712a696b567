package unnamed;

/**
 * Takes the reply to an activation request and returns ActivationClient's result code.
 */
public interface ActivationListener {

	public int handleResponse(byte[] data);
}
