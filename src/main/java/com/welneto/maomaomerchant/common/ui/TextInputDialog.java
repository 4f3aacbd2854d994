/*
 * Shows a dialog with one EditText whose initial text, title and optional maximum length come from
 * the fragment arguments, and passes the entered text to a listener when OK is pressed. Cancelling
 * produces no callback.
 */
package com.welneto.maomaomerchant.common.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.log.AppLog;
import com.welneto.maomaomerchant.util.Utils;

public class TextInputDialog extends LoggingDialogFragment
        implements DialogInterface.OnClickListener {

    private EditText editText;

    /**
     * Held only in this field and set through setListener; with no listener set, OK just closes
     * the dialog.
     */
    private TextInputListener listener;

    public interface TextInputListener {
        public void onTextSubmitted(String content);
    }

    public void setListener(TextInputListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            // Only the positive button forwards text; the negative button falls through and does
            // nothing beyond closing the dialog.
            case DialogInterface.BUTTON_POSITIVE:
                if (listener != null) {
                    String txt = editText.getText().toString();
                    listener.onTextSubmitted(txt);
                }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle bundle = getArguments();

        if (Utils.isDebug() && Utils.getLogLevel() >= 13) {
            AppLog.debug(tag, "bundle is null? " + (bundle == null));
        }

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View content = inflater.inflate(R.layout.simple_edittext, null);
        // The layout's root view must be an EditText for this cast to succeed.
        editText = (EditText) content;
        editText.setText(bundle == null ? "" : bundle.getString("txt_content"));
        if (bundle != null) {
            // A missing or non-positive max_len leaves input unlimited. With 20, for example,
            // typed or pasted text is truncated at 20 characters.
            int maxLen = bundle.getInt("max_len", 0);
            if (maxLen > 0) {
                editText.setFilters(
                        new InputFilter[] {new InputFilter.LengthFilter(maxLen)});
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(editText)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, this);

        builder.setTitle(bundle == null ? "" : bundle.getString("title"));

        return builder.create();
    }
}
