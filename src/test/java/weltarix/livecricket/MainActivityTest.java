/*
 * Exercises the app on Robolectric through a launched MainActivity. launch() starts each test from
 * a fully set-up activity and keeps the launch-time network info, which setOnline() swaps with
 * null to put the fragments online or offline. shown() finds the page on screen as the single
 * resumed fragment, and showPage() moves the pager and drains the main looper so that state
 * follows. pull() calls the SwipeRefreshLayout's own listener, as a real swipe would. The tests
 * drive web view callbacks through Robolectric shadows and check view visibility and the last
 * loaded URL.
 */
package weltarix.livecricket;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import ir.alirezabdn.wp7progress.WP7ProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.callInstanceMethod;
import static org.robolectric.util.ReflectionHelpers.getField;

/** The app's jobs, run through MainActivity as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    /**
     * A URL unlike either homeUrl, so a test can tell whether a reload went back to the home page
     * or stayed on the current one.
     */
    private static final String OTHER_PAGE = "https://example.org/match";
    private MainActivity activity;
    private ConnectivityManager connectivity;
    /**
     * The network info active at launch; setOnline(true) restores it after setOnline(false) has
     * cleared it to null.
     */
    private NetworkInfo connected;

    @Before
    public void launch() {
        // setup() takes the activity through create, start and resume, so the first page's
        // fragment is resumed and its web view has begun loading before any test runs.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        connectivity = activity.getSystemService(ConnectivityManager.class);
        connected = connectivity.getActiveNetworkInfo();
    }

    /** The fragment of the page the pager shows: the only one resumed. */
    private Fragment shown() {
        // findFirst().get() throws NoSuchElementException if no fragment is resumed, for example
        // while a page change is still pending on the looper.
        return activity.getSupportFragmentManager().getFragments().stream().filter(Fragment::isResumed).findFirst().get();
    }

    private void showPage(int page) {
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(page);
        // The pager commits its fragment changes on the main looper, so without idling, the old
        // page would still be the resumed one.
        shadowOf(getMainLooper()).idle();
    }

    private <T extends View> T view(Fragment fragment, int id) {
        // requireView() throws IllegalStateException if the fragment has no view yet.
        return fragment.requireView().findViewById(id);
    }

    private void setOnline(boolean online) {
        shadowOf(connectivity).setActiveNetworkInfo(online ? connected : null);
    }

    /** What the layout calls on a pull. */
    private void pull(Fragment fragment) {
        // mListener is a private SwipeRefreshLayout field read by reflection, so this proves the
        // fragment registered itself with the layout rather than only having an onRefresh method.
        SwipeRefreshLayout.OnRefreshListener listener = getField(view(fragment, R.id.srl_web_view), "mListener");
        listener.onRefresh();
    }

    @Test
    public void startsOnLiveResultsAndSwitchesToUpcomingAndBack() {
        Intent launcher = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        // The package's launch intent must resolve to MainActivity, matching the test's claim to
        // run the app as the launcher does.
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        assertTrue(shown() instanceof LiveResultFragment);
        assertSame(activity, shown().getActivity());
        showPage(1);
        assertTrue(shown() instanceof UpcomingFragment);
        assertSame(activity, shown().getActivity());
        showPage(0);
        assertTrue(shown() instanceof LiveResultFragment);
    }

    @Test
    public void liveResultsLoadsItsPageAndHidesTheBarOnlyAtFullProgress() {
        LiveResultFragment live = (LiveResultFragment) shown();
        WebView web = view(live, R.id.web_view);
        WP7ProgressBar bar = view(live, R.id.wp7progressBar);
        assertEquals(live.homeUrl, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertTrue(web.getSettings().getUseWideViewPort());
        assertTrue(bar.getVisibility() == View.VISIBLE && bar.isIndeterminate());
        // At 99 the bar must stay visible and animating; only 100 counts as loaded.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 99);
        assertTrue(bar.getVisibility() == View.VISIBLE && bar.isIndeterminate());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertTrue(bar.getVisibility() == View.GONE && !bar.isIndeterminate());
    }

    @Test
    public void offlineShowsTheNoConnectionTextAndToast() {
        LiveResultFragment live = (LiveResultFragment) shown();
        setOnline(false);
        // With no active network, a reload must show the no-connection text and a toast instead of
        // loading anything.
        live.reloadPage();
        assertEquals(View.VISIBLE, view(live, R.id.txtNoData).getVisibility());
        assertEquals(View.GONE, view(live, R.id.web_view).getVisibility());
        assertEquals(View.GONE, view(live, R.id.wp7progressBar).getVisibility());
        assertEquals(activity.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void liveRefreshOnceOnlineShowsTheWebViewAndReloadsTheHomePage() {
        LiveResultFragment live = (LiveResultFragment) shown();
        WebView web = view(live, R.id.web_view);
        setOnline(false);
        live.reloadPage();
        setOnline(true);
        // Leaves the web view on another page, so the refresh below must be seen to load homeUrl
        // rather than the page last shown.
        web.loadUrl(OTHER_PAGE);
        live.onRefresh();
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, view(live, R.id.txtNoData).getVisibility());
        assertEquals(live.homeUrl, shadowOf(web).getLastLoadedUrl());
        setOnline(false);
        live.reloadPage();
        setOnline(true);
        // The second round repeats the recovery through a real pull instead of calling onRefresh
        // directly.
        pull(live);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, view(live, R.id.txtNoData).getVisibility());
    }

    @Test
    public void upcomingLoadsItsOwnPageAndAPullOnceOnlineShowsTheWebViewAgain() {
        // The upcoming fragment exists only once its page has been shown, and it loads its own
        // homeUrl on creation.
        showPage(1);
        UpcomingFragment upcoming = (UpcomingFragment) shown();
        WebView web = view(upcoming, R.id.web_view);
        assertEquals(upcoming.homeUrl, shadowOf(web).getLastLoadedUrl());
        setOnline(false);
        upcoming.reloadPage();
        setOnline(true);
        web.loadUrl(OTHER_PAGE);
        pull(upcoming);
        assertEquals(View.GONE, view(upcoming, R.id.txtNoData).getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(upcoming.homeUrl, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aFinishedPageIsWhatAPullReloadsAndStopsTheSpinner() {
        Fragment live = shown();
        WebView web = view(live, R.id.web_view);
        SwipeRefreshLayout refresh = view(live, R.id.srl_web_view);
        // Starting the spinner first lets the test see that a finished page clears it.
        refresh.setRefreshing(true);
        shadowOf(web).getWebViewClient().onPageFinished(web, OTHER_PAGE);
        assertFalse(refresh.isRefreshing());
        // Loaded after the finished callback, so the assertion below shows that a pull reloads the
        // URL reported as finished, not the last URL loaded.
        web.loadUrl("about:blank");
        pull(live);
        assertEquals(OTHER_PAGE, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void pullIsEnabledOnlyAtTheTopOfThePage() {
        WebView web = view(shown(), R.id.web_view);
        SwipeRefreshLayout refresh = view(shown(), R.id.srl_web_view);
        web.scrollTo(0, 200);
        // dispatchOnScrollChanged is not public on ViewTreeObserver, so it is called reflectively
        // to fire the scroll listeners as a real scroll would; at y = 200 the pull must be
        // disabled, and back at 0 it must be enabled again.
        callInstanceMethod(web.getViewTreeObserver(), "dispatchOnScrollChanged");
        assertFalse(refresh.isEnabled());
        web.scrollTo(0, 0);
        callInstanceMethod(web.getViewTreeObserver(), "dispatchOnScrollChanged");
        assertTrue(refresh.isEnabled());
    }

    @Test
    public void backKeyStepsBackInThePageHistoryOnlyWhenThereIsOne() {
        WebView web = view(shown(), R.id.web_view);
        ShadowWebView shadow = shadowOf(web);
        // The key listener sits in View's private mListenerInfo holder and is read by reflection
        // to send a back key straight to it.
        View.OnKeyListener keys = getField(getField(web, "mListenerInfo"), "mOnKeyListener");
        KeyEvent backUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // A single history entry means there is nothing to go back to, so the listener returns
        // false and leaves the back key to the activity.
        shadow.pushEntryToHistory(shadow.getLastLoadedUrl());
        assertFalse(keys.onKey(web, KeyEvent.KEYCODE_BACK, backUp));
        shadow.pushEntryToHistory(OTHER_PAGE);
        // With a second entry the listener consumes the key, but it posts goBack to the main
        // looper, so the count is 0 until the looper is idled and 1 afterwards.
        assertTrue(keys.onKey(web, KeyEvent.KEYCODE_BACK, backUp));
        assertEquals(0, shadow.getGoBackInvocations());
        shadowOf(getMainLooper()).idle();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(web.canGoBack());
    }
}
