/*
 * Checks a serviceman's card status each time the screen resumes and, from the answer, shows an
 * activation info panel, shows a card confirmation dialog, or keeps the root hidden. Control runs
 * from onResume to the situation search, which sets the situation type, visibility flags and, for
 * Usta cards, tokens, and then always chains into the info text request that picks titles and
 * buttons by message type. Click handlers either open the survey, reset the session, or load
 * nearby stores. The survey result is stored in surveyAnswered and only affects the dialog title
 * on the next status check.
 */
package com.obsalin.activity.ServicemanActivationActivity

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.obsalin.AppcentApplication
import com.obsalin.R
import com.obsalin.activity.BaseActivity
import com.obsalin.activity.ProfileSelectionActivity.ProfileSelectionActivity
import com.obsalin.activity.ServicemanMainPageActivity.ServicemanMainPageActivity
import com.obsalin.activity.SurveyActivity.SurveyActivity
import com.obsalin.dialog.InfoDialog.InfoDialog
import com.obsalin.helper.LogFirebaseEvent
import com.obsalin.helper.NavigationHelper
import com.obsalin.model.ServicemanInfoText
import com.obsalin.model.ServicemanSituationSearchResponse
import com.obsalin.model.store.Store
import com.obsalin.model.store.StoreListItem
import com.obsalin.model.store.StoreResponse
import com.obsalin.model.store.StoresDataTransfer
import com.obsalin.utils.Constant
import com.obsalin.utils.IDataListener

import kotlinx.android.synthetic.main.activity_serviceman_activation.*

class ServicemanActivationActivity : BaseActivity(), View.OnClickListener {

    // Created in onCreate, before the first onResume uses it, so every load below can rely on it
    // being initialised.
    private lateinit var servicemanActivationController: ServicemanActivationController
    // Last info text loaded; onClick reads its messageType, so while it is still null the form
    // button resets the session instead of opening the survey.
    private var servicemanInfoText: ServicemanInfoText? = null
    // Sent to the info text request; only situation 1 sets it to true, and no shown path sets it
    // back to false.
    private var isCommercialCard = false
    // One of "hasTicariCard", "hasUstaCard" or "nonAnyCard"; callInfoText compares against
    // "hasTicariCard" to swap the form button for the near shops link.
    private var servicemanSituationType = "nonAnyCard"

    private var isPermissionRequested = false
    // "-1" marks an unknown city; categorizeStoresAndNavigateToStoresPage compares it with city
    // codes to pick the start page.
    var currentCityId = "-1"
    private var storeResponse: StoreResponse? = null
    // Stores grouped by city, rebuilt from scratch on each categorize call.
    private val categorizedStores = mutableListOf<StoreListItem>()

    // Set from the survey result; chooses between the two dialog titles when the status check
    // returns an Usta card.
    private var surveyAnswered = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        servicemanActivationController = ServicemanActivationController(this)

        val bundle = intent.extras
        bundle?.let {
            // getString already falls back to "nonAnyCard" when the key is missing; the elvis also
            // covers a key stored with a null value.
            servicemanSituationType = it.getString("servicemanSituationType", "nonAnyCard") ?: "nonAnyCard"
        }

