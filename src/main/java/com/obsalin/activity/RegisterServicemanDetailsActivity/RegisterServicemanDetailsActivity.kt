/*
 * Collects city, county, district and service categories for a Customer passed in by the intent,
 * then submits them as a serviceman sign-up. onCreateFinished reads the user, attaches listeners
 * and starts the location and service fetches. The three location spinners cascade: picking a city
 * rebuilds the county list, and picking a county clears the districts and fetches new ones. Each
 * list holds a placeholder row with id "-1" at index 0, and "-1" in the selected-id fields means
 * nothing is chosen. Service categories are picked in another activity, stored in
 * clientPreferences and re-read in onActivityResult. Continue validates every choice before
 * calling signup, and a true result moves on to code validation.
 */
package com.obsalin.activity.RegisterServicemanDetailsActivity

import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableString
import android.view.View
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import com.google.android.material.textfield.TextInputLayout
import com.obsalin.AppcentApplication
import com.obsalin.R
import com.obsalin.activity.BaseActivity
import com.obsalin.adapter.CityAdapter
import com.obsalin.adapter.CountyAdapter
import com.obsalin.adapter.DistrictAdapter
import com.obsalin.helper.LogFirebaseEvent
import com.obsalin.helper.NavigationHelper
import com.obsalin.model.City
import com.obsalin.model.County
import com.obsalin.model.Customer
import com.obsalin.model.District
import com.obsalin.model.Service
import com.obsalin.model.ServiceGroup
import com.obsalin.model.Serviceman
import com.obsalin.utils.CustomTypefaceSpan
import com.obsalin.utils.IDataListener
import com.obsalin.utils.StringTools

