package com.zoho.livechat.android.modules.common.data.remote.annotations

/**
 * Marks a Retrofit method that calls the chat server.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class ApiEndpoint
