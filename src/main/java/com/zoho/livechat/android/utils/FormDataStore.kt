/*
 * In-memory, process-wide form state. Any code may set the flags and forms, except savedForm,
 * which changes only through saveForm. Nothing here persists across a restart.
 */
package com.zoho.livechat.android.utils

import com.zoho.livechat.android.models.FormField
import com.zoho.livechat.android.models.VisitorForm

/**
 * The visitor form configuration that VisitorFormFetcher fetched last.
 */
object FormDataStore {

    @JvmStatic
    var isFormEmpty = false

    @JvmStatic
    var isFormFetched = false

    @JvmStatic
    var conversationFormField: FormField? = null

    @JvmStatic
    var openForm: VisitorForm? = null

    @JvmStatic
    var savedForm: VisitorForm? = null
        private set

    @JvmStatic
    fun saveForm(form: VisitorForm) {
        savedForm = form
    }
}
