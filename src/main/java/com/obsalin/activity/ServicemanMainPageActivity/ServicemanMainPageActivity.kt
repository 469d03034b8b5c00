/*
 * Runs the serviceman home screen, where a bottom navigation bar swaps the top-level fragments. On
 * creation it loads the profile, services and cities, follows any pending deep link, may show a
 * timed survey popup and asks the serviceman to accept outstanding contracts. checkLimits reads
 * the cached services and cities to count distinct service groups and cities, and shows its
 * warnings through the shared warningDialog field so that only one is on screen at a time. Two
 * badges on the requests and for-me tabs also write their count to the launcher icon, and
 * loadedServices lets the progress dialog close only after both startup downloads have returned.
 */
package com.obsalin.activity.ServicemanMainPageActivity

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.dengage.sdk.DengageManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.obsalin.AppcentApplication
import com.obsalin.R
import com.obsalin.activity.BaseActivity
import com.obsalin.activity.WebViewActivity
import com.obsalin.dialog.InfoDialog.InfoDialog
import com.obsalin.dialog.SignupAgreementDialog.SignupAgreementDialog
import com.obsalin.dialog.StatusCustomDialog.StatusCustomDialog
import com.obsalin.fragment.serviceman.demand.ServicemanChatFragment.ServicemanChatFragment
import com.obsalin.fragment.serviceman.demand.ServicemanRequestFragmentNew.ServicemanDemandFragmentNew
import com.obsalin.fragment.serviceman.profile.editProfile.ServicemanUpdateCategoryFragment.ServicemanServiceUpdateFragment
import com.obsalin.helper.AppConfigSingleton
import com.obsalin.helper.NavigationHelper
import com.obsalin.helper.ServiceHelper
import com.obsalin.model.CheckContractsResponse
import com.obsalin.model.City
import com.obsalin.model.Contract
import com.obsalin.model.CurrentContracts
import com.obsalin.model.ServiceGroup
import com.obsalin.model.ServicemanProfileResponse
import com.obsalin.utils.DeepLink
import com.obsalin.utils.DeepLinkManager
import com.obsalin.utils.ForceUpdate
import com.obsalin.utils.IDataListener

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

import kotlinx.android.synthetic.main.activity_serviceman_main_page.*

import me.leolin.shortcutbadger.ShortcutBadger

import q.rorbin.badgeview.Badge
import q.rorbin.badgeview.QBadgeView

/**
 * Registers itself as the bottom bar's item listener in initListeners, so every change to
 * bnServiceman.selectedItemId made in code runs onNavigationItemSelected.
 */
class ServicemanMainPageActivity : BaseActivity(), BottomNavigationView.OnNavigationItemSelectedListener {

    //for notification
    var badge: Badge? = null
    /**
     * Created by setNotificationBadgeView before the profile request starts, because
     * setNotificationBadge dereferences it with !!.
     */
    var badgeSpecialToMe: Badge? = null
    /**
     * Counts finished startup downloads: it is reset to 0, and each of getServiceCall and
     * getCitiesCall adds one, so the second one to finish hides the progress dialog.
     */
    private var loadedServices = 0
    /**
     * Set to the number of outstanding contracts in checkAgreements and lowered by one for each
     * approval the server confirms.
     */
    var remainingContractsCount= 0
    /**
     * Shared by newCatInfoPopup and checkLimits; each checks isShowing before replacing it, so
     * warnings never stack.
     */
    private var warningDialog: StatusCustomDialog? = null
    var servicemanMainPageController = ServicemanMainPageController(this)
    var isFromSplash = true
    /**
     * Stays -1 until checkLimits first runs. The zero-services dialog reads it again when its
     * button is pressed, so a later checkLimits call can change what that button does.
     */
    private var serviceCount = -1

    override fun getContentViewId(): Int {
        return R.layout.activity_serviceman_main_page
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Passes results straight to the chat fragment when it is the one in
     * mainPage_fragment_container; otherwise the default handling runs.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val fragmentContainer = supportFragmentManager.findFragmentById(R.id.mainPage_fragment_container)
        if (fragmentContainer is ServicemanChatFragment) {
            fragmentContainer.onActivityResult(requestCode, resultCode, data)
        } else
            super.onActivityResult(requestCode, resultCode, data)

    }

