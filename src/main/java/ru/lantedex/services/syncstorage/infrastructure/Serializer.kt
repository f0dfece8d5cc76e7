package ru.lantedex.services.syncstorage.infrastructure

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

/** The JSON mapper of the request and response bodies. */
object Serializer {
    /** Reads and writes Kotlin classes by their constructors, honouring @Json names. */
    @JvmStatic
    val moshi: Moshi = Moshi.Builder().addLast(KotlinJsonAdapterFactory()).build()
}
