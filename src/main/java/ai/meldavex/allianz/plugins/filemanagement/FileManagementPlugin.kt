/*
 * Plugin that connects a FileDownloadManager to the host framework so web sections can download
 * files. initialize must run before register: it creates the manager, points the manager's six
 * delegate hooks at this plugin's replaceable delegate fields, and ties the broadcast receiver to
 * Android onCreate and onDestroy. register gives the manager's download delegate to the access
 * point and adds the manager's JS interface to web sections as they become ready. The delegate
 * setters replace fields that the hooks read on each call, so a replacement takes effect even
 * after setup. unregister clears the lifecycle listener and the download delegate.
 */
package ai.meldavex.allianz.plugins.filemanagement

import ai.meldavex.allianz.plugins.filemanagement.bottomsheet.DownloadBottomSheetItem
import ai.meldavex.allianz.plugins.filemanagement.data.DownloadRequestData
import ai.meldavex.allianz.plugins.filemanagement.delegate.DownloadBottomSheetBuilderDelegate
import ai.meldavex.allianz.plugins.filemanagement.delegate.DownloadFilenameDelegate
import ai.meldavex.allianz.plugins.filemanagement.delegate.DownloadForceOptionDelegate
import ai.meldavex.allianz.plugins.filemanagement.delegate.DownloadManagerRequestDelegate
import ai.meldavex.allianz.plugins.filemanagement.delegate.DownloadProcessDelegate
import ai.meldavex.allianz.plugins.filemanagement.delegate.DownloadRequestDataDelegate
import ai.meldavex.allianz.plugins.filemanagement.delegate.impl.DownloadBottomSheetBuilderDelegateImpl
import ai.meldavex.allianz.plugins.filemanagement.delegate.impl.DownloadFilenameDelegateImpl
import ai.meldavex.allianz.plugins.filemanagement.delegate.impl.DownloadForceOptionDelegateImpl
import ai.meldavex.allianz.plugins.filemanagement.delegate.impl.DownloadManagerRequestDelegateImpl
import ai.meldavex.allianz.plugins.filemanagement.delegate.impl.DownloadProcessDelegateImpl
import ai.meldavex.allianz.plugins.filemanagement.delegate.impl.DownloadRequestDataDelegateImpl
import ai.meldavex.mobile.framework.exported.plugin.hub.GlobalPluginAccessPoint
import ai.meldavex.mobile.framework.exported.plugin.hub.PluginAccessPoint
import ai.meldavex.mobile.framework.exported.plugin.plugin.AndroidLifecycleListener
import ai.meldavex.mobile.framework.exported.plugin.plugin.Plugin
import ai.meldavex.mobile.framework.exported.plugin.plugin.SdkLifecycleListener
import ai.meldavex.mobile.framework.section.WebSectionController

class FileManagementPlugin : Plugin, FileManagement {

    /**
     * Set only in initialize. getResources, setResources, register and the delegate hooks all read
     * it, so calling them before initialize throws UninitializedPropertyAccessException.
     */
    lateinit var fileDownloadManager: FileDownloadManager

    private lateinit var globalPluginAccessPoint: GlobalPluginAccessPoint
    /**
     * Null until register runs. unregister uses a safe call, so it skips clearing the download
     * delegate if register never ran.
     */
    private var mAccessPoint: PluginAccessPoint? = null

    override val id: String = "file_management"
    override val info = Plugin.Info("1.0.0", "1")

    /**
     * Both callbacks add the same interface object from the manager: once to the login section,
     * and once to each section in the ready list.
     */
    private fun injectJsInterface(pluginAccessPoint: PluginAccessPoint) {
        pluginAccessPoint.setSdkLifecycleListener(object : SdkLifecycleListener {
            override fun onLoginSectionReady(controller: WebSectionController) {
                controller.addInterface(
                    fileDownloadManager.fileDownloadJsInterface
                )
            }

            override fun onSectionsReady(controllers: List<WebSectionController>) {
                controllers.forEach {
                    it.addInterface(
                        fileDownloadManager.fileDownloadJsInterface
                    )
                }
            }
        })
    }

    /**
     * Each lambda reads its m-prefixed field when the manager invokes it, not when the lambda is
     * built. A set...Delegate call made after initialize therefore still reaches the manager
     * without calling setupDelegates again.
     */
    private fun setupDelegates() {
        fileDownloadManager.setDownloadRequestDataDelegate { requestData ->
            mDownloadRequestDataDelegate.shouldOverrideDownloadRequestData(requestData)
        }
        fileDownloadManager.setDownloadProcessDelegate { requestData, callback ->
            mDownloadProcessDelegate.shouldOverrideDownloadProcess(requestData, callback)
        }
        fileDownloadManager.setDownloadBottomSheetBuilderDelegate { requestData, canPreview ->
            mDownloadBottomSheetBuilderDelegate.getItemList(requestData, canPreview)
        }
        fileDownloadManager.setDownloadManagerRequestDelegate {
            mDownloadManagerRequestDelegate.getRequestHeaders()
        }
        fileDownloadManager.setDownloadFilenameDelegate { requestData, generatedFilename ->
            mDownloadFilenameDelegate.getFilename(requestData, generatedFilename)
        }
        fileDownloadManager.setDownloadForceOptionDelegate { requestData, canPreview ->
            mDownloadForceOptionDelegate.getOptionShouldBeForced(requestData, canPreview)
        }
    }

