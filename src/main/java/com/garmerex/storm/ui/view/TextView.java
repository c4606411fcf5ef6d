package com.garmerex.storm.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.model.property.TextProperty;

/**
 * A text view that shows a text property through the app's text processor, and hides when it is
 * empty.
 */
public class TextView extends android.widget.TextView {
    public TextView(Context context) {
        super(context);
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void populate(TextProperty property) {
        String text = UiSettings.getInstance().getTextProcessor().process(property);
        setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
        setText(text);
    }
}
