/*
 * Drives the article screen under Robolectric against NewsSiteServer. Most tests open NewsActivity
 * with the extras from open, then check the header text, the article WebView, the menu, and the
 * toolbar fading with the app bar. Others hand it a view intent whose URI it fetches and parses
 * into News before it opens a new screen. One test checks how its WebViewClient routes links.
 */
package com.fenritix.kepokorea;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.AppBarLayout;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import newssite.NewsSiteServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {

    @BeforeClass
    public static void startSite() throws Exception {
        NewsSiteServer.Start();
    }

    private static NewsActivity open(String link) {
        // The title holds an HTML entity; the screen shows and shares it decoded, as "&".
        Intent intent = new Intent()
                .putExtra(NewsActivity.EXTRA_TITLE, "Tren Hanbok Modern &amp; Gaya Jalanan Seoul")
                .putExtra(NewsActivity.EXTRA_CATEGORY, "kekoStyle")
                .putExtra(NewsActivity.EXTRA_AUTHOR, "Sari")
                .putExtra(NewsActivity.EXTRA_DATE, "17 Desember 2026")
                .putExtra(NewsActivity.EXTRA_LINK, link);
        // setup runs create, start and resume, so the screen is filled before any check.
        return Robolectric.buildActivity(NewsActivity.class, intent).setup().get();
    }

    private static String text(NewsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void extrasFillTheScreenAndLoadTheArticle() {
        NewsActivity activity = open("http://news.example/tren-hanbok-modern/");
        assertEquals("Tren Hanbok Modern & Gaya Jalanan Seoul", text(activity, R.id.news_tv_title));
        assertEquals("kekoStyle", text(activity, R.id.news_tv_category));
        // Author and date are joined as "oleh <author> : <date>".
        assertEquals("oleh Sari : 17 Desember 2026", text(activity, R.id.news_tv_author_date));
        WebView content = activity.findViewById(R.id.news_tv_content);
        // The article is loaded into the WebView from the link with "?action=2" added.
        assertEquals("http://news.example/tren-hanbok-modern/?action=2", shadowOf(content).getLastLoadedUrl());

        // A link without a scheme loads nothing into the WebView.
        WebView noWebLink = open("news.example/tren-hanbok-modern/").findViewById(R.id.news_tv_content);
        assertNull(shadowOf(noWebLink).getLastLoadedUrl());
    }

    @Test
    public void shareSendsTitleAndLinkAndOtherItemsFinish() {
        NewsActivity activity = open("http://news.example/tren-hanbok-modern/");
        // Share starts a chooser around a plain-text send whose subject is the decoded title and
        // whose text is the link, and it leaves the screen open.
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Bagikan Berita", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Tren Hanbok Modern & Gaya Jalanan Seoul", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("http://news.example/tren-hanbok-modern/", share.getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(activity.isFinishing());

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void customToolbarIsOpaqueOnlyWhenAppBarIsCollapsed() throws Exception {
        NewsActivity activity = open("http://news.example/tren-hanbok-modern/");
        AppBarLayout appBar = activity.findViewById(R.id.news_appbarlayout);
        // false skips the animation. The alpha is polled while the looper runs and must reach 1
        // when collapsed and 0 when expanded.
        appBar.setExpanded(false, false);
        Waiting.until(() -> activity.findViewById(R.id.news_customToolbar).getAlpha() == 1);
        appBar.setExpanded(true, false);
        Waiting.until(() -> activity.findViewById(R.id.news_customToolbar).getAlpha() == 0);
    }

    @Test
    public void dataUriIsFetchedAndOpenedAsNews() throws Exception {
        // A view intent with ?action=1 is fetched and parsed as News. The screen then opens a new
        // NewsActivity with its fields and a flag of 2, and finishes itself.
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://news.example/jalan-jalan-ke-jeju/?action=1"))).setup().get();
        Waiting.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(104, opened.getIntExtra(NewsActivity.EXTRA_ID, -1));
        assertEquals("Jalan-jalan ke Jeju: Panduan Singkat", opened.getStringExtra(NewsActivity.EXTRA_TITLE));
        assertEquals("kekoTravel", opened.getStringExtra(NewsActivity.EXTRA_CATEGORY));
        assertEquals("http://news.example/jalan-jalan-ke-jeju/", opened.getStringExtra(NewsActivity.EXTRA_LINK));
        assertEquals(2, opened.getIntExtra(NewsActivity.EXTRA_FLAG, 0));
        assertTrue(activity.isFinishing());

        // A body that is not News JSON ends in a toast with the parser's message.
        NewsActivity page = Robolectric.buildActivity(NewsActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://news.example/jalan-jalan-ke-jeju/?action=2"))).setup().get();
        Waiting.until(() -> ShadowToast.shownToastCount() > 0);
        // Gson's parse error names the BEGIN_OBJECT it expected, so the toast text carries it.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("BEGIN_OBJECT"));
        assertNull(shadowOf(page).getNextStartedActivity());

        // A failed request ends in a toast with its error, and neither leaves the loading dialog up.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Port 1 on the site's host refuses the connection, which gives the second toast.
        Robolectric.buildActivity(NewsActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://news.example:1/jalan-jalan-ke-jeju/?action=1"))).setup();
        // The check is for more than one toast because the parse-error toast above is still
        // counted.
        Waiting.until(() -> ShadowToast.shownToastCount() > 1);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("refused"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void articleLinksOpenNewsOnPortalAndOthersOutside() throws Exception {
        NewsActivity activity = open("http://news.example/tren-hanbok-modern/");
        WebView content = activity.findViewById(R.id.news_tv_content);
        // This is the client the activity set on the WebView, called directly as the WebView would
        // call it.
        WebViewClient client = shadowOf(content).getWebViewClient();

        // A link on the portal host returns false; the screen fetches that path with "?action=1"
        // from the site and opens news 115 from it.
        assertFalse(client.shouldOverrideUrlLoading(content, "http://newsportal.example/festival-kimchi/"));
        Waiting.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertTrue(NewsSiteServer.Requests().contains("/festival-kimchi/?action=1"));
        assertEquals(115, shadowOf(activity).getNextStartedActivity().getIntExtra(NewsActivity.EXTRA_ID, -1));

        // Another host and a mailto link both return true and are handed out as ACTION_VIEW with
        // the URL as data.
        assertTrue(client.shouldOverrideUrlLoading(content, "http://other.example/"));
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("http://other.example/", outside.getDataString());
        assertTrue(client.shouldOverrideUrlLoading(content, "mailto:redaksi@news.example"));
        assertEquals("mailto:redaksi@news.example", shadowOf(activity).getNextStartedActivity().getDataString());

        // Page start shows a loading dialog and page finish dismisses it.
        client.onPageStarted(content, "http://news.example/festival-kimchi/?action=2", null);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        client.onPageFinished(content, "http://news.example/festival-kimchi/?action=2");
        assertFalse(loading.isShowing());
    }
}
