package com.talletec.featurepoints.ui.home;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletec.featurepoints.AppCell;
import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.talletec.featurepoints.BarButton;
import com.talletec.featurepoints.CPDialog;
import com.talletec.featurepoints.Constants;
import com.talletec.featurepoints.CrossWalkFragment;
import com.talletec.featurepoints.DataBox;
import com.talletec.featurepoints.DialoguePopUp;
import com.talletec.featurepoints.EmptyListCell;
import com.talletec.featurepoints.ErrorCell;
import com.talletec.featurepoints.ErrorRetryFragment;
import com.talletec.featurepoints.FeatureCell;
import com.talletec.featurepoints.FeatureTable;
import com.talletec.featurepoints.HeaderCell;
import com.talletec.featurepoints.HeroFragmentAdaptor;
import com.talletec.featurepoints.HeroPage;
import com.talletec.featurepoints.HeroPageFragment;
import com.talletec.featurepoints.Lib;
import com.talletec.featurepoints.LoadingFragment;
import com.talletec.featurepoints.MyGcmListenerService;
import com.talletec.featurepoints.R;
import com.talletec.featurepoints.RefreshGridFragment;
import com.talletec.featurepoints.TravelInfo;
import com.talletec.featurepoints.VideoPlayerActivity;
import com.talletec.featurepoints.WebBrowserActivity;
import com.talletec.featurepoints.WinrNetworkNotifier;
import com.talletec.featurepoints.WinrNetworkWatcher;
import com.talletec.featurepoints.data.local.SharedPrefController;
import com.talletec.featurepoints.utils.AdWaterfall;
import com.talletec.featurepoints.utils.CustomConnectivityManager;

import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.minolin.tapsdk.MinoLin;
import com.minolin.tapsdk.callback.TRErrorCallback;
import com.minolin.tapsdk.callback.TRSdkReadyCallback;
import com.minolin.tapsdk.models.TRError;

import org.xwalk.core.XWalkView;

import java.net.URLDecoder;
import java.util.List;

/**
 * The app's main screen: the main web page, with the pages that it opens on top of it. The page's
 * commands (CrossWalkFragment) reach the members below.
 */
public class HomeActivity extends AppCompatActivity {

    /** The main page's view, where scripts run. */
    public XWalkView mWebView;

