package com.alvalio.kstechnosoft;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the launcher activity, logged out, reaches the sign-in screen after its splash. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void loggedOutReachesSignIn() throws Exception {
        assertTrue(StartApp.launch() instanceof MainActivity);
    }
}
