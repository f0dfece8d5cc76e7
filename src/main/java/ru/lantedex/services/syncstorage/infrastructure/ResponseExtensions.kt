package ru.lantedex.services.syncstorage.infrastructure

import okhttp3.Response

/** True for a 1xx reply. */
val Response.isInformational: Boolean get() = code in 100..199

/** True for a 4xx reply. */
val Response.isClientError: Boolean get() = code in 400..499
