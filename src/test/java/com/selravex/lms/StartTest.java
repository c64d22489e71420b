/*
 * Checks where the splash screen routes at start: to the welcome screen when nothing is stored,
 * and to Home when an earlier login left a session. In the second case the alreadyLogin flag stays
 * "yes" and a fresh token replaces the first one.
 */
package com.selravex.lms;

import static org.junit.Assert.assertEquals;

import com.selravex.lms.dashboard.HomePageActivity;
import com.selravex.lms.loginPage.LoginPageActivity;
import com.selravex.lms.loginPage.RegistrationActivity;
import com.selravex.lms.loginPage.SplashPageActivity;
import com.selravex.lms.loginPage.WelcomePageActivity;

import org.junit.Test;

public class StartTest extends AppTest {
    @Test
    public void newInstallLandsOnWelcome() {
        open(SplashPageActivity.class);
        expectScreen(WelcomePageActivity.class);
    }

    @Test
    public void storedSessionLogsInAgainAndLandsOnHome() {
        String firstToken = logIn("sam.patel@example.com", "Study@5678");
        open(SplashPageActivity.class);
        expectScreen(HomePageActivity.class);
        assertEquals("yes", prefs().getString("alreadyLogin", ""));
        org.junit.Assert.assertNotEquals(firstToken, prefs().getString("stToken", ""));
    }
}
