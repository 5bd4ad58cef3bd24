/*
 * Holds two shared message strings, each decoded once when the class loads.
 */
package net.alvalix;

import app.codec.StringDecoder;

public class ErrorMessages {
  public static final String RELOGIN_DELAY_MESSAGE = StringDecoder.decode(new byte[]{}, "");
  public static final String CFC_MISMATCH_MESSAGE = StringDecoder.decode(new byte[]{}, "");
}