    /**
     * The listener must be attached before the tab is selected so that the selection shows the
     * requests fragment; deepLinkManager can then switch to another tab.
     */
    override fun onCreateFinished(savedInstance: Bundle?) {
        AppcentApplication.clientPreferences.selectedServicePosition = 0
        initListeners()
        if (AppcentApplication.clientPreferences.isNewCatInfo)
            newCatInfoPopup()

        bnServiceman.selectedItemId = R.id.action_serviceman_requests
        deepLinkManager()

        //SetNotificationBadgeView
        setNotificationBadgeView()

        // The callback stores the profile, sets the profile guid as the DengageManager contact key
        // and sets the for-me badge from the unread notification count.
        servicemanMainPageController?.getServicemanProfile { servicemanProfileResponse ->
            run {

                DengageManager.getInstance(this@ServicemanMainPageActivity.applicationContext)
                        .setContactKey(servicemanProfileResponse.profile.guid)
                AppcentApplication.clientPreferences.servicemanProfile = servicemanProfileResponse
                var unreadNotificationCount = servicemanProfileResponse.unReadNotificationCount
                // setNotificationBadge throws if badgeSpecialToMe was not created, which happens
                // when the for-me tab view was not found.
                setNotificationBadge(unreadNotificationCount)
            }

        }

        var dynamicDialog = AppConfigSingleton.getInstance().dynamicDialog

        if (dynamicDialog != null) {
            // The popup needs a non-empty dialogId that differs from the stored one and isEnableSm
            // set. The stored id changes only when the positive button is pressed, so a dialog
            // that was opened is not offered again.
            if ( dynamicDialog.dialogId != null && dynamicDialog.dialogId.isNotEmpty() && dynamicDialog.dialogId != AppcentApplication.clientPreferences.dynamicDialogId && dynamicDialog.isEnableSm) {
                val formatter = SimpleDateFormat("dd/M/yyyy HH:mm:ss")
                var dynamicDialogDate = Date()
                val currentDate = Date()
                var dateCheck = false

                // An empty stored date means the popup was never postponed, so dateCheck stays
                // false and the popup shows.
                if (AppcentApplication.clientPreferences.dynamicDialogDate != "") {
                    dynamicDialogDate = formatter.parse(AppcentApplication.clientPreferences.dynamicDialogDate)
                    dateCheck = true
                }

                // The hour count uses integer division. For example, a postponement 73 hours ago
                // gives 73 > 72 and the popup shows; exactly 72 hours ago gives 72 and it does
                // not.
                val diff = currentDate.time - dynamicDialogDate.time
                if (!dateCheck || diff / (60 * 60 * 1000) > 72)
                    showSurveyPopup(dynamicDialog.dialogTitle, dynamicDialog.positiveButton, dynamicDialog.dialogUrl, dynamicDialog.pageTitle, dynamicDialog.dialogId)

            }

        }
        AppcentApplication.clientPreferences.setIsServicemanEnterMainPage(true)

        checkAgreements()
        // While the keyboard is open, only the bottom bar view is hidden; the llBottomNavigation
        // container is left unchanged.
        isKeyboardOpen(bnServiceman, object : IDataListener<Boolean> {
            override fun onDataLoaded(data: Boolean) {
                if (data)
                    bnServiceman.visibility = View.GONE
                else
                    bnServiceman.visibility = View.VISIBLE
            }
        })
        ForceUpdate(this)
        // This progress dialog is hidden by whichever download callback brings loadedServices to
        // 2.
        AppcentApplication.progressDialog.showProgress(this)
        loadedServices = 0
        getServiceCall()
        getCitiesCall()
        // The requests tab badge is created here only if it does not already exist and the tab
        // view is present. setBadge dereferences it with !!.
        if (badge == null && findViewById<BottomNavigationView>(R.id.bnServiceman) != null) {
            val target : View? = findViewById(R.id.action_serviceman_requests)
            if (target != null)
            {
                badge  = QBadgeView(this).bindTarget(target).setBadgeGravity(Gravity.TOP or Gravity.END).setGravityOffset(20f, 0f, true)
                badge?.setBadgeBackgroundColor(0xfff57c00.toInt())
            }
        }
    }
    /**
     * Binds an orange badge to the top-end corner of the for-me tab view. It does nothing if the
     * badge already exists or the view cannot be found.
     */
    private fun setNotificationBadgeView() {
        if (badgeSpecialToMe == null && findViewById<BottomNavigationView>(R.id.bnServiceman) != null) {
            var target: View? = findViewById(R.id.action_serviceman_for_me)
            if(target != null) {
                badgeSpecialToMe = QBadgeView(this).bindTarget(target).setBadgeGravity(Gravity.TOP or Gravity.END).setGravityOffset(20f,0f,true)
                badgeSpecialToMe?.setBadgeBackgroundColor(0xfff57c00.toInt())
            }
        }
    }
    /**
     * Returns early while another warning is showing. Pressing its button clears isNewCatInfo so
     * the popup does not come back, then runs checkLimits on the cached profile data if there is
     * any.
     */
    private fun newCatInfoPopup() {
        if (warningDialog != null) {
            if(warningDialog?.isShowing!!)
                return
        }
        warningDialog = StatusCustomDialog(this, R.drawable.ic_popup_info, "Kategorilerimizi sizin için yeniledik. Hizmet verdiğiniz kategorileri profilinizden güncelleyebilirsiniz.", null, "Tamam", null,
            object : StatusCustomDialog.OnActionListener {
                override fun onDone() {
                    AppcentApplication.clientPreferences.isNewCatInfo = false
                    AppcentApplication.clientPreferences.servicemanProfileData?.let {
                        this@ServicemanMainPageActivity.checkLimits(it)
                    }
                }
                override fun onCancel() {

                }
            })
        warningDialog?.setCancelable(false)
        warningDialog?.show()
    }

