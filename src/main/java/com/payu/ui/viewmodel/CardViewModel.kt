/*
 * Holds the card form's expiry and CVV state as LiveData the view observes. The text and focus
 * handlers take typed text and focus events and post errors, focus requests and tooltips.
 * cardScheme sets the CVV length and tooltip, and cvv is kept so that leaving the fields can judge
 * it.
 */
package com.payu.ui.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.payu.base.models.CardScheme
import com.payu.ui.model.models.ToolTipModel
import java.util.Calendar

/**
 * The state of the card form's expiry and CVV fields. An error is null while the field is being
 * typed or is right (a short CVV is one once the fields are left); a complete expiry moves the
 * focus to the CVV, a complete CVV lets it go.
 */
class CardViewModel : ViewModel() {
    val cvvError = MutableLiveData<String?>()
    val expiryError = MutableLiveData<String?>()
    val disableExpiryCvvFields = MutableLiveData<Boolean>()
    val requestCvvFocus = MutableLiveData<Boolean>()
    val clearCvvFocus = MutableLiveData<Boolean>()
    val isCvvFocused = MutableLiveData<Boolean>()
    val isExpiryFocused = MutableLiveData<Boolean>()
    /** True while the expiry was typed last, false once the CVV was. */
    val isExpiry = MutableLiveData<Boolean>()
    val hideToolTip = MutableLiveData<Boolean>()
    val expiryToolTip = MutableLiveData<ToolTipModel?>()
    val cvvToolTip = MutableLiveData<ToolTipModel?>()

    /** The network of the card being typed: the CVV's length follows it, and SMAE locks both fields. */
    var cardScheme: CardScheme? = null
        set(value) {
            field = value
            // Posted on every set, so setting another scheme unlocks the fields again.
            disableExpiryCvvFields.value = value == CardScheme.SMAE
        }

    /**
     * Read at each use, so a new scheme applies from the next check.
     */
    private val cvvLength get() = if (cardScheme == CardScheme.AMEX) 4 else 3
    private var cvv = ""

    fun onExpiryTextChanged(expiry: String) {
        isExpiry.value = true
        // Only a full "MM/YY" is judged; shorter text clears the error.
        if (expiry.length < 5) {
            expiryError.value = null
            return
        }
        // Index 2 is the separator. An unreadable month becomes 0 and an unreadable year becomes
        // -1, and both are rejected below.
        val month = expiry.substring(0, 2).toIntOrNull() ?: 0
        val year = expiry.substring(3).toIntOrNull() ?: -1
        val now = Calendar.getInstance()
        // Compares month counts. Calendar.MONTH starts at 0, hence the +1, so a card that expires
        // in the current month passes and one that expired the month before fails.
        val valid = month in 1..12 && year >= 0 &&
            (2000 + year) * 12 + month >= now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1
        expiryError.value = if (valid) null else INVALID_EXPIRY
        if (valid) requestCvvFocus.value = true
    }

    fun onCvvTextChanged(cvv: String) {
        isExpiry.value = false
        this.cvv = cvv
        // With a CVV length of 3, "12" shows no error, "123" lets the focus go and "1234" is an
        // error. Under AMEX each of these thresholds moves up by one.
        cvvError.value = if (cvv.length > cvvLength) INVALID_CVV else null
        if (cvv.length == cvvLength) clearCvvFocus.value = true
    }

    /** Leaving the fields closes any tooltip. */
    fun handleFocusChange(hasFocus: Boolean) {
        if (!hasFocus) hideToolTip.value = true
    }

    /** The two fields are framed as a pair: both strokes follow the focus. Leaving them, a short CVV is an error. */
    fun onFocusChanged(hasFocus: Boolean) {
        isExpiryFocused.value = hasFocus
        isCvvFocused.value = hasFocus
        // An empty CVV is not flagged, only one with 1 to cvvLength-1 digits, such as "12" for a
        // 3-digit scheme.
        if (!hasFocus && cvv.length in 1 until cvvLength) cvvError.value = INVALID_CVV
    }

    fun onExpiryToolTipClicked() {
        expiryToolTip.value = ToolTipModel(EXPIRY_TIP)
    }

    fun onCvvToolTipClicked() {
        // The scheme is read at click time.
        cvvToolTip.value = ToolTipModel(if (cardScheme == CardScheme.AMEX) AMEX_CVV_TIP else CVV_TIP)
    }

    companion object {
        const val INVALID_EXPIRY = "Enter a valid expiry date"
        const val INVALID_CVV = "Enter a valid CVV"
        const val EXPIRY_TIP = "The month and year the card expires, as printed on its front (MM/YY)"
        const val CVV_TIP = "The 3-digit number on the back of the card"
        const val AMEX_CVV_TIP = "The 4-digit number on the front of the card"
    }
}
