/*
 * Lets the user pick a city and county with two spinners, fill them from GPS through a switch, or
 * save the choice through ServiceHelper. Loading starts in setIsFromCustomerProfile: the city list
 * arrives through ServiceHelper, gets a placeholder at position 0, and then initUI either restores
 * the stored manual choice or asks the GPS tracker. Every path ends in state(), which picks one of
 * four layouts and calls spLoadData to move the spinners to currentLocation. The spinner callbacks
 * rebuild the county list and currentLocation, and the save click sends that location before it is
 * written to preferences. The id "-1" marks an unchosen city or county throughout.
 */
package com.obsalin.view

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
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
import kotlinx.android.synthetic.main.view_city_spinner.view.*

class CityCountySelectedSpinner : LinearLayout, View.OnClickListener, SwitchButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {

    private lateinit var llBaseView: LinearLayout
    private var cityList: MutableList<City> = ArrayList()
    private var countyList: MutableList<County> = ArrayList()
    // Starts as the placeholder pair with both ids "-1", the same value states 2 and 3 reset it
    // to; most readers dereference it with !!.
    private var currentLocation: UserLocation? = UserLocation("İl", "-1", "İlçe", "-1")
    private lateinit var countyAdapter: CountyAdapter
    // Stored location read in initUI and replaced after a successful save; state(1) and the county
    // callback compare currentLocation against it to style the save link.
    private var savedLocation: UserLocation? = null

    private lateinit var tvCity: TextView
    private lateinit var tvCounty: TextView
    // Shared application dialog, shown only while the GPS switch waits for a result.
    private var progressDialog: ObsalinProgressDialog = AppcentApplication.progressDialog

