/*
 * The request verb, chosen through RequestBuilder.method when a request is built.
 */
package app.request

enum class HttpMethod {
    GET,
    POST
}
