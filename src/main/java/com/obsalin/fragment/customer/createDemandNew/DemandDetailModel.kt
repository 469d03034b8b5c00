/*
 * Holds the demand a customer is building: category and subcategory, location, note, photo paths,
 * selected servicemen, their IDs and the current DemandType step. The companion keeps one shared
 * instance, which newInstance and getNewInstance create on first access and then return each time.
 * destroy drops that instance, so the next access starts again from the default values. The photo
 * and serviceman lists change only through the add, remove, clear and set methods, and the read
 * properties return those same live lists.
 */
package com.obsalin.fragment.customer.createDemandNew

import com.obsalin.model.ServicemanSearchResultItem
import com.obsalin.model.UserLocation

/**
 * Used to store the data when customer creating demand.
 */
data class DemandDetailModel(

        var cat: SelectedService? = null,
        var subCat: SelectedService? = null,
        var location: UserLocation? = null,
        var demandNote: String? = "",
        private val photoList: MutableList<String> = ArrayList(),
        private val servicemanList: MutableList<ServicemanSearchResultItem> = ArrayList(),
        var servicemanIDs: MutableList<String> = ArrayList(),
        var demandType: DemandType = DemandType.SEARCH) {

    val photo: List<String> get() {
        return photoList
    }

    fun clearPhoto() {
        photoList.clear()
    }

    fun removePhoto(path: String) {
        photoList.remove(path)
    }

    fun addPhoto(path: String) {
        photoList.add(path)
    }

    fun addPhoto(photos: List<String>) {
        photoList.addAll(photos)
    }

    val serviceman: List<ServicemanSearchResultItem> get() {
        return servicemanList
    }

    /**
     * Clears before copying, so passing the list from serviceman leaves it empty.
     */
    fun setServiceman(servicemans: List<ServicemanSearchResultItem>) {
        servicemanList.clear()
        servicemanList.addAll(servicemans)
    }

    /**
     * The item is marked selected before it is added. Duplicates are allowed,
     * removeSelectedServicemanData drops only the first equal entry, and removal does not change
     * isSelected.
     */
    fun addSelectedServicemanData(serviceman: ServicemanSearchResultItem): Boolean {
        serviceman.isSelected = true
        return servicemanList.add(serviceman)
    }

    fun removeSelectedServicemanData(serviceman: ServicemanSearchResultItem): Boolean {
        return servicemanList.remove(serviceman)
    }

    fun clearSelectedServiceman() {
        servicemanList.clear()
    }

    fun destroy() {
        instance = null
    }

    companion object {

        private var instance: DemandDetailModel? = null

        val newInstance: DemandDetailModel
            get() {
                if (instance == null) {
                    instance = DemandDetailModel()
                }
                return instance!!
            }

        /**
         * The same shared model, in the function form most callers use.
         */
        @JvmName("getNewInstanceFunction")
        fun getNewInstance(): DemandDetailModel = newInstance
    }
}
