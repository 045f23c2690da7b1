/*
 * Replacement for the Access Server client SDK's authenticated user, which is not served: a
 * value class; setDnKey and getUserDN are one value.
 */
package oracle.security.am.common.nap.obauthservicelib;

public class ObAuthUser {

	private String sessionToken;
	private String userDN;
	private String ip;
	private long sst;
	private long srt;
	private long tokenMaxIdleTime;
	private long tokenLongestIdleTime;

	public void setSessionToken(String sessionToken) {
		this.sessionToken = sessionToken;
	}

	public String getSessionToken() {
		return sessionToken;
	}

	public void setDnKey(String userDN) {
		this.userDN = userDN;
	}

	public String getUserDN() {
		return userDN;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setSst(long sst) {
		this.sst = sst;
	}

	public void setSrt(long srt) {
		this.srt = srt;
	}

	public void setTokenMaxIdleTime(long tokenMaxIdleTime) {
		this.tokenMaxIdleTime = tokenMaxIdleTime;
	}

	public void setTokenLongestIdleTime(long tokenLongestIdleTime) {
		this.tokenLongestIdleTime = tokenLongestIdleTime;
	}
}
