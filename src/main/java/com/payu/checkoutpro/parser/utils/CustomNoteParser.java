/*
 * Turns a list of raw JSON maps into CustomNote objects, pairing each note's text with the payment
 * types listed under its category key.
 */
package com.payu.checkoutpro.parser.utils;

import com.payu.base.models.CustomNote;
import com.payu.base.models.PaymentType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import kotlin.collections.CollectionsKt;

public final class CustomNoteParser {

	public static final CustomNoteParser INSTANCE = new CustomNoteParser();

	public final ArrayList parseCustomNotes(ArrayList customNoteJson) {
		ArrayList customNotes = new ArrayList();
		// Null entries are dropped before iteration, and every remaining entry must be a HashMap
		// or the cast fails.
		Iterator notes = CollectionsKt.filterNotNull(customNoteJson).iterator();
		while (notes.hasNext()) {
			HashMap customNoteMap = (HashMap) notes.next();
			Object customNoteText = customNoteMap.get("custom_note");
			if (!(customNoteText instanceof String)) {
				customNoteText = null;
			}
			// Entries without a string note are skipped, so the result can be shorter than the
			// input.
			if (customNoteText == null) {
				continue;
			}
			ArrayList paymentTypes = new ArrayList();
			Object customNoteTypes = customNoteMap.get("custom_note_category");
			if (!(customNoteTypes instanceof ArrayList)) {
				customNoteTypes = null;
			}
			if (customNoteTypes != null) {
				Iterator categories = ((ArrayList) customNoteTypes).iterator();
				while (categories.hasNext()) {
					// Each category must be a String that exactly matches a PaymentType name, or
					// valueOf throws. A note with no category list gets an empty list.
					paymentTypes.add(PaymentType.valueOf((String) categories.next()));
				}
			}
			customNotes.add(new CustomNote((String) customNoteText, paymentTypes));
		}
		return customNotes;
	}
}
