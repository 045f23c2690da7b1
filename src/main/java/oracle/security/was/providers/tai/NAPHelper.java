/*
 * Checks an OAM single sign-on session through an ObAAAServiceClient and, when the session grants
 * access to a resource, derives the logged-in user's name. validateSessionToken runs fixed steps
 * in order: session lookup, protection check for the resource, authentication scheme lookup, then
 * authorization with audit, and each failed step returns the caller's uid unchanged. Session data
 * from the first step is copied onto an ObAuthUser by decryptAuthID_IP_SessionID_Redirect_Other.
 * The authorization actions from the last step are scanned by parseHeaderVarCookie for
 * OAM_REMOTE_USER. Both helpers hex-decode values through decodeString, and the only shared state
 * is the class name and its logger.
 */
package oracle.security.was.providers.tai;

import com.ibm.websphere.logging.WsLevel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import oracle.security.am.common.aaaclient.ObAAAServiceClient;
import oracle.security.am.common.nap.obauthservicelib.ObAAAEvent;
import oracle.security.am.common.nap.obauthservicelib.ObAAAStatus;
import oracle.security.am.common.nap.obauthservicelib.ObAuthUser;
import oracle.security.am.common.nap.obauthservicelib.ObAuthnScheme;
import oracle.security.am.common.nap.obauthservicelib.ObRequestContext;
import oracle.security.am.common.nap.obauthservicelib.ObWebResrcOp;
import oracle.security.am.common.nap.util.ObHexCoder;
import oracle.security.am.common.nap.util.ObKeyValMap;
import oracle.security.am.common.nap.util.ValNameList;

/** 
 		This Class is the helper class to call the AccessServer's TOKEN carrying APIs 
 		 
 */



public class NAPHelper {


	/**
	 * Taken from the runtime class, so a subclass logs under its own name; it is also the source
	 * class given to every logp, entering and exiting call here.
	 */
	private String className=getClass().getName();
	private Logger logger=Logger.getLogger(className);

