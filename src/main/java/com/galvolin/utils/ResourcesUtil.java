/*
 * Fills resource ids into the nested classes of TR, then uses those ids to load text into
 * GalvolinString. The first phase must finish before the second, because the second reads its ids
 * from TR's "string" nested class.
 */
package com.galvolin.utils;

import android.content.Context;
import android.content.res.Resources;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * 
 * 资源文件加载
 * 
 */
public final class ResourcesUtil {

	/**
	 * Returns 0 when no resource of that name and type exists in the package, as
	 * Resources.getIdentifier does.
	 */
	public static int getResourceId(Resources res, String packageName, String className, String name) {
		int resId = res.getIdentifier(name, className, packageName);
		return resId;
	}

	/**
	 * Copies resource ids into the TR nested classes, then copies resolved text into
	 * GalvolinString. This must run before any of those fields are read. It throws only if the
	 * outer loop fails; failures on a single field are logged and skipped.
	 */
	public static void initResources(Context context) {
		Field[] fields = null;
		Resources res = context.getResources();
		String packageName = context.getPackageName();
		HashMap<String, Class<?>> maps = null;
		try {
			int resId = 0;
			Class<?> stringClass = null;
			for (Class<?> r : TR.class.getClasses()) {
				// Nested class names look like Outer$string, so the text after "$" is used as the
				// resource type name.
				String className = r.getName().split("\\$")[1];
				if (className.equals("string")) {
					stringClass = r;
				}
				fields = r.getFields();
				for (Field field : fields) {
					try {
						if (field.isSynthetic() || field.getName().equals("serialVersionUID")) {
							continue;
						}
						resId = getResourceId(res, packageName, className, field.getName());
						// Fallback: read the same-named constant from the app's own R nested
						// class, for example R$string when walking TR$string.
						if (resId == 0) {
							if (maps == null) {
								// Built lazily; if getResourceClassMap returns null, maps stays
								// null, the next line throws, the field is skipped, and the lookup
								// is tried again for each later unresolved field.
								maps = getResourceClassMap(context);
							}
							resId = maps.get(className).getField(field.getName()).getInt(null);
							Debug.d("ResourcesUtil", "init field " + field.getName() + " = " + resId + " \uff0cfrom "
									+ className + " by invoke");
						} else {
							Debug.d("ResourcesUtil", "init x field " + field.getName() + " = " + resId
									+ " \uff0cfrom " + resId + " by getIdentifier");
						}
						field.set(null, resId);
					} catch (Exception ex) {
						Debug.w("ResourcesUtil", "init field " + field.getName() + " failed");
						Debug.w(ex);
					}
				}
			}
			// If TR has no "string" nested class, stringClass is null and every field below is
			// skipped and left unset.
			fields = GalvolinString.class.getFields();
			for (Field field : fields) {
				try {
					if (field.isSynthetic() || field.getName().equals("serialVersionUID")) {
						continue;
					}
					resId = stringClass.getField("tivic_" + field.getName()).getInt(null);
					Debug.d("ResourcesUtil",
							"init field " + field.getName() + " = " + resId + " \uff0cstring =  " + res.getString(resId));
					field.set(null, res.getString(resId));
				} catch (Exception ex) {
					Debug.w("ResourcesUtil", "init field tivic_" + field.getName() + "failed");
					Debug.w(ex);
				}
			}
		} catch (Exception e) {
			Debug.e("ResourcesUtil", "init res error\uff1a");
			Debug.e(e);
			throw new RuntimeException("GalvolinPlatform Init Failed : Cannot find R class of Context : "
					+ context.getPackageName());
		}
	}

	@SuppressWarnings("rawtypes")
	private static HashMap<String, Class<?>> getResourceClassMap(Context context) {
		Class c = null;
		try {
			String clazz = context.getPackageName() + ".R";
			c = Class.forName(clazz);
		} catch (ClassNotFoundException e) {
			return null;
		}
		Class[] rclasses = c.getClasses();
		HashMap<String, Class<?>> maps = new HashMap<String, Class<?>>();
		for (int i = 0; i < rclasses.length; i++) {
			String key = rclasses[i].getName().split("\\$")[1];
			maps.put(key, rclasses[i]);
		}
		return maps;
	}

}
