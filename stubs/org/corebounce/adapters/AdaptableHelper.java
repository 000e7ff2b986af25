// Stand-in for the host framework's settings helper: @AdaptableField values kept in the scene.
package org.corebounce.adapters;

import com.talmetra.cemodel.CEModel;

import java.lang.reflect.Field;
import java.util.Map;

import org.corebounce.caf.AdaptableField;

public class AdaptableHelper {
	/** Copies the class's @AdaptableField fields of obj into the model's settings kept under the class and name. */
	public static void store(CEModel model, Class<?> cls, String name, Object obj) {
		Map<String, Object> settings = model.getSettings(cls.getName() + "/" + name, true);
		try {
			for (Field f : cls.getDeclaredFields())
				if (f.isAnnotationPresent(AdaptableField.class))
					settings.put(f.getName(), f.get(obj));
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Copies the settings kept under the class and name into obj's @AdaptableField fields; none kept, nothing changes. */
	public static void load(CEModel model, Class<?> cls, String name, Object obj) {
		Map<String, Object> settings = model.getSettings(cls.getName() + "/" + name, false);
		if (settings == null)
			return;
		try {
			for (Field f : cls.getDeclaredFields())
				if (f.isAnnotationPresent(AdaptableField.class) && settings.containsKey(f.getName()))
					f.set(obj, settings.get(f.getName()));
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}
}
