package com.prilavik.its.net

import com.prilavik.its.crash.Report
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okio.Buffer
import kotlin.text.Regex

/**
 * Records HTTP error responses and GraphQL `errors` bodies to the crash reporter.
 * A failed mutation can show up either as a 4xx/5xx or as a 200 carrying an `errors` array.
 */
class ServerErrorInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        // With no request body, or one that fails to write, this is "unknown".
        val op = operationName(requestBody(request))
        if (response.code >= 400) {
            // peekBody copies at most SNIPPET_BYTES without consuming the body, so the caller can
            // still read the whole response. A failed read only leaves the snippet empty.
            val snippet = runCatching { response.peekBody(SNIPPET_BYTES).string() }.getOrDefault("")
            Report.warn("http.$op", describe(op, response.code, snippet),
                "status", response.code.toString(), "operation", op)
        } else {
            // A successful status can still carry GraphQL errors in the body.
            val snippet = runCatching { response.peekBody(SNIPPET_BYTES).string() }.getOrDefault("")
            graphqlErrors(snippet)?.let { Report.crumb("graphql", "$op: $it") }
        }
        return response
    }

    /**
     * Returns null when there is no body or writing it throws.
     */
    private fun requestBody(request: Request): String? = runCatching {
        val body = request.body ?: return null
        Buffer().also { body.writeTo(it) }.readUtf8()
    }.getOrNull()

    companion object {
        const val SNIPPET_BYTES = 600L

        // Pulls the first field name after a "query"/"mutation" header without a JSON parser. A
        // line break inside the JSON body may be the escape \n rather than real whitespace.
        private val OPERATION = Regex("(?:query|mutation)\\s*(?:\\w+\\s*)?(?:\\([^)]*\\)\\s*)?\\{(?:\\s|\\\\[nrt])*(\\w+)")

        // For "mutation Save($id: ID) { updateBand(" this returns "updateBand".
        fun operationName(requestBody: String?): String =
            requestBody?.let { OPERATION.find(it)?.groupValues?.get(1) } ?: "unknown"

        /** Compact, human-readable line: "<operation> → HTTP <code>: <snippet>". */
        fun describe(op: String, code: Int, snippet: String): String {
            // Whitespace runs collapse to one space and the result is capped at 300 chars.
            val tail = snippet.replace(Regex("\\s+"), " ").trim().take(300)
            return if (tail.isEmpty()) "$op → HTTP $code" else "$op → HTTP $code: $tail"
        }

        // Group 1 keeps escaped quotes inside a message, and escapes are left as written.
        private val MESSAGE = Regex("\"message\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"")

        /** Returns up to three GraphQL `errors` messages if the body has an `errors` key. */
        fun graphqlErrors(body: String): String? {
            // Only the peeked snippet is searched, so messages beyond SNIPPET_BYTES are not seen.
            if (!body.contains("\"errors\"")) return null
            return MESSAGE.findAll(body).map { it.groupValues[1] }.take(3).toList()
                .joinToString(" | ").ifEmpty { "errors present" }
        }
    }
}
