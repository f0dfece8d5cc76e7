package ru.lantedex.services.syncstorage.models

import com.squareup.moshi.Json

/**
 * @param workerId the id that the service gives the new worker
 */
data class RegisterResponse(
    @Json(name = "worker_id")
    val workerId: String
)
