/*
 * Runs one of eleven deferred tasks picked by kind, casting target and payload to whatever that
 * kind expects. Kind 0 re-injects a browser script on a timer, 1 times out a messenger IPC request
 * and 2 finishes a sign-in. Kinds 3 through 7 drive measurement components, 8 and 9 continue or
 * report asynchronous results, and any other kind runs a Callable into a completable result.
 * Several kinds lock the objects they were handed, so they coordinate with other code holding the
 * same monitors.
 */
package app.bridge

import a4.MessengerException
import a4.MessengerIpcClient
import a4.MessengerRequest
import android.os.Handler
import android.os.RemoteException
import android.util.Log
import androidx.appcompat.widget.m_2
import b4.ConnectionStatus
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService
import d4.ServiceConnectionHandler
import d4.SignInConnection
import e4.AccountAccessor
import e4.AccountAccessorProxy
import e4.Checks
import t4.AppInfo
import t4.MeasurementHost
import t4.MeasurementService
import t4.MeasurementServiceBinder
import t4.RemoteServiceConnection
import t4.ScreenInfo
import t4.ServiceClient
import v4.SignInCoordinator
import x4.AsyncResult
import x4.CompletableResult
import x4.ContinuationRunner
import x4.FailureListenerHolder
import x4.WrappedTaskException
import java.util.concurrent.Callable

