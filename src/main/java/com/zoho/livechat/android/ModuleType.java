/*
 * Holds one constant, CHAT, so values() returns a single-element array.
 */
package com.zoho.livechat.android;

/**
 * The SDK's parts that a host can turn on or off per activity.
 */
public enum ModuleType {
    CHAT
}
