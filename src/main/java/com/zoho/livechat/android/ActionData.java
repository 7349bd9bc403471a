/*
 * Holds one card button's client action as four immutable public strings set once by the
 * constructor; ActionRegistry's handler receives it together with a SalesIQCustomActionListener to
 * answer through.
 */
package com.zoho.livechat.android;

/**
 * A client action that a card's button asks the host app's handler to run: the card element it
 * belongs to (or null), the action's name and label, and the client action's registered name.
 */
public class ActionData {
    public final String elementId;
    public final String name;
    public final String label;
    public final String clientActionName;

    public ActionData(String elementId, String name, String label, String clientActionName) {
        this.elementId = elementId;
        this.name = name;
        this.label = label;
        this.clientActionName = clientActionName;
    }
}
