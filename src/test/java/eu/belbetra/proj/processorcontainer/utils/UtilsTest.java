/*
 * Checks that Utils.processorIsValid, given a class name, accepts an abstract class that reaches
 * Processor only through a sub-interface.
 */
package eu.belbetra.proj.processorcontainer.utils;

import static org.junit.Assert.assertTrue;

import eu.belbetra.proj.processorcontainer.service.Processor;

import org.junit.Test;

public class UtilsTest {

	public interface GroupedProcessor extends Processor {
	}

	public static abstract class Grouped implements GroupedProcessor {
	}

	@Test
	public void aClassImplementingASubInterfaceOfProcessorIsValid() {
		assertTrue(Utils.processorIsValid(Grouped.class.getName()));
	}
}
