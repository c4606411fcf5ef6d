/*
 * Lets the user resize an alert radius around a point taken from the launch intent. The map shows
 * a marker, a red circle that follows the slider, and the FIPS areas found near the point.
 * onCreate starts a FIPS search, builds the views and waits for the map; the first map callback
 * draws the circle and marker, which must exist before updateRadius resizes them. Each returned
 * area is drawn as a faint polygon and kept in fipsAreas with its distance from the marker in
 * miles. zoomToFips then shows only the areas within the current radius and fits the camera to
 * them, and Done returns a copy of the launch intent with the radius in meters.
 */
package com.garmerex.arc.hzd.location;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.garmerex.alerts.manager.AlertsAPIManager;
import com.garmerex.arc.hzd.MainApplication;
import com.garmerex.arc.hzd.R;
import com.garmerex.arc.lib.AppConfiguration;
import com.garmerex.arc.lib.Constants;
import com.garmerex.arc.lib.helper.NavigationHelper;
import com.garmerex.arc.lib.util.Views;
import com.garmerex.arc.model.FipsArea;
import com.garmerex.arc.view.delegate.CustomSeekBarDelegate;
import com.garmerex.geojson.GeoJson;
import com.garmerex.geojson.LngLatAlt;
import com.garmerex.geojson.MultiPolygon;
import com.garmerex.maps.util.GeoJsonMapUtils;
import com.garmerex.maps.util.MapUtils;
import com.garmerex.storm.language.lib.helper.LocalisationHelper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.maps.android.PolyUtil;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.List;

import net.callumtaylor.asynchttp.AsyncHttpClient;
import net.callumtaylor.asynchttp.obj.JsonBody;
import net.callumtaylor.asynchttp.response.JsonResponseHandler;

import okhttp3.Headers;
import okhttp3.RequestBody;

/**
 * Activity for editing the {@link com.garmerex.alerts.model.MonitoredLocation} radius.
 * Displays the current marker location on the map and draws a circle around the area surrounding the marker.
 * The user can manipulate the size of the circle using a seek bar.
 */
@Views.Injectable
public class EditRadiusActivity extends AppCompatActivity implements CustomSeekBarDelegate.OnUpdateSliderListener
{
	/**
	 * Public, static and not final, so any code can change the search base before
	 * getFipsForLocation runs.
	 */
	public static String FIPS_BASE_URL = "https://alerts.api.example/";

	//Create default radius, latlng, etc
	private int radius;
	/**
	 * Built from the lat and lng extras, whose presence onCreate checks before reading them.
	 */
	private LatLng markerLatLng;
	private String title;

	//Create the map variables, these will be contained in the map fragment
	private GoogleMap map;
	private SupportMapFragment mapFragment;
	/**
	 * Both circles stay null until the first map callback runs createAlertRadius; zoomCircle
	 * mirrors the drawn circle as a GeoJSON shape for the zoom helper.
	 */
	private Circle alertCircle;
	private com.garmerex.geojson.Circle zoomCircle;

	//Setup the views
	@Views.InjectView(R.id.edit_radius_info) private Button info;
	@Views.InjectView(R.id.edit_radius_done) private Button done;
	@Views.InjectView(R.id.edit_radius_slider) private SeekBar radiusSlider;
	@Views.InjectView(R.id.radius_text) private TextView radiusText;

	/**
	 * Filled on the main thread by createPolygon, one entry per drawn polygon, and walked by
	 * zoomToFips on every radius change.
	 */
	List<FipsArea> fipsAreas = new ArrayList<>();

	public void setMap(GoogleMap map)
	{
		this.map = map;
	}

	public void setRadius(int radius)
	{
		this.radius = radius;
	}

	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Check if intent has required extras
		if(!(getIntent().hasExtra("lat") && getIntent().hasExtra("lng")))
		{
			// finish() does not stop onCreate, so setup is left here.
			cancelEditRadius();
			return;
		}

