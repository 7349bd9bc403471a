/*
 * Static state for the whole process: getActions hands out the stored list itself, and saveActions
 * replaces it with a copy of the given list.
 */
package com.zoho.commons;

import java.util.ArrayList;
import java.util.List;

/**
 * The client actions started from the chat's cards, each a one-entry Hashtable from its message's
 * id to its ActionCacheEntry, kept for the app's run so that a rebound card shows its state.
 */
public class ActionStore {

    private static ArrayList<Object> actions = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public static <T> ArrayList<T> getActions() {
        // Unchecked cast: a wrong T shows only as a ClassCastException when an element is read.
        return (ArrayList<T>) actions;
    }

    public static void saveActions(List<?> list) {
        actions = new ArrayList<>(list);
    }
}
