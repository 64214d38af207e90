/*
 * A base bottom sheet that starts the offline download service in the foreground, binds to it and
 * publishes the connected binder through a StateFlow, while also calling the binder hooks that
 * subclasses must implement. The start path is checkNotificationPermission, then
 * startDownloadService, which starts the service, binds it and calls onServiceStarted. Binding
 * results reach subclasses twice: first through onBinderConnected or onBinderDisconnected, then
 * through the binder flow. onViewCreated must run before updateStorageSizeText or
 * getBottomInsetPx, because both read views that it looks up. The sheet also sizes its peek height
 * from the drag indicator and header, and shows a blocking loading dialog on request.
 */
package ch.admin.swisstopo.offline

import android.Manifest
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.IBinder
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import app.map.MapViewModel
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import app.storage.TilesRepository
import app.ui.binding.LoadingViewBinding
import app.util2.NotificationHelper
import app.util2.UnitFormatter
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.download.OfflineDownloadInfo
import ch.admin.swisstopo.common.BottomSheetFragment
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Base class for bottom sheet fragments that need to interact with [OfflineDownloadService].
 *
 * It provides the following lifecycle hooks:
 *  - [onServiceStarted]: Called when the download service is started in the foreground.
 */
abstract class BaseOfflineDownloadSheet(@LayoutRes layoutRes: Int, opaqueNavigationBar : Boolean = false) :
    BottomSheetFragment(layoutRes, opaqueNavigationBar) {

    // attributes
    private lateinit var headerLayout: LinearLayout
    /**
     * Late-initialized in onViewCreated, so updateStorageSizeText throws if it is called before
     * the view exists.
     */
    private lateinit var downloadStorageSizeText: TextView

    /**
     * Null until the first showLoadingDialog call, so dismissing before then does nothing; only
     * the dialog from the latest call can be dismissed.
     */
    private var loadingDialog: AlertDialog? = null

    /**
     * Null while no binder is connected; written only by the service connection and by
     * disconnectService.
     */
    private val downloadBinder = MutableStateFlow<OfflineDownloadService.DownloadBinder?>(null)
    /**
     * A read-only view, so observers of getBinderFlow or binderFlow cannot change the binder
     * state.
     */
    private val binderStateFlow = downloadBinder.asStateFlow()

    /**
     * Starts at half height until setSheetHeightRatio replaces it.
     */
    private var halfExpandedRatio: Float = 0.5f
    override fun getHalfExpandedRatio(): Float = halfExpandedRatio

    /** Bottom sheet configuration - These values can be overridden if needed. */
    override fun hasCloseButton(): Boolean = true
    // The download button lives in the sticky bottom layout, which shows only with a white background.
    override fun isUsingWhiteBackground(): Boolean = true
    open fun isSkipCollapsed(): Boolean = true
    /**
     * Stores the ratio that getHalfExpandedRatio reports from then on.
     */
    override fun setSheetHeightRatio(heightRatio: Float) { halfExpandedRatio = heightRatio }
    /**
     * Uses the same height as the bottom inset, so the collapsed sheet shows just the drag
     * indicator and the header.
     */
    override fun getBasePeekHeight(): Int? = getBottomInsetPx()

    /**
     *  Notification permission request
     */
    private val permissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { startDownloadService() }

    /**
     * Starts at once if notifications are already allowed; otherwise asks through
     * NotificationHelper, passing whether the system wants a rationale shown.
     */
    fun checkNotificationPermission() {
        when {
            ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED -> startDownloadService()
            shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS) -> requestNotificationPermission(hasRequestedPermission = true)
            else -> requestNotificationPermission(hasRequestedPermission = false)
        }
    }

    /**
     * Every outcome leads to startDownloadService: the launcher callback ignores whether
     * permission was granted, and cancelling also starts it, so the download runs even without
     * notifications.
     */
    private fun requestNotificationPermission(hasRequestedPermission: Boolean) {
        NotificationHelper.requestNotificationPermission(
            context = requireContext(),
            hasRequestedPermission = hasRequestedPermission,
            permissionLauncher = permissionLauncher,
            cancelListener = { startDownloadService() })
    }

    /**
     * View preparation
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The header height is part of getBottomInsetPx.
        headerLayout = findViewById(R.id.header)
        downloadStorageSizeText = findViewById(R.id.offline_maps_header_storage_size_text)
    }

    /**
     * Starts the service before binding, so the service keeps running on its own after an unbind;
     * binding is asynchronous, so onServiceStarted runs before onServiceConnected delivers the
     * binder.
     */
    private fun startDownloadService() {
        Intent(requireContext(), OfflineDownloadService::class.java).also {
            ContextCompat.startForegroundService(requireContext(), it)
            bindDownloadService()
            onServiceStarted()
        }
    }

    /**
     * Bind the [OfflineDownloadService] to be able to interact with it.
     */
    fun bindDownloadService() {
        val binderIntent = Intent(requireContext(), OfflineDownloadService::class.java)
        // Binds through the activity, so disconnectService must unbind through the same activity;
        // BIND_AUTO_CREATE creates the service if it is not yet running.
        requireActivity().bindService(binderIntent, downloadServiceConnection, Context.BIND_AUTO_CREATE)
    }

    private val downloadServiceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, iBinder: IBinder) {
            // A binder of any other type casts to null, which skips the hook and publishes null.
            val binder = iBinder as? OfflineDownloadService.DownloadBinder
            // The hook runs before the flow is updated, so it sees the binder before flow
            // collectors do.
            binder?.let { onBinderConnected(it) }
            downloadBinder.value = binder
        }

        override fun onServiceDisconnected(name: ComponentName) {
            // The flow is cleared before the hook, so onBinderDisconnected observes a null binder.
            downloadBinder.value = null
            onBinderDisconnected()
        }
    }

    /**
     * Disconnect binding to service.
     */
    fun disconnectService() {
        // unbindService throws IllegalArgumentException for a connection that is not bound, so
        // calling this twice or before binding is harmless. This path does not call
        // onBinderDisconnected.
        try {
            requireActivity().unbindService(downloadServiceConnection)
        } catch (ignored: IllegalArgumentException) {
            // Service is not bound
        } finally {
            // Clears the binder in every case, including when unbinding failed.
            downloadBinder.value = null
        }
    }

    /** Called when the associated offline download service binder is connected. */
    abstract fun onBinderConnected(binder: OfflineDownloadService.DownloadBinder)

    /** Called when the associated offline download service binder is disconnected. */
    abstract fun onBinderDisconnected()

    /** Called when the download service has been started. */
    protected open fun onServiceStarted() {}

    /**
     * For example, a proportion of 0.25 and a tiles database size of 400,000,000 gives
     * 100,000,000; a proportion of 0 or an empty database gives 0, so diskSpace is used instead.
     */
    fun updateStorageSizeText(downloadInfo: OfflineDownloadInfo, isDownloaded: Boolean) {
        downloadStorageSizeText.text = buildString {
            append(getString(R.string.offline_karten_verwalten_speicherplatz_label))
            append(" ")

            // falls back to the plain disk space when the proportional size is zero
            val diskSpace =
                (downloadInfo.diskSpaceProportion * TilesRepository.getTilesDbSize(requireContext()))
                    .takeIf { it != 0f } ?: downloadInfo.diskSpace.toFloat()
            append(UnitFormatter.formatStorage(requireContext(), diskSpace))
        }
    }

    /**
     * Returns null when the layout has no drag indicator. Heights read 0 before layout, so early
     * calls return only the margins.
     */
    override fun getBottomInsetPx(): Int? =
        findViewById<ImageView?>(R.id.bottom_sheet_drag_indicator)?.let { indicator ->
            val indicatorHeight = indicator.height + headerLayout.height
            // Layout params without margins count as 0. For example, indicator 12, header 48, top
            // 8 and bottom 4 give 72 px.
            val indicatorTopMargin = (indicator.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
            val indicatorBottomMargin = (indicator.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
            indicatorHeight + indicatorTopMargin + indicatorBottomMargin
        }

    fun isOfflineSupported() = OfflineDownloadService.isServiceRunning(requireContext())

    fun getBinderFlow(): StateFlow<OfflineDownloadService.DownloadBinder?> = binderStateFlow

    fun dismissLoadingDialog() {
        loadingDialog?.dismiss()
    }

    /**
     * The dialog is not cancelable, so only dismissLoadingDialog or hideLoadingDialog closes it.
     */
    fun showLoadingDialog() {
        ProgressBar(requireContext()).apply {
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        }
        loadingDialog = AlertDialog.Builder(requireContext())
            .setCancelable(false)
            .setView(LoadingViewBinding.inflate(layoutInflater, null, false).apply {
                label.text = getString(R.string.touren_download_karte_loeschen_loading_view_title)
            }.root)
            .show()
    }

    /** The sheets' names for the base class's view look-up, map view model and button bar. */
    fun <T : View?> findViewById(@IdRes id: Int): T = findView(id)

    /**
     * Each read returns drawerViewModel, the same object that mapController() returns.
     */
    val mapController: MapViewModel
        get() = drawerViewModel

    fun mapController(): MapViewModel = drawerViewModel

    /**
     * Exposes bottomButtonLayout.
     */
    val sheetContainer: CoordinatorLayout
        get() = bottomButtonLayout

    /** The overview's names for binding, unbinding and the binder (the same connection). */
    fun attachToDownloadService() = bindDownloadService()

    /**
     * Behaves exactly like disconnectService, including the ignored failure when nothing is bound.
     */
    fun unbindDownloadService() = disconnectService()

    fun isDownloadServiceRunning() = isOfflineSupported()

    fun binderFlow(): StateFlow<OfflineDownloadService.DownloadBinder?> = binderStateFlow

    fun hideLoadingDialog() = dismissLoadingDialog()

    /** Shows this sheet on the stack of [fragmentManager]. */
    fun showSheet(fragmentManager: FragmentManager) = show(fragmentManager)
}
