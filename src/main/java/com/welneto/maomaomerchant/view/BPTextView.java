/*
 * Shows text with emoji support and turns each '@' nickname into a blue, non-underlined clickable
 * span that opens UserDetailActivity with the nickname as an extra. setText finds names in a copy
 * of the text where emoji and punctuation are made into spaces, then sets the spans on a
 * SpannableString of the text itself, so the displayed characters are kept. LinkTouchMethod,
 * shared by all instances, highlights a link on press, fires it on release and marks the view
 * through linkClicked. onTouchEvent then reports a touch as consumed only when a link was hit,
 * unless the view is selectable.
 */
package com.welneto.maomaomerchant.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.welneto.maomaomerchant.R;
import com.welneto.maomaomerchant.ui.UserDetailActivity;
import com.rockerhieu.emojicon.EmojiconTextView;

public class BPTextView extends EmojiconTextView {

    /**
     * One highlight span is shared: it is set over the link on ACTION_DOWN and removed on
     * ACTION_UP or on any other action, such as a move or cancel.
     */
    public static class LinkTouchMethod extends LinkMovementMethod {

        BackgroundColorSpan highlight;
        /**
         * Created by the first getShared call and reused by every BPTextView.
         */
        static LinkTouchMethod instance;

        public static LinkTouchMethod getShared() {
            if (instance == null) {
                instance = new LinkTouchMethod();
            }

            return instance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer,
                                    MotionEvent event) {
            int action = event.getAction();

            boolean linkHandled = false;

            // The highlight colour is read from the first widget touched and then reused for all
            // later views.
            if (this.highlight == null) {
                highlight = new BackgroundColorSpan(ContextCompat.getColor(widget.getContext(), R.color.selected_text_highlight_color));
            }

            if (action == MotionEvent.ACTION_UP ||
                    action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Turns the touch into layout coordinates, padding removed and scroll added, so
                // the offset lookup matches the text when scrolled; e.g. x 50 with left padding 10
                // and scrollX 0 gives 40.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // An empty range finds spans that cover the touched offset; if several overlap,
                // only the first is used.
                ClickableSpan[] link = buffer.getSpans(off, off,
                        ClickableSpan.class);

                if (link.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        buffer.removeSpan(highlight);
                        link[0].onClick(widget);
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        int linkStart = buffer.getSpanStart(link[0]);
                        int linkEnd = buffer.getSpanEnd(link[0]);
                        Selection.setSelection(buffer, linkStart, linkEnd);
                        buffer.setSpan(highlight, linkStart, linkEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    // Lets BPTextView.onTouchEvent know a link took this event.
                    if (widget instanceof BPTextView) {
                        BPTextView bpTextView = (BPTextView) widget;
                        bpTextView.linkClicked = true;
                    }
                    linkHandled = true;
                } else {
                    // Touches outside links clear any selection and fall back to plain scrolling,
                    // but still return false so the parent can take the event.
                    Selection.removeSelection(buffer);
                    Touch.onTouchEvent(widget, buffer, event);
                    linkHandled = false;
                }
            } else {
                buffer.removeSpan(highlight);
                linkHandled = Touch.onTouchEvent(widget, buffer, event);
            }

            return linkHandled;
        }
    }

    /**
     * Read from the selectable attribute; when true, onTouchEvent returns TextView's own result
     * instead of only whether a link was hit.
     */
    boolean selectable = false;
    /**
     * Set by LinkTouchMethod during super.onTouchEvent and reset before each event.
     */
    boolean linkClicked;

    public BPTextView(Context context) {
        super(context);
        loadAttributes(null);
    }

