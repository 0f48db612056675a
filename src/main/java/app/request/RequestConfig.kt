/*
 * Holds the settings for an HTTP request; RequestBuilder fills one instance through chained
 * setters and returns it from build.
 */
package app.request

class RequestConfig {
    var url: String = ""
    var method: HttpMethod = HttpMethod.GET
    var params: MutableMap<String, String> = hashMapOf()
    var headers: MutableMap<String, String> = hashMapOf()
    /**
     * The setter is private and the builder never sets this, so built configs keep 3.
     */
    var retries: Int = 3
        private set
    var enabled: Boolean = true
    var contentType: BodyType = BodyType.JSON

    class RequestBuilder {
        private val config = RequestConfig()

        fun url(url: String) = apply { config.url = url }
        fun method(method: HttpMethod) = apply { config.method = method }
        /**
         * The map is copied, so later changes to the caller's map do not reach the config.
         */
        fun params(params: Map<String, String>) = apply { config.params = params.toMutableMap() }
        fun headers(headers: Map<String, String>) = apply { config.headers = headers.toMutableMap() }
        fun contentType(contentType: BodyType) = apply { config.contentType = contentType }
        fun enabled(enabled: Boolean) = apply { config.enabled = enabled }
        /**
         * Every call returns the same instance, so builder calls made after build still change it.
         */
        fun build() = config
    }
}
