// Stand-in for the Facebook SDK 3.x FacebookDialog. No Facebook app or service is behind it.
package com.facebook.widget;

import android.app.Activity;
import android.support.v4.app.Fragment;

/**
 * The share dialog can never be presented: canPresent() is false, and present() does nothing.
 */
public class FacebookDialog {

    private FacebookDialog() {
    }

    public void present() {
    }

    public static class ShareDialogBuilder {

        public ShareDialogBuilder(Activity activity) {
        }

        public ShareDialogBuilder setLink(String link) {
            return this;
        }

        public ShareDialogBuilder setName(String name) {
            return this;
        }

        public ShareDialogBuilder setRequestCode(int requestCode) {
            return this;
        }

        public ShareDialogBuilder setFragment(Fragment fragment) {
            return this;
        }

        public boolean canPresent() {
            return false;
        }

        public FacebookDialog build() {
            return new FacebookDialog();
        }
    }
}
