/*
 * Holds display configuration for content as a single instance published by Builder.build. The
 * constructor seeds the view resolvers from each LegacyViews entry, keyed by its name, and
 * registerViewResolver can then add entries or overwrite them. build falls back to the default
 * intent provider when none was set and makes a file factory over the registered URI resolvers. It
 * also registers an image loader scheme handler for each resolver scheme, streaming through that
 * factory. Only after that does it create the view builder and intent factory, which receive the
 * whole settings object. build returns the builder's own settings object, so builder calls made
 * after build still change the instance in use.
 */
package com.garmerex.storm;

import android.content.Context;
import android.net.Uri;

import com.garmerex.storm.content.lib.factory.FileFactory;
import com.garmerex.storm.ui.data.ContentSize;
import com.garmerex.storm.ui.lib.EventHook;
import com.garmerex.storm.ui.lib.factory.IntentFactory;
import com.garmerex.storm.ui.lib.factory.ViewBuilder;
import com.garmerex.storm.ui.lib.handler.LinkHandler;
import com.garmerex.storm.ui.lib.migration.LegacyViews;
import com.garmerex.storm.ui.lib.processor.TextProcessor;
import com.garmerex.storm.ui.lib.provider.DefaultIntentProvider;
import com.garmerex.storm.ui.lib.provider.IntentProvider;
import com.garmerex.storm.ui.lib.resolver.DefaultViewResolver;
import com.garmerex.storm.ui.lib.resolver.ViewResolver;
import com.garmerex.storm.ui.lib.spec.ChevronSpec;
import com.garmerex.storm.ui.lib.spec.DividerSpec;
import com.garmerex.storm.ui.model.App;
import com.garmerex.storm.util.lib.resolver.Resolver;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.handlers.SchemeHandler;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * How content is shown: the view resolvers (JSON class name to model and view), the intent
 * providers (page to screen), text processing, link handling and event hooks. Made once by
 * {@link Builder#build()}, then reached through {@link #getInstance()}.
 */
@Getter
public class UiSettings {
    /**
     * Null until build runs; each build replaces it.
     */
    private static UiSettings instance;

    private final Context context;
    private ContentSize contentSize = ContentSize.NORMAL;
    private TextProcessor textProcessor = new TextProcessor();
    /**
     * Kept in the order given to setIntentProvider.
     */
    private final List<IntentProvider> intentProviders = new ArrayList<>();
    private final List<EventHook> eventHooks = new ArrayList<>();
    private final Map<String, Resolver> uriResolvers = new HashMap<>();
    private final Map<String, ViewResolver> viewResolvers = new HashMap<>();
    /**
     * Collects the adapters from registerType and is exposed through the generated getter.
     */
    private final GsonBuilder gsonBuilder = new GsonBuilder();
    private DividerSpec dividerSpec;
    private ChevronSpec chevronSpec = ChevronSpec.standardChevronSpec();
    private LinkHandler linkHandler = new LinkHandler();
    private String youtubeApiKey;
    private FileFactory fileFactory;
    private ViewBuilder viewBuilder;
    private IntentFactory intentFactory;
    @Setter
    private App app;

    private UiSettings(Context context) {
        this.context = context;
        // Legacy entries go in first, so a resolver registered later under the same name replaces
        // them.
        for (LegacyViews view : LegacyViews.values()) {
            viewResolvers.put(view.name(), new DefaultViewResolver(view.getModel(), view.getHolder()));
        }
    }

    public static UiSettings getInstance() {
        return instance;
    }

    /**
     * Returns the image loader's shared singleton, so the scheme handlers registered in build
     * apply to every user of it.
     */
    public ImageLoader getImageLoader() {
        return ImageLoader.getInstance();
    }

    public static class Builder {
        private final UiSettings settings;

        public Builder(Context context) {
            // Only the application context is kept, so the settings hold no activity.
            settings = new UiSettings(context.getApplicationContext());
        }

        public Builder contentSize(ContentSize contentSize) {
            settings.contentSize = contentSize;
            return this;
        }

        public Builder textProcessor(TextProcessor textProcessor) {
            settings.textProcessor = textProcessor;
            return this;
        }

        /** The providers asked, in this order, for the screen of a page. */
        public Builder setIntentProvider(IntentProvider... providers) {
            // Clears first, so only the providers from the last call are kept; a call with no
            // arguments leaves the list empty until build adds the default.
            settings.intentProviders.clear();
            settings.intentProviders.addAll(Arrays.asList(providers));
            return this;
        }

        public Builder registerEventHook(EventHook hook) {
            settings.eventHooks.add(hook);
            return this;
        }

        /** A Gson type adapter (serializer, deserializer or TypeAdapter) used when reading content. */
        public Builder registerType(Type type, Object typeAdapter) {
            // Passed straight to Gson's registerTypeAdapter, which throws IllegalArgumentException
            // for an object of any other kind.
            settings.gsonBuilder.registerTypeAdapter(type, typeAdapter);
            return this;
        }

        public Builder registerUriResolver(String scheme, Resolver resolver) {
            // A second resolver for the same scheme replaces the first.
            settings.uriResolvers.put(scheme, resolver);
            return this;
        }

        public Builder registerViewResolver(Map<String, ViewResolver> resolvers) {
            settings.viewResolvers.putAll(resolvers);
            return this;
        }

        public Builder dividerSpec(DividerSpec dividerSpec) {
            settings.dividerSpec = dividerSpec;
            return this;
        }

        public Builder chevronSpec(ChevronSpec chevronSpec) {
            settings.chevronSpec = chevronSpec;
            return this;
        }

        public Builder linkHandler(LinkHandler linkHandler) {
            settings.linkHandler = linkHandler;
            return this;
        }

        public Builder youtubeApiKey(String youtubeApiKey) {
            settings.youtubeApiKey = youtubeApiKey;
            return this;
        }

        public UiSettings build() {
            // The default provider is added only when setIntentProvider was never called or was
            // called with nothing.
            if (settings.intentProviders.isEmpty()) {
                settings.intentProviders.add(new DefaultIntentProvider());
            }
            // Built from the resolvers registered by this point; resolvers registered through the
            // builder after build get no image scheme handler.
            settings.fileFactory = new FileFactory(settings.uriResolvers);
            // Each registered scheme gets a handler, so images with that scheme load through the
            // same resolvers as content files.
            for (String scheme : settings.uriResolvers.keySet()) {
                settings.getImageLoader().registerSchemeHandler(scheme, new SchemeHandler() {
                    @Override
                    public InputStream getStreamForPath(Context context, String uri, Object extra, int width, int height) {
                        // width, height and extra are ignored; the file factory supplies the whole
                        // stream.
                        return settings.fileFactory.loadFromUri(Uri.parse(uri));
                    }
                });
            }
            // Created after the file factory and intent providers are in place, with the whole
            // settings object passed in.
            settings.viewBuilder = new ViewBuilder(settings);
            settings.intentFactory = new IntentFactory(settings);
            // Set only at the end of build.
            instance = settings;
            return settings;
        }
    }
}
