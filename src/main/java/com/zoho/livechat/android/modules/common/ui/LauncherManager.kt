/*
 * Shows a floating chat launcher bubble in the current activity's window through WindowManager,
 * with an optional scrim and a drag to dismiss target near the bottom of the screen. Visibility is
 * decided from preferences and SDK state by canShowLauncher and updateDragDismiss.
 * refreshChatBubble, reloadLauncher and setLauncherState then either restyle the existing views or
 * call showChatBubble to inflate, place and attach them. Each activity's views and window params
 * live in launcherMap, keyed by the activity's hash code, while the window manager, screen size
 * and flags such as isLauncherHidden and isLauncherBusy are shared on the singleton.
 * LauncherTouchListener turns touches into taps that open chat, held drags that snap to an edge,
 * or drops on the target that mark the launcher dismissed.
 */
package com.zoho.livechat.android.modules.common.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Outline
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.GestureDetector
import android.view.Gravity
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.WindowManager
import android.view.animation.AccelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.zoho.commons.LauncherProperties
import com.zoho.livechat.android.ModuleType
import com.zoho.livechat.android.R
import com.zoho.livechat.android.ZohoLiveChat
import com.zoho.livechat.android.config.ChatConfig
import com.zoho.livechat.android.config.ChatState
import com.zoho.livechat.android.coroutines.AppCoroutineScopes
import com.zoho.livechat.android.modules.common.domain.repositories.entities.SalesIQError
import com.zoho.livechat.android.modules.common.ui.lifecycle.ActivityLifecycleTracker
import com.zoho.livechat.android.modules.commonpreferences.domain.entities.CommonPreferencesKey
import com.zoho.livechat.android.operation.ApplicationManager
import com.zoho.livechat.android.provider.MobilistenInitProvider
import com.zoho.livechat.android.ui.activities.ChatActivity
import com.zoho.livechat.android.utils.LiveChatGlobals
import com.zoho.livechat.android.utils.LiveChatUtil
import com.zoho.livechat.android.utils.MobilistenUtil
import com.zoho.livechat.android.utils.ThemeUtils
import com.zoho.salesiqembed.ZohoSalesIQ
import com.zoho.salesiqembed.android.tracking.UTSUtil
import com.zoho.salesiqembed.ktx.getColorCompat
import com.zoho.salesiqembed.ktx.orFalse
import com.zoho.salesiqembed.ktx.orZero
import com.zoho.salesiqembed.ktx.setGradientBackground
import com.zoho.salesiqembed.ktx.withLocale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

internal object LauncherManager {
    /**
     * Set only by setCustomLauncherVisibility. Once true, updateDragDismiss judges the custom
     * launcher's visibility and reports every change to the listener.
     */
    private var isCustomLauncherSet: Boolean = false
    /**
     * Created lazily in showChatBubble from the configured launcher mode, or replaced by
     * setLauncherState. Mode 2 gets the draggable touch listener and ratio based placement, and
     * handleKeyboardVisibility does nothing while this is null.
     */
    private var launcherState: LauncherProperties? = null
    /**
     * Last value passed to the listener by notifyLauncherVisibility. It starts as null, so the
     * first report always differs and is delivered.
     */
    private var lastCustomVisibility: Boolean? = null

    /**
     * Eight dp in pixels, used as bottom padding of the drag to dismiss view and as extra drop
     * distance when the launcher is dismissed.
     */
    private val launcherPadding = ChatConfig.dpToPx(8f)

    /**
     * True from ACTION_DOWN until the hold job ends or the finger lifts; while it is true,
     * ACTION_MOVE does not call onDrag.
     */
    private var isDragging = false

    /**
     * Set when the keyboard covers the launcher or through setLauncherHidden; while true,
     * canShowLauncher returns false.
     */
    private var isLauncherHidden = false

    /**
     * Replaced on every setupLauncherTouch for a mode 2 launcher, and consulted first by each
     * onTouch call to recognise a plain tap.
     */
    private var gestureDetector: GestureDetector? = null

    /**
     * Cleared on ACTION_DOWN and set again on release or tap; the hold job starts a drag only if
     * it is still false after dragDelay.
     */
    private var isTouchEnabled = true

    /**
     * True once a launcher has been attached or restyled, and false after removal or a failed
     * show; handleKeyboardVisibility refreshes only while it is false.
     */
    private var isLauncherBusy = false

    /**
     * Refreshed from the system display metrics on each showChatBubble, and used for right
     * alignment, edge snapping and alignment in setLauncherState.
     */
    private var screenWidth = 0

    private var screenHeight = 0

    /**
     * Taken from the activity shown most recently, then used to add, update and remove every
     * launcher related window, including those of other activities.
     */
    private var windowManager: WindowManager? = null

    /**
     * Views and window params per activity, keyed by Activity.hashCode(); showChatBubble files a
     * null activity under 0.
     */
    private val launcherMap: ConcurrentHashMap<Int, LauncherViews> = ConcurrentHashMap()

    /**
     * Milliseconds a finger must rest before a drag starts. With 250, a touch lifted after 200 ms
     * cancels the hold job and is handled as a tap on release.
     */
    @JvmStatic
    var dragDelay = 250L

    /**
     * Reset to false when a touch is released while drag to dismiss is enabled.
     */
    var isLauncherInvisible = false

    /**
     * Matches the stored custom mode name against each enum name; a missing or unrecognised name
     * falls back to NEVER.
     */
    @JvmStatic
    fun getCustomLauncherVisibility(): ZohoSalesIQ.Launcher.VisibilityMode {
        return ZohoSalesIQ.Launcher.VisibilityMode.values().firstOrNull {
            it.name == MobilistenUtil.getCommonPreferencesReader().getString(
                CommonPreferencesKey.CustomLauncherVisibilityMode,
                ZohoSalesIQ.Launcher.VisibilityMode.NEVER.name
            )
        } ?: ZohoSalesIQ.Launcher.VisibilityMode.NEVER
    }

    /**
     * Null until showChatBubble creates the properties or setLauncherState sets them.
     */
    @JvmStatic
    fun getLauncherState(): LauncherProperties? {
        return launcherState
    }

    /**
     * Same lookup as the custom mode, but under the launcher visibility key; its result drives the
     * final mode switch in canShowLauncher.
     */
    @JvmStatic
    fun getLauncherVisibility(): ZohoSalesIQ.Launcher.VisibilityMode {
        return ZohoSalesIQ.Launcher.VisibilityMode.values().firstOrNull {
            it.name == MobilistenUtil.getCommonPreferencesReader().getString(
                CommonPreferencesKey.LauncherVisibilityMode,
                ZohoSalesIQ.Launcher.VisibilityMode.NEVER.name
            )
        } ?: ZohoSalesIQ.Launcher.VisibilityMode.NEVER
    }

    // Hides the launcher while the keyboard covers it and shows it again once the keyboard is closed
    @JvmStatic
    fun handleKeyboardVisibility() {
        // Without launcher properties there is no mode to judge by, so keyboard changes are
        // ignored.
        val state = launcherState ?: return
        val rootView = getActivity()?.window?.decorView?.rootView ?: return
        val visibleFrame = Rect()
        rootView.getWindowVisibleDisplayFrame(visibleFrame)
        val height = rootView.height
        // The keyboard height is the part of the root view below the visible frame. With a 2000 px
        // root and a visible bottom at 1200, the 800 px gap exceeds 15% (300 px), so the keyboard
        // counts as open.
        val keyboardHeight = (height - visibleFrame.bottom).toDouble()
        if (keyboardHeight > height * 0.15) {
            // Mode 1 always hides under an open keyboard, mode 2 hides only when the launcher's
            // centre falls below the visible frame, and any other mode keeps the launcher.
            if (state.getMode() != 1) {
                if (state.getMode() != 2) {
                    return
                }
                val launcherImageView = getCurrentLauncherViews()?.launcherImageView ?: return
                // The stored y is scaled by the display height. For example, 0.9 × 2000 = 1800,
                // plus half of a 150 px image is 1875, which is below a visible bottom of 1200, so
                // the launcher is hidden.
                val launcherY = state.getY() * ChatConfig.getDisplayHeight()
                if (!(launcherY + launcherImageView.measuredHeight.toFloat() / 2 > visibleFrame.bottom)) {
                    return
                }
            }
            // Removing the window and setting the flag makes canShowLauncher return false until
            // the keyboard closes.
            removeChatView(getActivity())
            isLauncherHidden = true
        } else {
            // The flag is cleared first so canShowLauncher can pass; a refresh runs only when no
            // launcher is currently marked busy.
            isLauncherHidden = false
            if (canShowLauncher(getActivity()) && !isLauncherBusy && ZohoLiveChat.getApplicationManager() != null) {
                refreshChatBubble()
            }
        }
    }

