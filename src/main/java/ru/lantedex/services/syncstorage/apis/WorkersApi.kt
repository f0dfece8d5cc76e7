/*
 * Sends two calls to a worker service, POST /register and POST /set_worker_status, over OkHttp,
 * and turns the replies into typed objects that Moshi decodes. Each call has three layers. A
 * ...RequestConfig method fixes the HTTP method, path, headers and body. A ...WithHttpInfo method
 * builds the URL and OkHttp request from that config, runs it synchronously and wraps the reply as
 * Redirection, Informational, Success, ClientError or ServerError. The plain method unwraps
 * Success or throws. The base path and Call.Factory go to ApiClient, whose baseUrl and client are
 * read on every call, so no other state is shared between calls.
 */
package ru.lantedex.services.syncstorage.apis

import com.squareup.moshi.adapter
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.file.Files
import java.util.Locale
import java.util.regex.Pattern
import kotlin.jvm.JvmStatic
import okhttp3.Call
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import ru.lantedex.services.syncstorage.infrastructure.ApiClient
import ru.lantedex.services.syncstorage.infrastructure.ApiResponse
import ru.lantedex.services.syncstorage.infrastructure.ClientError
import ru.lantedex.services.syncstorage.infrastructure.ClientException
import ru.lantedex.services.syncstorage.infrastructure.EMPTY_REQUEST
import ru.lantedex.services.syncstorage.infrastructure.Informational
import ru.lantedex.services.syncstorage.infrastructure.PartConfig
import ru.lantedex.services.syncstorage.infrastructure.Redirection
import ru.lantedex.services.syncstorage.infrastructure.RequestConfig
import ru.lantedex.services.syncstorage.infrastructure.RequestMethod
import ru.lantedex.services.syncstorage.infrastructure.ResponseType
import ru.lantedex.services.syncstorage.infrastructure.Serializer
import ru.lantedex.services.syncstorage.infrastructure.ServerError
import ru.lantedex.services.syncstorage.infrastructure.ServerException
import ru.lantedex.services.syncstorage.infrastructure.Success
import ru.lantedex.services.syncstorage.infrastructure.isClientError
import ru.lantedex.services.syncstorage.infrastructure.isInformational
import ru.lantedex.services.syncstorage.models.RegisterRequest
import ru.lantedex.services.syncstorage.models.RegisterResponse
import ru.lantedex.services.syncstorage.models.SetWorkerStatusRequest
import ru.lantedex.services.syncstorage.models.SetWorkerStatusResponse

/**
 * Both constructor arguments have defaults: the base path comes from a system property through the
 * companion, and the Call.Factory is ApiClient's shared default. Passing another Call.Factory
 * changes how every request built below is executed.
 */
