/*
 * Hosts the customer side of the app around a bottom navigation bar. Every item selection, whether
 * tapped or set in code, passes through onNavigationItemSelected, which clears the content
 * container and shows the matching screen; for guest users it opens a warning or login screen
 * instead. Pending deep links become tab selections, sometimes with a chat or notification screen
 * pushed on top, both at creation and on every resume. On the first resume of a signed-in user the
 * profile is loaded to fill the message and notification badges, and a server-configured survey
 * popup may be offered. At creation, signed-in users must accept each pending contract in its own
 * dialog, or the process exits.
 */
package com.obsalin.activity.CustomerMainPageActivity

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.fragment.app.Fragment

import com.dengage.sdk.DengageManager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.obsalin.AppcentApplication
import com.obsalin.R
import com.obsalin.activity.BaseActivity
import com.obsalin.activity.GuestWarningActivity.GuestWarningActivity
import com.obsalin.activity.LoginActivity.LoginActivity
import com.obsalin.activity.WebViewActivity
import com.obsalin.dialog.InfoDialog.InfoDialog
import com.obsalin.dialog.SignupAgreementDialog.SignupAgreementDialog
import com.obsalin.fragment.customer.createDemandNew.DemandDetailModel
import com.obsalin.fragment.customer.demand.DemandListFragment.DemandListFragment
import com.obsalin.fragment.customer.message.CustomerMessageFragment
import com.obsalin.fragment.customer.message.customerChat.CustomerChatFragment
import com.obsalin.fragment.customer.profile.notification.CustomerNotificationFragment
import com.obsalin.helper.AppConfigSingleton
import com.obsalin.helper.NavigationHelper
import com.obsalin.helper.ServiceHelper
import com.obsalin.model.CheckContractsResponse
import com.obsalin.model.City
import com.obsalin.model.Contract
import com.obsalin.model.ContractResult
import com.obsalin.model.CurrentContracts
import com.obsalin.model.CustomerProfile
import com.obsalin.model.ServiceGroup
import com.obsalin.utils.CustomerGPSTracker
import com.obsalin.utils.DeepLink
import com.obsalin.utils.DeepLinkManager
import com.obsalin.utils.IDataListener

import java.text.SimpleDateFormat
import java.util.Date

import me.leolin.shortcutbadger.ShortcutBadger

import q.rorbin.badgeview.Badge
import q.rorbin.badgeview.QBadgeView

/**
 * Acts as its own bottom navigation listener, so tab changes made in code through selectedItemId
 * reach onNavigationItemSelected just like taps.
 */
