package unnamed;

/**
 * A named property of a result item with its text value and, for properties with yr/mon/dat
 * attributes, a date and an optional time.
 */
public class ItemAttribute {

	private String name;

	private String type;

	private String value;

	private DateValue date;

	private String time;

	public ItemAttribute(String name, String type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Parts that are not numbers throw NumberFormatException, as a bad typeid does.
	 */
	public void setDate(String year, String month, String day) {
		date = new DateValue(Integer.parseInt(year), Integer.parseInt(month), Integer.parseInt(day));
	}

	public void setDate(String year, String month, String day, String hour, String minute) {
		setDate(year, month, day);
		time = twoDigits(hour) + ":" + twoDigits(minute);
	}

	/**
	 * The date as yyyy-mm-dd, with " hh:mm" when a time was given; the value when there is no date.
	 */
	public String getText() {
		if (date == null) {
			return value;
		}
		String text = date.year + "-" + twoDigits(String.valueOf(date.month)) + "-" + twoDigits(String.valueOf(date.day));
		return time == null ? text : text + " " + time;
	}

	private static String twoDigits(String s) {
		return s.length() < 2 ? "0" + s : s;
	}
}
