/*
 * Shows a list of servicemen as brand rows with a logo and name, and lets the user place a phone
 * call from each row. Binding loads the row's photo, sets its name and hooks the call icon to a
 * confirmation dialog for that row's phone number. Confirming the dialog fires an ACTION_CALL
 * intent. If starting it throws, the adapter either asks the hosting activity for CALL_PHONE
 * permission or shows a short toast.
 */
package com.obsalin.adapter.customer

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView

import com.obsalin.R
import com.obsalin.activity.BaseActivity
import com.obsalin.helper.LogFirebaseEvent
import com.obsalin.model.ServicemanSearchResultItem
import com.obsalin.utils.ImageHelper.ImageHelper

class BrandServiceAdapter(
    val context: Context,
    val fm: FragmentManager,
    private var serviceList: List<ServicemanSearchResultItem?>?,
) : RecyclerView.Adapter<BrandServiceAdapter.ViewHolder>() {

    /**
     * Request code handed to requestPermissions, so the result arrives at the hosting activity's
     * permission callback tagged with this value.
     */
    internal var CALL_PHONE_PERMISSION = 666

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Views are nullable because findViewById yields null when the inflated layout lacks that
         * id, and each use goes through a safe call.
         */
        val tvBrandService: TextView? = itemView.findViewById(R.id.tvBrandService)
        val ivBrand: ImageView? = itemView.findViewById(R.id.ivBrand)
        val ivCallBrand: ImageView? = itemView.findViewById(R.id.ivCallBrand)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val imageHelper = ImageHelper()
        imageHelper.loadBrandImage(serviceList?.get(position)?.photoId, holder.ivBrand)
        holder.tvBrandService?.text = serviceList?.get(position)?.firstName

        holder.ivCallBrand?.setOnClickListener {
            // The row has no call action when phoneNumber is null, because let is skipped and no
            // dialog appears.
            serviceList?.get(position)?.phoneNumber?.let { showCallDialog(it.toString()) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_brand_service,
                parent, false
            )
        )
    }

    override fun getItemCount(): Int {
        return serviceList!!.size
    }

    private fun showCallDialog(phoneNumber: String) {
        // One listener serves both buttons: positive starts the call and negative only closes the
        // dialog.
        val dialogClickListener = DialogInterface.OnClickListener { di, which ->
            when (which) {
                DialogInterface.BUTTON_POSITIVE -> callServiceman(phoneNumber)
                DialogInterface.BUTTON_NEGATIVE -> di.dismiss()
            }
        }
        AlertDialog.Builder(context)
            .setMessage("$phoneNumber numarasını ara")
            .setPositiveButton("Ara", dialogClickListener)
            .setNegativeButton("İptal", dialogClickListener).show()
    }

    private fun callServiceman(phoneNumber: String) {
        val intent = Intent(Intent.ACTION_CALL)
        intent.data = Uri.parse("tel:" + phoneNumber)
        try {
            // The analytics event is logged before startActivity, so it is recorded even when the
            // call then fails.
            LogFirebaseEvent("cs_call_btn")
            context.startActivity(intent)
        } catch (e: Exception) {
            // The call could not start; ask for the permission if it is missing
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // The permission is checked only after the call has already failed, and only on
                // API 23 and above, where runtime permissions exist.
                if (ActivityCompat.checkSelfPermission(
                        context,
                        Manifest.permission.CALL_PHONE
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    // The context must be a BaseActivity here, or the cast throws inside the catch
                    // block.
                    ActivityCompat.requestPermissions(
                        context as BaseActivity,
                        arrayOf(Manifest.permission.CALL_PHONE),
                        CALL_PHONE_PERMISSION
                    )
                    // Returns without the toast; once permission is granted the call is not
                    // retried here, so the user must tap again.
                    return
                }
            }
            // Reached on API levels below 23, or when permission is held but the call still
            // failed.
            Toast.makeText(context, "Arama başlatılamadı", Toast.LENGTH_SHORT).show()
        }
    }
}