	/**
	 * Returns the uid argument unchanged when the session is invalid, the resource is unprotected,
	 * no authentication scheme is found, access is denied or an exception is thrown. Only when
	 * access is allowed is the result replaced by the parsed OAM_REMOTE_USER value, which is null
	 * when the scan finishes without that entry. ssoCookieVal serves both as the token for the
	 * session lookup and as the ObAuthUser session token.
	 */
	protected String validateSessionToken(ObAAAServiceClient aaaClient,String uid, String accessGateName, String ssoCookieVal, 
			String resource,String hostPort,String operation)
	{


		final String methodName="validateSessionToken";
		if (logger.isLoggable(WsLevel.FINE)) {
			logger.entering(className, methodName,new Object[]{accessGateName});}

		try {


			ObKeyValMap additionalInfo = new ObKeyValMap(); 

			/* Check with the session token and the AccessGate name whether the session is valid or not;
			the session information is returned in additionalInfo
			 */
			ObAAAStatus eventStatus = new ObAAAStatus();

			StringBuilder newSessionToken = new StringBuilder();
			boolean retVal=true;
			// Fills additionalInfo with session data that is later copied onto authUser and passed
			// again to the authorization call.
			retVal=aaaClient.getSessionInfo(ssoCookieVal, accessGateName,additionalInfo, eventStatus, newSessionToken);
			if (!retVal)
			{

				if (logger.isLoggable(WsLevel.FINE)) {
					logger.logp(WsLevel.FINE, className, methodName,
							"User's session with OAM is NOT valid");}
				return uid;

			}
			else{

				if (logger.isLoggable(WsLevel.FINE)) {
					logger.logp(WsLevel.FINE, className, methodName,
							"User's session with OAM is still valid");}
			}

			/* Check if the resource mentioned in the policy domain is protected or not */

			ObKeyValMap retainerInfo = new ObKeyValMap();
			// The same resource, hostPort and operation are used for the protection check and for
			// the authorization request, so both describe one HTTP request.
			ObWebResrcOp resrcOp = new ObWebResrcOp(resource,hostPort);
			resrcOp.setResourceType("http");
			resrcOp.setResourceOperation(operation);
			ObAAAStatus opStatus = new ObAAAStatus();
			ValNameList postData = new ValNameList();
			if (logger.isLoggable(WsLevel.FINE)) {
				logger.logp(WsLevel.FINE, className, methodName,
						"Check if resource mentioned in OAM properties "+ hostPort+resource +" is protected ");
			}
			// retainerInfo is passed here and no other call touches it before AUTHENTSCHEMEID is
			// read below, so that entry comes from this call; the same map is reused for
			// authorization.
			retVal = aaaClient.isResourceProtected(resrcOp,retainerInfo,opStatus,postData,3);
			// Status is printed to standard output after each service call, whatever the logger
			// level.
			opStatus.printStatus(System.out);
			/* Resource is not protected and we will not proceed for authentication or authorization */
			if (!retVal)
			{
				if (logger.isLoggable(WsLevel.FINE)) {
					logger.logp(WsLevel.FINE, className, methodName,
							"Resource  "+ hostPort+resource +" not protected. Skipping authentication / authorization.");}
				return uid;

			}
			if (logger.isLoggable(WsLevel.FINE)) {
				logger.logp(WsLevel.FINE, className, methodName,
						"--- Resource "+hostPort+resource+" is protected ---");}


			if (logger.isLoggable(WsLevel.FINE)) {
				logger.logp(WsLevel.FINE, className, methodName,
						"Get the authentication Scheme for OAM protected resource "+ hostPort+resource);}

			String authSchemeId = retainerInfo.GetVal("AUTHENTSCHEMEID");

			ObAuthnScheme authnScheme = new ObAuthnScheme();
			retVal = aaaClient.GetAuthnScheme(authSchemeId, authnScheme, opStatus);
			opStatus.printStatus(System.out);
			/*If no authentication scheme is defined, skip it*/
			if (!retVal)
			{
				if (logger.isLoggable(WsLevel.FINE)) {
					logger.logp(WsLevel.FINE, className, methodName,
							"No Authentication Scheme Defined "+retVal);}
				return uid;
			}
			if (logger.isLoggable(WsLevel.FINE)) {
				logger.logp(WsLevel.FINE, className, methodName,
						"Get Authentication Scheme Successful "+authnScheme.getDisplayName());}



			if (logger.isLoggable(WsLevel.FINE)) {
				logger.logp(WsLevel.FINE, className, methodName,
						"Check authorization for resource "+hostPort+resource +" so as to fetch the logged in user's UID + groups");}
			// AGID adds the access gate name to the entries gathered by the protection check
			// before they go to the authorization call.
			retainerInfo.SetValAlias("AGID", accessGateName);
			ObAuthUser authUser = new ObAuthUser();
			authUser.setSessionToken(ssoCookieVal);
			if (logger.isLoggable(WsLevel.FINE)) {
				logger.logp(WsLevel.FINE, className, methodName,
						"ObAuthUser SessionToken set");}

			// Runs after the session token is set and before the authorization call, so that
			// authUser already holds the DN, client IP and session times taken from
			// additionalInfo.
			decryptAuthID_IP_SessionID_Redirect_Other(additionalInfo, authUser);

			if (logger.isLoggable(WsLevel.FINE)) {
				logger.logp(WsLevel.FINE, className, methodName,
						"ObAuthUser DN now= "+authUser.getUserDN());
			}

			ObRequestContext reqContext = new ObRequestContext();
			//Setting the Access Gate name, resourceUrl and operation
			reqContext.setID(accessGateName);
			reqContext.setOperation(operation);
			reqContext.setResourceType(resrcOp.getResourceType());
			// For hostPort "host:8080" and resource "/app/page" the URL becomes
			// "//host:8080/app/page".
			reqContext.setURL("//"+hostPort+resource);
			ObAAAEvent event = new ObAAAEvent();
			event.setCallerId(accessGateName); 
			ObKeyValMap authActions = new ObKeyValMap();

			// authActions receives the actions returned by the policy; they are read only when
			// this call succeeds.
			retVal = aaaClient.IsAuthorizedWRefreshAndAudit(retainerInfo, authUser, reqContext, resrcOp,  additionalInfo, 
					event,authActions,opStatus);
			opStatus.printStatus(System.out);

			/*Check the authorization result */
			if (!retVal)
			{
				if (logger.isLoggable(WsLevel.FINE)) {
					logger.logp(WsLevel.FINE, className, methodName,
							"Resource:"+hostPort+resource +" ACCESS DENIED");}
				return uid;
			}

			if (logger.isLoggable(WsLevel.FINE)) {
				logger.logp(WsLevel.FINE, className, methodName,
						"Resource :"+hostPort+resource+" ACCESS ALLOWED");}
			List cList = new ArrayList();
			// The actions are flattened to one string of space-separated KEY=value tokens, which
			// parseHeaderVarCookie scans; its result replaces uid even when it is null.
			uid=parseHeaderVarCookie(authActions.GetString(), cList);
			if (logger.isLoggable(WsLevel.FINE)) {
				logger.logp(WsLevel.FINE, className, methodName,
						"Logged In User is :"+ uid );}
			return uid;
		}
		catch(java.io.IOException e)
		{

			// On failure the caller's uid comes back, so an error looks to the caller the same as
			// a denied request.
			if (logger.isLoggable(WsLevel.SEVERE)) {
				logger.logp(WsLevel.SEVERE, className, methodName,
						"IOException in TAI ",e );}
			return uid;
		}
		catch(Exception ex)
		{

			if (logger.isLoggable(WsLevel.SEVERE)) {
				logger.logp(WsLevel.SEVERE, className, methodName,
						"Exception in TAI ",ex );}
			return uid;

		}
	}



