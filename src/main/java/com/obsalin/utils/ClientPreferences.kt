package com.obsalin.utils

import android.content.Context

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obsalin.model.City
import com.obsalin.model.Customer
import com.obsalin.model.CustomerProfile
import com.obsalin.model.ServiceGroup
import com.obsalin.model.ServicemanProfileResponse
import com.obsalin.model.UserLocation
import com.obsalin.model.hash.HashCategory

/**
 * Uygulamanın kullandığı preferences key aksesleri için kullanılır
 */
class ClientPreferences constructor(context: Context) : PreferencesManager(context) {
    /**
     * Varolan access token
     */
    var accessToken: String
        @JvmName("getAccessTokenValue")
        get() = getString(ACCESSTOKEN, Constant.accessToken)!!
        set(accessToken) = this.putString(ACCESSTOKEN, accessToken)

    /** Getter form of accessToken, for the callers that use it. */
    fun getAccessToken() = accessToken

    /**
     * Varolan next token
     */
    var nextToken: String
        get() = getString(NEXTTOKEN, "")!!
        set(token) = this.putString(NEXTTOKEN, token)

    /**
     * Varolan refresh token tokeni
     */
    var refreshToken: String
        get() = getString(REFRESHTOKEN, "")!!
        set(token) = this.putString(REFRESHTOKEN, token)

    /**
     * Varolan telefon numarası
     */
    var phoneNumber: String
        @JvmName("getPhoneNumberValue")
        get() = getString(PHONE_NUMBER, "")!!
        set(token) = this.putString(PHONE_NUMBER, token)

    /** Getter form of phoneNumber, for the callers that use it. */
    fun getPhoneNumber() = phoneNumber

    /**
     * Firebase push token
     */
    var firebaseToken: String
        get() = getString(FIREBASE_TOKEN, "")!!
        set(firebaseToken) = this.putString(FIREBASE_TOKEN, firebaseToken)

    /**
     * Müşteri bilgisi
     */
    val customer: Customer?
        get() = getObject(CUSTOMER, Customer::class.java)

    /**
     * The customer property is read-only, so writes come through here and removeCustomer clears
     * the key.
     */
    fun setCustomer(customer: Customer) {
        this.putObject(CUSTOMER, customer)
    }

    /**
     * Hesabın aktif olup olmadığı bilgisi
     */
    var isAccountActivated: Boolean
        get() = getBooleanValue(IS_ACCOUNT_ACTIVATED, false)
        @JvmName("setIsAccountActivated")
        set(isAcccountActivated) = this.putBoolean(IS_ACCOUNT_ACTIVATED, isAcccountActivated)

    /**
     * The same flag under the names other callers use: accountActivated and setAccountActivated().
     */
    var accountActivated: Boolean
        get() = isAccountActivated
        @JvmName("setAccountActivatedValue")
        set(value) { isAccountActivated = value }

    fun setAccountActivated(isAccountActivated: Boolean) { this.isAccountActivated = isAccountActivated }

    /**
     * This flag is write-only in this class, and nothing here reads it back.
     */
    fun setIsServicemanEnterMainPage(isServicemanEnterMainPage: Boolean) = this.putBoolean(IS_SERVICEMAN_ENTER_MAIN_PAGE, isServicemanEnterMainPage)

    /**
     * Kullanıcının durumu
     */
    var status: String?
        get() = getString(STATUS, "")
        @JvmName("setStatusValue")
        set(status) = setStatus(status ?: "")

    /**
     * When no status is stored, the status getter returns an empty string.
     */
    fun setStatus(status: String) {
        this.putString(STATUS, status)
    }
    /**
     * Son eklenen herhangi bir demande ekle butonu ile eklenenin id'si
     *
     * @param demandCardId String olarak
     */
    var demandCardId: String?
        get() = getString(DEMANDCARD_ID, "-1")
        set(demandCardId) = this.putString(DEMANDCARD_ID, demandCardId ?: "-1")

