/*
 * Shows the String key passed to newInstance as centered text, in a TextView built in code with no
 * layout file.
 */
package com.welneto.maomaomerchant.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A pager page that shows the key it was made for.
 */
public class PageFragment extends Fragment {

    public static Fragment newInstance(String key) {
        PageFragment fragment = new PageFragment();
        Bundle args = new Bundle();
        // Kept in the arguments bundle, which the framework restores when it recreates the
        // fragment, so the key survives rotation.
        args.putString("page_key", key);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView textView = new TextView(getActivity());
        textView.setGravity(Gravity.CENTER);
        textView.setText(getArguments().getString("page_key"));
        return textView;
    }
}
