/*
 * Drives the feed screen under Robolectric against NewsSiteServer, which is started once for the
 * class. Each test builds MainActivity, then uses Waiting to idle the paused main looper until
 * results from the request threads are bound into the RecyclerView. The tests cover the first page
 * with its header and promotion rows, paging to page five, drawer categories, row taps, the back
 * confirmation, a link given at launch, and the shared interstitial counter.
 */
package com.fenritix.kepokorea;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import newssite.NewsSiteServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void startSite() throws Exception {
        // Runs before any test, so every feed and article request below has a server to answer it.
        NewsSiteServer.Start();
    }

    /**
     * Builds and resumes the activity, and returns only once the adapter has rows and row 0 has a
     * bound view holder, so callers can click or read row 0 straight away.
     */
    private MainActivity launch(Intent intent) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.main_rv_newsfeeds);
        Waiting.until(() -> list.getAdapter().getItemCount() > 0 && list.findViewHolderForAdapterPosition(0) != null);
        return activity;
    }

    @Test
    public void launchShowsFirstPageWithHeaderRowsAndPromotion() throws Exception {
        // Built directly rather than through launch, so the loading dialog can be checked before
        // the first page arrives.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The blocking dialog may already be gone again once setup has idled the main looper.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading instanceof ProgressDialog && ShadowDialog.getShownDialogs().contains(loading));

        RecyclerView list = activity.findViewById(R.id.main_rv_newsfeeds);
        // Row 1 must be bound too, because the title checks below read both row 0 and row 1.
        Waiting.until(() -> list.getAdapter().getItemCount() > 0 && list.findViewHolderForAdapterPosition(1) != null);
        assertFalse(loading.isShowing());
        // The count is one page of news plus one promotion row; with a page of 10, for example,
        // the adapter holds 11 rows.
        assertEquals(NewsSiteServer.PAGE_SIZE + 1, list.getAdapter().getItemCount());
        assertEquals("Tren Hanbok Modern & Gaya Jalanan Seoul", title(list, 0, R.id.item_news_header_tv_title));
        assertEquals("Drama Baru Musim Dingin Segera Tayang", title(list, 1, R.id.item_news_tv_title));
        // Position 0 uses the header layout, position 2 is the promotion (type 2) and position 3
        // is a plain news row again (type 1).
        assertEquals(2, list.getAdapter().getItemViewType(2));
        assertEquals(1, list.getAdapter().getItemViewType(3));
    }

    private static String title(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    /**
     * Keeps only feed API paths, so the counts compare feed loads alone.
     */
    private static List<String> feedRequests() {
        List<String> sent = NewsSiteServer.Requests();
        sent.removeIf(path -> !path.startsWith("/page-api-feeds/"));
        return sent;
    }

    /** Robolectric draws nothing, so the test steps the drawer's slide as drawing would. */
    private static boolean closed(DrawerLayout drawer) {
        // Each poll from Waiting.until moves the settling slide one step while the looper clock
        // runs, so the drawer reaches closed after a few rounds.
        drawer.computeScroll();
        return !drawer.isDrawerOpen(GravityCompat.START);
    }

    @Test
    public void scrollingToTheEndLoadsNextPagesUpToPageFive() throws Exception {
        MainActivity activity = launch(new Intent());
        RecyclerView list = activity.findViewById(R.id.main_rv_newsfeeds);
        View progress = activity.findViewById(R.id.main_layout_progressBar);

        // Scrolling far past the last row asks for the next page, and the footer progress bar
        // shows before the response arrives.
        list.scrollBy(0, 100000);
        assertEquals(View.VISIBLE, progress.getVisibility());
        Waiting.until(() -> list.getAdapter().getItemCount() == 2 * NewsSiteServer.PAGE_SIZE + 1);
        assertEquals(View.GONE, progress.getVisibility());
        assertTrue(NewsSiteServer.Requests().contains("/page-api-feeds/page/2/"));

        for (int page = 3; page <= 5; page++) {
            // A fresh local is needed each round because the lambda cannot capture the changing
            // loop variable. Page 3, for example, expects 3 * PAGE_SIZE + 1 rows, with the single
            // promotion row included.
            int items = page * NewsSiteServer.PAGE_SIZE + 1;
            list.scrollBy(0, 100000);
            Waiting.until(() -> list.getAdapter().getItemCount() == items);
        }
        // The site has six pages, but nothing past page five is asked for.
        list.scrollBy(0, 100000);
        // Nothing visible changes when no request is sent, so the test idles for a fixed time and
        // then checks that the count is still five pages plus one.
        Waiting.settle();
        assertEquals(5 * NewsSiteServer.PAGE_SIZE + 1, list.getAdapter().getItemCount());
        assertTrue(NewsSiteServer.Requests().contains("/page-api-feeds/page/5/"));
        assertFalse(NewsSiteServer.Requests().contains("/page-api-feeds/page/6/"));
    }

    @Test
    public void drawerCategoryReloadsFirstPageOnlyWhenItChanges() throws Exception {
        MainActivity activity = launch(new Intent());
        RecyclerView list = activity.findViewById(R.id.main_rv_newsfeeds);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        NavigationView navigation = activity.findViewById(R.id.nav_view);

        // The next page of the feed is on its way when the category changes, and is dropped.
        list.scrollBy(0, 100000);
        // Polls the server's request log without idling the main looper, so the page-2 response
        // cannot be handled before the category changes.
        while (!NewsSiteServer.Requests().contains("/page-api-feeds/page/2/"))
            Thread.sleep(10);
        drawer.openDrawer(GravityCompat.START, false);
        // Acts as a tap on the menu item and runs its selection handling.
        navigation.getMenu().performIdentifierAction(R.id.nav_kekotech, 0);
        Waiting.until(() -> closed(drawer) && list.getAdapter().getItemCount() > 0
                && list.findViewHolderForAdapterPosition(1) != null);
        // Gives the held page-2 response time to arrive; the count below shows it was not added to
        // the new list.
        Waiting.settle();
        assertEquals(NewsSiteServer.PAGE_SIZE + 1, list.getAdapter().getItemCount());
        assertEquals("Ponsel Lipat Terbaru Diluncurkan di Seoul", title(list, 0, R.id.item_news_header_tv_title));
        assertEquals("Robot Pelayan Mulai Hadir di Restoran", title(list, 1, R.id.item_news_tv_title));

        // These are the feed requests sent so far; choosing the category already shown must add
        // none.
        int requests = feedRequests().size();
        navigation.getMenu().performIdentifierAction(R.id.nav_kekotech, 0);
        Waiting.settle();
        assertEquals(requests, feedRequests().size());

        navigation.getMenu().performIdentifierAction(R.id.nav_beranda, 0);
        // Also waits on the header title, because rows from the tech category are already bound
        // and would pass the other checks.
        Waiting.until(() -> list.getAdapter().getItemCount() > 0 && list.findViewHolderForAdapterPosition(0) != null
                && title(list, 0, R.id.item_news_header_tv_title).startsWith("Tren Hanbok"));
        List<String> sent = feedRequests();
        // The last request before reselecting was tech page 1 with its category query; going home
        // asks for page 1 with no query.
        assertEquals("/page-api-feeds/page/1/?category=kekoTech", sent.get(requests - 1));
        assertEquals("/page-api-feeds/page/1/", sent.get(sent.size() - 1));
    }

    @Test
    public void tappingItemsOpensNewsOrPromotion() throws Exception {
        MainActivity activity = launch(new Intent());
        RecyclerView list = activity.findViewById(R.id.main_rv_newsfeeds);

        // Row 1 is a plain news row. Tapping it opens NewsActivity with the item's ID, title,
        // category, date, image, author and link, plus a flag of 1.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(102, opened.getIntExtra("ID", -1));
        assertEquals("Drama Baru Musim Dingin Segera Tayang", opened.getStringExtra("EXTRA_TITLE"));
        assertEquals("kekoTainment", opened.getStringExtra("EXTRA_CATEGORY"));
        assertEquals("16 Desember 2026", opened.getStringExtra("EXTRA_DATE"));
        assertEquals("http://news.example/images/drama-baru-musim-dingin.jpg", opened.getStringExtra("EXTRA_IMAGE"));
        assertEquals("Dewi", opened.getStringExtra("EXTRA_AUTHOR"));
        assertEquals("http://news.example/drama-baru-musim-dingin/", opened.getStringExtra("EXTRA_LINK"));
        assertEquals(1, opened.getIntExtra("EXTRA_FLAG", 0));

        // The header row is clicked through its info area; ID 101 is the first feed item.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_news_header_layout_info).performClick();
        assertEquals(101, shadowOf(activity).getNextStartedActivity().getIntExtra("ID", -1));

        // launch waits only for row 0, so row 2 may not be bound until the list scrolls to it.
        list.scrollToPosition(2);
        Waiting.until(() -> list.findViewHolderForAdapterPosition(2) != null);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        // The promotion opens its store link with ACTION_VIEW instead of a news screen.
        Intent promotion = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, promotion.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.fenritix.m_kbriseoul&hl=en", promotion.getDataString());
    }

    @Test
    public void backClosesDrawerThenAsksBeforeFinishing() throws Exception {
        MainActivity activity = launch(new Intent());
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // With the drawer open, back closes it and shows no confirmation.
        activity.onBackPressed();
        Waiting.until(() -> closed(drawer));
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);

        activity.onBackPressed();
        // The second back asks before leaving; the negative button keeps the activity and the
        // positive one finishes it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Konfirmasi", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Waiting.settle();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Waiting.settle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void launchLinkOnFeedHostOpensItsNews() throws Exception {
        // A link on the feed's host is matched to its news item, here ID 104, which is then
        // opened.
        MainActivity activity = launch(new Intent().putExtra(MainActivity.EXTRA_LINK, "http://news.example/jalan-jalan-ke-jeju/"));
        Waiting.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(104, opened.getIntExtra("ID", -1));
        assertEquals("http://news.example/jalan-jalan-ke-jeju/", opened.getStringExtra("EXTRA_LINK"));

        // Another host, a path with no host, and the feed host with user info in front must each
        // open nothing. The link is the assertion message, so a failure names it.
        for (String link : new String[]{"http://other.example/jalan-jalan-ke-jeju/", "/jalan-jalan-ke-jeju/",
                "http://user@news.example/jalan-jalan-ke-jeju/"}) {
            MainActivity other = launch(new Intent().putExtra(MainActivity.EXTRA_LINK, link));
            Waiting.settle();
            assertNull(link, shadowOf(other).getNextStartedActivity());
        }
    }

    @Test
    public void fourthScreenShowsInterstitialOnBothScreens() throws Exception {
        // The counter is kept between screens: feed, news, feed, then the fourth, a news screen.
        launch(new Intent());
        Robolectric.buildActivity(NewsActivity.class, new Intent().putExtra(NewsActivity.EXTRA_TITLE, "A")).setup();
        launch(new Intent());
        // No toast has appeared after three screens, because a fresh counter first shows on its
        // fourth call, as AdsCounterModuleTest checks.
        assertEquals(0, ShadowToast.shownToastCount());
        Robolectric.buildActivity(NewsActivity.class, new Intent().putExtra(NewsActivity.EXTRA_TITLE, "B")).setup();
        // The interstitial reports loaded only once the looper runs, so the test idles before it
        // checks the toast: "Iklan " followed by the ad unit id.
        Waiting.settle();
        assertEquals("Iklan interstitial", ShadowToast.getTextOfLatestToast());
    }
}
