package ru.lantedex.services.syncstorage.infrastructure

/** The five kinds of reply an API call can get. */
enum class ResponseType {
    Success, Informational, Redirection, ClientError, ServerError
}

/** One reply of an API call, with its status code and headers. */
sealed class ApiResponse<T>(val responseType: ResponseType) {
    abstract val statusCode: Int
    abstract val headers: Map<String, List<String>>
}

/** A 2xx reply; [data] is null when the body is empty or not of the expected type. */
class Success<T>(
    val data: T,
    override val statusCode: Int,
    override val headers: Map<String, List<String>>
) : ApiResponse<T>(ResponseType.Success)

/** A 1xx reply. */
class Informational<T>(
    val message: String?,
    override val statusCode: Int,
    override val headers: Map<String, List<String>>
) : ApiResponse<T>(ResponseType.Informational)

/** A 3xx redirect. */
class Redirection<T>(
    override val statusCode: Int,
    override val headers: Map<String, List<String>>
) : ApiResponse<T>(ResponseType.Redirection)

/** A 4xx reply, with its reason and body text. */
class ClientError<T>(
    val message: String?,
    val body: String?,
    override val statusCode: Int,
    override val headers: Map<String, List<String>>
) : ApiResponse<T>(ResponseType.ClientError)

/** Any other reply, with its reason and body text. */
class ServerError<T>(
    val message: String?,
    val body: String?,
    override val statusCode: Int,
    override val headers: Map<String, List<String>>
) : ApiResponse<T>(ResponseType.ServerError)
