/*
 * Stand-in for the Access Server client SDK's logger holder, which is not served: the SDK logs
 * to the logger that its caller hands in.
 */
package oracle.security.am.common.nap.util;

import java.util.logging.Logger;

public class NAPLogger {

	private static Logger logger = Logger.getLogger(NAPLogger.class.getName());

	public static void setLogger(Logger callerLogger) {
		logger = callerLogger;
	}

	public static Logger getLogger() {
		return logger;
	}
}
