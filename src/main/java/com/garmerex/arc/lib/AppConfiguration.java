/*
 * Holds the one app-wide configuration object, whose initialise call builds the content, UI, quiz,
 * language and sponsorship settings and starts the app's managers. The steps run in a set order:
 * content settings come first because later builders read the cache URI resolver from
 * ContentSettings.getInstance(), quiz settings reuse the first UI event hook, and the app model is
 * loaded before the language URI is chosen from it. loadApp runs again from the content update
 * listener, refreshing the app model and the cached badge, identifier and disaster data before the
 * language reloads. Lombok's @Data supplies the field accessors.
 */
package com.garmerex.arc.lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.garmerex.alerts.manager.AlertsAPIManager;
import com.garmerex.alerts.manager.DisasterManager;
import com.garmerex.arc.controller.download.CustomFlickrSchemeHandler;
import com.garmerex.arc.hzd.BuildConfig;
import com.garmerex.arc.lib.factory.AppIntentProvider;
import com.garmerex.arc.lib.factory.LegacyViewFactory;
import com.garmerex.arc.lib.helper.ContactSchemeHelper;
import com.garmerex.arc.lib.helper.FeedbackHelper;
import com.garmerex.arc.lib.hook.AnalyticsHook;
import com.garmerex.arc.lib.manager.MapOverlayManager;
import com.garmerex.arc.lib.manager.SettingsManager;
import com.garmerex.arc.lib.manager.StormUpdateManager;
import com.garmerex.arc.lib.manager.UserManager;
import com.garmerex.arc.shelters.manager.PointsOfInterestManager;
import com.garmerex.arc.view.DividerSpec;
import com.garmerex.sharedclasses.manager.AnalyticsManager;
import com.garmerex.storm.ContentSettings;
import com.garmerex.storm.LanguageSettings;
import com.garmerex.storm.UiSettings;
import com.garmerex.storm.content.developer.lib.helper.DeveloperHelper;
import com.garmerex.storm.content.lib.Environment;
import com.garmerex.storm.content.lib.listener.UpdateListener;
import com.garmerex.storm.content.lib.manager.IdentifiersManager;
import com.garmerex.storm.content.model.Manifest;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.garmerex.storm.language.lib.processor.LanguageTextProcessor;
import com.garmerex.storm.ui.QuizSettings;
import com.garmerex.storm.ui.SponsorshipSettings;
import com.garmerex.storm.ui.data.ContentSize;
import com.garmerex.storm.ui.lib.handler.LinkHandler;
import com.garmerex.storm.ui.lib.migration.LegacyImageViewProcessor;
import com.garmerex.storm.ui.lib.processor.TextProcessor;
import com.garmerex.storm.ui.lib.provider.DefaultIntentProvider;
import com.garmerex.storm.ui.lib.spec.ChevronSpec;
import com.garmerex.storm.ui.model.App;
import com.garmerex.storm.ui.model.property.DestinationLinkProperty;
import com.garmerex.storm.ui.model.property.ExternalLinkProperty;
import com.garmerex.storm.ui.model.property.ImageProperty;
import com.garmerex.storm.ui.model.property.LinkProperty;
import com.garmerex.storm.ui.model.property.ShareLinkProperty;
import com.garmerex.storm.ui.model.property.TextProperty;
import com.garmerex.storm.ui.model.property.UriLinkProperty;
import com.garmerex.storm.ui.quiz.lib.QuizEventHook;
import com.garmerex.storm.ui.quiz.lib.manager.BadgeManager;
import com.garmerex.storm.ui.quiz.lib.provider.QuizIntentProvider;
import com.garmerex.storm.util.lib.manager.FileManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.helper.FlickrServiceHelper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import lombok.Data;

@Data
public class AppConfiguration {
    /**
     * Public and non-final, so it can be reassigned before initialise reads it to build the
     * content settings.
     */
    public static String CONTENT_BASE_URL = "https://content-api.example/";

    /**
     * Created eagerly when the class loads, so every manager field initialised below is also
     * created then, not in initialise.
     */
    private static AppConfiguration instance = new AppConfiguration();

    private AlertsAPIManager alertsAPI = AlertsAPIManager.getInstance();

    private AnalyticsManager analyticsManager = new AnalyticsManager();

    private DisasterManager disasterManager = DisasterManager.getInstance();

    private MapOverlayManager mapOverlayManager = new MapOverlayManager();

    private SettingsManager settingsManager = new SettingsManager();

    /**
     * This and the three settings fields below stay null until initialise assigns them, so their
     * getters return null before then.
     */
    private ContentSettings stormContentSettings;

    private LanguageSettings stormLanguageSettings;

    private QuizSettings stormQuizSettings;

    private UiSettings stormUiSettings;

    private StormUpdateManager stormUpdateManager = new StormUpdateManager();

    /**
     * Field initialisers run in declaration order, so alertsAPI is already set when it is passed
     * here.
     */
    private UserManager userManager = new UserManager(alertsAPI);