        // Hidden until the status check decides which layout applies, so the panel is not shown
        // for users who get the dialog instead.
        rlRoot.visibility = View.GONE
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning from the survey re-checks status with the
        // surveyAnswered value set in onActivityResult, which Android delivers before onResume.
        callServicemanSituationSearch()
    }

    private fun setUI(){
        when (servicemanSituationType) {
            "hasTicariCard" -> {
                rlRoot.visibility = View.VISIBLE
                isCommercialCard = true
                llOrLayout.visibility = View.GONE
                cvOpenFormButton.visibility = View.GONE
            }
            "hasUstaCard" -> {
                rlRoot.visibility = View.GONE
            }
            else -> {
                rlRoot.visibility = View.VISIBLE
            }
        }
        callInfoText()
    }

    private fun callServicemanSituationSearch() {
        // The query is keyed by the phone number kept in the client preferences.
        servicemanActivationController.getServicemanSituationSearch(AppcentApplication.clientPreferences.phoneNumber,
            object : IDataListener<ServicemanSituationSearchResponse> {
                override fun onDataLoaded(data: ServicemanSituationSearchResponse) {
                    when (data.servicemanSituation) {
                        // Commercial card: the panel stays visible but the "or" divider and form
                        // button go away, and the commercial flag changes which info text is
                        // fetched.
                        1 -> {
                            servicemanSituationType = "hasTicariCard"
                            rlRoot.visibility = View.VISIBLE
                            isCommercialCard = true
                            llOrLayout.visibility = View.GONE
                            cvOpenFormButton.visibility = View.GONE
                        }
                        // Tokens are saved before the dialog opens, because the dialog's only
                        // button jumps straight to the main page in a new task.
                        2 -> {
                            servicemanSituationType = "hasUstaCard"
                            rlRoot.visibility = View.GONE
                            AppcentApplication.clientPreferences.nextToken = data.nextToken
                            AppcentApplication.clientPreferences.refreshToken = data.refreshToken
                            showCardDialog(surveyAnswered)
                        }
                        else -> {
                            servicemanSituationType = "nonAnyCard"
                            rlRoot.visibility = View.VISIBLE
                        }
                    }
                    // Info text is requested for every outcome, even case 2 where the root stays
                    // hidden.
                    callInfoText()
                }
            })
    }

    override fun initListeners() {
        // Only these two views are wired here; onClick dispatches on their ids.
        cvOpenFormButton.setOnClickListener(this)
        tvTutorialOpenNearShops.setOnClickListener(this)
    }

    fun callInfoText() {
        servicemanActivationController.getServicemanInfoText(
            isCommercialCard,
            object : IDataListener<ServicemanInfoText> {
                override fun onDataLoaded(data: ServicemanInfoText) {
                    servicemanInfoText = data
                    data?.let {
                        tvTutorialTitle.text = "Üyelik Doğrulama"
                        tvTutorialSubTitle.text = data.content
                        tvTutorialSubTitle.visibility = View.VISIBLE
                        tvTutorialOpenNearShops.visibility = View.GONE
                        // Types 1 and 2 keep the form button unless the user has a commercial
                        // card, in which case the near shops link replaces it; types 3 and 4 hide
                        // the form button in every case; any other type keeps only the default
                        // title and content with the link hidden.
                        when (data.messageType) {
                            1 -> {
                                cvComplatedPreRegister.visibility = View.VISIBLE
                                tvTutorialTitle.text = "Üyelik Doğrulama"
                                tvOpenFormButton.text = "Online Kayıt Formu İle Üyeliğinizi Tamamlayın"
                                llOrLayout.visibility = View.GONE
                                rlCallCenterButton.visibility = View.GONE
                                if (servicemanSituationType == "hasTicariCard"){
                                    tvOpenFormButton.visibility = View.GONE
                                    tvTutorialOpenNearShops.visibility = View.VISIBLE
                                }
                            }
                            2 -> {
                                cvComplatedPreRegister.visibility = View.GONE
                                tvTutorialTitle.text = "Üyelik Doğrulama\nZaman Aşımı"
                                tvOpenFormButton.text = "Tekrar Ön Kayıt Oluştur"
                                llOrLayout.visibility = View.GONE
                                rlCallCenterButton.visibility = View.GONE
                                if (servicemanSituationType == "hasTicariCard"){
                                    tvOpenFormButton.visibility = View.GONE
                                    tvTutorialOpenNearShops.visibility = View.VISIBLE
                                }
                            }
                            3 -> {
                                cvComplatedPreRegister.visibility = View.GONE
                                tvTutorialTitle.text = "Doğrulama Yapılamadı"
                                tvOpenFormButton.visibility = View.GONE
                                llOrLayout.visibility = View.GONE
                                rlCallCenterButton.visibility = View.GONE
                                tvTutorialOpenNearShops.visibility = View.VISIBLE

                            }
                            4 -> {
                                cvComplatedPreRegister.visibility = View.GONE
                                tvTutorialTitle.text = "Doğrulama Yapılamadı"
                                tvOpenFormButton.visibility = View.GONE
                                llOrLayout.visibility = View.GONE
                                rlCallCenterButton.visibility = View.GONE
                                tvTutorialOpenNearShops.visibility = View.VISIBLE
                            }
                        }
                    }
                }
            }
        )
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.cvOpenFormButton -> {
                // Only message type 1 opens the survey, with request code 657; every other type,
                // or no info text yet, logs the user out through goToMain.
                if (servicemanInfoText?.messageType == 1){
                    startActivityForResult(Intent(this, SurveyActivity::class.java), 657)
                }else{
                    goToMain()
                }
            }
            R.id.tvTutorialOpenNearShops -> {
                LogFirebaseEvent("Hm_Start_SignUp_Check_Map")
                // Stores are fetched again on each tap and passed straight to the cities screen.
                servicemanActivationController.getNearKoctasStores(object : IDataListener<StoreResponse>{
                    override fun onDataLoaded(data: StoreResponse) {
                        NavigationHelper.startNearCitiesActivity(this@ServicemanActivationActivity, data)
                    }
                })
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The survey is expected to answer with result code 657; any other result code, or a
        // missing intent, leaves surveyAnswered unchanged.
        if (resultCode == 657 && data != null){
            surveyAnswered = data.getBooleanExtra("surveyAnswered", false)
        }
    }

    private fun getLocation(isNavigate: Boolean) {
        try {
            if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && !isPermissionRequested) {
                isPermissionRequested = true
                ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION), 665)
                return
            } else {
                servicemanActivationController.getLocation(object : IDataListener<String?> {
                    override fun onDataLoaded(data: String?) {
                        if (data != null) {
                            currentCityId = data
                        } else {
                            currentCityId = "-1"
                        }

                        if (isNavigate) {
                            if (storeResponse != null) {
                                if (currentCityId != "-1") {
                                    categorizeStoresAndNavigateToStoresPage(storeResponse!!.stores)
                                } else {
                                    NavigationHelper.startNearCitiesActivity(this@ServicemanActivationActivity, storeResponse!!)
                                }
                            } else {
                                servicemanActivationController.getNearKoctasStores(object: IDataListener<StoreResponse> {
                                    override fun onDataLoaded(data: StoreResponse) {
                                        if (currentCityId != "-1"){
                                            categorizeStoresAndNavigateToStoresPage(data.stores)
                                        }else{
                                            NavigationHelper.startNearCitiesActivity(this@ServicemanActivationActivity, data)
                                        }
                                    }
                                })
                            }
                        }
                    }
                })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun categorizeStoresAndNavigateToStoresPage(stores: List<Store>) {
        // Removing the list from itself empties it, so stores from an earlier call are not merged
        // in.
        categorizedStores.removeAll(categorizedStores)
        stores.forEach { store ->
            addToList(store)
        }

        // Codes are compared as strings, so "34" sorts before "6"; the index passed below refers
        // to this sorted order.
        categorizedStores.sortBy { it.city.code }

        // The first group whose code equals currentCityId opens the stores page at that index and
        // returns. If starting the page throws, the loop moves on to the next group.
        categorizedStores.forEachIndexed { index, cityStores ->
            if (currentCityId == cityStores.city.code) {
                try {
                    NavigationHelper.startNearStoresActivity(this, StoresDataTransfer(categorizedStores), index)
                    return
                } catch (e: Exception) {
                    // ignore
                }
            }
        }

        // Reached when no group matched the current city, or every matching launch failed; nothing
        // is opened when storeResponse is null.
        if (storeResponse != null) {
            NavigationHelper.startNearCitiesActivity(this, storeResponse!!)
        }
    }

    private fun addToList(store: Store) {
        // Linear search over the groups; the return inside the inline forEach leaves addToList
        // itself, so a store joins only the first matching group. For example, stores A(34),
        // B(06), C(34) build [34:[A,C], 06:[B]] before sorting.
        categorizedStores.forEach { storeListItem ->
            if (storeListItem.city.code == store.address.addressCity?.code) {
                storeListItem.cityStores.add(store)
                return
            }
        }

        val storeListItemList: MutableList<Store> = ArrayList()
        storeListItemList.add(store)

        // A store whose address has no city never gets a group and is dropped.
        store.address.addressCity?.let { categorizedStores.add(StoreListItem(it, storeListItemList)) }
    }

    fun goToMain() {
        // Clears the saved locations and preferences and marks the account inactive before
        // restarting at profile selection.
        AppcentApplication.clientPreferences.guideLocation = null
        AppcentApplication.clientPreferences.userLocation = null
        AppcentApplication.clientPreferences.accessToken = Constant.accessToken
        AppcentApplication.clientPreferences.clearAll()
        AppcentApplication.clientPreferences.accountActivated = false
        val intent = Intent(this, ProfileSelectionActivity::class.java)
        // Clearing the task removes this screen and everything below it from the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    private fun showCardDialog(isSurveyAnswer: Boolean) {
        val builder = InfoDialog.Builder(this)
        // The title changes depending on whether the survey was answered; the message and image
        // are the same in both cases.
        builder.setTitle(if (isSurveyAnswer) "Tebrikler!\nUstakart Avantajlarından\nFaydalanmaya Hak Kazandınız" else "Ustakart Kaydınız Yoluyla Obsalin Hesabınızı Doğruladık")
        builder.setMessage("Cep telefonu numaranız ile KOÇTAŞ Mağazalarında Ustakart avantajlarından faydalanabilirsiniz.")
        builder.setImage(R.drawable.iv_ustakart)
        builder.setTitleGravity(Gravity.CENTER)
        builder.setMessageGravity(Gravity.CENTER)
        // Both cancel paths are disabled, so the positive button is the only way out of the
        // dialog.
        builder.setCancelableOnOutsideTouch(false)
        builder.setCancelable(false)

        builder.setPositiveButtonText("Obsalin’i Kullanmaya Başla",
        View.OnClickListener {
            backToServicemanMainPage()
        })

        builder.show()
    }

    private fun backToServicemanMainPage(){
        val intent = Intent(this, ServicemanMainPageActivity::class.java)
        // Starts the main page in a fresh task, so the back button cannot return to the activation
        // screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }

    override fun getContentViewId(): Int {
        return R.layout.activity_serviceman_activation
    }

    override fun onCreateFinished(savedInstance: Bundle?) {}
}
