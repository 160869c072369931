/*
 * Checks where the splash screen routes for each set of stored preferences. routeOf stores the
 * given key/value pairs, starts the splash and returns the name of the next screen it opened.
 */
package com.valdanex.android;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;

public class SplashScreenTest extends AppTest {

    private String routeOf(String... stored) throws InterruptedException {
        prefs(stored);
        Activity splash = start(SplashScreen.class);
        String next = null;
        // Polls at most 60 times with a 100 ms sleep, so about six seconds, and returns null if
        // the splash never opens a screen.
        for (int i = 0; i < 60 && next == null; i++) {
            Thread.sleep(100);
            idle();
            next = next(splash);
        }
        return next;
    }

    @Test
    public void nothingStoredGoesToLogin() throws InterruptedException {
        assertEquals(".LoginScreen", routeOf());
    }

    @Test
    public void pendingWinsOverUserType() throws InterruptedException {
        // activity "Pending" decides the route even when a userType is also stored.
        assertEquals(".MainCoiffeurPending", routeOf("activity", "Pending", "userType", "Users"));
    }

    @Test
    public void clientGoesToMainMenu() throws InterruptedException {
        assertEquals(".MainMenu", routeOf("activity", "Main", "userType", "Users"));
    }

    @Test
    public void coiffeurGoesToHisHome() throws InterruptedException {
        assertEquals(".MainMenuCoiffeur", routeOf("activity", "Main", "userType", "Coiffeur"));
    }

    @Test
    public void unknownTypeGoesToChooseScreen() throws InterruptedException {
        // With no userType stored, the splash falls back to the choose screen.
        assertEquals(".ChooseScreen", routeOf("activity", "Main"));
    }
}
