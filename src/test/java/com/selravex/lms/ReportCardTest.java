/*
 * Robolectric test of the report card. It lists watched lessons with their watched percentage,
 * offers a certificate download only for a fully watched one, and opens the downloaded PDF.
 * External storage points at a temporary directory, so the download folder can first be blocked by
 * a plain file to force a failure and then cleared. A third tap on the download icon, once the
 * file exists, starts a view intent instead of a download.
 */
package com.selravex.lms;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.selravex.lms.commonPages.StudentCardReport;
import com.selravex.lms.dashboard.HomePageActivity;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ReportCardTest extends AppTest {
    static String text(View row, int id) { return ((TextView) row.findViewById(id)).getText().toString(); }

    @Test
    public void reportCardListsWatchedVideosAndGivesTheCertificateOfAFullyWatchedOne() throws Exception {
        File ext = Files.createTempDirectory("ext").toFile();
        // Both storage roots point at the same fresh temporary directory, so paths below can be
        // built under it.
        ShadowEnvironment.setExternalStorageDirectory(ext.toPath());
        ShadowEnvironment.setExternalStoragePublicDirectory(ext.toPath());
        logIn("asha.verma@example.com", "Learn@1234");
        StudentCardReport card = open(StudentCardReport.class, ProfileTest.drawer(R.id.lms_report_card));
        ListView list = card.findViewById(R.id.rlv_student_card);
        // Rows load asynchronously; two rows means both watched lessons are listed.
        waitUntil(() -> list.getChildCount() == 2);
        assertEquals("Asha Verma(D1001)", ProfileTest.text(card, R.id.textView_name));
        assertEquals("Level: AD", ProfileTest.text(card, R.id.textView_id));
        View full = list.getChildAt(0), part = list.getChildAt(1);
        assertEquals("Welcome to the Course", text(full, R.id.expandedListItem));
        assertEquals("100 %", text(full, R.id.tv_percentage));
        assertEquals(View.VISIBLE, full.findViewById(R.id.img_download).getVisibility());
        assertEquals("Product Range Overview", text(part, R.id.expandedListItem));
        assertEquals("33 %", text(part, R.id.tv_percentage));
        // A lesson watched only in part offers no download.
        assertEquals(View.GONE, part.findViewById(R.id.img_download).getVisibility());

        File blocked = new File(ext, "Download/GalwayBT");
        // A plain file at the folder's path stops the folder being created, so the first download
        // fails.
        assertTrue(blocked.getParentFile().mkdirs() && blocked.createNewFile());
        full.findViewById(R.id.img_download).performClick();
        waitUntil(() -> "Download Failed".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertTrue(blocked.delete());
        full.findViewById(R.id.img_download).performClick();
        waitUntil(() -> "Download Finished".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        File pdf = new File(ext, "Download/GalwayBT/1_101.pdf");
        assertTrue(pdf.length() > 0);
        full.findViewById(R.id.img_download).performClick();
        // With the PDF present, the icon opens it rather than downloading again.
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The file is shared through a file provider's content URI, not a file path.
        assertEquals("content://com.glazegalway.fileProvider/galway_bt/1_101.pdf", view.getDataString());
        assertEquals("application/pdf", view.getType());

        // The back button of the custom action bar returns to Home.
        card.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_back).performClick();
        expectScreen(HomePageActivity.class);
    }
}
