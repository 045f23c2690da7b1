/*
 * Stand-in for the Access Server and its client, a sign-in service that is not rebuilt. Its
 * sessions are the properties file named by the system property access.server.sessions, one
 * "<ObSSOCookie value>=<user id>" a line, read by connect. Every resource is protected under
 * one authentication scheme, and a listed session is granted with OAM_REMOTE_USER, the hex of
 * its user id, in the actions. Nothing goes over a network.
 */
package oracle.security.am.common.aaaclient;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;

import oracle.security.am.common.exceptions.NAPException;
import oracle.security.am.common.nap.obauthservicelib.ObAAAEvent;
import oracle.security.am.common.nap.obauthservicelib.ObAAAStatus;
import oracle.security.am.common.nap.obauthservicelib.ObAuthUser;
import oracle.security.am.common.nap.obauthservicelib.ObAuthnScheme;
import oracle.security.am.common.nap.obauthservicelib.ObRequestContext;
import oracle.security.am.common.nap.obauthservicelib.ObWebResrcOp;
import oracle.security.am.common.nap.util.NAPLogger;
import oracle.security.am.common.nap.util.ObHexCoder;
import oracle.security.am.common.nap.util.ObKeyValMap;
import oracle.security.am.common.nap.util.ValNameList;

public class ObAAAServiceClient {

	public static final String SESSIONS_PROPERTY = "access.server.sessions";
	static final String AUTHN_SCHEME_ID = "SessionsFileScheme";

	private static volatile Properties sessions = new Properties();
	private static volatile long sessionStartSeconds;

	/**
	 * Every argument is ignored in this stub. The SDK client is configured by them to reach its
	 * Access Server; here the only data source is the sessions file that connect loads.
	 */
	public ObAAAServiceClient(int port, String host, String accessGateName,
			String accessGatePassword, int transportSecurity, String trustStore,
			String keyStore, String keyStorePass, String globalPass,
			boolean debug, int minConn, int maxConn, int timeOutForConnPool,
			String keyManagerAlgorithm) {
	}

	public static String getObMode(int transportSecurity) {
		return transportSecurity == 3 ? "cert"
				: transportSecurity == 2 ? "simple" : "open";
	}

	/**
	 * Host, port, mode and credentials only reach the log here. The SDK's connect opens its link
	 * to the Access Server, while this one just loads the sessions file and returns true or
	 * throws.
	 */
	public static boolean connect(String host, int port, String accessGateName,
			String accessGatePassword, String mode, String trustStore,
			String keyStore, String keyStorePass, String globalPass)
			throws NAPException {
		String file = System.getProperty(SESSIONS_PROPERTY);
		Properties read = new Properties();
		try (InputStream in = new FileInputStream(String.valueOf(file))) {
			read.load(in);
		} catch (IOException e) {
			throw new NAPException("Access Server sessions file " + file
					+ " (system property " + SESSIONS_PROPERTY + ") unreadable", e);
		}
		sessions = read;
		sessionStartSeconds = System.currentTimeMillis() / 1000;
		NAPLogger.getLogger().log(Level.INFO, "Access Server stand-in for " + host + ":"
				+ port + " (" + mode + ") serves " + read.size() + " sessions from " + file);
		return true;
	}

	private static String userOf(String sessionToken) {
		return sessionToken == null ? null : sessions.getProperty(sessionToken);
	}

	public boolean getSessionInfo(String sessionToken, String accessGateName,
			ObKeyValMap additionalInfo, ObAAAStatus status,
			StringBuilder newSessionToken) {
		String user = userOf(sessionToken);
		if (user == null) {
			status.setStatus("unknown session");
			return false;
		}
		additionalInfo.SetValAlias("authid",
				"Dn=" + ObHexCoder.instance().encode("cn=" + user));
		additionalInfo.SetValAlias("SST", String.valueOf(sessionStartSeconds));
		newSessionToken.append(sessionToken);
		status.setStatus("session valid");
		return true;
	}

	public boolean isResourceProtected(ObWebResrcOp resrcOp,
			ObKeyValMap retainerInfo, ObAAAStatus status, ValNameList postData,
			int retries) {
		retainerInfo.SetValAlias("AUTHENTSCHEMEID", AUTHN_SCHEME_ID);
		status.setStatus("resource protected");
		return true;
	}

	public boolean GetAuthnScheme(String authSchemeId, ObAuthnScheme authnScheme,
			ObAAAStatus status) {
		boolean known = AUTHN_SCHEME_ID.equals(authSchemeId);
		if (known) {
			authnScheme.setDisplayName(AUTHN_SCHEME_ID);
		}
		status.setStatus(known ? "scheme found" : "unknown scheme " + authSchemeId);
		return known;
	}

	public boolean IsAuthorizedWRefreshAndAudit(ObKeyValMap retainerInfo,
			ObAuthUser authUser, ObRequestContext reqContext,
			ObWebResrcOp resrcOp, ObKeyValMap additionalInfo, ObAAAEvent event,
			ObKeyValMap authActions, ObAAAStatus status) {
		String user = userOf(authUser.getSessionToken());
		boolean granted = user != null
				&& ("cn=" + user).equals(authUser.getUserDN());
		if (granted) {
			authActions.SetValAlias("OAM_REMOTE_USER",
					ObHexCoder.instance().encode(user));
		}
		status.setStatus(granted ? "authorized" : "denied");
		return granted;
	}
}
