/*
 * Looks up vehicle details for a registration number typed in two parts. The search button checks
 * both fields and connectivity, then asks DatabaseHandler for a saved Record. If none is saved, it
 * probes MainActivity.siteUrl with a GET and, unless that answers 503, loads the page in
 * load_view, injects scripts that fill both parts and press search, and later loads
 * MainActivity.sendPage. Page scripts can call back into MyJavaScriptInterface, whose showHTML
 * parses the returned HTML with Jsoup, stores a Record and swaps RecordFragment into the content
 * frame. The click handler must set pd and the registration strings before those callbacks read
 * them.
 */
package com.garbenix.rtovehiclesearch;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SearchFragment extends android.app.Fragment {
    View myView;
    /**
     * Two input parts; registrationNumber is their plain concatenation, e.g. "AB12" + "CD3456"
     * gives "AB12CD3456", with no separator added.
     */
    EditText txt_registration_1, txt_registration_2;
    Button  btn_search;
    /**
     * Shared progress dialog: created in the click handler, shown again on in-page navigation, and
     * dismissed either on a 503 probe or in showHTML once a result page has been parsed.
     */
    ProgressDialog pd;
    AlertDialog.Builder ad;
    WebView load_view;
    String registrationNumber, registration1_txt, registration2_txt;
    DatabaseHandler db;
    public static String TAG = "RTO";
    MyJavaScriptInterface jInterface;
    private AdView mAdView;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.search_layout, container, false);
        // Records the visible screen in a static field on MainActivity so other code can tell
        // which fragment is active.
        MainActivity.activeFragment = "SearchFragment";
        getActivity().setTitle(getString(R.string.title_search_fragment));
        mAdView = myView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        db = new DatabaseHandler(getActivity());
        txt_registration_1 = myView.findViewById(R.id.txt_registration_1);
        txt_registration_2 = myView.findViewById(R.id.txt_registration_2);
        btn_search = myView.findViewById(R.id.btn_search);
        load_view = myView.findViewById(R.id.load_view);

        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are checked in order, so when both are empty only the first-field
                // message appears.
                if (check_blank_data(txt_registration_1.getText().toString())) {
                    Toast.makeText(getActivity(), "First field can not be blank", Toast.LENGTH_LONG).show();
                } else if (check_blank_data(txt_registration_2.getText().toString())) {
                    Toast.makeText(getActivity(), "Second field can not be blank", Toast.LENGTH_LONG).show();
                } else {
                    if (isNetworkAvailable()) {

                        registration1_txt = txt_registration_1.getText().toString();
                        registration2_txt = txt_registration_2.getText().toString();
                        registrationNumber = registration1_txt + registration2_txt;
                        // use the stored record if this number was already searched
                        Record eRecord = db.getRecord(registrationNumber);
                        if (eRecord != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("registrationNumber", registrationNumber);
                            Fragment fragment = new RecordFragment();
                            fragment.setArguments(bundle);
                            getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
                        } else {
                            // Starts at 0 so that an IOException during the probe leaves the code
                            // below treating the site as reachable and continuing with the WebView
                            // load.
                            int responseCode = 0;
                            try {
                                // The dialog is shown before the probe and must exist before any
                                // WebView callback, since shouldOverrideUrlLoading and showHTML
                                // call it without creating one.
                                pd = new ProgressDialog(getActivity());
                                pd.setMessage("Please wait loading...");
                                pd.setCancelable(false);
                                pd.show();
                                URL url = new URL(MainActivity.siteUrl);
                                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                                connection.setRequestMethod("GET");
                                connection.connect();
                                responseCode = connection.getResponseCode();
                                connection.disconnect();

                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                // Only an explicit 503 from the probe takes this path. It closes
                                // the dialog and opens RecordFragment with the number, even though
                                // no record was stored for it.
                                if (responseCode == 503) {
                                    pd.dismiss();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("registrationNumber", registrationNumber);
                                    Fragment fragment = new RecordFragment();
                                    fragment.setArguments(bundle);
                                    getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
                                }
                            }
                            // Any other outcome, including 0 from a failed probe or a 404,
                            // proceeds to drive the site through the WebView.
                            if (responseCode != 503) {

                                load_view.getSettings().setDomStorageEnabled(true);
                                load_view.getSettings().setJavaScriptEnabled(true);
                                load_view.getSettings().setUseWideViewPort(true);
                                load_view.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
                                // Scale 70 means 70 percent, which together with the wide viewport
                                // and far zoom fits more of the page on screen.
                                load_view.setInitialScale(70);

                                jInterface = new MyJavaScriptInterface(getActivity());
                                // Registers the interface under the name HtmlViewer, so page
                                // scripts can call HtmlViewer.temp(...) and
                                // HtmlViewer.showHTML(...); only methods marked
                                // @JavascriptInterface are exposed.
                                load_view.addJavascriptInterface(jInterface, "HtmlViewer");
                                load_view.setWebViewClient(new WebViewClient() {
                                    @Override
                                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                        // Keeps every link navigation inside this WebView and
                                        // re-shows the progress dialog if it was dismissed
                                        // meanwhile.
                                        view.loadUrl(url);
                                        if (!pd.isShowing()) {
                                            pd.show();
                                        }
                                        return true;
                                    }

                                    @Override
                                    public void onPageFinished(WebView view, String url) {
                                        // evaluateJavascript exists only from API 19 (KitKat); on
                                        // older devices the page loads but nothing is filled in or
                                        // submitted.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                            String temp1, temp2 = "";
                                            // Each script template has "####" replaced by one
                                            // input part, e.g. a template containing '####'
                                            // becomes one containing 'AB12' for the first part.
                                            temp1 = MainActivity.fillPart1.replace("####", registration1_txt);
                                            temp2 = MainActivity.fillPart2.replace("####", registration2_txt);

                                            load_view.evaluateJavascript(temp1, null);
                                            load_view.evaluateJavascript(temp2, null);
                                            // Gives the filled form 3000 ms before the search
                                            // script runs, measured from when this page finished.
                                            load_view.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    load_view.evaluateJavascript(MainActivity.pressSearch, null);
                                                }
                                            }, 3000);
                                            // Runs once 7000 ms after the page finished, i.e.
                                            // about 4000 ms after the search press; the timer
                                            // cancels itself after firing.
                                            try {
                                                final Timer timer2 = new Timer();
                                                timer2.schedule(new TimerTask() {
                                                    @Override
                                                    public void run() {
                                                        // TimerTask runs on the Timer's own thread, and
                                                        // WebView calls must run on the UI thread, so the
                                                        // load is posted to the view.
                                                        load_view.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                load_view.loadUrl(MainActivity.sendPage);
                                                            }
                                                        });
                                                        timer2.cancel();
                                                    }
                                                }, 7000);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    // Reports each resource error as a toast; this overload exists
                                    // only from API 23, and loading is not stopped.
                                    @Override
                                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                                        Toast.makeText(getActivity(), "Your internet connection may not be active Or \n" + error, Toast.LENGTH_LONG).show();
                                    }

                                });
                                // Starts the chain: when this load finishes, onPageFinished fills
                                // the form and schedules the later steps.
                                load_view.loadUrl(MainActivity.siteUrl);
                            }
                        }
                    } else {
                        Toast.makeText(getActivity(), "Internet connection is not available. Please turn on internet!", Toast.LENGTH_LONG).show();
                    }
                }

            }
        });
        return myView;
    }


    /**
     * Treats empty text and the literal text "null" as blank, so a user typing null in a field is
     * told it is blank.
     */
    public boolean check_blank_data(String data) {
        if (data.equals("") || data.isEmpty() || data.length() == 0 || data.equals("null") || data == null) {
            return true;
        } else {
            return false;
        }
    }

    // Custom method to detect internet
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Inner class, so it reads the fragment's pd, db and registrationNumber and calls
     * getActivity() directly.
     */
    public class MyJavaScriptInterface {
        private Context ctx;
        public String html;

        MyJavaScriptInterface(Context ctx) {
            this.ctx = ctx;
        }

        /**
         * Inspects only the first h2 of the given HTML and shows a toast when its trimmed text is
         * exactly "HTTP Server Error 503"; it neither dismisses pd nor stores anything.
         */
        @JavascriptInterface
        public void temp(String _html) {

            html = _html;
            Document doc = Jsoup.parse(html);
            Elements elh2 = doc.select("h2");

            if (elh2.size() > 0) {
                Element h = elh2.get(0);

                if (h != null) {
                    String h2 = h.text().trim();
                    if (h2.equals("HTTP Server Error 503")) {
                        Toast.makeText(getActivity(), "HTTP Server Error 503", Toast.LENGTH_LONG).show();

                    }
                }
            }

        }


        /**
         * Turns a result page into a stored Record. An element with id MainActivity.notFoundId
         * marks a miss; otherwise the first table is read as header/value cells.
         */
        @JavascriptInterface
        public void showHTML(String _html) {

            html = _html;
            Document doc = Jsoup.parse(html);
            ArrayList<String> cells = new ArrayList<>();

            Element record_not_found = doc.getElementById(MainActivity.notFoundId);

            // A miss is still stored, with Result "0", so the next search for this number is
            // answered from the database.
            if (record_not_found != null) {
                pd.dismiss();
                Record record = new Record();
                record.setRegistrationNumber(registrationNumber);
                record.setResult("0");
                db.addRecord(record);
                Bundle bundle = new Bundle();
                bundle.putString("registrationNumber", record.getRegistrationNumber());
                bundle.putString("source", "1");
                RecordFragment recordFragment = new RecordFragment();
                recordFragment.setArguments(bundle);
                FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
                transaction.replace(R.id.content_frame, recordFragment);
                transaction.commit();

            } else {

                String test, regAuth = "";
                //get the registration authority
                Element element = doc.select(MainActivity.authoritySelector).first();
                if (element != null)
                    regAuth = element.text();
                regAuth = regAuth.replace("Registering Authority:", "").trim();
                test = regAuth.toUpperCase();


                Element table = doc.select("table").first();
                // Without a table there is nothing to pair up, so the dialog is closed and nothing
                // is saved.
                if (table == null) {
                    pd.dismiss();
                    Toast.makeText(getActivity(), "The answer could not be read or stored", Toast.LENGTH_LONG).show();
                    return;
                }
                Elements rows = table.select("tr");

                // Flattens all td texts of all rows in document order, so a row with two cells
                // contributes a header then its value; th cells are not collected.
                for (int i = 0; i < rows.size(); i++) {
                    Element row = rows.get(i);
                    Elements cols = row.select("td");

                    for (int j = 0; j < cols.size(); j++) {

                        cells.add(cols.get(j).text());
                    }
                }

                // Dialog sized to full display width and height minus 160 pixels, e.g. a 1080×1920
                // display gives 1080×1760.
                final Dialog dialog1 = new Dialog(getActivity(), R.style.DialogCustomTheme);
                dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog1.setContentView(R.layout.screen_dialog);
                dialog1.setCancelable(false);

                Display display = getActivity().getWindowManager().getDefaultDisplay();

                Point sized = new Point();
                display.getSize(sized);
                final int width = sized.x;
                int height = sized.y;
                height = height - 160;

                dialog1.getWindow().setLayout(width, height);

                ImageView img_dialog_cancel = dialog1.findViewById(R.id.img_dialog_cancel);

                final LinearLayout add_block = dialog1.findViewById(R.id.add_block);

                try {
                    add_block.removeAllViews();
                    // default values for fields that the result page may not contain
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("Registration No:", "");
                    // Defaults the authority to the text read above; it is overwritten only if a
                    // table header is exactly "Registration Authority:".
                    map.put("Registration Authority:", test);
                    // Defaults Result to "1" for a found vehicle, in contrast with "0" on the
                    // not-found path.
                    map.put("Result:", "1");
                    map.put("Registration Date:", "");
                    map.put("Chassis No:", "");
                    map.put("Engine No:", "");
                    map.put("Owner Name:", "");
                    map.put("Vehicle Class:", "");
                    map.put("Fuel Type:", "");
                    map.put("Maker / Model:", "");
                    map.put("Fitness Upto:", "");
                    map.put("Insurance Upto:", "");
                    map.put("Fuel Norms:", "");

                    // cells come as header/value pairs
                    for (int i = 0; i < cells.size(); i = i + 2) {


                        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View view = inflater.inflate(R.layout.dialog_view, null, false);
                        view.setTag("item_" + i);
                        TextView txt_header = view.findViewById(R.id.txt_header);
                        TextView txt_value = view.findViewById(R.id.txt_value);
                        try {
                            txt_header.setText(cells.get(i));
                            txt_value.setText(cells.get(i + 1));
                            // Only headers that match a default key exactly replace its value; any
                            // other header adds a new key alongside the defaults.
                            map.put(cells.get(i), cells.get(i + 1));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        add_block.addView(view);
                    }
                    // build the record from the collected fields
                    Record record = new Record(map);
                    // adding the data into database
                    db.addRecord(record);

                    Bundle bundle = new Bundle();
                    bundle.putString("registrationNumber", record.getRegistrationNumber());
                    // "source" "1" marks records that came from a fresh page parse, unlike the
                    // cached and 503 paths, which pass no source.
                    bundle.putString("source", "1");
                    RecordFragment recordFragment = new RecordFragment();
                    recordFragment.setArguments(bundle);
                    FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
                    transaction.replace(R.id.content_frame, recordFragment);
                    transaction.commit();

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "The answer could not be read or stored", Toast.LENGTH_LONG).show();
                }

                // Runs whether or not storing succeeded, so the dialog closes after both success
                // and the error toast.
                pd.dismiss();

                // The cancel icon closes dialog1; setCancelable(false) above means back and
                // outside taps do not.
                img_dialog_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog1.cancel();
                    }
                });

            }

        }

    }
}
