package com.zoho.livechat.android.modules.messages.domain.entities

/** Where a file sent came from: a recorded voice note or an attachment the visitor chose. */
enum class AttachmentSource { VoiceNote, Attachment }
