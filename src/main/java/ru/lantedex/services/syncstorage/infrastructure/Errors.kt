package ru.lantedex.services.syncstorage.infrastructure

/** Thrown when the server answers 4xx; [response] is that reply. */
class ClientException(message: String, val statusCode: Int, val response: ApiResponse<*>?) : RuntimeException(message)

/** Thrown when the server answers 5xx; [response] is that reply. */
class ServerException(message: String, val statusCode: Int, val response: ApiResponse<*>?) : RuntimeException(message)
