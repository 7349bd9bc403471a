/*
 * Tests how CustomNoteParser turns a list of JSON-like maps into CustomNote objects: which entries
 * it keeps, how category names become PaymentType values, and that an unknown category fails.
 */
package com.payu.checkoutpro.parser.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.payu.base.models.CustomNote;
import com.payu.base.models.PaymentType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

public class CustomNoteParserTest {
    /**
     * The category key is left out entirely when categories is null, so the parser sees no such
     * key.
     */
    private static HashMap<String, Object> note(Object text, Object categories) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("custom_note", text);
        if (categories != null) {
            map.put("custom_note_category", categories);
        }
        return map;
    }

    @Test
    public void parsesNotesWithTheirCategoriesAndSkipsTheRest() {
        // Four entries: a note with a list of categories, a null entry, a non-string note and a
        // note whose category is one string instead of a list.
        ArrayList<Object> json = new ArrayList<>(Arrays.asList(
                note("Cards get 5% back", new ArrayList<>(Arrays.asList("CARD", "WALLET"))),
                null,
                note(42, null),
                note("Pay later is free", "BNPL")));

        List<CustomNote> notes = CustomNoteParser.INSTANCE.parseCustomNotes(json);

        assertEquals(2, notes.size());
        assertEquals("Cards get 5% back", notes.get(0).getCustomNote());
        assertEquals(Arrays.asList(PaymentType.CARD, PaymentType.WALLET), notes.get(0).getCustomNoteCategory());
        assertEquals("Pay later is free", notes.get(1).getCustomNote());
        // The single string category yields an empty list, not BNPL.
        assertEquals(0, notes.get(1).getCustomNoteCategory().size());
    }

    @Test
    public void anUnknownCategoryFailsTheWholeParse() {
        ArrayList<Object> json = new ArrayList<>(Arrays.asList(
                note("Fine", null), note("Bad", new ArrayList<>(Arrays.asList("CHEQUE")))));

        assertThrows(IllegalArgumentException.class, () -> CustomNoteParser.INSTANCE.parseCustomNotes(json));
    }
}