class RegisterServicemanDetailsActivity : BaseActivity(), View.OnClickListener,
    AdapterView.OnItemSelectedListener {
    /**
     * Set in onCreateFinished from the "user" extra. A missing extra throws at the !!, and an
     * extra that is not a Customer fails the cast.
     */
    private lateinit var user: Customer

    private val registerServicemanDetailsController =
        RegisterServicemanDetailsController(this)

    /**
     * Replaced as a whole by the getLocations response and copied into cityList after the
     * placeholder row.
     */
    var locationList: List<City> = ArrayList()
    var serviceList: List<Service> = ArrayList()

    //Selected values in Spinners
    private var selectedServices: List<String> = ArrayList()
    /**
     * "-1" matches the id of the placeholder row at index 0 of every spinner list, so both the
     * placeholder row and the initial state read as "not chosen" in onClick.
     */
    private var selectedCityId = "-1"
    private var selectedCountyId = "-1"
    private var selectedDistrictId = "-1"

    private var countySelectedPosition = 0

    //Spinner items lists
    private var cityList: MutableList<City> = ArrayList()
    /**
     * The same list object is cleared and refilled on every city pick, and a new CountyAdapter is
     * built over it each time.
     */
    private var countyList: MutableList<County> = ArrayList()
    /**
     * Replaced by the list received from getDistricts, not refilled in place like countyList.
     */
    private var districtList: MutableList<District> = ArrayList()
    override fun getContentViewId(): Int
        = R.layout.activity_register_serviceman_details

    override fun onCreateFinished(savedInstance: Bundle?) {
        user = intent.getParcelableExtra<Parcelable>("user")!! as Customer
        // Listeners are attached before any data arrives, so spinner selections reported once
        // adapters are set reach onItemSelected.
        initListeners()
        getLocationData()
        getServiceData()
    }

    override fun initListeners() {
        findViewById<AutoCompleteTextView>(R.id.etCity).setOnClickListener(this)
        findViewById<AutoCompleteTextView>(R.id.etCounty).setOnClickListener(this)
        findViewById<AutoCompleteTextView>(R.id.etDistrict).setOnClickListener(this)
        findViewById<AutoCompleteTextView>(R.id.etServiceCategories)
            .setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llBack).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlContinue).setOnClickListener(this)

        // spinner listeners
        findViewById<Spinner?>(R.id.spCity)?.setOnItemSelectedListener(this)
        findViewById<Spinner?>(R.id.spCounties)?.setOnItemSelectedListener(this)
        findViewById<Spinner?>(R.id.spDistrict)?.setOnItemSelectedListener(this)
    }

    /**
     * Opens the location spinners, the service selection, goes back or submits the registration
     */
    override fun onClick(view: View?) {
        // A null view throws here. Ids not listed below are ignored.
        when (view!!.id) {
            R.id.etCity -> findViewById<Spinner>(R.id.spCity).performClick()
            // The county spinner opens only after a real city is chosen. Otherwise a warning toast
            // is shown and no state changes.
            R.id.etCounty -> if (selectedCityId != "-1") {
                findViewById<Spinner>(R.id.spCounties).performClick()
            } else {
                registerServicemanDetailsController.showWarningToast("Lütfen il seçiniz.")
            }
            // The district spinner needs both a city and a county chosen.
            R.id.etDistrict -> if (selectedCityId != "-1" && selectedCountyId != "-1") {
                findViewById<Spinner>(R.id.spDistrict).performClick()
            } else {
                registerServicemanDetailsController.showWarningToast("Lütfen il ve ilçe seçiniz.")
            }
            // The chosen categories are not returned directly. They come back through
            // clientPreferences when onActivityResult calls updateSelectedCategories.
            R.id.etServiceCategories -> NavigationHelper.startRegisterServicemanServiceSelectionActivity(
                this
            )
            R.id.llBack -> finish()
            // The checks run in order (city, county, district, services), and the first one that
            // fails shows its toast and returns, so only one message appears. For example, with a
            // city set and county still "-1", only "İlçe seçiniz." is shown.
            R.id.rlContinue -> {
                if (selectedCityId == "-1") {
                    registerServicemanDetailsController.showFailToast("İl seçiniz.")
                    return
                }
                if (selectedCountyId == "-1") {
                    registerServicemanDetailsController.showFailToast("İlçe seçiniz.")
                    return
                }
                if (selectedDistrictId == "-1") {
                    registerServicemanDetailsController.showFailToast("Mahalle seçiniz.")
                    return
                }
                if (selectedServices.size == 0) {
                    registerServicemanDetailsController
                        .showFailToast("En az bir hizmet kategorisi seçmelisiniz.")
                    return
                }
                var servicemanRegisterRequest: Serviceman = registerServicemanDetailsController
                    .createServicemanRegisterData(
                        user,
                        serviceList,
                        selectedCityId,
                        selectedCountyId,
                        selectedDistrictId
                    )
                // These assignments overwrite whatever createServicemanRegisterData set, so the
                // request always carries the activity's current ids and selectedServices.
                servicemanRegisterRequest.cityId = selectedCityId
                servicemanRegisterRequest.countyId = selectedCountyId
                servicemanRegisterRequest.districtId = selectedDistrictId
                servicemanRegisterRequest.serviceIds = selectedServices
                servicemanRegisterRequest.apnsDeviceToken = "000"
                // Manufacturer and model are joined with one space.
                servicemanRegisterRequest.deviceTypeDetail = Build.MANUFACTURER + " " + Build.MODEL
                servicemanRegisterRequest.identityNumber = "{id}"
                registerServicemanDetailsController.signup(
                    servicemanRegisterRequest,
                    object : IDataListener<Boolean?> {
                        override fun onDataLoaded(data: Boolean?) {
                            // A null result throws at the !!. A false result leaves the user on
                            // this screen with nothing further done here.
                            if (data!!) {
                                // The event is logged before navigating to code validation with
                                // the request's phone number.
                                LogFirebaseEvent("Hm_Start_SignUp_HmInfo")
                                NavigationHelper.startCodeValidationActivity(
                                    this@RegisterServicemanDetailsActivity,
                                    servicemanRegisterRequest.phoneNumber,
                                    false
                                )
                            }
                        }
                    })
            }
        }
    }

    /**
     * Spinner Items find and select event
     */
    override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, rowId: Long) {
        // The handler branches on which spinner fired, and a null adapterView matches no branch.
        when (adapterView?.id) {
            R.id.spCity -> {
                // The county list is rebuilt as the placeholder plus the chosen city's counties.
                // Picking the placeholder city leaves only the placeholder county, and a real city
                // with null counties throws at the !!.
                countyList.clear()
                val county = County("-1", "", "-1", null)
                countyList.add(0, county)
                val city = cityList[position]
                if (city.id != "-1") {
                    countyList.addAll(cityList[position].counties!!)
                }
                // Lower levels are reset so an old choice cannot outlive a city change. For
                // example, after city A, county X and district Y, picking city B sets county and
                // district to "-1", so Continue stops at the county check until a new county is
                // picked.
                selectedCityId = city.id
                selectedCountyId = "-1"
                selectedDistrictId = "-1"
                findViewById<AutoCompleteTextView>(R.id.etCity)
                    .setText(StringTools.capitalizeFirstCharacters(city.cityName))
                // The label typeface is italic when the field holds text and black otherwise. The
                // same rule is repeated for every field on this screen.
                if (findViewById<AutoCompleteTextView>(R.id.etCity).text.length > 0) {
                    findViewById<TextInputLayout>(R.id.tilCity)
                        .setTypeface(Typeface.createFromAsset(assets, "fonts/Roboto-Italic.ttf"))
                } else {
                    findViewById<TextInputLayout>(R.id.tilCity)
                        .setTypeface(Typeface.createFromAsset(assets, "fonts/Roboto-Black.ttf"))
                }
                // A fresh adapter is needed because countyList was refilled in place above.
                val countyAdapter = CountyAdapter(this, countyList)
                findViewById<Spinner?>(R.id.spCounties)?.setAdapter(countyAdapter)
            }
            R.id.spCounties -> {
                // Clearing first means a failed or null district fetch leaves the district spinner
                // empty instead of showing the previous county's districts.
                districtList.clear()
                // the district spinner's adapter holds this same list: tell it, or its next layout reads a row that is gone
                (findViewById<Spinner?>(R.id.spDistrict)?.adapter as? BaseAdapter)?.notifyDataSetChanged()
                val county = countyList[position]!!
                selectedCountyId = county.id
                findViewById<AutoCompleteTextView>(R.id.etCounty)
                    .setText(StringTools.capitalizeFirstCharacters(county.countyName))
                if (findViewById<AutoCompleteTextView>(R.id.etCounty).text.length > 0) {
                    findViewById<TextInputLayout>(R.id.tilCounty)
                        .setTypeface(Typeface.createFromAsset(assets, "fonts/Roboto-Italic.ttf"))
                } else {
                    findViewById<TextInputLayout>(R.id.tilCounty)
                        .setTypeface(Typeface.createFromAsset(assets, "fonts/Roboto-Black.ttf"))
                }
                countySelectedPosition = position
                // The district is reset and districts are fetched on every county pick, including
                // the placeholder row whose id is "-1".
                selectedDistrictId = "-1"
                getDistrictData(selectedCountyId)
            }
            R.id.spDistrict -> {
                // The position indexes districtList, the same list the district spinner's adapter
                // was built over, so index 0 is the placeholder row.
                val district = districtList[position]!!
                selectedDistrictId = district.id
                findViewById<AutoCompleteTextView>(R.id.etDistrict)
                    .setText(StringTools.capitalizeFirstCharacters(district.districtName))
                if (findViewById<AutoCompleteTextView>(R.id.etDistrict).text.length > 0) {
                    findViewById<TextInputLayout>(R.id.tilDistrict)
                        .setTypeface(Typeface.createFromAsset(assets, "fonts/Roboto-Italic.ttf"))
                } else {
                    findViewById<TextInputLayout>(R.id.tilDistrict)
                        .setTypeface(Typeface.createFromAsset(assets, "fonts/Roboto-Black.ttf"))
                }
            }
        }
    }

    /**
     * Nothing is reset here, so the previously selected ids stay in effect.
     */
    override fun onNothingSelected(adapterView: AdapterView<*>?) {
    }

    /**
     * Inject Spinner Items
     */
    private fun injectInitialLocationDataToSpinners() {
        // The city list is rebuilt with the placeholder at index 0, so real cities start at index
        // 1. With n cities loaded, the spinner shows n+1 rows.
        cityList.clear()
        val city = City("-1", "", null)
        cityList.add(0, city)
        cityList.addAll(locationList)
        val cityAdapter = CityAdapter(this, cityList)
        findViewById<Spinner?>(R.id.spCity)?.setAdapter(cityAdapter)
    }

    /** ************************* API Calls  */
    /**
     * Get Location Data
     */
    private fun getLocationData() {
        registerServicemanDetailsController.getLocations(object : IDataListener<List<City>?> {
            override fun onDataLoaded(data: List<City>?) {
                // A null response throws here, and the spinners then never get a city adapter.
                locationList = data!!
                injectInitialLocationDataToSpinners()
            }
        })
    }

    private fun getDistrictData(countyId: String) {
        registerServicemanDetailsController.getDistricts(
            countyId,
            object : IDataListener<List<District?>?> {
                override fun onDataLoaded(data: List<District?>?) {
                    if (data != null) {
                        // The placeholder is inserted into the received list itself, shifting the
                        // real districts to index 1 onward. A null response skips this, leaving
                        // the cleared list in place.
                        districtList = data as MutableList<District>
                        val district = District("-1", "", "-1", "-1")
                        districtList.add(0, district)
                        val districtAdapter = DistrictAdapter(this@RegisterServicemanDetailsActivity, districtList)
                        val spinnerDistrict: Spinner? = findViewById(R.id.spDistrict)
                        spinnerDistrict?.adapter = districtAdapter
                    }
                }
            })
    }

    /**
     * Get Service Data
     */
    private fun getServiceData() {
        registerServicemanDetailsController.getServices(object : IDataListener<List<ServiceGroup>?> {
            override fun onDataLoaded(data: List<ServiceGroup>?) {
                // The groups are stored in clientPreferences, and updateSelectedCategories reads
                // them back from there, not from data.
                AppcentApplication.clientPreferences.setServiceData(data!!)
                updateSelectedCategories()
            }
        })
    }

    /**
     * Builds a two-line summary, with group names on the first line and service names on the
     * second, each comma-separated. Nothing happens when no selected services or no service data
     * are stored.
     */
    private fun updateSelectedCategories() {
        //selected services inserting to etServiceCategories line
        if (AppcentApplication.clientPreferences.selectedServices != null) {
            val selectedServiceList: List<String> =
                AppcentApplication.clientPreferences.selectedServices!!
            selectedServices = selectedServiceList
            val serviceGroupNames: MutableList<String> =
                ArrayList()
            val serviceNames: MutableList<String> =
                ArrayList()
            var i1: Int
            if (AppcentApplication.clientPreferences.getServiceData() != null) {
                val serviceGroups: List<ServiceGroup> =
                    AppcentApplication.clientPreferences.getServiceData()!!
                // Each selected service adds its name, and its group's name is added once in order
                // of first appearance. For example, with s1 and s2 in G1 and s3 in G2, selecting
                // s1 and s3 gives "G1, G2" then "S1, S3".
                for (groups in serviceGroups) {
                    for (services in groups.services!!) {
                        if (selectedServices.contains(services.id)) {
                            serviceNames.add(services.serviceName!!)
                            if (!serviceGroupNames.contains(groups.serviceGroupName)) {
                                serviceGroupNames.add(groups.serviceGroupName!!)
                            }
                        }
                    }
                }
                var groupNames = ""
                i1 = 0
                while (i1 < serviceGroupNames.size) {
                    if (i1 == 0) {
                        groupNames += serviceGroupNames[i1]
                    } else groupNames += ", " + serviceGroupNames[i1]
                    i1++
                }
                var names = ""
                i1 = 0
                while (i1 < serviceNames.size) {
                    if (i1 == 0) {
                        // Line breaks inside service names are stripped so each name stays on the
                        // second line.
                        names += serviceNames[i1].replace("\r\n", "")
                    } else names += ", " + serviceNames[i1].replace("\r\n", "")
                    i1++
                }
                val selectedServicesStr: SpannableString =
                    SpannableString("$groupNames\n$names")
                // The span starts right after the group names, so it covers the newline and all
                // service names in the Regular font, while the group line keeps the field's own
                // typeface.
                selectedServicesStr.setSpan(
                    CustomTypefaceSpan(
                        "",
                        Typeface.createFromAsset(assets, "fonts/Roboto-Regular.ttf")
                    ), groupNames.length, selectedServicesStr.length,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE
                )
                findViewById<AutoCompleteTextView>(R.id.etServiceCategories)
                    .setText(selectedServicesStr)
                if (findViewById<AutoCompleteTextView>(R.id.etServiceCategories).getText()
                        .toString().length > 0
                ) {
                    findViewById<TextInputLayout>(R.id.tilServiceCategories)
                        .setTypeface(
                            Typeface.createFromAsset(
                                assets,
                                "fonts/Roboto-Italic.ttf"
                            )
                        )
                } else {
                    findViewById<TextInputLayout>(R.id.tilServiceCategories)
                        .setTypeface(
                            Typeface.createFromAsset(
                                assets,
                                "fonts/Roboto-Black.ttf"
                            )
                        )
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This runs after every returning activity regardless of request or result code, so
        // choices saved by the selection screen always get re-read.
        updateSelectedCategories()
    }
}
