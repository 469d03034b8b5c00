/*
 * Collects a new user's name, surname, birth date, email and, for customers, city and county, then
 * validates them and passes the filled Customer to RegisterUserDetailsController. onCreateFinished
 * reads the Customer and the isCustomer flag from the intent, loads locations only for customers,
 * and prefills the fields from stored preferences and the passed user. A tap on Continue runs
 * getRegisterInputs, which copies view text and the selected ids into user, and then
 * isInputValidated. Only when both succeed does it save the customer and either register it or run
 * a phone control before moving to the serviceman details screen. The city and county spinners
 * share cityList and countyList, which each start with a "-1" placeholder, so an id of "-1" means
 * nothing was picked.
 */
package com.obsalin.activity.RegisterUserDetailsActivity

import android.app.DatePickerDialog
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.AutoCompleteTextView
import android.widget.DatePicker
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.google.android.material.textfield.TextInputLayout
import com.obsalin.AppcentApplication
import com.obsalin.R
import com.obsalin.activity.BaseActivity
import com.obsalin.adapter.CityAdapter
import com.obsalin.adapter.CountyAdapter
import com.obsalin.helper.LogFirebaseEvent
import com.obsalin.helper.NavigationHelper
import com.obsalin.model.City
import com.obsalin.model.County
import com.obsalin.model.Customer
import com.obsalin.model.PhoneControlResponse
import com.obsalin.utils.IDataListener
import com.obsalin.utils.InputValidator
import com.obsalin.utils.StringTools
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class RegisterUserDetailsActivity : BaseActivity(), View.OnClickListener, DatePickerDialog.OnDateSetListener,
    AdapterView.OnItemSelectedListener {

    /**
     * Built with this activity and used for toasts, location loading, customer registration and
     * the phone control call.
     */
    private val registerUserDetailsController = RegisterUserDetailsController(this)
    /**
     * Holds the date picked in the dialog: onDateSet writes year, month and day into it, and
     * updateEditText formats it into the birthday field.
     */
    private val myCalendar = Calendar.getInstance()

    /**
     * Set in onCreateFinished from the "user" extra. getRegisterInputs mutates and returns this
     * same instance, and it is what gets saved and sent.
     */
    private lateinit var user: Customer

    /**
     * "-1" means no selection and matches the id of the placeholder entries. For customers,
     * isInputValidated rejects a city or county id that is still "-1".
     */
    private var selectedCityId = "-1"
    private var selectedCountyId = "-1"
    /**
     * Decides whether the location rows are shown, whether city and county are validated, and
     * which path Continue takes.
     */
    private var isCustomer = false
    private var countySelectedPosition = 0
    /**
     * Replaced with the loaded list in getLocationData before the city spinner is filled.
     */
    var locationList: List<City> = ArrayList()

    /**
     * Index equals spinner position because index 0 is the placeholder, so spinner position 3 maps
     * to locationList[2].
     */
    private val cityList = mutableListOf<City>()
    private val countyList = mutableListOf<County>()
    /**
     * Filled from a string array resource and compared against names upper-cased with the Turkish
     * locale.
     */
    private var forbiddenWords = arrayListOf<String>()


    override fun getContentViewId(): Int {
        return R.layout.activity_register_user_details
    }

    override fun onCreateFinished(savedInstance: Bundle?)
    {
        // The non-null assertion throws if the extra is missing. user must be set before setInputs
        // runs, because setInputs reads its fields.
        user = intent.getParcelableExtra("user")!!
        isCustomer = intent.getBooleanExtra("isCustomer", false)

        // Non-customers only get the city and county rows hidden. Their ids stay "-1", but
        // validation skips that check for them.
        if (isCustomer)
            getLocationData()
        else {
            findViewById<RelativeLayout>(R.id.rlCounties).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rlCity).visibility = View.GONE
        }

        // The spread operator copies the resource array into a new list.
        forbiddenWords = arrayListOf(*resources.getStringArray(R.array.forbiddenWords))

        setInputs()
    }

    override fun initListeners() {
        findViewById<LinearLayout>(R.id.llBack).setOnClickListener(this)
        findViewById<EditText>(R.id.etBirthday).setOnClickListener(this)

        findViewById<RelativeLayout>(R.id.rlContinue).setOnClickListener(this)

        findViewById<AutoCompleteTextView>(R.id.etCity).setOnClickListener(this)
        findViewById<AutoCompleteTextView>(R.id.etCounty).setOnClickListener(this)

        // With the safe call, nothing is assigned when findViewById returns null.
        findViewById<Spinner>(R.id.spCity)?.onItemSelectedListener = this
        findViewById<Spinner>(R.id.spCounties)?.onItemSelectedListener = this

        InputValidator.trimEditTextLastSpace(findViewById(R.id.etName))
        InputValidator.trimEditTextLastSpace(findViewById(R.id.etSurname))

        InputValidator.setHintItalicOnFocus(findViewById(R.id.tilName), this)
        InputValidator.setHintItalicOnFocus(findViewById(R.id.tilSurname), this)
        InputValidator.setHintItalicOnFocus(findViewById(R.id.tilBirthday), this)
        InputValidator.setHintItalicOnFocus(findViewById(R.id.tilEmail), this)

        // The birthday field never keeps focus. On focus it hides the keyboard, sets the hint font
        // to italic, clears focus and opens a date picker that starts at 1985, month 0 (January in
        // Calendar numbering), day 1.
        findViewById<EditText>(R.id.etBirthday).apply {
            setOnFocusChangeListener { view, hasFocus ->
                if (hasFocus) {
                    hideKeyboard(this@RegisterUserDetailsActivity)

                    val etDate = this@RegisterUserDetailsActivity.findViewById<TextInputLayout>(R.id.tilBirthday)
                    etDate.typeface = Typeface.createFromAsset(assets, "fonts/Roboto-Italic.ttf")

                    // Clearing focus lets a later tap focus the field again, which fires this
                    // listener and reopens the dialog.
                    findViewById<EditText>(R.id.etBirthday).clearFocus()

                    // Passing the activity as the listener routes the picked date to onDateSet.
                    DatePickerDialog(this@RegisterUserDetailsActivity,
                            this@RegisterUserDetailsActivity,
                            1985,
                            0,
                            1).apply {
                        // Together, these limits allow only dates between 100 and 18 years before
                        // now.
                        datePicker.maxDate = maxDate()
                        datePicker.minDate = minDate()
                    }.show()
                }
            }
        }
    }

    /**
     * The non-null assertion throws if the platform passes a null view.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.llBack -> finish()
            R.id.etCity -> findViewById<Spinner>(R.id.spCity).performClick()
            // The county spinner opens only after a city was chosen. Otherwise a warning toast
            // asks for a city first.
            R.id.etCounty -> if (selectedCityId != "-1") findViewById<Spinner>(R.id.spCounties).performClick()
            else registerUserDetailsController.showWarningToast("Lütfen il seçiniz.")
            // getRegisterInputs must run first, because isInputValidated reads the fields of user,
            // not the views.
            R.id.rlContinue -> {
                this.getRegisterInputs()
                if (isInputValidated()) {
                    // The customer is stored before the network call, so setInputs can prefill
                    // from it when this screen is shown again.
                    AppcentApplication.clientPreferences.setCustomer(user)

                    if (isCustomer)
                        registerUserDetailsController.registerCustomer(user)
                    else
                        registerUserDetailsController.phoneControl(user.email, user.phoneNumber, object : IDataListener<PhoneControlResponse> {
                            override fun onDataLoaded(data: PhoneControlResponse) {
                                // The app navigates only when messageType is not 0. For 0, nothing
                                // happens in this listener.
                                if (data.messageType != 0) {
                                    LogFirebaseEvent("Hm_Start_SignUp_PersonalInfo")
                                    // Previously selected services are cleared before the
                                    // serviceman details screen starts.
                                    AppcentApplication.clientPreferences.removeSelectedServices()
                                    NavigationHelper.startRegisterServicemanDetailsActivity(this@RegisterUserDetailsActivity, user)
                                }
                            }
                        })
                }
            }
        }
    }

    /**
     * Checks run in a fixed order (name, surname, birth date, then city and county for customers,
     * then email) and stop at the first failure. A failure tints that field with not_valid and
     * shows a toast. Each passing check resets the field's tint to black.
     */
    fun isInputValidated(): Boolean {
        // Upper-casing with tr-TR maps "i" to "İ", so entries in the forbidden list must be
        // written in Turkish upper case to match.
        if (forbiddenWords.contains(user.firstName.toUpperCase(Locale("tr", "TR")))) {
            setInvalidatedView(findViewById<EditText>(R.id.etName))
            registerUserDetailsController.showFailToast("Lütfen geçerli bir isim giriniz.")
            return false
        } else setValidatedView(findViewById<EditText>(R.id.etName))

        if (!InputValidator.isTextHaveSingleCharacter(user.firstName)) {
            setInvalidatedView(findViewById<EditText>(R.id.etName))
            registerUserDetailsController.showFailToast("Lütfen geçerli bir isim giriniz.")
            return false
        } else setValidatedView(findViewById<EditText>(R.id.etName))

        if (!InputValidator.isValidNameInTurkishOrEnglish(user.firstName)) {
            setInvalidatedView(findViewById<EditText>(R.id.etName))
            registerUserDetailsController.showFailToast("Lütfen geçerli bir isim giriniz.")
            return false
        } else setValidatedView(findViewById<EditText>(R.id.etName))

        if (!InputValidator.isMinTextLengthOk(user.firstName, 2)) {
            setInvalidatedView(findViewById<EditText>(R.id.etName))
            registerUserDetailsController.showFailToast("Adınızı en az 2 harf giriniz.")
            return false
        } else setValidatedView(findViewById<EditText>(R.id.etName))

        // Both the upper and lower case letter are tested because the name is not upper-cased
        // here. For example, "Ğül" is rejected at this point.
        if (user.firstName.startsWith("Ğ") || user.firstName.startsWith("ğ")) {
            setInvalidatedView(findViewById<EditText>(R.id.etName))
            registerUserDetailsController.showFailToast("Adınız 'Ğ' harfi ile başlayamaz.")
            return false
        }

        if (InputValidator.isThreeSiblingLettersAreSame((user.firstName))) {
            setInvalidatedView(findViewById<EditText>(R.id.etName))
            registerUserDetailsController.showFailToast("Adınızda 3 veya daha fazla aynı harf yan yana bulunmamalıdır.")
            return false
        } else setValidatedView(findViewById<EditText>(R.id.etName))

        if (InputValidator.isThreeSiblingLettersAreVowel((user.firstName))) {
            setInvalidatedView(findViewById<EditText>(R.id.etName))
            registerUserDetailsController.showFailToast("Adınızda 3 veya daha fazla sesli harf yan yana bulunmamalıdır.")
            return false
        } else setValidatedView(findViewById<EditText>(R.id.etName))

        if (InputValidator.isFourSiblingLettersAreConsonant((user.firstName))) {
            setInvalidatedView(findViewById<EditText>(R.id.etName))
            registerUserDetailsController.showFailToast("Adınızda 4 veya daha fazla sessiz harf yan yana bulunmamalıdır.")
            return false
        } else setValidatedView(findViewById<EditText>(R.id.etName))

        // Surname checks mirror the name checks in the same order, but tint etSurname instead.
        if (forbiddenWords.contains(user.lastName.toUpperCase(Locale("tr", "TR")))) {
            setInvalidatedView(findViewById<EditText>(R.id.etSurname))
            registerUserDetailsController.showFailToast("Lütfen geçerli bir soyad giriniz.")
            return false
        } else setValidatedView(findViewById<EditText>(R.id.etSurname))

        if (!InputValidator.isTextHaveSingleCharacter(user.lastName)) {
            setInvalidatedView(findViewById<EditText>(R.id.etSurname))
            registerUserDetailsController.showFailToast("Lütfen geçerli bir soyad giriniz.")
            return false
        } else setValidatedView(findViewById<EditText>(R.id.etSurname))

        if (!InputValidator.isValidNameInTurkishOrEnglish(user.lastName)) {
            setInvalidatedView(findViewById<EditText>(R.id.etSurname))
            registerUserDetailsController.showFailToast("Lütfen geçerli bir soyad giriniz.")
            return false
        } else setValidatedView(findViewById<EditText>(R.id.etSurname))

        if (!InputValidator.isMinTextLengthOk(user.lastName, 2)) {
            setInvalidatedView(findViewById<EditText>(R.id.etSurname))
            registerUserDetailsController.showFailToast("Soyadınızı en az 2 harf giriniz.")
            return false
        } else setValidatedView(findViewById<EditText>(R.id.etSurname))

        if (user.lastName.startsWith("Ğ") || user.lastName.startsWith("ğ")) {
            setInvalidatedView(findViewById<EditText>(R.id.etSurname))
            registerUserDetailsController.showFailToast("Soyadınız 'Ğ' harfi ile başlayamaz.")
            return false
        } else setValidatedView(findViewById<EditText>(R.id.etSurname))

        if (InputValidator.isThreeSiblingLettersAreSame((user.lastName))) {
            setInvalidatedView(findViewById<EditText>(R.id.etSurname))
            registerUserDetailsController.showFailToast("Soyadınızıda 3 veya daha fazla aynı harf yan yana bulunmamalıdır.")
            return false
        } else setValidatedView(findViewById<EditText>(R.id.etSurname))

        if (InputValidator.isThreeSiblingLettersAreVowel((user.lastName))) {
            setInvalidatedView(findViewById<EditText>(R.id.etSurname))
            registerUserDetailsController.showFailToast("Soyadınızda 3 veya daha fazla sesli harf yan yana bulunmamalıdır.")
            return false
        } else setValidatedView(findViewById<EditText>(R.id.etSurname))

        if (InputValidator.isFourSiblingLettersAreConsonant((user.lastName))) {
            setInvalidatedView(findViewById<EditText>(R.id.etSurname))
            registerUserDetailsController.showFailToast("Soyadınızda 4 veya daha fazla sessiz harf yan yana bulunmamalıdır.")
            return false
        } else setValidatedView(findViewById<EditText>(R.id.etSurname))

        // The birthDate value comes from the etBirthday text, which is only set by the date picker
        // or by prefill.
        if (user.birthDate.isNullOrBlank()) {
            setInvalidatedView(findViewById<EditText>(R.id.etBirthday))
            registerUserDetailsController.showFailToast("Doğum tarihi giriniz.")
            return false
        } else setValidatedView(findViewById<EditText>(R.id.etBirthday))

        // City and county are required only on the customer path, where the location rows are
        // visible.
        if (isCustomer) {
            if (user.cityId == "-1") {
                setInvalidatedView(findViewById<AutoCompleteTextView>(R.id.etCity))
                registerUserDetailsController.showFailToast("Lütfen il seçimi yapınız.")
                return false
            } else setValidatedView(findViewById<AutoCompleteTextView>(R.id.etCity))

            if (user.countyId == "-1") {
                setInvalidatedView(findViewById<AutoCompleteTextView>(R.id.etCounty))
                registerUserDetailsController.showFailToast("Lütfen ilçe seçimi yapınız.")
                return false
            } else setValidatedView(findViewById<AutoCompleteTextView>(R.id.etCounty))
        }

        // The blank check comes before the format check, so an empty email gets its own message.
        if (user.email.isNullOrBlank()) {
            setInvalidatedView(findViewById<EditText>(R.id.etEmail))
            registerUserDetailsController.showFailToast("E-posta adresinizi giriniz.")
            return false
        } else setValidatedView(findViewById<EditText>(R.id.etEmail))

        if (!InputValidator.isEmailValid(user.email)) {
            setInvalidatedView(findViewById<EditText>(R.id.etEmail))
            registerUserDetailsController.showFailToast("E-posta adresinizi doğru formatta giriniz.")
            return false
        } else setValidatedView(findViewById<EditText>(R.id.etEmail))

        return true
    }

    /**
     * Name and surname views are first rewritten, capitalized and then trimmed of a trailing
     * space, so the values copied into user below are already normalized. The method also attaches
     * the stored access token, the Firebase token and the device details, then returns the same
     * user instance.
     */
    fun getRegisterInputs(): Customer {
        findViewById<EditText>(R.id.etName).setText(StringTools.capitalizeFirstCharacters(findViewById<EditText>(R.id.etName).text.toString()))

        findViewById<EditText>(R.id.etSurname).setText(StringTools.capitalizeFirstCharacters(findViewById<EditText>(R.id.etSurname).text.toString()))

        findViewById<EditText>(R.id.etName).setText(InputValidator.trimTextLastSpaceFromEditText(findViewById(R.id.etName)))
        findViewById<EditText>(R.id.etSurname).setText(InputValidator.trimTextLastSpaceFromEditText(findViewById(R.id.etSurname)))

        // Joins manufacturer and model with a space, for example "maker model".
        val deviceName = "${Build.MANUFACTURER} ${Build.MODEL}"

        user.accessToken = AppcentApplication.clientPreferences.accessToken
        user.email = findViewById<EditText>(R.id.etEmail).text.toString()
        user.gcmRegistrationId = AppcentApplication.clientPreferences.firebaseToken
        user.deviceTypeDetail = deviceName
        // A fixed device type value sent with every registration.
        user.deviceTypeId = "U2tto5SMPfg="
        user.firstName = findViewById<EditText>(R.id.etName).text.toString()
        user.lastName = findViewById<EditText>(R.id.etSurname).text.toString()
        user.birthDate = findViewById<EditText>(R.id.etBirthday).text.toString()
        // These ids come from spinner selection state, not from the text fields.
        user.cityId = selectedCityId
        user.countyId = selectedCountyId

        return user
    }

    /**
     * Fills the views from the stored customer first, then overwrites each one with the intent
     * user's value when it is non-empty, so the intent user wins. The italic hint font is applied
     * only in the stored-customer branch.
     */
    private fun setInputs() {
        if (AppcentApplication.clientPreferences.customer != null) {
            val currentUser = AppcentApplication.clientPreferences.customer

            with (findViewById<EditText>(R.id.etName)) {
                this.setText(currentUser?.firstName)
                this@RegisterUserDetailsActivity.findViewById<TextInputLayout>(R.id.tilName).apply { typeface = Typeface.createFromAsset(assets, "fonts/Roboto-Italic.ttf") }
            }

            with (findViewById<EditText>(R.id.etSurname)) {
                this.setText(currentUser?.lastName)
                this@RegisterUserDetailsActivity.findViewById<TextInputLayout>(R.id.tilSurname).apply { typeface = Typeface.createFromAsset(assets, "fonts/Roboto-Italic.ttf") }
            }

            with (findViewById<EditText>(R.id.etBirthday)) {
                this.setText(currentUser?.birthDate)
                this@RegisterUserDetailsActivity.findViewById<TextInputLayout>(R.id.tilBirthday).apply { typeface = Typeface.createFromAsset(assets, "fonts/Roboto-Italic.ttf") }
            }

            with (findViewById<EditText>(R.id.etEmail)) {
                this.setText(currentUser?.email)
                this@RegisterUserDetailsActivity.findViewById<TextInputLayout>(R.id.tilEmail).apply { typeface = Typeface.createFromAsset(assets, "fonts/Roboto-Italic.ttf") }
            }
        }
        if (!user.firstName.isNullOrEmpty()) findViewById<EditText>(R.id.etName).setText(user.firstName)
        if (!user.lastName.isNullOrEmpty()) findViewById<EditText>(R.id.etSurname).setText(user.lastName)
        if (!user.email.isNullOrEmpty()) findViewById<EditText>(R.id.etEmail).setText(user.email)
        if (!user.birthDate.isNullOrEmpty()) findViewById<EditText>(R.id.etBirthday).setText(user.birthDate)
    }

    /**
     * Tints the field's background with not_valid to mark it as failing validation.
     */
    private fun setInvalidatedView(invalidEditText: EditText) =
        ViewCompat.setBackgroundTintList(invalidEditText, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.not_valid)))

    /**
     * Restores a black tint once the field passes.
     */
    private fun setValidatedView(validEditText: EditText) =
        ViewCompat.setBackgroundTintList(validEditText, ColorStateList.valueOf(ContextCompat.getColor(this, R.color.black)))

    /**
     * monthOfYear is zero-based, like Calendar.MONTH, so it is passed through unchanged.
     */
    override fun onDateSet(view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        myCalendar.set(Calendar.YEAR, year)
        myCalendar.set(Calendar.MONTH, monthOfYear)
        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)

        updateEditText()
    }

    /**
     * Formats with Locale.US so digits stay Western. For example, 5 March 1990 becomes
     * "1990.03.05".
     */
    private fun updateEditText() {
        val dateFormat = "yyyy.MM.dd"
        val dateFormatter = SimpleDateFormat(dateFormat, Locale.US)

        findViewById<EditText>(R.id.etBirthday).setText(dateFormatter.format(myCalendar.time))

        // Moves the user straight to email when it is still empty. Otherwise it hides the
        // keyboard.
        if (findViewById<EditText>(R.id.etEmail).text.length == 0) findViewById<EditText>(R.id.etEmail).requestFocus()
        else hideKeyboard(this)
    }

    /**
     * Returns now minus 100 years, in epoch milliseconds, as the earliest selectable birth date.
     */
    private fun minDate(): Long {
        val now = Date()
        val calendar = Calendar.getInstance().apply {
            time = now
            add(Calendar.YEAR, -100)
        }

        return calendar.time.time
    }

    /**
     * Returns now minus 18 years, in epoch milliseconds, so the picker cannot select anyone
     * younger than 18.
     */
    private fun maxDate(): Long {
        val now = Date()
        val minimumAgeYears = 18

        val allowedDate = Calendar.getInstance().apply {
            time = now
            add(Calendar.YEAR, -minimumAgeYears)
        }.time

        return allowedDate.time
    }

    /**
     * Clearing the selection leaves the chosen ids unchanged.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {
        return
    }

    /**
     * Both spinners report here, and the parent view id tells them apart.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        when (parent?.id) {
            R.id.spCity -> {
                // Rebuilds countyList as a placeholder followed by the chosen city's counties.
                // When the placeholder city is chosen, only the county placeholder remains.
                countyList.clear()
                countyList.add(0, County("-1", "", "-1", null))
                val selectedCity = cityList[position]
                // The non-null assertion throws if a real city has null counties.
                if (selectedCity.id != "-1") countyList.addAll(cityList[position].counties!!)

                selectedCityId = selectedCity.id
                // Resets the county, because any earlier county belonged to the previously
                // selected city.
                selectedCountyId = "-1"
                findViewById<AutoCompleteTextView>(R.id.etCity).setText(StringTools.capitalizeFirstCharacters(selectedCity.cityName))

                // Uses the italic hint font when a name is shown and Roboto-Black when the text is
                // empty, as it is for the placeholder.
                if (findViewById<AutoCompleteTextView>(R.id.etCity).text.isNotEmpty())
                    findViewById<TextInputLayout>(R.id.tilCity).apply { typeface = Typeface.createFromAsset(assets, "fonts/Roboto-Italic.ttf") }
                else
                    findViewById<TextInputLayout>(R.id.tilCity).apply { typeface = Typeface.createFromAsset(assets, "fonts/Roboto-Black.ttf") }

                // to inject updated counties on the selected city
                val adapter = CountyAdapter(this, countyList)
                // A fresh adapter makes the county spinner show only this city's counties.
                findViewById<Spinner>(R.id.spCounties)?.adapter = adapter
            }
            R.id.spCounties -> {
                // Spinner position maps directly to a countyList index, with index 0 being the
                // "-1" placeholder.
                val selectedCounty = countyList[position]
                selectedCountyId = selectedCounty.id
                findViewById<AutoCompleteTextView>(R.id.etCounty).setText(StringTools.capitalizeFirstCharacters(selectedCounty.countyName))

                if (findViewById<AutoCompleteTextView>(R.id.etCounty).text.isNotEmpty())
                    findViewById<TextInputLayout>(R.id.tilCounty).apply { typeface = Typeface.createFromAsset(assets, "fonts/Roboto-Italic.ttf") }
                else
                    findViewById<TextInputLayout>(R.id.tilCounty).apply { typeface = Typeface.createFromAsset(assets, "fonts/Roboto-Black.ttf") }

                countySelectedPosition = position
            }
        }
    }

    /**
     * Puts a "-1" placeholder city at position 0, so the spinner's initial selection counts as no
     * city chosen.
     */
    private fun injectInitialLocationDataToSpinners() {
        cityList.clear()
        cityList.add(0, City("-1", "", null))
        cityList.addAll(locationList)
        val adapter = CityAdapter(this, cityList)
        findViewById<Spinner>(R.id.spCity)?.adapter = adapter
    }

    /**
     * Passes isCustomer through to the controller. The non-null assertion on data throws if the
     * listener receives null.
     */
    private fun getLocationData() {
        registerUserDetailsController.getLocations(object : IDataListener<List<City>?> {
            override fun onDataLoaded(data: List<City>?) {
                locationList = data!!
                injectInitialLocationDataToSpinners()
            }
        }, isCustomer)
    }
}
