/*
 * Renders the current time, not any time carried by the message, with a pattern fixed at compile
 * time that defaults to day/month/year and millisecond time.
 */
package eu.belbetra.libs.commons.util.composer.internals;

import eu.belbetra.libs.commons.basics.Message;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateElement extends Element {
	private static final String DEFAULT = "dd/MM/yyyy, HH:mm:ss.SSS";
	private final DateFormat df;

	public DateElement(int len) {
		this(len, DEFAULT);
	}

	public DateElement(int len, String pattern) {
		super(len);
		this.df = new SimpleDateFormat(pattern);
	}

	/**
	 * Synchronized because every call shares one SimpleDateFormat, which is not thread-safe.
	 */
	@Override
	protected synchronized String render(Message m, Object params) {
		return this.df.format(new Date());
	}

	@Override
	public boolean isDynamic() {
		return true;
	}

}
