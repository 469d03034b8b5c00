/*
 * Binds a list of certificates to RecyclerView rows, showing each one's image, capitalized name
 * and issuer, an optional expiry line and a colored status label chosen by its numeric status. The
 * swipe flag set by the caller changes both binding and clicks: while it is on, status-4 rows show
 * a remove area and row taps do nothing; while it is off, taps on status-4 rows go to onClickInfo.
 * setCertificateList replaces the data without notifying, while removeItem and removeItemWithId
 * change the list and notify.
 */
package com.obsalin.adapter.serviceman

import android.content.Context
import android.graphics.Color
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obsalin.R
import com.obsalin.model.Certificate
import com.obsalin.utils.ImageHelper.ImageHelper
import com.obsalin.utils.ImageHelper.ImageSize
import com.obsalin.utils.StringTools

class CertificateAdapter(val context: Context) : RecyclerView.Adapter<CertificateAdapter.ViewHolder>(){
    /**
     * Owned by the adapter as a copy, so later changes to the caller's list do not reach the rows.
     */
    private var certificateList: MutableList<Certificate> = mutableListOf()
    private var onClickListener: OnClickListener?= null
    /**
     * Read during binding to decide whether the remove area shows, and read again when a row is
     * tapped, so taps follow the current value even before rows are rebound.
     */
    private var isSwipe: Boolean = false

    /**
     * Keeps a copy of the caller's list and sends no notify call, so the rows refresh only when
     * one follows.
     */
    fun setCertificateList(certificateList: List<Certificate>){
        this.certificateList = certificateList.toMutableList()
    }

    fun removeItem(position: Int){
        certificateList.removeAt(position)
        notifyItemRemoved(position)
        // Rebinds every row from the removed position on, so the position captured by each click
        // listener matches its new place; removing index 2 of 5 leaves 4 items, and the old rows 3
        // and 4 rebind as 2 and 3.
        notifyItemRangeChanged(position, certificateList.size)
    }

    /** Removes the row of the certificate with this id, if it is still listed. */
    fun removeItemWithId(id: String) {
        // indexOfFirst gives -1 when no certificate has this id, so an unknown or already removed
        // id changes nothing.
        val position = certificateList.indexOfFirst { it.id == id }
        if (position >= 0) removeItem(position)
    }

    fun swipe(swipe: Boolean){
        this.isSwipe = swipe
    }

    fun setOnclickListener(onClickListener: OnClickListener){
        this.onClickListener = onClickListener
    }

    override fun onBindViewHolder(holder: CertificateAdapter.ViewHolder, position: Int) {
        val certificate = certificateList[position]

        // toString turns a null URL into the text "null" rather than passing null on.
        ImageHelper().loadRoundedImage(certificate.certificateImageUrl.toString(), holder.ivCertificate, ImageSize.SMALL, R.drawable.new_comment_background, R.drawable.new_comment_background)

        // Reset on every bind because a recycled holder may still show the area from an earlier
        // status-4 row.
        holder.rlRemove.visibility = View.GONE

        holder.rlRemove.setOnClickListener {
            // Sends the position captured at bind time, and throws if the certificate's id is
            // null.
            onClickListener?.onClickRemove(position, certificate.id!!)
        }

        holder.itemView.setOnClickListener {
            if (certificate.certificateStatus != null && certificate.certificateStatus == 4 && !isSwipe){
                onClickListener?.onClickInfo(position, certificate)
            }
        }

        holder.tvCertificateTitle?.text = StringTools.capitalizeFirstCharacters(certificate.certificateName.toString())
        holder.tvCertificateNo?.text = StringTools.capitalizeFirstCharacters(certificate.certificateIssuer.toString())

        // The literal text "null" is treated the same as a missing date, so the line is hidden.
        if (certificate.certificateExpDate.isNullOrBlank() || certificate.certificateExpDate == "null"){
            holder.tvCertificateExpDay?.visibility = View.GONE
        }else{
            holder.tvCertificateExpDay?.visibility = View.VISIBLE
            holder.tvCertificateExpDay?.text = Html.fromHtml("Geçerlilik Süresi: <b>${certificate.certificateExpDate}</b>")        }

        // A status outside 1 to 4, or null, matches no branch and leaves the text, color, info
        // icon and image alpha from whatever row the holder showed before.
        when(certificate.certificateStatus){
            1 -> {
                holder.tvCertificateStatus?.text = "Aktif"
                holder.tvCertificateStatus.setTextColor(Color.parseColor("#55c633"))
                holder.ivInfo?.visibility = View.GONE
                holder.llDetails?.visibility = View.VISIBLE
                holder.ivCertificate.alpha = 1F
            }
            2 -> {
                holder.tvCertificateStatus?.text = "Pasif"
                holder.tvCertificateStatus.setTextColor(Color.parseColor("#d4d4d4"))
                holder.ivInfo?.visibility = View.GONE
                holder.llDetails?.visibility = View.INVISIBLE
                holder.ivCertificate.alpha = 0.5F
            }

            3 -> {
                holder.tvCertificateStatus?.text = "Onay Bekleniyor"
                holder.tvCertificateStatus.setTextColor(Color.parseColor("#f5a623"))
                holder.ivInfo?.visibility = View.GONE
                holder.llDetails?.visibility = View.INVISIBLE
                holder.ivCertificate.alpha = 0.5F
            }

            4 -> {
                holder.tvCertificateStatus?.text = "Reddedildi"
                holder.tvCertificateStatus.setTextColor(Color.parseColor("#d0021b"))
                holder.ivInfo?.visibility = View.GONE
                holder.llDetails?.visibility = View.INVISIBLE
                holder.ivCertificate.alpha = 0.5F
                // Only rejected rows can be removed, and only while swipe mode is on.
                if (isSwipe){
                    holder.rlRemove.visibility = View.VISIBLE
                }
            }
        }



    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CertificateAdapter.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_serviceman_certificate,parent,false)

        itemView.setOnClickListener {

        }

        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return certificateList.size
    }

    /**
     * Implemented by the screen that hosts the list; the adapter calls it only from row and
     * remove-area taps.
     */
    interface OnClickListener{
        fun onClickInfo(position: Int, certificate: Certificate)
        fun onClickRemove(position: Int, id: String)
    }

    /**
     * Looks up each view once per inflated row, so binding reuses these references instead of
     * searching the layout again.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val llDetails = itemView.findViewById<LinearLayout>(R.id.llDetails)
        val ivCertificate = itemView.findViewById<ImageView>(R.id.ivCertificate)
        val tvCertificateTitle = itemView.findViewById<TextView>(R.id.tvCertificateTitle)
        val tvCertificateNo = itemView.findViewById<TextView>(R.id.tvCertificateNo)
        val tvCertificateExpDay = itemView.findViewById<TextView>(R.id.tvCertificateExpDay)
        val tvCertificateStatus = itemView.findViewById<TextView>(R.id.tvCertificateStatus)
        val ivInfo = itemView.findViewById<ImageView>(R.id.ivInfo)
        val rlRemove = itemView.findViewById<RelativeLayout>(R.id.rlRemove)
    }
}
