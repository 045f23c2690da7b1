/*
 * Tests the trust association interceptor the way the server calls it. Each test writes an
 * oamtai.xml of param elements into a per-test temp folder, points the domain-folder and
 * sessions-file system properties at it, then calls initialize, isTargetInterceptor or
 * negotiateValidateandEstablishTrust on mocked requests. Cookie-mode tests rely on the stub Access
 * Server client, which maps ObSSOCookie values to users listed in the sessions file. Header-mode
 * tests append assertionType and customHeaderName so the user comes from a request header. One
 * test skips the interceptor and drives NAPHelper.validateSessionToken against a Mockito client.
 */
package oracle.security.was.providers.tai;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.mockStatic;
import static org.mockito.Mockito.when;

import com.ibm.websphere.security.WebTrustAssociationFailedException;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Properties;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import oracle.jrf.PortabilityLayerException;
import oracle.jrf.ServerPlatformSupport;
import oracle.jrf.ServerPlatformSupportFactory;
import oracle.security.am.common.aaaclient.ObAAAServiceClient;
import oracle.security.am.common.nap.util.ObHexCoder;
import oracle.security.am.common.nap.util.ObKeyValMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mockito.MockedStatic;

/** Drives the interceptor as the server does: initialize, isTargetInterceptor, negotiate. */
class OAMTrustAssociationInterceptorImplTest {

	/**
	 * A relative path, resolved against the working directory, so the tests must run from the
	 * folder that holds stubs/. The cookie test expects this file to map alice-session-1 to alice.
	 */
	private static final String SESSIONS = "stubs/sessions.properties";
	/**
	 * Flat name/value pairs, as writeConfig reads them: even indexes are names and odd indexes are
	 * values. Empty strings are written as value="", and the port and pool sizes stay text for the
	 * interceptor to parse.
	 */
	private static final String[] COOKIE_MODE = { "hostPort", "localhost:9080",
			"resource", "/whoami", "operation", "GET", "accessGateName", "gate",
			"accessGatePassword", "", "accessServerHost", "localhost",
			"accessServerPort", "5575", "minConn", "1", "maxConn", "2",
			"timeOutForConnPool", "", "anonymous", "OblixAnonymous",
			"transportSecurity", "open" };
	/**
	 * Always appended after COOKIE_MODE, never used alone, so header-mode configs still carry
	 * every Access Server setting.
	 */
	private static final String[] HEADER_MODE = { "assertionType",
			"HeaderBasedAssertion", "customHeaderName", "X-Remote-User" };

	/**
	 * JUnit injects a new empty folder for each test, so config files written by one test are not
	 * seen by another.
	 */
	@TempDir
	Path dir;

