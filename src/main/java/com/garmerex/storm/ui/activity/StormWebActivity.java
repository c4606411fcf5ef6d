package com.garmerex.storm.ui.activity;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.garmerex.storm.UiSettings;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * Shows the HTML file named by {@link #EXTRA_FILE_NAME}: a bundle URI (cache://…) is read from the
 * bundle, anything else is loaded as a URL.
 */
public class StormWebActivity extends AppCompatActivity {
    public static final String EXTRA_FILE_NAME = "extra_file_name";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView web = new WebView(this);
        setContentView(web);
        String file = getIntent().getStringExtra(EXTRA_FILE_NAME);
        if (file == null) {
            finish();
            return;
        }
        // loadFromUri gives null for a URI with an unregistered scheme other than file, such as
        // https, and that URI falls through to loadUrl.
        try (InputStream in = UiSettings.getInstance().getFileFactory().loadFromUri(Uri.parse(file))) {
            if (in != null) {
                // The \A delimiter reads the whole stream as one token; an empty file throws and
                // is loaded as a URL instead.
                String html = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
                // With a null base URL, relative links in the HTML do not resolve into the bundle.
                web.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                return;
            }
        } catch (Exception ignored) {
            // not a bundle file: loaded as a URL below
        }
        web.loadUrl(file);
    }
}
