/*
 * Runs the QR camera screen in two modes, scanning codes or showing the user's own code, with a
 * two-tab layout switching between them. setCamera1View builds the parser, and the parser sends
 * finder points back to drawDynamicFrame. initViews then looks up the views, wires the tab
 * listener and starts that parser, so scanning only starts if setCamera1View ran first. Tab 0
 * shows the scanner panels and turns scanning on; tab 1 inflates the sharing view on first use,
 * hides the scanner panels and turns scanning off. Each switch notifies callbacks, sends an
 * analytics event and records the mode in the camera state.
 */
package com.vk.cameraui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.google.zxing.ResultPoint
import com.vk.bridges.AuthBridge
import com.vk.camera.Camera1View
import com.vk.core.ui.themes.VKThemeHelper
import com.vk.core.ui.tracking.pager.adapter.UiTrackingPagerAdapter
import com.vk.core.util.Screen
import com.google.android.material.tabs.TabLayout as VKTabLayout
import com.vk.extensions.animateVisibility
import com.vk.extensions.hide
import com.vk.extensions.screenBottom
import com.vk.media.camera.qrcode.CameraQRUtils.QrDetectionResult
import com.vk.qrcode.QRParser
import com.vk.qrcode.QRSharingView
import com.vk.qrcode.QRViewUtils
import com.vk.qrcode.QrBordersDrawer
import com.vk.toggle.FeatureManager
import com.vk.toggle.Features
import com.vtosters.lite.data.Analytics

