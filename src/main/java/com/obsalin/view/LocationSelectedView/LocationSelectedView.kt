/*
 * Lets the user pick a service location as a city and a county, either filled in from a GPS fix or
 * chosen from two spinners, and saves it to client preferences. Construction inflates the layout,
 * hides every section, fills the city spinner and starts a location request. The listener's result
 * drives state(), which switches the visible sections among a summary, an editing layout, an
 * out-of-area layout and a not-found layout. userLocation is the shared current choice: GPS
 * results, county selections and the resets in states 2 and 3 overwrite it, and spLoadData moves
 * the spinners to match it.
 */
package com.obsalin.view.LocationSelectedView

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import com.suke.widget.SwitchButton
import com.obsalin.AppcentApplication
import com.obsalin.R
import com.obsalin.adapter.CityAdapter
import com.obsalin.adapter.CountyAdapter
import com.obsalin.helper.ServiceHelper
import com.obsalin.model.City
import com.obsalin.model.County
import com.obsalin.model.UserLocation
import com.obsalin.utils.CustomerGPSTrackerListener
import com.obsalin.utils.IDataListener
import com.obsalin.utils.StringTools
import com.obsalin.utils.ObsalinProgressDialog

import es.dmoral.toasty.Toasty

/**
 * The view is its own click, spinner-selection and switch listener, so each handler branches on
 * the id of the view that fired.
 */
class LocationSelectedView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr), View.OnClickListener, AdapterView.OnItemSelectedListener, SwitchButton.OnCheckedChangeListener {


    /**
     * Backs the city spinner; after injectCityAdapter, index 0 is the "İl" placeholder with id
     * "-1", so spinner positions are list indices.
     */
    private var cityList: MutableList<City> = ArrayList()
    /**
     * Rebuilt on each city selection: a placeholder county with id "-1" at index 0, then the
     * chosen city's counties.
     */
    private var countyList: MutableList<County> = ArrayList()
    /**
     * Kept so a later county selection can find its city when it builds userLocation.
     */
    private var citySelectedPosition: Int = 0
    /**
     * Written by spLoadData before it changes the city selection, then applied by the city handler
     * once the new county adapter exists.
     */
    private var countySelectedPosition: Int = 0
    /**
     * Stays null until a city with a real id is chosen for the first time.
     */
    private var countyAdapter: CountyAdapter? = null
    private lateinit var spCity: Spinner
    private lateinit var spCounty: Spinner
    private lateinit var tvCity: TextView
    private lateinit var tvCounty: TextView
    private var progressDialog: ObsalinProgressDialog = AppcentApplication.getProgressDialog()

    /**
     * Both ids "-1" mean nothing is chosen; states 2 and 3 reset to this same placeholder value.
     */
    private var userLocation: UserLocation = UserLocation("İl", "-1", "İlçe", "-1")
    /**
     * Read once at construction and changed only by the save action, so it is the reference for
     * showing the choice as saved or unsaved.
     */
    private var savedLocation: UserLocation? = AppcentApplication.getClientPreferences().getUserLocation()

    /**
     * Decides how a GPS fix inside the service area is shown: true gives the summary (state 0),
     * false the editable spinners (state 1). Turning the location switch on sets it to false.
     */
    private var isServicemanSearch: Boolean = true

    /**
     * Assigning replaces the current choice and always opens the editing layout, which also
     * repositions the spinners through spLoadData.
     */
    var currentLocation: UserLocation
        get() = userLocation
        set(location) {
            userLocation = location
            state(1)
        }


    init {
        initAttrs(context, attrs, defStyleAttr, 0)
    }

    /**
     * The layout must be inflated before findViewById can fill the lateinit view fields. setupUI
     * hides every section until a state is chosen, and the city list is filled before the GPS
     * request starts so that a state change can look up cities.
     */
    private fun initAttrs(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        View.inflate(context, R.layout.view_city_spinner, this)
        tvCity = findViewById(R.id.tvCity)
        tvCounty = findViewById(R.id.tvCounty)
        spCity = findViewById(R.id.spCity)
        spCounty = findViewById(R.id.spCounties)

        val tvSubTitle = findViewById<TextView>(R.id.tvSubTitle)
        tvSubTitle.text = getSubTitleText()
        setupUI()
        setupListener()

        injectCityAdapter()

        //Start Gps Tracking
        getGpsTracker()
    }

