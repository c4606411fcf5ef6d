/*
 * Binds fields and click handlers by reflection. inject walks the target's class and its
 * superclasses, setting InjectView fields to views and InjectViews fields to lists of views. It
 * then gives each view named by an OnClick method a listener that calls that method. Views are
 * looked up under the given root, or the activity's decor view, so inject must run after the
 * layout is set.
 */
package com.garmerex.arc.lib.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Binds annotated fields to views and annotated methods to click listeners. An {@link OnClick}
 * without an id binds by the method's name: {@code onCancelClick} binds {@code R.id.cancel}.
 */
public class Views {

	@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.TYPE)
	public @interface Injectable {}

	@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.FIELD)
	public @interface InjectView { int value(); }

	@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.FIELD)
	public @interface InjectViews { int[] value(); }

	@Retention(RetentionPolicy.RUNTIME) @Target(ElementType.METHOD)
	public @interface OnClick { int value() default 0; }

	public static void inject(Activity activity) {
		inject(activity, activity.getWindow().getDecorView());
	}

	public static void inject(final Object target, View root) {
		Context context = root.getContext();
		// The walk ends at the first class whose name starts with "android", so framework base
		// classes and everything above them are not scanned.
		for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			if (c.getName().startsWith("android")) break;

			for (Field field : c.getDeclaredFields()) {
				try {
					InjectView one = field.getAnnotation(InjectView.class);
					InjectViews many = field.getAnnotation(InjectViews.class);
					if (one != null) {
						// setAccessible lets private fields be set. A field whose id is not in the
						// tree gets null from findViewById.
						field.setAccessible(true);
						field.set(target, root.findViewById(one.value()));
					} else if (many != null) {
						List<View> views = new ArrayList<>();
						// The list keeps the order of the ids and holds null for any id not found.
						for (int id : many.value()) views.add(root.findViewById(id));
						field.setAccessible(true);
						field.set(target, views);
					}
				} catch (IllegalAccessException e) {
					throw new IllegalStateException("Cannot inject " + field, e);
				}
			}

			for (final Method method : c.getDeclaredMethods()) {
				OnClick click = method.getAnnotation(OnClick.class);
				if (click == null) continue;

				// A value of 0 means no id was given. getIdentifier returns 0 when no id resource
				// has the derived name.
				int id = click.value() != 0 ? click.value()
						: context.getResources().getIdentifier(idForMethod(method.getName()), "id", context.getPackageName());
				View view = id != 0 ? root.findViewById(id) : null;
				// A method whose view cannot be found is skipped without error.
				if (view == null) continue;

				method.setAccessible(true);
				view.setOnClickListener(new View.OnClickListener() {
					@Override public void onClick(View v) {
						try {
							// A handler may take no parameters or take the clicked view.
							if (method.getParameterTypes().length == 0) method.invoke(target);
							else method.invoke(target, v);
						} catch (IllegalAccessException e) {
							throw new IllegalStateException(e);
						} catch (InvocationTargetException e) {
							// The handler's own exception is rethrown unwrapped when it is
							// unchecked; checked ones are wrapped.
							Throwable cause = e.getCause();
							if (cause instanceof RuntimeException) throw (RuntimeException) cause;
							throw new IllegalStateException(cause);
						}
					}
				});
			}
		}
	}

	/**
	 * "onSevereWeatherContainerClick" gives "severe_weather_container".
	 */
	static String idForMethod(String name) {
		// "onCancelClick" becomes "Cancel" here, and then "cancel" after the loop.
		if (name.startsWith("on")) name = name.substring(2);
		if (name.endsWith("Click")) name = name.substring(0, name.length() - 5);
		StringBuilder id = new StringBuilder();
		for (int i = 0; i < name.length(); i++) {
			char ch = name.charAt(i);
			// Every capital except the first gets an underscore, so "onURLClick" gives "u_r_l".
			if (Character.isUpperCase(ch) && i > 0) id.append('_');
			id.append(Character.toLowerCase(ch));
		}
		return id.toString();
	}
}
