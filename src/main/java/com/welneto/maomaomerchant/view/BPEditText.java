/*
 * A plain subclass of EmojiconEditText that adds no behaviour; its three constructors pass the
 * context, attributes and default style straight to the parent.
 */
package com.welneto.maomaomerchant.view;

import android.content.Context;
import android.util.AttributeSet;

import com.rockerhieu.emojicon.EmojiconEditText;

public class BPEditText extends EmojiconEditText {

    public BPEditText(Context context) {
        super(context);
    }

    public BPEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BPEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