    /**
     * Shows the progress dialog until the tracker answers. Runs at construction and again each
     * time the location switch is turned on.
     */
    private fun getGpsTracker() {
        progressDialog.showProgress(context)

        AppcentApplication.gpsTracker.requestLocationUpdates(object : CustomerGPSTrackerListener {
            override fun onLocationFound(location: UserLocation?) {
                progressDialog.hideProgress()
                // Null means no fix (state 3). A county id of "-1" means outside the service area
                // (state 2), where the found location is stored for display and then reset. Otherwise it is
                // stored and shown as a summary (state 0) or as editable spinners (state 1).
                if (location == null)
                    state(3)
                else {
                    if (location.countyId.equals("-1")) {
                        userLocation = location
                        state(2)
                    } else {
                        userLocation = location

                        if (isServicemanSearch)
                            state(0)
                        else
                            state(1)
                    }
                }
            }

        })
    }

    /**
     * Stores the flag, then shows the summary whenever a real county is held, whatever the new
     * flag value. The flag itself only changes how later GPS results are shown.
     */
    fun isServicemanSearch(isServicemanSearch: Boolean) {
        this.isServicemanSearch = isServicemanSearch
        if (userLocation != null && userLocation.countyId != "-1") {
            state(0)
        }
    }

    private fun setupListener() {

        spCity.onItemSelectedListener = this
        spCounty.onItemSelectedListener = this

        val tvModify = findViewById<TextView>(R.id.tvModify)
        tvModify.setOnClickListener(this)

        val tvLocationSave = findViewById<TextView>(R.id.tvLocationSave)
        tvLocationSave.setOnClickListener(this)

        // llLocation is looked up with a safe call, so a layout without it skips that listener.
        findViewById<LinearLayout>(R.id.llLocation)?.setOnClickListener(this)
        findViewById<SwitchButton>(R.id.swtLocation).setOnCheckedChangeListener(this)

    }


    /**
     * Clears the old list and asks ServiceHelper for cached cities; the callback replaces
     * cityList. The placeholder is then inserted at index 0 of whatever list cityList holds when
     * the call returns, and that list is bound to a new CityAdapter.
     */
    private fun injectCityAdapter() {
        if (cityList.size > 0) {
            cityList.clear()
        }
        ServiceHelper.getCitiesFromCache(context, object : IDataListener<List<City>> {
            override fun onDataLoaded(data: List<City>) {
                // The delivered list must accept add, because the placeholder is inserted into it
                // right after this call.
                cityList = data as MutableList<City>
            }
        })

        cityList.add(0, City("-1", "İl", null))

        spCity.setAdapter(CityAdapter(context, cityList))
    }

