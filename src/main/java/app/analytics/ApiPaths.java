/*
 * Holds constants shared by the event queue: the handler message code that requests a flush, and
 * string constants produced by StringDecoder.decode when the class loads.
 */
package app.analytics;

import app.codec.StringDecoder;

public class ApiPaths {
	/**
	 * Message code that EventQueue's worker handler treats as a request to send pending events; it
	 * ignores any other code.
	 */
	public static final int flushWhat = 1;

	public static final String reportEventsPath = StringDecoder.decode(new byte[] {}, "");

	public static final String msgIdPath = StringDecoder.decode(new byte[]{},"");
	public static final String userMsgIdPath = StringDecoder.decode(new byte[]{},"");
	public static final String userReportPath = StringDecoder.decode(new byte[]{},"");

	public static final String spareValueA = StringDecoder.decode(new byte[]{},"");
	public static final String spareValueB = StringDecoder.decode(new byte[]{},"");
}