    /**
     * Son eklenen herhangi bir demande ekle butonu ile eklenenin id'si
     * yeni akis icin yeni token
     *
     * @param demandCardId String olarak
     */
    var demandCardIdNew: String?
        get() = getString(DEMANDCARD_ID_NEW, "-1")

        set(demandCardId) = this.putString(DEMANDCARD_ID_NEW, demandCardId ?: "-1")
    /**
     * Kullanıcının müşteri olup olmadığı bilgisi
     */
    var isCustomer: Boolean
        @JvmName("getIsCustomerValue")
        get() = getBooleanValue(IS_CUSTOMER, false)
        /**
         * Without this name, the JVM setter for an "is" property would be setCustomer(boolean),
         * next to setCustomer(Customer). Java callers use setIsCustomer.
         */
        @JvmName("setIsCustomer")
        set(isCustomer) = this.putBoolean(IS_CUSTOMER, isCustomer)

    /** Function form of isCustomer, for the callers that use it. */
    fun isCustomer() = isCustomer

    /**
     * Müşteri Profile bilgileri
     */
    fun setCustomerProfile(customerProfile: CustomerProfile) {
        // This profile is only written here, and this class has no reader for CUSTOMER_PROFILE.
        this.putObject(CUSTOMER_PROFILE, customerProfile)
    }

    /**
     * Uygulamanın ilk defa mı açıldığı bilgisi
     */
    var isFirstOpen: Boolean
        get() = getBooleanValue(IS_FIRST_OPEN, true)
        set(isFirstOpen) = this.putBoolean(IS_FIRST_OPEN, isFirstOpen)

    /**
     * Kedi duyurularina ilk defa mı girildigi bilgisi
     * true ise goster false ise gosterme
     */
    var isNewCatInfo: Boolean
        get() = getBooleanValue(IS_NEW_CAT_INFO, true)
        set(isFirstOpen) = this.putBoolean(IS_NEW_CAT_INFO, isFirstOpen)

    /**
     * Showcase gösterim sayısı
     */
    var showCaseCount: Int
        get() = getInt(SHOWCASECOUNT, 0)
        set(count) = this.putInt(SHOWCASECOUNT, count)
    /**
     * Paylaşım öğesi sayısı
     */
    var shareItemCount: Int
        get() = getInt(SHAREITEMCOUNT, 0)
        set(count) = this.putInt(SHAREITEMCOUNT, count)
    /**
     * Bizi Değerlendir alert
     */
    var isFirstRateUs: Boolean
        get() = getBooleanValue(IS_FIRST_RATE_US, true)
        set(isFirstOpen) = this.putBoolean(IS_FIRST_RATE_US, isFirstOpen)

    /**
     * Mevcut problem satır sonları silinerek kaydedilir
     *
     * @param currentProblem
     */
    fun setCurrentProblem(currentProblem: String) {
        // Only "\r\n" pairs are removed, and a lone "\n" stays. For example, "a\r\nb" is saved as
        // "ab".
        this.putString(CURRENT_PROBLEM, currentProblem.replace("\r\n", ""))
    }
    /**
     * Dinamik dialog key accesları için
     *
     */
    var dynamicDialogId: String
        get() = getString(CS_DYNAMIC_DIALOG_ID, "")!!
        set(dynamicDialogId) {
            // Any string is stored as given, and an empty string is also what the getter returns
            // when nothing is stored.
            this.putString(CS_DYNAMIC_DIALOG_ID, dynamicDialogId)
        }
    /**
     * Dinamik dialog key accesları için
     *
     */
    var dynamicDialogDate: String
        get() = getString(DYNAMIC_DIALOG_LAST_DATE, "")!!
        set(dynamicDialogId) {
            this.putString(DYNAMIC_DIALOG_LAST_DATE, dynamicDialogId)
        }
    /**
     * Kullanıcının şehir ve ilçe bilgisi "şehir, ilçe" olarak, konum yoksa null
     */
    val cityAndCountyInfo: String?
        @JvmName("getCityAndCountyInfoValue")
        get() {
            // Returns null whenever no location has been stored.
            if (userLocation != null) {
                // Each access of userLocation calls getObject again, so the value is copied into a
                // local before use.
                val userLocation = userLocation
                // Only the city name is trimmed. For example, " Ankara " with county "Çankaya"
                // gives "Ankara, Çankaya".
                return userLocation!!.cityName.trim() + ", " + userLocation.countyName
            }
            return null
        }

