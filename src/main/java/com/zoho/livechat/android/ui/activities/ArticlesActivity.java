package com.zoho.livechat.android.ui.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The screen of the knowledge base's article lists. Nothing in the SDK starts it yet: an article
 * screen only checks whether it is hosted here, to go back without a word when its article goes.
 */
public class ArticlesActivity extends AppCompatActivity {
}
