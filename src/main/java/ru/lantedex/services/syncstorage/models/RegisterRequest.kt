package ru.lantedex.services.syncstorage.models

import com.squareup.moshi.Json

/**
 * @param name the name of the worker that registers
 */
data class RegisterRequest(
    @Json(name = "name")
    val name: String
)
