package ru.lantedex.services.syncstorage.infrastructure

import java.io.ByteArrayInputStream
import java.io.File
import java.net.URLConnection
import okhttp3.Call
import okhttp3.Headers.Companion.toHeaders
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/** An empty request body, sent when a JSON request carries no body. */
val EMPTY_REQUEST: RequestBody = ByteArray(0).toRequestBody()

/**
 * Base of the API classes: the server they reach, the client that sends their calls, and the
 * helpers their request builders share.
 */
open class ApiClient(val baseUrl: String, val client: Call.Factory) {
    companion object {
        /** The client an API uses when none is given. */
        @JvmStatic
        val defaultClient: OkHttpClient by lazy { OkHttpClient() }
    }

    /** Guesses the media type from the first bytes, falling back to application/octet-stream. */
    protected fun guessContentTypeFromByteArray(byteArray: ByteArray): String =
        URLConnection.guessContentTypeFromStream(ByteArrayInputStream(byteArray)) ?: "application/octet-stream"

    /** Guesses the media type from the file's name, falling back to application/octet-stream. */
    protected fun guessContentTypeFromFile(file: File): String =
        URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream"

    /**
     * Adds a file as one form-data part under [name], keeping its filename. A Content-Type in
     * [headers] sets the part's media type; otherwise one is guessed from the file.
     */
    protected fun addPartToMultiPart(builder: MultipartBody.Builder, name: String, headers: Map<String, String>, file: File) {
        val mediaType = (headers["Content-Type"] ?: guessContentTypeFromFile(file)).toMediaTypeOrNull()
        builder.addPart(partHeaders(headers, "form-data; name=\"$name\"; filename=\"${file.name}\""), file.asRequestBody(mediaType))
    }

    /** Adds any other value as one form-data part under [name], in its plain string form. */
    protected fun addPartToMultiPart(builder: MultipartBody.Builder, name: String, headers: Map<String, String>, obj: Any?) {
        val mediaType = headers["Content-Type"]?.toMediaTypeOrNull()
        builder.addPart(partHeaders(headers, "form-data; name=\"$name\""), parameterToString(obj).toRequestBody(mediaType))
    }

    /** OkHttp takes a part's Content-Type from its body, so it is left out of the part headers. */
    private fun partHeaders(headers: Map<String, String>, contentDisposition: String) =
        (headers - "Content-Type" + ("Content-Disposition" to contentDisposition)).toHeaders()

    /** The plain string form of a form value; null becomes an empty string. */
    protected fun parameterToString(value: Any?): String = value?.toString() ?: ""
}
