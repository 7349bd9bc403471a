/*
 * Built with a fixed mode. x and y keep their defaults, -1 and 1f, because only the icon can be
 * changed after construction.
 */
package com.zoho.commons;

import android.graphics.drawable.Drawable;

/**
 * How the chat launcher looks and where it sits: its mode (see ChatConfig.getLauncherMode), its x in
 * pixels (-1: none given), its y as a share of the lowest it goes, and its icon.
 */
public class LauncherProperties {

    private final int mode;

    private int x = -1;

    private float y = 1f;

    /**
     * Null until setIcon.
     */
    private Drawable icon;

    public LauncherProperties(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public int getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }
}
