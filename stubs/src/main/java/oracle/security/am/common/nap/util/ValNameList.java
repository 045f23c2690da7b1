/*
 * Stand-in for the Access Server client SDK's list of posted values, which is not served: the
 * interceptor posts none.
 */
package oracle.security.am.common.nap.util;

public class ValNameList {
}
