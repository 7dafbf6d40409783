package eu.belbetra.libs.commons.util.dictserialization;

/**
 * Receives each key with its complete joined value, in input order.
 */
public interface DictRowProcedure {

	/**
	 * @return true for the parser to continue to other keys, false to stop the parsing
	 */
	boolean execute(String key, String value);

}
