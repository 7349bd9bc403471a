/*
 * Reads and writes the SDK's settings in the private SharedPreferences file "siq_session", and
 * answers device questions (network, display size, system bar heights, typefaces) from the
 * application context and system resources. Getters that guard a missing context fall back to the
 * same defaults they use for a missing key. The launcher's x and alignment are stored as given,
 * while its y is stored as a share of the display height.
 */
package com.zoho.livechat.android.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zoho.livechat.android.provider.MobilistenInitProvider;

public class ChatConfig {

    /**
     * The SDK's settings; null before the SDK has started.
     */
    public static SharedPreferences getPreferences() {
        Context context = MobilistenInitProvider.getAppContext();
        // Every getter and setter here goes through this one file, so they all share its key
        // names.
        return context == null ? null : context.getSharedPreferences("siq_session", Context.MODE_PRIVATE);
    }

    public static boolean isInternetAvailable() {
        ConnectivityManager manager = (ConnectivityManager) MobilistenInitProvider.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // No active network gives false, as does a network that exists but is not connected.
        return network != null && network.isConnected();
    }

    /**
     * Whether chats fetch their messages from the server; they do unless a setting says no.
     */
    public static boolean isSyncEnabled() {
        SharedPreferences preferences = getPreferences();
        // True both when no preferences exist yet and when the key was never stored.
        return preferences == null || preferences.getBoolean("sync_enabled", true);
    }

    public static Typeface getTypeface() {
        return getRegularTypeface();
    }

    public static Typeface getRegularTypeface() {
        return Typeface.DEFAULT;
    }

    public static Typeface getMediumTypeface() {
        // A new Typeface is created on every call; nothing is cached here.
        return Typeface.create("sans-serif-medium", Typeface.NORMAL);
    }

    /** The titles' typeface. */
    public static Typeface getPrimaryTypeface() {
        return getMediumTypeface();
    }

    /** The typeface of the lines under the titles. */
    public static Typeface getSecondaryTypeface() {
        return getRegularTypeface();
    }

    public static int dpToPx(float dp) {
        // Uses the system display density, not an activity's: 10 dp at density 2.625 is 26.25,
        // rounded to 26 px.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getDisplayWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    private static int getSystemDimension(String name) {
        int id = Resources.getSystem().getIdentifier(name, "dimen", "android");
        // An id of 0 means the system has no such dimension, and the height is then 0 rather than
        // an exception.
        return id == 0 ? 0 : Resources.getSystem().getDimensionPixelSize(id);
    }

    public static int getStatusBarHeight() {
        return getSystemDimension("status_bar_height");
    }

    public static int getNavigationBarHeight() {
        return getSystemDimension("navigation_bar_height");
    }

    /**
     * How the launcher behaves: 1 hides it while the keyboard is open, 2 lets it be dragged and hides
     * it only when the keyboard covers it; any other mode is a plain button.
     */
    public static int getLauncherMode() {
        SharedPreferences preferences = getPreferences();
        // Mode 2 is the default both with no preferences and with nothing stored.
        return preferences == null ? 2 : preferences.getInt("launcher_mode", 2);
    }

    /**
     * The launcher's stored x in pixels, -1 when none is stored.
     */
    public static int getLauncherX() {
        SharedPreferences preferences = getPreferences();
        return preferences == null ? -1 : preferences.getInt("launcher_x", -1);
    }

    /**
     * The launcher's height as a share of the lowest it goes (1: the bottom). An older pixel value
     * stored under "launcher_y" makes this throw until setLauncherY replaces it.
     */
    public static float getLauncherYRatio() {
        return getPreferences().getFloat("launcher_y", 1f);
    }

    /**
     * Stores a launcher y in pixels as its share of the display's height; a negative y stores none.
     */
    public static void setLauncherY(int y) {
        // Removing first leaves no key when y is negative, so getLauncherYRatio returns 1; it also
        // drops an older pixel value whatever type it was stored as.
        SharedPreferences.Editor editor = getPreferences().edit().remove("launcher_y");
        if (y >= 0) {
            // The share is capped at 1: y 1200 on a 2400-px display stores 0.5, and y 3000 stores
            // 1.
            editor.putFloat("launcher_y", Math.min(1f, (float) y / getDisplayHeight()));
        }
        editor.apply();
    }

    public static void setLauncherPosition(int x, int y) {
        // x stays in pixels, unlike y, which setLauncherY stores as a share of the display height.
        getPreferences().edit().putInt("launcher_x", x).apply();
        setLauncherY(y);
    }

    public static boolean isLauncherAlignedRight() {
        SharedPreferences preferences = getPreferences();
        return preferences == null || preferences.getBoolean("launcher_aligned_right", true);
    }

    public static void setLauncherAlignedRight(boolean alignedRight) {
        getPreferences().edit().putBoolean("launcher_aligned_right", alignedRight).apply();
    }
}
