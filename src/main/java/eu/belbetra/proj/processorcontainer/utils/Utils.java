package eu.belbetra.proj.processorcontainer.utils;

import eu.belbetra.libs.commons.exception.EntityNotFoundException;
import eu.belbetra.libs.commons.exception.NotProperlyConfiguredException;
import eu.belbetra.proj.processorcontainer.service.Processor;
import eu.belbetra.proj.processorcontainer.service.ProcessorConfigStore;

import java.lang.reflect.Constructor;

public class Utils {

	/**
	 * Will check whether a string is the name of a Java class implementing the interface Processor.
	 *
	 * @param processor
	 *		a string defining a Java class name
	 */
	public static boolean processorIsValid(String processor) {
		// Class.forName also runs the class's static initializers. Without a public no-argument
		// constructor, the method returns false.
		try {
			// is it a valid class?
			Class<?> proc = Class.forName(processor);
			if (proc == null) {
				return false;
			}

			// does it have a default constructor?
			Constructor<?> c = proc.getConstructor();
			if (c == null) {
				return false;
			}

			// does it implement Processor?
			Class<?> cur = proc;
			// Walks up the superclass chain, so a class whose parent implements Processor also
			// counts.
			do {
				for (Class<?> iface : cur.getInterfaces()) {
					if (isProcessorInterface(iface)) {
						return true;
					}
				}
				cur = cur.getSuperclass();
			} while (cur != Object.class);
			return false;
		} catch (ClassNotFoundException e) {
			return false;
		} catch (SecurityException e) {
			return false;
		} catch (NoSuchMethodException e) {
			return false;
		}
	}

	/**
	 * Whether iface is Processor or extends it, through any of its super-interfaces.
	 */
	private static boolean isProcessorInterface(Class<?> iface) {
		// Compared by name rather than by class identity, so a Processor loaded through another
		// class loader still matches.
		if (iface.getName().equals(Processor.class.getName())) {
			return true;
		}
		for (Class<?> sup : iface.getInterfaces()) {
			if (isProcessorInterface(sup)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Will check whether a configuration value is an expression (it starts with '=').
	 */
	public static boolean isScript(String cfgValue) {
		return cfgValue.startsWith("=");
	}

	/**
	 * Will return the configuration value or an expression.
	 * Expressions start with a '='; quoted values start with a '''. Both are returned
	 * without their initial character, and expressions are not evaluated.
	 */
	public static String getConfigValue(String cfgValue) {
		if (isScript(cfgValue)) {
			return cfgValue.substring(1);
		}
		// A leading quote lets a plain value begin with '=': "'=x" yields "=x", while "=x" yields
		// the expression "x".
		if (cfgValue.startsWith("'")) {
			return cfgValue.substring(1);
		}
		return cfgValue;
	}

	/**
	 * Verify that this key is an integer or a script/dynamic
	 * 
	 * @throws NotProperlyConfiguredException
	 */
	public static void checkConfigForInt(ProcessorConfigStore pcs, String key, boolean isMandatory) throws NotProperlyConfiguredException {
		// config not required, so it does not matter what it is if it exists
		if (!isMandatory && !pcs.isThereConfig(key)) {
			return;
		}

		// Dynamic values are accepted before the type check, since an expression would not pass as
		// an integer. A missing key is left to the type check below.
		try {
			if (pcs.isConfigDynamic(key)) {
				return;
			}
		} catch (EntityNotFoundException e) {
			// keep going
		}

		if (!pcs.isConfigInt(key)) {
			throw new NotProperlyConfiguredException("Configuration " + key + " is required to be an integer.");
		}
	}

	/**
	 * Verify that this key is a boolean or a script/dynamic
	 *
	 * @throws NotProperlyConfiguredException
	 */
	public static void checkConfigForBoolean(ProcessorConfigStore pcs, String key, boolean isMandatory) throws NotProperlyConfiguredException {
		// config not required, so it does not matter what it is if it exists
		if (!isMandatory && !pcs.isThereConfig(key)) {
			return;
		}
 
		// Same order as in checkConfigForInt.
		try {
			if (pcs.isConfigDynamic(key)) {
				return;
			}
		} catch (EntityNotFoundException e) {
			// keep going
		}

		if (!pcs.isConfigBoolean(key)) {
			throw new NotProperlyConfiguredException("Configuration " + key + " is required to be a boolean value.");
		}
	}

	/**
	 * Verify that this key is a long integer or a script/dynamic
	 * 
	 * @throws NotProperlyConfiguredException
	 */
	public static void checkConfigForLong(ProcessorConfigStore pcs, String key, boolean isMandatory) throws NotProperlyConfiguredException {
		// config not required, so it does not matter what it is if it exists
		if (!isMandatory && !pcs.isThereConfig(key)) {
			return;
		}
 
		// Same order as in checkConfigForInt.
		try {
			if (pcs.isConfigDynamic(key)) {
				return;
			}
		} catch (EntityNotFoundException e) {
			// keep going
		}

		if (!pcs.isConfigLong(key)) {
			throw new NotProperlyConfiguredException("Configuration " + key + " is required to be a long integer.");
		}		
	}
}
