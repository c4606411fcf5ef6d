/*
 * Checks that the view builder turns page JSON into models of the declared classes, including the
 * kind of each link property. It checks how StormListAdapter flattens those models into rows. It
 * checks tabbed page parsing, and that a non-tabbed or missing page gives null. The second test
 * reads image properties in both accepted forms and checks which rendition ImageHelper picks for a
 * requested size.
 */
package com.garmerex.storm.ui.lib.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.StormBundle;
import com.garmerex.storm.ui.lib.adapter.StormListAdapter;
import com.garmerex.storm.ui.lib.helper.ImageHelper;
import com.garmerex.storm.ui.model.Model;
import com.garmerex.storm.ui.model.list.List;
import com.garmerex.storm.ui.model.list.ListItem;
import com.garmerex.storm.ui.model.list.NativeListItem;
import com.garmerex.storm.ui.model.list.collection.AppCollectionItem;
import com.garmerex.storm.ui.model.page.Page;
import com.garmerex.storm.ui.model.page.TabbedPageCollection;
import com.garmerex.storm.ui.model.property.DestinationLinkProperty;
import com.garmerex.storm.ui.model.property.ImageProperty;
import com.garmerex.storm.ui.model.property.InternalLinkProperty;
import com.garmerex.storm.ui.model.property.ShareLinkProperty;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewBuilderTest {
    private UiSettings settings;

    @Before
    public void loadBundle() {
        settings = StormBundle.load(RuntimeEnvironment.getApplication());
    }

    @Test
    public void pageJsonBuildsModelsOfItsClassesAndRowsWithAViewEach() {
        Page page = settings.getViewBuilder().buildPage(Uri.parse("cache://pages/info.json"));
        // The imported List here is the UI model class, which is why java.util.List is written out
        // in full below.
        List list = (List) page.getChildren().get(0);
        assertTrue(list.getChildren().get(0) instanceof NativeListItem);
        ListItem help = (ListItem) list.getChildren().get(1);
        assertTrue(help.getLink() instanceof InternalLinkProperty);
        assertEquals("cache://pages/alert_help_android.json", help.getLink().getDestination());
        assertTrue(((ListItem) list.getChildren().get(3)).getLink() instanceof DestinationLinkProperty);
        assertTrue(((ListItem) list.getChildren().get(4)).getLink() instanceof ShareLinkProperty);
        // The second child list holds an app cell identified by another app's id.
        assertEquals("ARC-FIRSTAID-US", ((AppCollectionItem) ((List) page.getChildren().get(1)).getChildren().get(0)).getIdentifier());

        // Lists lay out flat behind their header; the native item and the app cell have no stock view.
        java.util.List<Model> rows = new StormListAdapter(settings, page.getChildren()).getModels();
        // Six rows means the first list gives its header plus children 1 to 4 (index 0 is the
        // native item), and the second list gives only its header because its app cell has no
        // view.
        assertEquals(6, rows.size());
        assertTrue(rows.get(0) instanceof List.ListHeader);
        assertEquals(help, rows.get(1));
        assertTrue(rows.get(5) instanceof List.ListHeader);

        // The app's vector URI points at the tabbed root page.
        TabbedPageCollection tabs = settings.getViewBuilder().buildTabbedPage(Uri.parse(settings.getApp().getVector()));
        assertEquals("app://native/pages/hub", tabs.getPages().get(0).getSrc());
        // Processing the second tab's title yields the key itself.
        assertEquals("_TAB_MAPS", settings.getTextProcessor().process(tabs.getPages().get(1).getTabBarItem().getTitle()));
        // A plain page is not a tabbed page and builds to null.
        assertNull(settings.getViewBuilder().buildTabbedPage(Uri.parse("cache://pages/info.json")));
        // A missing page file builds to null instead of throwing.
        assertNull(settings.getViewBuilder().buildPage(Uri.parse("cache://pages/missing.json")));
    }

    @Test
    public void imagesReadInEveryFormAndTheFittingRenditionIsPicked() {
        // The object form maps density keys to sources; both renditions end up in the list.
        ArrayList<ImageProperty> images = settings.getViewBuilder().getGson().fromJson(
                "{\"src\": {\"x1.0\": \"cache://a.png\", \"x2.0\": \"cache://b.png\"}}",
                new TypeToken<ArrayList<ImageProperty>>() {}.getType());
        // A 60 by 60 request picks the x2.0 rendition, a 40 by 40 request picks x1.0, and a far
        // larger request still gets x2.0.
        assertEquals("cache://b.png", ImageHelper.getImageSrc(images, 60, 60));
        assertEquals("cache://a.png", ImageHelper.getImageSrc(images, 40, 40));
        assertEquals("cache://b.png", ImageHelper.getImageSrc(images, 500, 500));
        // A bare string reads as a single image.
        ArrayList<ImageProperty> plain = settings.getViewBuilder().getGson().fromJson("\"cache://c.png\"",
                new TypeToken<ArrayList<ImageProperty>>() {}.getType());
        assertEquals("cache://c.png", ImageHelper.getImageSrc(plain, 10, 10));
        // A null image list yields a null source.
        assertNull(ImageHelper.getImageSrc(null, 10, 10));
    }
}
