/*
 * Declares an empty abstract base type with no fields or methods.
 */
package com.zoho.livechat.android.ui.adapters.viewholder;

public abstract class BaseCardViewHolder {
}
