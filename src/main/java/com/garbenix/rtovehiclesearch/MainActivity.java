package com.garbenix.rtovehiclesearch;

import android.app.Activity;
import android.os.Bundle;
import android.os.StrictMode;

public class MainActivity extends Activity {
    public static String activeFragment;
    // the registration site: its search page, the scripts that fill in and press its search,
    // the address that hands its page to the app, and the elements that its answer holds
    public static String siteUrl, fillPart1, fillPart2, pressSearch, sendPage, notFoundId, authoritySelector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SearchFragment checks the site on the main thread
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        siteUrl = getString(R.string.site_url);
        fillPart1 = getString(R.string.fill_part1);
        fillPart2 = getString(R.string.fill_part2);
        pressSearch = getString(R.string.press_search);
        sendPage = getString(R.string.send_page);
        notFoundId = getString(R.string.not_found_id);
        authoritySelector = getString(R.string.authority_selector);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            showSearch();
        }
    }

    @Override
    public void onBackPressed() {
        if ("SearchFragment".equals(activeFragment)) {
            super.onBackPressed();
        } else {
            showSearch();
        }
    }

    private void showSearch() {
        getFragmentManager().beginTransaction().replace(R.id.content_frame, new SearchFragment()).commit();
    }
}