    /**
     * Kullanınının seçtiği konum bilgisi
     */
    var userLocation: UserLocation?
        @JvmName("getUserLocationValue")
        get() = getObject(USER_LOCATION, UserLocation::class.java)
        @JvmName("setUserLocationValue")
        set(userLocation) = this.putString(USER_LOCATION, Gson().toJson(userLocation))

    /**
     * Ustanın seçtiği konum bilgisi
     */
    var guideLocation: UserLocation?
        @JvmName("getGuideLocationValue")
        get() = getObject(GUIDE_LOCATION, UserLocation::class.java)
        @JvmName("setGuideLocationValue")
        set(guideLocation) = this.putString(GUIDE_LOCATION, Gson().toJson(guideLocation))

    /** Getter and setter forms of cityAndCountyInfo, userLocation and guideLocation, for the callers that use them. */
    fun getCityAndCountyInfo() = cityAndCountyInfo
    fun getUserLocation() = userLocation
    fun setUserLocation(userLocation: UserLocation?) { this.userLocation = userLocation }
    fun getGuideLocation() = guideLocation
    fun setGuideLocation(guideLocation: UserLocation?) { this.guideLocation = guideLocation }

    /**
     * Müşterinin konumunu elle değiştirip değiştirmediği bilgisi
     */
    var isCustomerLocationSelectedManuel: Boolean
        get() = getBooleanValue(IS_CUSTOMER_LOCATION_SELECTED_MANUAL, false)
        /**
         * This keeps the JVM setter named setIsCustomerLocationSelectedManuel instead of the
         * default setCustomerLocationSelectedManuel.
         */
        @JvmName("setIsCustomerLocationSelectedManuel")
        set(value) = this.putBoolean(IS_CUSTOMER_LOCATION_SELECTED_MANUAL, value)

    /**
     * Guncelleme popup durumu
     */
    fun setCheckUpdatePopupStatus(popupStatus: Boolean) {
        // This popup status is only written here, and this class has no getter for it.
        this.putBoolean(CHECK_UPDATE_POPUP_STATUS, popupStatus)
    }

    var isServicemanCertificateChangePopupStatus: Boolean
        /**
         * These names keep the "Is" prefix on both JVM accessors, as getIs.../setIs....
         */
        @JvmName("getIsServicemanCertificateChangePopupStatus")
        get() = getBooleanValue(IS_SERVICEMAN_CERTIFICATE_CHANGE_POPUP_SHOWED, false)
        @JvmName("setIsServicemanCertificateChangePopupStatus")
        set(status) = this.putBoolean(IS_SERVICEMAN_CERTIFICATE_CHANGE_POPUP_SHOWED, status)


    /**
     * Hizmetler kaydedilir veya cekilir
     */
    val serviceData: List<ServiceGroup>?
        @JvmName("getServiceDataValue")
        get() = Gson().fromJson<List<ServiceGroup>>(getString(SERVICES_DATA),
                object : TypeToken<List<ServiceGroup>>() {

                }.type)

    fun setServiceData(services: List<ServiceGroup>) {
        val gson = Gson()
        this.putString(SERVICES_DATA, gson.toJson(services))
    }

    /** Getter form of serviceData, for the callers that use it. */
    fun getServiceData() = serviceData