    /**
     * Runs two checks in order: the first on service groups, the second on counties. The
     * more-than-4-groups branch returns before the county check. The zero-groups branch falls
     * through, but the county check returns when warningDialog reports isShowing. Each branch's
     * button opens the matching update fragment.
     */
    fun checkLimits(data: ServicemanProfileResponse) {
        // Counts distinct service groups, not single services. For example, two selected services
        // in group G1 and one in G2 give 2.
        serviceCount =    getServicesCount(data.services)
        when {
            (serviceCount == 0) -> {
                // a dialog already on screen skips this one, the county checks still run
                if (warningDialog?.isShowing != true) {
                    warningDialog = StatusCustomDialog(this, R.drawable.ic_popup_info, "Kategorilerimizi sizin için yeniledik. Hizmet vermeye devam edebilmek için kategorilerinizi profilinizden güncelleyebilirsiniz.", null, "Tamam", null,
                        object : StatusCustomDialog.OnActionListener {
                            override fun onDone() {
                                if(serviceCount== 0) {
                                    val fragmentManager = supportFragmentManager
                                    // The service update fragment is opened only if one is not
                                    // already in the fragment manager, so repeated presses do not
                                    // stack copies.
                                    if(fragmentManager.fragments.none { it is ServicemanServiceUpdateFragment })
                                        NavigationHelper.startServicemanServiceUpdateFragment(fragmentManager)
                                }

                            }
                            override fun onCancel() {

                            }
                        })
                    warningDialog?.setCancelable(false)
                    warningDialog?.show()
                }
            }
            (getServicesCount(data.services) > 4)  -> {
                if (warningDialog != null) {
                    if(warningDialog?.isShowing!!)
                        return
                }
                warningDialog = StatusCustomDialog(this, R.drawable.ic_popup_warning, "Uyarı", "Ustalık hizmetleriniz 4'ten fazla olamaz. Lütfen ustalık hizmetlerinizi güncelleyin.", "Tamam", null,
                    object : StatusCustomDialog.OnActionListener {
                        override fun onDone() {
                            val fragmentManager = supportFragmentManager
                            if(fragmentManager.fragments.none { it is ServicemanServiceUpdateFragment })
                                NavigationHelper.startServicemanServiceUpdateFragment(fragmentManager)

                        }
                        override fun onCancel() {

                        }
                    })
                warningDialog?.setCancelable(false)
                warningDialog?.show()
                return
            }
        }

        when {
            (data.counties.size > 7 || data.counties.size==0) -> {
                if (warningDialog != null) {
                    if(warningDialog?.isShowing!!)
                        return
                }
                warningDialog = StatusCustomDialog(this, R.drawable.ic_popup_warning, "Uyarı", "Hizmet bölgeniz 7'den fazla olamaz. Lütfen hizmet bölgelerinizi güncelleyin.", "Tamam", null,
                    object : StatusCustomDialog.OnActionListener {
                        override fun onDone() {
                            val fragmentManager = supportFragmentManager
                            NavigationHelper.startServicemanCountyUpdateFragment(fragmentManager)

                        }
                        override fun onCancel() {

                        }
                    })
                warningDialog?.setCancelable(false)
                warningDialog?.show()
            }
            (getCityCount(data.counties) > 2)  -> {
                if (warningDialog != null) {
                    if(warningDialog?.isShowing!!)
                        return
                }
                warningDialog = StatusCustomDialog(this, R.drawable.ic_popup_warning, "Uyarı", "Hizmet bölgeniz 2 ilden fazla olamaz. Lütfen hizmet bölgelerinizi güncelleyin.", "Tamam", null,
                    object : StatusCustomDialog.OnActionListener {
                        override fun onDone() {
                            // The tab is set only when it differs from the current one, so the
                            // profile fragment is not rebuilt.
                            if(bnServiceman.selectedItemId != R.id.action_serviceman_profile)
                                bnServiceman.selectedItemId = R.id.action_serviceman_profile
                            val fragmentManager = supportFragmentManager
                            NavigationHelper.startServicemanCountyUpdateFragment(fragmentManager)

                        }
                        override fun onCancel() {

                        }
                    })
                warningDialog?.setCancelable(false)
                warningDialog?.show()
            }
        }

    }
    /**
     * Adds a city once for each selected county it contains, then removes duplicates with
     * distinct, which uses City's equals. For example, counties k1 and k2 in city A plus k3 in
     * city B give [A, A, B], which counts as 2. The result includes only entries the callback
     * added before getCitiesFromCache returns, and a city whose counties list is null throws.
     */
    private fun getCityCount(selectedCountyList: List<String>): Int
    {
        val cityList = ArrayList<City>()
        ServiceHelper.getCitiesFromCache(this) { cities ->
        cities.map {
            for(ct in it.counties!!) {
                if (selectedCountyList.contains(ct.id)) {
                    cityList.add(it)
                }
            }
           }
        }
        return cityList.toTypedArray().distinct().size
    }
    /**
     * For each cached group and each selected service id, the group is added when one of its
     * services has that id, then duplicates are removed. For example, ids s1 and s2, both in group
     * G, add G twice, which counts as 1. As with getCityCount, only entries added before
     * getServicesFromCache returns are counted.
     */
    private fun getServicesCount(servicemanServices: List<String>): Int {
        val serviceList = java.util.ArrayList<ServiceGroup>()
        ServiceHelper.getServicesFromCache(this) { services ->
            services.map { items ->
                for (id in servicemanServices) {
                    // Looks up the current group again by its own id before searching its services
                    // for the selected id; a group with no match is skipped.
                    if(services.firstOrNull { it.id == items.id}!!.services?.firstOrNull { it.id == id} != null)
                    {
                        serviceList.add(items)
                    }
                }
            }
        }
        return serviceList.toTypedArray().distinct().size
    }
    /**
     * Consumes the pending deep link from DeepLinkManager. For a serviceman link, demandscards and
     * messages select the requests tab and push a chat fragment for the link value, profile and
     * specialToMe select their tabs, and settings does nothing. Any other type or user type ends
     * on the requests tab, and no link leaves the tab as it is.
     */
    private fun deepLinkManager() {
        val dp = DeepLinkManager.shared.perform()
        dp?.let { dp ->
            dp.userType?.let { dUserType ->
                when (dUserType) {
                    DeepLink.DUserType.serviceman -> {
                        dp.type?.let { dType ->
                            when (dType) {
                                DeepLink.DType.demandscards -> {
                                    bnServiceman.selectedItemId = R.id.action_serviceman_requests
                                    dp.value?.let { value ->
                                        NavigationHelper.addFragmentWithBackStack(supportFragmentManager, ServicemanChatFragment.newInstance(null,value))
                                    }

                                    // Each handled case returns so that the fallback below does
                                    // not replace the tab it chose.
                                    return
                                }
                                DeepLink.DType.messages -> {
                                    bnServiceman.selectedItemId = R.id.action_serviceman_requests
                                    dp.value?.let { value ->
                                        NavigationHelper.addFragmentWithBackStack(supportFragmentManager, ServicemanChatFragment.newInstance(null,value,false,false))
                                    }

                                    return
                                }
                                DeepLink.DType.profile -> {
                                    bnServiceman.selectedItemId = R.id.action_serviceman_profile
                                    return
                                }
                                DeepLink.DType.settings -> {
                                    return
                                }
                                DeepLink.DType.specialToMe -> {
                                    bnServiceman.selectedItemId = R.id.action_serviceman_for_me
                                    return
                                }
                                else -> {

                                }
                            }
                        }
                    }
                    else -> {

                    }
                }
            }
            bnServiceman.selectedItemId = R.id.action_serviceman_requests
        }
    }

