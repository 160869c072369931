/*
 * Starts LoginScreenGoogle, checks that it is still open, then clicks its back button and checks
 * that the click finishes the screen.
 */
package com.valdanex.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LoginScreenGoogleTest extends AppTest {

    @Test
    public void opensWithItsClientAndBackClosesIt() {
        LoginScreenGoogle screen = start(LoginScreenGoogle.class);
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.iv_backButton).performClick();
        assertTrue(screen.isFinishing());
    }
}
