package ru.lantedex.services.syncstorage.apis

import com.sun.net.httpserver.HttpServer
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertNotEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlin.test.fail
import okhttp3.Call
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import ru.lantedex.services.syncstorage.infrastructure.ClientException
import ru.lantedex.services.syncstorage.infrastructure.ServerException
import ru.lantedex.services.syncstorage.infrastructure.Success
import ru.lantedex.services.syncstorage.models.RegisterRequest
import ru.lantedex.services.syncstorage.models.RegisterResponse
import ru.lantedex.services.syncstorage.models.SetWorkerStatusRequest
import ru.lantedex.services.syncstorage.models.SetWorkerStatusResponse
import ru.lantedex.services.syncstorage.stubs.startSyncStorageServer

/** The two jobs against the stand-in service, then the rules they rest on against a mock server. */
class WorkersApiTest {
    /**
     * Port 0 lets the system pick a free port, and the client below reads that port from the
     * server's address.
     */
    private val stub: HttpServer = startSyncStorageServer()
    private val api = WorkersApi("http://127.0.0.1:${stub.address.port}")
    private val mock = MockWebServer()
    /**
     * Lazy, so only the tests that use the mock build this client.
     */
    private val mockApi by lazy { WorkersApi(mock.url("/").toString()) }

    @AfterTest
    fun stop() {
        stub.stop(0)
        mock.shutdown()
    }

    @Test
    fun `register gives each worker its own id`() {
        val first = api.registerPost(RegisterRequest("alpha")).workerId
        val second = api.registerPost(RegisterRequest("beta")).workerId
        assertTrue(first.isNotEmpty())
        assertNotEquals(first, second)
    }

    @Test
    fun `set status answers the worker's new status, and 404 for an unknown worker`() {
        val workerId = api.registerPost(RegisterRequest("alpha")).workerId
        assertEquals(SetWorkerStatusResponse(workerId, "busy"), api.setWorkerStatusPost(SetWorkerStatusRequest(workerId, "busy")))
        val error = assertFailsWith<ClientException> { api.setWorkerStatusPost(SetWorkerStatusRequest("nope", "idle")) }
        assertEquals(404, error.statusCode)
    }

    @Test
    fun `register sends a JSON POST with the wire names`() {
        // The mock serves queued replies in order, one per request.
        mock.enqueue(MockResponse().setHeader("Content-Type", "application/json").setBody("""{"worker_id":"w1"}"""))
        assertEquals(RegisterResponse("w1"), mockApi.registerPost(RegisterRequest("a")))
        val request = mock.takeRequest()
        assertEquals("POST", request.method)
        assertEquals("/register", request.path)
        // Only the media type is compared, because the header may also carry a charset parameter
        // after ";".
        assertEquals("application/json", request.getHeader("Content-Type")?.substringBefore(";"))
        assertEquals("application/json", request.getHeader("Accept"))
        // The key is the model's @Json wire name.
        assertEquals("""{"name":"a"}""", request.body.readUtf8())
    }

    @Test
    fun `a 5xx reply throws ServerException with its code and body`() {
        mock.enqueue(MockResponse().setResponseCode(503).setBody("down for upkeep"))
        val error = assertFailsWith<ServerException> { mockApi.registerPost(RegisterRequest("a")) }
        assertEquals(503, error.statusCode)
        assertContains(error.message.orEmpty(), "down for upkeep")
    }

    @Test
    fun `an empty or plain-text 2xx body gives null data`() {
        // Each of the three queued replies is used by the call with the same position below.
        mock.enqueue(MockResponse().setHeader("Content-Type", "application/json"))
        mock.enqueue(MockResponse().setHeader("Content-Type", "application/json"))
        mock.enqueue(MockResponse().setHeader("Content-Type", "text/plain").setBody("ok"))
        assertNull((mockApi.registerPostWithHttpInfo(RegisterRequest("a")) as Success<*>).data)
        // registerPost returns a non-null type, so the second empty reply's null data throws
        // instead of being returned.
        assertFailsWith<NullPointerException> { mockApi.registerPost(RegisterRequest("a")) }
        val reply = mockApi.setWorkerStatusPostWithHttpInfo(SetWorkerStatusRequest("w1", "idle"))
        assertNull((reply as Success<*>).data)
    }

    @Test
    fun `an unparsable base URL fails before anything is sent`() {
        // This factory fails the test if a call is ever made, so the exception must come while the
        // request is being built.
        val unsent = WorkersApi("not a url", Call.Factory { fail("a request was sent") })
        assertFailsWith<IllegalStateException> { unsent.registerPost(RegisterRequest("a")) }
    }
}