    // False while spLoadData restores a stored location, so the next city selection keeps
    // countySelectedPosition instead of resetting it to 0; the city callback sets it back to true.
    private var isLocationUpdated = false
    // Spinner position, so it already counts the county placeholder at position 0.
    private var countySelectedPosition: Int = 0
    // Read by the county callback to find which city the chosen county belongs to.
    private var citySelectedPosition: Int = 0
    private var isServicemanSearch: Boolean = false
    private var isFromCustomerProfile: Boolean = false
    private lateinit var spCity: Spinner
    private lateinit var spCounty: Spinner

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    // The shorter constructors chain here, so every construction path inflates the layout.
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initAttrs(context, attrs, defStyleAttr)
    }

    // The base view stays hidden until initUI, which runs only after the city list has loaded.
    private fun initAttrs(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        LinearLayout.inflate(context, R.layout.view_city_spinner, this)
        tvCity = findViewById(R.id.tvCity)
        tvCounty = findViewById(R.id.tvCounty)
        llBaseView = findViewById(R.id.llBaseView)
        spCity = findViewById(R.id.spCity)
        spCounty = findViewById(R.id.spCounties)
        val tvSubTitle: TextView? = findViewById(R.id.tvSubTitle)
        tvSubTitle?.text = getSubTitleText()

        llBaseView.visibility = View.GONE

    }

    // This object serves both spinners; onItemSelected tells them apart by the parent's id.
    private fun setupListener() {
        spCity.onItemSelectedListener = this
        spCounty.onItemSelectedListener = this
        tvModify.setOnClickListener(this)
        tvLocationSave.setOnClickListener(this)
        llLocation?.setOnClickListener(this)
    }

    // Public entry that starts loading; the flag is also passed to the city service call and hides
    // the titles again after every state change.
    fun setIsFromCustomerProfile(_isFromCustomerProfile : Boolean){
        this.isFromCustomerProfile = _isFromCustomerProfile
        if (_isFromCustomerProfile){
            tvSubTitle.visibility=View.GONE
        }
        injectCityAdapter()
    }


    // Listeners are registered before any state() call so that the setSelection calls in
    // spLoadData reach onItemSelected.
    private fun initUI() {
        setupUI()

        setupListener()

        this.savedLocation = AppcentApplication.clientPreferences.userLocation


        // The flag is set only after a save the server accepted, so in that case GPS is skipped
        // and the stored location opens in picker state.
        if (AppcentApplication.clientPreferences.isCustomerLocationSelectedManuel) {
            this.currentLocation = savedLocation
            state(1)
        } else {
            AppcentApplication.gpsTracker.requestLocationUpdates(object : CustomerGPSTrackerListener {
                override fun onLocationFound(userLocation: UserLocation?) {
                    // No fix at all leads to state 3, the not-found layout.
                    if(userLocation==null){
                        state(3)
                        return
                    }
                    // A fix whose county id is "-1" leads to state 2, which shows the found place
                    // next to an error text.
                    if (userLocation.countyId == "-1") {
                        currentLocation = userLocation
                        state(2)
                        return
                    }
                    currentLocation = userLocation
                    if(isServicemanSearch)
                        state(0)
                    else
                        state(1)
                }


            })
        }

        if (isFromCustomerProfile){
            tvSubTitle.visibility=View.GONE
            tvTitleLocation.visibility=View.GONE
        }
        // The whole view becomes visible only here, after cities are loaded and a state has been
        // chosen or requested.
        llBaseView.visibility = View.VISIBLE
        swtLocation.setOnCheckedChangeListener(this)
    }

    private fun injectCityAdapter() {

        cityList.clear()

        ServiceHelper.getCitiesServiceCall(object : IDataListener<List<City>> {
            override fun onDataLoaded(list: List<City>) = run {
                // The reference is replaced by the loaded list, so the clear above only empties
                // the previous list.
                this@CityCountySelectedSpinner.cityList = (list as MutableList<City>?)!!
                // The placeholder at index 0 shifts every real city by one, which keeps spinner
                // positions equal to cityList indexes.
                cityList.add(0, City("-1", "İl", null))
                val adapter = CityAdapter(context, cityList)
                spCity.adapter = adapter
                initUI()
            }

        },isFromCustomerProfile)
    }

    fun getCurrentLocation(): UserLocation? = currentLocation

    // Moves the spinners to the given location and switches to picker layout.
    fun setCurrentLocation(location: UserLocation) {
        currentLocation = location
        state(1)
    }

    override fun onClick(v: View?) {

        when (v?.id) {
            // When the GPS switch is off, opens the county picker only if a city is already
            // chosen, otherwise shows an error toast.
            2131362095 -> {
                if (!swtLocation.isChecked) {
                    if (currentLocation!!.cityId != "-1")
                        spCounty?.performClick()
                    else
                        Toasty.error(context, "Lütfen önce il seçimi yapınız.").show()
                }
            }
            // When the GPS switch is off, opens the city picker and calls
            // locationSwitchControl(false) to keep the spinners enabled.
            2131362093 -> {
                if (!swtLocation.isChecked) {
                    spCity.performClick()
                    locationSwitchControl(false)
                }

            }
            R.id.tvLocationSave -> {
                try {
                    // Leaves early when no county is chosen or the location equals the stored
                    // preference by equals(); only missing city or county gets a toast, an
                    // unchanged full location returns silently. Example: cityId "34" with countyId
                    // "-1" shows the county toast.
                    if (currentLocation!!.countyId == "-1" || currentLocation == AppcentApplication.clientPreferences.userLocation) {
                        if (currentLocation!!.cityId == "-1") {
                            Toasty.error(context, "Lütfen il seçimi yapınız.").show()
                            return
                        } else if (currentLocation!!.cityId != "-1"
                            && currentLocation!!.countyId == "-1"
                        ) {
                            Toasty.error(context, "Lütfen ilçe seçimi yapınız.").show()
                            return
                        }
                        return
                    }
                    // Captured before the call so spinner changes made while the request runs
                    // don't alter what gets stored.
                    val location = currentLocation!!
                    ServiceHelper.updateCustomerLocation(object : IDataListener<Boolean> {
                        override fun onDataLoaded(data: Boolean) {
                            // A false response leaves the label, savedLocation and preferences as
                            // they were.
                            if (!data) return
                            tvLocationSave?.text = context.getString(R.string.saved_choice)
                            tvLocationSave?.setTextColor(Color.parseColor("#55c633"))

                            savedLocation = location
                            AppcentApplication.clientPreferences.userLocation = location
                            // The next initUI will use this saved location and skip GPS. The
                            // preference is written only after the server accepts the update.
                            AppcentApplication.clientPreferences.isCustomerLocationSelectedManuel = true
                        }

                    }, location.cityId, location.countyId)
                } catch (ignored: java.lang.Exception) {
                }
            }
            // Writes the preference directly, without a server call, and only when both ids are
            // chosen; savedLocation is not changed here.
            R.id.llLocation -> {
                if (currentLocation != null) {
                    if (currentLocation!!.cityId != "-1" && currentLocation!!.countyId != "-1") {
                        AppcentApplication.clientPreferences.userLocation = currentLocation!!
                    } else {
                        Toasty.info(context, "Lütfen hizmet almak istediğiniz konumu seçiniz").show()
                    }
                } else {
                    Toasty.error(context,"Konum Alınamadı").show()
                }
            }

            // Returns to picker layout with the spinners enabled.
            R.id.tvModify, 2131362326 -> {
                state(1)
                locationSwitchControl(false)
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        when (parent?.id) {
            R.id.spCity -> {
                // The county list is rebuilt on every city change, always with the "-1"
                // placeholder at position 0.
                countyList.clear()
                countyList.add(0, County("-1", "İlçe", "-1", null))
                val city = cityList[position]
                citySelectedPosition = position
                if (city.id != "-1") {
                    // Counties are read only for a real city, whose counties list must be
                    // non-null.
                    countyList.addAll(cityList[position].counties!!)
                    tvCity?.text = StringTools.capitalizeFirstCharacters(city.cityName)
                    countyAdapter = CountyAdapter(context, countyList)
                    spCounty.adapter = countyAdapter

                    // The county label resets until the county spinner's own callback sets it.
                    tvCounty.text = "İlçe"
                } else {
                    tvCity.text = "İl"
                    tvCounty.text = "İlçe"
                    countyAdapter = CountyAdapter(context, countyList)
                    spCounty.adapter = countyAdapter
                }

                // Example: a user picks a new city, isLocationUpdated is true, so the county goes
                // to the placeholder; during spLoadData it is false and the restored position, say
                // 3, is kept.
                if (isLocationUpdated) {
                    countySelectedPosition = 0
                }
                // Clamps a stale position: with countySelectedPosition 7 and a city of 5 counties
                // the adapter holds 6 items, so position 0 is selected.
                if (countyAdapter.count > countySelectedPosition)
                    spCounty.setSelection(countySelectedPosition)
                else {
                    countySelectedPosition = 0
                    spCounty.setSelection(countySelectedPosition)
                }

                isLocationUpdated = true
            }

            R.id.spCounties -> {
                val county = countyList[position]
                // The locals named cityId and countyId take the names, the Code ones the ids,
                // matching UserLocation's order of name, id, name, id.
                val cityId = cityList[citySelectedPosition].cityName
                val cityCode = cityList[citySelectedPosition].id
                val countyId = county!!.countyName
                val countyCode = county.id
                currentLocation = UserLocation(cityId, cityCode, countyId, countyCode)
                if(county.id!="-1")
                tvCounty?.text = StringTools.capitalizeFirstCharacters(county.countyName)

                // Any difference from savedLocation styles the save link as pending; a match
                // leaves its current style unchanged.
                if (currentLocation != savedLocation) {
                    val content = context.getString(R.string.save_choice)
                    val spannableString = SpannableString(content)
                    spannableString.setSpan(UnderlineSpan(), 0, context.getString(R.string.save_choice).length, 0)
                    tvLocationSave?.text = spannableString
                    tvLocationSave?.setTextColor(Color.parseColor("#ff7f00"))

                }
            }

        }

    }

    // INVISIBLE keeps each row's space in the layout while a state is being chosen.
    private fun setupUI() {
        tvSubTitle?.visibility = View.INVISIBLE
        llLocation?.visibility = View.INVISIBLE
        tvError?.visibility = View.INVISIBLE
        rlSwitch?.visibility = View.INVISIBLE
        llCity?.visibility = View.INVISIBLE
        llCounty?.visibility = View.INVISIBLE
        tvModify?.visibility = View.INVISIBLE
        tvLocationSave?.visibility = View.INVISIBLE

    }


    // On: greys and disables both spinners, then lets the GPS result choose state 3, 2 or 1. Off:
    // restores colours and re-enables the spinners without changing the state.
    fun locationSwitchControl(on: Boolean) {
        if (on) {
            setupUI()
            tvCity.setTextColor(Color.parseColor("#c2c2c2"))
            tvCounty.setTextColor(Color.parseColor("#c2c2c2"))
            swtLocation?.isChecked = true
            spCity.isEnabled = false
            spCity.isClickable = false
            spCounty?.isEnabled = false
            spCounty?.isClickable = false

            progressDialog.showProgress(context)
            AppcentApplication.gpsTracker.requestLocationUpdates(object : CustomerGPSTrackerListener {
                override fun onLocationFound(userLocation: UserLocation?) {
                    // The dialog is hidden before the state change, on both the null and the found
                    // path.
                    progressDialog.hideProgress()
                    if(userLocation==null){
                        state(3)
                    }else {
                        currentLocation = userLocation
                        if (userLocation.countyId == "-1") state(2) else state(1)
                    }

                }
            })
        } else {
            tvCity.setTextColor(Color.parseColor("#000000"))
            tvCounty.setTextColor(Color.parseColor("#000000"))

            swtLocation?.isChecked = false
            spCity.isEnabled = true
            spCity.isClickable = true
            spCounty.isEnabled =true
            spCounty.isClickable =true

        }
    }

    // Only the switch with id swtLocation drives locationSwitchControl.
    override fun onCheckedChanged(view: SwitchButton?, isChecked: Boolean) {
        if (view!!.id == R.id.swtLocation)
            locationSwitchControl(isChecked)
    }

    // Does nothing to the spinners when the county id is "-1"; states 2 and 3 rely on that and
    // only get placeholder labels.
    private fun spLoadData() {
        if (currentLocation != null) {
            if (currentLocation!!.countyId != "-1") {
                isLocationUpdated = false
                countySelectedPosition = getCurrentCountyIndex()
                val cityIndex = getCurrentCityIndex()
                // Spinner.setSelection to the already selected position fires no callback, so the
                // county is selected directly when the city spinner already shows the right city.
                if (spCity.selectedItemPosition == cityIndex && citySelectedPosition == cityIndex && spCounty.adapter != null) {
                    spCounty.setSelection(countySelectedPosition)
                    isLocationUpdated = true
                } else {
                    // Otherwise the city callback, seeing isLocationUpdated false, rebuilds the
                    // counties and then selects countySelectedPosition.
                    spCity.setSelection(cityIndex)
                }
            }
        }
        // Labels are set from currentLocation even when the spinners were not moved; any exception
        // is only logged.
        try {
            tvCity.text = StringTools.capitalizeFirstCharacters(currentLocation!!.cityName)
            tvCounty.text = StringTools.capitalizeFirstCharacters(currentLocation!!.countyName)
        } catch (e: java.lang.Exception) {
            Log.e("SpinnerView", e.message.toString())

        }



    }

    // Matches by city name ignoring case, not by id; with no match it returns 0, the placeholder.
    private fun getCurrentCityIndex(): Int {
        for (i in 0 until cityList.size) {
            if (cityList[i].cityName!!.toLowerCase() == currentLocation!!.cityName!!.toLowerCase())
                return i
        }
        return 0
    }

    // Spinner position of the current county; position 0 holds the "İlçe" placeholder.
    private fun getCurrentCountyIndex(): Int {
        // Searches the counties of the city found by name and matches by county id; a match at
        // counties[2] gives position 3, and no match gives 0.
        val city = cityList[getCurrentCityIndex()]
        for (i in 0 until city.counties!!.size) {
            if (city.counties!![i]!!.id == currentLocation!!.countyId) {
                return (i + 1)
            }
        }
        return 0
    }

    // 0 shows a summary row with a modify link, 1 the pickers with switch and save link, 2 the
    // found place plus an error text with pickers, and any other value a not-found error with
    // pickers.
    fun state(i: Int) {
        when (i) {

            0 -> {
                tvLocation?.text = StringTools.capitalizeFirstCharacters(currentLocation!!.cityName + ", " + currentLocation!!.countyName)
                tvSubTitle?.visibility = View.GONE
                llLocation?.visibility = View.VISIBLE
                tvLocation?.setTextColor(Color.parseColor("#000000"))
                tvError?.visibility = View.GONE
                rlSwitch?.visibility = View.GONE
                llCity?.visibility = View.GONE
                llCounty?.visibility = View.GONE
                tvModify?.visibility = View.VISIBLE
                tvLocationSave?.visibility = View.GONE
                // Moves the hidden spinners too, so switching to picker state later shows the same
                // location.
                spLoadData()
            }

            1 -> {
                tvSubTitle?.visibility = View.VISIBLE
                llLocation?.visibility = View.GONE
                tvLocation?.setTextColor(Color.parseColor("#000000"))
                tvError?.visibility = View.GONE
                rlSwitch?.visibility = View.VISIBLE
                llCity?.visibility = View.VISIBLE
                llCounty?.visibility = View.VISIBLE
                tvModify?.visibility = View.GONE
                tvLocationSave?.visibility = View.VISIBLE
                try {
                    // Exceptions from restoring the spinners are dropped so the save link below is
                    // still styled.
                    spLoadData()
                } catch (e: Exception) {

                }
                if (savedLocation == null) {
                    val content = SpannableString(context.getString(R.string.save_choice))
                    content.setSpan(UnderlineSpan(), 0, context.getString(R.string.save_choice).length, 0)
                    tvLocationSave?.text = content
                    tvLocationSave?.setTextColor(Color.parseColor("#ff7f00"))
                } else {
                    // Only the county ids are compared here, so two locations with the same county
                    // id count as saved.
                    if (currentLocation!!.countyId == savedLocation!!.countyId) {
                        tvLocationSave?.text = context.getString(R.string.saved_choice)
                        tvLocationSave?.setTextColor(Color.parseColor("#c2c2c2"))
                    } else {
                        val content = SpannableString(context.getString(R.string.save_choice))
                        content.setSpan(UnderlineSpan(), 0, context.getString(R.string.save_choice).length, 0)
                        tvLocationSave?.text = content
                        tvLocationSave?.setTextColor(Color.parseColor("#ff7f00"))
                    }
                }

            }

            2 -> {
                val cityName = currentLocation!!.cityName!!.toLowerCase()
                var countyName = currentLocation!!.countyName!!.toLowerCase()
                // state(3) handles a missing city name on its own, so state 2 stops there.
                if (cityName == "i\u0307l" || cityName == "\u0131l" || cityName=="null") {
                    state(3)
                    return
                }
                // Example: countyName matching one of the listed names becomes "", so the summary
                // reads the city name followed by ", ".
                if (countyName == "il\u00e7e" || countyName == "ilce"||countyName == "\u0131l\u00e7e"||countyName == "\u0131lce" || countyName == "null")
                    countyName = ""
                tvLocation?.text = StringTools.capitalizeFirstCharacters("$cityName, $countyName")

                // The reset happens after the summary text is built, so the pickers start empty
                // while the found place stays visible.
                currentLocation = UserLocation("İl", "-1", "İlçe", "-1")
                spLoadData()
                // Selecting position 0 makes the city callback rebuild the county list with only
                // the placeholder.
                spCity.setSelection(0)
                tvSubTitle?.visibility = View.VISIBLE
                llLocation?.visibility = View.VISIBLE
                tvLocation?.setTextColor(Color.parseColor("#c2c2c2"))
                tvError?.visibility = View.VISIBLE
                tvError?.text = "Bulunduğunuz konumuma hizmet verilememektedir.\nFarklı bir konum seçerek ustalara ulaşabilirsiniz."
                rlSwitch?.visibility = View.GONE
                llCity?.visibility = View.VISIBLE
                llCounty?.visibility = View.VISIBLE
                tvModify?.visibility = View.GONE
                tvLocationSave?.visibility = View.VISIBLE
                tvLocationSave?.setTextColor(Color.parseColor("#c2c2c2"))

                tvCity?.setTextColor(Color.parseColor("#000000"))
                tvCounty?.setTextColor(Color.parseColor("#000000"))

                spCity.isEnabled = true
                spCity.isClickable = true
                spCounty.isEnabled = true
                spCounty.isClickable = true



            }
            else -> {
                // Any other value clears the location to the placeholder and opens both pickers
                // enabled with an error text.
                currentLocation = UserLocation("İl", "-1", "İlçe", "-1")
                tvSubTitle?.visibility = View.VISIBLE
                llLocation?.visibility = View.GONE
                tvError?.visibility = View.VISIBLE
                tvError?.text = "Konum bulunamadı\nKonum seçerek ustalara ulaşabilirsiniz."
                rlSwitch?.visibility = View.GONE
                llCity?.visibility = View.VISIBLE
                llCounty?.visibility = View.VISIBLE
                tvModify?.visibility = View.GONE
                tvLocationSave?.visibility = View.VISIBLE
                tvLocation?.setTextColor(Color.parseColor("#c2c2c2"))
                spLoadData()

                tvCity .setTextColor(Color.parseColor("#000000"))
                tvCounty.setTextColor(Color.parseColor("#000000"))
                spCity.isEnabled=true
                spCity.isClickable=true
                spCounty.isEnabled=true
                spCounty.isClickable=true
            }

        }
        // Runs after every state so profile screens never show the title rows.
        if(isFromCustomerProfile) {
            tvSubTitle.visibility = View.GONE
            tvTitleLocation.visibility=View.GONE
        }
    }

    // Fixed text shown under the title; initAttrs sets it once.
    private fun getSubTitleText(): String {
        return "Obsalin Tüm Türkiye'de hizmetinizde."
    }

}
