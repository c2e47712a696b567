/*
 * Stores string pairs in two parallel arrays in insertion order. It also holds a separate single
 * value and a user object. add never checks for an existing key, so duplicate keys are kept and
 * getValueByKey returns the first match. Index lookups return null outside 0 to size()-1.
 */
package unnamed;

/**
 * The class is used to store values in form of Key and value, can be used like
 * a mini HashTable in Java
 * 
 * 
 */
public class KeyValueTable {

	private static int defaultCapacity = 3;

	private static int growStep = 5;

	private String name;

	private String value;

	private String[] values;

	private String[] keys;

	private int count = 0;
	
	private Object userData;

	public KeyValueTable(String name) {
		this(name, defaultCapacity);
	}

	public KeyValueTable(String name, int capacity) {
		this.name = name;
		keys = new String[capacity];
		values = new String[capacity];
	}

	public String getName() {
		return name;
	}

	public void setValue(String val) {
		this.value = val;
	}

	public String getValue() {
		return this.value;
	}

	public int size() {
		return count;
	}

	public void add(String key, String val) {
		int current = values.length;
		// Both arrays grow together by growStep. With the default capacity of 3, the fourth add
		// grows them to 8 and the ninth grows them to 13.
		if (count >= current) {
			String[] temp = new String[current + growStep];
			System.arraycopy(values, 0, temp, 0, current);
			this.values = temp;
			String[] tempK = new String[current + growStep];
			System.arraycopy(keys, 0, tempK, 0, current);
			this.keys = tempK;
		}
		keys[count] = key;
		values[count] = val;
		count++;
	}
	
	public String getValueAt(int index) {
		if (index >=0 && index < count) {
			return values[index];
		}
		return null;
	}

	public String getKeyAt(int index) {
		if (index >=0 && index < count) {
			return keys[index];
		}
		return null;
	}

	public String getValueByKey(String key) {
		if (key == null) {
			return null;
		}
		for (int i = 0; i < count; i++) {
			if (key.equals(keys[i])) {
				return values[i];
			}
		}
		return null;
	}

	/**
	 * The output is the name followed by space-separated pairs, such as "n a=1 b=2 ", then
	 * "value:" if a value is set, and a newline.
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(name).append(" ");
		for (int i = 0; i < count; i++) {
			buffer.append(keys[i]).append("=");
			buffer.append(values[i]).append(" ");
		}
		if (value != null) {
			buffer.append("value:").append(value);
		}
		buffer.append("\n");
		return buffer.toString();
	}
	
	public void setUserData(Object userData){
		this.userData = userData;
	}
	
	public Object getUserData(){
		return userData;
	}

}
