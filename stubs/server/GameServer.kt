// Stand-in for the game's server, the id-card check service and the public-IP services (see the class comment).
package server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.math.BigDecimal
import java.math.RoundingMode
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

/**
 * 替身：游戏服务器（SDK 的全部接口）、阿里云市场身份证核验接口（/api/id_card/check）和公网 IP 服务
 * （api.ipify.org 等）。真服务拿不到，这里用 JDK 的 HttpServer 只在 127.0.0.1 上回答。
 * NetworkManager 把每个请求的 scheme/host/port 改写成系统属性 cl.server 的值，保留 path 与 query，
 * 所以只按 path 分派；答复是读取它的 bean 的 JSON 形状，能由请求算出的就由请求算出。
 * 初始数据（按 configKey 的配置、uploadDevice 下发的初始化数据、getAdConfig 下发的广告配置）来自
 * [configFile]；测试可直接改 [data] 与其它公开状态。
 */
class GameServer(configFile: File = File("stubs/server/config.json")) {

    /** 一次请求的记录：path、合并后的参数（query + JSON/表单 body）、请求头（键为小写） */
    data class Request(val method: String, val path: String, val params: Map<String, String>, val headers: Map<String, String>)

    /** 一笔已审核通过、待用户确认收款的提现 */
    data class Withdrawal(val id: String, val amount: String, val withdrawTime: Long = System.currentTimeMillis())

    /** 最新版本；安装包是 [files] 中名为 [file] 的文件 */
    data class AppVersion(val version: String, val appName: String, val updateRemark: String?, val isForced: String, val file: String)

    class User(val gameUserId: String) {
        var realName = false
        var balance = 0L
        var redAmount: BigDecimal = BigDecimal.ZERO
    }

    private val gson = Gson()
    private var server: HttpServer? = null
    private val nextUserId = AtomicInteger(100000)
    private val nextLoginId = AtomicInteger()
    private val devices = ConcurrentHashMap<String, String>()
    private val failNext = ConcurrentHashMap<String, Pair<Int, String>>()

    /** config.json 的内容：configs（configKey → name/value）、init、adConfig */
    val data: JsonObject = JsonParser.parseString(configFile.readText()).asJsonObject
    /** token → 用户 */
    val users = ConcurrentHashMap<String, User>()
    val withdrawals = CopyOnWriteArrayList<Withdrawal>()
    /** 提现 id → 客户端上报的状态（SUCCESS / USER_CANCEL）；有状态的提现不再下发 */
    val withdrawStates = ConcurrentHashMap<String, String>()
    @Volatile var appVersion: AppVersion? = null
    /** 名称 → 内容，在 /download/名称 下提供 */
    val files = ConcurrentHashMap<String, ByteArray>()
    val requests = CopyOnWriteArrayList<Request>()

    var port = 0
        private set

    /** 在 127.0.0.1 上启动，返回实际端口 */
    fun start(port: Int = 0): Int {
        val s = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
        s.createContext("/") { handle(it) }
        s.start()
        server = s
        this.port = s.address.port
        return this.port
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    /** 本服务上的地址，如 url() 作为 cl.server 的值，url("/download/a.apk") 作为下载地址 */
    fun url(path: String = "") = "http://127.0.0.1:$port$path"

    fun setConfig(configKey: String, value: String, name: String = configKey) {
        data.getAsJsonObject("configs").add(configKey, JsonObject().apply {
            addProperty("name", name)
            addProperty("value", value)
        })
    }

    /** 该 path 的下一次请求答复 {code, msg}（如 401、50104、600023 或其它失败码） */
    fun failNext(path: String, code: Int, msg: String) {
        failNext[path] = code to msg
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path
        val params = params(ex)
        val headers = ex.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() }
        requests += Request(ex.requestMethod, path, params, headers)
        failNext.remove(path)?.let { return json(ex, mapOf("code" to it.first, "msg" to it.second)) }
        when {
            // api.ipify.org、icanhazip.com、ident.me、checkip.amazonaws.com 同为 "/"：答调用方地址
            path == "/" -> send(ex, 200, "text/plain", ex.remoteAddress.address.hostAddress.toByteArray())
            path.startsWith("/download/") -> files[path.removePrefix("/download/")]
                ?.let { send(ex, 200, "application/vnd.android.package-archive", it) }
                ?: send(ex, 404, "text/plain", "no such file".toByteArray())
            // 身份证核验接口要求 "Authorization: APPCODE <初始化下发的 realNameAppCode>"
            path == "/api/id_card/check" &&
                headers["authorization"] != "APPCODE " + data.getAsJsonObject("init")["realNameAppCode"].asString ->
                send(ex, 403, "text/plain", "Invalid AppCode".toByteArray())
            else -> answer(path, params, headers)?.let { json(ex, it) }
                ?: send(ex, 404, "text/plain", "no such endpoint".toByteArray())
        }
    }

