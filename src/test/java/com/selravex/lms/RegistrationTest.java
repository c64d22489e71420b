/*
 * Robolectric tests of sign-up. A distributor looks up an id, which fills and masks their details;
 * a plain user fills the form themselves. Each validation alert is checked in order, and the OTP
 * screen verifies a code and resends one. The lookUp helper types an id and waits until the id
 * field is disabled, which marks a finished lookup. The signUp helper ticks the terms box, types
 * the password twice, submits and expects the login screen. Most tests then log in with the new
 * account and check the session preferences.
 */
package com.selravex.lms;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.selravex.lms.loginPage.LoginPageActivity;
import com.selravex.lms.loginPage.RegistrationActivity;
import com.selravex.lms.loginPage.RegistrationOTPActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class RegistrationTest extends AppTest {
    static String text(RegistrationActivity page, int id) { return ((TextView) page.findViewById(id)).getText().toString(); }

    static RegistrationActivity lookUp(String distributorId) {
        RegistrationActivity page = open(RegistrationActivity.class);
        type(page, R.id.ed_dist_id, distributorId);
        tap(page, R.id.btn_next);
        // The lookup is asynchronous; the disabled id field is the sign that details have arrived.
        waitUntil(() -> !page.findViewById(R.id.ed_dist_id).isEnabled());
        return page;
    }

    static void signUp(RegistrationActivity page, String password) {
        // Tapping toggles the box, so signUp expects it unticked beforehand.
        tap(page, R.id.check_tnc);
        type(page, R.id.ed_reg_password, password);
        type(page, R.id.ed_pwd_again, password);
        tap(page, R.id.btn_sign_up);
        expectScreen(LoginPageActivity.class);
        assertEquals("Registration successful, please log in", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void distributorSignsUpWithLookedUpDetailsAndLogsIn() {
        RegistrationActivity page = lookUp("D1002");
        assertEquals("Rohan Mehta", text(page, R.id.ed_name));
        // Only the first two and last two characters show: the 23-character email keeps "ro" and
        // "om" with 19 stars, and the 10-digit mobile keeps "91" and "80" with 6.
        assertEquals("ro*******************om", text(page, R.id.ed_email));
        assertEquals("91******80", text(page, R.id.ed_mob_number));
        // Next is hidden once the lookup has succeeded.
        assertEquals(View.GONE, page.findViewById(R.id.btn_next).getVisibility());
        signUp(page, "Rohan@2024");
        logIn("rohan.mehta@example.com", "Rohan@2024");
        // The four preferences are joined with spaces; after login the mobile is stored unmasked.
        assertEquals("D1002 PD 1 9123456780", prefs().getString("stDistributorId", "") + " " + prefs().getString("stDistLevel", "")
            + " " + prefs().getString("stUserType", "") + " " + prefs().getString("stMobileNo", ""));
    }

    @Test
    public void newUserSignsUpAndLogsIn() {
        ActivityController<RegistrationActivity> screen = Robolectric.buildActivity(RegistrationActivity.class).setup();
        RegistrationActivity page = screen.get();
        // Choosing the user type hides the distributor id field.
        tap(page, R.id.rd_btn_user);
        assertEquals(View.GONE, page.findViewById(R.id.ed_dist_id).getVisibility());
        type(page, R.id.ed_name, "Nina Ortiz");
        type(page, R.id.ed_email, "nina.ortiz@example.com");
        type(page, R.id.ed_mob_number, "9011122233");
        screen.pause().stop().restart().start().resume(); // away to another app and back: the form stays
        signUp(page, "Nina@9876");
        logIn("nina.ortiz@example.com", "Nina@9876");
        // No space follows the user type, so type 0 runs straight into the empty distributor id.
        assertEquals("Nina Ortiz 0 9011122233", prefs().getString("stUserName", "") + " " + prefs().getString("stUserType", "")
            + prefs().getString("stDistributorId", "") + " " + prefs().getString("stMobileNo", ""));
    }

    @Test
    public void rankIdsMapToLevelsAndDetailsAreMasked() {
        // Each row holds an id and its expected level, and for some rows the expected masked email
        // and mobile.
        String[][] cases = {{"D1001", "AD", "as******************om", "98******10"}, {"D1002", "PD"}, {"D1003", "CD"},
            {"D1004", "BD"}, {"D1005", "AD"}, {"D1006", "ED"}, {"D1007", "SD"}, {"D1008", "RD"}, {"D1009", "DD"},
            {"D1010", "GDD"}, {"D1011", "BD", "jo****io", "55*****"}};
        for (String[] c : cases) {
            RegistrationActivity page = lookUp(c[0]);
            assertEquals(c[0], c[1], page.getDistLevel());
            // Short values show less: the last row's mobile keeps only its first two characters.
            if (c.length > 2) assertEquals(c[2] + " " + c[3], text(page, R.id.ed_email) + " " + text(page, R.id.ed_mob_number));
        }
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY); // a device whose decimal separator is a comma
        try {
            // The same id must give the same level under a comma-decimal locale.
            assertEquals("AD", lookUp("D1005").getDistLevel());
        } finally {
            // Restored in finally so a failure here cannot leave later tests under the German
            // locale.
            Locale.setDefault(locale);
        }
        RegistrationActivity page = lookUp("D1003");
        // The email filled in by the lookup can be replaced, and the login then uses the new one.
        type(page, R.id.ed_email, "lena@example.org");
        signUp(page, "Lena@2024");
        logIn("lena@example.org", "Lena@2024");
        assertEquals("CD", prefs().getString("stDistLevel", ""));
    }

    @Test
    public void eachCheckShowsItsAlert() {
        RegistrationActivity page = open(RegistrationActivity.class);
        tap(page, R.id.btn_next);
        assertEquals("Please enter distributor id", alertMessage());
        type(page, R.id.ed_dist_id, "D9999");
        tap(page, R.id.btn_next);
        assertEquals("Invalid distributor id", alertMessage());
        tap(page, R.id.rd_btn_user);
        tap(page, R.id.btn_sign_up);
        // The terms check comes before any field check.
        assertEquals("Please check term and condition first", alertMessage());
        tap(page, R.id.check_tnc);
        // A confirm password differing by one character is typed early, so the last step hits the
        // mismatch.
        type(page, R.id.ed_pwd_again, "Nina@9875");
        // Each step submits, expects the alert for the first failing check and then fills that
        // field. The order is therefore name, email, mobile, password and finally a matching
        // confirm.
        String[][] steps = {{"" + R.id.ed_name, "Nina Ortiz", "Please enter your name first"},
            {"" + R.id.ed_email, "sam.patel@example.com", "Please enter your Email first"},
            {"" + R.id.ed_mob_number, "9011122233", "Please enter your stMobile first"},
            {"" + R.id.ed_reg_password, "Nina@9876", "Please enter your password first"},
            {"" + R.id.ed_pwd_again, "Nina@9876", "Password and Confirm password should be same"}};
        for (String[] s : steps) {
            tap(page, R.id.btn_sign_up);
            assertEquals(s[2], alertMessage());
            type(page, Integer.parseInt(s[0]), s[1]);
        }
        tap(page, R.id.btn_sign_up);
        // The local checks pass, so the server's rejection of an email already in use shows.
        assertEquals("This email id is already registered", alertMessage());
    }

    @Test
    public void registersWithOtpAndResends() throws Exception {
        // Gets a code straight from the backend and hands it to the screen as the expected code.
        String first = call("send_otp", new JSONObject().put("phone", "9011100011").put("dist_id", ""), null).getString("otp");
        String body = new JSONObject().put("user_type", "0").put("distributor_id", "").put("distributor_level", "").put("name", "Omid Karimi")
            .put("email_id", "omid@example.com").put("password", "Omid@1234").put("mobileno", "9011100011").put("status", "1").toString();
        ActivityController<RegistrationOTPActivity> screen = Robolectric.buildActivity(RegistrationOTPActivity.class,
            new Intent(RuntimeEnvironment.getApplication(), RegistrationOTPActivity.class).putExtra("stMobile", "9011100011")
                .putExtra("stDistId_api", "").putExtra("input_data", body).putExtra("stOtpApi", first)).setup();
        RegistrationOTPActivity page = screen.get();
        // Resend stays hidden while the wait is running.
        assertEquals(View.GONE, page.findViewById(R.id.tv_resend_otp).getVisibility());
        // Advancing the main looper by 60 seconds ends the wait so resend can be tapped.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        tap(page, R.id.tv_resend_otp);
        // A resend replaces the expected code; the wait lasts until it changes.
        waitUntil(() -> !page.getStOtpApi().equals(first));
        String sent = page.getStOtpApi();
        screen.pause().stop().restart().start().resume(); // away to read the SMS and back
        type(page, R.id.ed_enterOtp, first);
        tap(page, R.id.btn_verified);
        // The first code no longer verifies after a resend.
        assertEquals("Invalid OTP !!!", alertMessage());
        type(page, R.id.ed_enterOtp, sent);
        tap(page, R.id.btn_verified);
        expectScreen(LoginPageActivity.class);
        logIn("omid@example.com", "Omid@1234");
        assertEquals("Omid Karimi", prefs().getString("stUserName", ""));
    }
}