    /**
     * The positive button stores dialogId, so the same dialog is not offered again, and opens the
     * URL in WebViewActivity. "DAHA SONRA" stores the current time, which starts the 72-hour wait
     * checked in onCreateFinished.
     */
    private fun showSurveyPopup(title : String, positiveButton : String, url : String, pageTitle : String, dialogId : String){
        val builder = InfoDialog.Builder(this)
        builder.setImage(R.drawable.ic_dynamic_dialog)
        builder.setCancelableOnOutsideTouch(false)
        builder.setTitle(title)
        builder.setTitleGravity(Gravity.CENTER)
        builder.setPositiveButtonText(positiveButton, View.OnClickListener {
            run {
                AppcentApplication.clientPreferences.dynamicDialogId = dialogId
                val intent = Intent(this@ServicemanMainPageActivity, WebViewActivity::class.java)
                intent.putExtra("title", pageTitle)
                intent.putExtra("url", url)
                startActivity(intent)
                builder.dismiss()
            }
        })
        builder.setNegativeButtonText("DAHA SONRA", View.OnClickListener {
            run {
                // This pattern must match the parser in onCreateFinished, or formatter.parse will
                // not read the stored date.
                val formatter = SimpleDateFormat("dd/M/yyyy HH:mm:ss")
                val currentDate = Date()
                val dateStr = formatter.format(currentDate)
                AppcentApplication.clientPreferences.dynamicDialogDate = dateStr
                builder.dismiss()
            }
        })
        builder.show()

    }

