/*
 * Stand-in for the sync-storage service's worker endpoints, for tries and tests. It is not the
 * real service: it keeps its workers in memory and speaks only POST /register and
 * POST /set_worker_status. JSON is read and written with the wire keys written out, not through
 * the library's model classes.
 */
package ru.lantedex.services.syncstorage.stubs

import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

private val json = Moshi.Builder().build().adapter(Map::class.java)

/**
 * Starts the stand-in on 127.0.0.1 at [port]; port 0 takes a free one, which the returned
 * server's address tells.
 */
fun startSyncStorageServer(port: Int = 0): HttpServer {
    // worker id -> status; a registered worker holds "" until its status is set
    val statuses = ConcurrentHashMap<String, String>()
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    server.createContext("/") { exchange ->
        exchange.use {
            val path = exchange.requestURI.path
            if (exchange.requestMethod != "POST" || path !in setOf("/register", "/set_worker_status")) {
                return@use reply(exchange, 404, "text/plain", "no such endpoint: ${exchange.requestMethod} $path")
            }
            val body = runCatching { json.fromJson(exchange.requestBody.readBytes().decodeToString()) }.getOrNull()
            val name = body?.get("name") as? String
            val workerId = body?.get("worker_id") as? String
            val status = body?.get("status") as? String
            when {
                path == "/register" && name != null -> {
                    val id = UUID.randomUUID().toString()
                    statuses[id] = ""
                    reply(exchange, 200, "application/json", json.toJson(mapOf("worker_id" to id)))
                }
                path == "/set_worker_status" && workerId != null && status != null ->
                    if (statuses.replace(workerId, status) == null) {
                        reply(exchange, 404, "text/plain", "no worker $workerId")
                    } else {
                        reply(exchange, 200, "application/json", json.toJson(mapOf("worker_id" to workerId, "status" to statuses[workerId])))
                    }
                else -> reply(exchange, 400, "text/plain", "unreadable body")
            }
        }
    }
    server.start()
    return server
}

private fun reply(exchange: HttpExchange, code: Int, contentType: String, text: String) {
    val bytes = text.toByteArray()
    exchange.responseHeaders["Content-Type"] = contentType
    exchange.sendResponseHeaders(code, bytes.size.toLong())
    exchange.responseBody.write(bytes)
}

/** Serves until stopped, on the port given as the first argument (default 8080). */
fun main(args: Array<String>) {
    val server = startSyncStorageServer(args.firstOrNull()?.toInt() ?: 8080)
    println("Stand-in sync-storage service on http://127.0.0.1:${server.address.port}")
}
