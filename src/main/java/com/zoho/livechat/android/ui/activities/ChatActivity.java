package com.zoho.livechat.android.ui.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zoho.livechat.android.IdRes;
import com.zoho.livechat.android.LayoutIds;
import com.zoho.livechat.android.modules.messages.ui.fragments.ChatMessagesFragment;
import com.zoho.livechat.android.operation.ApplicationManager;

/**
 * Shows a chat: its extras ("chid", or "conversation_id" for a chat not yet assigned) go to the
 * chat screen it hosts.
 */
public class ChatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.siq_activity_chat);
        setSupportActionBar(findViewById(IdRes.siq_chat_toolbar));
        if (savedInstanceState == null) {
            ChatMessagesFragment fragment = new ChatMessagesFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(IdRes.siq_chat_container, fragment).commitNow();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ApplicationManager.setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        ApplicationManager.setCurrentActivity(null);
        super.onPause();
    }
}
