/*
 * Stand-in for the app's backend, store locator and force-update JSON: a small working HTTP server
 * on 127.0.0.1 (JDK com.sun.net.httpserver, Gson). It routes every path the app's Retrofit
 * factories send (case-insensitively, under /api/api/), keeps users, sessions, demands,
 * conversations, comments, photos and the rest in memory, and answers from that data with the
 * keys and opaque status strings the app reads. Reference data comes from backend-data.json
 * beside this file. Activation and reset codes are printed to stdout as an SMS gateway would send
 * them, and can be read with BackendServer.lastCode(phone).
 *
 * Start in-process: BackendServer.start(port) returns the base URL and sets the system properties
 * obsalin.backendUrl, obsalin.storesUrl and obsalin.forceUpdateUrl that the app reads; stop() ends it.
 * Stored photos are served at any GET path ending in a photo id (the app's CDN paths like
 * /resize/KEY/720/0/message/<id>, which reach it as the tests route the CDN hosts here), and a plain
 * placeholder at a category icon name of backend-data.json. answerFeedback sets the office's answer
 * to a feedback; a demand's chat asked without a serviceman is its latest conversation.
 * Operator calls also mark a commercial-card holder and approve reference photos.
 * Alone: run the main of backend.BackendServer; its optional argument is the port (default 8080).
 */
package backend

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.Font
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors
import javax.imageio.ImageIO

/** Opaque ids the app compares against (see the notes' api.md §1.5). */
private const val ID0 = "mEQwIVSTEzA="
private const val ID1 = "lnH1Ud6xztg="
private const val ID2 = "U2tto5SMPfg="
private const val ID3 = "L2szd8IdI11SlashRep11E="
private const val ID4 = "QHwQ+ob1yeE="
private const val STATIC_KEY = "YOUR_ACCESS_TOKEN"

/* User statuses (login Status, profile Status). */
private const val ST_ACTIVE = ID1
private const val ST_WAIT_OTP = ID0
private const val ST_WAIT_STORE = "+AjS2+HyH9U="
private const val ST_RESTRICTED = ID4
private const val ST_PW_BLOCKED = "Hiw8Rt4XPc4="
private const val ST_UNKNOWN_USER = "l1Wei3bfbi8="
private const val ST_WRONG_PW = "5oilnnzHJSE="

/* Demand statuses, and per-serviceman (conversation) statuses. */
private const val D_ACTIVE = ID1
private const val D_COMPLETED = ID2
private const val D_CANCELLED = ID3
private const val C_NEW = ID1
private const val C_TALKING = ID2
private const val C_CLOSED = ID3
private const val C_DONE = ID4

/* Chat message types, read flags. */
private const val M_PHOTO = ID3
private const val M_INFO_GREEN = ID4
private const val M_INFO_RED = "juVQlwnEPVo="
private const val M_REF_ASK = "qH9DQ1QIQcU="
private const val M_REF_OK = "EbXHpF3D1Sc="
private const val M_REF_NO = "+AjS2+HyH9U="
private const val M_DONE_ASK = "i2amZfc5vqg="
private const val M_DONE_OK = "1sDGGZ11SlashRep11zi8Y="
private const val M_DONE_NO = "cJFUTCbU4r4="
private const val UNREAD = ID0
private const val READ = ID1
private const val BRAND_SERVICE = "5oilnnzHJSE="
private const val CERT_DELETE = "F2+UoiODQPM="

private const val MSG_OK = "İşlem başarılı."
private const val MSG_LOGIN = "Bu işlem için giriş yapmalısınız."

/** A registered customer or serviceman, with everything the server keeps about them. */
class User(val id: String, val num: Int, val customer: Boolean) {
    val guid = newId()
    var phone = ""; var password = ""; var firstName = ""; var lastName = ""; var email = ""
    var birthDate = ""; var cityId = ""; var countyId = ""; var districtId = ""
    var identityNumber = ""; var facebookCode = ""; var campaignCode = ""; var photoId = ""
    var status = ST_WAIT_OTP; var failedLogins = 0
    var code: String? = null; var codeAt = 0L; var resetCode: String? = null; var resetAt = 0L
    var nextToken = ""; var nextUntil = 0L; var refreshToken = ""
    var phoneVisibility = true; var availability = true; var smsPermission = false; var allowedToCommunicate = false
    var deviceToken = ""; var deviceDetail = ""
    val services = mutableListOf<String>(); val counties = mutableListOf<String>()
    val favourites = linkedSetOf<String>(); val blocks = linkedMapOf<String, List<String>>()
    val contracts = mutableSetOf<String>(); val read = mutableSetOf<String>()
    var situation = 0; var surveyPassed: Boolean? = null; var surveyAnswers = ""; var cardNumber = ""
    val certificates = mutableListOf<Cert>(); val refJobs = mutableListOf<RefJob>()
    val evaluations = mutableListOf<Evaluation>()
    var lastSeen = System.currentTimeMillis()
    val name get() = "$firstName $lastName"
}

class Cert(val id: String, val photoId: String, val identityNumber: String) { var status = 3; var reason: String? = null }
class RefJob(val id: Int, val photoId: String, var status: Int, val messageId: String?)
class Evaluation(val id: String, val ref: String, val title: String, val text: String, val categoryId: String, val at: Long) {
    var answer: String? = null; var imageUrl = ""; var videoId: String? = null
}
class Msg(val id: String, val owner: Int, var type: String, val text: String, val at: Long) { var read = false }

/** One customer demand (demand card). */
class Demand(val id: String, val customerId: String, val serviceId: String, val mainId: String) {
    var cityId = ""; var countyId = ""; var note = ""; val photos = mutableListOf<String>()
    var billboard = false; val billboardId = newId(); var status = D_ACTIVE
    val regAt = System.currentTimeMillis(); var updAt = regAt; var insurance = 0
    var completedBy: String? = null; var rating = 0; var comment: String? = null; var commentId: String? = null; var commentAt = 0L
    var cancelReasons = listOf<String>(); var cancelComment = ""; var removedByCustomer = false
}

/** The conversation of one demand with one serviceman (its id is the app's MessageId). */
class Conv(val id: String, val demandId: String, val servicemanId: String, var status: String, val viaBillboard: Boolean) {
    var allow = 1; var popup = false; var popupShown = false; var completeAsked = false
    val msgs = mutableListOf<Msg>(); var updAt = System.currentTimeMillis()
    var removedByCustomer = false; var removedByServiceman = false
}

private val random = SecureRandom()

/** A new opaque id in the style of the app's ids (8 random bytes, base64, '/' escaped). */
fun newId(): String {
    val b = ByteArray(8).also { random.nextBytes(it) }
    return Base64.getEncoder().encodeToString(b).replace("/", "SlashRep11")
}

private fun digits(n: Int) = (1..n).map { random.nextInt(10) }.joinToString("")

/** The request body with case-insensitive reads, and the user or guest session it resolved to. */
class Req(val body: JsonObject, val bearer: String) {
    var user: User? = null
    var guest = false
    val u: User get() = user!!
    fun raw(k: String): JsonElement? = body.entrySet().firstOrNull { it.key.equals(k, true) }?.value?.takeUnless { it.isJsonNull }
    fun s(k: String): String? = raw(k)?.let { if (it.isJsonPrimitive) it.asString else it.toString() }
    fun str(k: String) = s(k) ?: ""
    fun b(k: String): Boolean? = s(k)?.let { it.equals("true", true) || it == "1" }
    fun i(k: String): Int? = s(k)?.toDoubleOrNull()?.toInt()
    fun list(k: String): List<String> = raw(k)?.takeIf { it.isJsonArray }?.asJsonArray?.filter { !it.isJsonNull }?.map { it.asString } ?: emptyList()
    fun any(vararg k: String): String? = k.asSequence().mapNotNull { s(it) }.firstOrNull()
}

private enum class Auth { OPEN, SESSION, USER, MEMBER }
private class Route(val auth: Auth, val fn: (Req) -> Any?)
private class Unauthorized : RuntimeException()

private fun o(vararg p: Pair<String, Any?>): MutableMap<String, Any?> = linkedMapOf(*p)
private fun ok(msg: String = MSG_OK, vararg extra: Pair<String, Any?>) = o("MessageType" to 1, "Message" to msg, *extra)
private fun fail(msg: String, vararg extra: Pair<String, Any?>) = o("MessageType" to 0, "Message" to msg, *extra)
private fun <T> page(list: List<T>, index: Int?, size: Int?): List<T> {
    val sz = if (size == null || size <= 0) list.size.coerceAtLeast(1) else size
    val from = ((index ?: 1).coerceAtLeast(1) - 1) * sz
    return if (from >= list.size) emptyList() else list.subList(from, minOf(list.size, from + sz))
}

object BackendServer {
    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private var server: HttpServer? = null
    private val routes = mutableMapOf<String, Route>()
    private lateinit var data: JsonObject

    private val users = linkedMapOf<String, User>()
    private val sessions = mutableMapOf<String, String?>()   // session token -> user id (null: guest)
    private val demands = linkedMapOf<String, Demand>()
    private val convs = linkedMapOf<String, Conv>()
    private val photos = mutableMapOf<String, ByteArray>()
    private val codes = mutableMapOf<String, String>()
    private val insurances = mutableListOf<Pair<String, String>>()
    private var userCounter = 0; private var refJobCounter = 0; private var evaluationCounter = 100000

    /** The base URL of the running server ("http://127.0.0.1:port/"), or null. */
    @JvmStatic var baseUrl: String? = null; private set

    /**
     * Starts the server on 127.0.0.1 (port 0 picks a free one), loads the data file and sets the
     * system properties obsalin.backendUrl, obsalin.storesUrl and obsalin.forceUpdateUrl to it.
     * Returns the base URL. A second call while running returns the running server's URL.
     */
    @JvmStatic @JvmOverloads
    fun start(port: Int = 0): String = synchronized(this) { startLocked(port) }

    private fun startLocked(port: Int): String {
        baseUrl?.let { return it }
        data = loadData()
        if (routes.isEmpty()) routeTable()
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        s.createContext("/") { ex -> handle(ex) }
        s.executor = Executors.newCachedThreadPool { r -> Thread(r, "backend-stand-in").apply { isDaemon = true } }
        s.start()
        server = s
        val url = "http://127.0.0.1:${s.address.port}/"
        baseUrl = url
        System.setProperty("obsalin.backendUrl", url + "api/api/")
        System.setProperty("obsalin.storesUrl", url + "stores-api/")
        System.setProperty("obsalin.forceUpdateUrl", url + "ForceJSON/force.json")
        println("[backend] listening on $url")
        return url
    }

    /** Stops the server and forgets all data. */
    @JvmStatic
    fun stop() = synchronized(this) {
        server?.stop(0); server = null; baseUrl = null
        users.clear(); sessions.clear(); demands.clear(); convs.clear(); photos.clear(); codes.clear(); insurances.clear()
    }

    /** The last activation or reset code sent to this phone (10 digits, no leading 0), or null. */
    @JvmStatic
    fun lastCode(phone: String): String? = synchronized(this) { codes[phone.trim().removePrefix("0")] }

    /**
     * Maintenance mode, as the operators switch it on: while on, application/GetServices answers
     * an empty list and application/Echo answers success=false.
     */
    @JvmStatic @Volatile var maintenance = false

    /** A gateway outage: while set, every API call answers this HTTP status (e.g. 503) unserved. */
    @JvmStatic @Volatile var outage: Int? = null

    /** Sets the lowest app version the force-update JSON asks for, as a new release does. */
    @JvmStatic
    fun setMinVersion(name: String) = synchronized(this) {
        data.getAsJsonObject("forceUpdate").getAsJsonObject("com.obsalin").addProperty("minVersionName", name)
    }