class WorkersApi(
    basePath: String = defaultBasePath,
    client: Call.Factory = ApiClient.defaultClient
) : ApiClient(basePath, client) {
    companion object {
        @JvmStatic
        val defaultBasePath: String by lazy {
            System.getProperties().getProperty("ru.lantedex.services.syncstorage.baseUrl", "http://localhost")
        }
    }

    /**
     * @param registerRequest  
     * @return RegisterResponse
     * @throws IllegalStateException If the request is not correctly configured
     * @throws IOException Rethrows the OkHttp execute method exception
     * @throws UnsupportedOperationException If the API returns an informational or redirection response
     * @throws ClientException If a 4xx response is returned
     * @throws ServerException If a 5xx response is returned
     */
    @Throws(IllegalStateException::class, IOException::class, UnsupportedOperationException::class, ClientException::class, ServerException::class)
    @Suppress("UNCHECKED_CAST")
    fun registerPost(registerRequest: RegisterRequest) : RegisterResponse {
        // All network work and status classification happen in registerPostWithHttpInfo. This
        // method only maps the resulting ApiResponse subtype to a return value or an exception.
        val localVarResponse = registerPostWithHttpInfo(registerRequest = registerRequest)
        return when (localVarResponse.responseType) {
            // Only a 2xx reply reaches this branch. The cast assumes the Success payload was
            // decoded as a RegisterResponse.
            ResponseType.Success -> (localVarResponse as Success<*>).data as RegisterResponse
            // Informational and redirect replies are classified but never followed, so they
            // surface to the caller as UnsupportedOperationException.
            ResponseType.Informational -> throw UnsupportedOperationException("Client does not support Informational responses.")
            ResponseType.Redirection -> throw UnsupportedOperationException("Client does not support Redirection responses.")
            ResponseType.ClientError -> {
                val localVarError = localVarResponse as ClientError<*>
                // The message joins the status code and reason phrase. For example, a 404 with
                // reason Not Found gives "Client error : 404 Not Found". The full ApiResponse
                // travels with the exception so the caller can read its headers and body.
                throw ClientException("Client error : ${localVarError.statusCode} ${localVarError.message.orEmpty()}", localVarError.statusCode, localVarResponse)
            }
            ResponseType.ServerError -> {
                val localVarError = localVarResponse as ServerError<*>
                // Unlike the client-error message, this one also appends the response body text
                // that was read while the response was still open.
                throw ServerException("Server error : ${localVarError.statusCode} ${localVarError.message.orEmpty()} ${localVarError.body}", localVarError.statusCode, localVarResponse)
            }
        }
    }

    /**
     * @param registerRequest  
     * @return ApiResponse<RegisterResponse?>
     * @throws IllegalStateException If the request is not correctly configured
     * @throws IOException Rethrows the OkHttp execute method exception
     */
    @OptIn(ExperimentalStdlibApi::class)
    @Suppress("UNCHECKED_CAST")
    @Throws(IllegalStateException::class, IOException::class)
    fun registerPostWithHttpInfo(registerRequest: RegisterRequest) : ApiResponse<RegisterResponse?> {
        // A fresh config is built on every call. The header defaults filled in below therefore
        // change only this call's map and never carry over to later calls.
        val localVariableConfig = registerPostRequestConfig(registerRequest = registerRequest)

        // toHttpUrlOrNull returns null for strings OkHttp cannot parse, such as a base path
        // without an http or https scheme. Such a base path fails here, before any request is
        // made.
        val url = baseUrl.toHttpUrlOrNull() ?: throw IllegalStateException("baseUrl is invalid.")
        val urlBuilder = url.newBuilder()
        urlBuilder.addEncodedPathSegments(localVariableConfig.path.trimStart { it == '/' })
        // Each value in a key's list becomes its own query parameter, so a key with two values
        // appears twice. The register config supplies an empty map, so nothing is added for this
        // call.
        for(entry in localVariableConfig.query) {
            for (value in entry.value) {
                urlBuilder.addQueryParameter(entry.key, value)
            }
        }

        val requestUrl = urlBuilder.build()
        // A request with a body and no Content-Type defaults to application/json. The register
        // config already sets that header, so the existing value stays.
        if (localVariableConfig.body != null) {
            var contentTypeHeader = localVariableConfig.headers[ "Content-Type" ]
            if (contentTypeHeader == null || contentTypeHeader.isEmpty()) {
                contentTypeHeader = "application/json"
                localVariableConfig.headers[ "Content-Type" ] = contentTypeHeader
            }
        }
        // If Accept is missing or empty it is filled in before the check below, which then only
        // rejects a header that is still empty.
        if (localVariableConfig.headers[ "Accept" ].isNullOrEmpty()) {
            localVariableConfig.headers[ "Accept" ] = "application/json"
        }
        val localVariableHeaders = localVariableConfig.headers
        if (localVariableHeaders[ "Accept" ].isNullOrEmpty()) throw IllegalStateException("Missing Accept header. This is required.")
        // Parameters and case are stripped before comparison. For example, "Application/JSON;
        // charset=utf-8" becomes "application/json". contentType stays null only when the header
        // is absent.
        val contentType = if (localVariableHeaders[ "Content-Type" ] != null) localVariableHeaders[ "Content-Type" ]!!.substringBefore(";").lowercase(Locale.US) else null
        // The builder is chosen by the config's method. registerPostRequestConfig always returns
        // POST, so for this call only the POST branch runs. The other branches share the same
        // body-encoding rules.
        val requestBuilder: Request.Builder = when (localVariableConfig.method) {
            RequestMethod.DELETE -> Request.Builder().url(requestUrl).delete((localVariableConfig.body as Any?).run {
                when {
                    // Raw bytes and files are matched by the body's runtime type before any
                    // content-type check. For these, the header only sets the media type, and when
                    // it is null guessContentTypeFromByteArray or guessContentTypeFromFile
                    // supplies one.
                    this is ByteArray -> this.toRequestBody(
                                (contentType ?: guessContentTypeFromByteArray(this)).toMediaTypeOrNull())
                    this is File -> this.asRequestBody(
                                (contentType ?: guessContentTypeFromFile(this)).toMediaTypeOrNull())
                    // The multipart branch requires the body to be a Map from part name to
                    // PartConfig. Any other body type fails the cast with ClassCastException.
                    contentType == "multipart/form-data" -> {
                        MultipartBody.Builder().setType(MultipartBody.FORM)
                            .apply {
                                (this@run as Map<String, PartConfig<*>>).forEach {
                                    val partBody = it.value.body
                                    when {
                                        partBody is File -> addPartToMultiPart(this, it.key, it.value.headers, it.value.body as File)
                                        // A List body becomes one part per element, all under the
                                        // same key. File and non-File elements go through the same
                                        // addPartToMultiPart call.
                                        partBody is List<*> -> {
                                            for (file in partBody) {
                                                when {
                                                    file is File -> addPartToMultiPart(this, it.key, it.value.headers, file)
                                                    else -> addPartToMultiPart(this, it.key, it.value.headers, file)
                                                }
                                            }
                                        }
                                        else -> addPartToMultiPart(this, it.key, it.value.headers, it.value.body)
                                    }
                                }
                            }
                            .build()
                    }
                    // For url-encoded forms, each PartConfig body is converted with
                    // parameterToString and added as one name=value pair. This branch has the same
                    // Map precondition as multipart.
                    contentType == "application/x-www-form-urlencoded" ->
                        FormBody.Builder()
                            .apply {
                                (this@run as Map<String, PartConfig<*>>).forEach {
                                    add(it.key, parameterToString(it.value.body))
                                }
                            }
                            .build()
                    contentType == null || contentType.startsWith("application/") && contentType.endsWith("json") ->
                                this?.let { Serializer.moshi.adapter(RegisterRequest::class.java).toJson(it as RegisterRequest).toRequestBody((contentType ?: "application/json").toMediaTypeOrNull()) } ?: EMPTY_REQUEST
                    // XML content types are rejected before any serialization is attempted.
                    contentType == "application/xml" -> throw UnsupportedOperationException("xml not currently supported.")
                    // text/plain is honoured only when the body is a String. Any other body with
                    // that type falls to the final else and throws.
                    contentType == "text/plain" && this is String -> this.toRequestBody("text/plain".toMediaTypeOrNull())
                    else -> throw UnsupportedOperationException("requestBody currently only supports JSON body, text body, byte body and File body.")
                }
                })
            // GET carries no body, so the config's body is ignored on this path.
            RequestMethod.GET -> Request.Builder().url(requestUrl)
            RequestMethod.HEAD -> Request.Builder().url(requestUrl).head()
            // PATCH encodes the body with exactly the same rules as the DELETE branch above.
            RequestMethod.PATCH -> Request.Builder().url(requestUrl).patch((localVariableConfig.body as Any?).run {
                when {
                    this is ByteArray -> this.toRequestBody(
                                (contentType ?: guessContentTypeFromByteArray(this)).toMediaTypeOrNull())
                    this is File -> this.asRequestBody(
                                (contentType ?: guessContentTypeFromFile(this)).toMediaTypeOrNull())
                    contentType == "multipart/form-data" -> {
                        MultipartBody.Builder().setType(MultipartBody.FORM)
                            .apply {
                                (this@run as Map<String, PartConfig<*>>).forEach {
                                    val partBody = it.value.body
                                    when {
                                        partBody is File -> addPartToMultiPart(this, it.key, it.value.headers, it.value.body as File)
                                        partBody is List<*> -> {
                                            for (file in partBody) {
                                                when {
                                                    file is File -> addPartToMultiPart(this, it.key, it.value.headers, file)
                                                    else -> addPartToMultiPart(this, it.key, it.value.headers, file)
                                                }
                                            }
                                        }
                                        else -> addPartToMultiPart(this, it.key, it.value.headers, it.value.body)
                                    }
                                }
                            }
                            .build()
                    }
                    contentType == "application/x-www-form-urlencoded" ->
                        FormBody.Builder()
                            .apply {
                                (this@run as Map<String, PartConfig<*>>).forEach {
                                    add(it.key, parameterToString(it.value.body))
                                }
                            }
                            .build()
                    contentType == null || contentType.startsWith("application/") && contentType.endsWith("json") ->
                                this?.let { Serializer.moshi.adapter(RegisterRequest::class.java).toJson(it as RegisterRequest).toRequestBody((contentType ?: "application/json").toMediaTypeOrNull()) } ?: EMPTY_REQUEST
                    contentType == "application/xml" -> throw UnsupportedOperationException("xml not currently supported.")
                    contentType == "text/plain" && this is String -> this.toRequestBody("text/plain".toMediaTypeOrNull())
                    else -> throw UnsupportedOperationException("requestBody currently only supports JSON body, text body, byte body and File body.")
                }
                })
            // PUT reuses the same encoding chain. A change to body handling has to be made in
            // every method branch to keep them consistent.
            RequestMethod.PUT -> Request.Builder().url(requestUrl).put((localVariableConfig.body as Any?).run {
                when {
                    this is ByteArray -> this.toRequestBody(
                                (contentType ?: guessContentTypeFromByteArray(this)).toMediaTypeOrNull())
                    this is File -> this.asRequestBody(
                                (contentType ?: guessContentTypeFromFile(this)).toMediaTypeOrNull())
                    contentType == "multipart/form-data" -> {
                        MultipartBody.Builder().setType(MultipartBody.FORM)
                            .apply {
                                (this@run as Map<String, PartConfig<*>>).forEach {
                                    val partBody = it.value.body
                                    when {
                                        partBody is File -> addPartToMultiPart(this, it.key, it.value.headers, it.value.body as File)
                                        partBody is List<*> -> {
                                            for (file in partBody) {
                                                when {
                                                    file is File -> addPartToMultiPart(this, it.key, it.value.headers, file)
                                                    else -> addPartToMultiPart(this, it.key, it.value.headers, file)
                                                }
                                            }
                                        }
                                        else -> addPartToMultiPart(this, it.key, it.value.headers, it.value.body)
                                    }
                                }
                            }
                            .build()
                    }
                    contentType == "application/x-www-form-urlencoded" ->
                        FormBody.Builder()
                            .apply {
                                (this@run as Map<String, PartConfig<*>>).forEach {
                                    add(it.key, parameterToString(it.value.body))
                                }
                            }
                            .build()
                    contentType == null || contentType.startsWith("application/") && contentType.endsWith("json") ->
                                this?.let { Serializer.moshi.adapter(RegisterRequest::class.java).toJson(it as RegisterRequest).toRequestBody((contentType ?: "application/json").toMediaTypeOrNull()) } ?: EMPTY_REQUEST
                    contentType == "application/xml" -> throw UnsupportedOperationException("xml not currently supported.")
                    contentType == "text/plain" && this is String -> this.toRequestBody("text/plain".toMediaTypeOrNull())
                    else -> throw UnsupportedOperationException("requestBody currently only supports JSON body, text body, byte body and File body.")
                }
                })
            // This is the branch the register config selects. With a RegisterRequest body and
            // Content-Type application/json, the chain falls through the byte, file and form
            // checks to the JSON case.
            RequestMethod.POST -> Request.Builder().url(requestUrl).post((localVariableConfig.body as Any?).run {
                when {
                    this is ByteArray -> this.toRequestBody(
                                (contentType ?: guessContentTypeFromByteArray(this)).toMediaTypeOrNull())
                    this is File -> this.asRequestBody(
                                (contentType ?: guessContentTypeFromFile(this)).toMediaTypeOrNull())
                    contentType == "multipart/form-data" -> {
                        MultipartBody.Builder().setType(MultipartBody.FORM)
                            .apply {
                                (this@run as Map<String, PartConfig<*>>).forEach {
                                    val partBody = it.value.body
                                    when {
                                        partBody is File -> addPartToMultiPart(this, it.key, it.value.headers, it.value.body as File)
                                        partBody is List<*> -> {
                                            for (file in partBody) {
                                                when {
                                                    file is File -> addPartToMultiPart(this, it.key, it.value.headers, file)
                                                    else -> addPartToMultiPart(this, it.key, it.value.headers, file)
                                                }
                                            }
                                        }
                                        else -> addPartToMultiPart(this, it.key, it.value.headers, it.value.body)
                                    }
                                }
                            }
                            .build()
                    }
                    contentType == "application/x-www-form-urlencoded" ->
                        FormBody.Builder()
                            .apply {
                                (this@run as Map<String, PartConfig<*>>).forEach {
                                    add(it.key, parameterToString(it.value.body))
                                }
                            }
                            .build()
                    // On this branch the RegisterRequest is turned into JSON text and sent with
                    // media type application/json.
                    contentType == null || contentType.startsWith("application/") && contentType.endsWith("json") ->
                                this?.let { Serializer.moshi.adapter(RegisterRequest::class.java).toJson(it as RegisterRequest).toRequestBody((contentType ?: "application/json").toMediaTypeOrNull()) } ?: EMPTY_REQUEST
                    contentType == "application/xml" -> throw UnsupportedOperationException("xml not currently supported.")
                    contentType == "text/plain" && this is String -> this.toRequestBody("text/plain".toMediaTypeOrNull())
                    else -> throw UnsupportedOperationException("requestBody currently only supports JSON body, text body, byte body and File body.")
                }
                })
            // OPTIONS is sent without a body. OkHttp accepts a null body for this method.
            RequestMethod.OPTIONS -> Request.Builder().url(requestUrl).method("OPTIONS", null)
        }.apply {
            // The assembled header map replaces every header on the builder. Headers.Builder.add
            // throws IllegalArgumentException for names or values containing characters HTTP does
            // not allow.
            val headersBuilder = Headers.Builder()
            localVariableHeaders.forEach { header -> headersBuilder.add(header.key, header.value) }
            this.headers(headersBuilder.build())
        }

        val request = requestBuilder.build()
        // execute() blocks the calling thread until the response headers arrive. Network failures
        // propagate as IOException, as listed in the KDoc.
        val response = client.newCall(request).execute()

        // Despite its name, accept holds the reply's Content-Type, normalized the same way as the
        // request's. It is this value that picks the decoder below, not the Accept header that was
        // sent.
        val accept = response.header("Content-Type")?.substringBefore(";")?.lowercase(Locale.US)

        // use closes the response when the block ends, so every body read, including the
        // error-body reads, must happen inside it.
        return response.use {
            when {
                // Redirects are tested first, then informational replies, then success. Anything
                // that matches none of these or isClientError ends up as ServerError.
                it.isRedirect -> Redirection(
                    it.code,
                    it.headers.toMultimap()
                )
                it.isInformational -> Informational(
                    it.message,
                    it.code,
                    it.headers.toMultimap()
                )
                // A missing body yields Success with null data. The code and a multimap copy of
                // the headers are kept alongside it.
                it.isSuccessful -> Success(
                    response.body?.run {
                when {
                    (RegisterResponse::class == Unit::class) -> null
                    (RegisterResponse::class == File::class) -> {
                        // This branch is selected only when the declared response type is
                        // java.io.File. It streams the body to a temporary file named after the
                        // Content-Disposition header.
                        val contentDisposition = it.header("Content-Disposition")

                        val filename =
                            if (contentDisposition != null) {
                                // The capture stops at a quote or whitespace. For example,
                                // filename="report.json" yields report.json, while filename="my
                                // file.txt" yields only my.
                                val pattern = Pattern.compile("filename=['\"]?([^'\"\\s]+)['\"]?")
                                val matcher = pattern.matcher(contentDisposition)
                                matcher.takeIf { it.find() }?.group(1)?.replace(".*[/\\\\]", "")?.replace(";", "")
                            } else {
                                null
                            }

                        var filePrefix: String
                        val fileSuffix: String?
                        if (filename == null) {
                            filePrefix = "download"
                            fileSuffix = ""
                        } else {
                            // The name is split at its last dot. For example, report.json gives
                            // prefix report and suffix .json, and archive.tar.gz gives archive.tar
                            // and .gz. A name with no dot keeps a null suffix.
                            val pos = filename.lastIndexOf(".")
                            if (pos == -1) {
                                filePrefix = filename
                                fileSuffix = null
                            } else {
                                filePrefix = filename.substring(0, pos)
                                fileSuffix = filename.substring(pos)
                            }
                            // temp file prefixes shorter than three characters are replaced
                            if (filePrefix.length < 3) {
                                filePrefix = "download"
                            }
                        }

                        // With a null suffix, Files.createTempFile appends .tmp. Without a header,
                        // the empty suffix leaves the name as download followed by the random
                        // part.
                        val tempFile = Files.createTempFile(filePrefix, fileSuffix).toFile()
                        // The file is removed only when the JVM exits normally, so the caller must
                        // read or move it before then.
                        tempFile.deleteOnExit()
                        // Both the body stream and the file stream are closed by use, even if the
                        // copy throws.
                        byteStream().use { input ->
                            val outputStream = FileOutputStream(tempFile)
                            outputStream.use { output ->
                                input.copyTo(output)
                            }
                        }
                        tempFile as RegisterResponse
                    }
                    // A reply with no Content-Type is also treated as JSON. string() reads the
                    // whole body into memory, so very large replies are held in full.
                    accept == null || accept.startsWith("application/") && accept.endsWith("json") -> {
                        val bodyContent = string()
                        // An empty body is mapped to null before Moshi is called, because parsing
                        // an empty string would fail with an end-of-input error.
                        if (bodyContent.isEmpty()) {
                            null
                        } else {
                            Serializer.moshi.adapter<RegisterResponse?>().fromJson(bodyContent)
                        }
                    }
                    // as? yields null instead of throwing when the raw bytes or text cannot be
                    // viewed as the declared response type.
                    accept == "application/octet-stream" -> bytes() as? RegisterResponse
                    accept == "text/plain" -> string() as? RegisterResponse
                    else -> throw UnsupportedOperationException("responseBody currently only supports JSON body, text body and byte body.")
                }
            },
                    it.code,
                    it.headers.toMultimap()
                )
                // The error body is read here, while the response is still open inside use. The
                // resulting string is what ServerException later puts into its message.
                it.isClientError -> ClientError(
                    it.message,
                    it.body?.string(),
                    it.code,
                    it.headers.toMultimap()
                )
                else -> ServerError(
                    it.message,
                    it.body?.string(),
                    it.code,
                    it.headers.toMultimap()
                )
            }
        }
    }

    /**
     * @param registerRequest  
     * @return RequestConfig
     */
    fun registerPostRequestConfig(registerRequest: RegisterRequest) : RequestConfig<RegisterRequest> {
        // The caller's request object is used as the body as is. The empty query map and the
        // mutable headers map are later read, and possibly extended, by registerPostWithHttpInfo.
        val localVariableBody = registerRequest
        val localVariableQuery: MutableMap<String, MutableList<String>> = mutableMapOf()
        val localVariableHeaders: MutableMap<String, String> = mutableMapOf()
        // Setting Content-Type here sends the body through the JSON branch of the encoder. The
        // Accept value asks only for JSON.
        localVariableHeaders["Content-Type"] = "application/json"
        localVariableHeaders["Accept"] = "application/json"

        // requiresAuthentication is false, so this config declares that the call needs no
        // credentials.
        return RequestConfig(
            method = RequestMethod.POST,
            path = "/register",
            query = localVariableQuery,
            headers = localVariableHeaders,
            requiresAuthentication = false,
            body = localVariableBody
        )
    }

    /**
     * @param setWorkerStatusRequest  
     * @return SetWorkerStatusResponse
     * @throws IllegalStateException If the request is not correctly configured
     * @throws IOException Rethrows the OkHttp execute method exception
     * @throws UnsupportedOperationException If the API returns an informational or redirection response
     * @throws ClientException If a 4xx response is returned
     * @throws ServerException If a 5xx response is returned
     */
    @Throws(IllegalStateException::class, IOException::class, UnsupportedOperationException::class, ClientException::class, ServerException::class)
    @Suppress("UNCHECKED_CAST")
    fun setWorkerStatusPost(setWorkerStatusRequest: SetWorkerStatusRequest) : SetWorkerStatusResponse {
        // Like registerPost, this only unwraps the ApiResponse from
        // setWorkerStatusPostWithHttpInfo: Success returns the decoded object, and every other
        // outcome throws.
        val localVarResponse = setWorkerStatusPostWithHttpInfo(setWorkerStatusRequest = setWorkerStatusRequest)
        return when (localVarResponse.responseType) {
            // The Success data is cast to SetWorkerStatusResponse, the type decoded in
            // setWorkerStatusPostWithHttpInfo.
            ResponseType.Success -> (localVarResponse as Success<*>).data as SetWorkerStatusResponse
            ResponseType.Informational -> throw UnsupportedOperationException("Client does not support Informational responses.")
            ResponseType.Redirection -> throw UnsupportedOperationException("Client does not support Redirection responses.")
            ResponseType.ClientError -> {
                val localVarError = localVarResponse as ClientError<*>
                throw ClientException("Client error : ${localVarError.statusCode} ${localVarError.message.orEmpty()}", localVarError.statusCode, localVarResponse)
            }
            ResponseType.ServerError -> {
                val localVarError = localVarResponse as ServerError<*>
                // The 5xx message includes the body text captured inside the use block of the
                // HttpInfo method.
                throw ServerException("Server error : ${localVarError.statusCode} ${localVarError.message.orEmpty()} ${localVarError.body}", localVarError.statusCode, localVarResponse)
            }
        }
    }

    /**
     * @param setWorkerStatusRequest  
     * @return ApiResponse<SetWorkerStatusResponse?>
     * @throws IllegalStateException If the request is not correctly configured
     * @throws IOException Rethrows the OkHttp execute method exception
     */
    @OptIn(ExperimentalStdlibApi::class)
    @Suppress("UNCHECKED_CAST")
    @Throws(IllegalStateException::class, IOException::class)
    fun setWorkerStatusPostWithHttpInfo(setWorkerStatusRequest: SetWorkerStatusRequest) : ApiResponse<SetWorkerStatusResponse?> {
        // The rest of this method mirrors registerPostWithHttpInfo, except that the request and
        // response models are the set-worker-status types.
        val localVariableConfig = setWorkerStatusPostRequestConfig(setWorkerStatusRequest = setWorkerStatusRequest)

        val url = baseUrl.toHttpUrlOrNull() ?: throw IllegalStateException("baseUrl is invalid.")
        val urlBuilder = url.newBuilder()
        urlBuilder.addEncodedPathSegments(localVariableConfig.path.trimStart { it == '/' })
        for(entry in localVariableConfig.query) {
            for (value in entry.value) {
                urlBuilder.addQueryParameter(entry.key, value)
            }
        }

        val requestUrl = urlBuilder.build()
        // The config already carries application/json, so this default does not apply to calls
        // built by setWorkerStatusPostRequestConfig.
        if (localVariableConfig.body != null) {
            var contentTypeHeader = localVariableConfig.headers[ "Content-Type" ]
            if (contentTypeHeader == null || contentTypeHeader.isEmpty()) {
                contentTypeHeader = "application/json"
                localVariableConfig.headers[ "Content-Type" ] = contentTypeHeader
            }
        }
        if (localVariableConfig.headers[ "Accept" ].isNullOrEmpty()) {
            localVariableConfig.headers[ "Accept" ] = "application/json"
        }
        val localVariableHeaders = localVariableConfig.headers
        // The Accept value here is the two-type list from the config, which passes the non-empty
        // check unchanged.
        if (localVariableHeaders[ "Accept" ].isNullOrEmpty()) throw IllegalStateException("Missing Accept header. This is required.")
        // This normalized type drives every encoding branch below. For this call it is
        // application/json.
        val contentType = if (localVariableHeaders[ "Content-Type" ] != null) localVariableHeaders[ "Content-Type" ]!!.substringBefore(";").lowercase(Locale.US) else null
        // setWorkerStatusPostRequestConfig always returns POST, so only the POST branch below is
        // taken for this call.
        val requestBuilder: Request.Builder = when (localVariableConfig.method) {
            RequestMethod.DELETE -> Request.Builder().url(requestUrl).delete((localVariableConfig.body as Any?).run {
                when {
                    this is ByteArray -> this.toRequestBody(
                                (contentType ?: guessContentTypeFromByteArray(this)).toMediaTypeOrNull())
                    this is File -> this.asRequestBody(
                                (contentType ?: guessContentTypeFromFile(this)).toMediaTypeOrNull())
                    contentType == "multipart/form-data" -> {
                        MultipartBody.Builder().setType(MultipartBody.FORM)
                            .apply {
                                (this@run as Map<String, PartConfig<*>>).forEach {
                                    val partBody = it.value.body
                                    when {
                                        partBody is File -> addPartToMultiPart(this, it.key, it.value.headers, it.value.body as File)
                                        partBody is List<*> -> {
                                            for (file in partBody) {
                                                when {
                                                    file is File -> addPartToMultiPart(this, it.key, it.value.headers, file)
                                                    else -> addPartToMultiPart(this, it.key, it.value.headers, file)
                                                }
                                            }
                                        }
                                        else -> addPartToMultiPart(this, it.key, it.value.headers, it.value.body)
                                    }
                                }
                            }
                            .build()
                    }
                    contentType == "application/x-www-form-urlencoded" ->
                        FormBody.Builder()
                            .apply {
                                (this@run as Map<String, PartConfig<*>>).forEach {
                                    add(it.key, parameterToString(it.value.body))
                                }
                            }
                            .build()
                    // This JSON case encodes with the SetWorkerStatusRequest adapter, not the
                    // register one. The cast inside let expects the body to be of that type.
                    contentType == null || contentType.startsWith("application/") && contentType.endsWith("json") ->
                                this?.let { Serializer.moshi.adapter(SetWorkerStatusRequest::class.java).toJson(it as SetWorkerStatusRequest).toRequestBody((contentType ?: "application/json").toMediaTypeOrNull()) } ?: EMPTY_REQUEST
                    contentType == "application/xml" -> throw UnsupportedOperationException("xml not currently supported.")
                    contentType == "text/plain" && this is String -> this.toRequestBody("text/plain".toMediaTypeOrNull())
                    else -> throw UnsupportedOperationException("requestBody currently only supports JSON body, text body, byte body and File body.")
                }
                })
            RequestMethod.GET -> Request.Builder().url(requestUrl)
            RequestMethod.HEAD -> Request.Builder().url(requestUrl).head()
            RequestMethod.PATCH -> Request.Builder().url(requestUrl).patch((localVariableConfig.body as Any?).run {
                when {
                    this is ByteArray -> this.toRequestBody(
                                (contentType ?: guessContentTypeFromByteArray(this)).toMediaTypeOrNull())
                    this is File -> this.asRequestBody(
                                (contentType ?: guessContentTypeFromFile(this)).toMediaTypeOrNull())
                    contentType == "multipart/form-data" -> {
                        MultipartBody.Builder().setType(MultipartBody.FORM)
                            .apply {
                                (this@run as Map<String, PartConfig<*>>).forEach {
                                    val partBody = it.value.body
                                    when {
                                        partBody is File -> addPartToMultiPart(this, it.key, it.value.headers, it.value.body as File)
                                        partBody is List<*> -> {
                                            for (file in partBody) {
                                                when {
                                                    file is File -> addPartToMultiPart(this, it.key, it.value.headers, file)
                                                    else -> addPartToMultiPart(this, it.key, it.value.headers, file)
                                                }
                                            }
                                        }
                                        else -> addPartToMultiPart(this, it.key, it.value.headers, it.value.body)
                                    }
                                }
                            }
                            .build()
                    }
                    contentType == "application/x-www-form-urlencoded" ->
                        FormBody.Builder()
                            .apply {
                                (this@run as Map<String, PartConfig<*>>).forEach {
                                    add(it.key, parameterToString(it.value.body))
                                }
                            }
                            .build()
                    contentType == null || contentType.startsWith("application/") && contentType.endsWith("json") ->
                                this?.let { Serializer.moshi.adapter(SetWorkerStatusRequest::class.java).toJson(it as SetWorkerStatusRequest).toRequestBody((contentType ?: "application/json").toMediaTypeOrNull()) } ?: EMPTY_REQUEST
                    contentType == "application/xml" -> throw UnsupportedOperationException("xml not currently supported.")
                    contentType == "text/plain" && this is String -> this.toRequestBody("text/plain".toMediaTypeOrNull())
                    else -> throw UnsupportedOperationException("requestBody currently only supports JSON body, text body, byte body and File body.")
                }
                })
            RequestMethod.PUT -> Request.Builder().url(requestUrl).put((localVariableConfig.body as Any?).run {
                when {
                    this is ByteArray -> this.toRequestBody(
                                (contentType ?: guessContentTypeFromByteArray(this)).toMediaTypeOrNull())
                    this is File -> this.asRequestBody(
                                (contentType ?: guessContentTypeFromFile(this)).toMediaTypeOrNull())
                    contentType == "multipart/form-data" -> {
                        MultipartBody.Builder().setType(MultipartBody.FORM)
                            .apply {
                                (this@run as Map<String, PartConfig<*>>).forEach {
                                    val partBody = it.value.body
                                    when {
                                        partBody is File -> addPartToMultiPart(this, it.key, it.value.headers, it.value.body as File)
                                        partBody is List<*> -> {
                                            for (file in partBody) {
                                                when {
                                                    file is File -> addPartToMultiPart(this, it.key, it.value.headers, file)
                                                    else -> addPartToMultiPart(this, it.key, it.value.headers, file)
                                                }
                                            }
                                        }
                                        else -> addPartToMultiPart(this, it.key, it.value.headers, it.value.body)
                                    }
                                }
                            }
                            .build()
                    }
                    contentType == "application/x-www-form-urlencoded" ->
                        FormBody.Builder()
                            .apply {
                                (this@run as Map<String, PartConfig<*>>).forEach {
                                    add(it.key, parameterToString(it.value.body))
                                }
                            }
                            .build()
                    contentType == null || contentType.startsWith("application/") && contentType.endsWith("json") ->
                                this?.let { Serializer.moshi.adapter(SetWorkerStatusRequest::class.java).toJson(it as SetWorkerStatusRequest).toRequestBody((contentType ?: "application/json").toMediaTypeOrNull()) } ?: EMPTY_REQUEST
                    contentType == "application/xml" -> throw UnsupportedOperationException("xml not currently supported.")
                    contentType == "text/plain" && this is String -> this.toRequestBody("text/plain".toMediaTypeOrNull())
                    else -> throw UnsupportedOperationException("requestBody currently only supports JSON body, text body, byte body and File body.")
                }
                })
            // The POST branch builds the body that is actually sent for set_worker_status.
            RequestMethod.POST -> Request.Builder().url(requestUrl).post((localVariableConfig.body as Any?).run {
                when {
                    this is ByteArray -> this.toRequestBody(
                                (contentType ?: guessContentTypeFromByteArray(this)).toMediaTypeOrNull())
                    this is File -> this.asRequestBody(
                                (contentType ?: guessContentTypeFromFile(this)).toMediaTypeOrNull())
                    contentType == "multipart/form-data" -> {
                        MultipartBody.Builder().setType(MultipartBody.FORM)
                            .apply {
                                (this@run as Map<String, PartConfig<*>>).forEach {
                                    val partBody = it.value.body
                                    when {
                                        partBody is File -> addPartToMultiPart(this, it.key, it.value.headers, it.value.body as File)
                                        partBody is List<*> -> {
                                            for (file in partBody) {
                                                when {
                                                    file is File -> addPartToMultiPart(this, it.key, it.value.headers, file)
                                                    else -> addPartToMultiPart(this, it.key, it.value.headers, file)
                                                }
                                            }
                                        }
                                        else -> addPartToMultiPart(this, it.key, it.value.headers, it.value.body)
                                    }
                                }
                            }
                            .build()
                    }
                    contentType == "application/x-www-form-urlencoded" ->
                        FormBody.Builder()
                            .apply {
                                (this@run as Map<String, PartConfig<*>>).forEach {
                                    add(it.key, parameterToString(it.value.body))
                                }
                            }
                            .build()
                    // Here the SetWorkerStatusRequest body is encoded as JSON, with contentType
                    // supplying the media type and application/json used if it is null.
                    contentType == null || contentType.startsWith("application/") && contentType.endsWith("json") ->
                                this?.let { Serializer.moshi.adapter(SetWorkerStatusRequest::class.java).toJson(it as SetWorkerStatusRequest).toRequestBody((contentType ?: "application/json").toMediaTypeOrNull()) } ?: EMPTY_REQUEST
                    contentType == "application/xml" -> throw UnsupportedOperationException("xml not currently supported.")
                    contentType == "text/plain" && this is String -> this.toRequestBody("text/plain".toMediaTypeOrNull())
                    else -> throw UnsupportedOperationException("requestBody currently only supports JSON body, text body, byte body and File body.")
                }
                })
            // OPTIONS is sent with no body, as in the register method.
            RequestMethod.OPTIONS -> Request.Builder().url(requestUrl).method("OPTIONS", null)
        }.apply {
            val headersBuilder = Headers.Builder()
            // Each header entry is added once. The Accept value sent is the full list
            // application/json, text/plain.
            localVariableHeaders.forEach { header -> headersBuilder.add(header.key, header.value) }
            this.headers(headersBuilder.build())
        }

        val request = requestBuilder.build()
        // The request runs synchronously on the caller's thread, and any IOException reaches the
        // caller unchanged.
        val response = client.newCall(request).execute()

        // Decoding is chosen from the server's Content-Type, so a text/plain reply takes the text
        // branch even though JSON is listed first in the Accept header.
        val accept = response.header("Content-Type")?.substringBefore(";")?.lowercase(Locale.US)

        // The response is closed when this block returns or throws, so any decoding failure still
        // releases the connection.
        return response.use {
            when {
                it.isRedirect -> Redirection(
                    it.code,
                    it.headers.toMultimap()
                )
                it.isInformational -> Informational(
                    it.message,
                    it.code,
                    it.headers.toMultimap()
                )
                // For 2xx replies, a missing body produces Success with null data, just as in the
                // register method.
                it.isSuccessful -> Success(
                    response.body?.run {
                when {
                    (SetWorkerStatusResponse::class == Unit::class) -> null
                    (SetWorkerStatusResponse::class == File::class) -> {
                        val contentDisposition = it.header("Content-Disposition")

                        val filename =
                            if (contentDisposition != null) {
                                // The same filename pattern is used as in the register method. For
                                // example, attachment; filename=log.txt yields log.txt.
                                val pattern = Pattern.compile("filename=['\"]?([^'\"\\s]+)['\"]?")
                                val matcher = pattern.matcher(contentDisposition)
                                matcher.takeIf { it.find() }?.group(1)?.replace(".*[/\\\\]", "")?.replace(";", "")
                            } else {
                                null
                            }

                        var filePrefix: String
                        val fileSuffix: String?
                        if (filename == null) {
                            filePrefix = "download"
                            fileSuffix = ""
                        } else {
                            // A name whose part before the last dot is shorter than three
                            // characters is replaced below. For example, ab.csv becomes download
                            // with suffix .csv.
                            val pos = filename.lastIndexOf(".")
                            if (pos == -1) {
                                filePrefix = filename
                                fileSuffix = null
                            } else {
                                filePrefix = filename.substring(0, pos)
                                fileSuffix = filename.substring(pos)
                            }
                            // temp file prefixes shorter than three characters are replaced
                            if (filePrefix.length < 3) {
                                filePrefix = "download"
                            }
                        }

                        // The temp file is created in the default temporary directory, and its
                        // path is returned as the response value.
                        val tempFile = Files.createTempFile(filePrefix, fileSuffix).toFile()
                        tempFile.deleteOnExit()
                        byteStream().use { input ->
                            val outputStream = FileOutputStream(tempFile)
                            outputStream.use { output ->
                                input.copyTo(output)
                            }
                        }
                        tempFile as SetWorkerStatusResponse
                    }
                    // JSON and untyped replies are decoded with a nullable SetWorkerStatusResponse
                    // adapter.
                    accept == null || accept.startsWith("application/") && accept.endsWith("json") -> {
                        val bodyContent = string()
                        if (bodyContent.isEmpty()) {
                            null
                        } else {
                            Serializer.moshi.adapter<SetWorkerStatusResponse?>().fromJson(bodyContent)
                        }
                    }
                    // For a text/plain reply the whole body is read as a String. The safe cast
                    // then gives null rather than throwing if the String is not a
                    // SetWorkerStatusResponse.
                    accept == "application/octet-stream" -> bytes() as? SetWorkerStatusResponse
                    accept == "text/plain" -> string() as? SetWorkerStatusResponse
                    else -> throw UnsupportedOperationException("responseBody currently only supports JSON body, text body and byte body.")
                }
            },
                    it.code,
                    it.headers.toMultimap()
                )
                // 4xx bodies are captured as text so that the caller's ClientException still
                // carries the full ApiResponse after the response is closed.
                it.isClientError -> ClientError(
                    it.message,
                    it.body?.string(),
                    it.code,
                    it.headers.toMultimap()
                )
                else -> ServerError(
                    it.message,
                    it.body?.string(),
                    it.code,
                    it.headers.toMultimap()
                )
            }
        }
    }

    /**
     * @param setWorkerStatusRequest  
     * @return RequestConfig
     */
    fun setWorkerStatusPostRequestConfig(setWorkerStatusRequest: SetWorkerStatusRequest) : RequestConfig<SetWorkerStatusRequest> {
        // The request model becomes the body without being copied or checked. Headers are set so
        // the body goes through the JSON encoder.
        val localVariableBody = setWorkerStatusRequest
        val localVariableQuery: MutableMap<String, MutableList<String>> = mutableMapOf()
        val localVariableHeaders: MutableMap<String, String> = mutableMapOf()
        localVariableHeaders["Content-Type"] = "application/json"
        // Unlike the register config, this one also lists text/plain as an acceptable reply type.
        localVariableHeaders["Accept"] = "application/json, text/plain"

        // The method is POST, the path is /set_worker_status, the query map is empty and no
        // authentication is required.
        return RequestConfig(
            method = RequestMethod.POST,
            path = "/set_worker_status",
            query = localVariableQuery,
            headers = localVariableHeaders,
            requiresAuthentication = false,
            body = localVariableBody
        )
    }
    /**
     * Percent-encodes one string as a single path segment by building a throwaway URL and reading
     * back its first encoded segment. For example, "a b" becomes "a%20b".
     */
    private fun encodeURIComponent(uriComponent: String): String =
        HttpUrl.Builder().scheme("http").host("localhost").addPathSegment(uriComponent).build().encodedPathSegments[0]
}
