/*
 * Copies two style resource ids from R.style into static constants, so callers read them through
 * this class.
 */
package com.zoho.livechat.android;

/**
 * The chat SDK's styles (R.style), as the SDK's code names them.
 */
public abstract class StyleRes {
    public static final int BottomSheetDialogStyle = R.style.BottomSheetDialogStyle;
    public static final int MessageActionsBottomSheetAnimation = R.style.MessageActionsBottomSheetAnimation;
}
