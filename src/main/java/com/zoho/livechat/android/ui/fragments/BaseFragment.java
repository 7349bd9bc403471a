/*
 * Forces this fragment's resources to one locale: the chat SDK's language setting if one is set,
 * otherwise the system's first locale. The locale is applied at creation, when the fragment's
 * hidden state changes, and about a second after it resumes. Subclasses must decide whether they
 * consume back presses, and the menu handlers decline every item by default.
 */
package com.zoho.livechat.android.ui.fragments;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.zoho.livechat.android.ZohoLiveChat;
import com.zoho.livechat.android.utils.LiveChatUtil;

import java.util.Locale;

public abstract class BaseFragment extends Fragment {
    public void applyLocale(){
        try {
            String languageCode = LiveChatUtil.getLanguage();
            Configuration config = new Configuration();
            Locale locale;
            if (languageCode != null && !languageCode.trim().isEmpty()) {
                // zh_TW needs its own branch because a one-argument Locale would treat the whole
                // string as the language and lose the TW region.
                if (languageCode.equalsIgnoreCase("zh_TW") || languageCode.equalsIgnoreCase("zh_tw")) {
                    locale = new Locale("zh", "TW");
                } else {
                    // Java uses the legacy code "in" for Indonesian
                    if(languageCode.equalsIgnoreCase("id")){
                        locale = new Locale("in");
                    }else {
                        locale = new Locale(languageCode);
                    }
                }
                // Only a configured language changes the JVM-wide default locale; the system
                // fallback leaves it alone.
                Locale.setDefault(locale);
            } else {
                if (Build.VERSION.SDK_INT >= 24) {
                    LocaleList localeList = Resources.getSystem().getConfiguration().getLocales();
                    // On API 24 and up the first system locale is used, and an empty list falls
                    // back to the older single-locale field.
                    if (localeList.isEmpty()) {
                        locale = Resources.getSystem().getConfiguration().locale;
                    } else {
                        locale = localeList.get(0);
                    }
                } else {
                    locale = Resources.getSystem().getConfiguration().locale;
                }
            }
            config.locale = locale;
            config.setLocale(locale);
            config.setLayoutDirection(locale);
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }catch (Exception e){
            LiveChatUtil.log(e);
        }
    }
    public boolean handleOptionsItem(MenuItem item) {
        return false;
    }
    public boolean handleContextItem(MenuItem item) {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The locale is applied before super.onCreate, so creation already sees the chosen locale.
        applyLocale();
        super.onCreate(savedInstanceState);
    }

    public abstract boolean consumeBackPress();

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        applyLocale();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-apply the locale shortly after resuming
        if(ZohoLiveChat.getApplicationManager() != null && ZohoLiveChat.getApplicationManager().getUiHandler() != null){
            ZohoLiveChat.getApplicationManager().getUiHandler().postDelayed(this::applyLocale,1000);
        }
    }
}