class CustomerMainPageActivity : BaseActivity(), BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * Count badge on the message tab, created once in onCreateFinished; setBadge needs it to
     * exist.
     */
    var badge: Badge? = null
    /**
     * Count badge on the profile tab, created in setNotificationBadgeView; setNotificationBadge
     * needs it to exist.
     */
    var badgeProfile: Badge? = null
    /**
     * Set to the number of pending contracts reported by checkLatestContract and lowered by one
     * for each approval the server confirms.
     */
    var remainingContractsCount = 0

    /**
     * Built when the activity object is constructed and handles the profile and contract requests
     * made below.
     */
    var customerMainPageController = CustomerMainPageController(this)
    /**
     * Limits the profile fetch and survey check in onResume to the first resume of a signed-in
     * user; for guests it stays true.
     */
    var isFirst = true



    override fun getContentViewId(): Int
        = R.layout.activity_customer_main_page

    /**
     * Maps the model returned by DeepLinkManager onto a tab through selectedItemId, which runs
     * onNavigationItemSelected. A deep link for any other user type, or of an unlisted type, falls
     * back to the search tab.
     */
    private fun deepLink() {
        val deepLinkModel = DeepLinkManager.shared.perform()
        if (deepLinkModel != null) {
            when (deepLinkModel.userType) {
                DeepLink.DUserType.customer -> {
                    when (deepLinkModel.type) {
                        DeepLink.DType.profile -> {
                            val navigationView: BottomNavigationView = findViewById(R.id.bnCustomer)
                            navigationView.selectedItemId = R.id.action_customer_profile
                        }
                        DeepLink.DType.servicemanGuide -> {
                            val navigationView: BottomNavigationView = findViewById(R.id.bnCustomer)
                            navigationView.selectedItemId = R.id.action_customer_serviceman_guide
                        }
                        DeepLink.DType.search -> {
                            val navigationView: BottomNavigationView = findViewById(R.id.bnCustomer)
                            navigationView.selectedItemId = R.id.action_customer_search_serviceman
                        }
                        DeepLink.DType.demandscards -> {
                            val navigationView: BottomNavigationView = findViewById(R.id.bnCustomer)
                            navigationView.selectedItemId = R.id.action_customer_demand

                            deepLinkModel.value?.let {
                                // Opens the chat for the demand card id in the link, pushed on the
                                // back stack above the demand list.
                                NavigationHelper.addFragmentWithBackStack(this.supportFragmentManager, CustomerChatFragment.newInstance(messageID = null, demandCardId = deepLinkModel.value, servicemanId = null))
                            }
                        }
                        DeepLink.DType.messages -> {
                            val navigationView: BottomNavigationView = findViewById(R.id.bnCustomer)
                            navigationView.selectedItemId = R.id.action_customer_message
                            // a non-numeric value is a chat room guid
                            deepLinkModel.value?.let {
                                // The parse only sorts the value. A numeric value leaves the user
                                // on the message list, while a value that toInt rejects, for
                                // example "ab12", lands in the catch and opens that chat room. An
                                // empty value does neither.
                                try {
                                    if (it.isNotEmpty()) {
                                        it.toInt()
                                    }
                                } catch (e: Exception) {
                                    NavigationHelper.addFragmentWithBackStack(this.supportFragmentManager, CustomerChatFragment.newInstance(messageID = deepLinkModel.value, demandCardId = null, servicemanId = null))
                                }
                            }
                        }
                        DeepLink.DType.notification -> {
                            val navigationView: BottomNavigationView = findViewById(R.id.bnCustomer)
                            navigationView.selectedItemId = R.id.action_customer_profile
                            // Chosen for a notification deep link: the profile tab is selected
                            // first, then the notification list is pushed on the back stack above
                            // it.
                            NavigationHelper.addFragmentWithBackStack(supportFragmentManager, CustomerNotificationFragment.newInstance())
                        }
                        else -> {
                            val navigationView: BottomNavigationView = findViewById(R.id.bnCustomer)
                            navigationView.selectedItemId = R.id.action_customer_search_serviceman
                        }
                    }
                }
                else -> {
                    val navigationView: BottomNavigationView = findViewById(R.id.bnCustomer)
                    navigationView.selectedItemId = R.id.action_customer_search_serviceman
                }
            }
        } else {
                // With no deep link, the search tab is selected only when no fragment is shown
                // yet. On a fresh start this makes it the default tab, and later resumes keep
                // whatever screen is open.
                val fragmentList: MutableList<Fragment> = supportFragmentManager.fragments
                if (fragmentList.isEmpty()) {
                    val navigationView: BottomNavigationView = findViewById(R.id.bnCustomer)
                    navigationView.selectedItemId = R.id.action_customer_search_serviceman
                }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so a deep link that arrives while the activity already exists is
        // still handled.
        deepLink()
        if (!AppcentApplication.clientPreferences.isCustomerGuest && isFirst) {
            getProfile()
            val dynamicDialog = AppConfigSingleton.getInstance().dynamicDialog
            if (dynamicDialog != null) {
                // Goes on only when the dialog has a non-empty id that differs from the id stored
                // after the user last pressed its positive button. This way a survey the user
                // already opened is not offered again.
                if (!(dynamicDialog.dialogId.isNullOrEmpty() || (dynamicDialog.dialogId == AppcentApplication.clientPreferences.dynamicDialogId))){
                    if (dynamicDialog.isEnableCs){
                        // a postponed survey is shown again only after 72 hours
                        var enableUpdateDateToUser = true
                        val nowDate = Date()
                        var convertedNowDate: Date
                        if (AppcentApplication.clientPreferences.dynamicDialogDate != "") {
                            // The pattern must match the one used to save the date in
                            // showSurveyPopup's negative button, or the stored string will not
                            // parse back.
                            convertedNowDate = SimpleDateFormat("dd/M/yyyy HH:mm:ss").parse(AppcentApplication.clientPreferences.dynamicDialogDate)
                        } else {
                            convertedNowDate = Date()
                            enableUpdateDateToUser = false
                        }
                        // The millisecond difference is divided by 3,600,000 into whole hours,
                        // with truncation. A postponement 73 hours ago shows the popup again,
                        // while one 72.9 hours ago gives 72, which is not above 72. With no saved
                        // date, the first check alone shows the popup.
                        val diff = nowDate.time - convertedNowDate.time
                        if ((!enableUpdateDateToUser) || (diff / (60 * 60 * 1000)) > 72) {
                            showSurveyPopup(dynamicDialog.dialogTitle, dynamicDialog.positiveButton, dynamicDialog.dialogUrl, dynamicDialog.pageTitle, dynamicDialog.dialogId)
                        }
                    }
                }
            }
            isFirst = false
        }
    }

    /**
     * Clears the stored service position, sorting method and guide location. The guide tab then
     * relies on the user location until a new guide location is set.
     */
    override fun onCreateFinished(savedInstanceState: Bundle?) {
        AppcentApplication.clientPreferences.run {
            selectedServicePosition = 0
            selectedSortingMethod = 4
            guideLocation = null
        }
        AppcentApplication.gpsTracker = CustomerGPSTracker(this)
        // Must run before deepLink: a tab selected in code only opens a screen if the listener is
        // already attached.
        initListeners()
        if (!AppcentApplication.clientPreferences.isCustomerGuest) {
            // Only signed-in users are asked to accept pending contracts; guests skip the check.
            checkAgreements()
        }
        deepLink()
        setNotificationBadgeView()
        // Both requests use listeners that ignore the loaded list.
        getServiceCall()
        getCitiesCall()

        // The message badge is bound to the tab's item view, which is looked up by its menu id. If
        // the view is not found, badge stays null.
        if (badge == null && findViewById<BottomNavigationView>(R.id.bnCustomer) != null) {
            val v = findViewById<View>(R.id.action_customer_message)
            if (v != null) {
                badge = QBadgeView(this)
                        .bindTarget(v)
                        .setBadgeGravity(Gravity.END or Gravity.TOP)
                        .setGravityOffset(10F, 0F, true)
                badge!!.setBadgeBackgroundColor(0xFFF57C00.toInt())
            }
        }
    }

    private fun setNotificationBadgeView() {
        // Mirrors the message badge setup, but for the profile tab. The badge is built only once,
        // while badgeProfile is still null.
        if (badgeProfile == null && findViewById<BottomNavigationView>(R.id.bnCustomer) != null) {
            val profileBottomMenu = findViewById<View>(R.id.action_customer_profile)
            if (profileBottomMenu != null) {
                badgeProfile = QBadgeView(this)
                        .bindTarget(profileBottomMenu)
                        .setBadgeGravity(Gravity.END or Gravity.TOP)
                        .setGravityOffset(13F, 0F, true)
                badgeProfile!!.setBadgeBackgroundColor(0xFFF57C00.toInt())
            }
        }
    }

    /**
     * Registers this activity for bottom navigation selections. selectedItemId changes made before
     * this call would open no screen.
     */
    override fun initListeners() {
        val navigation = findViewById<BottomNavigationView>(R.id.bnCustomer)
        navigation.setOnNavigationItemSelectedListener(this)
    }

    /*
    for the demand and message items a guest user is sent to the guest warning activity,
    for the profile item to the login activity; otherwise the matching fragment is shown
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Runs on every tab selection, including the ones that redirect a guest.
        DemandDetailModel.getNewInstance().destroy()
        Log.i("LOG MESSAGE", item.itemId.toString())
        val itemId = item.itemId
        when (itemId) {
            R.id.action_customer_demand -> { // go to the demands page
                if (AppcentApplication.clientPreferences.isCustomerGuest) { // if user is guest open warning activity
                    val guestWarning = Intent(this, GuestWarningActivity::class.java)
                    guestWarning.putExtra("operationTag", resources.getString(R.string.from_requests))
                    startActivity(guestWarning)
                    // Returning false keeps the previously selected tab highlighted, because the
                    // guest is sent to another activity instead.
                    return false
                }
                showDemanFragment()
            }
            R.id.action_customer_message -> { // go to the message page
                if (AppcentApplication.clientPreferences.isCustomerGuest) {
                    val guestWarning = Intent(this, GuestWarningActivity::class.java)
                    // The message tab sends guests to the warning screen with the same tag string
                    // as the demand tab.
                    guestWarning.putExtra("operationTag", resources.getString(R.string.from_requests))
                    startActivity(guestWarning)
                    return false
                }
                showMessageFragment()
            }
            R.id.action_customer_profile -> {// go to the profile page
                if (AppcentApplication.clientPreferences.isCustomerGuest) {
                    val startLoginPage = Intent(this, LoginActivity::class.java)
                    // Passes the stored customer flag and marks the login as started from the
                    // profile tab.
                    startLoginPage.putExtra("isCustomer", AppcentApplication.clientPreferences.isCustomer)
                    startLoginPage.putExtra("isFromCustomerProfile", true)
                    startActivity(startLoginPage)
                    return false
                }
                showProfileFragment()
            }
            R.id.action_customer_search_serviceman ->   // go to the serviceman search page
                showSearchServicemanFragment()
            R.id.action_customer_serviceman_guide ->   // go to the serviceman guide page
                showServicemanGuideLocationFragment()
        }
        // True marks the tapped item as selected; an id not listed above is still selected but
        // changes no screen.
        return true
    }


    private fun showMessageFragment() {
        removeAllFragments()
        NavigationHelper.replaceFragment(supportFragmentManager, CustomerMessageFragment.newInstance())
    }

    /**
     * Builds a popup that cannot be closed by touching outside it. The positive button stores
     * dialogId so onResume will not offer this dialog again, then opens the url in
     * WebViewActivity. The negative button instead stores the current time, which postpones the
     * popup by the 72-hour rule in onResume.
     */
    private fun showSurveyPopup(title: String, positiveButton: String, url: String, pageTitle: String, dialogId: String) {
        val builder =  InfoDialog.Builder(this)
        builder.setImage(R.drawable.ic_dynamic_dialog)
        builder.setCancelableOnOutsideTouch(false)
        builder.setTitle(title)
        builder.setTitleGravity(Gravity.CENTER)
        builder.setPositiveButtonText(positiveButton) {
            AppcentApplication.clientPreferences.dynamicDialogId = dialogId
            val intent = Intent(this, WebViewActivity::class.java).apply {
                putExtra("title", pageTitle)
                putExtra("url", url)
            }
            startActivity(intent)
            builder.dismiss()
        }
        builder.setNegativeButtonText("DAHA SONRA") {
            val saveDate = Date()
            val saveDateString = SimpleDateFormat("dd/M/yyyy HH:mm:ss").format(saveDate)
            AppcentApplication.clientPreferences.dynamicDialogDate = saveDateString
            builder.dismiss()
        }
        builder.show()
    }

    override fun onBackPressed() {
        // Any pushed screen, such as a chat opened from a deep link, is popped at once before the
        // exit dialog is considered.
        if (supportFragmentManager.backStackEntryCount > 0) {
            supportFragmentManager.popBackStackImmediate()
        } else {
            // Only the positive button runs the superclass back action, which leaves the activity;
            // the negative button only closes the dialog.
            val dialogClickListener = DialogInterface.OnClickListener { dialog, which ->
                when (which) {
                    DialogInterface.BUTTON_POSITIVE -> super@CustomerMainPageActivity.onBackPressed()
                    DialogInterface.BUTTON_NEGATIVE -> dialog.dismiss()
                }
            }
            val builder = AlertDialog.Builder(this)
            builder.setMessage("Uygulamadan çıkmak istediğinize emin misiniz?")
                    .setPositiveButton("Evet", dialogClickListener)
                    .setNegativeButton("Hayır", dialogClickListener).show()
        }
    }

    /**
     * GONE also frees the bar's space in the layout, unlike INVISIBLE.
     */
    fun setBottomNavigationBar(show: Boolean) {
        val bottomNavigationLayout = findViewById<LinearLayout>(R.id.llBottomNavigation)
        if (show)
            bottomNavigationLayout.visibility = View.VISIBLE
        else
            bottomNavigationLayout.visibility = View.GONE
    }

    // open fragment from somewhere with backstack clear
    fun openNavFragment(nav: Int) {
        // One popBackStack call is queued per back stack entry, which empties the stack before the
        // new tab is selected.
        var backStackCount = 0
        backStackCount = supportFragmentManager.backStackEntryCount
        for (i in 0 until backStackCount) {
            supportFragmentManager.popBackStack()
        }
        // Codes 1 to 5 map to the profile, guide, search, demand and message tabs. Any other value
        // only clears the back stack.
        when (nav) {
            1 -> {
                val navigationView = findViewById<BottomNavigationView>(R.id.bnCustomer)
                navigationView.selectedItemId = R.id.action_customer_profile
            }
            2 -> {
                val navigationView = findViewById<BottomNavigationView>(R.id.bnCustomer)
                navigationView.selectedItemId = R.id.action_customer_serviceman_guide
            }
            3 -> {
                val navigationView = findViewById<BottomNavigationView>(R.id.bnCustomer)
                navigationView.selectedItemId = R.id.action_customer_search_serviceman
            }
            4 -> {
                val navigationView = findViewById<BottomNavigationView>(R.id.bnCustomer)
                navigationView.selectedItemId = R.id.action_customer_demand
            }
            5 -> {
                val navigationView = findViewById<BottomNavigationView>(R.id.bnCustomer)
                navigationView.selectedItemId = R.id.action_customer_message
            }
        }
    }

    private fun showProfileFragment() {
        removeAllFragments()
        NavigationHelper.startCustomerProfileFragment(supportFragmentManager)
    }

    /**
     * Either a guide location or a user location is enough to open the guide. With neither, the
     * user is first asked for a location.
     */
    private fun showServicemanGuideLocationFragment() {
        removeAllFragments()
        if (AppcentApplication.clientPreferences.guideLocation != null) {
            NavigationHelper.startServicemanGuideFragment(supportFragmentManager)
        } else if (AppcentApplication.clientPreferences.userLocation != null) {
            NavigationHelper.startServicemanGuideFragment(supportFragmentManager)
        } else {
            NavigationHelper.startServicemanGuideLocationFragment(supportFragmentManager)
        }
    }

    private fun showSearchServicemanFragment() {
        removeAllFragments()
        NavigationHelper.startSearchServicemanFragment(supportFragmentManager)
    }

    private fun showDemanFragment() {
        removeAllFragments()
        NavigationHelper.replaceFragment(supportFragmentManager, DemandListFragment.newInstance())
    }

    /**
     * Each shown fragment is removed in its own transaction, and one back stack entry is popped
     * per fragment. Afterwards every view left in flContent is cleared, so the next screen starts
     * from an empty container.
     */
    private fun removeAllFragments() {
        for (fragment in supportFragmentManager.fragments) {
            supportFragmentManager.beginTransaction().remove(fragment).commit()
            supportFragmentManager.popBackStack()
        }
        val linearLayout = findViewById<FrameLayout>(R.id.flContent)
        linearLayout.removeAllViews()
    }

    /**
     * The false argument is passed through to ServiceHelper unchanged; the loaded data is not used
     * here.
     */
    private fun getServiceCall() {
        ServiceHelper.getServices(this, false, object : IDataListener<List<ServiceGroup>> {
            override fun onDataLoaded(data: List<ServiceGroup>) {}
        })
    }

    private fun getCitiesCall() {
        ServiceHelper.getCities(this, false, object : IDataListener<List<City>> {
            override fun onDataLoaded(data: List<City>) {}
        })
    }

    /**********************************
     * Method of Setting Notification *
     *********************************/
    fun setBadge(badgeValue: Int) {
        // Zero and negative values both reset the badge to 0. The launcher icon count is shared
        // with setNotificationBadge, so the icon shows whichever of the two was set last.
        if (badgeValue > 0) {
            badge!!.setBadgeNumber(badgeValue)
            ShortcutBadger.applyCount(this, badgeValue)
        } else {
            badge!!.setBadgeNumber(0)
            ShortcutBadger.applyCount(this, 0)
        }
    }

    /**
     * Same rule as setBadge, but for the profile tab badge.
     */
    fun setNotificationBadge(badgeValue: Int) {
        if (badgeValue > 0) {
            badgeProfile!!.setBadgeNumber(badgeValue)
            ShortcutBadger.applyCount(this, badgeValue)
        } else {
            badgeProfile!!.setBadgeNumber(0)
            ShortcutBadger.applyCount(this, 0)
        }
    }

    /** Property form of getNotificationBadgeValue(), for the callers that read it so. */
    val notificationBadgeValue: Int @JvmName("notificationBadgeValue") get() = getNotificationBadgeValue()

    /**
     * Returns 0 when the profile badge was never created.
     */
    fun getNotificationBadgeValue():Int{
        if (badgeProfile != null){
            return badgeProfile!!.badgeNumber
        }
        return 0
    }

    /**
     * getProfile first calls setBadge and then setNotificationBadge. For example, with 3 unread
     * messages and 5 notifications, the tabs show 3 and 5 and the launcher icon ends at 5.
     */
    fun getProfile() {
        if (customerMainPageController != null) {
            customerMainPageController.getProfile(object : IDataListener<CustomerProfile> {
                override fun onDataLoaded(data: CustomerProfile) {
                    // Sets the profile guid as the DengageManager contact key for this device.
                    DengageManager.getInstance(applicationContext).setContactKey(data.profile.guid)
                    val count = data.profile?.unReadMessageCount?.toInt()
                    if (count != null) {
                        setBadge(count)
                    }
                    val notificationCount = data.unReadNotificationCount?.toInt()
                    // Only signed-in users get the notification count, even when the response
                    // carries one.
                    if (notificationCount != null && !AppcentApplication.clientPreferences.isCustomerGuest)
                        setNotificationBadge(notificationCount)
                }
            })
        }
    }
    fun checkAgreements(){
        customerMainPageController.checkLatestContract(object : IDataListener<CheckContractsResponse> {
            override fun onDataLoaded(data: CheckContractsResponse) {
                val listOfContractResult: MutableList<ContractResult> = data.contracts
                // The count is stored before the second request. An empty list ends the flow
                // without fetching the current contracts.
                remainingContractsCount = listOfContractResult.size
                if (data.contracts.size != 0)
                    customerMainPageController.getAgreements(object : IDataListener<CurrentContracts> {
                        override fun onDataLoaded(data: CurrentContracts) {
                            // Each current contract whose id matches a pending id gets its own
                            // dialog holding just that contract. If a pending id is listed twice,
                            // that contract's dialog is shown twice.
                            for (item in data.currentContracts) {
                                for (e in listOfContractResult) {
                                    if (e.contractId == item.contractId) {
                                        val contractList: MutableList<Contract> = ArrayList()
                                        contractList.add(item)
                                        val signupAgreementDialog = SignupAgreementDialog(
                                                this@CustomerMainPageActivity,
                                                this@CustomerMainPageActivity,
                                                "from_splash_or_login",
                                                contractList)
                                        signupAgreementDialog.show()
                                        // closing the dialog without accepting quits the app
                                        signupAgreementDialog.setOnCancelListener {
                                            if (signupAgreementDialog.isAccepted()) {
                                                // The id reported by the dialog is approved on the
                                                // server. A true reply lowers the remaining count,
                                                // while a false reply only shows a failure toast.
                                                customerMainPageController.saveLatestContractApprove(
                                                        signupAgreementDialog.getLatestContractId(),
                                                        object : IDataListener<Boolean> {
                                                            override fun onDataLoaded(data: Boolean) {
                                                                if (data) {
                                                                    remainingContractsCount -= 1
                                                                } else {
                                                                    customerMainPageController.showFailToast("İşlem başarısız!")
                                                                }
                                                            }
                                                        })
                                            } else {
                                                // Closing the dialog without accepting ends the
                                                // whole process at once.
                                                System.exit(0)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    })
            }
        })
    }
}
