package com.garmerex.storm;

import android.content.Context;
import android.net.Uri;

import com.garmerex.storm.content.lib.Environment;
import com.garmerex.storm.content.lib.builder.BundleBuilder;
import com.garmerex.storm.content.lib.factory.FileFactory;
import com.garmerex.storm.content.lib.listener.UpdateListener;
import com.garmerex.storm.content.lib.manager.MigrationManager;
import com.garmerex.storm.content.lib.manager.UpdateManager;
import com.garmerex.storm.util.lib.resolver.Resolver;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

/**
 * Where the content bundle lives (the storage path, read through cache:// URIs), which server
 * updates it, and the managers that read, update and migrate it.
 */
@Getter
public class ContentSettings {
    /**
     * Null until a Builder's build has run; a later build replaces it.
     */
    private static ContentSettings instance;

    private String appId;
    private String contentBaseUrl;
    private String contentVersion;
    /**
     * Defaults to LIVE; the setter allows it to change after build.
     */
    @Setter private Environment contentEnvironment = Environment.LIVE;
    private UpdateListener updateListener;
    private String storagePath;
    private final Map<String, Resolver> uriResolvers = new HashMap<>();
    private FileFactory fileFactory;
    private BundleBuilder bundleBuilder;
    private UpdateManager updateManager;
    private MigrationManager migrationManager;

    public static ContentSettings getInstance() {
        return instance;
    }

    public static class Builder {
        private final Context context;
        private final ContentSettings settings = new ContentSettings();

        public Builder(Context context) {
            // Only the application context is kept, so the builder holds no activity.
            this.context = context.getApplicationContext();
        }

        public Builder appId(String appId) {
            settings.appId = appId;
            return this;
        }

        public Builder contentBaseUrl(String contentBaseUrl) {
            settings.contentBaseUrl = contentBaseUrl;
            return this;
        }

        public Builder contentVersion(String contentVersion) {
            settings.contentVersion = contentVersion;
            return this;
        }

        public Builder contentEnvironment(Environment environment) {
            settings.contentEnvironment = environment;
            return this;
        }

        public Builder updateListener(UpdateListener listener) {
            settings.updateListener = listener;
            return this;
        }

        /** Makes these the settings in use, deploying the shipped bundle on first run. */
        public ContentSettings build() {
            final File storage = new File(context.getFilesDir(), "storm");
            settings.storagePath = storage.getAbsolutePath();
            settings.uriResolvers.put("cache", new Resolver() {
                @Override
                public Uri resolveUri(Uri uri) {
                    String path = uri.getSchemeSpecificPart().replaceFirst("^/+", "");
                    return Uri.fromFile(new File(storage, path));
                }
            });
            settings.fileFactory = new FileFactory(settings.uriResolvers);
            settings.bundleBuilder = new BundleBuilder(settings.fileFactory);
            // Receives these settings before migrationManager is set and before they become the
            // instance.
            settings.updateManager = new UpdateManager(settings);
            settings.migrationManager = new MigrationManager(context.getAssets(), settings.storagePath);
            // Runs before the instance is set.
            settings.migrationManager.migrate();
            instance = settings;
            return settings;
        }
    }
}
