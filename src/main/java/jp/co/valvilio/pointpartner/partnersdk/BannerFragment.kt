/*
 * Shows a horizontally paged strip of banners, or a maintenance notice in their place.
 * onCreateView builds the ViewPager and its adapter and observes two LiveData streams on a
 * ListContentViewModel: listContentLiveData, whose banner data arrives as embedded JSON, and
 * bannerLiveData, which arrives already typed. onVisibilityChanged starts a load job in the view
 * model's scope when the fragment becomes visible while the adapter is still empty. Both result
 * paths check the maintenance window first and otherwise give the filtered banners to the adapter.
 * The lifecycle callbacks pair up the connectivity receiver (onResume/onPause) and the delayed
 * auto-scroll task (onStart/onStop).
 */
package jp.co.valvilio.pointpartner.partnersdk

import android.content.IntentFilter
import android.content.res.Resources
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.viewpager.widget.ViewPager
import com.android.volley.toolbox.ImageLoader
import com.google.gson.Gson
import com.google.gson.JsonParser
import jp.co.valvilio.point.data.repository.ListContentRepositoryImpl
import jp.co.valvilio.point.model.listcontent.BannerResponse
import jp.co.valvilio.point.model.listcontent.ListContentResponse
import jp.co.valvilio.point.view.listcontent.ListContentViewModel
import jp.co.valvilio.point.view.listcontent.ListContentViewModelFactory
import jp.co.valvilio.point.view.listcontent.LoadBannerContentJob
import jp.co.valvilio.point.view.listcontent.LoadContentJob
import jp.co.valvilio.pointpartner.partnersdk.utility.BannerAdapter
import jp.co.valvilio.pointpartner.partnersdk.utility.BannerUtils
import jp.co.valvilio.pointpartner.partnersdk.utility.ConnectivityReceiver
import jp.co.valvilio.pointpartner.partnersdk.utility.VisibilityListener
import kotlin.math.roundToInt
import kotlinx.coroutines.launch

class BannerFragment : Fragment(), VisibilityListener {

    /**
     * One runnable instance is kept so that the same object posted in onStart can be removed in
     * onStop.
     */
    @JvmField val autoScrollRunnable = AutoScrollRunnable(this)
    /**
     * The lateinit views, adapter and view model are assigned only in onCreateView, so any earlier
     * access (including adapter.count in onVisibilityChanged) throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter: BannerAdapter
    /**
     * Non-null only between onResume and onPause, which lets both methods tell whether a receiver
     * is currently registered.
     */
    var connectivityReceiver: ConnectivityReceiver? = null
    lateinit var maintenanceInfo: TextView
    /**
     * Set only when the maintenance notice is shown, alongside the click listener that is given
     * this fragment.
     */
    @JvmField var maintenanceLink: String? = null
    /**
     * Despite the name, this value is applied as the height of the fragment's root view.
     */
    var pageWidth: Float = 0f
    lateinit var viewModel: ListContentViewModel
    lateinit var viewPager: ViewPager

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val rootView: View =
            inflater.inflate(R.layout.rpcsdk_fragment_banner, container, false)

        viewPager =
            rootView.findViewById<ViewPager>(R.id.rpcsdk_banner_viewpager)

        maintenanceInfo =
            rootView.findViewById(R.id.rpcsdk_maintenance_info)

        adapter =
            BannerAdapter(
                ImageLoader(
                    RPCManager.INSTANCE.requestQueue,
                    BitmapLruCache()
                )
            ).apply {
                changeListener = AdapterChangeListener(this@BannerFragment)
            }

        val display = Resources.getSystem().displayMetrics

        // Each side gets 7% of the screen width, e.g. 0.07 × 1080 = 75.6, truncated to 75 px.
        val pixelPadding =
            (0.07 * display.widthPixels).toInt()

        // Keeps two pages on each side of the current one attached, so the padded edges show
        // neighbouring banners already laid out.
        viewPager.offscreenPageLimit = 2

        // 15 dp converted to pixels, e.g. 45 px at density 3.
        viewPager.pageMargin =
            (15 * display.density).toInt()

        viewPager.setPadding(pixelPadding, 0, pixelPadding, 0)

        viewPager.adapter = adapter

        viewPager.addOnPageChangeListener(AutoScrollPageListener(this))

        // For a 1080 px screen at density 3: 0.1921875 × 1080 + 45 = 252.5625, which roundToInt
        // later turns into a 253 px height.
        pageWidth = 0.1921875f * display.widthPixels + 15 * display.density

        viewModel =
            ViewModelProvider(
                this,
                ListContentViewModelFactory(
                    ListContentRepositoryImpl()
                )
            ).get(ListContentViewModel::class.java)

        // Observing with viewLifecycleOwner stops delivery once the view is destroyed, so the
        // callbacks never touch a released viewPager.
        viewModel.listContentLiveData.observe(
            viewLifecycleOwner,
            ::loadBannerFromContent
        )

        viewModel.bannerLiveData.observe(
            viewLifecycleOwner,
            ::showBanner
        )

