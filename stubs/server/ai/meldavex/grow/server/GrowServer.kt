package ai.meldavex.grow.server

import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import okio.Buffer
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stand-in for the Grow SDK's server, on this machine (127.0.0.1). It answers what the SDK asks
 * (the configuration, the campaigns and their assets) from its settings and data below, keeps
 * everything the SDK posts (events, campaign events, attributes, device info, QA registrations)
 * and, given a [dataDir], writes it there as JSON files after each request.
 *
 * Requests must carry the SDK's Authorization header, signed with [apiKey], else 401.
 */
class GrowServer(val apiKey: String = "YOUR_GROW_APP_KEY", private val dataDir: File? = null) {

    private val server = MockWebServer()

    /** Seconds; sent as appLaunchTimeOut. */
    @Volatile var appLaunchTimeOut: Int = 120
    val blacklistedEvents: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())
    val blacklistedAttributes: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    /** The campaign list returned by GET /api/campaigns. */
    val campaigns = JSONArray()
    /** id -> index.html of the campaign, zipped for GET /api/campaign/<id>. */
    val campaignPages: MutableMap<String, String> = java.util.concurrent.ConcurrentHashMap()

    private val lock = Any()
    private val received = mutableMapOf<String, MutableList<JSONObject>>()
    private val qaDevices = mutableSetOf<String>()
    private val statusOverrides = mutableMapOf<String, ArrayDeque<Int>>()
    private val bodyOverrides = mutableMapOf<String, String>()
    private val stalls = mutableSetOf<String>()
    private val requestLog = mutableListOf<String>()

    val port: Int get() = server.port

    /** What the SDK's configuration domain must be: "127.0.0.1:<port>". */
    val domain: String get() = "127.0.0.1:$port"

    fun start(port: Int = 0): GrowServer {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = handle(request)
        }
        server.start(java.net.InetAddress.getByName("127.0.0.1"), port)
        return this
    }

    fun shutdown() = server.shutdown()

    /**
     * Serves the campaigns of [dir]: campaigns.json (the list GET /api/campaigns returns) and, for an
     * in-app campaign, <id>.html (its index.html).
     */
    fun loadCampaigns(dir: File): GrowServer {
        val list = JSONArray(File(dir, "campaigns.json").readText())
        for (i in 0 until list.length()) {
            val campaign = list.getJSONObject(i)
            synchronized(campaigns) { campaigns.put(campaign) }
            File(dir, campaign.getString("id") + ".html").takeIf { it.exists() }?.let { campaignPages[campaign.getString("id")] = it.readText() }
        }
        return this
    }

    /** The next [times] requests to [path] get [code] instead of their normal answer. */
    fun failNext(path: String, code: Int, times: Int = 1) = synchronized(lock) {
        val queue = statusOverrides.getOrPut(path) { ArrayDeque() }
        repeat(times) { queue.add(code) }
    }

    /** The next request to [path] gets a 200 with [body] (an error page, say) instead of its normal answer. */
    fun answerNext(path: String, body: String) = synchronized(lock) { bodyOverrides[path] = body }

    /** The next request to [path] is read but never answered; its connection stays open. */
    fun stallNext(path: String) = synchronized(lock) { stalls.add(path) }

    fun events(): List<JSONObject> = list("events")
    fun campaignEvents(): List<JSONObject> = list("campaignEvents")
    fun attributes(): List<JSONObject> = list("attributes")
    fun deviceInfos(): List<JSONObject> = list("deviceInfo")
    fun qaRegistrations(): List<JSONObject> = list("qaDevices")

    /** "METHOD /path status" of every request, in order, with " qa" when it came as a QA device's. */
    fun requests(): List<String> = synchronized(lock) { requestLog.toList() }

    fun count(pathPrefix: String): Int = requests().count { it.split(" ")[1].startsWith(pathPrefix) }

    private fun list(name: String): List<JSONObject> = synchronized(lock) { received[name]?.toList() ?: emptyList() }

    private fun handle(request: RecordedRequest): MockResponse {
        val path = request.requestUrl?.encodedPath ?: ""
        val response = synchronized(lock) { statusOverrides[path]?.removeFirstOrNull() }
            ?.let { MockResponse().setResponseCode(it) }
            ?: synchronized(lock) { bodyOverrides.remove(path) }?.let { MockResponse().setBody(it) }
            ?: MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE).takeIf { synchronized(lock) { stalls.remove(path) } }
            ?: if (!isAuthorized(request.getHeader("Authorization"))) MockResponse().setResponseCode(401)
            else route(request, path)
        val qa = if (request.getHeader("Is-Qa-Device") == "1") " qa" else ""
        synchronized(lock) { requestLog.add("${request.method} $path ${response.status.split(" ")[1]}$qa") }
        save()
        return response
    }

    private fun route(request: RecordedRequest, path: String): MockResponse {
        val body = request.body.readUtf8()
        return when {
            request.method == "POST" && path == "/api/configuration" -> json(configuration(request).toString())
            request.method == "POST" && path == "/api/events" -> store("events", JSONObject(body).getJSONArray("events"))
            request.method == "POST" && path == "/api/campaignEvents" -> store("campaignEvents", JSONObject(body).getJSONArray("events"))
            request.method == "POST" && path == "/api/attributes" -> store("attributes", JSONObject(body).getJSONArray("attributes"))
            request.method == "POST" && path == "/api/deviceInfo" -> store("deviceInfo", JSONArray().put(JSONObject(body)))
            request.method == "POST" && path == "/api/registerQaDevice" -> {
                synchronized(lock) { qaDevices.add(deviceId(request)) }
                store("qaDevices", JSONArray().put(JSONObject(body)))
            }
            request.method == "GET" && path == "/api/campaigns" -> json(synchronized(campaigns) { campaigns.toString() })
            request.method == "GET" && path.startsWith("/api/campaign/") ->
                campaignPages[path.removePrefix("/api/campaign/")]?.let { page ->
                    MockResponse().setResponseCode(200).setBody(Buffer().write(zip(page)))
                } ?: MockResponse().setResponseCode(404)
            else -> MockResponse().setResponseCode(404)
        }
    }

    private fun configuration(request: RecordedRequest): JSONObject {
        val blacklist = JSONObject()
            .put("events", JSONArray(blacklistedEvents.toList()))
            .put("attributes", JSONArray(blacklistedAttributes.toList()))
        val json = JSONObject()
            .put("domain", request.requestUrl!!.let { "${it.host}:${it.port}" })
            .put("appLaunchTimeOut", appLaunchTimeOut)
            .put("blacklist", blacklist)
        if (synchronized(lock) { qaDevices.contains(deviceId(request)) }) json.put("isQaDevice", 1)
        return json
    }

    private fun store(name: String, items: JSONArray): MockResponse {
        synchronized(lock) {
            val list = received.getOrPut(name) { mutableListOf() }
            for (i in 0 until items.length()) list.add(items.getJSONObject(i))
        }
        return MockResponse().setResponseCode(204)
    }

    private fun json(text: String) =
        MockResponse().setResponseCode(200).setHeader("Content-Type", "application/json").setBody(text)

    /**
     * "FA APP_<10 hex>,<deviceId>,<apiKey>,<sdkVersion>,<appVersion>,<ms>,<hmac>", the HMAC-SHA256
     * of everything before it keyed with the apiKey.
     */
    private fun isAuthorized(header: String?): Boolean {
        if (header == null || !header.startsWith("FA ")) return false
        val parts = header.removePrefix("FA ").split(",")
        if (parts.size != 7 || !parts[0].startsWith("APP_") || parts[2] != apiKey) return false
        val payload = parts.dropLast(1).joinToString(",")
        return hmac(payload, apiKey) == parts[6]
    }

    private fun deviceId(request: RecordedRequest): String =
        request.getHeader("Authorization")?.removePrefix("FA ")?.split(",")?.getOrNull(1) ?: ""

    private fun zip(page: String): ByteArray {
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use {
            it.putNextEntry(ZipEntry("index.html"))
            it.write(page.toByteArray())
            it.closeEntry()
        }
        return out.toByteArray()
    }

    private fun save() {
        val dir = dataDir ?: return
        dir.mkdirs()
        synchronized(lock) {
            for ((name, items) in received) File(dir, "$name.json").writeText(JSONArray(items).toString(2))
            File(dir, "requests.txt").writeText(requestLog.joinToString("\n", postfix = "\n"))
        }
    }

    companion object {
        fun hmac(payload: String, key: String): String {
            val mac = Mac.getInstance("HmacSHA256")
            mac.init(SecretKeySpec(key.toByteArray(), "HmacSHA256"))
            return mac.doFinal(payload.toByteArray()).joinToString("") { "%02x".format(it) }
        }
    }
}

/**
 * Starts the stand-in: args [port (default 8089)] [data directory (default target/grow-server)]
 * [campaigns directory (default stubs/server/data)].
 * The app's res/values/grow_settings.xml points the SDK at 127.0.0.1:8089.
 */
fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toInt() ?: 8089
    val dir = File(args.getOrNull(1) ?: "target/grow-server")
    val server = GrowServer(dataDir = dir).loadCampaigns(File(args.getOrNull(2) ?: "stubs/server/data")).start(port)
    println("Grow server stand-in on http://${server.domain}, writing what it receives to ${dir.absolutePath}")
    Thread.currentThread().join()
}
