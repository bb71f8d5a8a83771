/*
 * A text view that adds no behaviour of its own; each of its three constructors passes the
 * context, attributes and default style straight to AppCompatTextView.
 */
package in.melroro.codexerp2.base.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class MyHeading extends AppCompatTextView {
    public MyHeading(Context context) {
        super(context);
    }

    public MyHeading(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MyHeading(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