@Suppress("UNCHECKED_CAST")
class DispatchRunnable(
    val target: Any?,
    val kind: Int,
    val payload: Any?
) : Runnable {

    /**
     * The argument order differs from the primary constructor: task becomes payload, looper
     * becomes target and id becomes kind.
     */
    constructor(task: Any?, looper: Any?, id: Int) : this(looper, id, task)

    override fun run() {
        when (kind) {
            0 -> {
                val dialog = target as InternalBrowserDialog
                // Reposts itself every 100 ms while the dialog stays visible. Once the dialog is
                // hidden, nothing is posted again and the chain stops.
                if (dialog.dialogVisible) {
                    dialog.browser.injectContinuousScript()
                    (payload as Handler).postDelayed(this, 100L)
                }
            }
            1 -> {
                val client = target as MessengerIpcClient
                val key = (payload as MessengerRequest).id
                // Locking the client keeps this timeout from racing other access to the request
                // map. Only a request still in the map is removed, failed and followed by
                // checkEmpty.
                synchronized(client) {
                    val request = client.requests[key]
                    if (request != null) {
                        Log.w("MessengerIpcClient", "Timing out request: $key")
                        client.requests.remove(key)
                        request.fail(MessengerException("Timed out waiting for response", null))
                        client.checkEmpty()
                    }
                }
            }
            2 -> {
                val connection = payload as SignInConnection
                val coord = target as SignInCoordinator
                val e = SignInConnection.clientBuilder
                var result = coord.connectionResult
                // Status code 0 counts as success, first for the sign-in result and then for the
                // resolved account status. Any other code goes to the handler's onFailure.
                if (result.statusCode == 0) {
                    val coordResult = coord.resolveAccountResult
                    Checks.checkNotNull(coordResult)
                    result = coordResult.connectionStatus
                    if (result.statusCode == 0) {
                        val callback = connection.callback
                        val binder = coordResult.accountAccessorBinder
                        var acctAccessor: AccountAccessor? = null
                        if (binder != null) {
                            val stubVersion = AccountAccessor.Stub.version
                            // queryLocalInterface returns the implementation when the binder lives
                            // in this process; otherwise the binder is wrapped in a cross-process
                            // proxy.
                            val instance = binder.queryLocalInterface("com.google.android.gms.common.internal.IAccountAccessor")
                            acctAccessor = if (instance is AccountAccessor) instance else AccountAccessorProxy(binder)
                        }
                        val handler = callback as ServiceConnectionHandler
                        val perms = connection.scopes
                        // The accessor and scopes are stored on the handler whether or not it is
                        // connected, but getRemoteService is called only if it already is. A
                        // missing accessor or missing scopes fails the handler with
                        // ConnectionStatus(4).
                        if (acctAccessor != null && perms != null) {
                            handler.accountAccessor = acctAccessor
                            handler.scopes = perms
                            if (handler.connected) {
                                handler.client.getRemoteService(acctAccessor, perms)
                            }
                        } else {
                            Log.wtf("GoogleApiManager", "Received null response from onSignInSuccess", Exception())
                            handler.onFailure(ConnectionStatus(4))
                        }
                    } else {
                        Log.wtf("SignInCoordinator", "Sign-in succeeded with resolve account failure: $result", Exception())
                        (connection.callback as ServiceConnectionHandler).onFailure(result)
                    }
                } else {
                    (connection.callback as ServiceConnectionHandler).onFailure(result)
                }
                // Every path that doesn't throw reaches this line, so the sign-in client is
                // disconnected after both success and failure.
                connection.signInClient.disconnect()
            }
            3 -> {
                val binder = payload as MeasurementServiceBinder
                // The controller is initialized before the worker-thread and readiness checks, and
                // the app id must be non-empty before processing.
                binder.controller.initialize()
                val controller = binder.controller
                val info = target as AppInfo
                controller.worker().checkOnWorkerThread()
                controller.ensureReady()
                Checks.checkNotEmpty(info.appId)
                controller.processAppInfo(info)
            }
            4 -> {
                val client = payload as ServiceClient
                val service = client.service
                if (service == null) {
                    val logger = client.host.logger
                    MeasurementHost.requireInitialized(logger)
                    logger.error.log("Failed to send current screen to service")
                } else {
                    try {
                        val data = target as ScreenInfo?
                        if (data == null) {
                            service.sendCurrentScreen(0L, null, null, client.host.context.packageName)
                        } else {
                            service.sendCurrentScreen(data.screenId, data.screenName, data.screenClass, client.host.context.packageName)
                        }
                        // onServiceCall runs only after a successful send. A RemoteException is
                        // logged here and never reaches the caller.
                        client.onServiceCall()
                    } catch (e: RemoteException) {
                        val logger = client.host.logger
                        MeasurementHost.requireInitialized(logger)
                        logger.error.log(e, "Failed to send current screen to the service")
                    }
                }
            }
            5 -> {
                val client = payload as ServiceClient
                // Works like kind 4, but the target must be a non-null AppInfo, which is sent as
                // the consent settings.
                val conf = target
                val service = client.service
                if (service == null) {
                    val logger = client.host.logger
                    MeasurementHost.requireInitialized(logger)
                    logger.error.log("Failed to send consent settings to service")
                } else {
                    try {
                        Checks.checkNotNull(conf as AppInfo?)
                        service.sendConsentSettings(conf as AppInfo)
                        client.onServiceCall()
                    } catch (e: RemoteException) {
                        val logger = client.host.logger
                        MeasurementHost.requireInitialized(logger)
                        logger.error.log(e, "Failed to send consent settings to the service")
                    }
                }
            }
            6 -> {
                val connection = payload as RemoteServiceConnection
                // Under the connection's lock, connecting is cleared first, so it resets even when
                // the client is already connected and the new service is ignored.
                synchronized(connection) {
                    connection.connecting = false
                    if (!connection.client.isConnected()) {
                        val logger = connection.client.host.logger
                        MeasurementHost.requireInitialized(logger)
                        logger.info.log("Connected to remote service")
                        val client = connection.client
                        // The service must be non-null. It is installed only while the client
                        // reports it is not connected, and then onServiceCall and onConnected run
                        // in that order.
                        val service = target as MeasurementService?
                        client.checkOnWorkerThread()
                        Checks.checkNotNull(service)
                        client.service = service
                        client.onServiceCall()
                        client.onConnected()
                    }
                }
            }
            7 -> {
                val dispatcher = (payload as AppMeasurementDynamiteService).a.eventDispatcher
                MeasurementHost.requireActive(dispatcher)
                val listener = target as m_2?
                dispatcher.checkOnWorkerThread()
                dispatcher.checkActive()
                // A null listener clears the interceptor with no check. A non-null listener may
                // only fill an empty slot or repeat the current instance; otherwise checkState
                // reports that an interceptor is already set.
                if (listener != null) {
                    val current = dispatcher.eventInterceptor
                    if (listener !== current) {
                        Checks.checkState("EventInterceptor already set.", current == null)
                    }
                }
                dispatcher.eventInterceptor = listener
            }
            8 -> {
                val task = target as AsyncResult
                val runner = payload as ContinuationRunner
                // Cancelling the source cancels the continuation's result without running the
                // continuation.
                if (task.isCanceled()) {
                    runner.result.cancel()
                } else {
                    val value: Any?
                    try {
                        value = runner.continuation.apply(task)
                    } catch (e: WrappedTaskException) {
                        // When the cause of a WrappedTaskException is an Exception, the result
                        // fails with that cause; otherwise it fails with the wrapper itself.
                        if (e.cause is Exception) {
                            runner.result.fail(e.cause as Exception)
                        } else {
                            runner.result.fail(e)
                        }
                        // Returning here stops complete from running after fail has already
                        // settled the result.
                        return
                    } catch (e: Exception) {
                        runner.result.fail(e)
                        return
                    }
                    runner.result.complete(value)
                }
            }
            9 -> {
                val holder = payload as FailureListenerHolder
                // Checking under the holder's lock means a listener cleared at the same time is
                // not called. The source's failure must be non-null.
                synchronized(holder.lock) {
                    val listener = holder.listener
                    if (listener != null) {
                        val ex = (target as AsyncResult).failure()
                        Checks.checkNotNull(ex)
                        listener.onFailure(ex)
                    }
                }
            }
            else -> {
                val task = target as CompletableResult
                try {
                    // Exceptions pass to fail unchanged, and any other Throwable, such as an
                    // Error, is wrapped in a RuntimeException. The Exception clause has to come
                    // before the Throwable one.
                    task.complete((payload as Callable<*>).call())
                } catch (e: Exception) {
                    task.fail(e)
                } catch (e: Throwable) {
                    task.fail(RuntimeException(e))
                }
            }
        }
    }
}
