/*
 * Checks under Robolectric that the DrawableIds and CommonUiIds tables hold ids of real resources
 * whose entry names equal the field names, that the drawables load, and that the ids of the second
 * table load as typed arrays.
 */
package com.payu.commonui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {
    /** Every field of the tables names the resource it holds, and each drawable and array loads. */
    @Test
    public void tablesResolveToTheirResources() throws IllegalAccessException {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        for (Field field : DrawableIds.class.getDeclaredFields()) {
            int id = field.getInt(null);
            // Equal names catch an id that points at a different resource of the right type.
            assertEquals(field.getName(), resources.getResourceEntryName(id));
            assertEquals("drawable", resources.getResourceTypeName(id));
            assertNotNull(field.getName(), resources.getDrawable(id, null));
        }
        for (Field field : CommonUiIds.class.getDeclaredFields()) {
            int id = field.getInt(null);
            assertEquals(field.getName(), resources.getResourceEntryName(id));
            // Fails by throwing when the id cannot be loaded; recycle hands the array back for
            // reuse.
            resources.obtainTypedArray(id).recycle();
        }
        assertTrue(resources.getStringArray(CommonUiIds.userCancellationFeedback).length > 0);
    }
}