    private CrossWalkFragment mainPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        mainPage = new CrossWalkFragment();
        // A tapped push's append data, or one that DataBox still holds, goes after the main page's URL, once.
        String append = getIntent().getStringExtra(MyGcmListenerService.APPEND_DATA_KEY);
        if (append == null && DataBox.getInstance().isHasNotificationAppend())
            append = DataBox.getInstance().getNotificationAppend();
        DataBox.getInstance().clearNotificationAppend();
        getIntent().removeExtra(MyGcmListenerService.APPEND_DATA_KEY);
        mainPage.setUrl(com.talletec.featurepoints.utils.Constants.homeUrl() + (append == null ? "" : append));
        getFragmentManager().beginTransaction().replace(R.id.homeFrame, mainPage).commit();
        showNativeParts();
        startAdsAndSurveys();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mWebView = (XWalkView) mainPage.getView().findViewById(R.id.xWalkView);
    }

    @Override
    public void onBackPressed() {
        if (getFragmentManager().getBackStackEntryCount() > 0)
            getFragmentManager().popBackStack();
        else if (!mainPage.goBack())
            super.onBackPressed();
    }

    public void runJavascript(String script) {
        mWebView.evaluateJavascript(script, null);
    }

    /** Opens url as a page on top of the main one; dismissOverlay closes it. */
    public void loadWebView(String url, TravelInfo.TravelType travelType, boolean lock, boolean useRotate) {
        CrossWalkFragment page = new CrossWalkFragment();
        page.setUrl(url);
        page.setTravelType(travelType);
        page.setLock(lock);
        page.setUseRotate(useRotate);
        getFragmentManager().beginTransaction().add(R.id.homeFrame, page).addToBackStack(null).commit();
    }

    public void dismissOverlay() {
        getFragmentManager().popBackStack();
    }

    /** Closes every page on top and loads the main page again. */
    public void dismissAndReload() {
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        mainPage.clearAndTravel(com.talletec.featurepoints.utils.Constants.homeUrl());
    }

    /** Shows the overlay with this ID from the layout's table data in the main page. */
    public void presentOverlayWebViewWithID(String id) {
        mainPage.OpenOverlayJavascript(id, DataBox.getInstance().getTableData());
    }

    /**
     * Selects the bar button at this position; a web tab loads its page in the main page, another
     * tab shows the grid.
     */
    public void setDrawerItemSelected(int position) {
        List<BarButton> buttons = DataBox.getInstance().getBarButtons();
        if (buttons == null || position < 0 || position >= buttons.size())
            return;
        BarButton button = buttons.get(position);
        markTab(position);
        if (button.isUseWebView()) {
            getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            mainPage.clearAndTravel(button.getButtonActionUrl());
        } else
            showGrid();
    }

    public void OpenExternalWebPage(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /** The CPDialog's close button sends the main page to the completed URL. */
    public void redirectTo(String url) {
        mainPage.travelTo(url);
    }

    public void openCPDialog(String url) {
        new CPDialog(this, url).show();
    }

    /** A page that failed to load: tells the user when the network is down. */
    public void checkNetworkFromWebview() {
        if (!CustomConnectivityManager.isConnected(this))
            new DialoguePopUp(this, Constants.NetworkUnreachable).run();
    }

    /** "launch=email&to=..&subject=..&body=..": opens the mail app. */
    public void sendEmail(String url) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + item(url, "to")));
        intent.putExtra(Intent.EXTRA_SUBJECT, item(url, "subject"));
        intent.putExtra(Intent.EXTRA_TEXT, item(url, "body"));
        startActivity(intent);
    }

    /** "launch=sms&to=..&body=..": opens the messaging app. */
    public void sendSms(String url) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + item(url, "to")));
        intent.putExtra("sms_body", item(url, "body"));
        startActivity(intent);
    }

    // Facebook and Google sign-in are outside services that this build does not have.
    public void fbLogin(String action) {
        new DialoguePopUp(this, getString(R.string.sign_in_unavailable)).run();
    }

    public void googleplusLogin(String action) {
        new DialoguePopUp(this, getString(R.string.sign_in_unavailable)).run();
    }

    public void startPlayVideoActivity(String url) {
        startActivity(new Intent(this, VideoPlayerActivity.class).putExtra("url", url));
    }

    public void startExternalBrowserActivity(String url, String title) {
        startActivity(new Intent(this, WebBrowserActivity.class).putExtra("url", url).putExtra("title", title));
    }

    public void startFBMessengerActivity(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Log.e("HomeActivity", "No app for " + url);
        }
    }

    // Push messages, network broadcasts

    /** Hears WinrNetworkWatcher's rebroadcast of a connectivity change while the screen lives. */
    private WinrNetworkNotifier networkNotifier;
    /** Hears connectivity changes, which Android 7 and later hand only to receivers registered at runtime. */
    private WinrNetworkWatcher networkWatcher;
    private boolean reloadEnabled;

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        networkNotifier = new WinrNetworkNotifier(this);
        registerReceiver(networkNotifier, new IntentFilter("com.dl.am.NetWorkConnector"));
        networkWatcher = new WinrNetworkWatcher();
        registerReceiver(networkWatcher, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(networkNotifier);
        unregisterReceiver(networkWatcher);
        super.onDestroy();
    }

    /** The network went away: the retry page shows, and the main page loads again once it is back. */
    public void enableReload() {
        reloadEnabled = true;
        showRetry();
    }

    /** The network is back: reloads the main page if it went away before. */
    public void connecToServer() {
        if (reloadEnabled) {
            reloadEnabled = false;
            removeFragment("retry");
            removeFragment("grid");
            dismissAndReload();
        }
    }

    private static String item(String url, String key) {
        try {
            return URLDecoder.decode(Lib.getItemForQuery(url, key), "UTF-8");
        } catch (Exception e) {
            return Lib.getItemForQuery(url, key);
        }
    }

    // Home screen's native parts (tabs, cells, hero pager)

    /**
     * Shows what DataBox holds: points, the bar buttons as tabs with the start page's tab selected,
     * or the grid when there are tables and no tabs. With no network DataBox holds its blank data
     * and the retry page shows.
     */
    private void showNativeParts() {
        DataBox data = DataBox.getInstance();
        boolean online = CustomConnectivityManager.isConnected(this);
        if (!online)
            data.setBlankData(getResources());
        findViewById(R.id.pointsBar).setVisibility(TextUtils.isEmpty(data.getPoints()) && TextUtils.isEmpty(data.getReferrals()) ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.pointsText)).setText(data.getPoints());
        ((TextView) findViewById(R.id.referralsText)).setText(data.getReferrals());
        findViewById(R.id.pointsText).setOnClickListener(v -> DataBox.getInstance().getPointsTravelInfo().ProcessTravel(this));
        findViewById(R.id.referralsText).setOnClickListener(v -> DataBox.getInstance().getReferralsTravelInfo().ProcessTravel(this));

        LinearLayout bar = findViewById(R.id.tabBar);
        bar.removeAllViews();
        List<BarButton> buttons = data.getBarButtons();
        for (int i = 0; buttons != null && i < buttons.size(); i++) {
            final int position = i;
            TextView tab = new TextView(this);
            tab.setText(buttons.get(i).getButtonText());
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(getResources().getColor(R.color.home_bar_text));
            tab.setOnClickListener(v -> setDrawerItemSelected(position));
            bar.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        bar.setVisibility(bar.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        if (bar.getChildCount() > 0) // once the main page's view is there
            bar.post(() -> setDrawerItemSelected(DataBox.getInstance().getStartPage()));
        else if (data.getTables() != null)
            showGrid();
        if (!online)
            enableReload();
    }

    /** Marks the selected tab with its selected icon and takes the grid away. */
    private void markTab(int position) {
        LinearLayout bar = findViewById(R.id.tabBar);
        List<BarButton> buttons = DataBox.getInstance().getBarButtons();
        for (int i = 0; i < bar.getChildCount() && i < buttons.size(); i++) {
            BarButton b = buttons.get(i);
            Drawable icon = i == position && b.getIconSelected() != null ? b.getIconSelected() : b.getIcon();
            ((TextView) bar.getChildAt(i)).setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
            bar.getChildAt(i).setAlpha(i == position ? 1f : 0.6f);
        }
        removeFragment("grid");
        for (android.support.v4.app.Fragment f : getSupportFragmentManager().getFragments())
            if (f instanceof HeroPageFragment)
                getSupportFragmentManager().beginTransaction().remove(f).commitNow();
    }

    /**
     * Shows DataBox's hero pages in the pager and its tables in the grid (a header, then the cells,
     * or the empty text), over the main page. Hero images that are not there yet download first,
     * with the loading icon spinning.
     */
    private void showGrid() {
        FragmentManager fm = getFragmentManager();
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        removeFragment("grid");
        final RefreshGridFragment grid = new RefreshGridFragment();
        FragmentTransaction t = fm.beginTransaction().add(R.id.homeFrame, grid, "grid");
        int width = getResources().getDisplayMetrics().widthPixels, row = 0;
        FeatureTable[] tables = DataBox.getInstance().getTables();
        for (int i = 0; tables != null && i < tables.length; i++) {
            HeaderCell header = new HeaderCell();
            header.setHeaderText(tables[i].getTableHeader());
            header.setLayout(GridLayout.spec(row++), GridLayout.spec(0, 2), width, GridLayout.LayoutParams.WRAP_CONTENT);
            t.add(R.id.grid, header);
            FeatureCell[] cells = tables[i].getTableCells();
            if (cells == null || cells.length == 0) {
                EmptyListCell empty = new EmptyListCell();
                empty.setTable(tables[i]);
                empty.setLayout(GridLayout.spec(row++), GridLayout.spec(0, 2), width, GridLayout.LayoutParams.WRAP_CONTENT);
                t.add(R.id.grid, empty);
            }
            for (int c = 0, column = 0; cells != null && c < cells.length; c++) {
                if ("error".equals(cells[c].getCellType())) {
                    ErrorCell error = new ErrorCell();
                    error.setCell(cells[c]);
                    row += column;
                    column = 0;
                    error.setLayout(GridLayout.spec(row++), GridLayout.spec(0, 2), width, GridLayout.LayoutParams.WRAP_CONTENT);
                    t.add(R.id.grid, error);
                    continue;
                }
                AppCell app = new AppCell();
                app.setCell(cells[c]);
                app.setShowRef(!TextUtils.isEmpty(cells[c].getReferralValue()));
                app.setLayout(GridLayout.spec(row), GridLayout.spec(column), width / 2, GridLayout.LayoutParams.WRAP_CONTENT);
                t.add(R.id.grid, app);
                column = (column + 1) % 2;
                if (column == 0 || c == cells.length - 1)
                    row++;
            }
        }

        final HeroPage[] pages = DataBox.getInstance().getHeroPages();
        boolean download = false;
        for (int i = 0; pages != null && i < pages.length; i++)
            download |= pages[i].getPageImage() == null && pages[i].getPageImageUrl() != null;
        removeFragment("loading");
        if (download) {
            final LoadingFragment loading = new LoadingFragment();
            t.add(R.id.homeFrame, loading, "loading");
            new Thread(() -> {
                for (HeroPage page : pages)
                    if (page.getPageImage() == null)
                        page.downloadImage(getResources());
                runOnUiThread(() -> {
                    loading.stopAnimation();
                    showHeroPages(grid, pages);
                });
            }).start();
        } else
            findViewById(R.id.homeFrame).post(() -> showHeroPages(grid, pages));
        t.commit();
        fm.executePendingTransactions();
    }

    private void showHeroPages(RefreshGridFragment grid, HeroPage[] pages) {
        if (grid.getView() == null || pages == null || pages.length == 0)
            return;
        ViewPager pager = grid.getView().findViewById(R.id.heroPager);
        pager.getLayoutParams().height = (int) DataBox.getInstance().getHeroHeight();
        HeroFragmentAdaptor adaptor = new HeroFragmentAdaptor(getSupportFragmentManager());
        adaptor.addPages(pages);
        adaptor.setHeroAmount(DataBox.getInstance().getHeroCountActual());
        pager.setAdapter(adaptor);
        adaptor.setmViewPager(pager);
    }

    /** No network: a page with the no-network message and a retry button over the screen. */
    private void showRetry() {
        if (getFragmentManager().findFragmentByTag("retry") == null)
            getFragmentManager().beginTransaction().add(R.id.homeFrame,
                    ErrorRetryFragment.newInstance(this::retry, getString(R.string.noNetworkMessage)), "retry").commit();
    }

    /** Try again: once the network is back, the retry page and the grid go and the main page loads again. */
    private void retry() {
        if (CustomConnectivityManager.isConnected(this))
            connecToServer();
        else
            checkNetworkFromWebview();
    }

    private void removeFragment(String tag) {
        android.app.Fragment f = getFragmentManager().findFragmentByTag(tag);
        if (f != null) {
            getFragmentManager().beginTransaction().remove(f).commit();
            getFragmentManager().executePendingTransactions();
        }
    }

    // Ad and survey pieces (ui/home)

    /** The IronSource banner that IronSourceBannerLoader puts in bannerContainer. */
    public IronSourceBannerLayout banner;
    /** The rewarded ad networks; OnCreateHeavyTasks makes it. */
    public AdWaterfall waterfall;
    public SharedPrefController mSharedPrefController;
    /** CalnoVex and CytaTro are set up once per screen, on their first start. */
    public boolean calnoVexSet;
    public boolean cytaTroSet;
    /** The page for the deep link that started the screen (intent data or "adb_deep_link"). */
    public String URL_NOTIFICATION;
    /** The screen started with no network. */
    public boolean noNetworkOnCreate;

    private void startAdsAndSurveys() {
        mSharedPrefController = new SharedPrefController(this);
        new OnCreateHeavyTasks(this, this).execute();
    }

    /** Reads the install referrer from the Play Store and keeps it as FeaturePointsReceiver does. */
    public void getReferrerInfo() {
        final InstallReferrerClient client = InstallReferrerClient.newBuilder(this).build();
        client.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                try {
                    if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK)
                        PreferenceManager.getDefaultSharedPreferences(HomeActivity.this).edit()
                                .putString("referrer", client.getInstallReferrer().getInstallReferrer()).apply();
                } catch (Exception e) {
                    Log.e("HomeActivity", "Install referrer", e);
                }
                client.endConnection();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }

    // AccountApi has no server call for these: there is nothing to fetch.

    public void getFreeWords(boolean refresh) {
    }

    public void getSponsorList() {
    }

    public void getEventTypes() {
    }

    /** A deep link's page: the link with the parameters that the app's pages take (as Constants.homeUrl()). */
    public String generateUrl(String link) {
        if (link == null)
            return null;
        return link + (link.contains("?") ? "&" : "?") + "solo=1&native=1";
    }

    /** Sets up the MinoLin survey wall for this user; once it is ready, the page hears whether it can show. */
    public void initializeMinoLin() {
        MinoLin.INSTANCE.initialize("YOUR_MINOLIN_API_TOKEN", String.valueOf(mSharedPrefController.getAccountId()), this, null,
                new TRErrorCallback() {
                    @Override
                    public void onMinoLinDidError(TRError error) {
                        Log.e("MinoLin", error.getMessage());
                    }
                }, new TRSdkReadyCallback() {
                    @Override
                    public void onMinoLinSdkReady() {
                        canShowMinoLin();
                    }
                }, null, null);
    }

    public void canShowMinoLin() {
        runOnUiThread(new CanShowMinoLinRunnable(this));
    }

    public void showProgressBar() {
        findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
    }

    public void hideProgressBar() {
        findViewById(R.id.progressBar).setVisibility(View.GONE);
    }
}
