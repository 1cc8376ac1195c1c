/*
 * Holds the int request code RECORDE_SHOW for matching returned results.
 */
package com.zalvoria.libsv2.util.qupai.common;

public class RequestCode {
	public static int RECORDE_SHOW = 502110;

}