    /**
     * Returns whether the launcher may appear on the given activity. Each block below settles
     * isPresentable only if no earlier block has marked it validated, and a presentable result
     * still has to pass the dismissal check and the visibility mode.
     */
    @JvmStatic
    fun canShowLauncher(activity: Activity?): Boolean {
        // A backgrounded app never shows the launcher, whatever the later checks would say.
        if (!ApplicationManager.isAppInForeground) return false
        var isPresentable: Boolean
        var isValidated: Boolean
        // When validation is not required, the answer depends only on local preferences, the
        // activity type, the hidden flag and isLauncherAllowed.
        if (!LiveChatGlobals.shouldValidateLauncher()) {
            isPresentable = if (ChatConfig.getPreferences() != null && !isLauncherDisabledInPreferences() && activity !is ChatActivity && !isLauncherHidden) {
                isLauncherAllowed()
            } else {
                false
            }
            isValidated = true
        } else {
            isPresentable = false
            isValidated = false
        }
        // With validation required, an unsupported version, a disallowed embed or a disabled app
        // settles the answer as false.
        if (!isValidated && (!LiveChatUtil.isSupportedVersion() || !LiveChatUtil.isEmbedAllowed() || !LiveChatUtil.isAppEnabled())) {
            isPresentable = false
            isValidated = true
        }
        if (!isValidated) {
            // Otherwise chat must be enabled and available, the SDK unrestricted and not disabled
            // outside business hours, and the activity neither ChatActivity nor hidden.
            isPresentable = if (activity !is ChatActivity && !isLauncherHidden && !LiveChatUtil.isSDKDisabledWithOutsideBusinessHoursAndOffline() && LiveChatUtil.isChatEnabled() && !MobilistenUtil.isSdkRestricted() && !LiveChatGlobals.isChatUnavailable()) {
                // Per activity chat settings: an activity whose canonical name maps to false or
                // null is blocked, and an unlisted activity is allowed.
                val activityMap: Map<String?, Boolean?> =
                    ZohoLiveChat.getApplicationManager()?.getActivityConfigurations()?.get(ModuleType.CHAT)
                        ?: emptyMap()
                val activityName = activity?.javaClass?.canonicalName
                if (activityMap.containsKey(activityName)) {
                    activityMap[activityName].orFalse()
                } else {
                    true
                }
            } else {
                false
            }
        }
        // A launcher dismissed by dragging stays hidden. Otherwise ALWAYS shows it,
        // WHEN_ACTIVE_CHAT needs at least one open chat, and NEVER falls back to
        // isLauncherAllowed.
        if (isPresentable) {
            if (LiveChatGlobals.isLauncherDismissed()) {
                return false
            }
            return when (getLauncherVisibility()) {
                ZohoSalesIQ.Launcher.VisibilityMode.ALWAYS -> true
                ZohoSalesIQ.Launcher.VisibilityMode.NEVER -> isLauncherAllowed()
                ZohoSalesIQ.Launcher.VisibilityMode.WHEN_ACTIVE_CHAT -> LiveChatUtil.getAllOpenChatIds().isNotEmpty()
            }
        }
        return isPresentable
    }

    /**
     * Reads the drag to dismiss preference and treats a missing value as false.
     */
    @JvmStatic
    fun isDragDismissEnabled(): Boolean {
        return MobilistenUtil.getCommonPreferencesReader()
            .getBoolean(CommonPreferencesKey.EnableDragDismissing, false)
            .data.orFalse()
    }

    /**
     * Same as refreshChatBubble without animation.
     */
    @JvmStatic
    fun refreshLauncher() {
        refreshChatBubble()
    }

    /**
     * Re-evaluates visibility and then restyles, rebuilds or removes the launcher. The activity
     * and the activity count are captured before launching, so the coroutine works on the activity
     * that was current when the call was made.
     */
    @JvmStatic
    fun refreshChatBubble(needToAnimate: Boolean = false) {
        val activity = getActivity()
        // With more than one tracked activity, hiding also removes the previous activity's
        // launcher, which may still hold a window.
        val isLatest = !ApplicationManager.hasSingleActivity()
        getCoroutineScope().launch {
            // The launcher mutex keeps a refresh and a reload from attaching windows at the same
            // time.
            AppCoroutineScopes.Mutexes.getLauncherMutex().withLock {
                runCatching {
                    // Run first so custom launcher visibility reaches the listener; its return
                    // value is not used here.
                    updateDragDismiss()
                    // While the suppressed state is true, no launcher view is touched.
                    if (activity != null && ChatState.getLauncherSuppressedState().value != true) {
                        LiveChatUtil.log("refreshChatBubble | activity name: " + activity.javaClass.canonicalName)
                        // Existing views are found through ChatState. If both the image and the
                        // badge exist and no animation is asked for, only their colours and the
                        // badge text are refreshed in place.
                        val launcherParent = ChatState.getLauncherView(activity)
                        var launcherImageView: ImageView? = null
                        var launcherBadgeView: TextView? = null
                        if (launcherParent != null) {
                            launcherImageView = launcherParent.findViewById(R.id.siq_launcher_image)
                            launcherBadgeView = launcherParent.findViewById(R.id.siq_launcher_badge)
                            launcherBadgeView?.typeface = ChatConfig.getTypeface()
                        }
                        val isLauncherAllowed = canShowLauncher(activity)

                        if (isLauncherAllowed) {
                            if (!needToAnimate && launcherImageView != null && launcherBadgeView != null) {
                                LiveChatUtil.log("refreshChatBubble | updating launcher")
                                // Colours come from the style of the current theme mode, so a
                                // light or dark switch recolours the views without inflating them
                                // again.
                                val theme = ContextThemeWrapper(launcherParent?.context, ZohoSalesIQ.getStyleForCurrentThemeMode())
                                val actionShape = GradientDrawable()
                                actionShape.shape = GradientDrawable.OVAL
                                actionShape.setColor(ThemeUtils.getAttrColor(theme, R.attr.siq_launcher_backgroundcolor))
                                actionShape.setSize(ChatConfig.dpToPx(2f), ChatConfig.dpToPx(2f))
                                ViewCompat.setBackground(launcherImageView, actionShape)

                                val shape = GradientDrawable()
                                shape.shape = GradientDrawable.OVAL
                                shape.setColor(ThemeUtils.getAttrColor(theme, R.attr.siq_launcher_unreadbadge_backgroundcolor))
                                ViewCompat.setBackground(launcherBadgeView, shape)

                                updateLauncherText(launcherBadgeView)
                                launcherImageView.invalidate()
                                // Marks the launcher as shown, which stops
                                // handleKeyboardVisibility from refreshing again.
                                isLauncherBusy = true
                            } else {
                                // Missing views or a requested animation go through the full show
                                // path. The visibility already computed is passed on, so it is not
                                // evaluated a second time.
                                showChatBubble(activity, needToAnimate, isLauncherAllowed)
                            }
                        } else {
                            // When the launcher is not allowed it is removed from this activity
                            // and, with several activities, from the previous one too.
                            removeChatView(activity)
                            if (isLatest) {
                                val prevActivity = ActivityLifecycleTracker.getInstance().getPreviousActivity()
                                if (prevActivity != null) {
                                    removeChatView(prevActivity)
                                }
                            }
                        }
                    }
                }
            }.onFailure {
                // Failures caught inside the lock are logged here, after withLock has released the
                // mutex.
                LiveChatUtil.log(it)
            }
        }
    }

