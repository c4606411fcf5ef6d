/*
 * Downloads a gzipped tar archive for a shake map identified by ID, parses the first extracted
 * file as GeoJSON, and draws its MultiPolygon features as filled polygons. setShakemapId must be
 * called before getData, because it builds the download URL. getData sets isFetching while the
 * request is running and reports failure whenever no GeoJSON object was parsed. populateMap reads
 * the stored object and returns bounds that cover every polygon drawn.
 */
package com.garmerex.arc.controller.adapter.map;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;

import com.garmerex.geojson.Feature;
import com.garmerex.geojson.FeatureCollection;
import com.garmerex.geojson.GeoJson;
import com.garmerex.geojson.GeoJsonObject;
import com.garmerex.geojson.MultiPolygon;
import com.garmerex.maps.util.GeoJsonMapUtils;
import com.garmerex.maps.util.MapBoundsBuilder;
import com.garmerex.storm.content.lib.handler.GZIPTarCacheResponseHandler;
import com.garmerex.util.mapoverlays.overlays.MapOverlayAdapter;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.gson.GsonBuilder;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import net.callumtaylor.asynchttp.AsyncHttpClient;

public class ShakeMapOverlayAdapter implements MapOverlayAdapter
{
	/**
	 * The %s placeholder receives the shake map ID in setShakemapId.
	 */
	public static String SHAKEMAP_URL = "https://s3.amazonaws.com/alerts.api.example/shakemaps/%s.tar.gz";

	private String shakeMapUrl;
	private GeoJsonObject shakeMap;

	/**
	 * True from the start of getData until onFinish runs.
	 */
	private boolean isFetching = false;

	public String getShakeMapUrl ()
	{
		return shakeMapUrl;
	}

	public boolean isFetching ()
	{
		return isFetching;
	}

	@Override
	public Object getObjectForMarker (Marker marker)
	{
		return null;
	}

	@Override
	public boolean isEmpty ()
	{
		// Null until a download parses successfully, and set back to null at the start of each
		// successful response.
		return shakeMap == null;
	}

	public void setShakemapId (String id)
	{
		shakeMapUrl = String.format(SHAKEMAP_URL, id);
	}

	@Override
	public LatLngBounds populateMap (Context context, GoogleMap googleMap)
	{
		// With nothing loaded, null is returned instead of bounds.
		if (isEmpty())
			return null;

		MapBoundsBuilder bounds = new MapBoundsBuilder();
		if (shakeMap instanceof FeatureCollection)
		{
			// Get all the polygons from the features
			for (Feature feature : ((FeatureCollection) shakeMap).getFeatures())
			{
				if (feature.getGeometry() instanceof MultiPolygon)
				{
					// A fill of 0 means no fill is set, so the polygon keeps the default fill from
					// PolygonOptions.
					int fillColor = 0;
					int strokeColor = 0xFF7F7F7F;

					if (feature.getProperties() != null && feature.getProperties().containsKey("fill"))
					{
						String hexColour = String.valueOf(feature.getProperties().get("fill"));
						fillColor = Color.parseColor(hexColour);
						// Color.parseColor accepts #RRGGBB (7 characters) or #AARRGGBB (9); a
						// shorter string has its alpha replaced with 0xBE, so "#FF0000" becomes
						// 0xBEFF0000.
						if (hexColour.length() < 9)
						{
							fillColor = 0xBE000000 | (fillColor & 0x00FFFFFF);
						}
						int solidColour = 0xFF000000 | (fillColor & 0x00FFFFFF);
						float[] hsv = new float[3];
						Color.colorToHSV(solidColour, hsv);
						// The outline uses the fill colour at full opacity with its HSV value
						// scaled by 0.75; for "#FF0000" the value drops from 1.0 to 0.75, giving a
						// darker red.
						hsv[2] *= 0.75;
						strokeColor = Color.HSVToColor(hsv);
					}

					// Convert each MultiPolygon to a number of PolygonOptions
					PolygonOptions[] polygons = GeoJsonMapUtils.toGmsModel((MultiPolygon) feature.getGeometry());
					for (PolygonOptions options : polygons)
					{
						if (fillColor != 0)
						{
							options.fillColor(fillColor);
						}

						// Add the polygon to the map
						options.strokeWidth(4.0f);
						options.strokeColor(strokeColor);

						googleMap.addPolygon(options);
						bounds.include(options);
					}
				}
			}
		}

		return bounds.build();
	}

	@Override
	public void getData (Context context, final OnDataUpdateListener listener)
	{
		isFetching = true;

		// The current time is appended to the directory name, so each download extracts into its
		// own folder under the cache directory.
		File cache = new File(context.getCacheDir().getAbsolutePath() + "/" + "shakemap" + System.currentTimeMillis());
		cache.mkdir();
		new AsyncHttpClient(shakeMapUrl).get(new GZIPTarCacheResponseHandler(cache.getAbsolutePath())
		{
			@Override
			public void onSuccess ()
			{
				// Runs before getExtractedFiles is read.
				super.onSuccess();

				// Reset the shakemap regardless
				shakeMap = null;

				if (getExtractedFiles().isEmpty())
				{
					Log.e("3SC", "No extracted files were found");
					return;
				}

				GsonBuilder gsonBuilder = new GsonBuilder();
				GeoJson.registerAdapters(gsonBuilder);

				try
				{
					// Only the first extracted file is read; any others in the archive are
					// ignored.
					String extractedFile = getExtractedFiles().iterator().next();
					Log.d("3SC", "Read extracted file at: " + extractedFile);

					byte[] buffer = new byte[8192];
					BufferedInputStream bis = new BufferedInputStream(new FileInputStream(extractedFile), 8192);

					ByteArrayOutputStream br = new ByteArrayOutputStream(8192);

					int size;
					while ((size = bis.read(buffer)) != -1)
					{
						// The bytes are decoded once, whole, so no character is split between reads.
						br.write(buffer, 0, size);
					}

					// UTF-8 decoding of the complete byte buffer feeds the GeoJSON adapters
					// registered above.
					shakeMap = gsonBuilder.create().fromJson(br.toString("UTF-8"), GeoJsonObject.class);
					bis.close();
				}
				catch (IOException exception)
				{
					Log.e("3SC", "Error loading shake map", exception);
					shakeMap = null;
				}
			}

			@Override
			public void onFinish ()
			{
				isFetching = false;

				// A null result covers every failure case: no extracted files, an I/O error, or an
				// HTTP response that never reached onSuccess.
				if (shakeMap == null)
					listener.onFailed(ShakeMapOverlayAdapter.this);
				else
					listener.onUpdate(ShakeMapOverlayAdapter.this);
			}
		});
	}

	@Override
	public View getInfoWindow (Context context, Object object)
	{
		return null;
	}

	@Override
	public String getOverlayName ()
	{
		return "Shake map";
	}

}
