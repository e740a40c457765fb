/*
 * Robolectric tests that drive the app from the search screen through to the record screen and its
 * database. Each test starts a fresh MainActivity. Tests that need the registration site start one
 * on the port of MainActivity.siteUrl, and it is stopped after every test. The Launch helpers type
 * and press Search, play the web page's load and answer, and gather the screen's text. Together
 * the tests cover blank fields, no network, a stored record shown without the site, found and
 * not-found answers being stored, a busy site, and answers that can't be read.
 */
package com.garbenix.rtovehiclesearch;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Jsoup;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private MainActivity activity;
    /**
     * Stays null in tests that never start the site, which is why stopSite checks it.
     */
    private HttpServer site;

    @Before
    public void start() {
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    @After
    public void stopSite() {
        if (site != null) {
            site.stop(0);
        }
    }

    private String screen() {
        return Launch.screenText(activity.findViewById(R.id.content_frame));
    }

    /**
     * Sets only three fields. The rest stay null, which the record screen and database both
     * accept.
     */
    private Record record(String registrationNumber, String ownerName) {
        Map<String, String> map = new HashMap<>();
        map.put("Registration No:", registrationNumber);
        map.put("Owner Name:", ownerName);
        map.put("Result:", "1");
        return new Record(map);
    }

    @Test
    public void startsOnTheSearchScreen() {
        assertEquals("Search a vehicle", activity.getTitle());
        assertEquals("SearchFragment", MainActivity.activeFragment);
        assertTrue(activity.findViewById(R.id.load_view) instanceof WebView);
    }

    @Test
    public void knownNumberIsStoredAndShown() throws Exception {
        site = Launch.startSite(false);
        // MH12 and AB1234 are joined into the stored key MH12AB1234.
        Launch.search(activity, "MH12", "AB1234");
        assertEquals("RecordFragment", MainActivity.activeFragment);
        assertTrue(screen().contains("Rahul Sharma"));
        assertTrue(screen().contains("PUNE RTO, MAHARASHTRA"));
        // Index 5 is "Owner Name:" in Record.HEADERS.
        assertEquals("Rahul Sharma", new DatabaseHandler(activity).getRecord("MH12AB1234").get(5));
    }

    @Test
    public void unknownNumberShowsNotFound() throws Exception {
        site = Launch.startSite(false);
        Launch.search(activity, "MH12", "ZZ9999");
        assertTrue(screen().contains("No vehicle is registered under MH12ZZ9999."));
        // A not-found answer is stored too, with result "0", which is what makes the record screen
        // show its not-found message.
        assertEquals("0", new DatabaseHandler(activity).getRecord("MH12ZZ9999").getResult());
    }

    @Test
    public void storedNumberIsShownWithoutTheSite_andBackReturnsToSearch() throws Exception {
        new DatabaseHandler(activity).addRecord(record("KA01MJ2020", "Anita Rao"));
        WebView load_view = activity.findViewById(R.id.load_view);
        Launch.press(activity, "KA01", "MJ2020");
        // No URL was loaded, so the site was skipped because the number was already stored.
        assertNull(shadowOf(load_view).getLastLoadedUrl());
        assertTrue(screen().contains("Anita Rao"));

        activity.onBackPressed();
        // Idling runs the pending fragment transaction that showSearch commits.
        shadowOf(getMainLooper()).idle();
        assertEquals("SearchFragment", MainActivity.activeFragment);
        assertEquals("Search a vehicle", activity.getTitle());
    }

    @Test
    public void addRecordReplacesTheStoredOne() {
        DatabaseHandler db = new DatabaseHandler(activity);
        db.addRecord(record("DL3CAB0007", "Vikram Singh"));
        db.addRecord(record("DL3CAB0007", "Meera Singh"));
        // The second addRecord replaced the first row under the same key.
        assertEquals("Meera Singh", db.getRecord("DL3CAB0007").get(5));
        // A number never stored gives null rather than an empty Record.
        assertNull(db.getRecord("DL3CAB0008"));
    }

    @Test
    public void busySiteShowsTheRecordScreenAndItsPageAToast() throws Exception {
        site = Launch.startSite(false);
        WebView load_view = activity.findViewById(R.id.load_view);
        Launch.press(activity, "MH12", "AB1234");
        SearchFragment.MyJavaScriptInterface bridge = Launch.bridge(load_view);
        // The site is restarted busy so that the page fetched next is the 503 page.
        site.stop(0);
        site = Launch.startSite(true);
        // ignoreHttpErrors makes Jsoup return the 503 body instead of throwing, and that body is
        // handed straight to the bridge.
        bridge.temp(Jsoup.connect(MainActivity.siteUrl).ignoreHttpErrors(true).get().outerHtml());
        assertEquals("HTTP Server Error 503", ShadowToast.getTextOfLatestToast());

        Launch.press(activity, "MH12", "AB1234");
        assertEquals("RecordFragment", MainActivity.activeFragment);
        // The busy message appears only when getRecord finds no row for the number.
        assertTrue(screen().contains("The registration site is busy; MH12AB1234"));
    }

    @Test
    public void searchKeepsTheScreenFree_tellsAnUnreadAnswer_andStopsWhenLeft() throws Exception {
        site = Launch.startSite(false);
        WebView load_view = activity.findViewById(R.id.load_view);
        shadowOf(load_view).performSuccessfulPageLoadClientCallbacks();
        Launch.press(activity, "MH12", "AB1234");
        // The fill script evaluated on the page carries the typed second part.
        assertTrue(shadowOf(load_view).getLastEvaluatedJavascript().contains("AB1234"));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        // After three seconds of main-looper time, the script that presses the site's search is
        // the last one evaluated.
        assertEquals(MainActivity.pressSearch, shadowOf(load_view).getLastEvaluatedJavascript());

        SearchFragment.MyJavaScriptInterface bridge = Launch.bridge(load_view);
        bridge.showHTML("<p>Down</p>");
        // A page with none of the expected elements gives this toast, and the latest dialog is
        // left dismissed.
        assertEquals("The answer could not be read or stored", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        Throwable[] thrown = new Throwable[1];
        // Collects an exception thrown on any thread during the eight-second wait. The handler is
        // reset afterwards so later tests are unaffected.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown[0] = e);
        // An element with the not-found id is the not-found answer, so this page takes the
        // not-found path.
        bridge.showHTML("<p id=" + MainActivity.notFoundId + ">");
        shadowOf(getMainLooper()).idle();
        Thread.sleep(8000);
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertNull(thrown[0]);
    }

    @Test
    public void blankFieldsAreToldAndNotSearched() {
        WebView load_view = activity.findViewById(R.id.load_view);
        Launch.press(activity, "", "AB1234");
        assertEquals("First field can not be blank", ShadowToast.getTextOfLatestToast());
        Launch.press(activity, "MH12", "");
        assertEquals("Second field can not be blank", ShadowToast.getTextOfLatestToast());
        // Neither blank case loaded the site.
        assertNull(shadowOf(load_view).getLastLoadedUrl());
    }

    @Test
    public void noNetworkIsToldAndNotSearched() {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the test takes the connection away.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        WebView load_view = activity.findViewById(R.id.load_view);
        Launch.press(activity, "MH12", "AB1234");
        assertEquals("Internet connection is not available. Please turn on internet!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(load_view).getLastLoadedUrl());
    }
}