	/** This method parses the session information held in the ObKeyValMap and copies the DN, IP
	and session times onto the ObAuthUser object 
	 */

	private void decryptAuthID_IP_SessionID_Redirect_Other(ObKeyValMap map,ObAuthUser authUser) throws IOException
	{
		final String methodName="decryptAuthID_IP_SessionID_Redirect_Other";
		if (logger.isLoggable(WsLevel.FINE)) {
			logger.entering(className, methodName,new Object[]{map,authUser});}
		// The map is parsed before its keys are read; each key is compared without regard to case,
		// and keys that match no branch are only logged.
		map.Parse();
		Set<String> set = map.keySet();

		Iterator<String> iter = set.iterator();

		while (iter.hasNext())
		{
			String key = iter.next();
			String value = map.get(key);
			if (logger.isLoggable(WsLevel.FINE)) {
				logger.logp(WsLevel.FINE, className, methodName,
						"ObAuthUser KEY:"+key+" "+"Value:"+value);}

			if (key.equalsIgnoreCase("at"))
			{
				// An "at" value is itself a key-value map, so its entries are applied to the same
				// authUser by recursion; a key found both there and at the outer level overwrites
				// or is overwritten depending on iteration order.
				decryptAuthID_IP_SessionID_Redirect_Other(new ObKeyValMap(value), authUser);

			}
			if (key.equalsIgnoreCase("authid"))
			{
				ObKeyValMap authIdMap = new ObKeyValMap(value);
				// The DN is read from Dn, falling back to DnU when Dn is absent, and stored
				// hex-decoded.
				String dn = authIdMap.GetVal("Dn");
				if (dn == null) {
					dn = authIdMap.GetVal("DnU");
				}
				authUser.setDnKey(decodeString(dn));
				if (logger.isLoggable(WsLevel.FINE)) {
					logger.logp(WsLevel.FINE, className, methodName,
							"ObAuthUser DN:"+decodeString(dn));}

			}

			if (key.equalsIgnoreCase("ip"))
			{
				authUser.setIp(value);
				if (logger.isLoggable(WsLevel.FINE)) {
					logger.logp(WsLevel.FINE, className, methodName,
							"ObAuthUser IP:"+value);}
			}

			if (key.equalsIgnoreCase("SST"))
			{
				// SST, SRT, MIST and LIST are read as longs through GetLongVal on the current map
				// rather than from value, with 1 passed as the default.
				authUser.setSst(map.GetLongVal(key, 1L));
				if (logger.isLoggable(WsLevel.FINE)) {
					logger.logp(WsLevel.FINE, className, methodName,
							"ObAuthUser SST:"+map.GetLongVal(key, 1L));}
			}

			if (key.equalsIgnoreCase("SRT"))
			{
				authUser.setSrt(map.GetLongVal(key, 1L));
				if (logger.isLoggable(WsLevel.FINE)) {
					logger.logp(WsLevel.FINE, className, methodName,
							"ObAuthUser SRT:"+map.GetLongVal(key, 1L));}
			}


			if (key.equalsIgnoreCase("MIST"))
			{
				authUser.setTokenMaxIdleTime(map.GetLongVal(key, 1L));

				if (logger.isLoggable(WsLevel.FINE)) {
					logger.logp(WsLevel.FINE, className, methodName,
							"ObAuthUser MIST:"+map.GetLongVal(key, 1L));}
			}

			if (key.equalsIgnoreCase("LIST"))
			{
				authUser.setTokenLongestIdleTime(map.GetLongVal(key, 1L));
				if (logger.isLoggable(WsLevel.FINE)) {
					logger.logp(WsLevel.FINE, className, methodName,
							"ObAuthUser LIST:"+map.GetLongVal(key, 1L));}

			}


		}
		if (logger.isLoggable(WsLevel.FINE)) {
			logger.exiting(className, methodName,new Object[]{map,authUser});}

	}

