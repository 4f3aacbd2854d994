/*
 * Sends the merchant's feedback text, with optional contact details, to the server as a multipart
 * POST, and closes the screen once the server accepts it. onCreateView inflates the form once and
 * routes the submit button to onClick. onClick rejects an empty text or a missing network with a
 * toast. Otherwise it builds a JsonResponseProcessor, registers this fragment as its completion
 * listener, shows a progress dialog and queues the request. The processor later calls
 * onRequestComplete, which pops this fragment off the back stack only on success.
 */
package com.welneto.maomaomerchant.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welneto.maomaomerchant.MaoMaoApplication;
import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.common.network.ErrorInfo;
import com.welneto.maomaomerchant.common.network.JsonResponseProcessor;
import com.welneto.maomaomerchant.common.network.MultipartRequest;
import com.welneto.maomaomerchant.common.ui.LoggingFragment;
import com.welneto.maomaomerchant.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class FeedbackFragment extends LoggingFragment implements View.OnClickListener {

    /**
     * Kept across onCreateView calls, so the same form, with whatever the user typed, comes back
     * when the view is recreated.
     */
    private View rootView;
    private EditText feedbackText;
    private EditText contactInfoText;

    public FeedbackFragment() {
    }

    public static FeedbackFragment newInstance() {
        FeedbackFragment fragment = new FeedbackFragment();
        return fragment;
    }

    @Override
    public void onRequestComplete(boolean success, Object data, ErrorInfo error) {
        super.onRequestComplete(success, data, error);
        // A failed request leaves the fragment and its typed text in place, so the user can submit
        // again.
        if (success) {
            getFragmentManager().popBackStackImmediate();
        }
    }

    @Override
    public void onClick(View view) {
        // Both fields are read as typed before the switch; a click on any other view falls to the
        // default case and sends nothing.
        String suggestion = feedbackText.getText().toString();
        String contact = contactInfoText.getText().toString();
        switch (view.getId()) {
            case R.id.submit_feedback: {
                // An empty suggestion stops here, before the network check, so nothing is queued
                // and no progress dialog appears.
                if (Utils.isEmpty(suggestion)) {
                    Toast.makeText(activity,
                            getString(R.string.toast_feedback_content_blank),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!Utils.isNetworkAvailable(activity)) {
                    Toast.makeText(activity,
                            getString(R.string.toast_no_network_connection),
                            Toast.LENGTH_SHORT)
                            .show();
                    return;
                }

                // The processor gets the success and failure message resources and is passed twice
                // below, so one object handles both the response and the error.
                JsonResponseProcessor processor = new JsonResponseProcessor(activity,
                        R.string.toast_feedback_successful,
                        R.string.toast_feedback_failed);
                processor.setCompleteListener(this);

                HashMap<String, String> data = new HashMap<String, String>();
                data.put("suggestion", suggestion);
                data.put("appType", "merchant");
                // An empty contact is left out of the map entirely rather than sent as a blank
                // field.
                if (!Utils.isEmpty(contact)) {
                    data.put("contact", contact);
                }

                MultipartRequest request = new MultipartRequest(MultipartRequest.Method.POST,
                        "https://shop.example/app/rest/feedback",
                        processor,
                        processor,
                        data);

                Utils.showProgressDialog(activity,
                        R.string.loading_text_uploading,
                        true);
                // The result arrives later through onRequestComplete.
                MaoMaoApplication.addToRequestQueue(request);
            }
            break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_feedback, container, false);
            Button submit = (Button) rootView.findViewById(R.id.submit_feedback);
            submit.setOnClickListener(this);
            feedbackText = (EditText) rootView.findViewById(R.id.feedback_text);
            contactInfoText = (EditText) rootView.findViewById(R.id.feedback_contact_info);
        }
        return rootView;
    }
}
