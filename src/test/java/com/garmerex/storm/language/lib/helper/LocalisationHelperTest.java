/*
 * Each test first builds ContentSettings for the app id and hands its "cache" resolver to
 * LanguageSettings along with the US English language URI. LocalisationHelper lookups then read
 * the shipped texts. The tests cover string keys with mappings, recursive replacement across view
 * trees and menus, and switching the language through a URI taken from the manifest.
 */
package com.garmerex.storm.language.lib.helper;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.garmerex.storm.ContentSettings;
import com.garmerex.storm.LanguageSettings;
import com.garmerex.storm.content.model.Manifest;
import com.garmerex.storm.language.lib.processor.Mapping;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Language texts from the shipped bundle, deployed to storage and read through cache:// URIs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocalisationHelperTest {
    private Context context;

    @Before
    public void loadBundleLanguage() {
        context = RuntimeEnvironment.getApplication();
        ContentSettings content = new ContentSettings.Builder(context).appId("ARC-HAZARD-US").build();
        new LanguageSettings.Builder(context)
                .registerUriResolver("cache", content.getUriResolvers().get("cache"))
                .languageUri(Uri.parse("cache://languages/usa_en.json"))
                .build();
    }

    @Test
    public void keysLocaliseWithTheirMappingsAndMissingKeysStayAsTheyAre() {
        // Each Mapping fills the placeholder of that name in the stored text, and the integers
        // appear as plain digits.
        assertEquals("3 people, 2 hazards", LocalisationHelper.localise("_MONITOR_CELL_DESCRIPTION_PEOPLEHAZARDS",
                new Mapping("PEOPLECOUNT", 3), new Mapping("HAZARDSCOUNT", 2)));
        // An unknown key is returned unchanged, with or without mappings.
        assertEquals("_NO_SUCH_KEY", LocalisationHelper.localise("_NO_SUCH_KEY"));
        assertEquals("_NO_SUCH_KEY", LocalisationHelper.localise("_NO_SUCH_KEY", new Mapping("NAME", "x")));
    }

    @Test
    public void viewTreesAndMenusHaveTheirKeysReplaced() {
        LinearLayout root = new LinearLayout(context);
        LinearLayout inner = new LinearLayout(context);
        TextView title = new TextView(context);
        title.setText("_MAPS_LAYER_RADAR_TITLE");
        EditText search = new EditText(context);
        search.setHint("_CLEAR_SEARCH_TEXT");
        TextView plain = new TextView(context);
        plain.setText("Plain text");
        inner.addView(title);
        inner.addView(search);
        root.addView(inner);
        root.addView(plain);

        // One call on the root must reach title and search through the nested layout, so
        // localisation descends into child view groups.
        LocalisationHelper.localise(root);

        assertEquals("Radar", title.getText().toString());
        // For an EditText the hint is localised as well as the text.
        assertEquals("Clear search", search.getHint().toString());
        // Text that is not a key passes through untouched.
        assertEquals("Plain text", plain.getText().toString());

        PopupMenu popup = new PopupMenu(context, root);
        // The key item sits inside a submenu, so localising the menu must also descend into
        // submenus.
        popup.getMenu().addSubMenu("_MAP_SETTINGS_TITLE").add("_MAPS_LAYER_NONE");
        LocalisationHelper.localise(popup.getMenu());
        assertEquals("Map settings", popup.getMenu().getItem(0).getTitle().toString());
        assertEquals("None", popup.getMenu().getItem(0).getSubMenu().getItem(0).getTitle().toString());
    }

    @Test
    public void manifestLanguageSetsTheLocaleAndAMissingLanguageFileLeavesKeys() {
        // The language file name comes from the manifest's first language entry instead of being
        // hard-coded.
        Manifest manifest = ContentSettings.getInstance().getBundleBuilder().buildManifest(Uri.parse("cache://manifest.json"));
        String src = manifest.getLanguages().get(0).getSrc();

        LanguageSettings.getInstance().setDefaultLanguage(context, Uri.parse("cache://languages/" + src));
        String locale = LanguageSettings.getInstance().getLanguageManager().getLocale(context);
        // The locale is the language file name without ".json"; for example, usa_en.json gives
        // usa_en.
        assertEquals(src.replace(".json", ""), locale);
        // The app takes the language code after the "_" for hazard names.
        assertEquals("en", locale.split("_")[1]);
        assertEquals("Automatic", LocalisationHelper.localise("_SETTINGS_LANGUAGE_AUTOMATIC"));

        LanguageSettings.getInstance().setDefaultLanguage(context, Uri.parse("cache://languages/fra_fr.json"));
        // Pointing at a language file the bundle does not contain leaves lookups returning their
        // keys, not the previously loaded texts.
        assertEquals("_SETTINGS_LANGUAGE_AUTOMATIC", LocalisationHelper.localise("_SETTINGS_LANGUAGE_AUTOMATIC"));
    }
}
