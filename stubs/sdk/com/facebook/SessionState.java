// Stand-in for the Facebook SDK 3.x SessionState. No Facebook service is behind it.
package com.facebook;

/**
 * The only state a session reaches here: sign-in failed, session closed.
 */
public enum SessionState {
    CLOSED_LOGIN_FAILED
}