        return rootView
    }

    override fun onPause() {

        super.onPause()

        // Unregistering a receiver that is not registered throws IllegalArgumentException; the
        // null check and reset keep each unregister matched to one register.
        connectivityReceiver?.let {
            requireContext().unregisterReceiver(it)
            connectivityReceiver = null
        }
    }

    override fun onResume() {

        super.onResume()

        // Skips registration if a receiver is already held, avoiding a second registration of a
        // new instance.
        if (connectivityReceiver == null) {

            connectivityReceiver =
                ConnectivityReceiver(this)

            requireContext().registerReceiver(
                connectivityReceiver,
                IntentFilter("android.net.conn.CONNECTIVITY_CHANGE")
            )
        }
    }

    override fun onStart() {

        super.onStart()

        // The first auto-scroll step runs 3 seconds after the fragment becomes started.
        viewPager.postDelayed(
            autoScrollRunnable,
            3000L
        )
    }

    override fun onStop() {

        super.onStop()

        // Removes the pending runnable so it does not fire while the fragment is stopped.
        viewPager.removeCallbacks(autoScrollRunnable)
    }

    override fun onVisibilityChanged(visible: Boolean) {

        // Loads only on becoming visible with an empty adapter; once banners are shown, later
        // visibility changes do nothing.
        if (visible && adapter.count == 0) {

            if (RPCManager.INSTANCE.isStaging()) {

                // Taken before the coroutine starts, because requireContext throws if the fragment
                // is no longer attached when the code runs.
                val context = requireContext()

                viewModel.viewModelScope.launch {
                    // The job object is created and then called through its invoke operator.
                    LoadBannerContentJob(
                        context,
                        viewModel
                    )()
                }

                return
            }

            viewModel.viewModelScope.launch {
                LoadContentJob(
                    viewModel
                )()
            }
        }
    }

    fun showBanner(bannerResponse: BannerResponse?) {

        // A null response (failed load) is ignored.
        if (bannerResponse == null) return

        try {

            val currentTime = System.currentTimeMillis()

            val maintenance = bannerResponse.maintenance

            // True only when the response has maintenance data with non-empty text and
            // BannerUtils.isMaintenanceActive accepts the current time against its start and end
            // times.
            val maintenanceActive =
                maintenance != null &&
                        !TextUtils.isEmpty(maintenance.text) &&
                        BannerUtils.isMaintenanceActive(
                            currentTime,
                            maintenance.startTime,
                            maintenance.endTime
                        )

            // An active maintenance window takes precedence: the notice is shown and the method
            // returns without updating the banners.
            if (maintenanceActive) {

                val maintenanceText = bannerResponse.maintenance!!

                // With no view attached, the resize is skipped and the remaining updates still
                // run.
                view?.let {
                    val layoutParams = it.layoutParams
                    layoutParams.height =
                        pageWidth.roundToInt()
                    it.layoutParams = layoutParams
                }

                maintenanceLink = maintenanceText.link
                maintenanceInfo.text = maintenanceText.text
                maintenanceInfo.visibility = View.VISIBLE

                maintenanceInfo.setOnClickListener(
                    BannerClickListener(this)
                )

                return
            }

            // The access token and a fresh timestamp go to BannerUtils together with the response;
            // only a non-empty result changes the UI, so an empty list leaves the current views as
            // they are.
            val filteredBanners =
                BannerUtils.filterBanners(
                    bannerResponse,
                    RPCManager.INSTANCE.accessToken,
                    System.currentTimeMillis()
                )

            if (filteredBanners.isNotEmpty()) {

                view?.let {
                    val layoutParams = it.layoutParams
                    layoutParams.height =
                        pageWidth.roundToInt()
                    it.layoutParams = layoutParams
                }

                adapter.banners = filteredBanners
                adapter.notifyDataSetChanged()

                viewPager.visibility = View.VISIBLE

                // Starts at a position well past zero rather than 0, e.g. 3 banners give item 32;
                // false jumps there without a scroll animation.
                viewPager.setCurrentItem(
                    adapter.banners.size * 10 + 2,
                    false
                )
            }

        } catch (e: Exception) {
        }
    }

    fun loadBannerFromContent(
        listContentResponse: ListContentResponse?
    ) {

        listContentResponse?.let { response ->

            try {

                // The banner payload is a JSON string inside the content response; asJsonObject
                // throws if it is not a JSON object, which the catch below absorbs.
                val json =
                    JsonParser.parseString(
                        response.contentData.psdkBanner.json
                    ).asJsonObject

                // After parsing, the steps from here on match showBanner: a maintenance check,
                // then filtering, then the adapter update.
                val bannerResponse =
                    Gson().fromJson(
                        json,
                        BannerResponse::class.java
                    )

                val currentTime =
                    System.currentTimeMillis()

                val maintenance =
                    bannerResponse.maintenance

                val maintenanceActive =
                    maintenance != null &&
                            !TextUtils.isEmpty(maintenance.text) &&
                            BannerUtils.isMaintenanceActive(
                                currentTime,
                                maintenance.startTime,
                                maintenance.endTime
                            )

                // As in showBanner, an active maintenance window shows only the notice and skips
                // the banners.
                if (maintenanceActive) {

                    val maintenanceText =
                        bannerResponse.maintenance!!

                    view?.let {
                        val params = it.layoutParams
                        params.height =
                            pageWidth.roundToInt()
                        it.layoutParams = params
                    }

                    maintenanceLink = maintenanceText.link
                    maintenanceInfo.text = maintenanceText.text
                    maintenanceInfo.visibility = View.VISIBLE

                    maintenanceInfo.setOnClickListener(
                        BannerClickListener(this)
                    )

                    return
                }

                val filteredBanners =
                    BannerUtils.filterBanners(
                        bannerResponse,
                        RPCManager.INSTANCE.accessToken,
                        System.currentTimeMillis()
                    )

                // Any exception from parsing or from these updates stops at the failing step and
                // is not propagated, so UI changes made before it remain.
                if (filteredBanners.isNotEmpty()) {

                    view?.let {
                        val params = it.layoutParams
                        params.height =
                            pageWidth.roundToInt()
                        it.layoutParams = params
                    }

                    adapter.banners =
                        filteredBanners

                    adapter.notifyDataSetChanged()

                    viewPager.visibility =
                        View.VISIBLE

                    viewPager.setCurrentItem(
                        adapter.banners.size * 10 + 2,
                        false
                    )
                }

            } catch (e: Exception) {
            }
        }
    }
}
