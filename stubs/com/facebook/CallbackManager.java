// Stand-in for the Facebook SDK's CallbackManager (the Facebook sign-in service cannot be had
// here): hands a sign-in screen's result to the callback registered for its request code.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
