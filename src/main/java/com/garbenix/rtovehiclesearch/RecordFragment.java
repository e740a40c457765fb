/*
 * Shows the stored answer for the registration number passed in its arguments. It reads the record
 * from the database and picks one of three screens: a busy message when no row exists, a not-found
 * message when the result is "0", or one header-and-value row per field. It also records itself in
 * MainActivity.activeFragment, so that Back returns to the search screen.
 */
package com.garbenix.rtovehiclesearch;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RecordFragment extends Fragment {
    View myView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myView = inflater.inflate(R.layout.record_layout, container, false);
        MainActivity.activeFragment = "RecordFragment";
        getActivity().setTitle(getString(R.string.title_record_fragment));

        // The caller must supply this argument key, or getArguments() yields nothing to read from.
        String registrationNumber = getArguments().getString("registrationNumber");
        LinearLayout record_block = myView.findViewById(R.id.record_block);
        TextView txt_message = myView.findViewById(R.id.txt_message);
        // The handler is closed right after the read. The Record already holds copied strings, so
        // it stays usable.
        DatabaseHandler db = new DatabaseHandler(getActivity());
        Record record = db.getRecord(registrationNumber);
        db.close();
        if (record == null) {
            // nothing stored: the site was busy
            txt_message.setText(getString(R.string.record_busy, registrationNumber));
        } else if ("0".equals(record.getResult())) {
            txt_message.setText(getString(R.string.record_not_found, registrationNumber));
        } else {
            // each field but the result, last, as a header and value row
            for (int i = 0; i < Record.RESULT; i++) {
                // Inflating without attaching takes the layout parameters from record_block;
                // addView then attaches the row.
                View view = inflater.inflate(R.layout.dialog_view, record_block, false);
                view.<TextView>findViewById(R.id.txt_header).setText(Record.HEADERS[i]);
                view.<TextView>findViewById(R.id.txt_value).setText(record.get(i));
                record_block.addView(view);
            }
        }
        return myView;
    }
}