    /**
     * Attaches only the bottom bar listener; it must run before any code sets selectedItemId.
     */
    override fun initListeners() {
        val bnServiceman = findViewById<BottomNavigationView>(R.id.bnServiceman)
        bnServiceman.setOnNavigationItemSelectedListener(this)


    }

    /**
     * Checks the limits on every tab change except to the profile tab, so the serviceman can still
     * reach the profile to fix services or counties while warnings keep appearing on the other
     * tabs.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        //check current skills
        AppcentApplication.clientPreferences.servicemanProfileData?.let {
            if(item.itemId != R.id.action_serviceman_profile)
                checkLimits(it)
        }

        // An unknown item id shows nothing, but true is still returned, which marks the item as
        // selected.
        when (item.itemId) {
            R.id.action_serviceman_requests -> {
                showRequestsFragment()
            }
            R.id.action_serviceman_for_me -> {
                showForMeFragment()
            }

            R.id.action_serviceman_billboard -> {
                showBillboard()
            }

            R.id.action_serviceman_profile -> {
                showProfileFragment()
            }

        }
        return true
    }

    private fun showForMeFragment(){
        removeAllFragments()
        NavigationHelper.startServicemanCardFragment(supportFragmentManager)
    }

    private fun showProfileFragment() {
        removeAllFragments()
        NavigationHelper.startServicemanProfileFragment(supportFragmentManager)
    }

    private fun showRequestsFragment() {
        removeAllFragments()
        NavigationHelper.replaceFragment(supportFragmentManager, ServicemanDemandFragmentNew.newInstance())
    }

    private fun showBillboard() {
        removeAllFragments()
        NavigationHelper.startServicemanBilboardFragment(supportFragmentManager)
    }

    /**
     * Removes each fragment in its own transaction and calls popBackStack once per fragment. Both
     * are asynchronous and run later. It then clears any views left in flContent.
     */
    private fun removeAllFragments() {
        val existedFragments = supportFragmentManager.fragments
        for (fragment in existedFragments) {
            supportFragmentManager.beginTransaction().remove(fragment).commit()
            supportFragmentManager.popBackStack()
        }
        val content = findViewById<FrameLayout>(R.id.flContent)
        content.removeAllViews()
    }