    private fun answer(path: String, params: Map<String, String>, headers: Map<String, String>): Any? {
        val token = headers["token"].orEmpty()
        val user = users[token]
        if (path.startsWith("/api/auth/") && user == null) return mapOf("code" to 401, "msg" to "登录已失效，请重新登录")
        return when (path) {
            // ConfigData / Data
            "/api/open/baseConfig/getBaseConfig" -> {
                val key = params["configKey"].orEmpty()
                val c = data.getAsJsonObject("configs").getAsJsonObject(key)
                    ?: return mapOf("code" to 500, "msg" to "配置不存在: $key")
                ok(mapOf("configKey" to key, "configValue" to c["value"].asString, "name" to c["name"].asString))
            }
            // TakuAdResult / TakuAdResultConfigBean
            "/api/open/baseConfig/getAdConfig" -> ok(data.getAsJsonObject("adConfig"))
            // UpApp / ResultData：无新版本时 apkUrl 为空
            "/api/open/baseConfig/getAppVersion" -> ok(appVersion?.let {
                mapOf("apkUrl" to url("/download/${it.file}"), "version" to it.version, "appName" to it.appName,
                    "updateRemark" to it.updateRemark, "isForced" to it.isForced)
            } ?: mapOf("apkUrl" to ""))
            // CLSDKInitData / CLSDKInitDataADConfig：设备 id 沿用上传的 id，否则按 deviceId 分配
            "/api/open/userDevice/uploadDevice" -> ok(data.getAsJsonObject("init").deepCopy().apply {
                addProperty("id", params["id"].takeUnless { it.isNullOrEmpty() }
                    ?: devices.getOrPut(params["deviceId"].orEmpty()) { "dev${devices.size + 1}" })
            })
            // LoginData / LoginBean：token 与 gameUserId 由所送的 wechatCode / inviteCode 决定
            "/api/login/login" -> {
                val wechatCode = params["wechatCode"].orEmpty()
                val code = wechatCode.ifEmpty { params["inviteCode"].orEmpty() }
                if (code.isEmpty()) return mapOf("code" to 400, "msg" to "缺少登录凭证")
                val t = "tk-$code"
                val u = users.getOrPut(t) { User(nextUserId.incrementAndGet().toString()) }
                ok(mapOf("gameUserId" to u.gameUserId, "gameVersionId" to params["gameVersionId"].orEmpty(),
                    "loginId" to nextLoginId.incrementAndGet().toString(), "nickName" to "玩家${u.gameUserId}",
                    "token" to t, "userCode" to "U${u.gameUserId}",
                    "wechatId" to if (wechatCode.isEmpty()) "" else "wx-$wechatCode",
                    "isRealName" to if (u.realName) "1" else "0", "headImg" to "",
                    "inviteCode" to params["inviteCode"].orEmpty()))
            }
            // RealNameData / DataBean：18 位（末位数字或 X）且姓名非空为一致（result 0）
            "/api/id_card/check" -> {
                val id = params["idcard"].orEmpty()
                val name = params["name"].orEmpty()
                val orderNo = UUID.randomUUID().toString().replace("-", "")
                // Only the form is checked here. Any non-blank name with 17 digits followed by a
                // digit or X counts as a match (result 0). The real id-card verification service
                // instead checks that the name and the number belong to the same person.
                val bean = if (name.isNotBlank() && Regex("\\d{17}[\\dXx]").matches(id)) {
                    mapOf("birthday" to id.substring(6, 14), "address" to "", "orderNo" to orderNo, "desc" to "一致",
                        "result" to 0, "sex" to if (id[16].digitToInt() % 2 == 1) "男" else "女")
                } else {
                    mapOf("birthday" to "", "address" to "", "orderNo" to orderNo, "result" to 1, "sex" to "",
                        "desc" to if (name.isBlank()) "姓名不能为空" else "身份证号格式错误")
                }
                mapOf("code" to 200, "msg" to "成功", "data" to bean)
            }
            // 以下为 CommentData(msg, code)
            "/api/open/userEvent/saveUserEvent", "/api/auth/online/endOnline" -> ok(null)
            "/api/auth/gameUser/realName" -> ok(null).also { user!!.realName = true }
            "/api/auth/gameUser/cancelAccount" -> ok(null).also { users.remove(token) }
            "/api/auth/userWallet/updateWithdrawState" -> ok(null).also { withdrawStates[params["id"].orEmpty()] = params["state"].orEmpty() }
            // PaymentData / Result：info 为微信商家转账的 query（提现的 id 与金额）的 Base64
            "/api/auth/userWallet/getWithdrawList" -> ok(withdrawals.filter { !withdrawStates.containsKey(it.id) }.map {
                val query = "id=${it.id}&amount=${it.amount}"
                mapOf("id" to it.id, "info" to Base64.getEncoder().encodeToString(query.toByteArray()),
                    "withdrawTime" to it.withdrawTime, "amount" to it.amount)
            })
            // TakuAdInfoData
            "/api/auth/lookAdStats/startLookAd", "/api/auth/lookAdStats/clickAd", "/api/auth/lookAdStats/endLookAd" -> ok(null)
            // 奖励：红包 = ecpm / 1000 元，金币 = 红包 × 10000，累加到该用户
            "/api/auth/lookAdStats/adUpdateRedAmount" -> {
                val add = (params["ecpm"]?.toBigDecimalOrNull() ?: BigDecimal.ZERO).divide(BigDecimal(1000), 4, RoundingMode.HALF_UP)
                val coins = add.movePointRight(4).toLong()
                user!!.redAmount += add
                user.balance += coins
                ok(mapOf("curAddBalance" to coins, "curAddRedAmount" to add, "balance" to user.balance, "redAmount" to user.redAmount))
            }
            else -> null
        }
    }

