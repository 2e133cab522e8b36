/*
 * Shows a paged news feed, filtered by category, on a screen with a navigation drawer, banner and
 * interstitial ads, and opens tapped articles in NewsActivity. onCreate sets up the drawer and
 * calls Initialize. Initialize binds the views, creates the adapter, list layout and ads, wires
 * item clicks and end-of-list scrolling, then loads page 1. getNewsFeeds requests one page at a
 * time and appends the result to the adapter. The fields currentPage, maxPage, loading, indexNews
 * and selectedCategory carry the paging state between requests and scroll events. A link passed in
 * the launch intent is fetched by downloadDetails and opened directly when its host matches the
 * feed's host.
 */
package com.fenritix.kepokorea;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.reflect.TypeToken;
import com.fenritix.kepokorea.adapters.NewsFeedsAdapter;
import com.fenritix.kepokorea.models.AdsApps;
import com.fenritix.kepokorea.modules.AdsCounterModule;
import com.fenritix.kepokorea.responses.News;
import com.fenritix.kepokorea.responses.NewsFeeds;
import com.fenritix.kepokorea.utilities.HTTPRequestUtility;
import com.fenritix.kepokorea.utilities.JSONUtility;

import java.lang.reflect.Type;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Base of every feed request: the page number and a trailing slash are appended, so page 3
     * becomes ".../page/3/". Its host is also the only host isNewsSiteLink accepts.
     */
    private String URLFeeds = "http://news.example/page-api-feeds/page/";

    /**
     * An empty string means no category filter. It must be non-null before getNewsFeeds runs,
     * because that method calls equals on it.
     */
    private String selectedCategory;

    /**
     * After each successful response this holds the next page to request, not the page last shown.
     */
    private int currentPage = 1; //use this for get news feed with current page
    /**
     * The server's page count, capped at maxPagination when a response is parsed.
     */
    private int maxPage = 1;
    private ArrayList<News> mNewsList; //list of news feed
    private Context mContext = this;


    private ProgressDialog mLoadingBar; //loading bar to show that program doing something
    private RelativeLayout main_layout_progressBar; //layout to show that program doing something
    private RecyclerView main_rv_newsfeeds; //recyclerview data (for show news feeds)
    private NewsFeedsAdapter mAdapter;


    public static final String EXTRA_LINK = "EXTRA_LINK";

    private AdView mAdView; //ad smart banner
    private InterstitialAd mInterstitialAd;

    private LinearLayoutManager linearLayoutManager; //customize linear layout
    int visibleItemCount, totalItemCount, pastVisiblesItems; //variable to check how much of item(s) are visible


    /**
     * Set when a scroll reaches the list end and cleared only after a page is added, so repeated
     * scroll events trigger a single request.
     */
    private boolean loading = false; //use this for checking is user already scroll on the botom and that layout push content request.
    /**
     * Hard cap on pages: even if the server reports 12 pages, maxPage becomes 5 and page 6 is
     * never requested.
     */
    private int maxPagination = 5; //page limit
    /**
     * Counts every item added since page 1, across pages, so the app entry is placed exactly once,
     * at position 2.
     */
    private int indexNews = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Runs after the drawer is wired; Initialize needs the layout set by setContentView above.
        Initialize();
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back first closes an open drawer and only otherwise asks for confirmation before
        // finishing.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            new AlertDialog.Builder(this)
                    .setIcon(R.mipmap.ic_logo_kepokorea)
                    .setTitle("Konfirmasi")
                    .setMessage("Apakah anda yakin keluar dari aplikasi?")
                    .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setNegativeButton("Tidak", null)
                    .show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means the options menu is never shown, so the settings branch below is
        // not reachable through a menu.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Keeps the old value so a reload happens only when the choice actually changes; an
        // unmatched item id leaves the category as it was.
        String recentCategory = selectedCategory;
        if (id == R.id.nav_beranda) {
            selectedCategory = "";
        } else if (id == R.id.nav_kekostyle) {
            selectedCategory = "kekoStyle";
        } else if (id == R.id.nav_kekotainment) {
            selectedCategory = "kekoTainment";
        } else if (id == R.id.nav_kekotech) {
            selectedCategory = "kekoTech";
        } else if (id == R.id.nav_kekotravel) {
            selectedCategory = "kekoTravel";
        } else if (id == R.id.nav_kekojepret) {
            selectedCategory = "kekoJepret";
        } else if (id == R.id.nav_kekonews) {
            selectedCategory = "kekoNews";
        }

        // Switching category restarts paging at page 1 and empties the list before the new
        // request.
        if (!recentCategory.equals(selectedCategory)) {
            currentPage = 1;
            mAdapter.ClearListOfNewsFeeds();
            getNewsFeeds();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    public void InitializeComponent() {
        main_rv_newsfeeds = findViewById(R.id.main_rv_newsfeeds);
        main_layout_progressBar = findViewById(R.id.main_layout_progressBar);
    }

    /**
     * The order matters: the views are bound before the adapter is attached to them, the adapter
     * and layout manager exist before the listeners use them, and selectedCategory is set before
     * OnLoaded fetches.
     */
    public void Initialize() {
        InitializeComponent();
        InitializeVariables();
        InitializeEvents();
        OnLoaded();
    }

    public void InitializeVariables() {
        mAdView = findViewById(R.id.adView);
        // Banner and interstitial requests come from AdsCounterModule.
        AdRequest adRequest = AdsCounterModule.getAdRequest();
        mAdView.loadAd(adRequest);

        mLoadingBar = new ProgressDialog(mContext);
        mLoadingBar.setIndeterminate(true);
        mLoadingBar.setCanceledOnTouchOutside(false);
        mLoadingBar.setCancelable(true);
        mLoadingBar.setMessage(getResources().getString(R.string.label_loading));

        mNewsList = new ArrayList<>();
        // The adapter owns the items shown; mNewsList is created separately and is not filled
        // here.
        mAdapter = new NewsFeedsAdapter(mContext, new ArrayList<>());

        main_rv_newsfeeds.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        main_rv_newsfeeds.setLayoutManager(linearLayoutManager);
        main_rv_newsfeeds.setAdapter(mAdapter);

        // Starts with the unfiltered feed, matching the home drawer item.
        selectedCategory = "";

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.appid_interstitial));
        mInterstitialAd.loadAd(AdsCounterModule.getAdRequest());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The interstitial appears automatically as soon as it loads, but only when
                // AdsCounterModule allows a full-screen ad for this context.
                if ( AdsCounterModule.isShowFullScreenAds(mContext) == true){
                    showInterstitial();
                }
            }
        });
    }

    // Invoke showInterstitial() when you are ready to display an interstitial.
    private void showInterstitial() {
        // show is skipped if no ad has loaded yet.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
    }

    public void InitializeEvents() {
        mAdapter.setNewsFeedsAdapterListener(new NewsFeedsAdapter.NewsFeedsAdapterListener() {
            @Override
            public void NewsItemOnClick(News news) {
                Intent intent = new Intent(mContext, NewsActivity.class);
                intent.putExtra("EXTRA_TITLE", news.getTitle());

                // Joins the categories with ", " and adds no trailing separator: ["A","B"] gives
                // "A, B", and an empty list gives "".
                String categories = "";
                for (int a = 0; a < news.getCategory().size(); a++) {
                    if (a == news.getCategory().size() - 1)
                        categories = categories + news.getCategory().get(a);
                    else
                        categories = categories + news.getCategory().get(a) + ", ";
                }
                intent.putExtra("ID", news.getID());
                intent.putExtra("EXTRA_CATEGORY", categories);
                intent.putExtra("EXTRA_DATE", news.getDate());
                intent.putExtra("EXTRA_IMAGE", news.getImage());
                intent.putExtra("EXTRA_AUTHOR", news.getAuthor());
                intent.putExtra("EXTRA_LINK", news.getLink());
                intent.putExtra("EXTRA_FLAG", 1);
                startActivity(intent);
            }

            @Override
            public void AdsItemOnClick(String url) {
                // App entries carry an external URL, so they open in whatever app handles
                // ACTION_VIEW instead of NewsActivity.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(browserIntent);
            }
        });

        main_rv_newsfeeds.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls can reach the end of the list, so upward scrolls are
                // ignored.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = linearLayoutManager.getChildCount();
                    totalItemCount = linearLayoutManager.getItemCount();
                    pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();

                    if (!loading) {
                        // End test: with 10 items, the first visible at position 6 and 4 visible,
                        // 4 + 6 >= 10 triggers the next page.
                        if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                            loading = true;
                            getNewsFeeds();
                        }
                    }
                }
            }
        });
    }

    public void OnLoaded() {
        getNewsFeeds();
        //open the linked news directly when started with a link
        String url = getIntent().getStringExtra(EXTRA_LINK);
        // A launch link is fetched only if it is http or https, has no user info, and has the same
        // host as URLFeeds.
        if (url != null && isNewsSiteLink(url)) {
            downloadDetails(url);
        }
    }

    private boolean isNewsSiteLink(String url) {
        try {
            URI link = new URI(url);
            String scheme = link.getScheme();
            String host = new URI(URLFeeds).getHost();
            return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                    && link.getUserInfo() == null
                    && host != null && host.equalsIgnoreCase(link.getHost());
        } catch (URISyntaxException ex) {
            // A link that cannot be parsed is treated as not belonging to the site.
            return false;
        }
    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            // The banner is paused before the activity pauses, resumed after it resumes, and
            // destroyed before it is destroyed.
            mAdView.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    private void getNewsFeeds() {
        //page 1 is always fetched, later pages until the server's page count or the page limit is reached.
        if (currentPage <= maxPagination && (currentPage == 1 || currentPage <= maxPage)) {
            HTTPRequestUtility httpRequestUtility = new HTTPRequestUtility(mContext);
            httpRequestUtility.SetMethod(HTTPRequestUtility.METHOD_GET);
            String uri = URLFeeds + Integer.toString(currentPage) + "/";
            // The category travels as a request parameter, so an empty category yields the
            // unfiltered feed.
            if (!selectedCategory.equals("")) {

                httpRequestUtility.AddParam("category", selectedCategory);
            }
            httpRequestUtility.SetURI(uri);
            // Captures the category this request was made for, so OnResult can compare it with the
            // current one.
            final String category = selectedCategory;
            httpRequestUtility.SetListener(new HTTPRequestUtility.IListenerHTTPRequestGET() {
                @Override
                public void OnResult(final Context context,
                                     final HTTPRequestUtility.HTTPResponseModel response) {
                    // A page of a category left while it loaded is dropped; the new category's
                    // first page is already on its way.
                    if (!category.equals(selectedCategory))
                        return;
                    try {
                        if (response.getError() == null) {
                            Type paramsType = new TypeToken<NewsFeeds>() {
                            }.getType();
                            NewsFeeds newsFeeds = JSONUtility.getGSON().fromJson(response.getResult(), paramsType);
                            // The page numbers come from the server response, not from the
                            // request, so currentPage follows what the server says it returned.
                            currentPage = newsFeeds.getPage().getCurrent();
                            maxPage = newsFeeds.getPage().getCount();
                            //manually change max page to limit page
                            if (maxPage > maxPagination)
                                maxPage = maxPagination;

                            int amountNews = newsFeeds.getNews().size();

                            // Page 1 restarts the ad position, so each fresh feed, including one
                            // after a category switch, gets its own app entry.
                            if ( currentPage == 1) {
                                indexNews = 0;
                            }

                            //add the news, with an app ad as the third item of the feed
                            for (int a = 0; a < amountNews;) {
                                if (indexNews == 2) {
                                    AdsApps appsItem = new AdsApps();
                                    appsItem.setAction("INSTALL");
                                    appsItem.setDescription("Dapatkan info-info penting dari KBRI Seoul");
                                    appsItem.setInfo("Dipersembahkan oleh KBRI Seoul");
                                    appsItem.setName("m-KBRI Seoul");
                                    appsItem.setIcon("https://lh3.googleusercontent.com/QbpJaLwyAYmOVQ0grfcrfDuFadbmhGpAVtqa2X0qo1tXIg-uHM2Il8BnP928srF5TkE=w300");
                                    appsItem.setUrl("https://play.google.com/store/apps/details?id=com.fenritix.m_kbriseoul&hl=en");
                                    mAdapter.AddNewsFeeds(appsItem);
                                } else {
                                    mAdapter.AddNewsFeeds(newsFeeds.getNews().get(a));
                                    a++;
                                }
                                indexNews++;
                            }
                            // The adapter is refreshed once after the whole page is added, not
                            // once per item.
                            mAdapter.notifyDataSetChanged();
                            currentPage++;
                            // Cleared only on success; after an error or an exception, loading
                            // stays true and scrolling requests no further pages.
                            loading = false;

                        }
                    } catch (Exception ex) {
                        // Any parsing or adapter failure is shown as a short toast with the
                        // exception message.
                        Toast.makeText(mContext, ex.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    // Both indicators are hidden, whichever one showed this request and whether or
                    // not it succeeded.
                    mLoadingBar.dismiss();
                    dismissLoading();
                }
            });

            // The first page uses the blocking progress dialog; later pages show the inline
            // progress layout instead.
            if (currentPage == 1)
                mLoadingBar.show();
            else
                showLoading();

            //request to server
            httpRequestUtility.Execute();
        }
    }

    //fungsi untuk men-download berdasarkan link
    private void downloadDetails(String url) {
        // The dialog is dismissed in OnResult whether or not the article loads.
        mLoadingBar.show();
        HTTPRequestUtility httpRequestUtility = new HTTPRequestUtility(mContext);
        httpRequestUtility.SetMethod(HTTPRequestUtility.METHOD_GET);
        // Adds action=1 to the link's query, and the response is parsed as a single News object.
        httpRequestUtility.SetURI(Uri.parse(url).buildUpon().appendQueryParameter("action", "1").build().toString());
        httpRequestUtility.SetListener(new HTTPRequestUtility.IListenerHTTPRequestGET() {
            @Override
            public void OnResult(final Context context,
                                 final HTTPRequestUtility.HTTPResponseModel response) {
                try {
                    if (response.getError() == null) {
                        Type paramsType = new TypeToken<News>() {
                        }.getType();
                        News news = JSONUtility.getGSON().fromJson(response.getResult(), paramsType);
                        Intent intent = new Intent(mContext, NewsActivity.class);
                        intent.putExtra("EXTRA_TITLE", news.getTitle());

                        String categories = "";
                        // Same category joining as the feed item click, giving "A, B" for two
                        // categories.
                        for (int a = 0; a < news.getCategory().size(); a++) {
                            if (a == news.getCategory().size() - 1)
                                categories = categories + news.getCategory().get(a);
                            else
                                categories = categories + news.getCategory().get(a) + ", ";
                        }
                        intent.putExtra("ID", news.getID());
                        intent.putExtra("EXTRA_CATEGORY", categories);
                        intent.putExtra("EXTRA_DATE", news.getDate());
                        intent.putExtra("EXTRA_IMAGE", news.getImage());
                        intent.putExtra("EXTRA_AUTHOR", news.getAuthor());
                        intent.putExtra("EXTRA_LINK", news.getLink());
                        intent.putExtra("EXTRA_FLAG", 1);
                        startActivity(intent);
                    }
                } catch (Exception ex) {

                }
                mLoadingBar.dismiss();
            }
        });
        //request to server
        httpRequestUtility.Execute();
    }

    /**
     * The inline progress layout is used for later pages; the first page uses the dialog.
     */
    private void showLoading() {
        main_layout_progressBar.setVisibility(View.VISIBLE);
    }

    private void dismissLoading() {
        main_layout_progressBar.setVisibility(View.GONE);
    }
}
