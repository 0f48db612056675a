package app.request

/**
 * POST 请求体格式
 */
enum class BodyType {
    JSON,
    FORM
}
