/*
 * Turns the content JSON at a URI into model objects. build opens the URI through the settings'
 * file factory and parses it with a Gson created on first use. That Gson comes from the settings'
 * GsonBuilder plus a ClassNameFactory holding a map from JSON class names to Java classes.
 * buildApp, buildPage and buildTabbedPage are typed entry points on top of build. The map is fixed
 * at the first getGson call, so view resolvers added to the settings later are not seen. Any read
 * failure is logged and returned as null.
 */
package com.garmerex.storm.ui.lib.factory;

import android.net.Uri;

import com.garmerex.storm.UiSettings;
import com.garmerex.storm.ui.lib.resolver.ViewResolver;
import com.garmerex.storm.ui.model.App;
import com.garmerex.storm.ui.model.Model;
import com.garmerex.storm.ui.model.descriptor.PageDescriptor;
import com.garmerex.storm.ui.model.descriptor.TabbedPageDescriptor;
import com.garmerex.storm.ui.model.descriptor.VideoPageDescriptor;
import com.garmerex.storm.ui.model.descriptor.WebPageDescriptor;
import com.garmerex.storm.ui.model.page.Page;
import com.garmerex.storm.ui.model.page.TabbedPageCollection;
import com.garmerex.storm.ui.model.property.DestinationLinkProperty;
import com.garmerex.storm.ui.model.property.ExternalLinkProperty;
import com.garmerex.storm.ui.model.property.InternalLinkProperty;
import com.garmerex.storm.ui.model.property.LinkProperty;
import com.garmerex.storm.ui.model.property.ShareLinkProperty;
import com.garmerex.storm.ui.model.property.UriLinkProperty;
import com.garmerex.storm.ui.quiz.model.page.QuizPage;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * Reads content JSON into models. A models', links' or descriptors' {@code class} picks the Java
 * class: the built-in pages, links and descriptors, and each view resolver's model.
 */
public class ViewBuilder {
    private final UiSettings settings;
    /**
     * Created once by getGson and reused after that.
     */
    private Gson gson;

    public ViewBuilder(UiSettings settings) {
        this.settings = settings;
    }

    public Gson getGson() {
        if (gson == null) {
            // Several names may map to one class: "ListPage" and "GridPage" are both read as Page.
            Map<String, Class<?>> classes = new HashMap<>();
            classes.put("App", App.class);
            classes.put("ListPage", Page.class);
            classes.put("GridPage", Page.class);
            classes.put("QuizPage", QuizPage.class);
            classes.put("TabbedPageCollection", TabbedPageCollection.class);
            classes.put("Link", LinkProperty.class);
            classes.put("InternalLink", InternalLinkProperty.class);
            classes.put("ExternalLink", ExternalLinkProperty.class);
            classes.put("UriLink", UriLinkProperty.class);
            classes.put("ShareLink", ShareLinkProperty.class);
            classes.put("DestinationLink", DestinationLinkProperty.class);
            classes.put("PageDescriptor", PageDescriptor.class);
            classes.put("TabbedPageDescriptor", TabbedPageDescriptor.class);
            classes.put("VideoPageDescriptor", VideoPageDescriptor.class);
            classes.put("WebPageDescriptor", WebPageDescriptor.class);
            // Resolver entries go in after the built-ins, so a resolver key equal to a built-in
            // name replaces that mapping.
            for (Map.Entry<String, ViewResolver> entry : settings.getViewResolvers().entrySet()) {
                classes.put(entry.getKey(), entry.getValue().getModel());
            }
            gson = settings.getGsonBuilder().registerTypeAdapterFactory(new ClassNameFactory(classes)).create();
        }
        return gson;
    }

    /** The content at the URI read as the type; null when it is missing or unreadable. */
    public <T> T build(Uri uri, Type type) {
        // try-with-resources closes the stream. A null stream from the file factory skips closing
        // and gives null.
        try (InputStream in = settings.getFileFactory().loadFromUri(uri)) {
            return in == null ? null : getGson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), type);
        } catch (Exception e) {
            Timber.e(e, "Could not build %s", uri);
            return null;
        }
    }

    public App buildApp(Uri uri) {
        return build(uri, App.class);
    }

    public Page buildPage(Uri uri) {
        return build(uri, Page.class);
    }

    /** The tabbed page at the URI, or null when there is none. */
    public TabbedPageCollection buildTabbedPage(Uri uri) {
        Page page = buildPage(uri);
        // Content whose class names another page type, for example ListPage, also gives null.
        return page instanceof TabbedPageCollection ? (TabbedPageCollection) page : null;
    }

    /**
     * Reads models, links and descriptors as the class their {@code class} names, when that is a
     * subtype of the type asked for; else as the type asked for.
     */
    private static class ClassNameFactory implements TypeAdapterFactory {
        private final Map<String, Class<?>> classes;

        ClassNameFactory(Map<String, Class<?>> classes) {
            this.classes = classes;
        }

        @Override
        public <T> TypeAdapter<T> create(final Gson gson, TypeToken<T> type) {
            final Class<? super T> raw = type.getRawType();
            // Only models, links and descriptors get the class lookup. Returning null for any
            // other type lets Gson fall through to its other factories.
            if (!Model.class.isAssignableFrom(raw) && !LinkProperty.class.isAssignableFrom(raw)
                    && !PageDescriptor.class.isAssignableFrom(raw)) {
                return null;
            }
            // Passing self to getDelegateAdapter skips this factory for that type, so the adapter
            // does not call itself again.
            final TypeAdapterFactory self = this;
            // The whole element is read into a tree first, so its class field can be checked
            // before an adapter is chosen.
            final TypeAdapter<JsonElement> elements = gson.getAdapter(JsonElement.class);
            return new TypeAdapter<T>() {
                @Override
                @SuppressWarnings("unchecked")
                public void write(JsonWriter out, T value) throws IOException {
                    if (value == null) {
                        out.nullValue();
                    } else {
                        ((TypeAdapter<T>) gson.getDelegateAdapter(self, TypeToken.get(value.getClass()))).write(out, value);
                    }
                }

                @Override
                @SuppressWarnings("unchecked")
                public T read(JsonReader in) throws IOException {
                    JsonElement json = elements.read(in);
                    if (json == null || json.isJsonNull()) {
                        return null;
                    }
                    // Without a usable class name, the value is read as the type asked for.
                    Class<?> target = raw;
                    if (json.isJsonObject()) {
                        JsonObject object = json.getAsJsonObject();
                        // A class name missing from the map yields null here and falls back to the
                        // requested type.
                        Class<?> named = object.has("class") ? classes.get(object.get("class").getAsString()) : null;
                        // For example, a Page asked for with class "QuizPage" is read as QuizPage.
                        // A name that maps to a class outside the requested type is ignored.
                        if (named != null && raw.isAssignableFrom(named)) {
                            target = named;
                        }
                    }
                    // Only this one lookup skips the factory. Nested model, link or descriptor
                    // fields inside the object still come back here and get resolved by their own
                    // class names.
                    return (T) gson.getDelegateAdapter(self, TypeToken.get(target)).fromJsonTree(json);
                }
            };
        }
    }
}
