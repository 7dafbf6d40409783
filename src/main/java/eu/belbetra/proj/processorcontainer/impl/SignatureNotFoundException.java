/*
 * Checked exception, with no message, that ProcessorFrame.fromStorage treats as an unknown
 * processor type.
 */
package eu.belbetra.proj.processorcontainer.impl;

public class SignatureNotFoundException extends Exception {

	private static final long serialVersionUID = -3690781533357459317L;

}
