package com.garbenix.rtovehiclesearch;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.URL;
import java.time.Duration;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import registrationsite.RegistrationSite;

/**
 * Starts the app under Robolectric with the site stand-in and searches a number typed in two parts:
 * mvn -q test -Dtest=Launch -Dreg=MH12,AB1234
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void launch() throws Exception {
        String[] reg = System.getProperty("reg", "MH12,AB1234").split(",", 2);
        Activity activity = Robolectric.setupActivity(MainActivity.class);
        HttpServer site = startSite(false);
        try {
            search(activity, reg[0], reg[1]);
        } finally {
            site.stop(0);
        }
        System.out.println(activity.getTitle() + "\n" + screenText(activity.findViewById(R.id.content_frame)));
        System.out.println("Last toast: " + ShadowToast.getTextOfLatestToast());
    }

    static HttpServer startSite(boolean busy) throws Exception {
        return RegistrationSite.start(new URL(MainActivity.siteUrl).getPort(), busy);
    }

    /** Types the two parts into the search screen's fields and presses Search. */
    static void press(Activity activity, String part1, String part2) {
        ((EditText) activity.findViewById(R.id.txt_registration_1)).setText(part1);
        ((EditText) activity.findViewById(R.id.txt_registration_2)).setText(part2);
        activity.findViewById(R.id.btn_search).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /** Presses Search and plays the web engine's part where the app loads the site: the page load,
     *  the site's answer to its search button, and the page handed to the HtmlViewer bridge. */
    static void search(Activity activity, String part1, String part2) throws Exception {
        WebView load_view = activity.findViewById(R.id.load_view);
        shadowOf(load_view).performSuccessfulPageLoadClientCallbacks();
        press(activity, part1, part2);
        if (!MainActivity.siteUrl.equals(shadowOf(load_view).getLastLoadedUrl())) {
            return;
        }
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        // the javascript: address that the app's timer loads finishes no page
        shadowOf(load_view).performNoPageLoadClientCallbacks();
        Thread.sleep(8000);
        shadowOf(getMainLooper()).idle();
        if (MainActivity.sendPage.equals(shadowOf(load_view).getLastLoadedUrl())) {
            String page = Jsoup.connect(MainActivity.siteUrl + "result").data("r1", part1, "r2", part2).get().outerHtml();
            bridge(load_view).showHTML(page);
            shadowOf(getMainLooper()).idle();
        }
    }

    static SearchFragment.MyJavaScriptInterface bridge(WebView load_view) {
        return (SearchFragment.MyJavaScriptInterface) shadowOf(load_view).getJavascriptInterface("HtmlViewer");
    }

    /** The text that a view and those inside it show. */
    static String screenText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(screenText(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }
}
