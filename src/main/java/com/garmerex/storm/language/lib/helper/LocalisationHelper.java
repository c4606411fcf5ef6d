/*
 * Looks up language keys in the language manager of the language settings and falls back to the
 * key itself. It applies this to plain strings, texts with placeholders, an activity's title and
 * view tree, and menus. In views and menus, only texts shaped like a key (an underscore, then
 * capitals, digits or underscores) are replaced.
 */
package com.garmerex.storm.language.lib.helper;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garmerex.storm.LanguageSettings;
import com.garmerex.storm.language.lib.processor.Mapping;

/**
 * Replaces language keys ("_KEY") with their text in the current language. A key the language
 * lacks stays as it is.
 */
public class LocalisationHelper {
    public static String localise(String key) {
        LanguageSettings settings = LanguageSettings.getInstance();
        // Without language settings no lookup happens. A null key then returns null; any other
        // miss returns the key unchanged.
        String value = settings == null || key == null ? null : settings.getLanguageManager().getValue(key);
        return value != null ? value : key;
    }

    /** The text with each "{KEY}" of the mappings replaced by its value. */
    public static String localise(String key, Mapping... mappings) {
        String text = localise(key);
        if (text == null) return null;
        for (Mapping mapping : mappings) {
            // Plain text replaces, applied in order: "Hi {NAME}" with NAME = "Ann" gives "Hi Ann",
            // and a null value becomes "null".
            text = text.replace("{" + mapping.getKey() + "}", String.valueOf(mapping.getValue()));
        }
        return text;
    }

    public static void localise(Activity activity) {
        if (activity.getTitle() != null) activity.setTitle(localiseText(activity.getTitle()));
        localise(activity.getWindow().getDecorView());
    }

    /** Localises the texts, hints and content descriptions of a view and all views under it. */
    public static void localise(View view) {
        if (view == null) return;
        if (view.getContentDescription() != null) view.setContentDescription(localiseText(view.getContentDescription()));
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText();
            if (isKey(text)) textView.setText(localise(text.toString()));
            if (isKey(textView.getHint())) textView.setHint(localise(textView.getHint().toString()));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Recursion reaches every child at any depth, so localising the decor view covers the
            // whole window.
            for (int i = 0; i < group.getChildCount(); i++) localise(group.getChildAt(i));
        }
    }

    public static void localise(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getTitle() != null) item.setTitle(localiseText(item.getTitle()));
            if (item.hasSubMenu()) localise(item.getSubMenu());
        }
    }

    private static CharSequence localiseText(CharSequence text) {
        return isKey(text) ? localise(text.toString()) : text;
    }

    private static boolean isKey(CharSequence text) {
        // The charAt check avoids the regex for most ordinary text. "_OK" matches; "_ok" and "_"
        // do not.
        return text != null && text.length() > 1 && text.charAt(0) == '_' && text.toString().matches("_[A-Z0-9_]+");
    }
}
