package com.zoho.livechat.android.modules.common.ui

import com.zoho.livechat.android.coroutines.AppCoroutineScopes
import com.zoho.livechat.android.modules.common.data.repositories.CommonDataRepository
import com.zoho.livechat.android.modules.common.domain.repositories.entities.ChatEntity
import com.zoho.livechat.android.modules.commonpreferences.domain.usecases.PreferencesUseCase
import com.zoho.livechat.android.provider.MobilistenInitProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Dependencies are built lazily, so nothing is created until a member is first used.
 */
internal object UiDependencies {
    private val repository by lazy {
        // This reads the context from MobilistenInitProvider when repository is first accessed, not
        // when the object loads.
        CommonDataRepository.getInstance(MobilistenInitProvider.application())
    }

    private val preferencesUseCase by lazy {
        PreferencesUseCase(repository)
    }

    fun submitEntity(entity: ChatEntity) {
        // Returns before the entry is logged. Callers get no result or failure.
        scope().launch {
            preferencesUseCase.executeLogDebugInfo(entity)
        }
    }

    fun scope(): CoroutineScope = AppCoroutineScopes.getApplicationScope()
}
