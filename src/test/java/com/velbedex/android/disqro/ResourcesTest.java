/*
 * Walks every nested class of R by reflection. For each field's id, it asks the runtime Resources
 * for the type and entry name and requires "type/name" to equal the class and field names. Dots in
 * entry names become underscores first, so a style named with dots matches a field such as
 * Theme_disqro_dark.
 */
package com.velbedex.android.disqro;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** R.java is the project's own: every id in it must name the same resource in the compiled ones. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
	@Test
	public void everyRFieldNamesItsCompiledResource() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		for (Class<?> type : R.class.getClasses()) {
			for (Field f : type.getFields()) {
				// The fields are static, so getInt takes null as its instance.
				int id = f.getInt(null);
				assertEquals(type.getSimpleName() + "/" + f.getName(),
						res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id).replace('.', '_'));
			}
		}
	}
}
