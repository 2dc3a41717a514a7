/*
 * Checks HomeActivity's native home screen under Robolectric, after fill has put tabs, points, a
 * hero page and two tables into the DataBox singleton. Views are found by their visible text
 * through a recursive search, so a hidden or removed view counts as absent. Taps go through touch
 * events or performClick, and the main looper is run after each step so posted UI work is done
 * before the checks. Later tests cover travel targets, switching tabs, the contact mail, the
 * offline retry flow and the loading spinner waiting on hero images, which are served by a
 * MockWebServer.
 */
package com.talletec.featurepoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletec.featurepoints.ui.home.HomeActivity;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The home screen's native parts, filled through DataBox's setters as the app fills them. */
@RunWith(RobolectricTestRunner.class)
public class HomeNativeTest {

    private HomeActivity home;
    /**
     * A fixed drawable whose identity the tests check, to show the hero page shows this exact
     * object.
     */
    private final Drawable heroImage = new ColorDrawable(Color.RED);

    @After
    public void clear() {
        // DataBox is a singleton, so it is cleared after each test to keep data out of the next
        // one.
        DataBox.getInstance().destroy();
    }

    /** Tabs Offers (the grid) and Home (a web page), a hero page, a table with two cells and an empty table. */
    static void fill(Drawable heroImage) {
        DataBox data = DataBox.getInstance();
        BarButton offers = new BarButton();
        offers.setButtonText("Offers");
        BarButton web = new BarButton();
        web.setButtonText("Home");
        web.setUseWebView(true);
        web.setButtonActionUrl("https://home.example/tab");
        // Tab order matters: the start page "0" below picks Offers, and "1" picks the web tab
        // Home.
        data.setBarButtons(Arrays.asList(offers, web));
        data.setStartPage("0");
        data.setPoints("1200");
        data.setPointsTravelInfo(new TravelInfo(TravelInfo.TravelType.external, "https://points.example/", true, 1));

        HeroPage hero = new HeroPage();
        hero.setPageImage(heroImage);
        hero.setTravelInfo(new TravelInfo(TravelInfo.TravelType.external, "https://hero.example/"));
        data.setHeroPages(new HeroPage[] {hero});
        data.setHeroCountActual(1);
        data.setHeroWidth(320);
        data.setHeroHeight(120);

        FeatureCell spin = new FeatureCell();
        spin.setCellTitle("Spin");
        spin.setCellSubTitle("Daily wheel");
        spin.setPointsValue("50");
        spin.setReferralValue("5");
        spin.setTravelInfo(new TravelInfo(TravelInfo.TravelType.overlayUrl, "https://offer.example/spin"));
        FeatureCell quiz = new FeatureCell();
        quiz.setCellTitle("Quiz");
        // Quiz gets no subtitle or referral value, which startShowsTabsTablesCellsAndHeroPages
        // checks by the missing referral view.
        quiz.setPointsValue("20");
        FeatureTable games = new FeatureTable();
        games.setTableHeader("Games");
        games.setTableCells(new FeatureCell[] {spin, quiz});
        FeatureTable deals = new FeatureTable();
        deals.setTableHeader("Deals");
        // Deals has no cells, only empty text, which must still be shown.
        deals.setTableEmptyText("No deals today");
        data.setTables(new FeatureTable[] {games, deals});
    }

    private void start() {
        // setupActivity takes the activity through create, start and resume before the looper
        // runs.
        home = Robolectric.setupActivity(HomeActivity.class);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View text(String s) {
        return find(home.getWindow().getDecorView(), s);
    }

    private static View find(View v, String s) {
        // isShown needs the view and all its ancestors to be visible, so text on a hidden tab
        // gives null, which tests use to assert that a part is gone.
        if (v instanceof TextView && s.contentEquals(((TextView) v).getText()) && v.isShown())
            return v;
        // Depth-first search; the first match in child order is returned.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), s);
            if (f != null)
                return f;
        }
        return null;
    }

    private static View cellOf(View v) {
        // The view must sit inside a GridLayout; this climbs to the grid's direct child, which is
        // the whole cell.
        while (!(v.getParent() instanceof GridLayout))
            v = (View) v.getParent();
        return v;
    }

    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make a tap through the touch path rather
        // than performClick.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    private View heroView() {
        ViewPager pager = home.findViewById(R.id.heroPager);
        // Looks up the current page's fragment through the adapter and returns that fragment's
        // view.
        return ((HeroFragmentAdaptor) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }

    @Test
    public void startShowsTabsTablesCellsAndHeroPages() {
        fill(heroImage);
        start();
        // Points and referral values are shown with a "+ " prefix, as in "+ 50" and "+ 5".
        for (String s : new String[] {"Offers", "Home", "1200", "Games", "Spin", "Daily wheel", "+ 50", "+ 5", "Quiz", "+ 20", "Deals", "No deals today"})
            assertNotNull(s, text(s));
        assertNull(cellOf(text("Quiz")).findViewById(R.id.refTextView));
        assertSame(heroImage, ((ImageView) heroView().findViewById(R.id.heroImage)).getDrawable());
    }