    /**
     * CITYLER kaydedilir veya cekilir
     */
    var citiesData: List<City>?
        get() {
            val gson = Gson()

            val string = getString(CITIES_DATA)
            // A missing or empty stored string yields null before Gson is asked to parse anything.
            if (string == null || string.isEmpty()) {
                return null
            }

            return gson.fromJson<List<City>>(getString(CITIES_DATA),
                    object : TypeToken<List<City>>() {

                    }.type)
        }
        set(cities) {
            // A null list is ignored rather than written, so this setter can never clear the
            // stored cities.
            if (cities != null) {
                val gson = Gson()
                this.putString(CITIES_DATA, gson.toJson(cities))
            }
        }

    /**
     * Aktiflestirme icin kart tipi
     * true ise ticari
     */
    var activationServicemanIsTicari: Boolean
        get() = getBooleanValue(ACTIVATION_SERVIMAN_CARD_TYPE, false)
        set(isActivationServicemanIsTicari) = this.putBoolean(ACTIVATION_SERVIMAN_CARD_TYPE, isActivationServicemanIsTicari)

    /**
     * Ustalanın kendine ait bilgisine gerek oldukça kullanılabilecek bir depo

     * @param profile
     */
    fun setServicemanProfile(profile: ServicemanProfileResponse) {
        val gson = Gson()
        this.putString(SERVICEMAN_PROFILE_DATA, gson.toJson(profile))
    }

    fun getServicemanProfileData(): ServicemanProfileResponse? {
        val string = getString(SERVICEMAN_PROFILE_DATA)
        // A missing key yields null without parsing.
        return if (string != null) Gson().fromJson(string, object : TypeToken<ServicemanProfileResponse>() {

        }.type) else null
    }

    /**
     * Property forms of the two functions above: servicemanProfile = … stores, servicemanProfileData
     * reads.
     */
    var servicemanProfile: ServicemanProfileResponse?
        get() = getServicemanProfileData()
        @JvmName("setServicemanProfileValue")
        set(profile) = setServicemanProfile(profile!!)

    val servicemanProfileData: ServicemanProfileResponse?
        @JvmName("getServicemanProfileDataValue")
        get() = getServicemanProfileData()

    /**
     * Only the profile key is removed, and other serviceman data is kept.
     */
    fun removeServicemanProfile() {
        this.clearKey(SERVICEMAN_PROFILE_DATA)
    }

    /**
     * Müşteri bilgisini preference den silp bilgi alınamaz duruma getirmeye yarar
     */
    fun removeCustomer() {
        this.clearKey(CUSTOMER)
    }

    val selectedServices: List<String>?
        get() {
            val string = getString(SELECTED_SERVICES)
            // A missing key yields null without parsing.
            return if (string != null) Gson().fromJson(string, object : TypeToken<List<String>>() {

            }.type) else null
        }

    fun setSelectedServices(services: List<String>) {
        this.putString(SELECTED_SERVICES, Gson().toJson(services))
    }

    fun removeSelectedServices() {
        this.clearKey(SELECTED_SERVICES)
    }

    /**
     * Despite its name, this only writes the guest flag. Reading goes through the isCustomerGuest
     * property below, which defaults to true when nothing is stored.
     */
    fun isCustomerGuest(isGuest: Boolean) {
        this.putBoolean(IS_CUSTOMER_GUEST, isGuest)
    }

    val isCustomerGuest: Boolean
        /**
         * The JVM getter becomes getIsCustomerGuestValue, separate from the isCustomerGuest(boolean)
         * writer above and from getIsCustomerGuest() below.
         */
        @JvmName("getIsCustomerGuestValue")
        get() = getBooleanValue(IS_CUSTOMER_GUEST, true)

    fun getIsCustomerGuest() = isCustomerGuest

    /**
     * Varolan app version code
     */
    /**
     * apk version code kaydedilir

     * @param versionCode string olarak alır string olarak kaydeder
     */
    var versionCode: String
        get() = getString(VERSION_CODE, "")!!
        set(versionCode) = this.putString(VERSION_CODE, versionCode)

