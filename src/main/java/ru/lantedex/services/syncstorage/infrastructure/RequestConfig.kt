package ru.lantedex.services.syncstorage.infrastructure

/** The HTTP methods a request config can name. */
enum class RequestMethod {
    DELETE, GET, HEAD, OPTIONS, PATCH, POST, PUT
}

/** What an endpoint sends: method, path under the base URL, headers, query and body. */
data class RequestConfig<T>(
    val method: RequestMethod,
    val path: String,
    val headers: MutableMap<String, String>,
    val query: MutableMap<String, MutableList<String>>,
    val requiresAuthentication: Boolean,
    val body: T?
)

/** One field of a multipart or form body: its part headers and its value. */
data class PartConfig<T>(
    val headers: MutableMap<String, String>,
    val body: T?
)