    /**
     * Detaches the activity's launcher window and its scrim and dismiss views, and drops its map
     * entry. The ChatState entry and isLauncherBusy are cleared after the try, so this also
     * happens for a null activity or after an exception.
     */
    @JvmStatic
    fun removeChatView(activity: Activity?) {
        runCatching {
            // Window removal needs the suppressed state to be exactly false; null or true skip it,
            // but the stored view is still cleared below.
            if (ChatState.getLauncherSuppressedState().value == false && activity != null) {
                val launcherParent = ChatState.getLauncherView(activity)
                if (launcherParent != null) {
                    LiveChatUtil.log("removeChatView | remove launcher from windowManager: " + activity.javaClass.canonicalName)
                    // Hiding the scrim and the target is queued on a coroutine, while the launcher
                    // window is removed immediately.
                    dismissLauncherView(needToCloseAnimate = false, needToOpenAnimate = false)
                    windowManager?.removeViewImmediate(launcherParent)
                    removeLauncherViews(activity)
                }
                // The entry is dropped even when no view existed, so the next show builds new
                // LauncherViews.
                launcherMap.remove(activity.hashCode())
            }
        }.onFailure {
            LiveChatUtil.log(it)
        }
        ChatState.clearLauncherView(activity)
        isLauncherBusy = false
    }

    /**
     * Only sets the flag; the launcher changes at the next visibility check.
     */
    @JvmStatic
    fun setLauncherHidden(isHidden: Boolean) {
        isLauncherHidden = isHidden
    }

    /**
     * When no launcher properties exist yet, only a refresh runs; otherwise the icon is stored
     * first, and the refresh follows in the same coroutine.
     */
    @JvmStatic
    fun setLauncherIcon(drawable: Drawable?) {
        if (launcherState == null) {
            refreshChatBubble()
        } else {
            getCoroutineScope().launch {
                launcherState?.setIcon(drawable)
                refreshChatBubble()
            }
        }
    }

    /**
     * Stores the mode and turns on custom launcher reporting, and the refresh then runs
     * updateDragDismiss to notify the listener.
     */
    @JvmStatic
    fun setCustomLauncherVisibility(visibilityMode: ZohoSalesIQ.Launcher.VisibilityMode) {
        isCustomLauncherSet = true
        MobilistenUtil.getCommonPreferencesWriter().putString(CommonPreferencesKey.CustomLauncherVisibilityMode, visibilityMode.name)
        refreshChatBubble()
    }

    /**
     * Runs showChatBubble under the launcher mutex. isHidden is passed as needToAnimate, so true
     * forces a new layout to be inflated.
     */
    @JvmStatic
    fun reloadLauncher(activity: Activity?, isHidden: Boolean) {
        getCoroutineScope().launch {
            AppCoroutineScopes.Mutexes.getLauncherMutex().withLock {
                showChatBubble(activity, isHidden)
            }
        }
    }

