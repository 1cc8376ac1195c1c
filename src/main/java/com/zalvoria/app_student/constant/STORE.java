/*
 * Two string key constants, each equal to its own name.
 */
package com.zalvoria.app_student.constant;

public class STORE {

	public static final String CORE_APP_HOME = "CORE_APP_HOME";

	public static final String CORE_UTIL_LOCATION = "CORE_UTIL_LOCATION";

}
