package eu.belbetra.libs.commons.util.containers;

/**
 * A mutable int, for counters that anonymous classes must update.
 */
public class Int {

	private int value;

	public Int() {
	}

	public Int(int value) {
		this.value = value;
	}

	public int get() {
		return value;
	}

	/**
	 * Pre-increment: returns the new value.
	 */
	public int increase() {
		return ++value;
	}

	@Override
	public String toString() {
		return Integer.toString(value);
	}
}
