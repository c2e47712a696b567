package unnamed;

/**
 * A calendar date; month and day count from 1.
 */
public class DateValue {

	public int year;

	public int month;

	public int day;

	public DateValue(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}
}
