/*
 * Describes one HTTP call to the server. The URL is built from protocol, domain, path and an
 * optional query. Subclasses supply the path, body, query, validity and result handling. After
 * send stores a Response, the status code drives both the error text and how long to wait before
 * retrying.
 */
package ai.meldavex.network

import org.json.JSONObject
import java.net.URL
import java.util.Date

abstract class Request(val method: Method,
                       open val path: String,
                       val type: Type,
                       val domain: String,
                       val protocol: String) {

	enum class Method {
		POST,
		GET
	}

	enum class Type {
		PROTOCOL,
		DOWNLOAD
	}

	var response: Response? = null
	var size: Int = 0

	val url: URL
		get() {
			val urlString = "${protocol}://${domain}$path"
			// The query is appended directly after the path with no separator, so any leading "?"
			// must be part of queryString itself.
			val urlWithQuery = queryString?.let { urlString + it } ?: urlString
			return URL(urlWithQuery)
		}

	open val body: JSONObject? = null

	val errorDescription: String? get() {
		// A missing response means the server never answered, as opposed to an error code.
		val code = response?.code ?: return RequestManager.ERROR_NO_SERVER_RESPONSE
		if (code in 200 until 300) return null
		return when (code) {
			410 -> "apiKey is revoked"
			403 -> "either apiKey or applicationId doesn't match an existing app on the Grow platform"
			401 -> "missing authorization header"
			400 -> "bad request"
			404 -> "not found"
			429 -> "over quota"
			else -> RequestManager.ERROR_INTERNAL_SERVER_ERROR
		}
	}

	open val queryString: String? = null

	/**
	 * Returns null when the code has no back-off, including success and a missing response.
	 */
	val requestAllowedFrom: Date? get() {
		when(response?.code) {
			401, 410 -> {
				// effectively never again
				return Date(Date().time + 31536000000000L)
			}
			403 -> {
				// 4 hours
				return Date(Date().time + 14400000L)
			}
			429 -> {
				// 24 hours
				return Date(Date().time + 86400000L)
			}
		}
		return null
	}

	open val isValid: Boolean
		get() {
			return true
		}

	abstract fun notifyResult()

	fun send(requestSender: RequestSender) {
		response = requestSender.send(this)
	}

}