    fun setUserId(userId: String) {
        this.putString(USER_ID, userId)
    }

    fun getUserId(): String? {
        return getString(USER_ID)
    }

    /** Property form of getUserId(), for the callers that read it so. */
    val userId: String? @JvmName("userIdValue") get() = getUserId()

    /**
     * Secilmis servislerin aktive olan tabinin pozisionu
     *
     * @param position int olarak
     */
    /**
     * Secilmis servislerin aktive olan listede nerde oldugu key

     * @return int olarak
     */
    var selectedServicePosition: Int?
        get() = getInt(SELECTED_SERVICE_POSITION)
        set(position) = if (position != null)
            /**
             * A null position is stored as 0, so null is never written.
             */
            this.putInt(SELECTED_SERVICE_POSITION, position)
        else
            this.putInt(SELECTED_SERVICE_POSITION, 0)

    /**
     * Secilmis sıralama tipine goore ilanların nasil geleceğini belirleyen pozisionu
     *
     * @param position int olarak
     */
    /**
     * Secilmis sıralama tipinin pozisyonu

     * @return int olarak
     */
    var selectedSortingMethod: Int?
        get() = getInt(SELECTED_SORTING_METOD)
        set(position) = if (position != null)
            /**
             * A null sorting method is stored as 0, so null is never written.
             */
            this.putInt(SELECTED_SORTING_METOD, position)
        else
            this.putInt(SELECTED_SORTING_METOD, 0)

    /**
     * Hash metodu servisleri kaydeder ve ceker
     * json olarak
     *
     * @param hashCat
     */
    fun setHashCategories(hashCat: List<HashCategory>) {
        val gson = Gson()
        this.putString(HASHSERVICES, gson.toJson(hashCat))
    }

    fun getHashCategories(): List<HashCategory>? {
        val gson = Gson()
        val string = getString(HASHSERVICES)
        // A missing or empty stored string yields null instead of being parsed.
        if (string == null || string.isEmpty()) {
            return null
        }

        return gson.fromJson<List<HashCategory>>(getString(HASHSERVICES),
                object : TypeToken<List<HashCategory>>() {

                }.type)
    }

    /**
     * -1 is returned while no count has been stored.
     */
    var cityCount: Int
        get() = getInt(CITYCOUNT, -1)
        set(cityCount) = this.putInt(CITYCOUNT, cityCount)

    /**
     * clears all shared pref keys
     */
    fun clearAll() {
        //keep tutorial flags, firebase token and version code
        val firebaseToken = this.firebaseToken
        val isShowCustomerTutorial = this.isShowCustomerTutorial
        val isShowServicemanTutorial = this.isShowServicemanTutorial
        val versionCode = this.versionCode
        // The four values above must be read before this call and written back after it. Read
        // afterwards, each getter would return its default, and the tutorial flags, push token and
        // version code would be lost.
        this.clearSharedPreferences()
        // The tutorial flags are written back before the firebase token and version code, but no
        // restored value depends on another.
        this.isShowCustomerTutorial = isShowCustomerTutorial
        this.isShowServicemanTutorial = isShowServicemanTutorial
        this.firebaseToken = firebaseToken
        this.versionCode = versionCode
    }