    /* Default implementations, replaceable through the setters below */
    private var mDownloadRequestDataDelegate: DownloadRequestDataDelegate = DownloadRequestDataDelegateImpl()
    private var mDownloadProcessDelegate: DownloadProcessDelegate = DownloadProcessDelegateImpl()
    private var mDownloadManagerRequestDelegate: DownloadManagerRequestDelegate = DownloadManagerRequestDelegateImpl()
    private var mDownloadBottomSheetBuilderDelegate: DownloadBottomSheetBuilderDelegate =
        DownloadBottomSheetBuilderDelegateImpl()
    private var mDownloadFilenameDelegate: DownloadFilenameDelegate = DownloadFilenameDelegateImpl()
    private var mDownloadForceOptionDelegate: DownloadForceOptionDelegate = DownloadForceOptionDelegateImpl()

    /**
     * Both resource accessors pass straight through to the manager and require initialize to have
     * run.
     */
    override fun getResources(): FileDownloadManager.Resources = fileDownloadManager.resources

    override fun setResources(resources: FileDownloadManager.Resources) {
            fileDownloadManager.resources = resources
        }

    /**
     * The manager has to exist before setupDelegates, because every hook registration there
     * dereferences fileDownloadManager.
     */
    override suspend fun initialize(globalPluginAccessPoint: GlobalPluginAccessPoint) {
        /* Always call super.initialize() first! */
        super.initialize(globalPluginAccessPoint)
        this.globalPluginAccessPoint = globalPluginAccessPoint

        fileDownloadManager = FileDownloadManagerImpl(globalPluginAccessPoint)
        setupDelegates()

        // The receiver lives only between the host's onCreate and onDestroy. onDestroy runs the
        // interface's default body first, then unregisters the receiver.
        globalPluginAccessPoint.setAndroidLifecycleListener(object : AndroidLifecycleListener {
            override fun onCreate() {
                fileDownloadManager.registerBroadCastReceiver()
            }

            override fun onDestroy() {
                super.onDestroy()
                fileDownloadManager.unregisterBroadcastReceiver()
            }
        })
    }

    /**
     * fileDownloadManager is read here, so initialize must have completed before the framework
     * calls register.
     */
    override fun register(accessPoint: PluginAccessPoint, config: String) {
        mAccessPoint = accessPoint
        accessPoint.setFileDownloadDelegate(fileDownloadManager.fileDownloadDelegate)
        injectJsInterface(accessPoint)
    }

    override fun setDownloadBottomSheetBuilderDelegate(delegate: DownloadBottomSheetBuilderDelegate) {
        mDownloadBottomSheetBuilderDelegate = delegate
    }

    /** The builder delegate as a Kotlin function, the form MainApplication assigns. */
    var downloadBottomSheetBuilderDelegate: (DownloadRequestData, Boolean) -> List<DownloadBottomSheetItem>
        get() = mDownloadBottomSheetBuilderDelegate::getItemList
        set(value) {
            // Wraps the function in a DownloadBottomSheetBuilderDelegate using its function
            // constructor. The getter returns a bound reference to the delegate that is current at
            // the time of the read. A function obtained earlier keeps calling the old delegate
            // after a later set.
            mDownloadBottomSheetBuilderDelegate = DownloadBottomSheetBuilderDelegate(value)
        }

    override fun setDownloadFilenameDelegate(delegate: DownloadFilenameDelegate) {
        mDownloadFilenameDelegate = delegate
    }

    override fun setDownloadForceOptionDelegate(delegate: DownloadForceOptionDelegate) {
        mDownloadForceOptionDelegate = delegate
    }

    override fun setDownloadManagerRequestDelegate(delegate: DownloadManagerRequestDelegate) {
        mDownloadManagerRequestDelegate = delegate
    }

    override fun setDownloadProcessDelegate(delegate: DownloadProcessDelegate) {
        mDownloadProcessDelegate = delegate
    }

    override fun setDownloadRequestDataDelegate(delegate: DownloadRequestDataDelegate) {
        mDownloadRequestDataDelegate = delegate
    }

    /**
     * Reads the lateinit globalPluginAccessPoint, so calling this before initialize throws. Only
     * the lifecycle listener and the access point's download delegate are reset here.
     */
    override fun unregister() {
        globalPluginAccessPoint.setAndroidLifecycleListener(null)
        mAccessPoint?.setFileDownloadDelegate(null)
    }
}