    /**
     * Branches on the clicked view's id; ids with no branch do nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            // Opening the editor also turns the switch off, which re-enables the spinners and sets
            // their labels back to black.
            R.id.tvModify -> {
                state(1)
                locationSwitchControl(false)
            }

            R.id.tvLocationSave -> {

                try {
                    // Saves only when a real county is chosen and differs from what preferences
                    // hold. Otherwise a toast names the missing city or county; when both ids are
                    // real but match the stored location, nothing happens.
                    if (userLocation.countyId != "-1" && userLocation != AppcentApplication.getClientPreferences().getUserLocation()) {
                        findViewById<TextView>(R.id.tvLocationSave)?.text = context.getString(R.string.saved_choice)
                        findViewById<TextView>(R.id.tvLocationSave)?.setTextColor(Color.parseColor("#55c633"))

                        // savedLocation is updated together with preferences, so later county
                        // selections compare against the newly saved value. The manual flag
                        // records that the user picked the location.
                        savedLocation = userLocation
                        AppcentApplication.getClientPreferences().setUserLocation(savedLocation!!)
                        AppcentApplication.getClientPreferences().isCustomerLocationSelectedManuel = true
                    } else {
                        if (userLocation.cityId == "-1") {
                            Toasty.error(context, "Lütfen il seçimi yapınız.").show()
                        } else if (userLocation.cityId != "-1" && userLocation.countyId == "-1") {
                            Toasty.error(context, "Lütfen ilçe seçimi yapınız.").show()
                        }
                    }
                } catch (e: Exception) {

                }
            }
            R.id.ibClose -> {
                state(1)
                locationSwitchControl(false)
            }
            // Acts only while the switch is off, so the city list cannot be opened in GPS mode;
            // the switch is then set off explicitly.
            2131362093 -> {
                val switchButton: SwitchButton = findViewById(R.id.swtLocation)
                if (!switchButton.isChecked) {
                    spCity?.performClick()
                    locationSwitchControl(false)
                }
            }
            // Opens the county list only after a real city is chosen; with the placeholder city, a
            // toast asks for a city first.
            2131362095 -> {
                val switchButton: SwitchButton = findViewById<SwitchButton>(R.id.swtLocation)
                if (!switchButton.isChecked) {
                    if (userLocation?.cityId != "-1") {
                        findViewById<Spinner>(R.id.spCounties)?.performClick()
                    } else {
                        Toasty.error(context, "Lütfen önce il seçimi yapınız.").show()
                    }
                }
            }

            // Writes userLocation to preferences when both ids are real, without updating
            // savedLocation or the save link's text.
            R.id.llLocation -> {
                if (userLocation != null) {
                    if (userLocation.cityId != "-1" && userLocation.countyId != "-1") {
                        AppcentApplication.getClientPreferences().setUserLocation(userLocation!!)
                    } else {
                        Toasty.info(context, "Lütfen hizmet almak istediğiniz konumu seçiniz").show()
                    }
                } else {
                    Toasty.error(context, "Konum Alınamadı").show()
                }
            }
        }
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, rowId: Long) {
        when (parent?.id) {
            R.id.spCity -> {
                // The placeholder at index 0 is why getCurrentCountyIndex adds 1 to its match.
                countyList.clear()
                countyList.add(0, County("-1", "İlçe", "-1", null))
                val selectedCity = cityList.get(position)
                citySelectedPosition = position
                // Example: choosing a city with 12 counties fills positions 1 to 12, so county
                // position k+1 is counties[k]. counties must be non-null for any city with a real
                // id.
                if (selectedCity.id != "-1") {
                    countyList.addAll(cityList.get(position).counties!!)
                    tvCity?.text = StringTools.capitalizeFirstCharacters(selectedCity.cityName)
                    countyAdapter = CountyAdapter(context, countyList)
                    spCounty?.adapter = countyAdapter
                    tvCounty?.text = "İlçe"

                } else {
                    tvCity?.text = "İl"
                    tvCounty?.text = "İlçe"
                }
                // Restores the position spLoadData chose. With a stored 5 and an adapter of 13
                // entries, position 5 is selected. With 4 entries, it falls back to 0, the
                // placeholder.
                countyAdapter?.let {
                    if (it.count > countySelectedPosition) {
                        spCounty.setSelection(countySelectedPosition)
                    } else {
                        countySelectedPosition = 0
                        spCounty.setSelection(countySelectedPosition)
                    }
                }
            }
            R.id.spCounties -> {
                val selectedCounty: County = countyList.get(position)

                // Built even for the placeholder county, so choosing "İlçe" yields a location
                // whose countyId is "-1", which the save action refuses.
                userLocation = UserLocation(cityList.get(citySelectedPosition).cityName, cityList.get(citySelectedPosition).id, selectedCounty.countyName, selectedCounty.id)

                if (selectedCounty.id != "-1") {
                    tvCounty.text = StringTools.capitalizeFirstCharacters(selectedCounty.countyName)
                }

                // Uses UserLocation's equality against the saved value; any difference turns the
                // save link back to the underlined, unsaved look.
                if (userLocation != savedLocation) {
                    val content = SpannableString(context.getString(R.string.save_choice))
                    content.setSpan(UnderlineSpan(), 0, context.getString(R.string.save_choice).length, 0)

                    findViewById<TextView>(R.id.tvLocationSave)?.text = content
                    findViewById<TextView>(R.id.tvLocationSave)?.setTextColor(Color.parseColor("#ff7f00"))
                }
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }


    // 0: shows the current location, 1: city/county selection,
    // 2: location outside the service area, otherwise: location not found
    fun state(i: Int) {
        // States 0 and 1 both keep userLocation and call spLoadData, so the spinners follow the
        // current choice.
        when (i) {
            0 -> {
                findViewById<TextView>(R.id.tvLocation)?.text = StringTools.capitalizeFirstCharacters("${userLocation.cityName}, ${userLocation.countyName}")
                findViewById<TextView>(R.id.tvSubTitle)?.visibility = View.GONE
                findViewById<LinearLayout>(R.id.llLocation)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvLocation)?.setTextColor(Color.parseColor("#000000"))
                findViewById<TextView>(R.id.tvError)?.visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rlSwitch)?.visibility = View.GONE
                findViewById<LinearLayout>(R.id.llCity)?.visibility = View.GONE
                findViewById<LinearLayout>(R.id.llCounty)?.visibility = View.GONE
                findViewById<TextView>(R.id.tvModify)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvLocationSave)?.visibility = View.GONE
                spLoadData()
            }
            1 -> {
                findViewById<TextView>(R.id.tvLocation)?.text = StringTools.capitalizeFirstCharacters("${userLocation.cityName}, ${userLocation.countyName}")

                findViewById<TextView>(R.id.tvSubTitle)?.visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.llLocation)?.visibility = View.GONE
                findViewById<TextView>(R.id.tvLocation)?.setTextColor(Color.parseColor("#000000"))
                findViewById<TextView>(R.id.tvError)?.visibility = View.GONE
                findViewById<RelativeLayout>(R.id.rlSwitch)?.visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.llCity)?.visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.llCounty)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvModify)?.visibility = View.GONE
                findViewById<TextView>(R.id.tvLocationSave)?.visibility = View.VISIBLE
                spLoadData()

                // Here the saved state is decided by countyId alone, while the county selection
                // handler compares whole UserLocation objects.
                if (savedLocation == null) {
                    val content = SpannableString(context.getString(R.string.save_choice))
                    content.setSpan(UnderlineSpan(), 0, context.getString(R.string.save_choice).length, 0)
                    findViewById<TextView>(R.id.tvLocationSave)?.text = content
                    findViewById<TextView>(R.id.tvLocationSave)?.setTextColor(Color.parseColor("#ff7f00"))

                } else {
                    if (userLocation.countyId == savedLocation!!.countyId) {
                        findViewById<TextView>(R.id.tvLocationSave)?.text = context.getString(R.string.saved_choice)
                        findViewById<TextView>(R.id.tvLocationSave)?.setTextColor(Color.parseColor("#c2c2c2"))
                    } else {
                        val content = SpannableString(context.getString(R.string.save_choice))
                        content.setSpan(UnderlineSpan(), 0, context.getString(R.string.save_choice).length, 0)
                        findViewById<TextView>(R.id.tvLocationSave)?.text = content
                        findViewById<TextView>(R.id.tvLocationSave)?.setTextColor(Color.parseColor("#ff7f00"))
                    }
                }
            }

            2 -> {

                var city = userLocation.cityName.toLowerCase()
                var county = userLocation.countyName.toLowerCase()

                if (city == "i\u0307l" || city == "ıl" || city == "null") {
                    state(3)
                    return
                }

                // A placeholder county name is blanked, so the label shows only the city followed
                // by ", ".
                if (county == "ilçe" || county == "ilce" || county == "ılçe" || county == "ılce" || county == "null")
                    county = ""

                findViewById<TextView>(R.id.tvLocation)?.text = StringTools.capitalizeFirstCharacters("$city, $county")
                // The found names stay only in the label. userLocation is reset, so save and the
                // location row refuse until the user picks. spLoadData then skips repositioning,
                // because countyId is "-1", and only sets the placeholder labels.
                userLocation = UserLocation("İl", "-1", "İlçe", "-1")
                spLoadData()
                findViewById<TextView>(R.id.tvSubTitle)?.visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.llLocation)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvLocation)?.setTextColor(Color.parseColor("#c2c2c2"))
                findViewById<TextView>(R.id.tvError)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvError)?.setText("Bulunduğunuz konumuma hizmet verilememektedir.\nFarklı bir konum seçerek ustalara ulaşabilirsiniz.")
                findViewById<RelativeLayout>(R.id.rlSwitch)?.visibility = View.GONE
                findViewById<LinearLayout>(R.id.llCity)?.visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.llCounty)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvModify)?.visibility = View.GONE
                findViewById<TextView>(R.id.tvLocationSave)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvLocationSave)?.setTextColor(Color.parseColor("#c2c2c2"))

                tvCity?.setTextColor(Color.parseColor("#000000"))
                tvCounty?.setTextColor(Color.parseColor("#000000"))

                spCity?.isEnabled = true
                spCity?.isClickable = true

                findViewById<Spinner>(R.id.spCounties)?.isEnabled = true
                findViewById<Spinner>(R.id.spCounties)?.isClickable = true
            }
            else -> {
                // Reset first, so the spLoadData call below shows placeholder labels rather than
                // an old choice.
                userLocation = UserLocation("İl", "-1", "İlçe", "-1")
                findViewById<TextView>(R.id.tvSubTitle)?.visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.llLocation)?.visibility = View.GONE
                findViewById<TextView>(R.id.tvError)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvError)?.text = "Konum bulunamadı\nKonum seçerek ustalara ulaşabilirsiniz."
                findViewById<RelativeLayout>(R.id.rlSwitch)?.visibility = View.GONE
                findViewById<LinearLayout>(R.id.llCity)?.visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.llCounty)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvModify)?.visibility = View.GONE
                findViewById<TextView>(R.id.tvLocationSave)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvLocation)?.setTextColor(Color.parseColor("#c2c2c2"))

                spLoadData()

                tvCity?.setTextColor(Color.parseColor("#000000"))
                tvCounty?.setTextColor(Color.parseColor("#000000"))

                spCity?.isEnabled = true
                spCity?.isClickable = true

                findViewById<Spinner>(R.id.spCounties)?.isEnabled = true
                findViewById<Spinner>(R.id.spCounties)?.isClickable = true
            }
        }
    }

    /**
     * INVISIBLE keeps each section's space while hiding it. Used at construction and while a new
     * GPS request is pending after the switch is turned on.
     */
    private fun setupUI() {
        findViewById<TextView>(R.id.tvSubTitle)?.visibility = View.INVISIBLE
        findViewById<LinearLayout>(R.id.llLocation)?.visibility = View.INVISIBLE
        findViewById<TextView>(R.id.tvError)?.visibility = View.INVISIBLE
        findViewById<RelativeLayout>(R.id.rlSwitch)?.visibility = View.INVISIBLE
        findViewById<LinearLayout>(R.id.llCity)?.visibility = View.INVISIBLE
        findViewById<LinearLayout>(R.id.llCounty)?.visibility = View.INVISIBLE
        findViewById<TextView>(R.id.tvModify)?.visibility = View.INVISIBLE
        findViewById<TextView>(R.id.tvLocationSave)?.visibility = View.INVISIBLE
    }

