package com.garmerex.arc.lib.helper;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Objects as text: the Base64 of their Java serialisation, the same form FileManager.writeFile
 * gives an object. The text names its classes, so it reads back without a type.
 */
public class SerialiseHelper {

	public static String serialize(Object object) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			// The cast makes an object that is not Serializable fail here with ClassCastException
			// rather than the IOException below.
			out.writeObject((Serializable) object);
		} catch (IOException e) {
			throw new IllegalArgumentException("Cannot serialise " + object, e);
		}
		// NO_WRAP keeps the text on one line; decoding with DEFAULT reads it as well.
		return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * Null for null or empty text, and for text that is not such an object (a damaged file).
	 */
	@SuppressWarnings("unchecked")
	public static <T> T deserialize(String data) {
		if (data == null || data.isEmpty()) {
			return null;
		}
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(data, Base64.DEFAULT)))) {
			return (T) in.readObject();
		} catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
			return null;
		}
	}

	/**
	 * As {@link #deserialize(String)}, and null when the object is not of the type.
	 */
	public static <T> T deserialize(String data, Class<T> type) {
		Object object = deserialize(data);
		return type.isInstance(object) ? type.cast(object) : null;
	}
}