	/**
	 * Builds one oamtai root with a param element per pair, in list order, so a name repeated in a
	 * later list follows the earlier one. For example, {"a","1"} gives <oamtai><param name="a"
	 * value="1"/></oamtai>. Values are not escaped, so none may hold a quote, '<' or '&', and an
	 * odd-length array throws ArrayIndexOutOfBoundsException.
	 */
	private static void writeConfig(Path file, String[]... paramLists)
			throws Exception {
		StringBuilder xml = new StringBuilder("<oamtai>");
		for (String[] params : paramLists) {
			for (int i = 0; i < params.length; i += 2) {
				xml.append("<param name=\"").append(params[i])
						.append("\" value=\"").append(params[i + 1]).append("\"/>");
			}
		}
		// Files.write creates or truncates the file, so a second write replaces the config rather
		// than adding to it.
		Files.write(file, xml.append("</oamtai>").toString()
				.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Writes the config as oamtai.xml in the temp folder, the name the domain-folder lookup reads.
	 * It passes no OamTaiProperty, so that lookup is the only source.
	 */
	private OAMTrustAssociationInterceptorImpl start(String sessions,
			String[]... paramLists) throws Exception {
		writeConfig(dir.resolve("oamtai.xml"), paramLists);
		return start(dir, sessions, new Properties());
	}

	private static OAMTrustAssociationInterceptorImpl start(Path domainDir,
			String sessions, Properties prop) throws Exception {
		// The ServerPlatformSupport stub returns this as the domain config directory. It is
		// process-wide, so each start overwrites whatever an earlier test set, and it must be set
		// before initialize.
		System.setProperty("jrf.domain.config.dir", domainDir.toString());
		// Read by the stub client's connect; a path to a missing file makes connect throw
		// NAPException.
		System.setProperty("access.server.sessions", sessions);
		OAMTrustAssociationInterceptorImpl tai = new OAMTrustAssociationInterceptorImpl();
		tai.initialize(prop);
		return tai;
	}

	private static HttpServletRequest withCookies(Cookie... cookies) {
		HttpServletRequest req = mock(HttpServletRequest.class);
		// An empty call returns null rather than an empty array, as getCookies does for a request
		// without cookies.
		when(req.getCookies()).thenReturn(cookies.length == 0 ? null : cookies);
		return req;
	}

	private static HttpServletRequest withSession(String token) {
		// JSESSIONID comes first, so the interceptor has to look past it to find ObSSOCookie.
		return withCookies(new Cookie("JSESSIONID", "x"), new Cookie(
				"ObSSOCookie", token));
	}

	private static HttpServletRequest withHeader(String name, String value) {
		HttpServletRequest req = mock(HttpServletRequest.class);
		when(req.getHeader(name)).thenReturn(value);
		// Both single- and multi-value lookups are stubbed, so the test holds whichever one the
		// interceptor calls.
		when(req.getHeaders(name)).thenReturn(
				Collections.enumeration(Collections.singletonList(value)));
		return req;
	}

	private static String assertedUser(OAMTrustAssociationInterceptorImpl tai,
			HttpServletRequest req) throws Exception {
		// Passes a null response. Any refusal surfaces here as WebTrustAssociationFailedException
		// rather than as a null principal.
		return tai.negotiateValidateandEstablishTrust(req, null)
				.getAuthenticatedPrincipal();
	}

	@Test
	void configIsReadFromDomainFolderElseFromOamTaiProperty() throws Exception {
		HttpServletRequest req = withHeader("X-Remote-User", "carol");
		// First source: oamtai.xml in the folder named by jrf.domain.config.dir.
		assertTrue(start(SESSIONS, COOKIE_MODE, HEADER_MODE).isTargetInterceptor(req));

		Path custom = dir.resolve("custom.xml");
		writeConfig(custom, COOKIE_MODE, HEADER_MODE);
		Properties prop = new Properties();
		prop.setProperty("OamTaiProperty", custom.toString());
		// An empty domain folder has no oamtai.xml, so the config can only come from the
		// OamTaiProperty file.
		Path empty = Files.createDirectory(dir.resolve("empty"));
		OAMTrustAssociationInterceptorImpl tai = start(empty, SESSIONS, prop);
		assertEquals("carol", assertedUser(tai, withHeader("X-Remote-User", "carol")));

		ServerPlatformSupport platform = mock(ServerPlatformSupport.class);
		// Makes the domain-folder lookup itself fail, to check that initialize falls back to
		// OamTaiProperty instead of failing.
		when(platform.getDomainConfigDirectory()).thenThrow(new PortabilityLayerException());
		// The static mock lives only inside this block; closing it restores the stub factory for
		// later tests.
		try (MockedStatic<ServerPlatformSupportFactory> factory = mockStatic(ServerPlatformSupportFactory.class)) {
			factory.when(ServerPlatformSupportFactory::getInstance).thenReturn(platform);
			tai = start(dir, SESSIONS, prop);
			assertEquals("carol", assertedUser(tai, withHeader("X-Remote-User", "carol")));
			// Now the factory call fails before any platform object exists, and the property file
			// must still be used.
			factory.when(ServerPlatformSupportFactory::getInstance).thenThrow(new PortabilityLayerException());
			tai = start(dir, SESSIONS, prop);
			assertEquals("carol", assertedUser(tai, withHeader("X-Remote-User", "carol")));
		}
	}

	@Test
	void withoutAccessServerConnectionCookiesAreRefused() throws Exception {
		// The sessions file is missing, so the stub connect throws. Start still succeeds, and only
		// the cookie request is refused.
		OAMTrustAssociationInterceptorImpl tai = start(
				dir.resolve("missing.properties").toString(), COOKIE_MODE);
		assertThrows(WebTrustAssociationFailedException.class,
				() -> assertedUser(tai, withSession("alice-session-1")));
	}

	@Test
	void picksRequestsByCookieOrHeader() throws Exception {
		OAMTrustAssociationInterceptorImpl cookieTai = start(SESSIONS, COOKIE_MODE);
		assertTrue(cookieTai.isTargetInterceptor(withSession("any")));
		// Only ObSSOCookie marks a request for cookie mode; a lone JSESSIONID or no cookies at all
		// (null) do not.
		assertFalse(cookieTai.isTargetInterceptor(withCookies(new Cookie("JSESSIONID", "x"))));
		assertFalse(cookieTai.isTargetInterceptor(withCookies()));

		OAMTrustAssociationInterceptorImpl headerTai = start(SESSIONS, COOKIE_MODE, HEADER_MODE);
		assertTrue(headerTai.isTargetInterceptor(withHeader("X-Remote-User", "carol")));
		// Once a header is configured, a session cookie alone no longer selects the request.
		assertFalse(headerTai.isTargetInterceptor(withSession("alice-session-1")));
	}

	@Test
	void headerAssertionTakesTheHeaderAndDecodesEncodedWords() throws Exception {
		OAMTrustAssociationInterceptorImpl tai = start(SESSIONS, COOKIE_MODE, HEADER_MODE);
		assertEquals("carol", assertedUser(tai, withHeader("X-Remote-User", "carol")));
		// The header holds an RFC 2047 encoded word in UTF-8 base64 form. The assertion expects
		// the interceptor to decode it, not pass it through.
		assertEquals("józef", assertedUser(tai,
				withHeader("X-Remote-User", "=?UTF-8?B?asOzemVm?=")));
	}

	@Test
	void cookieAssertionGivesTheSessionsUser() throws Exception {
		assertEquals("alice", assertedUser(start(SESSIONS, COOKIE_MODE),
				withSession("alice-session-1")));
	}

	@Test
	void badConfigValuesFailStart() {
		// The appended list repeats accessServerPort, so the XML holds 5575 then 0, and start is
		// expected to throw.
		assertThrows(WebTrustAssociationFailedException.class, () -> start(
				SESSIONS, COOKIE_MODE, new String[] { "accessServerPort", "0" }));
		// Switching transportSecurity to simple with this trustStore is also expected to make
		// initialize throw.
		assertThrows(WebTrustAssociationFailedException.class, () -> start(
				SESSIONS, COOKIE_MODE, new String[] { "transportSecurity", "simple",
						"trustStore", "trust.jks" }));
	}

	@Test
	void anonymousMissingHeaderAndUnlistedTokenAreRefused() throws Exception {
		OAMTrustAssociationInterceptorImpl cookieTai = start(SESSIONS, COOKIE_MODE);
		assertThrows(WebTrustAssociationFailedException.class,
				() -> assertedUser(cookieTai, withSession("anon-session-3")));
		// forged-session is expected to be absent from the sessions file, so the stub's
		// getSessionInfo reports it unknown.
		assertThrows(WebTrustAssociationFailedException.class,
				() -> assertedUser(cookieTai, withSession("forged-session")));

		OAMTrustAssociationInterceptorImpl headerTai = start(SESSIONS, COOKIE_MODE, HEADER_MODE);
		// The configured anonymous name is refused even though the header is present.
		assertThrows(WebTrustAssociationFailedException.class, () -> assertedUser(
				headerTai, withHeader("X-Remote-User", "OblixAnonymous")));
		// With no header, getHeader gives Mockito's default null, which must be refused.
		assertThrows(WebTrustAssociationFailedException.class,
				() -> assertedUser(headerTai, withCookies()));
	}

	@Test
	void userIsFoundBehindRedirectAndMissingWithoutRemoteUserAction()
			throws Exception {
		// Session, protection and scheme calls all return true, so the result depends only on the
		// actions that IsAuthorizedWRefreshAndAudit writes.
		ObAAAServiceClient server = mock(ObAAAServiceClient.class);
		when(server.getSessionInfo(anyString(), anyString(), any(), any(), any()))
				.thenReturn(true);
		when(server.isResourceProtected(any(), any(), any(), any(), anyInt()))
				.thenReturn(true);
		when(server.GetAuthnScheme(any(), any(), any())).thenReturn(true);
		String dave = ObHexCoder.instance().encode("dave");
		// Kept in an array so the answer below reads whichever row the test puts in actions[0]
		// before each call.
		String[][] actions = { { "HTTP_REDIRECT", "/login", "OAM_REMOTE_USER", dave } };
		doAnswer(call -> {
			// Index 6 is the authActions parameter. Pairs are written in array order, which the
			// stub map keeps because it is a LinkedHashMap.
			ObKeyValMap authActions = call.getArgument(6);
			for (int i = 0; i < actions[0].length; i += 2) {
				authActions.SetValAlias(actions[0][i], actions[0][i + 1]);
			}
			return true;
		}).when(server).IsAuthorizedWRefreshAndAudit(any(), any(), any(), any(),
				any(), any(), any(), any());
		NAPHelper helper = new NAPHelper();

		// OAM_REMOTE_USER is still found after an HTTP_REDIRECT action, and its hex value is
		// decoded back to dave.
		assertEquals("dave", helper.validateSessionToken(server, null, "gate",
				"token", "/whoami", "localhost:9080", "GET"));
		// The same two actions in the opposite order must give the same user.
		actions[0] = new String[] { "OAM_REMOTE_USER", dave, "HTTP_REDIRECT", "/login" };
		assertEquals("dave", helper.validateSessionToken(server, null, "gate",
				"token", "/whoami", "localhost:9080", "GET"));
		// Without OAM_REMOTE_USER the helper returns null, whether the actions are empty or hold
		// only other keys.
		actions[0] = new String[0];
		assertNull(helper.validateSessionToken(server, null, "gate", "token",
				"/whoami", "localhost:9080", "GET"));
		actions[0] = new String[] { "OTHER", dave };
		assertNull(helper.validateSessionToken(server, null, "gate", "token",
				"/whoami", "localhost:9080", "GET"));
	}
}
