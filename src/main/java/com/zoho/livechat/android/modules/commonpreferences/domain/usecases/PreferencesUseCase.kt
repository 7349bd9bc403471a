/*
 * Passes a chat's debug details straight to CommonDataRepository, which logs them; it adds no
 * logic of its own.
 */
package com.zoho.livechat.android.modules.commonpreferences.domain.usecases

import com.zoho.livechat.android.modules.common.data.repositories.CommonDataRepository
import com.zoho.livechat.android.modules.common.domain.repositories.entities.ChatEntity

class PreferencesUseCase(private val repository: CommonDataRepository) {

    fun executeLogDebugInfo(chat: ChatEntity) = repository.logDebugInfo(chat)
}
