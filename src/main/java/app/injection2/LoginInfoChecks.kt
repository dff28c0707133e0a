package app.injection2

import app.login.session.LoginInfoRepository
import common.normalizeJsResult
import util.CollectionUtils

/** Credentials are stored for the current user. */
internal fun LoginInfoRepository.hasLoginInfo(): Boolean = hasCredentials()

/**
 * The stored credentials may be filled in without asking: the user stayed logged in last time.
 * Otherwise a biometric check comes first (where the login requires it).
 */
internal fun LoginInfoRepository.isCaptureEnabled(): Boolean = hasCredentials() && getWasLoggedInLastTime()

/** A script result as text: a JSON string result unquoted, anything else ("null", a number) as is. */
internal fun CollectionUtils.normalize(result: String): String = result.normalizeJsResult()