    @Test
    public void tapsTravelAsTheirTravelInfoSays() {
        fill(heroImage);
        start();
        tap(cellOf(text("Spin")));
        // An overlayUrl travel opens a fragment in homeFrame whose WebView loads the cell's URL.
        WebView overlay = home.getFragmentManager().findFragmentById(R.id.homeFrame).getView().findViewById(R.id.xWalkView);
        assertEquals("https://offer.example/spin", shadowOf(overlay).getLastLoadedUrl());
        // Back closes the overlay before the hero tap.
        home.onBackPressed();
        idle();

        tap(heroView());
        // An external travel starts an activity with the URL as its data.
        assertEquals("https://hero.example/", shadowOf(home).getNextStartedActivity().getDataString());

        // The points travel changes to the web tab first: the grid goes and the tab's page loads.
        text("1200").performClick();
        idle();
        assertEquals("https://points.example/", shadowOf(home).getNextStartedActivity().getDataString());
        assertNull(text("Spin"));
        assertEquals("https://home.example/tab", shadowOf(home.mWebView).getLastLoadedUrl());
    }

    @Test
    public void startOnTheWebTabThenTheGridTabComesBackWithItsHeroPages() {
        fill(heroImage);
        // Start page "1" is the second bar button, the web tab.
        DataBox.getInstance().setStartPage("1");
        start();
        assertEquals("https://home.example/tab", shadowOf(home.mWebView).getLastLoadedUrl());
        assertNull(text("Spin"));
        text("Offers").performClick();
        idle();
        text("Home").performClick();
        idle();
        // Going back to the web tab hides the grid again.
        assertNull(text("Spin"));
        text("Offers").performClick();
        idle();
        assertNotNull(text("Spin"));
        // The hero pages come back with the same drawable after the grid is rebuilt.
        assertSame(heroImage, ((ImageView) heroView().findViewById(R.id.heroImage)).getDrawable());
    }

    @Test
    public void contactButtonSendsMail() {
        FeatureCell error = new FeatureCell();
        error.setCellType("error");
        error.setCellTitle("Offers could not load");
        error.setCellSubTitle("Contact us");
        // The action URL is a query string: launch=email selects a mail intent and %40 in "to"
        // decodes to @.
        error.setCellActionUrl("launch=email&to=help%40x.example&subject=Offers");
        FeatureTable table = new FeatureTable();
        table.setTableCells(new FeatureCell[] {error});
        DataBox.getInstance().setTables(new FeatureTable[] {table});
        start();
        assertNotNull(text("Offers could not load"));
        text("Contact us").performClick();
        Intent mail = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Only the recipient ends up in the data URI; the subject is not checked here.
        assertEquals("mailto:help@x.example", mail.getDataString());
    }

    @Test
    public void offlineStartShowsBlankDataAndRetryReloadsOnceOnline() {
        fill(heroImage);
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class);
        // The manager is taken before setup, so onCreate already sees no active network.
        ConnectivityManager cm = c.get().getSystemService(ConnectivityManager.class);
        // Kept so that connectivity can be put back later.
        android.net.NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        home = c.setup().get();
        idle();
        assertNotNull(text(home.getString(R.string.noNetworkTitle)));
        assertNull(text("Offers"));
        assertNull(text("Spin"));

        text(home.getString(R.string.try_again)).performClick();
        idle();
        // Retry while still offline shows the unreachable alert and adds the "retry" fragment.
        assertEquals(Constants.NetworkUnreachable, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNotNull(home.getFragmentManager().findFragmentByTag("retry"));

        shadowOf(cm).setActiveNetworkInfo(network);
        // Loads another URL first, so the check below proves that retry reloaded the home URL.
        home.mWebView.loadUrl("https://elsewhere.example/");
        text(home.getString(R.string.try_again)).performClick();
        idle();
        assertNull(home.getFragmentManager().findFragmentByTag("retry"));
        assertNull(text(home.getString(R.string.noNetworkTitle)));
        // This Constants is in the utils package, not the one that gives NetworkUnreachable.
        assertEquals(com.talletec.featurepoints.utils.Constants.homeUrl(), shadowOf(home.mWebView).getLastLoadedUrl());
    }

    @Test
    public void loadingSpinsUntilHeroImagesArrive() throws Exception {
        CountDownLatch sent = new CountDownLatch(1);
        try (MockWebServer server = new MockWebServer()) {
            server.setDispatcher(new Dispatcher() {
                @Override
                public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                    // Each request waits up to 10 s on the latch, so the hero image download stays
                    // pending while the spinner is checked.
                    sent.await(10, TimeUnit.SECONDS);
                    return new MockResponse().setBody("image");
                }
            });
            server.start();
            fill(heroImage);
            HeroPage hero = DataBox.getInstance().getHeroPages()[0];
            // With the drawable removed and a URL set, the image has to be downloaded before
            // loading can end.
            hero.setPageImage(null);
            hero.setPageImageUrl(server.url("/hero.png").toString());
            start();
            LoadingFragment loading = (LoadingFragment) home.getFragmentManager().findFragmentByTag("loading");
            assertTrue(loading.isAnimating());
            assertNotNull(loading.getView().findViewById(R.id.rotate).getAnimation());

            // Releases the pending response; the loop then waits at most 100 rounds of 100 ms,
            // about 10 s, for the animation to stop.
            sent.countDown();
            for (int i = 0; i < 100 && loading.isAnimating(); i++) {
                Thread.sleep(100);
                idle();
            }
            assertFalse(loading.isAnimating());
            assertNull(loading.getView().findViewById(R.id.rotate).getAnimation());
            // The image was fetched from the hero URL's path.
            assertEquals("/hero.png", server.takeRequest().getPath());
            // The downloaded drawable is stored on the HeroPage and is the one the hero view
            // shows.
            assertSame(hero.getPageImage(), ((ImageView) heroView().findViewById(R.id.heroImage)).getDrawable());
            assertNotNull(hero.getPageImage());
        }
    }
}
