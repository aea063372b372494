/*
 * Tests the news flow on the stub server. One test adds an item dated now, checks the feed's texts
 * and date formats, opens an item and its detail page, and leaves with Back. Another opens an id
 * the server lacks and expects an error toast. A third drives sharing through its permission
 * answers. The server is shared by the whole test run, so anything added is removed again.
 */
package com.calteto.dr_psy.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import radiostub.RadioServer;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    @Before
    public void startDevice() {
        AppTestSupport.startDevice();
    }

    @Test
    public void feedShowsItemsWithTheirDatesAndOpensThePage() {
        RadioServer server = AppTestSupport.server();
        Date now = new Date();
        JsonObject today = new JsonObject();
        today.addProperty("id", 40);
        today.addProperty("title", "Fresh news");
        today.addProperty("image", "127.0.0.1/news/40.png");
        // Same pattern as the server's created_at, so the feed sees a time from today.
        today.addProperty("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now));
        server.news.add(today);
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            final RecyclerView feed = activity.findViewById(R.id.news_feed);
            // Four items: the server's own plus the one added above, which comes last.
            AppTestSupport.idleUntil(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() == 4);

            assertEquals("The station starts its winter schedule", text(feed, 0, R.id.news_feed_text));
            // An older item shows its full date.
            assertEquals("01 December 2026 09:30:00", text(feed, 0, R.id.news_feed_time));
            // Position 2 is expected to have no date text at all.
            assertEquals("", text(feed, 2, R.id.news_feed_time));
            // An item from the current day shows "Today" and only the time.
            assertEquals("Today " + new SimpleDateFormat("HH:mm:ss").format(now), text(feed, 3, R.id.news_feed_time));

            // Position 1 holds the item with id 2, which the intent extra must carry.
            item(feed, 1).performClick();
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(ActivityNewsDetailed.class.getName(), opened.getComponent().getClassName());
            // Default 0 differs from 2, so a missing extra fails here.
            assertEquals(2, opened.getIntExtra(ActivityNewsDetailed.EXTRA_NEW_ID, 0));

            ActivityNewsDetailed page = Robolectric.buildActivity(ActivityNewsDetailed.class, opened).setup().get();
            final TextView title = page.findViewById(R.id.title);
            AppTestSupport.idleUntil(() -> title.getText().length() > 0);
            assertEquals("Request line open on Fridays", title.getText().toString());
            WebView webView = page.findViewById(R.id.webView);
            // The page loads the item's HTML description as data into the WebView, not as a URL.
            assertEquals("<p>Call the studio on Fridays and ask for your song.</p>", shadowOf(webView).getLastLoadDataWithBaseURL().data);

            page.findViewById(R.id.back).performClick();
            assertTrue(page.isFinishing());
        } finally {
            // Removes the added item even if an assertion failed, because the shared server would
            // otherwise give the extra item to later tests.
            server.news.remove(today);
        }
    }

    @Test
    public void unknownNewsShowsToast() {
        // The stub has no news 999, so the page's load fails and must show the toast.
        Robolectric.buildActivity(ActivityNewsDetailed.class, ActivityNewsDetailed.launcher(RuntimeEnvironment.getApplication(), 999)).setup();
        AppTestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Cannot load the news", ShadowToast.getTextOfLatestToast());
    }

    /** One test: FileProvider keeps its roots for the process, and each test has its own storage. */
    @Test
    public void shareOffersPictureAndTextAfterPermissionAnswers() {
        ActivityNewsDetailed page = Robolectric.buildActivity(ActivityNewsDetailed.class, ActivityNewsDetailed.launcher(RuntimeEnvironment.getApplication(), 1)).setup().get();
        // The first tap shares at once, so no permission request is pending.
        page.findViewById(R.id.share).performClick();
        assertShared(page);

        String[] permissions = {android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // 101 is IntentUtils' request code. The answers are fed straight to the page, as Android
        // would after asking for the storage permission.
        page.onRequestPermissionsResult(101, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Cannot share the app", ShadowToast.getTextOfLatestToast());
        // A denial starts no activity.
        assertEquals(null, shadowOf(page).getNextStartedActivity());

        page.onRequestPermissionsResult(101, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // A grant repeats the whole share.
        assertShared(page);
    }

    private static void assertShared(Activity page) {
        // The share is wrapped in a chooser, so the send intent sits in EXTRA_INTENT.
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Listen to the radio with me!", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri picture = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The picture goes out as a content URI under the app's provider authority, not as a file
        // path.
        assertEquals("content", picture.getScheme());
        assertEquals("com.calteto.dr_psy.radio.fileprovider", picture.getAuthority());
    }

    private static String text(RecyclerView feed, int position, int id) {
        return ((TextView) item(feed, position).findViewById(id)).getText().toString();
    }

    private static View item(final RecyclerView feed, final int position) {
        // RecyclerView only builds holders for items on screen, so the list scrolls first, then
        // waits until the holder is bound.
        feed.scrollToPosition(position);
        AppTestSupport.idleUntil(() -> feed.findViewHolderForAdapterPosition(position) != null);
        return feed.findViewHolderForAdapterPosition(position).itemView;
    }
}