    /** Sets the hygiene campaign link of the force-update JSON, as the operators do; "" withdraws it. */
    @JvmStatic
    fun setHygieneUrl(url: String) = synchronized(this) { data.getAsJsonObject("forceUpdate").addProperty("hygieneUrl", url) }

    /**
     * Publishes the survey popup of the force-update JSON for customers and/or servicemen, as the
     * operators do; an empty [id] withdraws it.
     */
    @JvmStatic
    fun setSurvey(id: String, title: String = "", button: String = "", url: String = "", pageTitle: String = "",
                  customers: Boolean = false, servicemen: Boolean = false) = synchronized(this) {
        data.getAsJsonObject("forceUpdate").getAsJsonObject("dynamicDialog").apply {
            addProperty("dialogId", id); addProperty("dialogTitle", title); addProperty("positiveButton", button)
            addProperty("dialogUrl", url); addProperty("pageTitle", pageTitle)
            addProperty("isEnableCs", customers && id.isNotEmpty()); addProperty("isEnableSm", servicemen && id.isNotEmpty())
        }
    }

    /**
     * The office's review, as its panel makes it: sets the status (and rejection reason) of the
     * serviceman's certificates.
     */
    @JvmStatic
    fun review(phone: String, certificateStatus: Int, reason: String?) = synchronized(this) {
        serviceman(phone).certificates.forEach { it.status = certificateStatus; it.reason = reason }
    }

    /** The office's approval of the serviceman's reference photos awaiting it (after the customer's, if asked). */
    @JvmStatic
    fun approveReferenceJobs(phone: String) = synchronized(this) {
        serviceman(phone).refJobs.forEach { it.status = when (it.status) { 1 -> 2; 5 -> 7; else -> it.status } }
    }

    /** Marks the serviceman a commercial-card holder, as the store's records have him: situation 1. */
    @JvmStatic
    fun setCommercialCard(phone: String) = synchronized(this) { serviceman(phone).situation = 1 }

    /** Runs the server alone; the first argument is the port (default 8080). */
    @JvmStatic
    fun main(args: Array<String>) {
        val url = start(args.firstOrNull()?.toIntOrNull() ?: 8080)
        println("[backend] run the app with -Dobsalin.backendUrl=${url}api/api/ -Dobsalin.storesUrl=${url}stores-api/ -Dobsalin.forceUpdateUrl=${url}ForceJSON/force.json")
        Thread.currentThread().join()
    }

    private fun loadData(): JsonObject {
        val text = BackendServer::class.java.getResourceAsStream("/backend/backend-data.json")?.reader(Charsets.UTF_8)?.readText()
            ?: listOfNotNull(System.getProperty("obsalin.backendData"), "stubs/backend/backend-data.json", "../stubs/backend/backend-data.json")
                .map { File(it) }.firstOrNull { it.isFile }?.readText(Charsets.UTF_8)
            ?: error("backend-data.json not found (set -Dobsalin.backendData=<path>)")
        return gson.fromJson(text, JsonElement::class.java).asJsonObject
    }

