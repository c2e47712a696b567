package unnamed;

/**
 * An activation reply as text: its first line is the header, the rest the body.
 */
public class Response {

	private String header = "";

	private String body = "";

	public void setData(byte[] data) {
		String text = new String(data);
		int end = text.indexOf('\n');
		header = (end < 0 ? text : text.substring(0, end)).trim();
		body = end < 0 ? "" : text.substring(end + 1);
	}

	public String getHeader() {
		return header;
	}

	public String getBody() {
		return body;
	}
}
