/*
 * Feeds an expandable list in which each store is a group row, showing its name and an expand or
 * collapse icon, with exactly one child row below it holding the address, phone, opening hours and
 * a map link. getGroup and getChild both return the same Store from stores, so each child row
 * shows its own group's store. Tapping the phone opens a confirmation dialog through
 * showCallDialog. Its positive button calls callServiceman, which starts the call or, if that
 * fails, asks for the call permission or shows a warning toast.
 */
package com.obsalin.adapter

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter

import androidx.core.app.ActivityCompat

import com.obsalin.R
import com.obsalin.activity.BaseActivity
import com.obsalin.model.store.Store

import es.dmoral.toasty.Toasty

import kotlinx.android.synthetic.main.item_near_district_store.view.*
import kotlinx.android.synthetic.main.item_near_district_store_detail.view.*

class ExpandableStoreListAdapter(private var context: Context, cityStores: List<Store>) : BaseExpandableListAdapter() {
    // Group positions index straight into this list, so its order is the display order.
    private var stores: List<Store> = cityStores
    // Request code passed to requestPermissions when the call permission is missing, so the
    // hosting activity can recognise it in its permission result.
    internal var CALL_PHONE_PERMISSION = 666
    override fun getGroup(groupPosition: Int): Store {
        return stores[groupPosition];
    }

    override fun getGroupId(groupPosition: Int): Long {
        return groupPosition.toLong()
    }


    override fun getChildrenCount(groupPosition: Int): Int {
        // Every store has a single detail row, so childPosition is 0 for every valid call.
        return 1
    }

    override fun getChild(groupPosition: Int, childPosition: Int): Any {
        // Ignores childPosition and returns the group's store, which getChildView casts back to
        // Store.
        return stores[groupPosition];
    }

    override fun getGroupCount(): Int {
        return stores.size
    }

    override fun getChildId(groupPosition: Int, childPosition: Int): Long {
        return childPosition.toLong()
    }

    override fun hasStableIds(): Boolean {
        // Ids are plain positions, so they do not follow a store when the list changes.
        return false
    }


