/*
 * Robolectric tests for the business-tool list and the promoted-apps list, both reached from
 * Home's drawer. Each test logs in, grants or answers the two storage permissions, and waits for
 * the list's rows to fill. It then taps a row's download or action button and checks the view
 * intent started, the toasts, and the files written under a temporary external-storage directory.
 * Three helpers are shared: tools opens the tool list with permissions already granted, answer
 * replies to the permission request a screen started, and opened clicks a button and returns the
 * intent it started.
 */
package com.selravex.lms;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.selravex.lms.biztool.BizToolDataAdapter;
import com.selravex.lms.biztool.BizToolDataModel;
import com.selravex.lms.biztool.BizToolSelData;
import com.selravex.lms.dashboard.HomePageActivity;
import com.selravex.lms.profile.OtherAppActivity;
import com.google.android.material.navigation.NavigationView;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ToolsTest extends AppTest {
    /**
     * Holds both storage permissions, in the same order that answer pairs with its two result
     * values.
     */
    static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    static BizToolSelData tools() {
        // Logging in and granting storage first lets the tool screen open directly from the drawer
        // intent for the tool menu item.
        logIn("sam.patel@example.com", "Study@5678");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        return open(BizToolSelData.class, ProfileTest.drawer(R.id.lms_glaze_tool));
    }

    /** The system's permission screen answers the request the screen started, for both permissions. */
    static void answer(Activity screen, int result) {
        // The permission request must be the next started intent, and its action confirms it is
        // the system request rather than another screen.
        Intent request = nextStarted();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        // The result code is RESULT_OK whether or not access is granted; the grant or denial
        // travels only in the per-permission results array.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, STORAGE)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {result, result}));
    }

    static Intent opened(View row, int button) {
        // The click must itself start an activity, because the intent returned is simply the next
        // one started.
        row.findViewById(button).performClick();
        return nextStarted();
    }

    @Test
    public void printToolDownloadsInTheChosenLanguageAndOpens() throws Exception {
        // External storage and its public directory both point at a fresh temporary directory, so
        // the download checked at the end lands inside it.
        File ext = Files.createTempDirectory("ext").toFile();
        ShadowEnvironment.setExternalStorageDirectory(ext.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(ext.toPath());
        logIn("sam.patel@example.com", "Study@5678");
        HomePageActivity home = open(HomePageActivity.class);
        Menu menu = ((NavigationView) home.findViewById(R.id.nav_view)).getMenu();
        // The drawer item asks for storage before opening the tool, and this first request is
        // denied, which must raise the alert below instead of opening the tool.
        menu.performIdentifierAction(R.id.lms_glaze_tool, 0);
        answer(home, PackageManager.PERMISSION_DENIED);
        assertEquals("Must allow Storage permission to update profile pic", alertMessage());
        menu.performIdentifierAction(R.id.lms_glaze_tool, 0);
        // On the second attempt the shadow grants storage before the request is answered granted,
        // so later permission checks in the screen pass too.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        answer(home, PackageManager.PERMISSION_GRANTED);
        // expectScreen returns the started intent, and the tool screen is then opened with that
        // intent.
        BizToolSelData t = open(BizToolSelData.class, expectScreen(BizToolSelData.class));
        RecyclerView rv = t.findViewById(R.id.rv_biz_tool);
        // Rows arrive asynchronously from the backend, so the wait ends once row 1, the price
        // list, exists.
        waitUntil(() -> rv.getChildCount() > 1);
        View price = rv.getChildAt(1);
        assertEquals("Price list", ((TextView) price.findViewById(R.id.tv_name_val)).getText().toString());
        // A print row shows its download button and hides its action text.
        assertEquals(View.VISIBLE, price.findViewById(R.id.download).getVisibility());
        assertEquals(View.GONE, price.findViewById(R.id.tv_action).getVisibility());
        ((Spinner) price.findViewById(R.id.sp_lang_list)).setSelection(1);
        // Idling the main looper delivers the second-language selection to the row before download
        // is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        // No wait follows the click, so the finished toast and the file-provider view intent for
        // the chosen language's file are expected as soon as it returns.
        Intent view = opened(price, R.id.download);
        assertEquals("Download Finished", ShadowToast.getTextOfLatestToast());
        assertEquals("content://com.selravex.lms.fileProvider/galway_bt/price_list_hi.jpg", view.getDataString());
        assertEquals("image/*", view.getType());
        // The downloaded file must exist under Download/GalwayBT in the temporary storage and must
        // not be empty.
        assertTrue(new File(ext, "Download/GalwayBT/price_list_hi.jpg").length() > 0);
        // After the toast is cleared, a second tap must open the same file again with no toast, so
        // an existing download is not fetched again.
        ShadowToast.reset();
        assertEquals("content://com.selravex.lms.fileProvider/galway_bt/price_list_hi.jpg", opened(price, R.id.download).getDataString());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** Each row opens with its own language: the app row's Play link gives the store listing of the id between "id=" and "&". */
    @Test @Config(qualifiers = "w400dp-h1200dp")
    public void linkRowsOpenTheirLinkAndTheAppRowItsStoreListing() {
        RecyclerView rv = tools().findViewById(R.id.rv_biz_tool);
        waitUntil(() -> rv.getChildCount() == 5);
        ((Spinner) rv.getChildAt(0).findViewById(R.id.sp_lang_list)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Row 4 is the app row, so its download button stays hidden and only its action opens a
        // link.
        assertEquals(View.GONE, rv.getChildAt(4).findViewById(R.id.download).getVisibility());
        assertEquals("market://details?id=com.example.partner", opened(rv.getChildAt(4), R.id.tv_action).getDataString());
        // Row 3 is a plain web link, opened as a view intent on its address.
        assertEquals("https://www.example.com/", opened(rv.getChildAt(3), R.id.tv_action).getDataString());
    }

    /** The system cancels the storage request and answers with no results: Home stays as it was. */
    @Test
    public void cancelledStorageRequestLeavesHomeAsItWas() {
        logIn("sam.patel@example.com", "Study@5678");
        HomePageActivity home = open(HomePageActivity.class);
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.lms_glaze_tool, 0);
        // The null data intent carries no names and no results arrays, so the screen's result
        // handling must cope with both extras missing.
        shadowOf(home).receiveResult(nextStarted(), Activity.RESULT_CANCELED, null);
        // Idling runs any posted work before the checks that no dialog appeared and no screen
        // started.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(home.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** A Play link with no "&" gives the id up to its end; a file the server lacks is told as failed, left out and not opened. */
    @Test
    public void appLinkWithoutParametersOpensItsListingAndAFailedDownloadOpensNothing() throws Exception {
        File ext = Files.createTempDirectory("ext").toFile();
        ShadowEnvironment.setExternalStorageDirectory(ext.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(ext.toPath());
        BizToolSelData t = tools();
        RecyclerView rv = t.findViewById(R.id.rv_biz_tool);
        // The adapter is replaced with two hand-built models, each with one language and one link,
        // so a store link without parameters and a file the backend does not serve can be tested.
        rv.setAdapter(new BizToolDataAdapter(t, Arrays.asList(
                new BizToolDataModel("App", "Partner app", "App", new String[] {"Android"},
                        new String[] {"https://play.google.com/store/apps/details?id=com.example.partner"}),
                new BizToolDataModel("Poster", "Old poster", "Print", new String[] {"English"},
                        new String[] {backend.baseUrl() + "biztool/old_poster_en.png"}))));
        waitUntil(() -> rv.getChildCount() == 2);
        assertEquals("market://details?id=com.example.partner", opened(rv.getChildAt(0), R.id.tv_action).getDataString());
        rv.getChildAt(1).findViewById(R.id.download).performClick();
        // The failure arrives asynchronously, so the test waits for the toast; String.valueOf
        // turns a missing toast into the text "null" instead of throwing.
        waitUntil(() -> "Download Failed".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // No file, not even a partial one, may be left in the download folder.
        assertFalse(new File(ext, "Download/GalwayBT/old_poster_en.png").exists());
    }

    @Test
    public void otherAppsListThePromotedAppsAndOpenTheirStoreListing() {
        logIn("sam.patel@example.com", "Study@5678");
        // The promoted-apps screen opens from the drawer intent for the cross-app menu item.
        OtherAppActivity a = open(OtherAppActivity.class, ProfileTest.drawer(R.id.lms_cross_app));
        RecyclerView rv = a.findViewById(R.id.rv_other_apps);
        // Both promoted apps come from the backend, in the order checked below.
        waitUntil(() -> rv.getChildCount() == 2);
        View steps = rv.getChildAt(1);
        assertEquals("Recipe Notes", ((TextView) rv.getChildAt(0).findViewById(R.id.tvAppName)).getText().toString());
        assertEquals("Step Counter", ((TextView) steps.findViewById(R.id.tvAppName)).getText().toString());
        assertEquals("Count your steps and set daily walking goals.", ((TextView) steps.findViewById(R.id.tvAppDesc)).getText().toString());
        // The install button of the second row opens the store listing for that app's id.
        assertEquals("market://details?id=com.selravex.steps", opened(steps, R.id.btnApp).getDataString());
    }
}
