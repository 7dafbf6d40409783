package eu.belbetra.libs.commons.util.containers;

/**
 * A mutable reference, for values that anonymous classes must set.
 */
public class Obj<T> {

	private T value;

	public T get() {
		return value;
	}

	public void set(T value) {
		this.value = value;
	}
}
