/*
 * Shows short or long snackbar messages, and searches a view tree for descendants of a class,
 * either collecting every match or stopping at the first.
 */
package com.garmerex.arc.lib.util;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

public class ViewUtils {

	/**
	 * A snackbar on the anchor's window; a long one when {@code longDuration} is set.
	 */
	public static Snackbar createMessage(View anchor, String message, boolean longDuration) {
		return Snackbar.make(anchor, message, longDuration ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT);
	}

	public static void displayMessage(View anchor, String message, boolean longDuration) {
		// A null anchor shows nothing, because Snackbar.make needs a view to find a parent in.
		if (anchor != null) {
			createMessage(anchor, message, longDuration).show();
		}
	}

	/**
	 * Every descendant of the group that is an instance of the type, depth first.
	 */
	@SuppressWarnings("unchecked")
	public static <T> List<T> findAllChildrenByInstance(ViewGroup group, Class<T> type) {
		List<T> found = new ArrayList<>();
		// A null group gives an empty list rather than null, so callers can loop over the result
		// directly.
		if (group == null) return found;
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (type.isInstance(child)) found.add((T) child);
			// A matching group is added and then searched as well, so nested matches follow their
			// parent in the list. The group passed in is never tested itself.
			if (child instanceof ViewGroup) found.addAll(findAllChildrenByInstance((ViewGroup) child, type));
		}
		return found;
	}

	public static View getFirstChildByInstance(ViewGroup group, Class<?> type) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (type.isInstance(child)) return child;
			if (child instanceof ViewGroup) {
				View found = getFirstChildByInstance((ViewGroup) child, type);
				// An empty subtree returns null here, so the search moves on to the next sibling
				// instead of stopping.
				if (found != null) return found;
			}
		}
		return null;
	}
}
