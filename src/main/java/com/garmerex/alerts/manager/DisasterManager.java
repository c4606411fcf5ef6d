/*
 * Holds the disaster catalogue parsed from JSON text or a stream and answers lookups over it
 * through one shared instance. Each parse replaces the stored array, and every lookup reads that
 * array, so parse must run first. Before then most lookups return null, while
 * getDisasterForEventId and getAllEventIds throw a NullPointerException. A custom deserializer
 * gives each event configuration's properties the concrete type named by its "type" field.
 */
package com.garmerex.alerts.manager;

import com.garmerex.alerts.model.disaster.Disaster;
import com.garmerex.alerts.model.disaster.DisasterConfiguration;
import com.garmerex.alerts.model.disaster.DisasterEvent;
import com.garmerex.alerts.model.disaster.DisasterEventConfiguration;
import com.garmerex.alerts.model.disaster.property.BooleanConfigurationProperty;
import com.garmerex.alerts.model.disaster.property.SliderConfigurationProperty;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class DisasterManager {


    private static DisasterManager instance;
    /**
     * Latest parse result; null until parse runs and replaced wholesale by each later call.
     */
    private Disaster[] disasters;

    public static DisasterManager getInstance() {
        if (instance == null) {
            synchronized (DisasterManager.class) {
                if (instance == null) {
                    instance = new DisasterManager();
                }
            }
        }

        return instance;
    }

    public DisasterManager() {
    }

    public Disaster[] getDisasters() {
        return disasters;
    }

    public Disaster[] parse(String json) {
        Gson gson = getGsonParser();
        disasters = gson.fromJson(json, Disaster[].class);
        return disasters;
    }

    /**
     * Builds a new Gson on every call with the configuration adapter registered.
     */
    protected Gson getGsonParser() {
        return new GsonBuilder().registerTypeAdapter(DisasterEventConfiguration.class, new JsonDeserializer<DisasterEventConfiguration>() {
            @Override
            public DisasterEventConfiguration deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                // A plain Gson decodes the base fields; using the context for the same type would
                // call this adapter again without end. A missing "type" makes the equals calls
                // below throw.
                DisasterEventConfiguration config = new Gson().fromJson(json, DisasterEventConfiguration.class);

                if (config.getType().equals("slider")) {
                    JsonObject object = json.getAsJsonObject();
                    // The context decodes properties so nested types also pass through the
                    // registered adapters; types other than "slider" or "boolean" keep the plain
                    // decoding.
                    config.setProperties((SliderConfigurationProperty) context.deserialize(object.get("properties"), SliderConfigurationProperty.class));
                } else if (config.getType().equals("boolean")) {
                    JsonObject object = json.getAsJsonObject();
                    config.setProperties((BooleanConfigurationProperty) context.deserialize(object.get("properties"), BooleanConfigurationProperty.class));
                }

                return config;
            }
        }).create();
    }

    public Disaster[] parse(InputStream stream) {
        Gson gson = getGsonParser();
        // The reader uses the platform default charset, and the stream is not closed here.
        disasters = gson.fromJson(new InputStreamReader(stream), Disaster[].class);
        return disasters;
    }

    public DisasterEvent[] getEventsForDisaster(Disaster disaster) {
        return getEventsForDisaster(disaster.getId());
    }

    public DisasterEvent[] getEventsForDisaster(int disasterId) {
        if (disasters != null) {
            // An empty catalogue returns null, the same as an unknown id.
            if (disasters.length == 0) {
                return null;
            }

            // The first disaster with the id wins, so a later duplicate is never reached.
            for (Disaster disaster : disasters) {
                if (disaster.getId() == disasterId) {
                    return disaster.getEvents();
                }
            }
        }

        return null;
    }

    public DisasterEvent getEventForDisaster(int disasterId, int eventId) {
        DisasterEvent[] events = getEventsForDisaster(disasterId);

        if (events != null) {
            for (DisasterEvent event : events) {
                if (event.getId() == eventId) {
                    return event;
                }
            }
        }

        return null;
    }

    public DisasterConfiguration getSettingsForDisasterEvent(DisasterEvent event) {
        return getSettingsForDisasterEvent(event.getId());
    }

    public DisasterConfiguration getSettingsForDisasterEvent(int eventId) {
        if (disasters != null) {
            if (disasters.length == 0) {
                return null;
            }

            for (Disaster disaster : disasters) {
                // Null entries are skipped here, but a disaster whose events array is null still
                // throws.
                if (disaster != null) {
                    for (DisasterEvent event : disaster.getEvents()) {
                        if (event.getId() == eventId) {
                            return event.getConfig();
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns the first disaster whose id lookup finds the event.
     */
    public Disaster getDisasterForEventId(int eventId) {
        for (Disaster disaster : getDisasters()) {
            DisasterEvent event = getEventForDisaster(disaster.getId(), eventId);

            if (event != null) {
                return disaster;
            }
        }

        return null;
    }

    /**
     * Flattens the event ids in catalogue order; duplicate ids are kept, and an empty catalogue
     * gives an empty list.
     */
    public List<Integer> getAllEventIds() {
        List<Integer> ids = new ArrayList<>();
        for (Disaster disaster : disasters) {
            for (DisasterEvent event : disaster.getEvents()) {
                ids.add(event.getId());
            }
        }
        return ids;
    }
}