    // ---------------------------------------------------------------- HTTP

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path.trim()
            if (ex.requestMethod.equals("GET", true)) return get(ex, path)
            outage?.let { return send(ex, it, o("Message" to "Service Unavailable")) }
            val body = ex.requestBody.readBytes().toString(Charsets.UTF_8)
            val key = path.replace(Regex("^/+api/api/+", RegexOption.IGNORE_CASE), "").trim().trim('/').lowercase()
            val route = routes[key] ?: return send(ex, 404, o("Message" to "Bulunamadı: $path"))
            val json = runCatching { gson.fromJson(body, JsonElement::class.java) }.getOrNull()?.takeIf { it.isJsonObject }?.asJsonObject ?: JsonObject()
            val req = Req(json, ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer")?.trim() ?: "")
            val result = synchronized(this) {
                try {
                    authorize(req, route.auth, key)?.let { return@synchronized it }
                    route.fn(req)
                } catch (e: Unauthorized) {
                    null
                }
            }
            if (result == null) send(ex, 401, o("Message" to "Unauthorized")) else send(ex, 200, result)
        } catch (e: Exception) {
            e.printStackTrace()
            send(ex, 500, o("Message" to e.toString()))
        } finally {
            ex.close()
        }
    }

    private fun send(ex: HttpExchange, code: Int, body: Any?) {
        val bytes = gson.toJson(body).toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    private fun get(ex: HttpExchange, path: String) {
        val q = ex.requestURI.query ?: ""
        when {
            path.endsWith("/stores", true) -> {
                val size = Regex("pageSize=(\\d+)").find(q)?.groupValues?.get(1)?.toInt() ?: 100
                send(ex, 200, o("stores" to data.getAsJsonArray("stores").take(size)))
            }
            path.endsWith("force.json", true) -> send(ex, 200, data.getAsJsonObject("forceUpdate"))
            else -> {
                val name = path.substringAfterLast('/')
                val img = synchronized(this) { photos[name] } ?: categoryIcon.takeIf { groups.any { it.str("IconUrl") == name || it.str("SmallIconUrl") == name } }
                if (img == null) { ex.sendResponseHeaders(404, -1); return }
                val png = img.size > 3 && img[1] == 'P'.code.toByte()
                ex.responseHeaders.add("Content-Type", if (png) "image/png" else "image/jpeg")
                ex.sendResponseHeaders(200, img.size.toLong())
                ex.responseBody.write(img)
            }
        }
    }

    /** A plain placeholder PNG (a grey disc), served for the category icons named in backend-data.json, as missing art shows. */
    private val categoryIcon: ByteArray by lazy {
        val img = BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB)
        val g = img.createGraphics()
        g.color = Color.GRAY; g.fillOval(8, 8, 80, 80); g.dispose()
        ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }

    /**
     * Resolves the session (UserGuid, then AccessToken, then the bearer) and applies the route's
     * level. Returns a business-error body to send instead, or null to go on; throws for a 401.
     */
    private fun authorize(r: Req, auth: Auth, key: String): Any? {
        val customerPath = key.startsWith("customer/")
        val servicemanPath = key.startsWith("serviceman/")
        val token = listOfNotNull(r.s("UserGuid"), r.s("AccessToken")).firstOrNull { it in sessions }
        if (token != null) {
            val uid = sessions[token]
            r.user = uid?.let { users[it] }
            r.guest = uid == null
        }
        if (r.user == null && r.bearer.isNotEmpty()) r.user = users.values.firstOrNull { it.nextToken == r.bearer }
        r.user?.let { u -> if ((customerPath && !u.customer) || (servicemanPath && u.customer)) r.user = null }
        r.user?.lastSeen = System.currentTimeMillis()
        when (auth) {
            Auth.OPEN -> return null
            Auth.SESSION -> return if (r.user != null || r.guest) null else fail(MSG_LOGIN)
            Auth.USER -> return if (r.user != null) null else fail(MSG_LOGIN)
            Auth.MEMBER -> {
                val u = r.user ?: return fail(MSG_LOGIN)
                if (r.bearer.isEmpty() || r.bearer != u.nextToken || System.currentTimeMillis() > u.nextUntil) throw Unauthorized()
                return null
            }
        }
    }

    private fun r(path: String, auth: Auth, fn: (Req) -> Any?) { routes[path.trim().lowercase()] = Route(auth, fn) }

    // ---------------------------------------------------------------- reference data

    private fun limit(k: String) = data.getAsJsonObject("limits").get(k).asInt
    private fun arr(k: String) = data.getAsJsonArray(k).map { it.asJsonObject }
    private fun JsonObject.str(k: String) = get(k)?.takeUnless { it.isJsonNull }?.asString ?: ""
    private val cities get() = arr("cities")
    private fun counties() = cities.flatMap { c -> c.getAsJsonArray("Counties").map { it.asJsonObject to c } }
    private fun countyOf(id: String) = counties().firstOrNull { it.first.str("Id") == id }
    private fun cityOf(id: String) = cities.firstOrNull { it.str("Id") == id }
    private val groups get() = arr("serviceGroups")
    private fun groupOfService(sid: String) = groups.firstOrNull { g -> g.getAsJsonArray("Services").any { it.asJsonObject.str("Id") == sid } }
    private fun serviceIdsOfGroup(gid: String) = groups.firstOrNull { it.str("Id") == gid }?.getAsJsonArray("Services")?.map { it.asJsonObject.str("Id") } ?: emptyList()

    private fun cityJson(c: JsonObject) = o("Id" to c.str("Id"), "CityName" to c.str("CityName"),
        "Counties" to c.getAsJsonArray("Counties").map { val k = it.asJsonObject
            o("Id" to k.str("Id"), "CountyName" to k.str("CountyName"), "CityId" to c.str("Id"), "Districts" to null) })

    private fun groupJson(g: JsonObject, services: List<JsonObject> = g.getAsJsonArray("Services").map { it.asJsonObject }) =
        o("Id" to g.str("Id"), "ServiceGroupName" to g.str("ServiceGroupName"), "IconUrl" to g.str("IconUrl"),
            "SmallIconUrl" to g.str("SmallIconUrl"), "HaveServices" to g.get("HaveServices").asInt,
            "Services" to services.map { o("Id" to it.str("Id"), "ServiceName" to it.str("ServiceName"), "ServiceGroupId" to g.str("Id")) })

    private fun contractsOf(customer: Boolean) = data.getAsJsonObject("contracts").getAsJsonArray(if (customer) "customer" else "serviceman").map { it.asJsonObject }

    // ---------------------------------------------------------------- helpers on the data

    private fun now() = System.currentTimeMillis()
    private fun fmt(p: String, t: Long) = SimpleDateFormat(p, Locale("tr")).format(Date(t))
    private fun dayLabel(t: Long): String {
        val d = fmt("yyyyMMdd", t)
        return when (d) { fmt("yyyyMMdd", now()) -> "Bugün"; fmt("yyyyMMdd", now() - 86_400_000L) -> "Dün"; else -> fmt("dd.MM.yyyy", t) }
    }
    private fun iso(t: Long) = fmt("yyyy-MM-dd'T'HH:mm:ss", t)
    private fun lastLogin(u: User) = dayLabel(u.lastSeen) + " " + fmt("HH:mm", u.lastSeen)

    private fun session(u: User?): String = newId().also { sessions[it] = u?.id }
    private fun issueTokens(u: User) {
        u.nextToken = newId() + newId(); u.refreshToken = newId() + newId()
        u.nextUntil = now() + limit("bearerLifetimeSeconds") * 1000L
    }
    private fun sms(u: User, code: String, what: String) {
        codes[u.phone] = code
        println("[backend] SMS to 0${u.phone}: Obsalin $what kodunuz: $code")
    }
    private fun byPhone(phone: String?, customer: Boolean) = users.values.firstOrNull { it.customer == customer && it.phone == phone?.trim()?.removePrefix("0") }
    private fun serviceman(phone: String) = byPhone(phone, false) ?: error("no serviceman $phone")
    private fun servicemen() = users.values.filter { !it.customer }
    private fun storePhoto(base64: String?): String? {
        val clean = base64?.substringAfter("base64,")?.replace(Regex("\\s"), "") ?: return null
        val bytes = runCatching { Base64.getDecoder().decode(clean) }.getOrNull()?.takeIf { it.isNotEmpty() } ?: return null
        return (digits(6) + newId().filter { it.isLetterOrDigit() }).also { photos[it] = bytes }
    }

    private fun ratings(sm: User) = demands.values.filter { it.completedBy == sm.id && it.rating > 0 }
    private fun completedCount(sm: User) = demands.values.count { it.completedBy == sm.id }
    private fun ratingAvg(sm: User) = ratings(sm).map { it.rating }.average().let { if (it.isNaN()) 0.0 else Math.round(it * 10) / 10.0 }
    private fun haveCert(sm: User) = if (sm.certificates.any { it.status == 1 }) 1 else 0
    private fun weeklyDemands(sm: User) = convs.values.count { it.servicemanId == sm.id && !it.viaBillboard && demands[it.demandId]!!.regAt > now() - 7 * 86_400_000L }
    private fun convOf(demandId: String, smId: String) = convs.values.firstOrNull { it.demandId == demandId && it.servicemanId == smId }
    private fun convsOf(d: Demand) = convs.values.filter { it.demandId == d.id }
    private fun unread(c: Conv, owner: Int) = c.msgs.count { it.owner == owner && !it.read }

    private fun addMsg(c: Conv, owner: Int, type: String, text: String): Msg {
        val m = Msg(newId(), owner, type, text, now())
        if (owner == 0) m.read = true
        c.msgs.add(m); c.updAt = m.at; demands[c.demandId]?.updAt = m.at
        return m
    }

    private fun smItem(sm: User, customer: User?) = o(
        "Id" to sm.id, "PhotoId" to sm.photoId, "FirstName" to sm.firstName, "LastName" to sm.lastName,
        "PhoneNumber" to (if (sm.phoneVisibility) sm.phone else ""), "RatingScore" to ratingAvg(sm).toInt(),
        "RatingScoreDecimal" to ratingAvg(sm), "IsFavourite" to (if (customer?.favourites?.contains(sm.id) == true) 1 else 0),
        "CertificateNo" to (sm.certificates.firstOrNull { it.status == 1 }?.id ?: ""), "CompletedRequestCount" to completedCount(sm),
        "TotalReviewCount" to ratings(sm).size, "HaveCertificate" to haveCert(sm),
        "RequestLimitAvailability" to (if (weeklyDemands(sm) < limit("weeklyDemandLimit")) 1 else 0),
        "LastLogin" to lastLogin(sm), "CityId" to sm.cityId, "CountyId" to sm.countyId, "Availability" to sm.availability,
        "IsBlock" to (customer?.blocks?.containsKey(sm.id) == true), "CommentCount" to ratings(sm).count { !it.comment.isNullOrBlank() }, "IsSelected" to false)

    private fun brandItems(countyId: String?) = arr("brandServices").filter { b ->
        val cs = b.getAsJsonArray("CountyIds").map { it.asString }
        cs.isEmpty() || countyId == null || countyId == "-1" || countyId in cs
    }.map { b -> o("Id" to b.str("Id"), "PhotoId" to b.str("PhotoId"), "FirstName" to b.str("FirstName"), "LastName" to b.str("LastName"),
        "PhoneNumber" to b.str("PhoneNumber"), "RatingScore" to 0, "RatingScoreDecimal" to 0.0, "IsFavourite" to 0, "CertificateNo" to "",
        "CompletedRequestCount" to 0, "TotalReviewCount" to 0, "HaveCertificate" to 0, "RequestLimitAvailability" to 0,
        "LastLogin" to "", "CityId" to null, "CountyId" to null, "Availability" to true, "IsBlock" to false, "CommentCount" to 0, "IsSelected" to false) }

    /** Active, available servicemen offering one of the services in the county, sorted by the app's sort codes 1-6. */
    private fun search(customer: User?, serviceIds: List<String>, countyId: String?, keyword: String?, sort: String?): List<User> {
        val kw = keyword?.trim()?.lowercase(Locale("tr")) ?: ""
        val list = servicemen().filter { sm ->
            sm.status == ST_ACTIVE && sm.availability && (customer == null || sm.id !in customer.blocks) &&
                (serviceIds.isEmpty() || sm.services.any { it in serviceIds }) &&
                (countyId.isNullOrEmpty() || countyId == "-1" || countyId in sm.counties) &&
                (kw.isEmpty() || sm.name.lowercase(Locale("tr")).contains(kw))
        }
        return when (sort) {
            "1" -> list.sortedBy { it.name.lowercase(Locale("tr")) }
            "2" -> list.sortedByDescending { ratingAvg(it) }
            "3" -> list.sortedByDescending { completedCount(it) }
            "4" -> list.sortedByDescending { haveCert(it) }
            "6" -> list.sortedByDescending { customer?.favourites?.contains(it.id) == true }
            else -> list.sortedByDescending { it.lastSeen }
        }
    }

    private fun comment(d: Demand): MutableMap<String, Any?> {
        val c = users[d.customerId]
        return o("Id" to d.commentId, "ServicemanId" to d.completedBy, "DemandCardId" to d.id, "CustomerFirstName" to (c?.firstName ?: ""),
            "CustomerLastName" to (c?.lastName ?: ""), "RegDate" to iso(d.commentAt), "Comment" to (d.comment ?: ""),
            "RatingScore" to d.rating, "UserId" to d.customerId)
    }

    private fun commentsOf(sm: User) = ratings(sm).sortedByDescending { it.commentAt }.map { comment(it) }
    private fun certJson(c: Cert) = o("Id" to c.id, "CertificateImageUrl" to "${baseUrl}images/${c.photoId}", "CertificateName" to "", "CertificateIssuer" to "",
        "CertificateExpDate" to null, "CertificateStatus" to c.status, "CertificateCancelReason" to c.reason, "IdentityNumber" to c.identityNumber)
    private fun refJson(sm: User, j: RefJob) = o("Id" to j.id, "PhotoId" to j.photoId, "UserId" to sm.num, "PhotoStatus" to j.status)

    private fun smProfile(sm: User, customer: User?) = o(
        "FirstName" to sm.firstName, "LastName" to sm.lastName, "PhotoId" to sm.photoId, "StoreName" to null,
        "IdentityNumber" to sm.identityNumber, "BirthDate" to sm.birthDate,
        "PhoneNumber" to (if (customer == null || sm.phoneVisibility) sm.phone else ""), "Email" to sm.email,
        "CertificateNo" to (sm.certificates.firstOrNull { it.status == 1 }?.id ?: ""), "RatingScoreDecimal" to ratingAvg(sm),
        "CompletedRequestCount" to completedCount(sm), "TotalReviewCount" to ratings(sm).size, "HaveCertificate" to haveCert(sm),
        "LastLogin" to lastLogin(sm), "IsFavourite" to (if (customer?.favourites?.contains(sm.id) == true) 1 else 0),
        "CommentCount" to ratings(sm).count { !it.comment.isNullOrBlank() }, "Id" to sm.id,
        "IsBlock" to (if (customer?.blocks?.containsKey(sm.id) == true) 1 else 0), "Guid" to sm.guid)

    private fun settings(u: User) = o("PhoneVisibility" to u.phoneVisibility, "Availability" to u.availability, "RequestSmsPermission" to u.smsPermission)

    /** Login answer of both roles (CustomerLoginResponse / ServicemanLoginResponse). */
    private fun loginAnswer(u: User?, password: String?, byFacebook: Boolean = false): Any {
        fun answer(status: String, type: String, msg: String, tokens: Boolean) = o(
            "Status" to status, "MessageTypeId" to type, "Message" to msg,
            "Token" to (if (tokens) session(u) else ""), "NextToken" to (if (tokens) u!!.nextToken else ""),
            "RefreshToken" to (if (tokens) u!!.refreshToken else ""), "UserId" to (u?.id ?: ""), "Guid" to (u?.guid ?: ""),
            "Email" to (u?.email ?: ""), "FirstName" to (u?.firstName ?: ""), "LastName" to (u?.lastName ?: ""),
            "PhoneNumber" to u?.phone)
        if (u == null) return if (byFacebook) answer("", ID0, "Bu Facebook hesabı ile kayıtlı kullanıcı bulunamadı.", false)
            else answer(ST_UNKNOWN_USER, ST_UNKNOWN_USER, "Kayıtlı kullanıcı bulunamadı.", false)
        if (u.status == ST_WAIT_OTP) return answer(ST_WAIT_OTP, ID0, "Telefon numaranız doğrulanmamış.", false)
        if (!byFacebook) {
            if (u.failedLogins >= limit("passwordTries")) return answer(ST_PW_BLOCKED, ST_PW_BLOCKED, "Şifreniz bloke oldu. Şifremi unuttum ile yeni şifre oluşturunuz.", false)
            if (u.password != password) {
                u.failedLogins++
                return if (u.failedLogins >= limit("passwordTries")) answer(ST_PW_BLOCKED, ST_PW_BLOCKED, "Şifreniz bloke oldu. Şifremi unuttum ile yeni şifre oluşturunuz.", false)
                else answer(ST_WRONG_PW, ST_WRONG_PW, "Hatalı bir telefon veya şifre girdiniz.", false)
            }
        }
        u.failedLogins = 0
        issueTokens(u)
        return when (u.status) {
            ST_ACTIVE -> answer(ST_ACTIVE, ID1, "Giriş başarılı.", true)
            ST_WAIT_STORE -> answer(ST_WAIT_STORE, ID0, "Üyeliğiniz mağaza onayı beklemektedir.", true)
            else -> answer(u.status, u.status, "Hesabınız kısıtlanmıştır.", true)
        }
    }

    /** Registration of both roles; the body is the app's Customer or Serviceman object. */
    private fun signup(r: Req, customer: Boolean): Any {
        val phone = r.str("PhoneNumber").trim().removePrefix("0")
        if (!phone.matches(Regex("5\\d{9}"))) return fail("Lütfen geçerli bir telefon numarası giriniz.")
        if (r.str("FirstName").isBlank() || r.str("LastName").isBlank()) return fail("Lütfen adınızı ve soyadınızı giriniz.")
        if (r.str("Password").length < 6 && r.str("FacebookCode").isBlank()) return fail("Şifreniz en az 6 karakter olmalıdır.")
        byPhone(phone, customer)?.let { if (it.status != ST_WAIT_OTP) return fail("Bu telefon numarası ile kayıtlı bir üyelik bulunmaktadır.") else users.remove(it.id) }
        val u = User(newId(), ++userCounter, customer)
        u.phone = phone; u.password = r.str("Password"); u.firstName = r.str("FirstName").trim(); u.lastName = r.str("LastName").trim()
        u.email = r.str("Email"); u.birthDate = r.str("BirthDate"); u.facebookCode = r.str("FacebookCode")
        u.campaignCode = r.str("CampaignCode"); u.identityNumber = r.str("IdentityNumber"); u.allowedToCommunicate = r.b("AllowedToCommunicate") ?: false
        u.smsPermission = u.allowedToCommunicate
        u.cityId = r.str("CityId"); u.countyId = r.str("CountyId"); u.districtId = r.str("DistrictId")
        u.deviceToken = r.any("GCMRegistrationId", "gcmRegistrationId") ?: ""; u.deviceDetail = r.str("DeviceTypeDetail")
        if (!customer) { u.services.addAll(r.list("ServiceIds")); if (u.countyId.isNotEmpty()) u.counties.add(u.countyId) }
        users[u.id] = u
        return ok("Kaydınız alındı. Telefonunuza gönderilen kod ile üyeliğinizi doğrulayınız.", "Token" to session(u))
    }

    private fun sendCode(u: User): Any {
        u.code = digits(if (u.customer) 6 else 5); u.codeAt = now()
        sms(u, u.code!!, "doğrulama")
        return ok("Doğrulama kodu telefonunuza gönderildi.")
    }

    /** OtpVerifyModel answer. */
    private fun otp(type: Int, msg: String, u: User?) = o("message" to msg, "nextToken" to (u?.nextToken ?: ""), "refreshToken" to (u?.refreshToken ?: ""), "messageType" to type)

    private fun verifyCode(r: Req): Any {
        val u = r.u
        val code = r.any("ActivationCode", "Code", "Otp", "VerificationCode")
        if (u.code == null || code != u.code) return otp(0, "Doğrulama kodu hatalı.", null)
        if (now() - u.codeAt > limit("codeLifetimeSeconds") * 1000L) return otp(2, "Doğrulama kodunun süresi doldu. Lütfen yeni kod isteyiniz.", null)
        u.code = null
        if (u.status == ST_WAIT_OTP) u.status = if (u.customer) ST_ACTIVE else ST_WAIT_STORE
        issueTokens(u)
        return otp(1, "Telefon numaranız doğrulandı.", u)
    }

    private fun lostPassword(r: Req, customer: Boolean): Any {
        val u = byPhone(r.s("PhoneNumber"), customer) ?: return fail("Bu telefon numarası ile kayıtlı kullanıcı bulunamadı.")
        u.resetCode = digits(6); u.resetAt = now()
        sms(u, u.resetCode!!, "şifre yenileme")
        return ok("Şifre yenileme kodu telefonunuza gönderildi.")
    }

    private fun resetCheck(r: Req, customer: Boolean): Pair<User?, Map<String, Any?>?> {
        val u = byPhone(r.s("PhoneNumber"), customer) ?: return null to fail("Bu telefon numarası ile kayıtlı kullanıcı bulunamadı.")
        if (u.resetCode == null || r.any("Otp", "Code", "ActivationCode") != u.resetCode) return null to fail("Doğrulama kodu hatalı.")
        if (now() - u.resetAt > limit("codeLifetimeSeconds") * 1000L) return null to o("MessageType" to 2, "Message" to "Doğrulama kodunun süresi doldu.")
        return u to null
    }

    private fun changePassword(r: Req, customer: Boolean): Any {
        val (u, err) = resetCheck(r, customer)
        if (u == null) return otp(err!!["MessageType"] as Int, err["Message"] as String, null)
        if (r.str("Password").length < 8) return otp(0, "Şifreniz en az 8 karakter olmalıdır.", null)
        u.password = r.str("Password"); u.resetCode = null; u.failedLogins = 0
        if (u.status == ST_WAIT_OTP) u.status = if (u.customer) ST_ACTIVE else ST_WAIT_STORE
        issueTokens(u)
        return otp(1, "Şifreniz değiştirildi.", u)
    }

    private fun customerProfile(u: User): Any {
        val county = countyOf(u.countyId)
        val unreadMsgs = convs.values.filter { demands[it.demandId]?.customerId == u.id && !it.removedByCustomer }.sumOf { unread(it, 2) }
        return o("Profile" to o("Status" to u.status, "Guid" to u.guid, "Email" to u.email, "FirstName" to u.firstName,
            "LastName" to u.lastName, "BirthDate" to u.birthDate, "Phone" to u.phone, "PhotoId" to u.photoId,
            "UnReadMessageCount" to unreadMsgs, "CityName" to cityOf(u.cityId)?.str("CityName"), "CityId" to u.cityId.ifEmpty { null },
            "CountyName" to county?.first?.str("CountyName"), "CountyId" to u.countyId.ifEmpty { null }),
            "Settings" to settings(u), "UnReadNotificationCount" to u.evaluations.count { it.id !in u.read })
    }

    private fun servicemanProfile(sm: User, comments: Boolean, certs: Boolean, refs: Boolean) = o(
        "Status" to sm.status, "Profile" to smProfile(sm, null), "Counties" to sm.counties, "Services" to sm.services,
        "CardNumber" to sm.cardNumber, "CityId" to sm.cityId, "CityName" to (cityOf(sm.cityId)?.str("CityName") ?: ""),
        "Settings" to settings(sm), "Comments" to (if (comments) commentsOf(sm) else emptyList()),
        "Certificates" to (if (certs) sm.certificates.map { certJson(it) } else emptyList()),
        "ReferenceJobs" to (if (refs) sm.refJobs.map { refJson(sm, it) } else emptyList()),
        "UnReadNotificationCount" to (arr("specialToMe").count { it.str("Id") !in sm.read } + sm.evaluations.count { it.id !in sm.read }),
        "MemberId" to sm.id)

    private fun demandOf(r: Req, key: String = "DemandCardId"): Demand? = demands[r.str(key)]?.takeIf { it.customerId == r.u.id }

    private fun demandCard(d: Demand): Any {
        val cs = convsOf(d)
        val done = d.completedBy?.let { users[it] }
        return o("Id" to d.id, "StatusId" to d.status, "CityId" to d.cityId, "CountyId" to d.countyId, "MainCategoryId" to d.mainId,
            "SubCategoryId" to d.serviceId, "IsPublishBillBoard" to d.billboard, "UpdateDate" to dayLabel(d.updAt),
            "CompletedServiceman" to done?.let { o("ServicemanId" to it.id, "FirstName" to it.firstName, "LastName" to it.lastName,
                "PhotoId" to it.photoId, "DemandCardRatingScore" to d.rating) },
            "ActivityCount" to o("UnReadMessageCount" to cs.sumOf { unread(it, 2) }, "ActiveServicemanBargainingCount" to cs.count { it.status == C_TALKING }))
    }

    private fun demandDetail(d: Demand, customer: User): Any {
        val cs = convsOf(d).sortedByDescending { it.servicemanId == d.completedBy }
        return o("DemandCardDetail" to o("Id" to d.id, "StatusId" to d.status, "CityId" to d.cityId, "CountyId" to d.countyId,
            "MainCategoryId" to d.mainId, "SubCategoryId" to d.serviceId, "IsPublishedBillBoard" to d.billboard, "Note" to d.note,
            "InsuranceStatus" to d.insurance.toString(),
            "Servicemans" to cs.mapNotNull { c -> users[c.servicemanId]?.let { sm ->
                val mine = d.completedBy == sm.id
                o("ServicemanId" to sm.id, "FirstName" to sm.firstName, "LastName" to sm.lastName, "RatingScore" to ratingAvg(sm),
                    "PhotoId" to sm.photoId, "DemandCardStatusId" to c.status, "UnReadMessageCount" to unread(c, 2),
                    "DemandCardRatingScore" to (if (mine) d.rating else 0), "ServicemanCompletedDemandCount" to completedCount(sm),
                    "ServicemanLastLogin" to lastLogin(sm), "IsHaveCertificate" to (haveCert(sm) == 1),
                    "IsBlocked" to customer.blocks.containsKey(sm.id), "Comment" to (if (mine) d.comment else null),
                    "CommentId" to (if (mine) d.commentId else null), "RegDate" to (if (mine && d.commentAt > 0) dayLabel(d.commentAt) else null),
                    "MessageId" to c.id) } },
            "Photos" to d.photos.map { o("PhotoId" to it, "RegDate" to iso(d.regAt)) }))
    }

    private fun msgJson(m: Msg) = o("Id" to m.id, "Message" to m.text, "MessageOwner" to m.owner, "MessageTypeId" to m.type,
        "RegDate" to fmt("yyyy-MM-dd HH:mm:ss", m.at), "StatusId" to (if (m.read) READ else UNREAD))
    private fun msgDays(c: Conv?) = (c?.msgs ?: emptyList<Msg>()).groupBy { dayLabel(it.at) }.map { (day, ms) -> o("Date" to day, "Messages" to ms.map { msgJson(it) }) }
    private fun photosJson(d: Demand) = d.photos.map { o("PhotoId" to it, "RegDate" to iso(d.regAt)) }

    /** Customer side: closes the demand as completed by this serviceman. */
    private fun complete(d: Demand, smId: String): Map<String, Any?> {
        if (d.status != D_ACTIVE) return fail("Bu talep aktif değil.")
        val c = convOf(d.id, smId) ?: return fail("Bu usta ile bir görüşmeniz bulunmamaktadır.")
        d.status = D_COMPLETED; d.completedBy = smId; d.updAt = now()
        convsOf(d).forEach { it.status = if (it === c) C_DONE else C_CLOSED }
        addMsg(c, 0, M_INFO_GREEN, "Talep tamamlandı.")
        return ok("Talebiniz tamamlandı.")
    }

    private fun rate(d: Demand, score: Int?, text: String?): Any {
        if (d.status != D_COMPLETED || d.completedBy == null) return fail("Sadece tamamlanan talepler değerlendirilebilir.")
        if (score == null || score !in 1..5) return fail("Lütfen 1 ile 5 arasında puan veriniz.")
        d.rating = score; d.comment = text; d.commentAt = now(); if (d.commentId == null) d.commentId = newId()
        return ok("Değerlendirmeniz için teşekkür ederiz.")
    }

    private fun evaluation(r: Req): Any {
        if (r.str("Message").isBlank()) return fail("Lütfen mesajınızı yazınız.")
        val e = Evaluation(newId(), "OBS" + (++evaluationCounter), r.str("MessageTitle"), r.str("Message"), r.str("SuggestionCategoryId"), now())
        r.u.evaluations.add(e)
        return o("ReferenceNumber" to e.ref, "Message" to "Talebiniz alınmıştır. Referans numaranız: ${e.ref}", "MessageType" to 1)
    }

    /**
     * The office's answer to the feedback with this reference number, as its operators write it:
     * the text (HTML), an image and a YouTube video id.
     */
    @JvmStatic
    fun answerFeedback(reference: String, text: String, image: ByteArray? = null, videoId: String? = null) = synchronized(this) {
        val e = users.values.flatMap { it.evaluations }.firstOrNull { it.ref == reference } ?: error("no feedback $reference")
        e.answer = text; e.videoId = videoId
        e.imageUrl = storePhoto(image?.let { Base64.getEncoder().encodeToString(it) })?.let { "${baseUrl}images/$it" } ?: ""
    }

    private fun categoryName(id: String): String = arr("suggestionCategories").flatMap { c -> listOf(c) + c.getAsJsonArray("Sub").map { it.asJsonObject } }
        .firstOrNull { it.str("Id") == id }?.str("CategoryName") ?: "Öneri"

    private fun photoUpload(r: Req): Map<String, Any?> = storePhoto(r.s("Photo"))?.let { o("PhotoId" to it, "Message" to MSG_OK, "MessageType" to 1) }
        ?: o("PhotoId" to "", "Message" to "Fotoğraf yüklenemedi.", "MessageType" to 0)

    private fun contractCheck(r: Req): Any = o("Contracts" to contractsOf(r.u.customer).filter { it.str("ContractId") !in r.u.contracts }
        .map { o("ContractId" to it.str("ContractId"), "Result" to false) })
    private fun contractAdd(r: Req): Any {
        val id = r.str("ContractId")
        val known = contractsOf(r.u.customer).any { it.str("ContractId") == id }
        if (known) r.u.contracts.add(id)
        return o("ContractId" to id, "Result" to known)
    }
    private fun contractsGet(customer: Boolean): Any = o("CurrentContracts" to contractsOf(customer).map {
        o("ContractId" to it.str("ContractId"), "ContractName" to it.str("ContractName"), "ContractContent" to it.str("ContractContent")) })

    // ---------------------------------------------------------------- route table

    private fun routeTable() {
        // ---- application
        r("application/CitiesShort", Auth.OPEN) { cities.map { cityJson(it) } }
        r("application/GetServices", Auth.OPEN) { if (maintenance) emptyList() else groups.map { groupJson(it) } }
        r("application/GetDistrictData", Auth.OPEN) { q ->
            val (county, city) = countyOf(q.str("CountyId")) ?: return@r o("Districts" to emptyList<Any>())
            o("Districts" to county.getAsJsonArray("Districts").map { val d = it.asJsonObject
                o("Id" to d.str("Id"), "DistrictName" to d.str("DistrictName"), "CountyId" to county.str("Id"), "CityId" to city.str("Id")) })
        }
        r("Application/EvaluationRead", Auth.USER) { q -> q.u.read.add(q.str("Id")); ok() }
        r("Application/GeneralRead", Auth.USER) { q -> q.u.read.add(q.str("TableId")); ok() }
        r("Application/CheckYourMembership", Auth.USER) { q ->
            when (q.u.surveyPassed) {
                null -> o("Content" to "Ön kaydınız tamamlandı. Online kayıt formunu doldurarak üyeliğinizi tamamlayabilirsiniz.", "MessageType" to 1)
                true -> o("Content" to "Üyeliğiniz doğrulandı.", "MessageType" to 1)
                false -> o("Content" to "Online kayıt formu ile doğrulama yapılamadı. Size en yakın KOÇTAŞ mağazasına başvurabilirsiniz.", "MessageType" to 3)
            }
        }
        r("Application/RefreshToken", Auth.OPEN) { q ->
            val u = users.values.firstOrNull { it.refreshToken.isNotEmpty() && it.refreshToken == q.s("Token") }
            if (u == null || (!q.s("UserName").isNullOrEmpty() && q.s("UserName")!!.removePrefix("0") != u.phone))
                o("NextToken" to "", "RefreshToken" to "", "message" to "Oturumunuzun süresi doldu.", "messageType" to 0)
            else { issueTokens(u); o("NextToken" to u.nextToken, "RefreshToken" to u.refreshToken, "message" to MSG_OK, "messageType" to 1) }
        }
        r("Application/test", Auth.OPEN) { o("success" to true) }
        r("application/Echo", Auth.OPEN) { o("success" to !maintenance) }
        r("application/TemporaryToken", Auth.OPEN) { o("NextToken" to session(null), "RefreshToken" to "", "message" to MSG_OK, "messageType" to 1) }
        r("Application/GetSuggestionCategories", Auth.OPEN) {
            o("categoryList" to arr("suggestionCategories").map { o("Id" to it.str("Id"), "CategoryName" to it.str("CategoryName")) })
        }
        r("Application/GetSuggestionSubCategories", Auth.OPEN) { q ->
            val c = arr("suggestionCategories").firstOrNull { it.str("Id") == q.str("categoryId") }
            o("categoryList" to (c?.getAsJsonArray("Sub")?.map { val s = it.asJsonObject; o("Id" to s.str("Id"), "CategoryName" to s.str("CategoryName")) } ?: emptyList()))
        }
        r("Application/ActionReasonChoices", Auth.OPEN) { data.getAsJsonArray("actionReasons") }

        // ---- both roles: account
        for (role in listOf("customer", "serviceman")) {
            val cu = role == "customer"
            r("$role/LostPassword", Auth.OPEN) { q -> lostPassword(q, cu) }
            r("$role/LostPassword/Verify", Auth.OPEN) { q -> resetCheck(q, cu).let { (u, err) -> if (u != null) ok("Kod doğrulandı.") else err } }
            r("$role/LostPassword/Change", Auth.OPEN) { q -> changePassword(q, cu) }
            r("$role/ActivationCode/Send", Auth.USER) { q -> sendCode(q.u) }
            r("$role/ActivationCode/Verify", Auth.USER) { q -> verifyCode(q) }
            r("$role/CurrentContracts/Get", Auth.OPEN) { contractsGet(cu) }
            r("$role/Contract/Check", Auth.MEMBER) { q -> contractCheck(q) }
            r("$role/ContractRecord/Add", Auth.MEMBER) { q -> contractAdd(q) }
            r("$role/Photo/UpdateNew", Auth.MEMBER) { q -> storePhoto(q.s("Photo"))?.let { q.u.photoId = it; ok("Profil fotoğrafınız güncellendi.") } ?: fail("Fotoğraf yüklenemedi.") }
            r("$role/Photo/RemoveNew", Auth.MEMBER) { q -> photos.remove(q.u.photoId); q.u.photoId = ""; ok("Profil fotoğrafınız kaldırıldı.") }
            r("$role/Update/DeviceToken", Auth.MEMBER) { q -> q.u.deviceToken = q.str("GCMRegistrationId"); q.u.deviceDetail = q.str("DeviceTypeDetail"); ok() }
            r("$role/Evaluation/Add", Auth.MEMBER) { q -> evaluation(q) }
            r("$role/SuggestionPhoto/Add", Auth.MEMBER) { q -> photoUpload(q) }
            r("$role/SuggestionPhoto/Remove", Auth.MEMBER) { q -> photos.remove(q.str("PhotoId")); ok() }
            r("$role/Requests/Update/Status", Auth.MEMBER) { q ->
                val d = demands[q.str("Id")] ?: return@r fail("Talep bulunamadı.")
                val c = if (cu) null else convOf(d.id, q.u.id)
                if (cu && d.customerId == q.u.id) { d.status = D_CANCELLED; d.cancelReasons = q.list("ActionReasonChoiceIds"); convsOf(d).forEach { it.status = C_CLOSED }; ok() }
                else if (c != null) { c.status = C_CLOSED; ok() } else fail("Talep bulunamadı.")
            }
        }
        r("customer/Signup", Auth.OPEN) { q -> signup(q, true) }
        r("Serviceman/Signup", Auth.OPEN) { q -> signup(q, false) }
        r("customer/Signin", Auth.OPEN) { q -> loginAnswer(byPhone(q.s("PhoneNumber"), true), q.s("Password")) }
        r("Serviceman/SigninV2", Auth.OPEN) { q -> loginAnswer(byPhone(q.s("PhoneNumber"), false), q.s("Password")) }
        r("customer/FacebookSignin", Auth.OPEN) { q -> loginAnswer(users.values.firstOrNull { it.customer && it.facebookCode.isNotEmpty() && it.facebookCode == q.s("FacebookCode") }, null, true) }
        r("Serviceman/FacebookSignin", Auth.OPEN) { q -> loginAnswer(users.values.firstOrNull { !it.customer && it.facebookCode.isNotEmpty() && it.facebookCode == q.s("FacebookCode") }, null, true) }
        r("customer/Guest/Get", Auth.OPEN) { o("Status" to 2, "Token" to session(null), "Message" to MSG_OK) }
        r("serviceman/ServicemanPhone/Control", Auth.OPEN) { q ->
            val phone = q.str("PhoneNumber").removePrefix("0")
            if (!phone.matches(Regex("5\\d{9}"))) return@r fail("Lütfen geçerli bir telefon numarası giriniz.")
            val known = users.values.filter { it.phone == phone && it.status != ST_WAIT_OTP }
            val email = q.str("Email")
            if (email.isNotBlank() && users.values.any { it.email.equals(email, true) && it.phone != phone && it.status != ST_WAIT_OTP })
                return@r fail("Bu e-posta adresi ile kayıtlı bir üyelik bulunmaktadır.")
            when (known.size) {
                0 -> o("MessageType" to 1, "Message" to MSG_OK, "FirstName" to null, "LastName" to null, "BirthDate" to null, "Email" to null)
                1 -> known[0].let { o("MessageType" to 2, "Message" to "Bilgileriniz önceki üyeliğinizden getirildi.", "FirstName" to it.firstName,
                    "LastName" to it.lastName, "BirthDate" to it.birthDate, "Email" to it.email) }
                else -> fail("Bu telefon numarası ile kayıtlı üyelikler bulunmaktadır.")
            }
        }

        // ---- customer
        r("customer/Get", Auth.MEMBER) { q -> customerProfile(q.u) }
        r("customer/Update/Settings", Auth.MEMBER) { q ->
            q.b("PhoneVisibility")?.let { q.u.phoneVisibility = it }; q.b("RequestSmsPermission")?.let { q.u.smsPermission = it }; ok("Ayarlarınız kaydedildi.")
        }
        r("customer/Update/CityCounty", Auth.MEMBER) { q ->
            if (countyOf(q.str("CountyId"))?.second?.str("Id") != q.str("CityId")) return@r fail("Geçersiz il / ilçe.")
            q.u.cityId = q.str("CityId"); q.u.countyId = q.str("CountyId"); ok()
        }
        r("customer/CustomerInfo/Delete", Auth.MEMBER) { q ->
            demands.values.filter { it.customerId == q.u.id && it.status == D_ACTIVE }.forEach { d -> d.status = D_CANCELLED; convsOf(d).forEach { it.status = C_CLOSED } }
            sessions.values.removeAll { it == q.u.id }; users.remove(q.u.id); ok("Üyeliğiniz silindi.")
        }
        r("customer/Serviceman/Get", Auth.SESSION) { q ->
            val sm = users[q.str("Id")]?.takeIf { !it.customer } ?: return@r fail("Usta bulunamadı.")
            o("Status" to sm.status, "Profile" to smProfile(sm, q.user), "Counties" to sm.counties, "Services" to sm.services, "MemberId" to sm.id,
                "CityId" to sm.cityId, "CityName" to (cityOf(sm.cityId)?.str("CityName") ?: ""), "Settings" to settings(sm),
                "Comments" to (if (q.b("IncludeComments") == true) commentsOf(sm) else emptyList()),
                "Certificates" to (if (q.b("IncludeCertificates") == true) sm.certificates.filter { it.status == 1 }.map { certJson(it) } else emptyList()),
                "ReferenceJobs" to (if (q.b("IncludeReferenceJobs") == true) sm.refJobs.filter { it.status in listOf(2, 7) }.map { refJson(sm, it) } else emptyList()))
        }
        r("customer/Serviceman/Comments", Auth.SESSION) { q -> users[q.str("ServicemanId")]?.takeIf { !it.customer }?.let { o("Comments" to page(commentsOf(it), q.i("PageIndex"), q.i("PageSize"))) } ?: o("Comments" to emptyList<Any>()) }
        r("customer/Comments/All/Serviceman", Auth.MEMBER) { q ->
            o("Comments" to page(demands.values.filter { it.customerId == q.u.id && it.completedBy == q.s("ServicemanId") && it.rating > 0 }.map { comment(it) }, q.i("PageIndex"), q.i("PageSize")))
        }
        r("customer/Comments", Auth.MEMBER) { q ->
            val mine = demands.values.filter { it.customerId == q.u.id && it.rating > 0 }.sortedByDescending { it.commentAt }.groupBy { it.completedBy!! }
            o("Comments" to page(mine.mapNotNull { (smId, ds) -> users[smId]?.let { sm -> o("ServicemanId" to sm.id, "ServicemanFirstName" to sm.firstName,
                "ServicemanLastName" to sm.lastName, "ServicemanRatingScore" to ratingAvg(sm), "ServicemanPhotoId" to sm.photoId,
                "ServicemanCompletedRequestCount" to completedCount(sm), "ServicemanLastLogin" to lastLogin(sm), "HaveCertificate" to haveCert(sm),
                "IsHaveMore" to (if (ds.size > 1) 1 else 0), "Comments" to ds.take(1).map { comment(it) }) } }, q.i("PageIndex"), q.i("PageSize")))
        }
        r("customer/Serviceman/Favourites/Add", Auth.MEMBER) { q ->
            val id = q.str("ServicemanId"); if (users[id]?.customer != false) return@r fail("Usta bulunamadı.")
            q.u.favourites.add(id); ok("Usta favorilerinize eklendi.")
        }
        r("customer/Serviceman/Favourites/Delete", Auth.MEMBER) { q -> q.u.favourites.removeAll(q.list("ServicemanIds").toSet()); ok("Usta favorilerinizden çıkarıldı.") }
        r("customer/Serviceman/Blocks/Add", Auth.MEMBER) { q ->
            val id = q.str("ServicemanId"); if (users[id]?.customer != false) return@r fail("Usta bulunamadı.")
            q.u.blocks[id] = q.list("ActionReasonChoiceIds"); q.u.favourites.remove(id); ok("Usta engellendi.")
        }
        r("customer/Serviceman/Blocks/Delete", Auth.MEMBER) { q -> q.list("ServicemanIds").forEach { q.u.blocks.remove(it) }; ok("Ustanın engeli kaldırıldı.") }
        r("customer/Serviceman/Favourites", Auth.MEMBER) { q -> o("Servicemans" to page(q.u.favourites.mapNotNull { users[it] }.map { smItem(it, q.u) }, q.i("PageIndex"), q.i("PageSize"))) }
        r("customer/Serviceman/Blocks", Auth.MEMBER) { q -> o("Servicemans" to page(q.u.blocks.keys.mapNotNull { users[it] }.map { smItem(it, q.u) }, q.i("PageIndex"), q.i("PageSize"))) }
        r("customer/Category/Search", Auth.SESSION) { q ->
            val kw = q.str("SearchKeyword").trim().lowercase(Locale("tr"))
            groups.mapNotNull { g -> g.getAsJsonArray("Services").map { it.asJsonObject }
                .filter { kw.isEmpty() || it.str("ServiceName").lowercase(Locale("tr")).contains(kw) || g.str("ServiceGroupName").lowercase(Locale("tr")).contains(kw) }
                .takeIf { it.isNotEmpty() }?.let { groupJson(g, it) } }
        }
        r("customer/Serviceman/SearchSort", Auth.SESSION) { q ->
            val ids = q.list("ServiceIds"); val county = q.s("CountyId")
            val inner = ids.ifEmpty { listOf("") }.mapNotNull { sid ->
                val items = if (sid == BRAND_SERVICE) brandItems(county) else search(q.user, if (sid.isEmpty()) emptyList() else listOf(sid), county, q.s("SearchKeyword"), q.s("SortParameter")).map { smItem(it, q.user) }
                page(items, q.i("PageIndex"), q.i("PageSize")).takeIf { it.isNotEmpty() }?.let { o("Id" to sid, "Servicemans" to it) }
            }
            o("ServiceGroups" to listOf(o("ServiceGroups" to inner)))
        }
        r("customer/Serviceman/MainCategory/Search", Auth.SESSION) { q ->
            val mains = q.list("MainCategoryIds")
            val sids = mains.flatMap { serviceIdsOfGroup(it) }
            val items = page(search(q.user, sids, q.s("CountyId"), q.s("SearchKeyword"), q.any("SortParameter", "SortOrder")), q.i("PageIndex"), q.i("PageSize")).map { smItem(it, q.user) }
            o("ServiceGroups" to listOf(o("ServiceGroups" to if (items.isEmpty()) emptyList() else listOf(o("Id" to (mains.firstOrNull() ?: ID0), "Servicemans" to items)))))
        }
        r("customer/Demand/Photo/Add", Auth.MEMBER) { q -> photoUpload(q).also { res -> demandOf(q)?.let { d -> (res["PhotoId"] as String).takeIf { it.isNotEmpty() }?.let { d.photos.add(it) } } } }
        r("customer/Demand/Photo/Remove", Auth.MEMBER) { q -> demands.values.filter { it.customerId == q.u.id }.forEach { it.photos.remove(q.str("PhotoId")) }; photos.remove(q.str("PhotoId")); ok() }
        r("customer/Demand/Add", Auth.MEMBER) { q ->
            val group = groupOfService(q.str("ServiceId")) ?: return@r fail("Lütfen hizmet seçiniz.")
            if (countyOf(q.str("CountyId"))?.second?.str("Id") != q.str("CityId")) return@r fail("Lütfen il ve ilçe seçiniz.")
            val chosen = q.list("Servicemans").distinct()
            val billboard = q.b("IsHaveBillBoard") ?: false
            if (chosen.isEmpty() && !billboard) return@r fail("Lütfen usta seçiniz veya talebinizi ilan panosunda yayınlayınız.")
            if (chosen.size > limit("maxDemandServicemen")) return@r fail("En fazla ${limit("maxDemandServicemen")} usta seçebilirsiniz.")
            for (id in chosen) {
                val sm = users[id]?.takeIf { !it.customer && it.status == ST_ACTIVE } ?: return@r fail("Seçtiğiniz usta bulunamadı.")
                if (weeklyDemands(sm) >= limit("weeklyDemandLimit")) return@r fail("${sm.name} bu hafta daha fazla talep alamıyor.")
            }
            val d = Demand(newId(), q.u.id, q.str("ServiceId"), group.str("Id"))
            d.cityId = q.str("CityId"); d.countyId = q.str("CountyId"); d.note = q.str("Note"); d.billboard = billboard
            d.photos.addAll(q.list("Photos").filter { it in photos }); d.insurance = if (group.str("Id") == ID4) 2 else 0
            demands[d.id] = d
            chosen.forEach { val c = Conv(newId(), d.id, it, C_NEW, false); convs[c.id] = c }
            o("DemandCardId" to d.id, "DemandCardInsuranceAvaibility" to (d.insurance == 0), "Message" to "Talebiniz oluşturuldu.", "MessageType" to 1)
        }
        r("customer/Demands", Auth.MEMBER) { q ->
            val st = q.list("StatusId")
            o("DemandCards" to page(demands.values.filter { it.customerId == q.u.id && !it.removedByCustomer && (st.isEmpty() || it.status in st) }
                .sortedByDescending { it.updAt }.map { demandCard(it) }, q.i("PageIndex"), q.i("PageSize")))
        }
        r("customer/Demand/Detail", Auth.MEMBER) { q -> demandOf(q)?.let { demandDetail(it, q.u) } ?: fail("Talep bulunamadı.") }
        r("customer/Demand/ActiveServicemans", Auth.MEMBER) { q ->
            val d = demandOf(q) ?: return@r o("Servicemans" to emptyList<Any>())
            o("Servicemans" to convsOf(d).filter { it.status == C_TALKING }.mapNotNull { c -> users[c.servicemanId]?.let { sm ->
                o("ServicemanId" to sm.id, "FirstName" to sm.firstName, "LastName" to sm.lastName, "PhotoId" to sm.photoId,
                    "LastMessage" to (c.msgs.lastOrNull()?.let { if (it.type == M_PHOTO) "Fotoğraf" else it.text } ?: ""), "UpdateDate" to dayLabel(c.updAt)) } })
        }
        r("customer/Demand/Remove", Auth.MEMBER) { q ->
            val ds = q.list("DemandCardIds").mapNotNull { demands[it]?.takeIf { d -> d.customerId == q.u.id } }
            if (ds.any { it.status == D_ACTIVE }) return@r fail("Aktif talepler silinemez.")
            ds.forEach { it.removedByCustomer = true }; ok("Talepler silindi.")
        }
        r("customer/Demand/Cancel", Auth.MEMBER) { q ->
            val d = demandOf(q) ?: return@r fail("Talep bulunamadı.")
            if (d.status != D_ACTIVE) return@r fail("Bu talep aktif değil.")
            d.status = D_CANCELLED; d.cancelReasons = q.list("ActionReasonChoiceIds"); d.cancelComment = q.str("OtherReasonComment"); d.updAt = now()
            convsOf(d).forEach { c -> if (c.msgs.isNotEmpty()) addMsg(c, 0, M_INFO_RED, "Müşteri talebini iptal etti."); c.status = C_CLOSED }
            ok("Talebiniz iptal edildi.")
        }
        r("customer/Demand/Update", Auth.MEMBER) { q ->
            val d = demandOf(q) ?: return@r fail("Talep bulunamadı.")
            if (d.status != D_ACTIVE) return@r fail("Bu talep aktif değil.")
            q.b("IsHaveBillBoard")?.let { d.billboard = it }
            q.s("Note")?.let { d.note = it }
            q.list("Photos").filter { it in photos && it !in d.photos }.forEach { d.photos.add(it) }
            val add = q.list("Servicemans").filter { convOf(d.id, it) == null && users[it]?.customer == false }
            if (convsOf(d).count { !it.viaBillboard } + add.size > limit("maxDemandServicemen")) return@r fail("En fazla ${limit("maxDemandServicemen")} usta seçebilirsiniz.")
            add.forEach { val c = Conv(newId(), d.id, it, C_NEW, false); convs[c.id] = c }
            d.updAt = now(); ok("Talebiniz güncellendi.")
        }
        r("customer/Demand/Complete", Auth.MEMBER) { q -> demandOf(q)?.let { complete(it, q.str("ServicemanId")) } ?: fail("Talep bulunamadı.") }
        r("customer/Demand/Comment/Add", Auth.MEMBER) { q -> demandOf(q)?.let { rate(it, q.i("RatingScore"), q.s("Comment")) } ?: fail("Talep bulunamadı.") }
        r("customer/Demand/Comment/Update", Auth.MEMBER) { q ->
            val d = demandOf(q)?.takeIf { it.commentId == q.s("CommentId") } ?: return@r fail("Değerlendirme bulunamadı.")
            rate(d, q.i("RatingScore"), q.s("Comment"))
        }
        r("customer/Insurance/Add", Auth.MEMBER) { q ->
            val d = demandOf(q) ?: return@r fail("Talep bulunamadı.")
            d.insurance = 1; insurances.add(d.id to q.str("ServiceId")); ok("Sigorta talebiniz iletildi.")
        }
        r("customer/GetUserEvaluationComment", Auth.MEMBER) { q ->
            o("Customer" to q.u.evaluations.sortedByDescending { it.at }.map { e -> o("Id" to e.id, "IsRead" to (e.id in q.u.read), "IsEvaluation" to true,
                "CategoryName" to categoryName(e.categoryId), "Subtitle" to e.title, "ThumbnailUrl" to e.imageUrl, "ImageUrl" to e.imageUrl, "VideoId" to e.videoId,
                "CCSReplyMessage" to (e.answer ?: "<p>Değerli müşterimiz, ${e.ref} referans numaralı talebiniz alınmıştır. Teşekkür ederiz.</p>"), "UpdateDate" to iso(e.at)) })
        }
        // customer messages
        r("customer/Messages", Auth.MEMBER) { q ->
            val list = convs.values.filter { c -> demands[c.demandId]?.customerId == q.u.id && !c.removedByCustomer && c.msgs.isNotEmpty() }.sortedByDescending { it.updAt }
            o("Messages" to page(list, q.i("PageIndex"), q.i("PageSize")).mapNotNull { c -> val d = demands[c.demandId]!!; users[c.servicemanId]?.let { sm ->
                o("Id" to c.id, "FirstName" to sm.firstName, "LastName" to sm.lastName, "PhotoId" to sm.photoId, "DemandCardId" to d.id,
                    "MainServiceId" to d.mainId, "ServiceId" to d.serviceId, "DemandCardServicemanStatusId" to c.status,
                    "IsBlocked" to q.u.blocks.containsKey(sm.id), "LastMessage" to (c.msgs.last().let { if (it.type == M_PHOTO) "Fotoğraf" else it.text }),
                    "UpdateDate" to dayLabel(c.updAt), "UnReadMessageCount" to unread(c, 2)) } })
        }
        r("customer/Messages/Detail/Get", Auth.MEMBER) { q ->
            val c = convs[q.str("MessageId")]?.takeIf { demands[it.demandId]?.customerId == q.u.id }
                ?: convs.values.filter { it.demandId == q.s("DemandCardId") && it.servicemanId == (q.s("ServicemanId") ?: it.servicemanId) && demands[it.demandId]?.customerId == q.u.id }.maxByOrNull { it.updAt }
            val d = demands[c?.demandId ?: q.str("DemandCardId")]?.takeIf { it.customerId == q.u.id } ?: return@r fail("Görüşme bulunamadı.")
            val sm = users[c?.servicemanId ?: q.str("ServicemanId")] ?: return@r fail("Usta bulunamadı.")
            o("DemandCard" to o("CityId" to d.cityId, "CountyId" to d.countyId, "Id" to d.id, "MainCategoryId" to d.mainId, "Note" to d.note,
                "Photos" to photosJson(d), "StatusId" to d.status, "SubCategoryId" to d.serviceId, "InsuranceStatus" to d.insurance),
                "MessageId" to (c?.id ?: ID0), "IsShowPopup" to (c?.popup ?: false), "AllowMessage" to (c?.allow ?: 1), "Messages" to msgDays(c),
                "Serviceman" to o("DemandCardServicemanStatusId" to (c?.status ?: C_NEW), "FirstName" to sm.firstName, "Id" to sm.id,
                    "IsBlocked" to q.u.blocks.containsKey(sm.id), "IsFavourite" to (sm.id in q.u.favourites), "LastName" to sm.lastName,
                    "PhoneNumber" to (if (sm.phoneVisibility) sm.phone else null), "PhoneVisibility" to sm.phoneVisibility, "PhotoId" to sm.photoId))
        }
        r("customer/Messages/Send", Auth.MEMBER) { q ->
            val c = convs[q.str("MessageId")]?.takeIf { demands[it.demandId]?.customerId == q.u.id } ?: return@r fail("Görüşme bulunamadı.")
            if (c.status == C_CLOSED || c.allow == 0) return@r fail("Bu görüşmeye mesaj gönderilemez.")
            if (q.u.blocks.containsKey(c.servicemanId)) return@r fail("Engellediğiniz ustaya mesaj gönderemezsiniz.")
            val type = q.str("MessageTypeId").ifEmpty { ID1 }
            val text = if (type == M_PHOTO) storePhoto(q.s("Message")) ?: return@r fail("Fotoğraf yüklenemedi.") else q.str("Message")
            addMsg(c, 1, type, text); ok("Mesajınız gönderildi.")
        }
        r("customer/Messages/Status/Update", Auth.MEMBER) { q ->
            val ids = q.list("MessageDetailIds").toSet()
            convs[q.str("MessageId")]?.takeIf { demands[it.demandId]?.customerId == q.u.id }?.msgs?.filter { it.owner == 2 && (ids.isEmpty() || it.id in ids) }?.forEach { it.read = true }
            ok()
        }
        r("customer/Messages/Remove", Auth.MEMBER) { q ->
            q.list("MessageIds").mapNotNull { convs[it] }.filter { demands[it.demandId]?.customerId == q.u.id }.forEach { it.removedByCustomer = true }
            ok("Mesajlar silindi.")
        }
        r("customer/Messages/HidePopup", Auth.MEMBER) { q -> convs[q.str("MessageId")]?.let { it.popup = false; it.popupShown = true }; ok() }
        r("customer/WorkWithServiceman", Auth.MEMBER) { q ->
            val c = convs[q.str("DemandCardMessageId")]?.takeIf { demands[it.demandId]?.customerId == q.u.id } ?: return@r fail("Görüşme bulunamadı.")
            val d = demands[c.demandId]!!
            if (d.status != D_ACTIVE) return@r fail("Bu talep aktif değil.")
            if (q.b("Active") == true) {
                c.allow = 2
                convsOf(d).filter { it !== c }.forEach { other -> other.allow = 0; if (other.msgs.isNotEmpty()) addMsg(other, 0, M_INFO_RED, "Müşteri bu talep için başka bir usta ile anlaştı.") }
                addMsg(c, 0, M_INFO_GREEN, "Müşteri bu talep için sizinle anlaştı.")
                ok("Usta ile anlaştınız. Diğer ustalar bu talep için size ulaşamayacak.")
            } else {
                convsOf(d).forEach { it.allow = 1 }
                ok("Ustalarla görüşme yeniden açıldı.")
            }
        }
        r("customer/Messages/TypeUpdate", Auth.MEMBER) { q ->
            val id = q.str("DemandCardMessageDetailId")
            val c = convs.values.firstOrNull { cv -> cv.msgs.any { it.id == id } && demands[cv.demandId]?.customerId == q.u.id } ?: return@r fail("Mesaj bulunamadı.")
            val m = c.msgs.first { it.id == id }
            val approve = q.b("IsApprove") == true
            if (q.b("IsServicemanCompleteRequest") == true) {
                if (m.type != M_DONE_ASK) return@r fail("Bu istek zaten yanıtlandı.")
                if (approve) { val res = complete(demands[c.demandId]!!, c.servicemanId); if (res["MessageType"] != 1) return@r res }
                m.type = if (approve) M_DONE_OK else M_DONE_NO
            } else {
                if (m.type != M_REF_ASK) return@r fail("Bu istek zaten yanıtlandı.")
                m.type = if (approve) M_REF_OK else M_REF_NO
                users[c.servicemanId]?.refJobs?.firstOrNull { it.messageId == m.id }?.status = if (approve) 5 else 6
            }
            m.read = true
            ok()
        }

        // ---- serviceman
        r("serviceman/Get", Auth.MEMBER) { q -> servicemanProfile(q.u, q.b("IncludeComments") == true, q.b("IncludeCertificates") == true, q.b("IncludeReferenceJobs") == true) }
        r("serviceman/Comments", Auth.MEMBER) { q -> o("Comments" to page(commentsOf(q.u), q.i("PageIndex"), q.i("PageSize"))) }
        r("serviceman/Update/Counties", Auth.MEMBER) { q ->
            val cs = q.list("Counties").distinct()
            val known = cs.mapNotNull { countyOf(it) }
            if (cs.isEmpty() || known.size != cs.size) return@r fail("Lütfen hizmet verdiğiniz ilçeleri seçiniz.")
            if (cs.size > 7) return@r fail("En fazla 7 ilçe seçebilirsiniz.")
            if (known.map { it.second.str("Id") }.distinct().size > 2) return@r fail("En fazla 2 il seçebilirsiniz.")
            q.u.counties.clear(); q.u.counties.addAll(cs); ok("Hizmet bölgeleriniz güncellendi.")
        }
        r("serviceman/Update/Services", Auth.MEMBER) { q ->
            val ss = q.list("Services").distinct()
            val gs = ss.map { groupOfService(it) ?: return@r fail("Geçersiz hizmet.") }
            if (ss.isEmpty()) return@r fail("Lütfen hizmet seçiniz.")
            if (gs.map { it.str("Id") }.distinct().size > 4) return@r fail("En fazla 4 ana kategori seçebilirsiniz.")
            q.u.services.clear(); q.u.services.addAll(ss); ok("Hizmetleriniz güncellendi.")
        }
        r("serviceman/Update/Settings", Auth.MEMBER) { q ->
            q.b("Availability")?.let { q.u.availability = it }; q.b("PhoneVisibility")?.let { q.u.phoneVisibility = it }
            q.b("RequestSmsPermission")?.let { q.u.smsPermission = it }; ok("Ayarlarınız kaydedildi.")
        }
        r("serviceman/ServicemanSituation/Search", Auth.USER) { q ->
            val u = q.u
            if (u.situation == 2 && u.status == ST_WAIT_STORE) u.status = ST_ACTIVE
            if (u.situation == 2) issueTokens(u)
            ok(MSG_OK, "ServicemanCardNumber" to u.cardNumber, "ServicemanSituation" to u.situation,
                "NextToken" to (if (u.situation == 2) u.nextToken else ""), "RefreshToken" to (if (u.situation == 2) u.refreshToken else ""))
        }
        r("serviceman/AnswerQuestions", Auth.USER) { q ->
            val survey = arr("surveys").firstOrNull { s -> s.getAsJsonArray("ServiceIds").any { it.asString in q.u.services } }
            fun res(s: JsonObject?, withQuestions: Boolean, sonuc: Int) = o("HIZMETID" to (s?.get("HIZMETID")?.asInt ?: 0), "HIZMETADI" to s?.str("HIZMETADI"),
                "ANKETSONUC" to null, "USTASORUCEVAP" to (if (withQuestions && s != null) o("USTASORUCEVAP" to s.getAsJsonArray("Questions").map { val x = it.asJsonObject
                    o("SORUNO" to x.get("SORUNO").asInt, "SORU" to x.str("SORU"), "CEVAPLISTESI" to o("CEVAPLIST" to x.getAsJsonArray("CEVAPLIST"))) }) else null),
                "SONUC" to sonuc, "DURUM" to sonuc, "ACIKLAMA" to null)
            if (q.i("Type") == 1) {
                if (survey == null) return@r o("Message" to "Seçtiğiniz hizmetler için online kayıt formu bulunmamaktadır.", "MessageType" to 0, "Result" to res(null, false, 0))
                return@r o("Message" to MSG_OK, "MessageType" to 1, "Result" to res(survey, true, 0))
            }
            val s = arr("surveys").firstOrNull { it.get("HIZMETID").asInt == q.i("ServiceId") } ?: return@r o("Message" to "Form bulunamadı.", "MessageType" to 0, "Result" to res(null, false, 0))
            val parts = q.str("Answer").split("|").filter { it.isNotEmpty() }
            val given = parts.chunked(2).filter { it.size == 2 }.associate { it[0] to it[1] }
            val qs = s.getAsJsonArray("Questions").map { it.asJsonObject }
            val correct = qs.count { given[it.get("SORUNO").asString] == it.str("Correct") }
            q.u.surveyAnswers = q.str("Answer"); q.u.surveyPassed = correct * 2 >= qs.size
            if (q.u.surveyPassed == true) { q.u.situation = 2; q.u.cardNumber = "6" + digits(15) }
            if (q.u.surveyPassed == true) o("Message" to "Online kayıt formunuz onaylandı.", "MessageType" to 1, "Result" to res(s, false, 1))
            else o("Message" to "Online kayıt formu ile doğrulama yapılamadı. Size en yakın KOÇTAŞ mağazasına başvurabilirsiniz.", "MessageType" to 0, "Result" to res(s, false, 0))
        }
        r("serviceman/Get/QRCode", Auth.MEMBER) { q -> o("QrCode" to "data:image/png;base64," + cardImage(q.u.cardNumber.ifEmpty { q.u.phone })) }
        r("serviceman/ServicemanPoint/Search", Auth.MEMBER) { q -> o("ServicemanPoint" to (completedCount(q.u) * 10).toString(), "MessageType" to 1, "Message" to MSG_OK) }
        r("serviceman/SpecialToMe", Auth.MEMBER) { q ->
            o("Contents" to arr("specialToMe").map { o("Id" to it.str("Id"), "IsRead" to (it.str("Id") in q.u.read), "IsEvaluation" to false,
                "MainTitle" to it.str("MainTitle"), "SubTitle" to it.str("SubTitle"), "Body" to it.str("Body"), "PhotoId" to it.str("PhotoId"),
                "VideoId" to it.get("VideoId")?.takeUnless { v -> v.isJsonNull }?.asString) } +
                q.u.evaluations.map { e -> o("Id" to e.id, "IsRead" to (e.id in q.u.read), "IsEvaluation" to true, "MainTitle" to categoryName(e.categoryId),
                    "SubTitle" to e.title, "Body" to "<p>${e.ref} referans numaralı talebiniz alınmıştır. Teşekkür ederiz.</p>", "PhotoId" to "", "VideoId" to null) })
        }
        r("serviceman/Certificates", Auth.MEMBER) { q -> o("Certificates" to q.u.certificates.map { certJson(it) }) }
        r("serviceman/Certificate/Add", Auth.MEMBER) { q ->
            if (!q.str("IdentityNumber").matches(Regex("\\d{11}"))) return@r fail("Lütfen geçerli bir T.C. kimlik numarası giriniz.")
            val p = storePhoto(q.s("Image")) ?: return@r fail("Belge fotoğrafı yüklenemedi.")
            q.u.certificates.add(Cert(newId(), p, q.str("IdentityNumber"))); ok("Belgeniz onaya gönderildi.")
        }
        r("serviceman/Certificate/Update", Auth.MEMBER) { q ->
            val c = q.u.certificates.firstOrNull { it.id == q.s("CertificateId") } ?: return@r fail("Belge bulunamadı.")
            if (q.s("StatusCode") == CERT_DELETE) q.u.certificates.remove(c); ok("Belgeniz silindi.")
        }
        r("serviceman/ReferenceJobs/Add", Auth.MEMBER) { q ->
            val p = storePhoto(q.s("Photo")) ?: return@r fail("Fotoğraf yüklenemedi.")
            if (q.i("ReferenceJobStatusId") == 4) {
                val c = convs[q.str("MessageId")]?.takeIf { it.servicemanId == q.u.id } ?: return@r fail("Görüşme bulunamadı.")
                if (demands[c.demandId]?.completedBy != q.u.id) return@r fail("Sadece tamamladığınız işler için referans ekleyebilirsiniz.")
                val m = addMsg(c, 2, M_REF_ASK, p)
                q.u.refJobs.add(RefJob(++refJobCounter, p, 4, m.id))
                ok("Referans fotoğrafınız müşteri onayına gönderildi.")
            } else { q.u.refJobs.add(RefJob(++refJobCounter, p, 1, null)); ok("Referans fotoğrafınız incelemeye alındı.") }
        }
        r("serviceman/ReferenceJobs/Delete", Auth.MEMBER) { q ->
            if (!q.u.refJobs.removeAll { it.photoId == q.s("PhotoId") }) return@r fail("Fotoğraf bulunamadı.")
            ok("Referans fotoğrafınız silindi.")
        }
        r("serviceman/ShowPopupMessage", Auth.MEMBER) { q ->
            val d = demands[q.str("DemandCardId")]
            val c = d?.let { convOf(it.id, q.u.id) }
            val show = d != null && c != null && d.completedBy == q.u.id && q.u.refJobs.none { j -> c.msgs.any { it.id == j.messageId } }
            o("Message" to MSG_OK, "MessageType" to 1, "IsShowPopUp" to (if (show) 1 else 0))
        }
        r("serviceman/Demands", Auth.MEMBER) { q ->
            val st = q.list("StatusId").ifEmpty { q.list("ReportStatus") }
            val list = convs.values.filter { it.servicemanId == q.u.id && !it.removedByServiceman && (st.isEmpty() || it.status in st) }.sortedByDescending { it.updAt }
            o("Demands" to page(list, q.i("PageIndex"), q.i("PageSize")).mapNotNull { c -> val d = demands[c.demandId]!!; users[d.customerId]?.let { cu ->
                o("CityId" to d.cityId, "CountyId" to d.countyId, "CustomerId" to cu.id, "DemandCardId" to d.id, "DemandCardServicemanStatusId" to c.status,
                    "FirstName" to cu.firstName, "LastName" to cu.lastName, "MainCategoryId" to d.mainId, "PhotoId" to cu.photoId, "StatusId" to d.status,
                    "SubCategoryId" to d.serviceId, "UnReadMessageCount" to unread(c, 1), "UpdateDate" to dayLabel(c.updAt), "MessageId" to c.id) } })
        }
        r("serviceman/Demand/Detail", Auth.MEMBER) { q ->
            val d = demands[q.str("DemandCardId")] ?: return@r fail("Talep bulunamadı.")
            val cu = users[d.customerId] ?: return@r fail("Talep bulunamadı.")
            o("Customer" to o("FirstName" to cu.firstName, "Id" to cu.id, "LastName" to cu.lastName, "PhotoId" to cu.photoId),
                "DemandCard" to o("CityId" to d.cityId, "CountyId" to d.countyId, "Id" to d.id, "MainCategoryId" to d.mainId, "Note" to d.note,
                    "Photos" to photosJson(d), "RegDate" to dayLabel(d.regAt), "StatusId" to d.status, "SubCategoryId" to d.serviceId))
        }
        r("serviceman/BillBoard", Auth.MEMBER) { q ->
            val main = q.str("MainCategoryId")
            val sids = if (main.isEmpty() || main == ID0) q.u.services else q.u.services.filter { groupOfService(it)?.str("Id") == main }
            val offers = { d: Demand -> convsOf(d).count { it.viaBillboard } }
            val list = demands.values.filter { d -> d.billboard && d.status == D_ACTIVE && d.serviceId in sids && d.countyId in q.u.counties &&
                convOf(d.id, q.u.id) == null && offers(d) < limit("maxBillboardOffers") && users[d.customerId]?.blocks?.containsKey(q.u.id) == false }
            val sorted = when (q.i("SortParameter")) { 2 -> list.sortedBy { offers(it) }; 3 -> list.sortedByDescending { offers(it) }; else -> list.sortedByDescending { it.regAt } }
            val today = convs.values.count { it.servicemanId == q.u.id && it.viaBillboard && dayLabel(it.updAt) == "Bugün" }
            // a page past the end comes back as no group at all, which is how the app knows it has them all
            val cards = page(sorted, q.i("PageIndex"), q.i("PageSize")).takeIf { it.isNotEmpty() }
            o("ServiceGroups" to listOf(o("ServiceGroups" to listOfNotNull(cards?.let { o("Id" to main.ifEmpty { ID0 }, "DailyDemandCountAvaibility" to (today < limit("dailyBillboardContacts")),
                "DemandCards" to it.mapNotNull { d -> users[d.customerId]?.let { cu ->
                    o("Id" to d.id, "CustomerId" to cu.id, "FirstName" to cu.firstName, "LastName" to cu.lastName, "PhotoId" to cu.photoId,
                        "BillboardId" to d.billboardId, "ReadCategoryId" to ID2, "IsRead" to (d.billboardId in q.u.read), "SubCategoryId" to d.serviceId,
                        "MainCategoryId" to d.mainId, "CityId" to d.cityId, "CountyId" to d.countyId, "UpdateDate" to dayLabel(d.updAt)) } }) }))))
        }
        r("serviceman/Demand/Reject", Auth.MEMBER) { q ->
            val d = demands[q.str("DemandCardId")] ?: return@r fail("Talep bulunamadı.")
            val c = convOf(d.id, q.u.id) ?: Conv(newId(), d.id, q.u.id, C_NEW, true).also { convs[it.id] = it }
            c.status = C_CLOSED; c.updAt = now(); ok("Talep reddedildi.")
        }
        r("serviceman/CurrentDemand/Remove", Auth.MEMBER) { q -> q.list("DemandCardIds").mapNotNull { convOf(it, q.u.id) }.forEach { it.removedByServiceman = true; if (it.status == C_NEW || it.status == C_TALKING) it.status = C_CLOSED }; ok() }
        r("serviceman/Demand/Remove", Auth.MEMBER) { q -> q.list("DemandCardIds").mapNotNull { convOf(it, q.u.id) }.forEach { it.removedByServiceman = true }; ok() }
        r("serviceman/Messages/Detail/Get", Auth.MEMBER) { q ->
            val c = convs[q.str("MessageId")]?.takeIf { it.servicemanId == q.u.id } ?: convOf(q.str("DemandCardId"), q.u.id)
            val d = demands[c?.demandId ?: q.str("DemandCardId")] ?: return@r fail("Talep bulunamadı.")
            val cu = users[d.customerId] ?: return@r fail("Talep bulunamadı.")
            o("Customer" to o("FirstName" to cu.firstName, "Id" to cu.id, "LastName" to cu.lastName, "PhotoId" to cu.photoId),
                "DemandCard" to o("CityId" to d.cityId, "CountyId" to d.countyId, "DemandCardServicemanStatusId" to (c?.status ?: C_NEW), "Id" to d.id,
                    "MainCategoryId" to d.mainId, "Note" to d.note, "Photos" to photosJson(d), "StatusId" to d.status, "SubCategoryId" to d.serviceId),
                "MessageId" to (c?.id ?: ID0), "AllowMessage" to (c?.allow ?: 1), "IsUsingSendCompleteRequest" to (c?.completeAsked ?: false), "Messages" to msgDays(c))
        }
        r("serviceman/Messages/Send", Auth.MEMBER) { q ->
            var c = convs[q.str("MessageId")]?.takeIf { it.servicemanId == q.u.id } ?: convOf(q.str("DemandCardId"), q.u.id)
            val d = demands[c?.demandId ?: q.str("DemandCardId")] ?: return@r fail("Talep bulunamadı.")
            if (d.status != D_ACTIVE) return@r fail("Bu talep artık aktif değil.")
            if (c == null) {
                if (q.b("IsBillBoardInformationMessage") != true || !d.billboard) return@r fail("Bu talep için mesaj gönderemezsiniz.")
                if (convsOf(d).count { it.viaBillboard } >= limit("maxBillboardOffers")) return@r fail("Bu talep için teklif sınırına ulaşıldı.")
                if (convs.values.count { it.servicemanId == q.u.id && it.viaBillboard && dayLabel(it.updAt) == "Bugün" } >= limit("dailyBillboardContacts"))
                    return@r fail("Bugün için ilan panosu talep hakkınız doldu.")
                c = Conv(newId(), d.id, q.u.id, C_TALKING, true).also { convs[it.id] = it }
            }
            if (c.status == C_CLOSED || c.status == C_DONE || c.allow == 0) return@r fail("Bu görüşmeye mesaj gönderilemez.")
            if (c.status == C_NEW) { c.status = C_TALKING; if (!c.popupShown) c.popup = true }
            val type = q.str("MessageTypeId").ifEmpty { ID1 }
            val text = if (type == M_PHOTO) storePhoto(q.s("Message")) ?: return@r fail("Fotoğraf yüklenemedi.") else q.str("Message")
            addMsg(c, 2, type, text); ok("Mesajınız gönderildi.", "MessageId" to c.id)
        }
        r("serviceman/Messages/Status/Update", Auth.MEMBER) { q ->
            val ids = q.list("MessageDetailIds").toSet()
            convs[q.str("MessageId")]?.takeIf { it.servicemanId == q.u.id }?.msgs?.filter { it.owner == 1 && (ids.isEmpty() || it.id in ids) }?.forEach { it.read = true }
            ok()
        }
        r("serviceman/DemandCompleteRequest", Auth.MEMBER) { q ->
            val c = convs[q.str("MessageId")]?.takeIf { it.servicemanId == q.u.id } ?: return@r fail("Görüşme bulunamadı.")
            if (demands[c.demandId]?.status != D_ACTIVE || c.status != C_TALKING) return@r fail("Bu talep için tamamlama isteği gönderilemez.")
            c.completeAsked = true; addMsg(c, 2, M_DONE_ASK, "İşin tamamlandığını onaylar mısınız?"); ok("Tamamlama isteğiniz müşteriye gönderildi.")
        }
    }

    /** A PNG showing the serviceman's card number, served as the card's code image. */
    private fun cardImage(text: String): String {
        val img = BufferedImage(360, 120, BufferedImage.TYPE_INT_RGB)
        val g = img.createGraphics()
        g.color = Color.WHITE; g.fillRect(0, 0, 360, 120)
        g.color = Color.BLACK; g.font = Font(Font.MONOSPACED, Font.BOLD, 24)
        text.forEachIndexed { i, ch -> if (ch.isDigit()) g.fillRect(10 + i * 21, 10, 3 + (ch - '0'), 60) }
        g.drawString(text, 10, 105); g.dispose()
        return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray().let { Base64.getEncoder().encodeToString(it) }
    }
}