    // Both branches set the name and choose the icon from isExpanded, so a recycled row never
    // keeps the previous store's name or icon.
    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        val group = getGroup(groupPosition)
        var view = convertView
        if (view == null) {
            val infalInflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Inflated with a null parent, so the layout's root layout params are not resolved
            // against the list.
            view = infalInflater.inflate(R.layout.item_near_district_store, null)
            view.tvStoreName.text = group.displayName
            if (isExpanded)
                view.ivNearStore.setImageDrawable(context!!.resources.getDrawable(R.drawable.collapse_list))
            else
                view.ivNearStore.setImageDrawable(context!!.resources.getDrawable(R.drawable.expand_list))
        } else {
            view.tvStoreName.text = group.displayName
            if (isExpanded)
                view.ivNearStore.setImageDrawable(context!!.resources.getDrawable(R.drawable.collapse_list))
            else
                view.ivNearStore.setImageDrawable(context!!.resources.getDrawable(R.drawable.expand_list))
        }
        return view!!
    }


    // Every field and click listener is rebound on reuse, so each listener captures the store at
    // this position, not the store the view was first built for.
    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {
        val store = getChild(groupPosition, childPosition) as Store
        var view = convertView
        if (view == null) {
            val infalInflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            view = infalInflater.inflate(R.layout.item_near_district_store_detail, null)

            // Address, phone, opening hours and geo point must be non-null here, or the !!
            // operators throw NullPointerException.
            view.tvStoreAddressBody.text = store.address!!.formattedAddress

            val content = SpannableString(store.address!!.phone)
            content.setSpan(UnderlineSpan(), 0, content.length, 0)
            // The whole number is underlined and tinted so it reads as tappable. With an empty
            // phone, both spans cover zero characters.
            content.setSpan(ForegroundColorSpan(context!!.resources.getColor(R.color.colorPrimaryDark)), 0, content.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            view.tvStorePhoneBody.text = content
            view.tvStorePhoneBody.setOnClickListener {
                // Only opens the confirmation dialog; the call itself starts from the dialog's
                // positive button.
                showCallDialog(store.address!!.phone!!)
            }
            // Opening hours code has the form "HHMM-HHMM"
            val opening = store.openingHours!!.code!!.split("-")[0]
            val closing = store.openingHours!!.code!!.split("-")[1]
            // Example: the code "0930-2200" splits into "0930" and "2200" and is shown as "09:30 -
            // 22:00". A code without a hyphen throws on index 1, and a part shorter than two
            // characters throws in substring.
            view.tvStoreWorkingHourBody.text = opening.substring(0,2) + ":" + opening.substring(2) + " - " + closing.substring(0,2) + ":" + closing.substring(2)

            val gridMapContent = SpannableString("Haritada Göster")
            gridMapContent.setSpan(UnderlineSpan(), 0, gridMapContent.length, 0)
            view.tvShowMap.text = gridMapContent
            view.tvShowMap.isEnabled = true
            view.tvShowMap.setOnClickListener {
                // Centres the map on the store and queries the same coordinates labelled with the
                // display name, for example geo:41.0,29.0?q=41.0,29.0(Name).
                val gmmIntentUri = Uri.parse(("geo:"
                        + store.geoPoint!!.latitude + "," + store.geoPoint!!.longitude
                        + "?q=" + store.geoPoint!!.latitude + "," + store.geoPoint!!.longitude + "(" + store.displayName + ")"))

                val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                // Restricts the intent to one maps package. resolveActivity returns null when no
                // activity in that package handles it, which leads to the warning toast instead of
                // a failed start.
                mapIntent.setPackage("com.google.android.apps.maps")
                if (mapIntent.resolveActivity(context?.packageManager) != null) {
                    context?.startActivity(mapIntent)
                } else {
                    Toasty.warning(context, "Harita açılırken bir sorun ile karşılaşıldı.").show()
                }

            }
        } else {
            // Same binding as the inflate branch, applied to a recycled view.
            view.tvStoreAddressBody.text = store.address!!.formattedAddress

            val content = SpannableString(store.address!!.phone)
            content.setSpan(UnderlineSpan(), 0, content.length, 0)
            content.setSpan(ForegroundColorSpan(context!!.resources.getColor(R.color.colorPrimaryDark)), 0, content.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            view.tvStorePhoneBody.text = content
            view.tvStorePhoneBody.setOnClickListener {
                showCallDialog(store.address!!.phone!!)
            }
            val opening = store.openingHours!!.code!!.split("-")[0]
            val closing = store.openingHours!!.code!!.split("-")[1]
            view.tvStoreWorkingHourBody.text = opening.substring(0,2) + ":" + opening.substring(2) + " - " + closing.substring(0,2) + ":" + closing.substring(2)

            val gridMapContent = SpannableString("Haritada Göster")
            gridMapContent.setSpan(UnderlineSpan(), 0, gridMapContent.length, 0)
            view.tvShowMap.text = gridMapContent
            view.tvShowMap.isEnabled = true
            view.tvShowMap.setOnClickListener {
                val gmmIntentUri = Uri.parse(("geo:"
                        + store.geoPoint!!.latitude + "," + store.geoPoint!!.longitude
                        + "?q=" + store.geoPoint!!.latitude + "," + store.geoPoint!!.longitude + "(" + store.displayName + ")"))

                val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                mapIntent.setPackage("com.google.android.apps.maps")
                if (mapIntent.resolveActivity(context?.packageManager) != null) {
                    context?.startActivity(mapIntent)
                } else {
                    Toasty.warning(context, "Harita açılırken bir sorun ile karşılaşıldı.").show()
                }

            }
        }

        return view!!
    }

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean {
        // Child rows are not selectable; the phone and map texts handle their own clicks.
        return false
    }




    // Strips parentheses and spaces, so "(0212) 555 00 00" becomes "02125550000", then sends it
    // with ACTION_CALL, which needs the CALL_PHONE permission.
    private fun callServiceman(phoneNumber: String) {
        val digits = phoneNumber.replace("(", "").replace(")", "").replace(" ", "")
        val intent = Intent(Intent.ACTION_CALL)
        intent.data = Uri.parse("tel:$digits")
        try {
            // A missing permission makes the platform throw a SecurityException, which the catch
            // below handles.
            context!!.startActivity(intent)
        } catch (e: Exception) { // the call failed; ask for the call permission if it is missing

            // Runtime permissions exist only from API 23. Below that, or when the permission is
            // already granted, the failure has another cause and only the toast is shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val permission = ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    // The context must be a BaseActivity or the cast throws. The method returns
                    // after the request, so the user has to tap the number again once the
                    // permission is granted.
                    ActivityCompat.requestPermissions(context as BaseActivity, arrayOf(Manifest.permission.CALL_PHONE), CALL_PHONE_PERMISSION)
                    return
                }
            }
            Toasty.warning(context, "Arama yapılırken bir sorun ile karşılaşıldı.").show()
        }

    }

    private fun showCallDialog(phoneNumber: String) {
        val dialogClickListener = DialogInterface.OnClickListener { di, i ->
            when (i) {
                // The positive button starts the call; the negative button only dismisses the
                // dialog.
                DialogInterface.BUTTON_POSITIVE -> callServiceman(phoneNumber)
                DialogInterface.BUTTON_NEGATIVE -> di.dismiss()

            }
        }

        AlertDialog.Builder(context)
                .setMessage("$phoneNumber numarasını ara")
                .setPositiveButton("Ara", dialogClickListener)
                .setNegativeButton("İptal", dialogClickListener)
                .show()
    }
}
