package eu.belbetra.libs.commons.util.xml.lwxpath.internals;

/**
 * Java does not support properly closures and thus does not allow references to local variables.
 * Still some local variable must be store, this class is here for it.
 * 
 */
public class Container<T>
{
	public T content;
}
