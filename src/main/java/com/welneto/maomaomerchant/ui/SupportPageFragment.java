/*
 * Same as PageFragment, but built on the support library's Fragment, with the key stored and shown
 * as a CharSequence rather than a String.
 */
package com.welneto.maomaomerchant.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A pager page that shows the key it was made for.
 */
public class SupportPageFragment extends Fragment {

    public static SupportPageFragment newInstance(CharSequence key) {
        SupportPageFragment fragment = new SupportPageFragment();
        Bundle args = new Bundle();
        // The arguments bundle is restored with the fragment when the framework recreates it, so
        // the key outlives rotation.
        args.putCharSequence("page_key", key);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView textView = new TextView(getActivity());
        textView.setGravity(Gravity.CENTER);
        textView.setText(getArguments().getCharSequence("page_key"));
        return textView;
    }
}