    /**
     * Pops a back stack entry if there is one. Otherwise it asks for confirmation, and only the
     * positive button passes the back press on to leave the activity.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStackImmediate()
        } else {
            val dialogClickListener = DialogInterface.OnClickListener { dialog, which ->
                when (which) {
                    DialogInterface.BUTTON_POSITIVE -> super.onBackPressed()
                    DialogInterface.BUTTON_NEGATIVE -> dialog.dismiss()
                }
            }
            AlertDialog.Builder(this)
                .setMessage("Uygulamadan çıkmak istediğinize emin misiniz?")
                .setPositiveButton("Evet", dialogClickListener)
                .setNegativeButton("Hayır", dialogClickListener).show()

        }
    }
    /**
     * Shows or hides the whole llBottomNavigation container, unlike the keyboard listener, which
     * changes only bnServiceman.
     */
    fun setBottomNavigationBar(b: Boolean) {
        if (b) {
            val llBottomNavigation = findViewById<LinearLayout>(R.id.llBottomNavigation)
            llBottomNavigation.visibility = View.VISIBLE
        } else {

            val llBottomNavigation = findViewById<LinearLayout>(R.id.llBottomNavigation)
            llBottomNavigation.visibility = View.GONE
        }
    }
    /**
     * Caches the service list, which getServicesCount later reads back through
     * ServiceHelper.getServicesFromCache.
     */
    private fun getServiceCall() {
        ServiceHelper.getServices(this,false) { services ->
            AppcentApplication.clientPreferences.setServiceData(services)
            loadedServices++
            if (loadedServices == 2)
                AppcentApplication.progressDialog.hideProgress()
        }
    }

    /**
     * Caches the city list, which getCityCount later reads back through
     * ServiceHelper.getCitiesFromCache.
     */
    private fun getCitiesCall() {
        ServiceHelper.getCities(this,false) { cities ->
            AppcentApplication.clientPreferences.citiesData = cities
            loadedServices++
            if (loadedServices == 2)
                AppcentApplication.progressDialog.hideProgress()
        }
    }

    /**
     * Pops every back stack entry, then maps nav 1 to profile, 2 to billboard, 3 to requests and 4
     * to for-me. Any other value only pops. demandId is not read here.
     */
    fun openNavFragment(nav:Int, demandId: String? = null){
            val fragmentManager = supportFragmentManager
            val backStackCount = fragmentManager.backStackEntryCount

            // popBackStack is asynchronous, so these pops run after this method returns, and the
            // tab selection below starts its own fragment change first.
            for (i in 0 until backStackCount) {
                supportFragmentManager.popBackStack()
            }
            when(nav) {
                1 -> bnServiceman.selectedItemId = R.id.action_serviceman_profile
                2 -> bnServiceman.selectedItemId = R.id.action_serviceman_billboard
                3 -> bnServiceman.selectedItemId = R.id.action_serviceman_requests
                4 -> bnServiceman.selectedItemId = R.id.action_serviceman_for_me
        }
    }

