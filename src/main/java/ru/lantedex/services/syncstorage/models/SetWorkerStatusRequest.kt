package ru.lantedex.services.syncstorage.models

import com.squareup.moshi.Json

/**
 * @param workerId the worker whose status is set
 * @param status the status to set
 */
data class SetWorkerStatusRequest(
    @Json(name = "worker_id")
    val workerId: String,
    @Json(name = "status")
    val status: String
)
