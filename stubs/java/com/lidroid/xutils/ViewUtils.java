/*
 * Stand-in for xUtils' ViewUtils (the library is not served by any registry): fills each
 * @ViewInject field with the view of its id under the root, and makes each @OnClick method the
 * click listener of the views it names. Private members are injected too.
 */
package com.lidroid.xutils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class ViewUtils {

	private ViewUtils() {
	}

	public static void inject(Activity activity) {
		inject(activity, activity.getWindow().getDecorView());
	}

	public static void inject(View view) {
		inject(view, view);
	}

	public static void inject(final Object handler, View root) {
		try {
			for (Class<?> c = handler.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					ViewInject vi = field.getAnnotation(ViewInject.class);
					if (vi != null) {
						field.setAccessible(true);
						field.set(handler, root.findViewById(vi.value()));
					}
				}
				for (final Method method : c.getDeclaredMethods()) {
					OnClick oc = method.getAnnotation(OnClick.class);
					if (oc == null) {
						continue;
					}
					method.setAccessible(true);
					View.OnClickListener listener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								method.invoke(handler, v);
							} catch (ReflectiveOperationException e) {
								throw new RuntimeException(e);
							}
						}
					};
					for (int id : oc.value()) {
						View v = root.findViewById(id);
						if (v != null) {
							v.setOnClickListener(listener);
						}
					}
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
