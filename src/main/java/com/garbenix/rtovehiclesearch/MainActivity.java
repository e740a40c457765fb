package com.garbenix.rtovehiclesearch;

import android.app.Activity;
import android.os.Bundle;
import android.os.StrictMode;

public class MainActivity extends Activity {
    public static String activeFragment;
    // the registration site: its search page, the scripts that fill in and press its search,
    // the address that hands its page to the app, and the elements that its answer holds
    public static String key1, key2, key3, key4, key5, key6, key7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SearchFragment checks the site on the main thread
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        key1 = getString(R.string.key1);
        key2 = getString(R.string.key2);
        key3 = getString(R.string.key3);
        key4 = getString(R.string.key4);
        key5 = getString(R.string.key5);
        key6 = getString(R.string.key6);
        key7 = getString(R.string.key7);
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
