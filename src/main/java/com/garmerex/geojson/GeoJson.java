/*
 * Plugs GeoJSON handling into Gson. A factory claims every GeoJsonObject subtype and adds or reads
 * the "type" member, while a position adapter maps LngLatAlt to and from number arrays. On write,
 * Gson's next adapter for the runtime class serializes the object, and its members are copied
 * after a "type" set to the simple class name. On read, the "type" string picks the concrete
 * class, which the next adapter then fills from the same tree. getGson lazily builds one shared
 * Gson with both adapters, or callers can register them on their own builder.
 */
package com.garmerex.geojson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Map;

/**
 * Gson adapters for GeoJSON: shapes are read and written by their "type" member, positions as
 * [lng, lat(, alt)] arrays.
 */
public class GeoJson {
	private static Gson gson;

	public static void registerAdapters(GsonBuilder builder) {
		builder.registerTypeAdapterFactory(new ObjectFactory());
		// nullSafe lets JSON null and null values pass through without reaching read or write.
		builder.registerTypeAdapter(LngLatAlt.class, new PositionAdapter().nullSafe());
	}

	public static Gson getGson() {
		// Built on the first call and reused afterwards.
		if (gson == null) {
			GsonBuilder builder = new GsonBuilder();
			registerAdapters(builder);
			gson = builder.create();
		}
		return gson;
	}

	private static Class<? extends GeoJsonObject> classFor(String type) {
		switch (type) {
			case "Point": return Point.class;
			case "Circle": return Circle.class;
			case "Polygon": return Polygon.class;
			case "MultiPolygon": return MultiPolygon.class;
			case "Feature": return Feature.class;
			case "FeatureCollection": return FeatureCollection.class;
			default: return null;
		}
	}

	private static class ObjectFactory implements TypeAdapterFactory {
		@Override
		@SuppressWarnings("unchecked")
		public <T> TypeAdapter<T> create(final Gson gson, final TypeToken<T> type) {
			// Returning null tells Gson this factory does not handle the type, so non-GeoJSON
			// types fall through to other adapters.
			if (!GeoJsonObject.class.isAssignableFrom(type.getRawType())) return null;
			final ObjectFactory factory = this;

			return (TypeAdapter<T>) new TypeAdapter<GeoJsonObject>() {
				@Override
				public void write(JsonWriter out, GeoJsonObject value) throws IOException {
					if (value == null) {
						out.nullValue();
						return;
					}
					// getDelegateAdapter skips this factory, so the delegate serializes fields
					// reflectively instead of recursing back into this write.
					TypeAdapter<GeoJsonObject> delegate = (TypeAdapter<GeoJsonObject>) gson.getDelegateAdapter(factory, TypeToken.get(value.getClass()));
					JsonObject object = new JsonObject();
					// Goes in before the delegate's members, so "type" is written first.
					object.addProperty("type", value.getClass().getSimpleName());
					for (Map.Entry<String, JsonElement> entry : delegate.toJsonTree(value).getAsJsonObject().entrySet()) {
						object.add(entry.getKey(), entry.getValue());
					}
					gson.toJson(object, out);
				}

				// An unknown or missing "type" reads as null.
				@Override
				public GeoJsonObject read(JsonReader in) throws IOException {
					JsonElement json = JsonParser.parseReader(in);
					if (!json.isJsonObject() || !json.getAsJsonObject().has("type")) return null;
					Class<? extends GeoJsonObject> clazz = classFor(json.getAsJsonObject().get("type").getAsString());
					// The class must also fit the requested type: "Point" read where a Polygon is
					// expected gives null, while "Circle" read as a Point is accepted because
					// Circle extends Point.
					if (clazz == null || !type.getRawType().isAssignableFrom(clazz)) return null;
					return gson.getDelegateAdapter(factory, TypeToken.get(clazz)).fromJsonTree(json);
				}
			};
		}
	}

	private static class PositionAdapter extends TypeAdapter<LngLatAlt> {
		@Override
		public void write(JsonWriter out, LngLatAlt value) throws IOException {
			out.beginArray().value(value.getLongitude()).value(value.getLatitude());
			// NaN marks a missing altitude, so such a position is written as [lng, lat] with no
			// third number.
			if (!Double.isNaN(value.getAltitude())) out.value(value.getAltitude());
			out.endArray();
		}

		@Override
		public LngLatAlt read(JsonReader in) throws IOException {
			in.beginArray();
			// Longitude comes first, then latitude, matching GeoJSON order.
			LngLatAlt position = new LngLatAlt(in.nextDouble(), in.nextDouble());
			// A third number becomes the altitude; any further elements are skipped so that
			// endArray finds the close of the array.
			if (in.peek() == JsonToken.NUMBER) position.setAltitude(in.nextDouble());
			while (in.hasNext()) in.skipValue();
			in.endArray();
			return position;
		}
	}
}
