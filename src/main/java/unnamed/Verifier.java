package unnamed;

/**
 * Checks an activation reply. A granted activation reads "OK", then "id=" with the id the request
 * was sent for, then "code=" with the activation code; anything else is refused.
 */
public class Verifier {

	private String id;

	private String code;

	public boolean checkHeader(Response response) {
		return "OK".equals(response.getHeader());
	}

	/**
	 * Reads the id and code lines of the body; true when both are there.
	 */
	public boolean checkBody(Response response) {
		String body = response.getBody();
		int start = 0;
		while (start < body.length()) {
			int end = body.indexOf('\n', start);
			if (end < 0) {
				end = body.length();
			}
			String line = body.substring(start, end).trim();
			if (line.startsWith("id=")) {
				id = line.substring(3);
			} else if (line.startsWith("code=")) {
				code = line.substring(5);
			}
			start = end + 1;
		}
		return id != null && code != null;
	}

	/**
	 * The reply read by checkBody must be for this install's id; its code is then kept in the store.
	 */
	public boolean verifyContent(byte[] data, ActivationStore store) {
		if (code == null || !store.getId().equals(id)) {
			return false;
		}
		store.setCode(code);
		return true;
	}

	public void reset() {
		id = null;
		code = null;
	}
}