class QrScannerUi(
    internal val rootView: View,
    private val cameraUi: CameraUI.CameraContext,
    private val cameraListener: CameraUI.CameraUiDelegate,
    private val callbacks: ScannerCallbacks
) {
    private var frameLayout: FrameLayout? = null
    private var mainPanel: View? = null
    private var bottomPanel: View? = null
    private var tabLayout: VKTabLayout? = null
    private var sharingStub: ViewStub? = null
    private var sharingContainer: View? = null
    private var switchButton: View? = null
    private var flashButton: View? = null
    private var hintText: TextView? = null
    private var pagerAdapter: SharingPagerAdapter? = null

    private var parser: QRParser? = null
    /**
     * Mirrors the last value passed to setScanningEnabled; it starts as true before any tab has
     * been chosen.
     */
    private var enabled: Boolean = true
    private var showSharing: Boolean = false
    private var bordersDrawer: QrBordersDrawer? = null

    /**
     * Falls back to 0, the scanner tab, until initViews has found the tab layout.
     */
    val selectedTab get() = tabLayout?.selectedTabPosition ?: 0

    fun setCamera1View(camera1View: Camera1View) {
        val context = rootView.context
        // The finder offset is passed as a function, so it is computed each time the parser asks
        // for it. A later call replaces the parser, and drawDynamicFrame then reads isActive from
        // the new one.
        parser = QRParser(context, ::getFinderTop, cameraListener::onQrDetectionChanged) { points, detection ->
            drawDynamicFrame(camera1View, points, detection)
        }
    }

    private fun drawDynamicFrame(
            camera1View: Camera1View,
            points: Array<ResultPoint>?,
            detection: QrDetectionResult?
    ) {
        // With the feature off, detections draw no borders and leave the panels visible.
        if (FeatureManager.isEnabled(Features.Type.FEATURE_QR_DYNAMIC_FRAME)) {
            bordersDrawer?.draw(camera1View, frameLayout, points, detection, parser?.isActive() ?: false)
            // Only a non-empty point array counts as a found code. Null or empty arrays still
            // reach the drawer, but the panels stay visible. Nothing in this class shows the
            // panels again after a detection.
            if (points?.isNotEmpty() == true) {
                camera1View.onQrCodeFound()
                mainPanel?.hide()
                bottomPanel?.hide()
                cameraUi.state.setQrDetected(true)
            }
        }
    }

    /**
     * In the QR_SCANNER state the offset is fixed at 60 dp. Otherwise it is 16 dp below the
     * anchor: for example, a screenBottom of 300 px and a top of 200 px give 100 px plus 16 dp. If
     * there is no anchor, it falls back to 60 dp.
     */
    private fun getFinderTop(): Int = if (cameraUi.getCurrentState() == CameraUI.States.QR_SCANNER) {
        Screen.dp(60)
    } else {
        rootView.findViewById<View?>(R.id.scan_camera_anchor)?.let { anchor ->
            anchor.screenBottom() - anchor.top + Screen.dp(16)
        } ?: Screen.dp(60)
    }

    fun applyPositions(positions: CameraUIPositionsImpl) {
        // In portrait QR mode initViews makes the tabs and bottom panel invisible, so they are
        // left out of positioning.
        val portraitQr = cameraUi.getCameraParams().isPortraitQr()
        positions.setQrMainPanel(mainPanel)
        if (!portraitQr) positions.setQrTabs(tabLayout)
        positions.setQrSwitchButton(switchButton)
        positions.setQrFlashButton(flashButton)
        if (!portraitQr) positions.setQrBottomPanel(bottomPanel)
    }

    fun setScanningEnabled(enabled: Boolean) {
        // The flag is stored even when no parser exists yet.
        parser?.setScanEnabled(enabled)
        this.enabled = enabled
    }

    /**
     * Call this after setCamera1View, or parser.start is skipped. It returns the tab layout and
     * throws if the layout has no tab_layout view.
     */
    fun initViews(showSharing: Boolean): View {
        frameLayout = rootView.findViewById(R.id.anchor)
        bordersDrawer = QrBordersDrawer()
        this.showSharing = showSharing
        mainPanel = rootView.findViewById(R.id.main_panel)
        sharingStub = rootView.findViewById(R.id.sharing_placeholder_stub)
        bottomPanel = rootView.findViewById(R.id.bottom_layout)

        tabLayout = rootView.findViewById<VKTabLayout>(R.id.tab_layout).apply {
            addTab(newTab().apply { setText(R.string.qr_camera_code) })
            addTab(newTab().apply { setText(R.string.qr_camera_my_code) })
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {

                override fun onTabUnselected(tab: TabLayout.Tab?) {}

                override fun onTabReselected(tab: TabLayout.Tab?) {}

                override fun onTabSelected(tab: TabLayout.Tab?) {
                    // A null tab counts as the sharing tab.
                    val showScanner = tab?.position == 0
                    if (showScanner) {
                        showScannerView()
                        callbacks.onScannerSelected()
                    } else {
                        showSharingView(false)
                        callbacks.onMyQrSelected()
                    }
                    Analytics.event("qr_scanner").apply {
                        put("action", "switch")
                        put("mode", if (showScanner) "qr_scanner" else "my_qr")
                        put("ref", cameraUi.getCameraParams().getRef())
                    }.send()
                    // Scanning is on only while the scanner tab is selected.
                    setScanningEnabled(showScanner)
                }
            })
            setSelectedTabIndicatorColor(ContextCompat.getColor(context, R.color.qr_indicator))
        }

        // Holds a container that is already in the layout; if the stub is inflated later,
        // showSharingView replaces this reference.
        sharingContainer = rootView.findViewById<View?>(R.id.sharing_placeholder)?.apply {
            findViewById<View?>(R.id.scrollView)?.let { scrollView ->
                VKThemeHelper.setBackgroundAttr(scrollView, R.attr.qr_bg_main)
            }
        }

        // If tab 1 is not already selected, selectSharingTab fires the listener. The listener
        // calls showSharingView again with false, turns scanning off and sends the analytics
        // event.
        if (showSharing) {
            showSharingView(true)
            selectSharingTab()
        }

        switchButton = rootView.findViewById(R.id.switch_button)
        flashButton = rootView.findViewById(R.id.flash_button)
        hintText = rootView.findViewById(R.id.qr_camera_text)
        // Does nothing if setCamera1View has not created a parser.
        parser?.start()
        // Raises the bottom panel above its siblings in the drawing order.
        bottomPanel?.bringToFront()

        bottomPanel?.setOnClickListener {
            QRViewUtils.open(rootView.context)
        }

        // INVISIBLE rather than GONE, so the hidden tabs and panel still take up space.
        if (cameraUi.getCameraParams().isPortraitQr()) {
            tabLayout?.visibility = View.INVISIBLE
            hintText?.setText(R.string.qr_camera_text_landscape)
            bottomPanel?.visibility = View.INVISIBLE
        }

        return tabLayout!!
    }

    fun getParser() = parser

    fun isScanningEnabled() = enabled

    fun selectScannerTab() {
        tabLayout?.getTabAt(0)?.select()
    }

    fun selectSharingTab() {
        tabLayout?.getTabAt(1)?.select()
    }

    private fun showSharingView(animateInternal: Boolean) {
        // A ViewStub keeps its parent only until it has been inflated
        if (sharingStub?.parent != null) {
            sharingContainer = sharingStub?.inflate()
            sharingContainer?.findViewById<View?>(R.id.scrollView)?.let { scrollView ->
                VKThemeHelper.setBackgroundAttr(scrollView, R.attr.qr_bg_main)
            }
        }
        // The flag reaches animateVisibility inverted, and only for the container and bottom
        // panel; the main panel always uses the default.
        mainPanel?.animateVisibility(false)
        sharingContainer?.animateVisibility(true, !animateInternal)
        // On light themes the tabs are restyled 150 ms later; on dark themes their colours are
        // left unchanged.
        if (!VKThemeHelper.isDarkTheme()) {
            tabLayout?.let { layout ->
                rootView.postDelayed(TabThemeTask(layout), 150L)
            }
        }
        bottomPanel?.animateVisibility(false, !animateInternal)

        sharingContainer?.findViewById<QRSharingView>(R.id.qr_sharing)?.let { view ->
            val url = "${"https://vk.com/id"}${AuthBridge.get().getUserId()}"
            view.setRef(cameraUi.getCameraParams().getRef())
            view.bind(url, AuthBridge.get().getUserName(), true)

            // The adapter is created once and keeps the first sharing view it was given.
            if (pagerAdapter == null) {
                pagerAdapter = SharingPagerAdapter(view)
            }
            // The tab layout is passed as the container and 0 as the position in every call.
            pagerAdapter?.setPrimaryItem(tabLayout!!, 0, view)
        }
        cameraUi.state.setSharingShown(true)
    }

    private fun showScannerView() {
        sharingContainer?.animateVisibility(false, true)
        mainPanel?.animateVisibility(true)
        if (!VKThemeHelper.isDarkTheme()) {
            val indicatorColor = ContextCompat.getColor(rootView.context, R.color.qr_indicator)
            tabLayout?.let { layout ->
                rootView.postDelayed(TabIndicatorColorTask(layout, this, indicatorColor), 150L)
            }
        }
        // Scanner mode gives the adapter a new empty placeholder as its primary item in place of
        // the sharing view.
        pagerAdapter?.setPrimaryItem(tabLayout!!, 0, PlaceholderView(tabLayout!!.context))
        bottomPanel?.animateVisibility(true, true)
        cameraUi.state.setSharingShown(false)
    }

    /**
     * Reports two pages, but every position returns the same sharing view, and isViewFromObject
     * matches only that exact object. destroyItem casts its container to ViewPager, so it throws
     * for any other container.
     */
    private class SharingPagerAdapter(private val sharingView: QRSharingView) : UiTrackingPagerAdapter() {

        override fun instantiateItem(container: ViewGroup, position: Int): Any = sharingView

        override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            (container as ViewPager).removeView(`object` as View)
        }

        override fun getCount(): Int = 2
    }

    interface ScannerCallbacks {
        fun onScannerSelected()
        fun onMyQrSelected()
    }

    class PlaceholderView(context: Context) : View(context)
}
