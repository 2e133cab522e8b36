/*
 * Shows one news article: a header filled from intent extras (title, category, author and date
 * line, image) and the article body loaded into a WebView from its link. onCreate sets up the
 * collapsing toolbar, then Initialize looks up the views, sets up ads and the WebView, and runs
 * OnLoaded, in that order, so every view exists before it is used. When the activity is opened
 * with a data URL instead of extras, or the WebView follows a link on the portal host,
 * downloadDetails fetches the article as JSON and starts a new instance of this activity with the
 * fields as extras. The flag field decides whether the current instance closes after that
 * hand-off, and one progress dialog covers both the HTTP request and page loads.
 */
package com.fenritix.kepokorea;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.reflect.TypeToken;
import com.fenritix.kepokorea.modules.AdsCounterModule;
import com.fenritix.kepokorea.responses.News;
import com.fenritix.kepokorea.utilities.HTTPRequestUtility;
import com.fenritix.kepokorea.utilities.JSONUtility;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;

public class NewsActivity extends AppCompatActivity {

    /**
     * Intent extra keys shared by the launcher and by downloadDetails, which writes all of them
     * before starting a new instance.
     */
    public static final String EXTRA_ID = "ID";
    public static final String EXTRA_CATEGORY = "EXTRA_CATEGORY";
    public static final String EXTRA_TITLE = "EXTRA_TITLE";
    public static final String EXTRA_DATE = "EXTRA_DATE";
    public static final String EXTRA_IMAGE = "EXTRA_IMAGE";
    public static final String EXTRA_AUTHOR = "EXTRA_AUTHOR";
    public static final String EXTRA_LINK = "EXTRA_LINK";
    public static final String EXTRA_FLAG = "EXTRA_FLAG";

    private TextView news_tv_title;
    private TextView news_tv_category;
    private TextView news_tv_author_date;
    private WebView news_tv_content;
    private ImageView news_image;

    private AdView news_mAdView;
    private InterstitialAd mInterstitialAd;
    private ProgressDialog mLoadingBar;
    private Context mContext = this;
    /**
     * Link of the shown article, set from EXTRA_LINK in OnLoaded; it is both loaded into the
     * WebView and sent by the share action.
     */
    private String currentUrl;
    /**
     * Read from EXTRA_FLAG, defaulting to 2; when it is 2, downloadDetails finishes this instance
     * after starting the next one, otherwise the instance stays on the back stack.
     */
    private int flag;
    private LinearLayout news_customToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        AppBarLayout news_appbarlayout = findViewById(R.id.news_appbarlayout);

        news_appbarlayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener()
        {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // Show the custom toolbar only once the app bar is nearly collapsed
                int maxRange = appBarLayout.getTotalScrollRange() - 223;
                // The offset is zero or negative while collapsing, so it is negated; for example,
                // a scroll range of 500 gives 277, and an offset of -300 (300 ≥ 277) makes the
                // toolbar opaque.
                if ((verticalOffset * -1) < maxRange) {
                    news_customToolbar.setAlpha(0);
                } else {
                    news_customToolbar.setAlpha(1);
                }
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.toolbar_layout);
        collapsingToolbarLayout.setTitle(getResources().getString(R.string.app_name));
        collapsingToolbarLayout.setExpandedTitleColor(getResources().getColor(android.R.color.transparent));
        collapsingToolbarLayout.setCollapsedTitleTextColor(getResources().getColor(android.R.color.white));

        Initialize();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Any item other than share, including the home/up arrow, closes the activity.
        if (item.getItemId() == R.id.action_share)
            shareTextUrl();
        else
            finish();