    /**
     * The county index must be computed before the city selection changes, because the city
     * handler reads countySelectedPosition when it rebuilds the county adapter. The spinners are
     * repositioned only when a real county is held.
     */
    private fun spLoadData() {
        if (userLocation != null && userLocation.countyId != "-1") {
            countySelectedPosition = getCurrentCountyIndex()
            spCity?.setSelection(getCurrentCityIndex())
        }
        try {
            tvCity?.text = StringTools.capitalizeFirstCharacters(userLocation?.cityName)
            tvCounty?.text = StringTools.capitalizeFirstCharacters(userLocation?.countyName)
        } catch (e: Exception) {
            Log.e("SpinnerView", e.message.toString())
        }
    }

    /**
     * Matches by lowercased name, not by id. Returns 0, the placeholder position, when no city
     * matches.
     */
    private fun getCurrentCityIndex(): Int {
        for (i in 0..(cityList.size - 1)) {
            if (cityList[i].cityName.toLowerCase() == userLocation.cityName.toLowerCase()) {
                return i
            }
        }
        return 0;
    }

    /**
     * Looks in the city found by name. Example: a county id matching counties[2] returns 3,
     * because spinner position 0 is the placeholder; no match returns 0.
     */
    private fun getCurrentCountyIndex(): Int {
        val city = cityList[getCurrentCityIndex()]
        for (i in 0..(city.counties!!.size - 1)) {
            if (city.counties!!.get(i).id == userLocation.countyId) {
                // index 0 of the county spinner is the "İlçe" placeholder
                return i + 1
            }
        }
        return 0
    }