		// Setup the parameters
		radius = getIntent().getIntExtra("radius_meters", 1);
		markerLatLng = new LatLng(
			getIntent().getDoubleExtra("lat", 0),
			getIntent().getDoubleExtra("lng", 0)
		);
		title = getIntent().getStringExtra("title");

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(LocalisationHelper.localise("_SETUP_LOCATION_RADIUS_NAVIGATION_TITLE"));
		getSupportActionBar().setSubtitle(title);
		// The search starts before the layout is set; its results are posted to the main looper,
		// so they run only after onCreate has assigned mapFragment.
		getFipsForLocation(markerLatLng);

		setContentView(R.layout.activity_edit_radius);

		//Inject views and localise
		Views.inject(this);
		LocalisationHelper.localise(this);

		final Context context = this;
		info.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View v)
			{
				AppConfiguration.getInstance().getAnalyticsManager().sendEvent("Radius Edit", "View Info");
				MainApplication.launchNamedStormPage(context, "alerting_areas");
			}
		});

		done.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(View view)
			{
				returnRadius();
			}
		});

		//Set the seekbar
		radiusSlider.setMax(getResources().getInteger(R.integer.location_maximum_radius_miles));
		radiusSlider.setProgress(radius);
		radiusSlider.setAccessibilityDelegate(new CustomSeekBarDelegate(this));
		radiusSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// A 0 is pushed back to 1, which changes the progress and fires this listener
				// again with 1, so updateRadius runs and the radius never drops below one mile.
				if(progress == 0)
				{
					radiusSlider.setProgress(1);
				}
				else
				{
					updateRadius(progress);
				}
			}

			@Override public void onStartTrackingTouch(SeekBar seekBar)
			{

			}

			@Override public void onStopTrackingTouch(SeekBar seekBar)
			{

			}
		});

		// The map fragment is created in code and placed into the map_view container rather than
		// declared in the layout.
		mapFragment = (SupportMapFragment) Fragment.instantiate(this, SupportMapFragment.class.getName(), null);
		getSupportFragmentManager().beginTransaction().replace(R.id.map_view, mapFragment).commit();

		mapFragment.getMapAsync(new OnMapReadyCallback()
		{
			@Override public void onMapReady(GoogleMap googleMap)
			{
				setMap(googleMap);
				createAlertRadius();
				googleMap.getUiSettings().setZoomControlsEnabled(false);
				googleMap.getUiSettings().setAllGesturesEnabled(true);
			}
		});
	}

	@Override public void onUpdateSliderText()
	{
		radiusText.setText(radiusText.getText());
	}

	/**
	 * Runs on every slider change: stores the value and updates the label, then, once the map is
	 * ready, sets both circles in meters and reapplies FIPS visibility and zoom. For example, a
	 * slider value of 5 sets each circle to 5 × MILES_TO_METERS_CONVERSION meters.
	 */
	private void updateRadius(int radius)
	{
		setRadius(radius);
		radiusText.setText(this.radius + "mi");
		mapFragment.getMapAsync(new OnMapReadyCallback()
		{
			@Override public void onMapReady(GoogleMap googleMap)
			{
				double radiusMeters = EditRadiusActivity.this.radius * Constants.MILES_TO_METERS_CONVERSION;
				alertCircle.setRadius(radiusMeters);
				zoomCircle.setRadius(radiusMeters);
				zoomToFips();
			}
		});
	}

	private void returnRadius()
	{
		AppConfiguration.getInstance().getAnalyticsManager().sendEvent("Location Set-Up", "Radius Change");
		// Create an Intent (copies all previous intent data)
		Intent data = new Intent(getIntent());
		// Only radius_meters is overwritten; lat, lng, title and any other extras go back as they
		// came.
		data.putExtra("radius_meters", radius * Constants.MILES_TO_METERS_CONVERSION);
		setResult(RESULT_OK, data);
		finish();
	}

	private void cancelEditRadius()
	{
		setResult(RESULT_CANCELED, new Intent());
		finish();
	}

	private void createAlertRadius()
	{
		radiusText.setText(radius + "mi");
		double radiusMeters = radius * Constants.MILES_TO_METERS_CONVERSION;
		int color = getResources().getColor(R.color.arc_red);
		alertCircle = map.addCircle(
			new CircleOptions().center(markerLatLng).strokeColor(color).strokeWidth(4).radius(radiusMeters)
		);
		// The GeoJSON circle takes longitude before latitude, the reverse of LatLng.
		zoomCircle = new com.garmerex.geojson.Circle(markerLatLng.longitude, markerLatLng.latitude, radiusMeters);

		// The camera first fits the circle; zoomToFips refits it to the visible areas once any
		// arrive.
		GeoJsonMapUtils.zoomToShape(this, map, zoomCircle, 64, false);

		MarkerOptions markerOptions = new MarkerOptions()
			.position(markerLatLng)
			.title(title)
			.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));

		map.addMarker(markerOptions);
	}

	/**
	 * Posts a circle body, longitude then latitude, to the search endpoint with the custom headers
	 * plus a Range header. Each returned feature's geometry is parsed as a MultiPolygon, its
	 * distance is worked out before posting, and only the drawing is handed to the main looper.
	 * Missing content or features is recorded to Crashlytics and nothing is drawn; an exception
	 * while building the request is only printed.
	 */
	public void getFipsForLocation(LatLng latLng)
	{
		try
		{
			JsonObject requestBodyObj = new JsonObject();
			JsonArray coordinates = new JsonArray();
			JsonPrimitive lngPrimitive = new JsonPrimitive(latLng.longitude);
			JsonPrimitive latPrimitive = new JsonPrimitive(latLng.latitude);
			coordinates.add(lngPrimitive);
			coordinates.add(latPrimitive);
			requestBodyObj.addProperty("type", "Circle");
			requestBodyObj.add("coordinates", coordinates);
			requestBodyObj.addProperty("radius", "161km"); // Radius in km


			RequestBody reqBody = JsonBody.create(requestBodyObj);
			Headers headers = AlertsAPIManager.CUSTOM_HEADERS.newBuilder()
				.add("Content-Type", "application/json")
				.add("Range", "indices=0-1000")
				.build();

			new AsyncHttpClient(FIPS_BASE_URL).post("search/fips/", null, reqBody, headers, new JsonResponseHandler()
			{
				@Override public void onSuccess()
				{
					List<MultiPolygon> multiPolygons = new ArrayList<>();
					if (getContent() != null)
					{
						JsonArray features = getContent().getAsJsonObject().getAsJsonArray("features");

						if (features != null)
						{
							for(int i = 0; i < features.size(); i++)
							{
								JsonObject feature = features.get(i).getAsJsonObject();
								MultiPolygon geometry = GeoJson.getGson().fromJson(feature.getAsJsonObject("geometry"), MultiPolygon.class);

								// A feature whose geometry parses to null is skipped and never
								// drawn.
								if (geometry != null)
								{
									multiPolygons.add(geometry);
									final Pair<MultiPolygon, Double> polygonWithDistance = new Pair<>(geometry, getDistance(geometry));
									new Handler(Looper.getMainLooper()).post(new Runnable()
									{
										@Override public void run()
										{
											createPolygon(polygonWithDistance);
										}
									});

								}
							}
						}
						else
						{
							FirebaseCrashlytics.getInstance().recordException(new Exception("Features are null"));
						}
					}
					else
					{
						FirebaseCrashlytics.getInstance().recordException(new Exception("Content of search/fips is  null"));
					}
				}

				@Override public void onFinish()
				{

				}

			});
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns 0 when the marker lies inside the area, otherwise the distance in miles to the
	 * nearest vertex, not the nearest edge. Null rings and points are skipped; with no points the
	 * result stays Double.MAX_VALUE divided by the conversion, larger than any radius, so the area
	 * is never shown. For example, a nearest vertex 3 × MILES_TO_METERS_CONVERSION meters away
	 * with the pin outside gives 3, shown once the slider reaches 3.
	 */
	private double getDistance(MultiPolygon multiPolygon)
	{
		double distance = Double.MAX_VALUE;
		// Even-odd over the rings: inside an outer ring and outside its holes.
		boolean containsPin = false;

		if (multiPolygon.getCoordinates() != null)
		{
			for (int i = 0; i < multiPolygon.getCoordinates().size(); i++)
			{
				if (multiPolygon.getCoordinates().get(i) != null)
				{
					for (int j = 0; j < multiPolygon.getCoordinates().get(i).size(); j++)
					{
						if (multiPolygon.getCoordinates().get(i).get(j) != null)
						{
							List<LatLng> latLngList = new ArrayList<>();
							for (int k = 0; k < multiPolygon.getCoordinates().get(i).get(j).size(); k++)
							{
								LngLatAlt lngLatAlt = multiPolygon.getCoordinates().get(i).get(j).get(k);
								if (lngLatAlt != null)
								{
									double lng = lngLatAlt.getLongitude();
									double lat = lngLatAlt.getLatitude();
									LatLng latLng = new LatLng(lat, lng);
									latLngList.add(latLng);
									double newDistance = SphericalUtil.computeDistanceBetween(markerLatLng, latLng);
									distance = Math.min(distance, newDistance);
								}
							}
							// Every non-null ring toggles the flag, across all polygons of the
							// area; a ring whose points were all null gives an empty list that
							// contributes nothing.
							containsPin ^= PolyUtil.containsLocation(markerLatLng, latLngList, false);
						}
					}
				}
			}
		}

		//if pin is inside
		if (containsPin)
		{
			return 0;
		}
		else
		{
			// Meters back to miles so the value compares directly with radius.
			return distance / Constants.MILES_TO_METERS_CONVERSION;
		}
	}

	/**
	 * One MultiPolygon can give several PolygonOptions; each becomes its own FipsArea sharing the
	 * same distance. A new polygon starts visible only within the current radius, then zoomToFips
	 * rechecks every area.
	 */
	private void createPolygon(final Pair<MultiPolygon, Double> polygonWithDistance)
	{
		mapFragment.getMapAsync(new OnMapReadyCallback()
		{
			@Override public void onMapReady(GoogleMap googleMap)
			{
				double distance = polygonWithDistance.second;
				PolygonOptions[] polygonOptions = GeoJsonMapUtils.toGmsModel(polygonWithDistance.first);
				int color = getResources().getColor(R.color.arc_red);

				for (PolygonOptions options : polygonOptions)
				{
					// The fill is arc_red at alpha 30 of 255, and stroke width 0 draws no outline.
					options.fillColor(Color.argb(30, Color.red(color), Color.green(color), Color.blue(color)));
					options.strokeColor(Color.RED);
					options.strokeWidth(0);

					options.visible((distance <= radius)); // Shows the corresponding fips locations by default
					Polygon gmsPolygon = googleMap.addPolygon(options);
					FipsArea fipsArea = new FipsArea(distance, gmsPolygon);
					fipsAreas.add(fipsArea);
				}

				zoomToFips();
			}
		});
	}

	private void zoomToFips()
	{
		LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
		// Stays true when fipsAreas is empty or every area lies beyond the radius.
		boolean allFipsInvisible = true;

		for (int i = 0; i < fipsAreas.size(); i++)
		{
			FipsArea fipsArea = fipsAreas.get(i);
			fipsArea.getPolygon().setVisible(fipsArea.getDistance() <= radius);

			List<LatLng> polygonVertices = fipsArea.getPolygon().getPoints();

			if(fipsArea.getDistance() <= radius)
			{
				for (int j = 0; j < polygonVertices.size(); j++)
				{
					boundsBuilder.include(polygonVertices.get(j));
				}
				allFipsInvisible = false;
			}
		}

		// LatLngBounds.Builder.build throws when no point was included, so the camera moves only
		// when some area is visible; otherwise it keeps its last position.
		if (!allFipsInvisible)
		{
			MapUtils.zoomToBounds(this, map, boundsBuilder.build(), 64, true);
		}
	}

	/**
	 * Method for selecting which action bar item has been pressed.
	 */
	@Override public boolean onOptionsItemSelected(MenuItem item)
	{
		// Up goes through NavigationHelper without setting a result, unlike the Done button.
		return (item.getItemId() == android.R.id.home) ? NavigationHelper.handleUpPress(this) : super.onOptionsItemSelected(item);
	}
}
