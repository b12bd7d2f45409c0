// Stand-in for the Facebook SDK 3.x Session. No Facebook sign-in service is behind it.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * A session never opens. No session is ever kept as the active one, so getActiveSession() is
 * always null, and each openActiveSession call reports a failed sign-in to its callback on the
 * main looper.
 */
public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private Session() {
    }

    public static Session getActiveSession() {
        return null;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI,
            final StatusCallback callback) {
        final Session session = new Session();
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.call(session, SessionState.CLOSED_LOGIN_FAILED,
                            new Exception("No Facebook sign-in service"));
                }
            });
        }
        return session;
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public boolean isOpened() {
        return false;
    }
}
