/*
 * Robolectric tests of the profile screen. They cover reaching it from the Home drawer, editing
 * the name and mobile number, and changing the profile picture through a gallery pick. The drawer
 * helper opens Home and fires one menu item. The pick helper registers a fake content provider as
 * the gallery, taps the change-picture link and delivers a picked-image result. Each test checks
 * what the screen shows, the saved preferences or toasts, and then asks the backend through
 * login_v2 whether the change was really stored.
 */
package com.selravex.lms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.google.android.material.navigation.NavigationView;
import com.selravex.lms.dashboard.HomePageActivity;
import com.selravex.lms.loginPage.SplashPageActivity;
import com.selravex.lms.profile.EditProfile;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppTest {
    /** Opens Home and picks a drawer item; returns the screen it starts. */
    static Intent drawer(int item) {
        HomePageActivity home = open(HomePageActivity.class);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return nextStarted();
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /** The gallery app's content provider: answers the picked image's DATA column with the file's path. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, so pick can set it before the screen queries the provider, and every Gallery
         * instance answers with the same value. A null path gives a row whose only value is null.
         */
        static String path;
        @Override public boolean onCreate() { return true; }
        /**
         * The URI and selection are ignored. The row holds one value, so addRow throws
         * IllegalArgumentException unless exactly one column is requested.
         */
        @Override public Cursor query(Uri u, String[] cols, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(cols);
            c.addRow(new Object[] {path});
            return c;
        }
        /**
         * The remaining operations do nothing and answer null or 0.
         */
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Taps "change picture" and picks image 7 of the gallery, whose DATA column holds the given path. */
    static void pick(EditProfile p, String path) {
        // Set before the result is delivered, because the screen queries the provider while
        // handling that result.
        Gallery.path = path;
        ProviderInfo info = new ProviderInfo();
        info.authority = "gallery.example";
        Gallery gallery = new Gallery();
        // attachInfo binds the provider to the application and its authority, and calls onCreate.
        gallery.attachInfo(RuntimeEnvironment.getApplication(), info);
        ShadowContentResolver.registerProviderInternal("gallery.example", gallery);
        tap(p, R.id.tv_changeProfilePic);
        // The screen's pick request is read back so the result can be matched to it.
        Intent pick = shadowOf(p).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // images/7 is arbitrary, since Gallery answers the same row for any URI.
        shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery.example/images/7")));
    }

    @Test
    public void editNameAndMobileFromDrawer() throws Exception {
        logIn("sam.patel@example.com", "Study@5678");
        EditProfile p = open(EditProfile.class, ProfileTest.drawer(R.id.lms_profile));
        assertEquals("Sam Patel", text(p, R.id.tv_username_value));
        assertEquals("sam.patel@example.com", text(p, R.id.tv_email_value));
        assertEquals("9000012345", text(p, R.id.tv_phone_value));
        tap(p, R.id.btn_edit_profile);
        // The edit button reveals the table of editable fields.
        assertEquals(View.VISIBLE, p.findViewById(R.id.tbl_lay_edit).getVisibility());
        // A name of only a space is rejected like an empty one.
        type(p, R.id.tv_username_value_edit, " ");
        tap(p, R.id.btn_update);
        assertEquals("Name is mandatory", alertMessage());
        type(p, R.id.tv_username_value_edit, "Samuel Patel");
        type(p, R.id.tv_phone_value_edit, "9111122222");
        tap(p, R.id.btn_update);
        // A successful update leads to the splash screen and from there to Home; the success toast
        // is read once the splash has opened.
        open(SplashPageActivity.class, expectScreen(SplashPageActivity.class));
        assertEquals("Profile updated successfully", ShadowToast.getTextOfLatestToast());
        HomePageActivity home = open(HomePageActivity.class, expectScreen(HomePageActivity.class));
        assertEquals("Samuel Patel", ((TextView) ((NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0)
                .findViewById(R.id.tvCustomerName)).getText().toString());
        // Reopening the profile shows the values saved for the session, not just what was typed.
        EditProfile again = open(EditProfile.class);
        assertEquals("Samuel Patel", text(again, R.id.tv_username_value));
        assertEquals("9111122222", text(again, R.id.tv_phone_value));
        // The backend's stored record is the first entry of userdata, so this proves the server
        // holds the new values, not only the device.
        JSONObject user = call("login_v2", new JSONObject().put("email_id", "sam.patel@example.com").put("is_otp", "0")
                .put("password", "Study@5678"), null).getJSONArray("userdata").getJSONObject(0);
        assertEquals("Samuel Patel", user.getString("name"));
        assertEquals("9111122222", user.getString("mobileno"));
    }

    @Test
    public void distributorChangesPicture() throws Exception {
        logIn("asha.verma@example.com", "Learn@1234");
        Application app = RuntimeEnvironment.getApplication();
        // Storage permissions are granted up front so the flow does not stop at a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        EditProfile p = open(EditProfile.class);
        // This account has no edit-profile button, yet it can still change its picture.
        assertEquals(View.GONE, p.findViewById(R.id.btn_edit_profile).getVisibility());
        File photo = new File(app.getCacheDir(), "photo.png");
        // A 64×64 single-colour bitmap written as a PNG serves as the photo to pick; PNG is
        // lossless, so the quality of 100 has no effect.
        Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        try (FileOutputStream o = new FileOutputStream(photo)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }

        pick(p, photo.getPath());
        // The upload runs asynchronously; it has finished once a picture URL is saved in
        // preferences.
        waitUntil(() -> !prefs().getString("stProfilePic", "").isEmpty());
        assertEquals(0x89, Files.readAllBytes(photo.toPath())[0] & 0xFF); // the picked photo itself is still the PNG
        String url = prefs().getString("stProfilePic", "");
        assertTrue(url, url.startsWith(backend.baseUrl() + "uploads/"));
        assertEquals("Profile picture updated", ShadowToast.getTextOfLatestToast());
        ImageView shown = p.findViewById(R.id.imageView_profile);
        waitUntil(() -> { // Picasso delivers its batch after a 200 ms delay on the app's clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shown.getDrawable() instanceof BitmapDrawable; });
        // The file served at the stored URL begins with different bytes from the picked PNG, while
        // the picked file itself stays unchanged.
        try (InputStream in = new URL(url).openStream()) {
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
        // The account holds the same URL, here logged in with the distributor id instead of the
        // email.
        assertEquals(url, call("login_v2", new JSONObject().put("email_id", "D1001").put("is_otp", "0").put("password", "Learn@1234"), null)
                .getJSONArray("userdata").getJSONObject(0).getString("profile_pic"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes as a device does: a file that is no picture gives no bitmap
    public void pictureThatCannotBeReadIsLeftAsItIsAndNotSent() throws Exception {
        logIn("asha.verma@example.com", "Learn@1234");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        EditProfile p = open(EditProfile.class);
        // A plain text file; under native graphics it decodes to no bitmap.
        File notes = new File(app.getFilesDir(), "notes.txt");
        Files.write(notes.toPath(), "not a picture".getBytes(StandardCharsets.UTF_8));
        pick(p, notes.getPath());
        assertEquals("Something went wrong", alertMessage());
        // The failed pick left the file's text untouched.
        assertEquals("not a picture", new String(Files.readAllBytes(notes.toPath()), StandardCharsets.UTF_8));
        pick(p, null); // a picture with no file path in its DATA column
        assertEquals("Something went wrong", alertMessage());
        // Neither failed pick saved a picture URL.
        assertEquals("", prefs().getString("stProfilePic", ""));
    }
}
