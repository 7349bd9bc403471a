/*
 * Hosts one ChatMessagesFragment in its container and ties the activity's concerns to it. The
 * fragment receives the intent's extras as its arguments and picked attachments. The activity
 * keeps the toolbar matched to whatever is on top and marks itself as ApplicationManager's current
 * activity while it is resumed.
 */
package com.zoho.livechat.android.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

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
        // On recreation the fragment manager restores the fragment by itself, and adding another
        // here would put a second chat screen in the container.
        if (savedInstanceState == null) {
            ChatMessagesFragment fragment = new ChatMessagesFragment();
            fragment.setArguments(getIntent().getExtras());
            // commitNow makes the add synchronous, so the fragment is already in the container
            // when onCreate returns.
            getSupportFragmentManager().beginTransaction().add(IdRes.siq_chat_container, fragment).commitNow();
        }
        // Screens over the chat (the time slots) set their own toolbar; once they close, the chat's is the bar again
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            Fragment chat = getSupportFragmentManager().findFragmentById(IdRes.siq_chat_container);
            if (getSupportFragmentManager().getBackStackEntryCount() == 0 && chat instanceof ChatMessagesFragment) {
                setSupportActionBar(findViewById(IdRes.siq_chat_toolbar));
                ((ChatMessagesFragment) chat).updateTitle();
            }
        });
    }

    /**
     * The file picker (request 0) answers here: the chat screen sends the file picked.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentById(IdRes.siq_chat_container);
        // A cancelled pick, a result with no data or no URI, or anything other than the chat
        // screen in the container leaves the result unhandled.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null && data.getData() != null && fragment instanceof ChatMessagesFragment) {
            ((ChatMessagesFragment) fragment).onAttachmentPicked(data.getData());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // ApplicationManager's current activity points here from resume until pause, where it is
        // cleared before super runs.
        ApplicationManager.setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        ApplicationManager.setCurrentActivity(null);
        super.onPause();
    }
}
