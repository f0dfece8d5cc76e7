package ru.lantedex.services.syncstorage.models

import com.squareup.moshi.Json

/**
 * @param workerId the worker whose status was set
 * @param status the worker's status as the service now holds it
 */
data class SetWorkerStatusResponse(
    @Json(name = "worker_id")
    val workerId: String,
    @Json(name = "status")
    val status: String
)