    private FileManager fileManager = FileManager.getInstance();

    public static AppConfiguration getInstance() {
        return instance;
    }

    /**
     * Delegates to the UI settings, so it works only after initialise has built them; before that
     * stormUiSettings is null and the call throws a NullPointerException.
     */
    public ImageLoader getImageLoader() {
        return stormUiSettings.getImageLoader();
    }

    public void initialise(final Context context) {
        analyticsManager.initialise(context);

        // Built before any step that calls ContentSettings.getInstance(), since the UI and
        // language builders and loadApp all read from it.
        stormContentSettings = new ContentSettings.Builder(context)
                .appId("ARC_STORM-1-18")
                .contentBaseUrl(CONTENT_BASE_URL)
                .contentVersion("v1.5")
                .contentEnvironment(Environment.LIVE)
                .updateListener(new UpdateListener() {
                    @Override
                    public void onUpdateDownloaded() {
                        loadApp(context);
                        LanguageSettings.getInstance().reloadLanguage(context);
                    }
                })

                .build();

        DeveloperHelper.wrapSettings(context, ContentSettings.getInstance());

        stormUiSettings = new UiSettings.Builder(context)
                .contentSize(ContentSize.XLARGE)
                .textProcessor(new TextProcessor() {
                    @Override
                    public String process(TextProperty targetProperty) {
                        // The base processor runs first and its output is passed through
                        // LanguageTextProcessor, so localisation applies to the already processed
                        // text.
                        return new LanguageTextProcessor().process(super.process(targetProperty));
                    }
                })
                .setIntentProvider(
                        new AppIntentProvider(),
                        new QuizIntentProvider(),
                        new DefaultIntentProvider()
                )
                .registerEventHook(new AnalyticsHook())
                .registerType(new TypeToken<ArrayList<ImageProperty>>() {}.getType(), new LegacyImageViewProcessor())
                .registerUriResolver("cache", ContentSettings.getInstance().getUriResolvers().get("cache"))
                .registerViewResolver(LegacyViewFactory.getLegacyViewResolvers())
                .dividerSpec(new DividerSpec())
                .chevronSpec(ChevronSpec.standardChevronSpec())
                .linkHandler(new LinkHandler() {
                    @Override
                    public void handleLink(Context context, LinkProperty property) {
                        // Feedback destinations open FeedbackHelper and return early, so the
                        // default handler never sees them.
                        if (property instanceof DestinationLinkProperty && property.getDestination().contains("zendesk_app_feedback")) {
                            FeedbackHelper.launchFeedbackOrMessage(context, null, userManager.getUser());
                            return;
                        } else if (property instanceof ShareLinkProperty || (property instanceof UriLinkProperty && !property.getDestination().startsWith("tel://"))) {
                            createOpeningLinkInBrowserToast(context);
                        } else if (property instanceof ExternalLinkProperty) {
                            ExternalLinkProperty externalLinkProperty = (ExternalLinkProperty) property;
                            // Videos are not opened in the browser, so no toast for them
                            if (!isYoutubeVideo(Uri.parse(externalLinkProperty.getDestination()))
                                    && !isVideo(Uri.parse(externalLinkProperty.getDestination()))) {
                                createOpeningLinkInBrowserToast(context);
                            }
                        }
                        // Every link except the feedback one ends up here after any toast, so the
                        // toast is shown before the default handling runs.
                        super.handleLink(context, property);
                    }
                })
                .youtubeApiKey(null)
                .build();

        // Both image caches are emptied on each initialise, so images saved by earlier runs are
        // not reused.
        stormUiSettings.getImageLoader().clearDiskCache();
        stormUiSettings.getImageLoader().clearMemoryCache();

        // Casts the first registered event hook to QuizEventHook; AnalyticsHook is the only hook
        // registered above, so it must implement QuizEventHook or this throws a
        // ClassCastException.
        stormQuizSettings = new QuizSettings.Builder(stormUiSettings)
                .registerEventHook((QuizEventHook) stormUiSettings.getEventHooks().get(0))
                .skipIntentProvider(true)
                .build();

        // The app model is loaded before the language is picked, because getLanguageUri reads
        // stormUiSettings.getApp() for the device-language and app-pack branches.
        loadApp(context);

        // Uses the same cache resolver as the UI settings, so language URIs with the cache scheme
        // resolve the same way.
        stormLanguageSettings = new LanguageSettings.Builder(context)
                .registerUriResolver("cache", ContentSettings.getInstance().getUriResolvers().get("cache"))
                .languageUri(getLanguageUri(context))
                .build();

        SponsorshipSettings.Builder sponsorshipBuilder = new SponsorshipSettings.Builder(stormUiSettings);
        sponsorshipBuilder.sponsorshipUri(Uri.parse("cache://data/sponsorship.json")).build();

        // Managers start only after all settings exist, since they may read content through them.
        mapOverlayManager.initialise(context);

        userManager.initialise(context);

        PointsOfInterestManager.getInstance().initialise(context, null);
        PointsOfInterestManager.getInstance().setManagingShelters(true);

        initialiseFlickr();

        // Starts one background thread that first checks after one minute, then waits five minutes
        // after each run ends. It syncs only when the user manager is initialised and has unsynced
        // locations. Each call to initialise starts another such scheduler, and an exception
        // thrown from run stops all later runs.
        Executors.newSingleThreadScheduledExecutor().scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                if (userManager.isInitialised() && !userManager.areLocationsSyncedWithServer()) {
                    userManager.syncToServer();
                }
            }
        }, 1, 5, TimeUnit.MINUTES);
    }

    @Deprecated
    private void loadApp(Context context) {
        // Reads the cached app.json; on failure the previous app model is kept, a non-fatal error
        // goes to Crashlytics, and the data files below are still loaded.
        App app = stormUiSettings.getViewBuilder().buildApp(Uri.parse("cache://app.json"));
        if (app != null) {
            stormUiSettings.setApp(app);
        } else {
            FirebaseCrashlytics.getInstance().recordException(new IllegalStateException("Could not load app.json"));
        }

        BadgeManager.getInstance().loadBadges(Uri.parse("cache://data/badges.json"));

        IdentifiersManager.getInstance().loadApps(Uri.parse("cache://data/identifiers.json"));

        // The disasters file is opened through the content file factory and the stream is handed
        // straight to the disaster manager for parsing.
        final InputStream disastersStream = ContentSettings.getInstance().getFileFactory().loadFromUri(Uri.parse("cache://data/disasters.json"));
        disasterManager.parse(disastersStream);
    }

    /**
     * Identifies which language is required.
     */
    @Deprecated
    public Uri getLanguageUri(Context context) {
        // Checks in order: a manifest language matching the device language, then the app's pack,
        // then the first manifest language; a saved "locale" preference then overrides whichever
        // was found. Returns null when none of these apply.
        Uri languageUri = null;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        App app = stormUiSettings.getApp();
        if (app != null) {
            // use phone language
            String deviceLanguage = context.getResources().getConfiguration().locale.getLanguage();
            Manifest manifest = ContentSettings.getInstance().getBundleBuilder().buildManifest(Uri.parse("cache://manifest.json"));
            if (manifest != null) {
                for (Manifest.FileDescriptor descriptor : manifest.getLanguages()) {
                    // Needs "_" plus the language plus ".json" in the name, so device "fr" matches
                    // "app_fr.json"; the loop does not stop, so the last match wins.
                    if (descriptor.getSrc().contains("_" + deviceLanguage + ".json")) {
                        languageUri = Uri.parse("cache://languages/"+descriptor.getSrc());
                    }
                }
            }
        }

        if (languageUri == null) {
            // Reached when no device-language match was found, including when the manifest could
            // not be built.
            if (stormUiSettings.getApp() != null && !TextUtils.isEmpty(stormUiSettings.getApp().getPack())){
                // no matching language, use app default pack instead
                languageUri = Uri.parse("cache:" + stormUiSettings.getApp().getPack());
            } else {
                Manifest manifest = ContentSettings.getInstance().getBundleBuilder().buildManifest(Uri.parse("cache://manifest.json"));
                if (manifest != null) {
                    // Falls back to the first language listed in the manifest.
                    languageUri = Uri.parse("cache://languages/"+manifest.getLanguages().get(0).getSrc());
                }
            }
        }

        if (preferences.contains("locale")){
            // user has language preference, use it
            languageUri = Uri.parse("cache://languages/" + preferences.getString("locale", "").toLowerCase(Locale.US) + ".json");
        }

        return languageUri;
    }

    private void initialiseFlickr(){
        // Lets the image loader resolve "contact" and "flickr" URIs through these handlers.
        stormUiSettings.getImageLoader().registerSchemeHandler("contact", new ContactSchemeHelper());
        stormUiSettings.getImageLoader().registerSchemeHandler("flickr", new CustomFlickrSchemeHandler());
        // Picks one of the build-config keys at random on each initialise; the array must not be
        // empty, or nextInt throws an IllegalArgumentException.
        String flickrApiKey = BuildConfig.FLICKR_API_KEYS[new Random().nextInt(BuildConfig.FLICKR_API_KEYS.length)];
        FlickrServiceHelper.setApiKey(flickrApiKey);
        FlickrServiceHelper.setGroupId("1463451@N25");
    }

    /**
     * Helper method to create a toast that informs the user that the link is opening in the
     * browser
     */
    public static void createOpeningLinkInBrowserToast(Context context) {
        // Static, so the link handler and other callers can show it without the configuration
        // instance; the text is looked up by localisation key.
        Toast.makeText(context, LocalisationHelper.localise("_OPENING_LINK_IN_BROWSER"), Toast.LENGTH_SHORT).show();
    }
}
