/*
 * Sends a Request over HttpURLConnection with a signed Authorization header. It retries with a
 * doubling delay until it gets a 2xx or 4xx answer or runs out of attempts. A 2xx answer yields
 * the text body for protocol requests, or a downloaded zip file for CampaignAssetsRequest. 5xx
 * codes and thrown exceptions are kept and retried, and the loop stops early when the network
 * monitor reports no connection. The QA flag can change while requests run, so reads and writes of
 * it share the instance lock.
 */
package ai.meldavex.network

import ai.meldavex.util.Logger
import ai.meldavex.util.NetworkStateMonitor
import ai.meldavex.util.Unzipper
import ai.meldavex.util.getHmac
import ai.meldavex.util.sha256
import android.content.Context
import android.os.SystemClock
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.io.File
import java.net.HttpURLConnection
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.util.Date

open class RequestSender(
	private val retryDelay: Long = 5000,
	private val maxRetries: Int = 5,
	private val requestTimeOut: Int = 30000,
	var logger: Logger? = null,
	private var isQaDevice: Boolean = false,
	private val deviceId: String = "",
	private val apiKey: String = "",
	private val sdkVersion: String = "",
	private val appVersion: String = "",
	private val packageName: String = "",
	private val context: Context? = null,
	var networkStateMonitor: NetworkStateMonitor? = null
) {

	/**
	 * The directory is created on first access if it is missing; a null context leaves the parent
	 * null, so the name resolves as a plain relative path.
	 */
	private val downloadsDirectory: File get() = File(context?.externalCacheDir, DOWNLOADS_DIRECTORY_NAME).apply { if (!exists()) mkdirs() }

	@Throws(InvalidKeyException::class, NoSuchAlgorithmException::class)
	fun getHeader(date: Date): Map<String, String> {
		val appIdHash = "$packageName::android".sha256()
		// The app id is "APP_" followed by the first 10 characters of the hash of
		// "packageName::android".
		val appId = "APP_" + appIdHash.subSequence(0,10)

		// The payload joins six comma-separated fields, ending with the date in epoch
		// milliseconds. The HMAC of that exact string is appended after one more comma under the
		// "FA " scheme.
		val payload = "$appId,$deviceId,$apiKey,$sdkVersion,$appVersion,${date.time}"
		val signature = payload.getHmac()
		val authentication = "FA $payload,$signature"

		val headers = mutableMapOf (
				"Content-Type" to "application/json",
				"Authorization" to authentication
		)
		// This uses the same lock as the @Synchronized setIsQaDevice, so each header build sees
		// the latest flag.
		synchronized(this) {
			if (isQaDevice) {
				headers["Is-Qa-Device"] = "1"
			}
		}

		return headers
	}

	open fun send(request: Request): Response? {
		val requestUrl = request.url

		this.logger?.let { logger ->
			val message = "Request ${request.method} $requestUrl${request.body?.let { "\n$it" } ?: ""}"
			logger.d(message)
		}

		// Invalid requests are not sent, whether or not a logger is set.
		if (!request.isValid) {
			this.logger?.e("Request is invalid and will not be sent to server")
			return null
		}

		// With the defaults of 5000 ms and 5 attempts, the waits are 5 s, 10 s, 20 s and 20 s
		// more, about 75 s in total. No wait follows the last attempt.
		var currentDelay = retryDelay
		var response: Response? = null

		for (i in 1..maxRetries) {
			var conn: HttpURLConnection? = null
			try {
				this.logger?.d("Request ${request.method} ${request.path} - attempt n°$i")

				conn = FirebasePerfUrlConnection.instrument(request.url.openConnection()) as HttpURLConnection
				conn.connectTimeout = requestTimeOut
				conn.readTimeout = requestTimeOut
				conn.requestMethod = request.method.name

				// Headers are rebuilt on every attempt, so the signed timestamp is the time of
				// that attempt.
				val headers = getHeader(Date())
				for (header in headers) {
					conn.setRequestProperty(header.key, header.value)
				}

				// A body is written only for POST; a body on a GET is silently not sent.
				request.body?.let {
					if (request.method == Request.Method.POST) {
						conn.doOutput = true
						val body =  request.body.toString().toByteArray()
						conn.outputStream.use { it.write(body) }
					}
				}

				conn.connect()
				this.logger?.let { logger ->
					val responseMessage = conn.responseMessage
					logger.d("Request ${request.method} ${request.path} - Response code ${conn.responseCode}${if (responseMessage.isNotEmpty()) " - ${conn.responseMessage}" else ""}")
				}

				// A 4xx code returns at once without retrying; codes outside 2xx and 4xx, for
				// example 503, are kept and retried.
				when (conn.responseCode) {
					in 400 until 500 -> {
						return Response(conn.responseCode)
					}

					in 200 until 300 -> {
						return when (request.type) {
							Request.Type.PROTOCOL -> {
								// Only an exact 200 has its body read; other 2xx codes, such as
								// 204, give a null string.
								val responseContent = if (conn.responseCode == 200) {
									conn.inputStream.bufferedReader().use { it.readText() }.also {
										this.logger?.d("Request ${request.method} ${request.path} - Response content $it")
									}
								} else null
								Response(conn.responseCode, string = responseContent)
							}
							// A DOWNLOAD that is not a CampaignAssetsRequest gets the response
							// kept from an earlier attempt, or null if there was none.
							Request.Type.DOWNLOAD -> {
								if (request is CampaignAssetsRequest) {
									Response(
										conn.responseCode,
										file = request.messageId.let { messageId ->
											val assetsFile = File(downloadsDirectory, "${Unzipper.getSafeFileName(messageId)}.zip")
											try {
												// An existing file is treated as already downloaded
												// and returned unchanged; a failed copy deletes the
												// partly written file and returns none.
												if (!assetsFile.createNewFile()) {
													this.logger?.d("Assets for $messageId already downloaded")
												} else {
													this.logger?.d("Downloading assets for $messageId...")
													conn.inputStream.use { input ->
														assetsFile.outputStream().use { output ->
															val buffer = ByteArray(4 * 1024) // buffer size
															var bytesRead: Int
															var fileSize = 0
															// The copy runs in 4 KiB chunks; fileSize is used
															// only for the log line.
															while (input.read(buffer).also { bytesRead = it } != -1) {
																output.write(buffer, 0, bytesRead)
																fileSize += bytesRead
															}
															this.logger?.d("Assets file size for $messageId is ${fileSize}B")
														}
													}
												}
											} catch (e: Throwable) {
												this.logger?.e("Unable to download assets for $messageId, $e")
												assetsFile.delete()
												// The Response still carries the 2xx code, but its
												// file is null.
												return@let null
											}
											assetsFile
										}
									)
								} else response
							}
						}
					}

					else -> {
						// keep the response and retry
						response = Response(conn.responseCode)
					}
				}
			} catch (e: Throwable) {
				// A thrown exception uses up an attempt and leaves any earlier kept response
				// unchanged.
				this.logger?.e("Request ${request.method} ${request.path} failed", e)
			} finally {
				// This also runs on the early returns inside the try block.
				conn?.disconnect()
			}

			if (i < maxRetries) {
				this.logger?.d("Request ${request.method} ${request.path} - Will retry in ${(currentDelay / 1000.0)} seconds")
				SystemClock.sleep(currentDelay)
				currentDelay *= 2
			}

			// The check runs after the wait, so a lost connection ends the loop with the last kept
			// response.
			networkStateMonitor?.let {
				if (!it.isConnected) {
					this.logger?.d("Request ${request.method} ${request.path} - Canceled")
					return response
				}
			}
		}

		return response
	}

	@Synchronized fun setIsQaDevice(isQaDevice: Boolean) {
		this.isQaDevice = isQaDevice
	}

	companion object {
		private const val DOWNLOADS_DIRECTORY_NAME = "grow_downloads"
	}
}
