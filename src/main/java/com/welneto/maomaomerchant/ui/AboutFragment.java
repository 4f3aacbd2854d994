/*
 * Inflates the about screen, fills in the installed version, and swaps itself for FeedbackFragment
 * when the feedback view is tapped.
 */
package com.welneto.maomaomerchant.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.util.Utils;

/**
 * The app's name and version, and the way to feedback.
 */
public class AboutFragment extends Fragment implements View.OnClickListener {

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_about, container, false);
        TextView version = (TextView) rootView.findViewById(R.id.about_version);
        // The version name is formatted into the about_version string resource, so that resource's
        // pattern must take one argument.
        version.setText(getString(R.string.about_version, Utils.getVersionName(getActivity())));
        rootView.findViewById(R.id.about_feedback).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // Replaces whatever fills about_container and records the change on the back stack, so
        // Back returns to the about screen.
        getFragmentManager().beginTransaction()
                .replace(R.id.about_container, FeedbackFragment.newInstance())
                .addToBackStack(null)
                .commit();
    }
}