    private fun ok(result: Any?) = mapOf("code" to 200, "msg" to "success", "result" to result)

    /** 合并 query、JSON body（对象）与表单 body 的参数 */
    private fun params(ex: HttpExchange): Map<String, String> {
        val out = linkedMapOf<String, String>()
        ex.requestURI.rawQuery?.let { out += form(it) }
        val body = ex.requestBody.readBytes().toString(Charsets.UTF_8).trim()
        if (body.startsWith("{")) {
            JsonParser.parseString(body).asJsonObject.entrySet().forEach { (k, v) ->
                out[k] = if (v.isJsonPrimitive) v.asString else if (v.isJsonNull) "" else v.toString()
            }
        } else if (body.isNotEmpty()) {
            out += form(body)
        }
        return out
    }

    private fun form(s: String) = s.split("&").filter { it.isNotEmpty() }.associate {
        val kv = it.split("=", limit = 2)
        URLDecoder.decode(kv[0], "UTF-8") to URLDecoder.decode(kv.getOrElse(1) { "" }, "UTF-8")
    }

    private fun json(ex: HttpExchange, body: Any) =
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(body).toByteArray())

    private fun send(ex: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }
}

/** 手动运行：启动并打印地址（把它设为 -Dcl.server） */
fun main(args: Array<String>) {
    val server = GameServer()
    server.start(args.firstOrNull()?.toInt() ?: 0)
    println(server.url())
}