    /**
     * Updates the requests tab badge and the launcher icon count; any value of 0 or less sets both
     * to 0. setNotificationBadge writes the same launcher count, so the most recent call of the
     * two decides it.
     */
    fun setBadge(badgeValue:Int) {
        if (badgeValue > 0) {
            badge!!.setBadgeNumber(badgeValue)
            ShortcutBadger.applyCount(this, badgeValue)
        } else {
            badge!!.setBadgeNumber(0)
            ShortcutBadger.applyCount(this, 0)
        }
    }
    /**
     * Returns 0 when the badge was never created.
     */
    fun getBadgeValue():Int {
        return badge?.badgeNumber?:0
    }

    fun setNotificationBadge(badgeValue:Int) {
        if (badgeValue > 0) {
            badgeSpecialToMe!!.setBadgeNumber(badgeValue)
            ShortcutBadger.applyCount(this, badgeValue)
        } else {
            badgeSpecialToMe!!.setBadgeNumber(0)
            ShortcutBadger.applyCount(this, 0)
        }
    }
    fun getNotificationBadgeValue():Int{
        return badgeSpecialToMe?.badgeNumber?:0
    }


    /**
     * Fetches the outstanding contracts and, if there are any, fetches the current contracts. Each
     * current contract whose contractId matches an outstanding one gets its own
     * SignupAgreementDialog. Closing a dialog after accepting sends the approval; closing it
     * without accepting ends the process.
     */
    fun checkAgreements(){
        servicemanMainPageController?.checkLatestContract(object : IDataListener<CheckContractsResponse>{
            override fun onDataLoaded(data: CheckContractsResponse) {
                var remainingContracts = data.contracts
                remainingContractsCount = remainingContracts.size
                if (data.contracts.size!=0){
                    servicemanMainPageController?.getAgreements(object : IDataListener<CurrentContracts>{
                      override fun onDataLoaded(dataAgreements: CurrentContracts) {
                          // Each matching pair opens a separate dialog with a one-item list, so
                          // several matches put several dialogs on screen at once.
                          dataAgreements.currentContracts.forEach { c1 -> remainingContracts.forEach{ c2 ->
                              if (c2.contractId == c1.contractId) {
                                  var`object` = ArrayList<Contract>()
                                  `object`.add(c1)
                                  val signupAgreementDialog = SignupAgreementDialog(this@ServicemanMainPageActivity , this@ServicemanMainPageActivity, "from_splash_or_login", `object`)
                                  signupAgreementDialog.show()
                                  // The cancel listener is where the dialog's result is handled,
                                  // whether the contract was accepted or not.
                                  signupAgreementDialog.setOnCancelListener(object : DialogInterface.OnCancelListener{
                                      override fun onCancel(dialog: DialogInterface?) {
                                          if (signupAgreementDialog.isAccepted()){
                                              // Saves the id the dialog reports as the latest
                                              // contract; a false result shows a failure toast and
                                              // leaves remainingContractsCount unchanged.
                                              servicemanMainPageController?.saveLatestContractApprove(signupAgreementDialog.getLatestContractId(), object : IDataListener<Boolean> {
                                                  override fun onDataLoaded(data: Boolean) {
                                                      if (data){
                                                          remainingContractsCount--
                                                      }
                                                      else{
                                                          servicemanMainPageController?.showFailToast("İşlem başarısız!")
                                                      }
                                                  }
                                              })
                                          }
                                          else{
                                           // Declining ends the whole process with exit status 0,
                                           // so the app cannot be used until the contract is
                                           // accepted.
                                           System.exit(0)
                                          }
                                      }
                                  })
                              }
                          }
                          }
                        }
                    })
                }
            }
        })
    }


}
