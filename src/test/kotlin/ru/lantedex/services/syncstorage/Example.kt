package ru.lantedex.services.syncstorage

import ru.lantedex.services.syncstorage.apis.WorkersApi
import ru.lantedex.services.syncstorage.models.RegisterRequest
import ru.lantedex.services.syncstorage.models.SetWorkerStatusRequest

/**
 * Registers two workers and sets a status on each, at the server named by the system property
 * ru.lantedex.services.syncstorage.baseUrl.
 */
fun main() {
    val api = WorkersApi()
    for ((name, status) in listOf("alpha" to "idle", "beta" to "busy")) {
        val registered = api.registerPost(RegisterRequest(name))
        println("registered $name: $registered")
        println("status set: ${api.setWorkerStatusPost(SetWorkerStatusRequest(registered.workerId, status))}")
    }
}