    /**
     * Only the location switch is handled; the switchButton argument must be non-null.
     */
    override fun onCheckedChanged(switchButton: SwitchButton?, isChecked: Boolean) {
        when (switchButton!!.id) {
            R.id.swtLocation -> {
                locationSwitchControl(isChecked)
            }
        }
    }

    /**
     * On: hides every section, greys the labels, sets isServicemanSearch to false so the next fix
     * opens the editor, and starts a new GPS request. Off: labels turn black again. In both cases
     * the switch is set to match, and the spinners are enabled only when the switch is off.
     */
    private fun locationSwitchControl(isCheck: Boolean) {
        if (isCheck) {

            setupUI()
            tvCity?.setTextColor(Color.parseColor("#c2c2c2"))
            tvCounty?.setTextColor(Color.parseColor("#c2c2c2"))
            isServicemanSearch = false
            getGpsTracker()
        } else {
            tvCity?.setTextColor(Color.parseColor("#000000"))
            tvCounty?.setTextColor(Color.parseColor("#000000"))
        }

        findViewById<SwitchButton>(R.id.swtLocation)?.isChecked = isCheck

        spCity?.isEnabled = !isCheck
        spCity?.isClickable = !isCheck

        findViewById<Spinner>(R.id.spCounties)?.isEnabled = !isCheck
        findViewById<Spinner>(R.id.spCounties)?.isClickable = !isCheck
    }

    /**
     * Fixed subtitle text set once in initAttrs.
     */
    private fun getSubTitleText(): String {
        return "Obsalin Tüm Türkiye'de hizmetinizde."
    }
}
