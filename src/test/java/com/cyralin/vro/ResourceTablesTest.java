package com.cyralin.vro;

import static org.junit.Assert.assertTrue;

import com.google.android.material.AnimatorResources;
import com.google.android.material.DrawableResources;
import com.valdano.intent.sdk.ResourceIds;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * Checks by reflection that three generated id tables hold strictly increasing static int values.
 */
public class ResourceTablesTest {
    /** Each table's values, its blank finals set in static blocks among them, rise in declaration order. */
    @Test
    public void idTablesHoldDistinctRisingValues() throws IllegalAccessException {
        for (Class<?> table : new Class<?>[] {AnimatorResources.class, DrawableResources.class, ResourceIds.class}) {
            // A long start below every int lets the first value pass; the strict comparison also
            // rejects duplicates.
            long previous = Long.MIN_VALUE;
            for (Field field : table.getDeclaredFields()) {
                // getInt(null) reads a static field and fails the test on any field that is not a
                // static int.
                int value = field.getInt(null);
                assertTrue(table.getSimpleName() + "." + field.getName(), value > previous);
                previous = value;
            }
        }
    }
}
