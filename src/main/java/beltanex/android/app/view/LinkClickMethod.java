/*
 * Sends taps on URL spans to a listener instead of the default link action, and passes every other
 * touch to LinkMovementMethod unchanged.
 */
package beltanex.android.app.view;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Link taps in a text go to the listener with the link's url instead of opening a browser.
 */
public class LinkClickMethod extends LinkMovementMethod {

    public interface LinkClickListener {
        void onLinkClick(String url);
    }

    private final LinkClickListener listener;

    public LinkClickMethod(LinkClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        // Only the finger lifting counts as a tap; down and move events still go to the parent, so
        // its own touch handling keeps working.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(widget, buffer, event);
        }
        // Touch coordinates are moved into the layout's frame by removing padding and adding
        // scroll, so a tap on scrolled text still finds the right character.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        Layout layout = widget.getLayout();
        int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
        URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
        if (links.length == 0) {
            return super.onTouchEvent(widget, buffer, event);
        }
        listener.onLinkClick(links[0].getURL());
        return true;
    }
}