        return super.onOptionsItemSelected(item);
    }

    private void shareTextUrl() {

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        // Keeps the chooser's activity from staying in this task when the task is reset.
        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        // Add data to the intent, the receiving app will decide what to do with it.
        share.putExtra(Intent.EXTRA_SUBJECT, news_tv_title.getText().toString());
        // The link sent is the article's page URL, not the "?action=2" form that setContentNews
        // loads.
        share.putExtra(Intent.EXTRA_TEXT, currentUrl);

        startActivity(Intent.createChooser(share, "Bagikan Berita"));
    }

    public void InitializeComponent() {

        news_tv_author_date = this.findViewById(R.id.news_tv_author_date);
        news_tv_content = this.findViewById(R.id.news_tv_content);
        news_image = this.findViewById(R.id.news_image);
        news_tv_category = this.findViewById(R.id.news_tv_category);
        news_tv_title = this.findViewById(R.id.news_tv_title);
        news_customToolbar = this.findViewById(R.id.news_customToolbar);

    }

    /**
     * Order matters: views must be looked up before the settings and the extras in OnLoaded touch
     * them.
     */
    public void Initialize() {

        InitializeComponent();
        InitializeVariables();
        InitializeEvents();
        OnLoaded();
    }

    @SuppressWarnings("ResourceAsColor")
    public void InitializeVariables() {

        news_mAdView = this.findViewById(R.id.news_adView);
        // The banner and the interstitial both take their request from AdsCounterModule.
        AdRequest adRequest = AdsCounterModule.getAdRequest();
        news_mAdView.loadAd(adRequest);

        // Cancelable by back press but not by touching outside it, so a stuck load can still be
        // dismissed.
        mLoadingBar = new ProgressDialog(this);
        mLoadingBar.setIndeterminate(true);
        mLoadingBar.setCanceledOnTouchOutside(false);
        mLoadingBar.setCancelable(true);
        mLoadingBar.setMessage(getResources().getString(R.string.label_loading));

        // JavaScript is on and file access off; wide viewport with overview mode fits the page to
        // the screen, and text zoom 125 enlarges its text by a quarter.
        WebSettings webSettings = news_tv_content.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setUseWideViewPort(true);
        webSettings.setTextZoom(125);

        // MyWebViewClient routes link taps and drives the loading dialog for each page load.
        news_tv_content.setWebViewClient(new MyWebViewClient());
        news_tv_content.getSettings().setSaveFormData(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setAllowFileAccess(false);

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.appid_interstitial));

        mInterstitialAd.loadAd(AdsCounterModule.getAdRequest());
        // The interstitial is only shown after it finishes loading, and then only if
        // AdsCounterModule allows a full-screen ad for this context.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {

                if (AdsCounterModule.isShowFullScreenAds(mContext))
                    showInterstitial();
            }
        });
    }

    public void InitializeEvents() {

    }

    public void OnLoaded() {

        Intent intent = getIntent();

        // Two entry paths: a data URL (an opened link) means the article must be fetched; no data
        // means the caller passed the fields as extras.
        if (intent != null) {
            String url = intent.getDataString();

            if (url == null) {

                flag = intent.getIntExtra(EXTRA_FLAG, 2);

                // The title may contain HTML markup or entities, so it is rendered through
                // Html.fromHtml.
                news_tv_title.setText(Html.fromHtml(intent.getStringExtra(EXTRA_TITLE)));
                news_tv_category.setText(intent.getStringExtra(EXTRA_CATEGORY));
                news_tv_author_date.setText("oleh " + intent.getStringExtra(EXTRA_AUTHOR) + " : " + intent.getStringExtra(EXTRA_DATE));

                String uriImage = intent.getStringExtra(EXTRA_IMAGE);
                // The app logo stands in while the image loads and stays if it fails.
                Picasso.with(mContext).load(uriImage)
                        .error(R.mipmap.ic_logo_kepokorea)
                        .placeholder(R.mipmap.ic_logo_kepokorea)
                        .into(news_image);

                currentUrl = intent.getStringExtra(EXTRA_LINK);
                setContentNews(currentUrl);
            } else {

                // This instance only relays to the news it fetches, so it closes itself as a flag
                // 2 instance does.
                flag = 2;
                downloadDetails(url);
            }
        }
    }

    /**
     * Fetches the article as JSON and starts a new NewsActivity with its fields as extras, closing
     * this one when flag is 2.
     */
    private void downloadDetails(String externalUrl) {

        HTTPRequestUtility httpRequestUtility = new HTTPRequestUtility(mContext);
        httpRequestUtility.SetMethod(HTTPRequestUtility.METHOD_GET);
        httpRequestUtility.SetURI(externalUrl);
        httpRequestUtility.SetListener(new HTTPRequestUtility.IListenerHTTPRequestGET() {
            @Override
            public void OnResult(Context context, HTTPRequestUtility.HTTPResponseModel response) {
                try {

                    // Only an error-free response is parsed. Otherwise its error is shown as a toast.
                    if (response.getError() == null) {

                        Type paramsType = new TypeToken<News>() {
                        }.getType();
                        // The response body is parsed with the shared Gson instance into a News
                        // object.
                        News news = JSONUtility.getGSON().fromJson(response.getResult(), paramsType);

                        Intent intent = new Intent(mContext, NewsActivity.class);
                        intent.putExtra(EXTRA_TITLE, news.getTitle());

                        // Joins categories with ", " and no trailing separator, e.g. ["Drama",
                        // "Music"] gives "Drama, Music"; an empty list gives "".
                        String categories = "";
                        for (int i = 0; i < news.getCategory().size(); i++) {
                            if (i == news.getCategory().size() - 1)
                                categories += news.getCategory().get(i);
                            else
                                categories += news.getCategory().get(i) + ", ";
                        }

                        intent.putExtra(EXTRA_ID, news.getID());
                        intent.putExtra(EXTRA_CATEGORY, categories);
                        intent.putExtra(EXTRA_DATE, news.getDate());
                        intent.putExtra(EXTRA_IMAGE, news.getImage());
                        intent.putExtra(EXTRA_AUTHOR, news.getAuthor());
                        intent.putExtra(EXTRA_LINK, news.getLink());
                        // The new instance gets flag 2, so any later link it fetches replaces it
                        // instead of stacking another screen.
                        intent.putExtra(EXTRA_FLAG, 2);
                        startActivity(intent);

                        if (flag == 2)
                            finish();

                        setContentNews(currentUrl);
                    } else {
                        Toast.makeText(mContext, response.getError().getMessage(), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception ex) {

                    Toast.makeText(mContext, ex.getMessage(), Toast.LENGTH_SHORT).show();
                }
                // Runs on success, error response and exception alike, so the dialog never stays
                // up after a result.
                dismissLoading();
            }
        });

        // The dialog is shown before the request starts, and dismissed once the result is handled
        // or a page has finished loading.
        showLoading();
        // The dialog is shown first so it is already visible when the listener dismisses it.
        httpRequestUtility.Execute();
    }

    private void setContentNews(String link) {

        // Only http and https links are loaded; null or other schemes leave the WebView unchanged.
        if (!isWebLink(link))
            return;

        // The "?action=2" suffix is appended as is, so a link that already has a query ends up
        // with two question marks.
        news_tv_content.loadUrl(link + "?action=2");
    }

    private boolean isWebLink(String link) {

        if (link == null)
            return false;

        String scheme = Uri.parse(link).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    private void showLoading() {

        // The guards make show and dismiss safe to call repeatedly, since requests and page loads
        // overlap.
        if (!mLoadingBar.isShowing())
            mLoadingBar.show();
    }

    private void dismissLoading() {

        if (mLoadingBar.isShowing())
            mLoadingBar.dismiss();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_news, menu);
        return true;
    }

    @Override
    public void onPause() {
        if (news_mAdView != null) {
            news_mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (news_mAdView != null) {
            news_mAdView.resume();
        }
    }

    /**
     * Called before the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        if (news_mAdView != null) {
            news_mAdView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Does nothing if the ad has not loaded yet.
     */
    private void showInterstitial() {

        if (mInterstitialAd.isLoaded())
            mInterstitialAd.show();
    }

    /**
     * Sends links on the portal host back through downloadDetails and opens all other links in an
     * outside app.
     */
    public class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            String host = Uri.parse(url).getHost();
            boolean handled = true;

            // Matches any host ending with this suffix, subdomains included; a URL with no host
            // goes to the outside-app branch.
            if (host != null && host.endsWith("newsportal.example")) {

                // Adds "?action=1" only when no action parameter is present, so a "?action=2" URL
                // keeps its value.
                if (!url.contains("?action="))
                    url += "?action=1";

                downloadDetails(url);
                // Returning false lets the WebView also load the tapped URL itself while the JSON
                // request runs.
                handled = false;

            } else {

                // ACTION_VIEW lets the system pick an app for the link, and returning true stops
                // the WebView from loading it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                view.getContext().startActivity(intent);
                handled = true;
            }

            return handled;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            showLoading();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            try {
                // Each finished page is scrolled back to the top before the loading dialog is
                // dismissed.
                view.scrollTo(0, 0);
                dismissLoading();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
