/*
 * Tests that GeoJSON text read through the shared Gson instance becomes the expected geometry or
 * feature class and writes back to an equal JSON tree. It also checks that a MultiPolygon's
 * containment test respects interior rings and that a parsed Polygon survives Java serialization.
 * All three tests build their shapes from the same square-with-hole fixture.
 */
package com.garmerex.geojson;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class GeoJsonTest {
	/**
	 * The first ring is a closed 10 by 10 square; the second is a closed triangle
	 * (4,4),(6,4),(6,6), which the containment test treats as a hole.
	 */
	private static final String SQUARE_WITH_HOLE = "[[[0.0,0.0],[10.0,0.0],[10.0,10.0],[0.0,10.0],[0.0,0.0]],[[4.0,4.0],[6.0,4.0],[6.0,6.0],[4.0,4.0]]]";
	private final Gson gson = GeoJson.getGson();

	/**
	 * Parsing as the base GeoJsonObject makes the "type" member pick the subclass. Comparing
	 * parsed JSON trees instead of strings makes key order and whitespace irrelevant.
	 */
	private GeoJsonObject readAndWriteBack(String json, Class<?> type) {
		GeoJsonObject object = gson.fromJson(json, GeoJsonObject.class);
		assertEquals(type, object.getClass());
		assertEquals(JsonParser.parseString(json), gson.toJsonTree(object));
		return object;
	}

	@Test
	public void eachTypeReadsAndWritesBack() {
		readAndWriteBack("{\"type\":\"Point\",\"coordinates\":[1.5,2.5,30.0]}", Point.class);
		Circle circle = (Circle) readAndWriteBack("{\"type\":\"Circle\",\"coordinates\":[-0.1,51.5],\"radius\":1609.0}", Circle.class);
		assertEquals(51.5, circle.getCoordinates().getLatitude(), 0);
		readAndWriteBack("{\"type\":\"Polygon\",\"coordinates\":" + SQUARE_WITH_HOLE + "}", Polygon.class);
		readAndWriteBack("{\"type\":\"MultiPolygon\",\"bbox\":[0.0,0.0,10.0,10.0],\"coordinates\":[" + SQUARE_WITH_HOLE + "]}", MultiPolygon.class);
		FeatureCollection collection = (FeatureCollection) readAndWriteBack("{\"type\":\"FeatureCollection\",\"features\":[{\"type\":\"Feature\",\"id\":\"us1\","
				+ "\"geometry\":{\"type\":\"Point\",\"coordinates\":[1.0,2.0]},\"properties\":{\"time\":1.5E9,\"shakemap\":true}}]}", FeatureCollection.class);
		Feature feature = collection.getFeatures().get(0);
		assertEquals(1.5e9, (double) feature.getProperties().get("time"), 0);
		assertTrue(feature.getGeometry() instanceof Point);
		// A geometry type that is not handled is expected to come back as null, not as an
		// exception.
		assertNull(gson.fromJson("{\"type\":\"LineString\",\"coordinates\":[[0,0],[1,1]]}", GeoJsonObject.class));
	}

	@Test
	public void polygonsContainPointsOutsideTheirHoles() {
		MultiPolygon area = gson.fromJson("{\"type\":\"MultiPolygon\",\"coordinates\":[" + SQUARE_WITH_HOLE + "]}", MultiPolygon.class);

		// (2,8) lies inside the square but outside the triangle, so it is contained.
		assertTrue(area.contains(new Point(new LngLatAlt(2, 8))));
		// (5,4.5) is above the triangle's base y=4 and below its edge y=x, so it falls in the
		// hole.
		assertFalse(area.contains(new Point(new LngLatAlt(5, 4.5))));
		assertFalse(area.contains(new Point(new LngLatAlt(11, 5))));
		assertArrayEquals(new double[]{0, 0, 10, 10}, area.getBbox(), 0);
	}

	@Test
	public void shapesSurviveJavaSerialization() throws Exception {
		Polygon polygon = gson.fromJson("{\"type\":\"Polygon\",\"coordinates\":" + SQUARE_WITH_HOLE + "}", Polygon.class);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new ObjectOutputStream(bytes).writeObject(polygon);

		Polygon copy = (Polygon) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

		// The copy must be equal to the original and still carry the hole as its single interior
		// ring.
		assertEquals(polygon, copy);
		assertEquals(1, copy.getInteriorRings().size());
	}
}