    /**
     * Keys
     *
     */
    private val ACCESSTOKEN = "ACCESSTOKEN"
    /**
     * These strings are the stored key names. Changing one leaves values saved under the old name
     * unreachable.
     */
    private val NEXTTOKEN = "NEXTTOKEN"
    private val REFRESHTOKEN = "REFRESHTOKEN"
    private val PHONE_NUMBER = "PHONE_NUMBER"
    private val CUSTOMER = "CUSTOMER"
    private val IS_ACCOUNT_ACTIVATED = "IS_ACCOUNT_ACTIVATED"
    private val IS_CUSTOMER = "IS_CUSTOMER"
    private val STATUS = "STATUS"
    private val IS_SERVICEMAN_ENTER_MAIN_PAGE = "IS_SERVICEMAN_ENTER_MAIN_PAGE"
    private val FIREBASE_TOKEN = "FIREBASE_TOKEN"
    private val CUSTOMER_PROFILE = "CUSTOMER_PROFILE"
    private val IS_FIRST_OPEN = "IS_FIRST_OPEN"
    private val COUNTY_ID = "COUNTY_ID"
    private val CURRENT_PROBLEM = "CURRENT_PROBLEM"
    private val SERVICEMAN_CERTIFICATION = "SERVICEMAN_CERTIFICATION"
    private val USER_LOCATION = "USER_LOCATION"
    private val GUIDE_LOCATION = "GUIDE_LOCATION"
    private val IS_CUSTOMER_LOCATION_SELECTED_MANUAL = "IS_CUSTOMER_LOCATION_SELECTED_MANUAL"
    private val CHECK_UPDATE_POPUP_STATUS = "CHECK_UPDATE_POPUP_STATUS"
    private val IS_SERVICEMAN_CERTIFICATE_CHANGE_POPUP_SHOWED = "IS_SERVICEMAN_CERTIFICATE_CHANGE_POPUP_SHOWED"
    private val SERVICES_DATA = "SERVICES_DATA"
    private val CITIES_DATA = "CITIES_DATA"
    private val SERVICEMAN_PROFILE_DATA = "SERVICEMAN_PROFILE_DATA"
    private val USER_ID = "USER_ID"
    private val SELECTED_SERVICE_POSITION = "SELECTED_SERVICE_POSITION"
    private val SELECTED_SORTING_METOD = "SELECTED_SORTING_METOD"
    /**
     * The constant is CITYCOUNT, but the stored key is "CITY_COUNT".
     */
    private val CITYCOUNT = "CITY_COUNT"
    private val SELECTED_SERVICES = "SELECTED_SERVICES"
    private val IS_CUSTOMER_GUEST = "IS_CUSTOMER_GUEST"
    private val IS_NEW_CAT_INFO = "IS_NEW_CAT_INFO"
    private val VERSION_CODE = "VERSION_CODE"
    private val HASHSERVICES = "HASHSERVICES"
    private val DEMANDCARD_ID = "DEMANDCARD_ID"
    private val DEMANDCARD_ID_NEW = "DEMANDCARD_ID_NEW"
    private val SHOWCASECOUNT = "SHOWCASECOUNT"
    private val SHAREITEMCOUNT = "SHAREITEMCOUNT"

    private val IS_FIRST_RATE_US = "IS_FIRST_RATE_US"
    private val CS_DYNAMIC_DIALOG_ID = "CS_DYNAMIC_DIALOG_ID"
    private val DYNAMIC_DIALOG_LAST_DATE = "DYNAMIC_DIALOG_LAST_DATE"

    private val ACTIVATION_SERVIMAN_CARD_TYPE = "ACTIVATION_SERVIMAN_CARD_TYPE"

    /**
     * The tutorial keys are inline literals, not in the key list. clearAll keeps both flags.
     */
    var isShowCustomerTutorial: Boolean
        /**
         * These names keep the JVM accessors as getIsShowCustomerTutorial and
         * setIsShowCustomerTutorial.
         */
        @JvmName("getIsShowCustomerTutorial")
        get() = getBooleanValue("CUSTOMER_TUTORIAL", true)
        @JvmName("setIsShowCustomerTutorial")
        set(flag) = putBoolean("CUSTOMER_TUTORIAL", flag)

    var isShowServicemanTutorial: Boolean
        /**
         * These names keep the JVM accessors as getIsShowServicemanTutorial and
         * setIsShowServicemanTutorial.
         */
        @JvmName("getIsShowServicemanTutorial")
        get() = getBooleanValue("SERVICEMAN_TUTORIAL", true)
        @JvmName("setIsShowServicemanTutorial")
        set(flag) = putBoolean("SERVICEMAN_TUTORIAL", flag)
}