    /**
     * Builds or reuses the activity's LauncherViews, computes window params, and then either moves
     * the existing window or attaches a new one and wires touch handling. The default for
     * isCustomLauncherVisible is evaluated by canShowLauncher at call time, and any failure is
     * logged and clears isLauncherBusy.
     */
    @JvmStatic
    suspend fun showChatBubble(
        activity: Activity?,
        needToAnimate: Boolean = false,
        isCustomLauncherVisible: Boolean = canShowLauncher(activity)
    ) {
        // The map entry is stored before any view work, so setupDragDismiss and setupLauncherTouch
        // can find it.
        val existingLauncherViews = launcherMap[activity?.hashCode() ?: 0]
        val hasLauncherViews = existingLauncherViews != null
        var isLauncherRecreated = false
        val launcherViews = existingLauncherViews ?: LauncherViews().also {
            launcherMap[activity?.hashCode() ?: 0] = it
        }
        // Set before the work starts and reset in onFailure.
        isLauncherBusy = true
        runCatching {
            LiveChatUtil.log("showChatBubble | creating launcher : " + activity?.javaClass?.canonicalName)
            if (launcherState == null) {
                launcherState = LauncherProperties(ChatConfig.getLauncherMode())
            }
            // This activity's window manager replaces the shared one used for all later add,
            // update and remove calls; a null activity throws here and ends in onFailure.
            windowManager = activity!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager?
            val launcherParams = WindowManager.LayoutParams()
            launcherViews.launcherParams = launcherParams

            // Screen size comes from the system resources, not from the activity, and is stored
            // for snapping and alignment.
            val metrics = Resources.getSystem().displayMetrics
            screenWidth = metrics.widthPixels
            screenHeight = metrics.heightPixels
            val style = ZohoSalesIQ.getStyleForCurrentThemeMode()
            var theme: Context = ContextThemeWrapper(activity, style)
            val previousStyle = launcherViews.themeStyle
            // The existing launcher is reused unless the theme changed or a refresh is forced
            var launcherLayout: View? = if (previousStyle == null || style != previousStyle || needToAnimate) null else launcherViews.launcherLayout
            if (launcherLayout == null) {
                isLauncherRecreated = true
                // A new layout gets a new touch listener, which moves and lifts this layout's views
                launcherViews.touchListener = null
                launcherLayout = View.inflate(theme, R.layout.siq_layout_launcher, null)
            }
            launcherViews.themeStyle = style
            launcherViews.launcherLayout = launcherLayout.findViewById(R.id.siq_launcher_parent_layout)
            // Lowest y the launcher may take, 88 dp above the bottom of the screen; it is also
            // handed to the touch listener as the drag limit.
            val maxLauncherY = screenHeight - ChatConfig.dpToPx(88f)
            val parentLayout = launcherLayout.findViewById<FrameLayout>(R.id.siq_parent_layout)
            // The bubble stays flat until a drag starts, when addElevation raises it.
            parentLayout.elevation = 0f
            parentLayout.outlineProvider = ViewOutlineProvider.BACKGROUND
            val launcherImageView = launcherLayout.findViewById<ImageView>(R.id.siq_launcher_image)
            launcherViews.launcherImageView = launcherImageView
            val horizontalMargin = getApplication().resources.getDimension(R.dimen.siq_16).toInt()
            val verticalMargin = getApplication().resources.getDimension(R.dimen.siq_12).toInt()
            val launcherBadgeView = launcherLayout.findViewById<TextView>(R.id.siq_launcher_badge)
            launcherBadgeView.typeface = ChatConfig.getTypeface()

            val actionShape = GradientDrawable()
            actionShape.shape = GradientDrawable.OVAL
            actionShape.setColor(ThemeUtils.getAttrColor(theme, R.attr.siq_launcher_backgroundcolor))
            actionShape.setSize(ChatConfig.dpToPx(2f), ChatConfig.dpToPx(2f))
            ViewCompat.setBackground(launcherImageView, actionShape)

            val shape = GradientDrawable()
            shape.shape = GradientDrawable.OVAL
            shape.setColor(ThemeUtils.getAttrColor(theme, R.attr.siq_launcher_unreadbadge_backgroundcolor))
            ViewCompat.setBackground(launcherBadgeView, shape)

            // The same two dimensions serve as insets in isTouchOnLauncher, so touches on these
            // margins do not count as touches on the launcher.
            val parentLayoutParams = parentLayout.layoutParams as? FrameLayout.LayoutParams
            parentLayoutParams?.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin)
            parentLayout.layoutParams = parentLayoutParams
            updateLauncherText(launcherBadgeView)

            // With no launcher view in ChatState, any leftover scrim and dismiss views are removed
            // so setupDragDismiss adds new ones.
            if (ChatState.getLauncherView(activity) == null) {
                removeLauncherViews(activity)
            }
            // A reused layout can always be attached, but a newly inflated one only when
            // setupDragDismiss added views. isUpdate moves an existing window in place when no
            // animation is asked for.
            val isDragDismissViewAdded = setupDragDismiss(launcherViews)
            val canAttachLauncher = !isLauncherRecreated || isDragDismissViewAdded
            val isUpdate = !needToAnimate && isCustomLauncherVisible && hasLauncherViews
            val previousLauncherView: View?
            if (!needToAnimate && (!isCustomLauncherVisible || !canAttachLauncher)) {
                // A hidden launcher is removed and the show stops. A visible launcher that cannot
                // be attached continues without a previous view to remove and without relocalised
                // text.
                if (!isCustomLauncherVisible) {
                    removeChatView(activity)
                    return@runCatching
                }
                previousLauncherView = null
            } else {
                // The view now registered for this activity is removed after the new one is
                // attached.
                previousLauncherView = ChatState.getLauncherView(activity)
                runCatching {
                    // The theme is localised to the SDK language or else the device language; on
                    // failure the unlocalised theme is kept.
                    val language = LiveChatUtil.getLanguage() ?: Locale.getDefault().language
                    theme = theme.withLocale(Locale(language))
                }.onFailure {
                    LiveChatUtil.log(it)
                }
                launcherViews.dragToDismissTextView?.text = theme.getString(R.string.mobilisten_launcher_drag_here_to_dismiss)
            }

            // Wraps its content and is an application window that never takes focus and lets
            // outside touches reach the activity; top start gravity makes x and y offsets from the
            // top left corner.
            launcherParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            launcherParams.width = WindowManager.LayoutParams.WRAP_CONTENT
            launcherParams.type = WindowManager.LayoutParams.TYPE_APPLICATION
            launcherParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            launcherParams.format = PixelFormat.TRANSLUCENT
            launcherParams.gravity = Gravity.TOP or Gravity.START
            val launcherX = ChatConfig.getLauncherX()
            // If reading the ratio throws, 1.0 is used and the stored launcher_y, or -1 when
            // absent, is written back.
            var launcherYRatio = 1.0f
            runCatching {
                launcherYRatio = ChatConfig.getLauncherYRatio()
            }.onFailure {
                val preferences = ChatConfig.getPreferences()
                if (preferences != null) {
                    ChatConfig.setLauncherY(preferences.getInt("launcher_y", -1))
                }
            }
            val isAlignedRight = ChatConfig.isLauncherAlignedRight()
            val orientation = getApplication().resources.configuration.orientation
            // Largest x that keeps the bubble and both margins on screen. With a 1080 px display,
            // a 168 px launcher and 48 px margins, the limit is 1080 − (168 + 96) = 816.
            val maxLauncherX = ChatConfig.getDisplayWidth() - (theme.resources.getDimension(R.dimen.launcher_size).toInt() + horizontalMargin * 2)
            val state = launcherState
            // In mode 2, x is 0 or the right edge and y is the ratio times the lowest y, less the
            // status bar in landscape; both are clamped. A ratio of 0.5 and a limit of 1736 give y
            // = 868 in portrait.
            if (state != null && state.getMode() == 2) {
                val x = if (isAlignedRight) screenWidth - parentLayoutParams?.width.orZero() else 0
                val y = (launcherYRatio * (if (orientation == Configuration.ORIENTATION_LANDSCAPE) maxLauncherY - ChatConfig.getStatusBarHeight() else maxLauncherY)).toInt()
                launcherParams.x = x.coerceAtMost(maxLauncherX)
                launcherParams.y = y.coerceAtMost(maxLauncherY)
            } else {
                // In other modes a stored x of -1 makes the position be set from the screen size,
                // and the launcher is clamped to the bottom right limits.
                if (launcherX == -1) {
                    ChatConfig.setLauncherPosition(screenWidth, screenHeight)
                }
                launcherParams.x = screenWidth.coerceAtMost(maxLauncherX)
                launcherParams.y = screenHeight.coerceAtMost(maxLauncherY)
            }
            isLauncherBusy = true
            // The update path moves existing windows and does not add a new one.
            if (isUpdate) {
                updateLauncherLayout(launcherViews.launcherLayout, launcherParams)
            } else {
                // The new path queues hiding of the drag views, adds the window, registers it in
                // ChatState and the map, and wires touch.
                dismissLauncherView(needToCloseAnimate = false, needToOpenAnimate = false)
                windowManager?.addView(launcherViews.launcherLayout, launcherParams)
                if (previousLauncherView != null) {
                    // The old launcher is removed only after the new one is attached
                    getCoroutineScope().launch {
                        runCatching {
                            // The removal runs 10 ms after the add, and a failure there is only
                            // reported, leaving the new launcher in place.
                            delay(10)
                            windowManager?.removeViewImmediate(previousLauncherView)
                        }.onFailure {
                            reportError(SalesIQError.ViewRemovalFailed())
                        }
                    }
                }
                ChatState.setLauncherView(activity, launcherViews.launcherLayout)
                // Stored under the activity's own hash code, the key that setupLauncherTouch reads
                // next.
                launcherMap[activity.hashCode()] = launcherViews
                setupLauncherTouch(activity, parentLayout, maxLauncherY)
            }
        }.onFailure {
            isLauncherBusy = false
            LiveChatUtil.log(it)
        }
    }

    /**
     * Stores the mode. Any mode other than NEVER clears the dismissed flag, so a launcher
     * dismissed by dragging can come back on the refresh.
     */
    @JvmStatic
    fun setLauncherVisibility(visibilityMode: ZohoSalesIQ.Launcher.VisibilityMode) {
        MobilistenUtil.getCommonPreferencesWriter().putString(CommonPreferencesKey.LauncherVisibilityMode, visibilityMode.name)
        if (visibilityMode != ZohoSalesIQ.Launcher.VisibilityMode.NEVER) {
            LiveChatGlobals.setLauncherDismissed(false)
        }
        refreshChatBubble()
    }

    /**
     * Forwards only changes, through the application scope. Without a listener nothing is
     * recorded, so the first report after a listener is set is delivered.
     */
    @JvmStatic
    fun notifyLauncherVisibility(isLauncherVisible: Boolean) {
        val listener = ZohoLiveChat.getListener()
        if (listener != null && lastCustomVisibility != isLauncherVisible) {
            getCoroutineScope().launch {
                listener.handleCustomLauncherVisibility(isLauncherVisible)
            }
            lastCustomVisibility = isLauncherVisible
        }
    }

    /**
     * Works out two results: whether the custom launcher is visible, which goes to the listener,
     * and whether the launcher may be dismissed, which is returned. Without a custom launcher, the
     * visibility stays false and is not reported.
     */
    @JvmStatic
    fun updateDragDismiss(): Boolean {
        var isPresentable: Boolean
        var isDismissible: Boolean
        var isValidated: Boolean
        // With a custom launcher, both results need the embed allowed and the SDK not disabled
        // outside business hours.
        if (isCustomLauncherSet) {
            isPresentable = LiveChatUtil.isEmbedAllowed() && !LiveChatUtil.isSDKDisabledWithOutsideBusinessHoursAndOffline()
            isDismissible = isPresentable
            isValidated = true
        } else {
            isPresentable = false
            isDismissible = false
            isValidated = false
        }
        if (!isValidated && (!LiveChatUtil.isSupportedVersion() || !LiveChatUtil.isEmbedAllowed() || !LiveChatUtil.isAppEnabled())) {
            isPresentable = false
            isDismissible = false
            isValidated = true
        }
        // Otherwise dismissal needs chat enabled and available, the SDK unrestricted, and the SDK
        // not disabled outside business hours.
        if (!isValidated) {
            isDismissible = !LiveChatUtil.isSDKDisabledWithOutsideBusinessHoursAndOffline() && LiveChatUtil.isChatEnabled() && !MobilistenUtil.isSdkRestricted() && !LiveChatGlobals.isChatUnavailable()
        }
        // The custom mode then narrows visibility: ALWAYS keeps it, WHEN_ACTIVE_CHAT needs an open
        // chat, and NEVER hides it.
        if (isPresentable) {
            isPresentable = when (getCustomLauncherVisibility()) {
                ZohoSalesIQ.Launcher.VisibilityMode.ALWAYS -> true
                ZohoSalesIQ.Launcher.VisibilityMode.WHEN_ACTIVE_CHAT -> LiveChatUtil.getAllOpenChatIds().isNotEmpty()
                ZohoSalesIQ.Launcher.VisibilityMode.NEVER -> false
            }
        }
        if (isCustomLauncherSet) {
            notifyLauncherVisibility(isPresentable)
        }
        return isDismissible
    }

    /**
     * An x at or past half the screen width aligns the launcher right; x = 600 on a 1080 px screen
     * (half is 540) is right. Before any show the width is 0, so any x of 0 or more counts as
     * right.
     */
    @JvmStatic
    fun setLauncherState(launcherState: LauncherProperties) {
        ChatConfig.setLauncherAlignedRight(launcherState.getX() >= screenWidth / 2)
        this.launcherState = launcherState
        // The rebuild forces visibility to true and runs the removal and the show in one
        // coroutine, outside the launcher mutex.
        if (getActivity() != null && canShowLauncher(getActivity())) {
            getCoroutineScope().launch {
                removeChatView(getActivity())
                showChatBubble(getActivity(), isCustomLauncherVisible = true)
            }
        }
    }

    /**
     * A null activity clears the scrim and dismiss views of every entry; otherwise only that
     * activity's. Launcher windows stay attached.
     */
    @JvmStatic
    fun removeLauncherViews(activity: Activity? = null) {
        if (activity == null) {
            for (entry in launcherMap.entries) {
                removeLauncherViewsOf(entry.value)
            }
        } else {
            val launcherView = launcherMap[activity.hashCode()]
            if (launcherView != null) {
                removeLauncherViewsOf(launcherView)
            }
        }
    }

    /**
     * Stores the setting. Disabling hides and removes every scrim and dismiss view; enabling
     * clears the dismissed flag, adds views for the current activity and forces a full rebuild.
     */
    @JvmStatic
    fun onDragDismissChanged(isEnabled: Boolean) {
        getCoroutineScope().launch {
            MobilistenUtil.getCommonPreferencesWriter().putBoolean(CommonPreferencesKey.EnableDragDismissing, isEnabled)
            if (!isEnabled) {
                dismissLauncherView(needToCloseAnimate = false, needToOpenAnimate = false)
                removeLauncherViews(null)
            } else {
                LiveChatGlobals.setLauncherDismissed(false)
                val launcher = getCurrentLauncherViews()
                setupDragDismiss(launcher)
                refreshChatBubble(true)
            }
        }
    }

    /**
     * Mode 2 launchers get the drag listener, with the tap recognised by the gesture detector;
     * other modes get a plain click that opens chat. dismissBottom is the lowest y a drag may
     * reach.
     */
    fun setupLauncherTouch(activity: Activity?, layout: FrameLayout, dismissBottom: Int) {
        if (activity == null) return
        val launcherViews = launcherMap[activity.hashCode()] ?: return
        val launcherLayout = launcherViews.launcherLayout
        if (launcherLayout != null && launcherState?.getMode() == 2) {
            gestureDetector = GestureDetector(activity, LauncherGestureListener())
            isTouchEnabled = true
            // The click listener is cleared so taps go only through the touch listener.
            launcherLayout.setOnClickListener(null)

            var touchListener = launcherViews.touchListener
            // A listener is kept per LauncherViews and reused while the layout is the same. A new
            // one seeds the shared start coordinates from the window params.
            if (touchListener == null) {
                touchListener = LauncherTouchListener(layout, dismissBottom)
                LauncherTouchListener.setInitialX(launcherViews.launcherParams?.x.orZero())
                LauncherTouchListener.setInitialY(launcherViews.launcherParams?.y.orZero())
                LiveChatUtil.log("Launcher new onTouch")
                launcherViews.touchListener = touchListener
                launcherMap[activity.hashCode()] = launcherViews
            }
            launcherMap[activity.hashCode()] = launcherViews

            launcherLayout.setOnTouchListener(touchListener)
            return
        }
        launcherViews.launcherLayout?.setOnClickListener {
            runCatching {
                LiveChatUtil.openChat(getActivity(), false, true, UTSUtil.shouldWaitForWidgetInteractionTrigger(), true)
            }.onFailure {
                LiveChatUtil.log(it)
            }
        }
    }

    // Adds the scrim and the drag to dismiss views; returns true when a view was newly added
    private suspend fun setupDragDismiss(launcherViews: LauncherViews?): Boolean {
        var isViewAdded = false
        // Returns false, adding nothing, when the feature is off, the launcher is already
        // dismissed, or there are no views.
        if (!isDragDismissEnabled() || LiveChatGlobals.isLauncherDismissed() || launcherViews == null) {
            return isViewAdded
        }
        val theme = ContextThemeWrapper(getApplication(), ZohoSalesIQ.getStyleForCurrentThemeMode())
        // Each view is added once per LauncherViews; removeLauncherViewsOf nulls these fields so a
        // later call recreates them.
        if (launcherViews.scrimView == null) {
            isViewAdded = true
            val scrimParams = WindowManager.LayoutParams()
            launcherViews.scrimParams = scrimParams
            val scrimView = LayoutInflater.from(theme).inflate(R.layout.siq_drag_to_dismiss_scrim_view, null)
            launcherViews.scrimView = scrimView
            scrimView.setGradientBackground(
                GradientDrawable.Orientation.BOTTOM_TOP,
                intArrayOf(
                    getApplication().getColorCompat(R.color.siq_launcher_scrim_color_bottom_start),
                    getApplication().getColorCompat(R.color.siq_launcher_scrim_color_top_end)
                )
            )
            scrimParams.type = WindowManager.LayoutParams.TYPE_APPLICATION
            scrimParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            scrimParams.format = PixelFormat.TRANSLUCENT
            // The scrim spans the full width at a fixed height and sits at the bottom of the
            // screen.
            scrimParams.width = WindowManager.LayoutParams.MATCH_PARENT
            scrimParams.height = getApplication().resources.getDimension(R.dimen.launcher_dismiss_scrim_area_height).toInt()
            scrimParams.gravity = Gravity.BOTTOM
            windowManager?.addView(scrimView, scrimParams)
        }
        delay(10)
        // The target is added after the scrim and centred at the bottom, with its text view kept
        // for relocalisation and fading.
        if (launcherViews.dragToDismissView == null) {
            isViewAdded = true
            val dragToDismissView = LayoutInflater.from(theme).inflate(R.layout.siq_drag_to_dismiss_view, null)
            launcherViews.dragToDismissView = dragToDismissView
            launcherViews.dragToDismissTextView = dragToDismissView.findViewById(R.id.drag_here_to_dismiss_text_view)
            val dragToDismissParams = WindowManager.LayoutParams()
            launcherViews.dragToDismissParams = dragToDismissParams
            dragToDismissParams.gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
            dragToDismissParams.type = WindowManager.LayoutParams.TYPE_APPLICATION
            dragToDismissParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
            dragToDismissParams.format = PixelFormat.TRANSLUCENT
            dragToDismissParams.width = WindowManager.LayoutParams.WRAP_CONTENT
            dragToDismissParams.height = WindowManager.LayoutParams.WRAP_CONTENT
            windowManager?.addView(dragToDismissView, dragToDismissParams)
            dragToDismissView.setPadding(0, 0, 0, launcherPadding)
        }
        return isViewAdded
    }

    /**
     * All three must hold: the SDK allows the launcher, the embed is allowed, and the SDK is not
     * disabled outside business hours.
     */
    fun isLauncherAllowed(): Boolean {
        return LiveChatUtil.canShowLauncher() && LiveChatUtil.isEmbedAllowed() && !LiveChatUtil.isSDKDisabledWithOutsideBusinessHoursAndOffline()
    }

    /**
     * True when the "showLaucher" key exists and is false, or the visibility key exists and holds
     * NEVER, since && binds before ||. A stored NEVER disables the launcher, while an absent key
     * leaves that branch false.
     */
    fun isLauncherDisabledInPreferences(): Boolean {
        val preferences = ChatConfig.getPreferences()
        val showLauncher = preferences?.getBoolean("showLaucher", false).orFalse()
        val commonPreferences = MobilistenUtil.getCommonPreferencesReader()
        val visibilityKey = CommonPreferencesKey.LauncherVisibilityMode
        val never = ZohoSalesIQ.Launcher.VisibilityMode.NEVER
        val isVisibilityModeSet = commonPreferences.getString(visibilityKey, never.name) != never.name
        val sharedPreferences = ChatConfig.getPreferences()
        return sharedPreferences != null && sharedPreferences.contains("showLaucher") && !showLauncher ||
            MobilistenUtil.getCommonPreferencesReader().contains(visibilityKey).data == true && !isVisibilityModeSet
    }

    private suspend fun updateLauncherText(launcherBadgeView: TextView) {
        // Sets the icon and the unread count, then hides a badge with no text.
        LauncherImageUpdater.update(launcherBadgeView)
        // Visibility is set on the main dispatcher, whatever dispatcher the caller runs on.
        withContext(Dispatchers.Main) {
            launcherBadgeView.visibility = if (launcherBadgeView.text.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }

    /**
     * With one activity, the given params go to the given view. With several, x and y are copied
     * to the launchers of up to three hash codes taken from the end of the tracked list, and the
     * view argument is not used; with five tracked, the last three are moved.
     */
    fun updateLauncherLayout(view: View?, params: WindowManager.LayoutParams?) {
        runCatching {
            if (ApplicationManager.hasSingleActivity()) {
                windowManager?.updateViewLayout(view, params)
            } else {
                val count = 3.coerceAtMost(ApplicationManager.activityHashCodes.size)
                for (hashCode in ApplicationManager.activityHashCodes.reversed().subList(0, count)) {
                    val launcherViews = launcherMap[hashCode] ?: continue
                    val launcherLayout = launcherViews.launcherLayout ?: continue
                    val manager = windowManager ?: continue
                    val launcherParams = launcherViews.launcherParams
                    if (launcherParams != null) {
                        launcherParams.x = params?.x.orZero()
                        launcherParams.y = params?.y.orZero()
                    }
                    manager.updateViewLayout(launcherLayout, launcherParams)
                }
            }
        }.onFailure {
            LiveChatUtil.log(it)
        }
    }

    /**
     * Runs on a coroutine for the current activity. needToCloseAnimate true shows the scrim and
     * target, false hides them; with needToReset, the text alpha becomes 0 when needToOpenAnimate
     * is set and 1 otherwise.
     */
    fun dismissLauncherView(needToCloseAnimate: Boolean, needToOpenAnimate: Boolean, needToReset: Boolean = false) {
        getCoroutineScope().launch {
            val launcherViews = getCurrentLauncherViews() ?: return@launch
            val visibility = if (needToCloseAnimate) View.VISIBLE else View.GONE
            launcherViews.dragToDismissView?.visibility = visibility
            launcherViews.scrimView?.visibility = visibility
            if (needToReset) {
                launcherViews.dragToDismissTextView?.alpha = if (needToOpenAnimate) 0f else 1f
            }
        }
    }

    /**
     * Each removal is tried on its own and its failure ignored, so the scrim is still removed if
     * the target fails, and all four fields are always cleared.
     */
    private fun removeLauncherViewsOf(launcherView: LauncherViews) {
        runCatching {
            windowManager?.removeViewImmediate(launcherView.dragToDismissView)
        }
        launcherView.dragToDismissView = null
        launcherView.dragToDismissParams = null

        runCatching {
            windowManager?.removeViewImmediate(launcherView.scrimView)
        }
        launcherView.scrimView = null
        launcherView.scrimParams = null
    }

    fun getApplication(): Application = MobilistenInitProvider.application()

    fun getCoroutineScope(): CoroutineScope {
        return AppCoroutineScopes.getApplicationScope()
    }

    fun getActivity(): Activity? {
        return ApplicationManager.getCurrentActivity()
    }

    /**
     * Looks up the entry of the activity that is current now; null when there is no activity or no
     * entry.
     */
    fun getCurrentLauncherViews(): LauncherViews? {
        return if (getActivity() != null) {
            launcherMap[getActivity().hashCode()]
        } else {
            null
        }
    }

    /**
     * Reports a single tap as consumed, and onTouch opens chat when it sees that.
     */
    class LauncherGestureListener : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean = true
    }

    /**
     * One listener per launcher layout. Drag state is per instance, but the start position in the
     * companion is shared by all instances. A held touch becomes a drag, a drop on the target
     * dismisses, and any other release snaps to an edge.
     */
    class LauncherTouchListener(private val layout: FrameLayout, private val dismissBottom: Int) : View.OnTouchListener {
        /**
         * Cached lookup, cleared when a drop dismisses the launcher.
         */
        private var dismissBackgroundView: View? = null
        private var currentX = 0
        private var currentY = 0
        private var touchDownRawX = 0f
        private var touchDownRawY = 0f
        /**
         * True while the launcher sits snapped on the dismiss target.
         */
        private var isDismissShown = false
        /**
         * True from the moment a held touch on the launcher starts dragging until release; it
         * blocks tap handling.
         */
        private var isDragActive = false
        private var holdJob: Job? = null
        /**
         * Only the snap animation from animateLauncherPosition is tracked, so only that one can be
         * cancelled.
         */
        private var positionAnimator: ValueAnimator? = null

        /**
         * Animates the current activity's params over 150 ms. onEnd runs on the frame where both
         * values reach their targets, so a cancelled animation never calls it.
         */
        fun animateLauncherPosition(view: View?, fromX: Int, toX: Int, fromY: Int, toY: Int, onEnd: () -> Unit) {
            val xHolder = PropertyValuesHolder.ofInt("x", fromX, toX)
            val yHolder = PropertyValuesHolder.ofInt("y", fromY, toY)
            // Cancels any running snap first so two animators do not write the same params.
            cancelPositionAnimation()
            val animator = ValueAnimator.ofPropertyValuesHolder(xHolder, yHolder)
            animator.interpolator = AccelerateInterpolator()
            // Each frame writes into the params of the current activity's views, then pushes them
            // through updateLauncherLayout.
            animator.addUpdateListener { animation ->
                val launcherViews = getCurrentLauncherViews()
                if (launcherViews != null) {
                    launcherViews.launcherParams?.x = animation.getAnimatedValue("x") as Int
                    launcherViews.launcherParams?.y = animation.getAnimatedValue("y") as Int
                    updateLauncherLayout(view, launcherViews.launcherParams)
                    if (launcherViews.launcherParams?.y == toY && launcherViews.launcherParams?.x == toX) {
                        onEnd()
                    }
                }
            }
            animator.duration = 150L
            positionAnimator = animator
            animator.start()
        }

        /**
         * Clears the background's margins so it fills its full size; the haptic tick is skipped
         * when a release lands on the target.
         */
        fun expandDismissBackground(performHapticFeedback: Boolean = true) {
            val backgroundView = getDismissBackgroundView()!!
            val params = backgroundView.layoutParams as? ViewGroup.MarginLayoutParams
            if (params != null) {
                val resources = getCurrentLauncherViews()?.dragToDismissView?.resources
                if (resources != null) {
                    resources.getDimension(R.dimen.launcher_dismiss_view_expanded_size)
                    params.marginStart = 0
                    params.marginEnd = 0
                    params.topMargin = 0
                    params.bottomMargin = 0
                }
                backgroundView.layoutParams = params
            }
            if (performHapticFeedback) {
                getCurrentLauncherViews()?.launcherLayout?.performHapticFeedback(
                    HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING
                )
            }
        }

        /**
         * Restores the flat look used when the launcher is not being dragged or sits on the
         * target.
         */
        fun removeElevation() {
            layout.elevation = 0f
            layout.outlineProvider = ViewOutlineProvider.BACKGROUND
        }

        /**
         * Routes each event: a recognised tap outside a drag opens chat at once, and otherwise the
         * event is handled by action against the current activity's views.
         */
        override fun onTouch(view: View, event: MotionEvent): Boolean {
            LiveChatUtil.log("Launcher event " + event.action)
            val detector = gestureDetector
            if (detector != null && detector.onTouchEvent(event) && !isDragActive) {
                isTouchEnabled = true
                LiveChatUtil.log("Launcher released onTouchEvent")
                runCatching {
                    LiveChatUtil.openChat(getActivity(), false, true, UTSUtil.shouldWaitForWidgetInteractionTrigger(), true)
                }.onFailure {
                    LiveChatUtil.log(it)
                }
                return true
            }
            // Events are not consumed when the current activity has no launcher views.
            val launcherViews = getCurrentLauncherViews() ?: return false
            LiveChatUtil.log("Launcher " + event.action)
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    LiveChatUtil.log("Launcher action down")
                    // Clearing the flag arms the hold job, and any release before dragDelay sets
                    // it again and cancels the job.
                    isTouchEnabled = false
                    isDragging = true
                    // Dragging starts only when the touch is held for the drag delay
                    holdJob = getCoroutineScope().launch {
                        // After the delay the down event goes to onDrag, which starts the drag
                        // only if the touch lies on the launcher.
                        delay(dragDelay)
                        if (!isTouchEnabled) {
                            onDrag(event)
                        }
                        isDragging = false
                    }
                    val launcherParams = launcherViews.launcherParams
                    if (launcherParams != null) {
                        // The window position at touch down becomes the shared start point for all
                        // move deltas.
                        initialX = launcherParams.x
                        initialY = launcherParams.y
                    }
                    touchDownRawX = event.rawX
                    touchDownRawY = event.rawY
                    return true
                }
                MotionEvent.ACTION_UP -> {
                    // Cancelling the hold job first stops a drag from starting after the finger
                    // has lifted.
                    holdJob?.cancel()
                    isDragging = false
                    LiveChatUtil.log("Launcher released")
                    isTouchEnabled = true
                    val isDragDismissEnabled = isDragDismissEnabled()
                    if (getCurrentLauncherViews() != null) {
                        // A release on the launcher without a drag is handled as a tap.
                        if (isTouchOnLauncher(event) && !isDragActive) {
                            runCatching {
                                LiveChatUtil.openChat(getActivity(), false, true, UTSUtil.shouldWaitForWidgetInteractionTrigger(), true)
                            }.onFailure {
                                LiveChatUtil.log(it)
                            }
                        } else {
                            if (isDragDismissEnabled) {
                                // When released over the target, the launcher is centred just
                                // above it (display 1080, layout 200 gives x = 440); then the drag
                                // views are hidden and the text alpha reset.
                                if (launcherViews.launcherParams != null && isDismissShown) {
                                    expandDismissBackground(false)
                                    launcherViews.launcherParams?.x = ChatConfig.getDisplayWidth() / 2 - launcherViews.launcherLayout!!.measuredWidth / 2
                                    launcherViews.launcherParams?.y = getDismissTargetY() - ChatConfig.dpToPx(12f)
                                    updateLauncherLayout(launcherViews.launcherLayout, launcherViews.launcherParams)
                                }
                                isLauncherInvisible = false
                                cancelPositionAnimation()
                                dismissLauncherView(false, isDismissShown, true)
                            }
                            val launcherParams = launcherViews.launcherParams
                            if (launcherParams != null) {
                                removeElevation()
                                // A drop on the target sets the global dismissed flag, which makes
                                // canShowLauncher false until a visibility change or re-enabling
                                // drag dismiss clears it.
                                if (isDragDismissEnabled && isDismissShown) {
                                    dismissBackgroundView = null
                                    isDismissShown = false
                                    LiveChatGlobals.setLauncherDismissed(true)
                                    val x = launcherParams.x
                                    val y = launcherParams.y
                                    // Moves the launcher down below the drag to dismiss view
                                    animateLauncher(
                                        launcherViews.launcherLayout,
                                        x,
                                        x,
                                        y,
                                        launcherViews.dragToDismissView!!.measuredHeight + y + launcherPadding
                                    )
                                } else if (isDragActive) {
                                    // Snaps the launcher to the nearest horizontal edge
                                    if (event.rawX.toInt() > screenWidth / 2) {
                                        // A release on the right half animates to the right edge;
                                        // 700 on a 1080 px screen goes right, and 300 goes to x =
                                        // 0 instead.
                                        animateLauncher(launcherViews.launcherLayout, event.rawX.toInt(), screenWidth, launcherParams.y, launcherParams.y)
                                    } else {
                                        animateLauncher(
                                            launcherViews.launcherLayout,
                                            event.rawX.toInt() - launcherViews.launcherImageView!!.width,
                                            0,
                                            launcherParams.y,
                                            launcherParams.y
                                        )
                                    }
                                    // The params are reapplied after 160 ms, the snap animation's
                                    // length, so every tracked launcher ends on the final
                                    // position.
                                    getCoroutineScope().launch {
                                        delay(160L)
                                        updateLauncherLayout(launcherViews.launcherLayout, launcherParams)
                                    }
                                }
                            }
                        }
                    }
                    // Reset on every release, so the next touch starts as a possible tap.
                    isDragActive = false
                    return true
                }
                MotionEvent.ACTION_MOVE -> {
                    // Position is the start point plus the finger's travel; a start of 800 and a
                    // move of +40 px give 840.
                    currentX = initialX + (event.rawX - touchDownRawX).toInt()
                    currentY = initialY + (event.rawY - touchDownRawY).toInt()
                    // Moves drag only after the hold delay has ended.
                    if (!isDragging) {
                        onDrag(event)
                    }
                    return true
                }
                MotionEvent.ACTION_OUTSIDE -> {
                    return true
                }
            }
            return false
        }

        /**
         * Moves the view's own window params linearly over 160 ms. Unless the launcher was
         * dismissed, y is then clamped into [spacing, screenHeight − parentHeight − spacing]; with
         * 2000, 200 and 48 that range is [48, 1704].
         */
        fun animateLauncher(view: View?, fromX: Int, toX: Int, fromY: Int, toY: Int) {
            if (view != null) {
                val spacing = view.resources.getDimension(R.dimen.siq_16).toInt()
                val parentHeight = view.findViewById<View>(R.id.siq_parent_layout).measuredHeight
                val animator = ValueAnimator.ofPropertyValuesHolder(
                    PropertyValuesHolder.ofInt("x", fromX, toX),
                    PropertyValuesHolder.ofInt("y", fromY, toY)
                )
                animator.interpolator = LinearInterpolator()
                animator.addUpdateListener { animation ->
                    val params = view.layoutParams as? WindowManager.LayoutParams
                    if (params != null) {
                        params.x = animation.getAnimatedValue("x") as Int
                        params.y = animation.getAnimatedValue("y") as Int
                        updateLauncherLayout(view, params)
                    }
                }
                animator.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        // A dismissed launcher is left where the drop animation put it.
                        if (LiveChatGlobals.isLauncherDismissed()) return
                        val params = view.layoutParams as? WindowManager.LayoutParams ?: return
                        // Keeps the launcher within the vertical bounds of the screen
                        params.y = params.y.coerceIn(spacing, maxOf(spacing, screenHeight - parentHeight - spacing))
                        updateLauncherLayout(view, params)
                    }
                })
                animator.duration = 160L
                animator.start()
            }
        }

        /**
         * Raises the bubble by 8 dp with an oval outline, so its shadow is round.
         */
        fun addElevation() {
            layout.elevation = ChatConfig.dpToPx(8f).toFloat()
            layout.outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    outline.setOval(0, 0, view.width, view.height)
                }
            }
        }

        fun cancelPositionAnimation() {
            val animator = positionAnimator
            if (animator != null && (animator.isRunning || animator.isStarted)) {
                animator.cancel()
            }
        }

        /**
         * Found lazily in the current activity's dismiss view and cached; while there is no
         * dismiss view it stays null and is looked up again next time.
         */
        fun getDismissBackgroundView(): View? {
            var view = dismissBackgroundView
            if (view == null) {
                view = getCurrentLauncherViews()?.dragToDismissView?.findViewById(R.id.siq_drag_to_dismiss_background_view)
                dismissBackgroundView = view
            }
            return view
        }

        /**
         * Left edge of a centred 56 dp slot; 1080 px with a 168 px slot gives 456.
         */
        fun getDismissTargetX(): Int {
            return ChatConfig.getDisplayWidth() / 2 - ChatConfig.dpToPx(56f) / 2
        }

        /**
         * Only the returned value is used by callers: the display height less the status bar, the
         * navigation bar and 68 dp, e.g. 2400 − (80 + 130 + 204) = 1986.
         */
        fun getDismissTargetY(): Int {
            val location = IntArray(2)
            getDismissBackgroundView()?.getLocationOnScreen(location)
            LiveChatUtil.log(
                "Launcher dragToDismissViewY " + location[1] + ' ' + getCurrentLauncherViews() + ' ' +
                    getCurrentLauncherViews()?.dragToDismissView
            )
            return ChatConfig.getDisplayHeight() - (ChatConfig.getStatusBarHeight() + ChatConfig.getNavigationBarHeight() + ChatConfig.dpToPx(68f))
        }

        /**
         * Computes the position from the shared start point plus the finger's travel, and enters
         * drag mode on the first call whose touch lies on the launcher.
         */
        private fun onDrag(event: MotionEvent) {
            val launcherViews = getCurrentLauncherViews() ?: return
            val launcherLayout = launcherViews.launcherLayout!!
            val measuredHeight = launcherLayout.measuredHeight
            val x = initialX + (event.rawX - touchDownRawX).toInt()
            val y = initialY + (event.rawY - touchDownRawY).toInt()
            if (!isDragActive && isTouchOnLauncher(event)) {
                isDragActive = true
                addElevation()
                val performHapticFeedback = launcherLayout.performHapticFeedback(
                    HapticFeedbackConstants.VIRTUAL_KEY,
                    HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING
                )
                // A refused haptic is logged with the API level and whether the VIBRATE permission
                // is granted.
                if (!performHapticFeedback) {
                    LiveChatUtil.log(
                        "Haptic feedback failed, API: " + Build.VERSION.SDK_INT + ", vibration permission status: " +
                            (ContextCompat.checkSelfPermission(getApplication(), "android.permission.VIBRATE") == PackageManager.PERMISSION_GRANTED)
                    )
                }
            }
            if (isDragActive) {
                val launcherParams = launcherViews.launcherParams
                // The launcher follows the finger unless it is snapped to the target, and y never
                // goes below dismissBottom.
                if (!isDismissShown && launcherParams != null) {
                    launcherParams.y = y.coerceAtMost(dismissBottom)
                    launcherParams.x = x
                    updateLauncherLayout(launcherLayout, launcherParams)
                }
                if (isDragDismissEnabled() && getDismissBackgroundView() != null) {
                    val dismissWidth = getDismissBackgroundView()!!.measuredWidth
                    val targetX = getDismissTargetX()
                    val targetY = getDismissTargetY()
                    val launcherWidth = launcherLayout.measuredWidth
                    val inset = ChatConfig.dpToPx(4f)
                    val dismissStartX = targetX - launcherWidth + inset
                    // Every drag frame shows the scrim and the target.
                    dismissLauncherView(needToCloseAnimate = true, needToOpenAnimate = false)
                    // Hit test against the target: the launcher's bottom must reach targetY, and x
                    // must lie in [targetX − width + inset, that + dismissWidth + width −
                    // 2·inset]. With 456, 200, 12 and 168, x must be in [268, 612].
                    if (y + measuredHeight >= targetY && x <= dismissWidth + dismissStartX + launcherWidth - inset * 2 && x >= dismissStartX) {
                        // On entering, the launcher snaps to the centre of the target and the
                        // background expands when the snap ends.
                        if (!isDismissShown) {
                            removeElevation()
                            isDismissShown = true
                            launcherViews.dragToDismissTextView?.alpha = 0f
                            // Snaps the launcher onto the drag to dismiss view
                            animateLauncherPosition(
                                launcherLayout,
                                launcherParams!!.x,
                                ChatConfig.getDisplayWidth() / 2 - launcherWidth / 2,
                                launcherParams.y,
                                targetY - ChatConfig.dpToPx(12f)
                            ) {
                                expandDismissBackground()
                            }
                        }
                    } else {
                        // On leaving, elevation and text come back, the background shrinks to 4 dp
                        // margins, and the launcher animates back under the finger.
                        if (isDismissShown) {
                            addElevation()
                            launcherViews.dragToDismissTextView?.alpha = 1f
                            val margin = ChatConfig.dpToPx(4f)
                            val backgroundView = getDismissBackgroundView()!!
                            val params = backgroundView.layoutParams as? ViewGroup.MarginLayoutParams
                            val resources = launcherViews.dragToDismissView?.resources
                            if (resources != null) {
                                resources.getDimension(R.dimen.launcher_dismiss_view_shrank_size)
                                params?.marginStart = margin
                                params?.marginEnd = margin
                                params?.topMargin = margin
                                params?.bottomMargin = margin
                            }
                            backgroundView.layoutParams = params
                            animateLauncherPosition(launcherLayout, launcherParams!!.x, x, launcherParams.y, y) {
                                updateLauncherLayout(launcherViews.launcherLayout, launcherViews.launcherParams)
                            }
                        }
                        isDismissShown = false
                    }
                }
            }
        }

        /**
         * Raw y is shifted by the status bar into window coordinates, and the hit box is the
         * launcher window less its margins. With x = 800, a width of 264 and a 48 px inset, raw x
         * 848 to 1016 hits.
         */
        fun isTouchOnLauncher(event: MotionEvent): Boolean {
            val rawY = event.rawY - ChatConfig.getStatusBarHeight()
            val rawX = event.rawX
            val launcherParams = getCurrentLauncherViews()!!.launcherParams
            val verticalInset = getApplication().resources.getDimension(R.dimen.siq_12).toInt()
            val horizontalInset = getApplication().resources.getDimension(R.dimen.siq_16).toInt()
            val measuredWidth = getCurrentLauncherViews()!!.launcherLayout!!.measuredWidth
            val measuredHeight = getCurrentLauncherViews()!!.launcherLayout!!.measuredHeight
            if (launcherParams != null) {
                val x = launcherParams.x
                if (x + horizontalInset <= rawX && rawX <= x + measuredWidth - horizontalInset) {
                    val y = launcherParams.y
                    if (y + verticalInset <= rawY && rawY <= y + measuredHeight - verticalInset) {
                        return true
                    }
                }
            }
            return false
        }

        /**
         * Start position shared by all listener instances; seeded when a listener is created and
         * again on each ACTION_DOWN.
         */
        companion object {
            private var initialX = 0
            private var initialY = 0

            fun setInitialX(x: Int) {
                initialX = x
            }

            fun setInitialY(y: Int) {
                initialY = y
            }
        }
    }

    /**
     * Per activity holder of the launcher window and its drag to dismiss views. Fields stay null
     * until created, and removeLauncherViewsOf clears only the scrim and dismiss fields.
     */
    class LauncherViews {
        var launcherLayout: FrameLayout? = null
        var dragToDismissView: View? = null
        var dragToDismissTextView: TextView? = null
        var scrimView: View? = null
        var launcherParams: WindowManager.LayoutParams? = null
        var dragToDismissParams: WindowManager.LayoutParams? = null
        var scrimParams: WindowManager.LayoutParams? = null
        var launcherImageView: ImageView? = null
        /**
         * Style used for the last inflation; a different style makes showChatBubble inflate a new
         * layout.
         */
        var themeStyle: Int? = null
        /**
         * Cleared whenever a new layout is inflated, so setupLauncherTouch builds a listener bound
         * to the new views.
         */
        var touchListener: LauncherTouchListener? = null
    }
}

/** Logs a failure of the SDK that it carries on after. */
internal fun reportError(error: SalesIQError) {
    LiveChatUtil.log("SalesIQError " + error.code + ": " + error.message)
}
