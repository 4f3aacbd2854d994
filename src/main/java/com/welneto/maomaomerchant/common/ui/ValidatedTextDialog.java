/*
 * A text input dialog that can also require a minimum length. With a positive min_len argument it
 * watches the EditText and keeps OK disabled until the text is long enough. The title, initial
 * text and maximum length also come from the arguments, and OK passes the text to the listener.
 */
package com.welneto.maomaomerchant.common.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.log.AppLog;
import com.welneto.maomaomerchant.util.Utils;

public class ValidatedTextDialog extends LoggingSupportDialogFragment
        implements DialogInterface.OnClickListener, TextWatcher {

    /**
     * Kept so that afterTextChanged can reach the positive button; null until onCreateDialog runs.
     */
    private AlertDialog dialog;
    /**
     * Zero means no minimum; the value is set from min_len in onCreateDialog.
     */
    private int minLength = 0;

    private EditText editText;

    private ValidatedTextListener listener;

    public interface ValidatedTextListener {
        public void onTextSubmitted(String content);
    }

    public void setListener(ValidatedTextListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            // Only the button's enabled state enforces the minimum; the text is forwarded as is,
            // with no length test here.
            case DialogInterface.BUTTON_POSITIVE:
                if (listener != null) {
                    String txt = editText.getText().toString();
                    listener.onTextSubmitted(txt);
                }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        // the positive button is only enabled while the text has the minimum length
        if (dialog != null && minLength > 0) {
            // Runs only when registered during setup, that is, when minLength > 0. Example: with a
            // minimum of 4, typing abcd enables OK, and deleting one character disables it again.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(s.toString().length() >= minLength);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();

        if (Utils.isDebug() && Utils.getLogLevel() >= 13) {
            AppLog.debug(tag, "bundle is null? " + (bundle == null));
        }

        // Inflates through the activity field inherited from the base class, while the builder
        // below uses getActivity().
        LayoutInflater inflater = activity.getLayoutInflater();
        View content = inflater.inflate(R.layout.simple_edittext, null);
        editText = (EditText) content;
        editText.setText(bundle == null ? "" : bundle.getString("txt_content"));
        if (bundle != null) {
            int maxLen = bundle.getInt("max_len", 0);
            if (maxLen > 0) {
                editText.setFilters(
                        new InputFilter[] {new InputFilter.LengthFilter(maxLen)});
            }

            // Read even when max_len is absent. The watcher is attached only for a positive
            // minimum, so otherwise OK is never disabled.
            minLength = bundle.getInt("min_len", 0);
            if (minLength > 0) {
                editText.addTextChangedListener(this);
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(editText)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, this);

        builder.setTitle(bundle == null ? "" : bundle.getString("title"));

        // Stored in the field so that later text changes reach this dialog's button.
        dialog = builder.create();

        if (minLength > 0) {
            // The button exists only once shown, so the initial state waits for onShow; preset
            // text at or above the minimum leaves it enabled.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface di) {
                    AlertDialog dialog = (AlertDialog) di;
                    // Example: a minimum of 4 with preset text abc (length 3) starts with OK
                    // disabled.
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(editText.length() >= minLength);
                }
            });
        }

        return dialog;
    }
}
