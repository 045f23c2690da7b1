/*
 * Lets the application server accept a user identity that was established upstream. The identity
 * comes either from a named request header or from a session cookie checked against a remote
 * access server. The container first calls initialize, which reads an XML config file into the
 * protected fields and opens the access server client. isTargetInterceptor then picks out requests
 * that carry the cookie or the header, and negotiateValidateandEstablishTrust turns each of them
 * into an asserted user name. The configured assertionType chooses between the header and cookie
 * paths in both request methods, and aaaClient and connEstablished carry the connection state from
 * initialization to each request.
 */
package oracle.security.was.providers.tai;

import com.ibm.websphere.logging.WsLevel;
import com.ibm.websphere.security.WebTrustAssociationException;
import com.ibm.websphere.security.WebTrustAssociationFailedException;
import com.ibm.wsspi.security.tai.TAIResult;
import com.ibm.wsspi.security.tai.TrustAssociationInterceptor;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.logging.Logger;

import javax.mail.internet.MimeUtility;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;

import oracle.jrf.PortabilityLayerException;
import oracle.jrf.ServerPlatformSupport;
import oracle.jrf.ServerPlatformSupportFactory;
import oracle.security.am.common.aaaclient.ObAAAServiceClient;
import oracle.security.am.common.exceptions.NAPException;
import oracle.security.am.common.nap.util.NAPLogger;
import oracle.xml.jaxp.JXDocumentBuilder;
import oracle.xml.jaxp.JXDocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class OAMTrustAssociationInterceptorImpl implements
		TrustAssociationInterceptor {

	private String className = this.getClass().getName();
	private Logger logger = Logger.getLogger(className);
	/**
	 * Client for the access server, built in initialize and reset to null if initialization fails;
	 * the cookie path only validates tokens while it is non-null.
	 */
	private ObAAAServiceClient aaaClient = null;
	/**
	 * Result of the static connect call in initialize; when false, cookie-based requests skip
	 * validation and therefore fail with no asserted user.
	 */
	private boolean connEstablished = false;

	/**
	 * Configuration values start as empty strings or zero and are overwritten by
	 * parseTaiConfigFile; hostPort, resource and operation are passed with each token validation.
	 */
	protected String hostPort = "";
	protected String resource = "";
	protected String operation = "";
	protected String ip = "";
	protected String accessGateName = "";
	protected String accessGatePassword = "";
	protected String accessServerName = "";
	protected String accessServerHost = "";
	protected int accessServerPort = 0;
	/**
	 * Transport mode code set in parseTaiConfigFile: 1 for open, 2 for simple, 3 for cert, and 0
	 * when no recognised value was given.
	 */
	protected int transportSecurity = 0;
	protected String trustStore = "";
	protected String keyStore = "";
	protected String keyStorePass = "";
	protected String globalPass = "";
	protected int minConn = 0;
	protected int maxConn = 0;
	protected int timeOutForConnPool = 0;
	/**
	 * User name that is refused even after a successful assertion; compared ignoring case in
	 * isAnonymous.
	 */
	protected String anonymous = "";
	/**
	 * Only "HeaderBasedAssertion", ignoring case, selects the header path; any other value,
	 * including the initial empty one, selects the cookie path.
	 */
	protected String assertionType = "";
	protected boolean debug = false;
	/**
	 * Name of the request header that holds the user for header-based assertion, set from the
	 * customHeaderName parameter.
	 */
	protected String remoteUser = "";
	private NAPHelper napHelper = new NAPHelper();

	public OAMTrustAssociationInterceptorImpl() {
		if (logger.isLoggable(WsLevel.FINE)) {
			logger.logp(WsLevel.FINE, className,
					"In constuctor: OAMTrustAssociationInterceptorImpl",
					"inside OAMTrustAssociationInterceptorImpl()");
		}

		// Routes logging from the NAP library classes through this interceptor's logger.
		NAPLogger.setLogger(logger);
	}

	@Override
	public boolean isTargetInterceptor(HttpServletRequest req)
			throws WebTrustAssociationException {
		String methodName = "isTargetInterceptor";

		if (logger.isLoggable(WsLevel.FINE)) {
			logger.entering(className, methodName, new Object[] { req });
		}

		boolean invokeTAIforTheRequest = false;
		// Header mode and cookie mode use different signals, so this check must mirror the branch
		// taken in negotiateValidateandEstablishTrust.
		if (!this.assertionType.equalsIgnoreCase("HeaderBasedAssertion")) {

			Cookie allCookies[] = req.getCookies();

			/* If there are no OAM Session Cookie, moving on */
			if (allCookies != null) {
				for (int i = 0; i < allCookies.length; i++) {
					Cookie cookie = allCookies[i];
					// Cookie names are matched ignoring case; the first match is enough to claim
					// the request, and the cookie value is read later.
					if (cookie.getName().equalsIgnoreCase("ObSSOCookie")) {
						if (logger.isLoggable(WsLevel.FINE)) {
							logger.logp(WsLevel.FINE, className, methodName,
									"Found OAM Session Cookie in this request");
						}
						invokeTAIforTheRequest = true;
						break;
					}
				}
				if (!invokeTAIforTheRequest && logger.isLoggable(WsLevel.FINE)) {
					logger.logp(WsLevel.FINE, className, methodName,
							"Did Not Find OAM Session Cookie in this request");
				}
			} else {
				if (logger.isLoggable(WsLevel.FINE)) {
					logger.logp(WsLevel.FINE, className, methodName,
							"NO HTTP Cookies in this request");
				}
				invokeTAIforTheRequest = false;
			}
		} else {
			// Claims the request only when the configured header is present with at least one
			// non-null value; without it the request is not claimed.
			Enumeration<String> hdrValues = req.getHeaders(this.remoteUser);
			if (hdrValues != null && hdrValues.hasMoreElements()
					&& hdrValues.nextElement() != null) {
				invokeTAIforTheRequest = true;
			} else {
				invokeTAIforTheRequest = false;
			}
		}

		if (logger.isLoggable(WsLevel.FINE)) {
			logger.exiting(className, methodName, new Object[] { req });
		}

		return invokeTAIforTheRequest;
	}

	@Override
	public TAIResult negotiateValidateandEstablishTrust(
			HttpServletRequest req, HttpServletResponse resp)
			throws WebTrustAssociationFailedException {

		// Get the LoggedIn/Authenticated Username and re-set the
		// WebContainer/WebSphere identity for the current request thread
		// context
		String methodName = "negotiateValidateandEstablishTrust";

		if (logger.isLoggable(WsLevel.FINE)) {
			logger.entering(className, methodName, new Object[] { req, resp });
		}

		// loggedInUser stays null unless the chosen path yields a name; a null at the end of
		// either path becomes a trust failure.
		String loggedInUser = null;
		String ssoCookieVal = null;

		try {
			if (this.assertionType.equalsIgnoreCase("HeaderBasedAssertion")) {
				// Header mode takes the header value as the user name and never contacts the
				// access server; only the MIME decode and the anonymous test below apply.
				loggedInUser = req.getHeader(this.remoteUser);
				if (logger.isLoggable(WsLevel.FINE)) {
					logger.logp(WsLevel.FINE, className, methodName,
							"This is Header Based Assetion. And LoggedIn User :: "
									+ loggedInUser);
				}
				if (loggedInUser == null) {
					String msg = "Header Based Assertion is selected but the header '"
							+ this.remoteUser + "' is not found";
					logger.logp(WsLevel.FINE, className, methodName, msg);
					throw new WebTrustAssociationFailedException(msg);
				}
			} else { // Start of Cookie based assertion
				if (logger.isLoggable(WsLevel.FINE)) {
					logger.logp(WsLevel.FINE, className, methodName,
							"This is Cookie Based Assetion.");
				}
				Cookie allCookies[] = req.getCookies();

				if (allCookies != null) {
					// The loop does not stop at a match, so with duplicate cookies the last
					// ObSSOCookie wins; for example, cookies A=1, ObSSOCookie=x, ObSSOCookie=y
					// give y.
					for (int i = 0; i < allCookies.length; i++) {
						Cookie cookie = allCookies[i];
						if (logger.isLoggable(WsLevel.FINE)) {
							logger.logp(WsLevel.FINE, className, methodName,
									"Cookie Name:" + cookie.getName());
						}
						if (cookie.getName().equalsIgnoreCase("ObSSOCookie")) {
							ssoCookieVal = cookie.getValue();
						}
					}
				} else if (logger.isLoggable(WsLevel.FINE)) {
					logger.logp(WsLevel.FINE, className, methodName,
							"NO Cookies in this request");
				}

				// Do NAP Call if we have a connection with the Access Server
				if (this.connEstablished) {
					if (logger.isLoggable(WsLevel.FINE)) {
						logger.logp(WsLevel.FINE, className, methodName,
								"Connection with OAM Access Server available");
					}

					if (this.aaaClient != null) {
						// Passes the cookie value, which is null if no such cookie was sent,
						// together with the configured resource, host and operation; whatever name
						// NAPHelper returns becomes the asserted user.
						loggedInUser = napHelper.validateSessionToken(
								this.aaaClient, loggedInUser,
								this.accessGateName, ssoCookieVal,
								this.resource, this.hostPort, this.operation);
					}
				} else {
					if (logger.isLoggable(WsLevel.FINE)) {
						logger.logp(WsLevel.FINE, className, methodName,
								"Connection with OAM Access Server un-available");
					}
				}
				// Also reached when no connection exists or aaaClient is null, since loggedInUser
				// was never assigned on those paths.
				if (loggedInUser == null) {
					String msg = "Can not assert user identity";
					logger.logp(WsLevel.FINE, className, methodName, msg);
					throw new WebTrustAssociationFailedException(msg);
				}
			}
			// End of Cookie based assertion
			if (loggedInUser.startsWith("=?UTF-8?B?")
					&& loggedInUser.endsWith("?=")) {
				// Values wrapped as a MIME encoded word such as =?UTF-8?B?...?= are decoded so the
				// container sees the plain user name; other values pass through unchanged.
				loggedInUser = decode(loggedInUser, logger);
			}
			// The anonymous check runs after decoding, so an encoded form of the anonymous name is
			// still refused.
			if (this.isAnonymous(loggedInUser)) {
				String msg = "LoggedInUser '"
						+ loggedInUser
						+ "' is Anonymous User hence denied access to resource";
				logger.logp(WsLevel.FINE, className, methodName, msg);
				throw new WebTrustAssociationFailedException(msg);
			} else {
				if (logger.isLoggable(WsLevel.FINE)) {
					logger.logp(
							WsLevel.FINE,
							className,
							methodName,
							"LoggedIn User '" + loggedInUser
									+ "' is not anonymous user hence can access the resource");
				}
			}

		} catch (Exception e) {
			// Every failure inside the try, including the trust failures thrown above, is logged
			// at SEVERE and rethrown as a new WebTrustAssociationFailedException that carries only
			// the original message.
			if (logger.isLoggable(WsLevel.SEVERE)) {
				logger.logp(WsLevel.SEVERE, className, methodName,
						"exception in TAI ", e);
			}
			throw new WebTrustAssociationFailedException(e.getMessage());
		}
		if (logger.isLoggable(WsLevel.FINE)) {
			logger.exiting(className, methodName, new Object[] { req, resp });
		}
		// Returning SC_OK with the user name tells the container to treat the request as
		// authenticated as that user.
		return TAIResult.create(HttpServletResponse.SC_OK, loggedInUser);
	}

	@Override
	public int initialize(Properties prop)
			throws WebTrustAssociationFailedException {

		String methodName = "initialize";

		if (logger.isLoggable(WsLevel.FINE)) {
			logger.entering(className, methodName, new Object[] { prop });
		}

		try {
			// configFile stays null if the platform factory or the directory lookup fails, which
			// forces the fallback branch below.
			String configFile = null;
			InputStream is = null;
			try {
				ServerPlatformSupport platform = ServerPlatformSupportFactory
						.getInstance();
				configFile = this.getConfigFile(platform);

			} catch (PortabilityLayerException e1) {
				if (logger.isLoggable(WsLevel.SEVERE)) {
					logger.logp(WsLevel.SEVERE, className, methodName,
							"PortabilityLayerException", e1);
				}
			}

			try {
				if (configFile == null) {
					// Throwing here sends a missing domain path into the same catch as an
					// unopenable file, so both reach the OamTaiProperty fallback.
					throw new FileNotFoundException();
				}
				is = new FileInputStream(configFile);
				if (logger.isLoggable(WsLevel.FINE)) {
					logger.logp(WsLevel.FINE, className, methodName,
							"Parsing config File Located at :: " + configFile);
				}
				if (is != null) {
					// A parse or validation error escapes this inner try to the outer catch of
					// Exception, which nulls aaaClient and fails initialization; such an error
					// does not fall back to the custom property.
					parseTaiConfigFile(is);
				}
			} catch (FileNotFoundException e) {
				if (logger.isLoggable(WsLevel.SEVERE)) {
					logger.logp(
							WsLevel.SEVERE,
							className,
							methodName,
							"FileNotFoundException occured while retrieving domain config file located at ::"
									+ configFile);

				}
				if (logger.isLoggable(WsLevel.FINE)) {
					logger.logp(WsLevel.FINE, className, methodName,
							"Checking config file in custom property if it's configured in interceptor");
				}
				// Fallback path taken from the interceptor's custom properties; if it is absent or
				// cannot be opened, initialization continues with whatever field values are
				// already set.
				String taiCustomProp = prop.getProperty("OamTaiProperty");
				if (taiCustomProp != null) {
					try {
						is = new FileInputStream(taiCustomProp);
					} catch (FileNotFoundException e1) {
						if (logger.isLoggable(WsLevel.SEVERE)) {
							logger.logp(WsLevel.SEVERE, className, methodName,
									"No custom property configured", e);
						}
					}
				}
				if (logger.isLoggable(WsLevel.FINE)) {
					logger.logp(WsLevel.FINE, className, methodName,
							"Parsing config File Located at :: "
									+ taiCustomProp);
				}
				if (is != null) {
					parseTaiConfigFile(is);
				}
			} finally {
				// Closes the stream that was opened; this finally runs before the client is built,
				// so all parsing must happen inside the try.
				if (is != null) {
					is.close();
				}
			}

			// Built from the parsed fields, so it must come after parsing; transportSecurity is
			// passed raw here and through getObMode to connect.
			this.aaaClient = new ObAAAServiceClient(accessServerPort,
					accessServerHost, accessGateName, accessGatePassword,
					transportSecurity, trustStore, keyStore, keyStorePass,
					globalPass, debug, minConn, maxConn, timeOutForConnPool,
					"IbmX509");

			// Only this static call's result sets connEstablished; the client object built above
			// is kept even when the call returns false.
			this.connEstablished = ObAAAServiceClient.connect(
					accessServerHost,
					accessServerPort,
					accessGateName,
					accessGatePassword,
					ObAAAServiceClient.getObMode(transportSecurity),
					trustStore, keyStore, keyStorePass, globalPass);

			if (this.connEstablished) {
				if (logger.isLoggable(WsLevel.FINE)) {
					logger.logp(
							WsLevel.FINE,
							className,
							methodName,
							"NAP Channel connection established successfully with the OAM Access Server");
				}
			} else {
				if (logger.isLoggable(WsLevel.FINE)) {
					logger.logp(
							WsLevel.FINE,
							className,
							methodName,
							"NAP Channel connection CANNOT BE established with the OAM Access Server");
				}
			}
		} catch (NAPException e) {
			// After a NAPException the interceptor stays initialized without a client, so
			// initialize still returns 0 and every later cookie-based request fails, while
			// header-based requests are unaffected.
			this.aaaClient = null;
			if (logger.isLoggable(WsLevel.SEVERE)) {
				logger.logp(
						WsLevel.SEVERE,
						className,
						methodName,
						"NAP Channel connection cannot be established with the OAM Access Server",
						e);
			}

		} catch (Exception e) {
			// Any other failure, such as a config validation error, aborts initialization with the
			// exception's message.
			this.aaaClient = null;
			if (logger.isLoggable(WsLevel.SEVERE)) {
				logger.logp(
						WsLevel.SEVERE,
						className,
						methodName,
						"exception in TAI while establishing OAM Access Server connections");
			}
			throw new WebTrustAssociationFailedException(e.getMessage());
		}

		if (logger.isLoggable(WsLevel.FINE)) {
			logger.exiting(className, methodName, new Object[] { prop });
		}
		// 0 is returned on every path that does not throw, including when the connection attempt
		// failed.
		return 0;
	}

	/**
	 * Builds the config path by appending /oamtai.xml to the domain config directory, for example
	 * /dom/config becomes /dom/config/oamtai.xml, and returns null when the directory cannot be
	 * obtained.
	 */
	private String getConfigFile(ServerPlatformSupport platform) {
		String methodName = "getConfigFile";
		String wasDomainDir = null;
		String wasConfigFile = null;

		if (logger.isLoggable(WsLevel.FINE)) {
			logger.entering(className, methodName, new Object[] { platform });
		}

		try {
			wasDomainDir = platform.getDomainConfigDirectory();
		} catch (PortabilityLayerException e) {
			if (logger.isLoggable(WsLevel.SEVERE)) {
				logger.logp(
						WsLevel.SEVERE,
						className,
						methodName,
						"PortabilityLayerException occured while retrieving domain directory path ::",
						e);
			}
		}
		if (logger.isLoggable(WsLevel.FINE)) {
			logger.logp(WsLevel.FINE, className, methodName,
					"Domain Config Directory path :" + wasDomainDir);
		}

		if (wasDomainDir != null) {
			wasConfigFile = wasDomainDir.concat("/oamtai.xml");
		}
		if (logger.isLoggable(WsLevel.FINE)) {
			logger.logp(WsLevel.FINE, className, methodName,
					"Domain Config File path :" + wasConfigFile);
		}

		if (logger.isLoggable(WsLevel.FINE)) {
			logger.exiting(className, methodName, new Object[] { platform });
		}

		return wasConfigFile;
	}

	/**
	 * Reads every param element, at any depth and in document order, as a name/value pair and
	 * assigns the matching field; names match ignoring case, unknown names are ignored, and a
	 * repeated name overwrites the earlier value.
	 */
	private void parseTaiConfigFile(InputStream is) throws Exception {
		String methodName = "parseTaiConfigFile";
		Document doc = null;
		String key = null;
		String value = null;
		if (logger.isLoggable(WsLevel.FINE)) {
			logger.entering(className, methodName, new Object[] { is });
		}
		JXDocumentBuilderFactory docBuilderFactory = new JXDocumentBuilderFactory();
		JXDocumentBuilder docBuilder = null;

		try {
			docBuilder = (JXDocumentBuilder) docBuilderFactory
					.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			if (logger.isLoggable(WsLevel.SEVERE)) {
				logger.logp(WsLevel.SEVERE, className, methodName,
						"ParserConfigurationException ::", e);
			}
		}

		try {
			doc = docBuilder.parse(is);
		} catch (SAXException e) {
			if (logger.isLoggable(WsLevel.SEVERE)) {
				logger.logp(WsLevel.SEVERE, className, methodName,
						"Exception occured duirng parsing", e);
			}
			throw e;
		} catch (IOException e) {
			if (logger.isLoggable(WsLevel.SEVERE)) {
				logger.logp(WsLevel.SEVERE, className, methodName,
						"IOException occured duirng parsing", e);
			}
			throw e;
		}

		// Merges adjacent text nodes before the attributes are read.
		doc.getDocumentElement().normalize();

		if (logger.isLoggable(WsLevel.FINE)) {
			logger.logp(WsLevel.FINE, className, methodName,
					"Retrieving parameter values from oamtai.xml");
			logger.logp(WsLevel.FINE, className, methodName,
					"Root element :" + doc.getDocumentElement().getNodeName());
		}

		NodeList nList = doc.getElementsByTagName("param");

		if (nList != null && nList.getLength() > 0) {

			for (int temp = 0; temp < nList.getLength(); temp++) {

				Node nNode = nList.item(temp);

				if (nNode.getNodeType() == Node.ELEMENT_NODE) {

					Element eElement = (Element) nNode;

					key = eElement.getAttribute("name");
					// getAttribute gives an empty string for a missing attribute, so trim never
					// sees null, and a blank value reaches the validators as empty.
					value = eElement.getAttribute("value");
					value = value.trim();

					// Sample to show validation of the value for each key
					if (key.equalsIgnoreCase("hostPort")) {
						// Validators with an empty default reject a parameter only when it is
						// present but blank; a parameter left out of the file keeps the field's
						// initial value.
						this.hostPort = validateConfigStringParameters(key,
								value, "");

					}
					if (key.equalsIgnoreCase("resource")) {
						// An empty resource falls back to /Authen/SSOToken instead of failing.
						this.resource = validateConfigStringParameters(key,
								value, "/Authen/SSOToken");

					}

					if (key.equalsIgnoreCase("ip")) {
						this.ip = value;
					}

					if (key.equalsIgnoreCase("operation")) {
						this.operation = validateConfigStringParameters(key,
								value, "");
					}

					if (key.equalsIgnoreCase("accessGateName")) {
						this.accessGateName = validateConfigStringParameters(
								key, value, "");

					}

					if (key.equalsIgnoreCase("accessGatePassword")) {
						this.accessGatePassword = value;
					}

					if (key.equalsIgnoreCase("accessServerHost")) {
						this.accessServerHost = validateConfigStringParameters(
								key, value, "");

					}

					if (key.equalsIgnoreCase("accessServerPort")) {
						// Integer parameters with default 0 must be positive numbers; for example,
						// accessServerPort "0" or "" throws, and "abc" throws
						// NumberFormatException.
						this.accessServerPort = validateConfigIntParameters(
								key, value, 0);
					}

					if (key.equalsIgnoreCase("accessServerName")) {
						this.accessServerName = value;
					}

					if (key.equalsIgnoreCase("minConn")) {
						this.minConn = validateConfigIntParameters(key, value, 0);
					}

					if (key.equalsIgnoreCase("maxConn")) {
						this.maxConn = validateConfigIntParameters(key, value, 0);
					}

					if (key.equalsIgnoreCase("timeOutForConnPool")) {
						// A blank timeout becomes 30000 instead of failing.
						this.timeOutForConnPool = validateConfigIntParameters(
								key, value, 30000);

					}
					if (key.equalsIgnoreCase("anonymous")) {
						this.anonymous = validateConfigStringParameters(key,
								value, "OblixAnonymous");

					}
					if (key.equalsIgnoreCase("assertionType")) {
						this.assertionType = value;
					}

					if (key.equalsIgnoreCase("customHeaderName")) {
						this.remoteUser = validateConfigStringParameters(key,
								value, "OAM_REMOTE_USER");
					}

					if (key.equalsIgnoreCase("debug")) {
						// Only the exact lowercase string true enables debug; any other value
						// leaves the flag as it was.
						if (value.equals("true")) {
							this.debug = true;
						}

					}
					if (key.equalsIgnoreCase("transportSecurity")) {
						// An empty value throws; a non-empty value other than open, simple or cert
						// is accepted but leaves the mode unchanged.
						value = validateConfigStringParameters(key, value, "");
						if (value.equalsIgnoreCase("open")) {
							this.transportSecurity = 1;
						}
						if (value.equalsIgnoreCase("simple")) {
							this.transportSecurity = 2;
						}
						if (value.equalsIgnoreCase("cert")) {
							this.transportSecurity = 3;
						}
					}

					if (key.equalsIgnoreCase("trustStore")) {
						this.trustStore = value;
					}

					if (key.equalsIgnoreCase("keyStore")) {
						this.keyStore = value;
					}
					if (key.equalsIgnoreCase("keyStorePass")) {
						this.keyStorePass = value;
					}
					if (key.equalsIgnoreCase("globalPass")) {
						this.globalPass = value;
					}
				}
			}
		}
		// Check other required values for transport security params.
		if (transportSecurity == 2 || transportSecurity == 3) {
			// Runs after the whole file is read, so parameter order in the XML does not matter;
			// simple and cert modes need all four store settings to be non-empty.
			boolean checkParam = checkTransportSecurityParam();
			if (!checkParam) {
				String msg = "\n Check the values specified for 'trustStore', 'keystore', "
						+ "keyStorePass', 'globalPass'. "
						+ "Please enter the correct value in oamtai.xml";
				if (logger.isLoggable(WsLevel.FINE)) {
					logger.logp(WsLevel.FINE, className, methodName, msg);
				}

				// Thrown without a message, so the trust failure that initialize raises carries a
				// null message; the details appear only in the FINE log.
				throw new Exception();
			}

		}
		if (logger.isLoggable(WsLevel.FINE)) {
			logger.exiting(className, methodName, new Object[] { is });
		}

	}

	/**
	 * Returns true only when trustStore, keyStore, keyStorePass and globalPass are all non-null
	 * and non-empty.
	 */
	public boolean checkTransportSecurityParam() {

		if ((this.trustStore == null || this.trustStore.equals(""))
				|| (this.keyStore == null || this.keyStore.equals(""))
				|| (this.keyStorePass == null || this.keyStorePass.equals(""))
				|| (this.globalPass == null || this.globalPass.equals(""))) {
			return false;
		}
		return true;
	}

	/**
	 * Returns param when it is non-empty; otherwise returns defaultValue if that is non-empty, or
	 * else throws with a message naming key. For example, ("anonymous", "", "OblixAnonymous")
	 * gives OblixAnonymous, while ("hostPort", "", "") throws.
	 */
	public String validateConfigStringParameters(String key, String param,
			String defaultValue) throws Exception {
		String methodName = "validateConfigStringParameters";
		if (logger.isLoggable(WsLevel.FINE)) {
			logger.entering(className, methodName, new Object[] { key, param });
		}

		if (param == null || param.equals("")) {
			if (!defaultValue.equals("")) {
				return defaultValue;
			} else {
				String msg = "\n Incorrect Value specified for '" + key
						+ "'. Please enter the correct value for '" + key
						+ "' in oamtai.xml";
				if (logger.isLoggable(WsLevel.FINE)) {
					logger.logp(WsLevel.FINE, className, methodName, msg);
				}

				throw new Exception(msg);
			}
		} else {
			return param;
		}
	}

	/**
	 * Same rule for integers: a positive default stands in for empty input, and every parsed value
	 * must be above zero; for example, ("maxConn", "10", 0) gives 10, while ("maxConn", "-1", 0)
	 * throws.
	 */
	public int validateConfigIntParameters(String key, String param,
			int defaultIntValue) throws Exception {
		String methodName = "validateConfigIntParameters";

		if (logger.isLoggable(WsLevel.FINE)) {
			logger.entering(className, methodName, new Object[] { key, param });
		}

		int tempValue = 0;
		if (param == null || param.equals("")) {
			if (defaultIntValue > 0) {
				return defaultIntValue;
			} else {
				String msg = "\n Incorrect Value specified for '" + key
						+ "'. Please enter the correct value for '" + key
						+ "' in oamtai.xml";
				if (logger.isLoggable(WsLevel.FINE)) {
					logger.logp(WsLevel.FINE, className, methodName, msg);
				}

				throw new Exception(msg);
			}
		} else {
			tempValue = Integer.parseInt(param);
			if (tempValue > 0) {
				return tempValue;
			} else {
				String msg = "\n Incorrect Value specified for '" + key
						+ "'. Please enter the correct value for '" + key
						+ "' in oamtai.xml";
				if (logger.isLoggable(WsLevel.FINE)) {
					logger.logp(WsLevel.FINE, className, methodName, msg);
				}

				throw new Exception(msg);
			}
		}
	}

	public void cleanup() {
	}

	@Override
	public String getType() {

		return this.getClass().getName();
	}

	@Override
	public String getVersion() {

		return "1.0";
	}

	/**
	 * Decodes MIME encoded words through MimeUtility.decodeText; on any decoding error it logs and
	 * returns null, and the anonymous check then fails on that null, which ends the request with a
	 * trust failure.
	 */
	public String decode(String encodedString, Logger logger) {
		String methodName = "decode";

		if (logger.isLoggable(WsLevel.FINE)) {
			logger.entering(className, methodName, new Object[] {
					encodedString, logger });
		}
		String decodedString = null;
		try {
			decodedString = MimeUtility.decodeText(encodedString);
		} catch (UnsupportedEncodingException ue) {
			if (logger.isLoggable(WsLevel.SEVERE)) {
				logger.logp(
						WsLevel.SEVERE,
						className,
						methodName,
						"UnsupportedEncodingException occured during decoding String retrieved from Header",
						ue);
			}
		} catch (Exception e) {
			if (logger.isLoggable(WsLevel.SEVERE)) {
				logger.logp(WsLevel.SEVERE, className, methodName,
						"Unknown Exception", e);
			}
		}

		if (logger.isLoggable(WsLevel.FINE)) {
			logger.exiting(className, methodName, new Object[] { encodedString,
					logger });
		}
		return decodedString;
	}

	/**
	 * Matches the name against the configured anonymous user, ignoring case; identifyUser must be
	 * non-null.
	 */
	private boolean isAnonymous(String identifyUser) {
		return identifyUser.equalsIgnoreCase(anonymous);

	}

}
