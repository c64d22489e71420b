/*
 * Tests the account flows on Robolectric against the shared backend that AppTest resets before
 * each test: the welcome screen, password and OTP log-in, device registration, forgotten and
 * changed passwords, and log-out. Each test drives real activities with AppTest's type and tap
 * helpers. It then follows the chain of started activities with expectScreen or follow, and reads
 * results from alert messages, toasts and the "LMS" shared preferences. Some tests also call the
 * backend directly through call and loginStatus, because only the server can show that a password
 * or token changed there.
 */
package com.selravex.lms;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.selravex.lms.dashboard.HomePageActivity;
import com.selravex.lms.loginPage.*;
import com.selravex.lms.profile.ChangePasswordActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class AccountTest extends AppTest {
    /**
     * Waits for the next started activity and asserts its class. It then builds that screen from
     * the intent the app sent, so the extras the app put on it reach the new activity. A chain of
     * follow calls thus walks the screens in the app's own order.
     */
    static <T extends Activity> T follow(Class<T> screen) { return open(screen, expectScreen(screen)); }

    /**
     * Posts straight to login_v2 without going through the app, with is_otp "0" and no token, and
     * returns only the status field. The tests below expect "200" for an accepted password and
     * "403" for a refused one.
     */
    static String loginStatus(String id, String password) throws Exception {
        return call("login_v2", new JSONObject().put("email_id", id).put("is_otp", "0").put("password", password), null).getString("status");
    }

    /**
     * Fires a drawer menu item without opening the drawer. The screen the item starts must then be
     * picked up with expectScreen or follow.
     */
    static void drawer(HomePageActivity home, int item) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
    }

    @Test
    public void welcomeLeadsToLoginOrRegistration() {
        tap(open(WelcomePageActivity.class), R.id.btn_welcome_login);
        expectScreen(LoginPageActivity.class);
        // A fresh welcome screen is opened for the second button, so each tap's started activity
        // is checked on its own.
        tap(open(WelcomePageActivity.class), R.id.btn_welcome_register);
        expectScreen(RegistrationActivity.class);
    }

    @Test
    public void logInChecksFieldsThenRegistersDeviceAndLandsOnHome() {
        LoginPageActivity login = open(LoginPageActivity.class);
        // The failing taps fix the order of checks: an empty email is reported first, then an
        // empty password, and only then does the server's refusal of a wrong password come back as
        // an alert.
        tap(login, R.id.btn_login);
        assertEquals("Please enter your registered Email id", alertMessage());
        type(login, R.id.ed_username, "sam.patel@example.com");
        tap(login, R.id.btn_login);
        assertEquals("Please enter your registered password", alertMessage());
        type(login, R.id.ed_password, "Study@1111");
        tap(login, R.id.btn_login);
        assertEquals("Invalid password", alertMessage());
        type(login, R.id.ed_password, "Study@5678");
        tap(login, R.id.btn_login);
        // A correct log-in goes first to NotificationRegistration, not to home. follow builds that
        // screen so its own work runs before the next screen is awaited.
        follow(NotificationRegistration.class);
        // Each expectation is written as key=value so that a failing assertion names the key. An
        // entry such as "stDistributorId=" requires an empty string. A missing key would read as
        // null and give "stDistributorId=null".
        String[] stored = {"stUserName=Sam Patel", "stUserEmail=sam.patel@example.com", "stMobileNo=9000012345", "stUserId=2",
            "stUserType=0", "stDistributorId=", "stDistLevel=", "stStatus=1", "stLoggedIn=1", "stUserPwd=Study@5678",
            "stProfilePic=", "alreadyLogin=yes"};
        // Rebuilds key=value from the preference. The text up to and including '=' supplies the
        // prefix, and the text before '=' is the lookup key. For "stUserId=2" that is "stUserId="
        // plus the stored "2".
        for (String kv : stored) assertEquals(kv, kv.substring(0, kv.indexOf('=') + 1) + prefs().getString(kv.substring(0, kv.indexOf('=')), null));
        // The token and the stAboutGlaze text are only required to be non-empty, so their exact
        // values are not fixed here.
        assertFalse(prefs().getString("stToken", "").isEmpty());
        assertFalse(prefs().getString("stAboutGlaze", "").isEmpty());
        // Registration hands on to the splash screen, which forwards a logged-in user to home once
        // the registration mark and device token are stored.
        follow(SplashPageActivity.class);
        assertEquals("registered", prefs().getString("reg_for_notification", ""));
        assertFalse(prefs().getString("tokenDevice", "").isEmpty());
        HomePageActivity home = follow(HomePageActivity.class);
        NavigationView nav = home.findViewById(R.id.nav_view);
        assertEquals("Sam Patel", ((TextView) nav.getHeaderView(0).findViewById(R.id.tvCustomerName)).getText().toString());
    }

    @Test
    public void pushedNoticeOpensHomeShowingIt() {
        open(LoginPageActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginPageActivity.class)
            .putExtra("title", "Quiz waiting").putExtra("message", "Its quizzes are open now."));
        Intent home = expectScreen(HomePageActivity.class);
        assertEquals("yes", home.getStringExtra("pushnotification"));
        open(HomePageActivity.class, home);
        assertEquals("Its quizzes are open now.", alertMessage());
    }

    @Test
    public void otpLogInWithStoredDistributorId() {
        logIn("asha.verma@example.com", "Learn@1234");
        // Removing the two registration keys after the password log-in makes the OTP path register
        // the device again, which the later check on reg_for_notification needs.
        prefs().edit().remove("reg_for_notification").remove("tokenDevice").commit();
        OTPVerification otp = open(OTPVerification.class);
        // getStOtpApi stays empty until the server's OTP answer arrives, so every check below
        // waits on it first.
        waitUntil(() -> !otp.getStOtpApi().isEmpty());
        assertEquals("OTP has been send to your registered mobile number", ShadowToast.getTextOfLatestToast());
        // Scans each captured log line, and the test fails if the received OTP or the session
        // token appears in any of them.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            String line = String.valueOf(item.msg);
            assertFalse(line, line.contains(otp.getStOtpApi()) || line.contains(prefs().getString("stToken", "")));
        }
        tap(otp, R.id.btn_verified);
        assertEquals("Please enter OTP !!!", alertMessage());
        // Types a code that is sure to differ from the real one: 654321 if the server sent 123456,
        // otherwise 123456.
        type(otp, R.id.ed_enterOtp, otp.getStOtpApi().equals("123456") ? "654321" : "123456");
        tap(otp, R.id.btn_verified);
        assertEquals("Invalid OTP !!!", alertMessage());
        type(otp, R.id.ed_enterOtp, otp.getStOtpApi());
        tap(otp, R.id.btn_verified);
        follow(NotificationRegistration.class);
        follow(SplashPageActivity.class);
        assertEquals("registered", prefs().getString("reg_for_notification", ""));
        follow(HomePageActivity.class);
    }

    @Test
    public void failedDeviceTokenStillLandsOnHome() throws Exception {
        logIn("sam.patel@example.com", "Study@5678");
        File store = Files.createTempDirectory("iid").toFile();
        assertTrue(new File(store, "firebase-iid-token").mkdir()); // the token cannot be had
        // java.io.tmpdir is swapped only around registration and the splash step. The finally
        // block restores it, so later tests in the same JVM see the usual directory even when an
        // assertion fails.
        String tmp = System.getProperty("java.io.tmpdir");
        System.setProperty("java.io.tmpdir", store.getPath());
        try {
            open(NotificationRegistration.class);
            follow(SplashPageActivity.class);
        } finally {
            System.setProperty("java.io.tmpdir", tmp);
        }
        // Without a device token the registration mark stays unset, yet the splash screen still
        // forwards to home.
        assertEquals("", prefs().getString("reg_for_notification", ""));
        follow(HomePageActivity.class);
    }

    @Test
    public void forgotPasswordSendsTheEmailTyped() {
        tap(open(LoginPageActivity.class), R.id.tv_forgetPwd);
        ForgetPwdPage page = follow(ForgetPwdPage.class);
        type(page, R.id.ed_email, "nobody@example.com");
        tap(page, R.id.btn_send);
        // An unknown address is refused with an alert. A known one returns to the login screen,
        // and the toast repeats the address that was typed.
        assertEquals("This email id is not registered", alertMessage());
        type(page, R.id.ed_email, "asha.verma@example.com");
        tap(page, R.id.btn_send);
        expectScreen(LoginPageActivity.class);
        assertEquals("A link to reset your password has been sent to asha.verma@example.com", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changePasswordChecksRunInOrder() {
        logIn("asha.verma@example.com", "Learn@1234");
        ChangePasswordActivity page = open(ChangePasswordActivity.class);
        // Each row holds the old, new and confirm passwords and then the expected alert. Each row
        // passes every earlier check and fails the next one. For example, "abcd123" has the right
        // old password and differs from it, but it is 7 characters, below the minimum of 8.
        String[][] cases = {
            {"Learn@123", "", "", "Invalid old password!!!"},
            {"Learn@1234", "", "", "New password should not be empty"},
            {"Learn@1234", "Learn@1234", "Learn@1234", "New password and old password should not be same"},
            {"Learn@1234", "abcd123", "abcd123", "Password must contain minimum 8 character"},
            {"Learn@1234", "abcdefgh", "abcdefgh", "Password must contain a alphabet and a number"},
            {"Learn@1234", "12345678", "12345678", "Password must contain a alphabet and a number"},
            {"Learn@1234", "abcd1234", "abcd1235", "Confirm password and new password should be same"}};
        // The same page is retyped each round. alertMessage dismisses the dialog and resets the
        // shadow, so each round reads its own alert.
        for (String[] c : cases) {
            type(page, R.id.ed_old_password, c[0]);
            type(page, R.id.ed_new_password, c[1]);
            type(page, R.id.ed_confirm_pwd, c[2]);
            tap(page, R.id.btn_submit);
            assertEquals(c[3], alertMessage());
        }
    }

    @Test
    public void changePasswordFromDrawerLogsOutAndOnlyNewPasswordWorks() throws Exception {
        logIn("asha.verma@example.com", "Learn@1234");
        drawer(open(HomePageActivity.class), R.id.lms_change_pwd);
        ChangePasswordActivity page = follow(ChangePasswordActivity.class);
        type(page, R.id.ed_old_password, "Learn@1234");
        type(page, R.id.ed_new_password, "abcd1234");
        type(page, R.id.ed_confirm_pwd, "abcd1234");
        tap(page, R.id.btn_submit);
        // A successful change logs the user out through LogoutActivity, which then lands on the
        // welcome screen.
        follow(LogoutActivity.class);
        expectScreen(WelcomePageActivity.class);
        // The server is asked directly, so the change is proven there: the new password gives 200
        // and the old one gives 403.
        assertEquals("200", loginStatus("asha.verma@example.com", "abcd1234"));
        assertEquals("403", loginStatus("asha.verma@example.com", "Learn@1234"));
    }

    @Test
    public void logOutFromDrawerEndsTheSession() throws Exception {
        // The returned token is kept so the server can be called with it after log-out.
        String token = logIn("sam.patel@example.com", "Study@5678");
        CourseTest.quizList(); // Sam has watched 102 to the end
        drawer(open(HomePageActivity.class), R.id.lms_logout);
        follow(LogoutActivity.class);
        expectScreen(WelcomePageActivity.class);
        assertEquals("You have been logged out", ShadowToast.getTextOfLatestToast());
        // Each key must still be present but empty. A removed key would read as the null default
        // and fail.
        for (String key : new String[] {"alreadyLogin", "stToken", "stUserId", "stUserPwd", "stUserName"}) assertEquals("", prefs().getString(key, null));
        // The server refuses the old token with 401, so log-out ended the session on the server as
        // well as on the device.
        assertEquals("401", call("category_wise_video", new JSONObject().put("userid", "2").put("user_type", "0"), token).getString("status"));
        // With alreadyLogin cleared, the splash screen sends the user to the welcome screen.
        open(SplashPageActivity.class);
        expectScreen(WelcomePageActivity.class);
        // The quiz list loaded by the first user must not carry over. The next user's list is
        // judged on that user's own watch times.
        logIn("asha.verma@example.com", "Learn@1234");
        CourseTest.tapChild(CourseTest.quizList(), 0, 1); // Asha has not: her own list refuses 102's quiz
        assertEquals("Please watch corresponding video completely", ShadowToast.getTextOfLatestToast());
    }
}