    public BPTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs);
    }

    public BPTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadAttributes(attrs);
    }

    /**
     * Full-width at signs become ASCII '@' so both forms start a nickname; spans are kept.
     */
    private static CharSequence normalizeAtSigns(CharSequence str) {
        if (!TextUtils.isEmpty(str)) {
            return TextUtils.replace(str, new String[]{"＠"}, new String[]{"@"});
        }
        return str;
    }

    private void loadAttributes(AttributeSet attrs) {
        if (attrs != null) {
            Context context = getContext();
            // Reads the flag from the WelneTo styleable; the TypedArray is recycled right after,
            // as Android requires.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WelneTo);
            // The selectable attribute of R.styleable.WelneTo defaults to false.
            selectable = a.getBoolean(R.styleable.WelneTo_selectable, false);
            a.recycle();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        linkClicked = false;
        boolean result = super.onTouchEvent(ev);
        // Non-selectable views report touches that miss links as not handled, so they pass on to
        // the parent.
        return selectable ? result : linkClicked;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Null or empty text becomes "", and a single character skips link parsing, since a lone
        // '@' has no name.
        if (TextUtils.isEmpty(text)) {
            super.setText("", type);
        } else if (text.length() == 1) {
            super.setText(text, type);
        } else {
            SpannableString ss = new SpannableString(normalizeAtSigns(text));

            // Each emoji in these surrogate ranges takes two chars, so two spaces keep indexes
            // aligned with ss; each punctuation mark is one char replaced by one space, so every
            // index found in text also fits ss.
            text = ss.toString().replaceAll("[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]", "  ");
            text = text.toString().replaceAll(
                    "[\\$\\^\\*\\(\\)\\:\\;\\,\\.\\<\\>\\?\\{\\}" +
                            "\\\\\\|\\[\\]/!#%&~]|[：；＂＇，．？／＼｜！＃＄％＾＆＊（）＋＝｛｝［］～。、…“”‘’" +
                            "【《〖「」》〗》】〔〕　]",
                    " ");

            int nicknameStart = TextUtils.indexOf(text, '@');
            int nicknameEnd = TextUtils.indexOf(text, '@', nicknameStart + 1);
            int nicknameEnd2 = TextUtils.indexOf(text, ' ', nicknameStart + 1);
            // Picks the nearer of the next '@' and the next space, or whichever exists, or -1 if
            // neither: the XOR is positive only when both are found, and negative when exactly one
            // is -1. E.g. '@' at 9 and space at 6 give 6; '@' at 9 and no space give 9.
            nicknameEnd = (nicknameEnd ^ nicknameEnd2) > 0 ? ((nicknameEnd > nicknameEnd2) ? nicknameEnd2 : nicknameEnd) :
                    ((nicknameEnd > nicknameEnd2) ? nicknameEnd : nicknameEnd2);
            int lastIndex = ss.length();

            while (nicknameStart > -1) {
                // The name leaves out the '@' but the span starts on it, so the '@' is coloured
                // too; e.g. in "hi @amy ok" the '@' is at 3 and the space at 7, giving "amy" and a
                // span from 3 to 7.
                final String nickname = ss.subSequence(nicknameStart + 1, (nicknameEnd > -1) ? nicknameEnd : lastIndex).toString();
                // A lone '@' with nothing after it gets no link, nor does a name that already has
                // one (a kept span, as when TextView passes this text back in).
                if (nickname.length() > 0 && ss.getSpans(nicknameStart, (nicknameEnd > -1) ? nicknameEnd : lastIndex, ClickableSpan.class).length == 0) {
                    ss.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getContext(), UserDetailActivity.class);
                            intent.putExtra("com.welneto.maomaomerchant.extra_user_nickname", nickname);
                            getContext().startActivity(intent);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            // Links are drawn in the app's blue without underline.
                            ds.setUnderlineText(false);
                            ds.setColor(ContextCompat.getColor(getContext(), R.color.at_highlight_blue));
                        }
                    }, nicknameStart, (nicknameEnd > -1) ? nicknameEnd : lastIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                if (nicknameEnd > -1) {
                    // An '@' that ended one name starts the next, so "@a@b" yields links for both
                    // a and b; with no end found, searching from lastIndex ends the loop.
                    nicknameStart = nicknameEnd;
                } else {
                    nicknameStart = lastIndex;
                }
                nicknameStart = TextUtils.indexOf(text, '@', nicknameStart);
                nicknameEnd = TextUtils.indexOf(text, '@', nicknameStart + 1);
                nicknameEnd2 = TextUtils.indexOf(text, ' ', nicknameStart + 1);
                nicknameEnd = (nicknameEnd ^ nicknameEnd2) > 0 ? ((nicknameEnd > nicknameEnd2) ? nicknameEnd2 : nicknameEnd) :
                        ((nicknameEnd > nicknameEnd2) ? nicknameEnd : nicknameEnd2);
            }
            super.setText(ss, type);
            // The movement method is only installed when parsing ran, so empty and
            // single-character text keep whatever method was set before.
            this.setMovementMethod(LinkTouchMethod.getShared());
        }
    }

    /**
     * The HTML is parsed first and passed through setText, so its spans are kept and '@' names
     * still get links.
     */
    public void setTextViewHTML(String text) {
        Spanned sText = Html.fromHtml(text);
        SpannableStringBuilder builder = new SpannableStringBuilder(sText);
        setText(builder);
    }
}