	private String decodeString(String str)
	{

		// Decodes a hex-encoded string through the shared ObHexCoder instance; used for the DN and
		// for OAM_REMOTE_USER.
		return ObHexCoder.instance().decode(str);

	}


	/** Extracts the logged-in user name from the OAM_REMOTE_USER entry of the authorization actions. 
	 * @param headerVarCookieStr the authorization actions string
	 * @param groups 
	 * @throws Exception 

	 */

	private String  parseHeaderVarCookie(String headerVarCookieStr, List groups)
	throws Exception
	{
		final String methodName="parseHeaderVarCookie";
		if (logger.isLoggable(WsLevel.FINE)) {
			logger.entering(className, methodName,new Object[]{headerVarCookieStr,groups});}
		String str = "";
		// uid starts empty so the check after the loop can tell whether OAM_REMOTE_USER was found.
		String uid="";
		String redirectFromAuthAction = "";
		String token = "";
		StringTokenizer stz = null;
		int index = 0;

		/*
		 * A redirect URL may be sent as an HTTP_REDIRECT key-value pair in the return actions.
		 */


		try{
			if (logger.isLoggable(WsLevel.FINE)) {
				logger.logp(WsLevel.FINE, className, methodName,
						"\n return Actions:"+headerVarCookieStr);}

			stz = new StringTokenizer(headerVarCookieStr," ");
			/* Length of the key prefix, skipped to get the redirect URL value */
			int tokenLen = "HTTP_REDIRECT=".length();
			// An empty or all-space string has no token; it then ends in the null uid below.
			token = stz.hasMoreTokens() ? stz.nextToken() : "";
			/* If the first token of the return actions is HTTP_REDIRECT, take the redirect from it */
			if(token.startsWith("HTTP_REDIRECT=")){
				// The first token is consumed here. For example, with
				// "HTTP_REDIRECT=/x OAM_REMOTE_USER=..." the value taken is "/x". The result is not
				// used afterwards.
				redirectFromAuthAction = headerVarCookieStr.substring(tokenLen,token.length());
			}else {

				// Without a redirect prefix the first token was taken only to test it, so a fresh
				// tokenizer restarts at the beginning and the loop below also sees that first
				// token.
				stz = new StringTokenizer(headerVarCookieStr," ");
			}

			/* tokenize the key-value pairs and pick out the username (uid) */
			while(stz.hasMoreTokens())
			{



				headerVarCookieStr = stz.nextToken();
				if (logger.isLoggable(WsLevel.FINE)) {
					logger.logp(WsLevel.FINE, className, methodName,
							"Token is:" +headerVarCookieStr);}

				// The split is at the first '=', so "A=b=c" gives key "A" and value "b=c". A token
				// with no '=' gives index -1 and substring throws, which the catch below turns
				// into a return of uid as it stands.
				index = headerVarCookieStr.indexOf("=");
				String key=headerVarCookieStr.substring(0,index).trim(); 
				String val=headerVarCookieStr.substring((index+1),headerVarCookieStr.length()).trim();
				// If several tokens carry OAM_REMOTE_USER, the last one wins.
				if(key.equalsIgnoreCase("OAM_REMOTE_USER")){
					uid=decodeString(val);

					if (logger.isLoggable(WsLevel.FINE)) {
						logger.logp(WsLevel.FINE, className, methodName,
								"Entered the uid setter block with val=" + uid);}
				}
			}

			/** 
			 To check if UID is set successfully
			 */
			if (uid.equals(""))
			{

				str = "The header OAM_REMOTE_USER not found in response. Please check Authorization Action";	            				                 
				if (logger.isLoggable(WsLevel.FINE)) {
					logger.logp(WsLevel.FINE, className, methodName,
							str);}

				// The exception thrown next is caught below and only logged, so the method returns
				// this null rather than propagating it.
				uid = null;

				throw new Exception(str);

			}

			if (logger.isLoggable(WsLevel.FINE)) {
				logger.exiting(className, methodName,new Object[]{headerVarCookieStr,groups});}

		} catch(Exception e){
			// Every failure inside the try ends here and is logged as a policy configuration
			// problem, after which uid is returned in whatever state it had.
			if (logger.isLoggable(WsLevel.SEVERE)) {
				logger.logp(WsLevel.SEVERE, className, methodName,
						"OAM Policy is not configured properly" ,e);
			}
		}
		return uid;
	}


}
