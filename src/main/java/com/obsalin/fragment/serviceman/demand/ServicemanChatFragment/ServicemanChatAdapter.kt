/*
 * Shows a chat thread in a RecyclerView built from one mixed list: String entries become header
 * rows and MessageX entries become chat bubbles or colored notices. getItemViewType picks one of
 * four view-type codes for each position, onCreateViewHolder inflates the layout and holder class
 * for that code, and onBindViewHolder casts the holder back by the same code before filling it, so
 * all three must agree. The two bubble holders branch on the message's type id to show text, a
 * location, a photo, an underlined web link or a status caption, and set click and long-click
 * handlers to match. The hosting Activity is shared by every holder for clipboard access, toasts
 * and launching intents.
 */
package com.obsalin.fragment.serviceman.demand.ServicemanChatFragment

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.SpannableString
import android.text.format.DateFormat
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.obsalin.R
import com.obsalin.helper.NavigationHelper
import com.obsalin.model.customer.demand.message.MessageX
import com.obsalin.utils.ImageHelper.ImageHelper

import java.text.ParseException
import java.text.SimpleDateFormat

/**
 * objectList is read by index on every call and used as given, so its order is the order shown on
 * screen; activity is the context for inflation-independent work such as the clipboard, toasts and
 * startActivity.
 */
class ServicemanChatAdapter(val activity: Activity, private var objectList: List<Any>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Checks run in order: a String always becomes a header row, and for a MessageX the three
     * notice ids are matched before ownership, so a notice from either side renders as a notice.
     * Example: owner 2 with a plain text id gives TYPE_MY_MESSAGE (1), and owner 1 with the same
     * id gives TYPE_THEIR_MESSAGE (2). Any other element type yields -1, a code outside the
     * companion's constants.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            objectList[position] is String -> TYPE_USER_MESSAGE
            objectList[position] is MessageX -> {
                val item = objectList[position] as MessageX
                when ( item.messageTypeId) {
                    "QHwQ+ob1yeE=" -> TYPE_INFO_MESSAGE
                    "F2+UoiODQPM=" -> TYPE_INFO_MESSAGE
                    "juVQlwnEPVo=" -> TYPE_INFO_MESSAGE
                    else -> if (item.messageOwner == 2) TYPE_MY_MESSAGE else TYPE_THEIR_MESSAGE
                }
            }
            else -> -1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Dispatch uses holder.itemViewType, the code the holder was created with, so each cast
        // holds only while onCreateViewHolder keeps pairing codes with these classes; the element
        // cast matches what getItemViewType saw for this position.
        when (holder.itemViewType) {
            TYPE_USER_MESSAGE -> (holder as MessageViewHolder).showMessageDetails(objectList[position] as String)
            TYPE_MY_MESSAGE -> (holder as MyMessageViewHolder).showMyMessageDetails(objectList[position] as MessageX)
            TYPE_THEIR_MESSAGE -> (holder as OppositeMessageViewHolder).showOppositeMessageDetails(objectList[position] as MessageX)
            TYPE_INFO_MESSAGE -> (holder as InfoMessageViewHolder).show(objectList[position] as MessageX)
        }
    }

    override fun getItemCount(): Int {
        return objectList.size
    }

    /**
     * Each code inflates its own layout with attachToRoot false, because RecyclerView attaches the
     * row itself; the class returned must be the one onBindViewHolder casts to for that code.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var viewholder: RecyclerView.ViewHolder? = null
        when (viewType) {
            TYPE_USER_MESSAGE -> {
                val v = LayoutInflater.from(parent.context).inflate(R.layout.item_message_title, parent, false)
                viewholder = MessageViewHolder(v)
            }
            TYPE_MY_MESSAGE -> {
                val v1 = LayoutInflater.from(parent.context).inflate(R.layout.item_message_my, parent, false)
                viewholder = MyMessageViewHolder(v1)
            }
            TYPE_THEIR_MESSAGE -> {
                val v2 = LayoutInflater.from(parent.context).inflate(R.layout.item_message_opposite, parent, false)
                viewholder = OppositeMessageViewHolder(v2)
            }
            TYPE_INFO_MESSAGE -> {
                val v2 = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_message_info, parent, false)
                viewholder = InfoMessageViewHolder(v2)
            }
        }
        return viewholder!!
    }

    /**
     * Bubble for messages from the other party; holders are recycled, so each known type branch
     * sets the visibility of all four content views and both listeners instead of relying on an
     * earlier bind.
     */
    inner class OppositeMessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Fields are nullable because findViewById returns null when the inflated layout lacks the
         * id; every use below either checks for null or uses a safe call.
         */
        var tvOppositeMessage: TextView?
        var tvDate: TextView?
        var ivOppositePhoto: ImageView?
        var ivLocation: ImageView?
        var llRefPhoto: LinearLayout?

        fun showOppositeMessageDetails(message: MessageX) {
            // regDate must match this pattern in the device's default locale and is reformatted as
            // 24-hour time. Example: a regDate ending in 14:05:30 displays as 14:05. On
            // ParseException the date view keeps whatever text it already had.
            val tz = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault())
            try {
                val d = tz.parse(message.regDate)
                val dateText = DateFormat.format("HH:mm", d)
                if (tvDate != null) tvDate!!.text = dateText
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            // Type ids are compared as exact strings; an id matching no branch changes nothing
            // beyond the date, leaving views and listeners as a previous bind set them.
            when (message.messageTypeId) {
                "lnH1Ud6xztg=" -> {
                    if (tvOppositeMessage != null) tvOppositeMessage!!.visibility = View.VISIBLE
                    if (ivOppositePhoto != null) ivOppositePhoto!!.visibility = View.GONE
                    if (ivLocation != null) ivLocation!!.visibility = View.GONE
                    if (tvOppositeMessage != null) tvOppositeMessage!!.text = message.message
                    if (llRefPhoto != null) llRefPhoto!!.visibility = View.GONE
                    // Click is cleared because a recycled holder may still carry a map, photo or
                    // link handler from an earlier message.
                    itemView.setOnClickListener(null)
                    // Long press copies the raw message text to the clipboard under the label
                    // "label" and shows a toast; returning true consumes the press so no click
                    // fires after it.
                    itemView.setOnLongClickListener {
                        val clipboard: ClipboardManager = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        val clip = ClipData.newPlainText("label", message.message)
                        clipboard.setPrimaryClip(clip)
                        Toast.makeText(activity, "Mesaj Kopyalandı", Toast.LENGTH_SHORT).show()

                        return@setOnLongClickListener true
                    }
                }
                "U2tto5SMPfg=" -> {
                    if (tvOppositeMessage != null) tvOppositeMessage!!.visibility = View.VISIBLE
                    if (ivOppositePhoto != null) ivOppositePhoto!!.visibility = View.GONE
                    if (ivLocation != null) ivLocation!!.visibility = View.VISIBLE
                    // ivLocation is shared with link messages, which give it a different drawable,
                    // so the pin icon is set on every bind of this type.
                    ivLocation?.setImageResource(R.drawable.ic_chat_location)
                    llRefPhoto?.visibility = View.GONE
                    tvOppositeMessage?.text = message.message
                    itemView.setOnClickListener {
                        // The message text itself becomes the map query, URL-encoded before it is
                        // appended.
                        val uri = "http://maps.google.co.in/maps?q=" + Uri.encode(message.message)
                        val it = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                        activity.startActivity(it)
                    }
                    itemView.setOnLongClickListener {
                        val clipboard: ClipboardManager = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        val clip = ClipData.newPlainText("label", message.message)
                        clipboard.setPrimaryClip(clip)
                        Toast.makeText(activity, "Mesaj Kopyalandı", Toast.LENGTH_SHORT).show()

                        return@setOnLongClickListener true
                    }
                }
                "L2szd8IdI11SlashRep11E=" -> {
                    // For photo messages the text view is hidden and message.message is not
                    // displayed; it is used as the file part of the image URL for the full-size
                    // view and handed to loadChatImage for the thumbnail.
                    if (tvOppositeMessage != null) tvOppositeMessage!!.visibility = View.GONE
                    if (ivOppositePhoto != null) ivOppositePhoto!!.visibility = View.VISIBLE
                    if (ivLocation != null) ivLocation!!.visibility = View.GONE
                    llRefPhoto?.visibility = View.GONE
                    itemView.setOnClickListener {
                        NavigationHelper.startServicemanProfilePhotoActivity(activity, "https://cdn.chat-media.example/resize/7d7ff52476b643ad/720/0/" + "message/" + message.message)
                    }
                    // Any exception from image loading is caught and ignored, so binding still
                    // finishes and the listeners stay set.
                    try {
                        ImageHelper().loadChatImage(message.message, ivOppositePhoto)
                    } catch (e: java.lang.Exception) {

                    }
                    // Long press is cleared because there is no text to copy and the holder may
                    // still carry a copy handler from a text bubble.
                    itemView.setOnLongClickListener(null)
                }
                "YMNGkFIPzVY=" -> {
                    if (tvOppositeMessage != null) tvOppositeMessage!!.visibility = View.VISIBLE
                    if (ivOppositePhoto != null) ivOppositePhoto!!.visibility = View.GONE
                    if (ivLocation != null) ivLocation!!.visibility = View.VISIBLE
                    llRefPhoto?.visibility = View.GONE
                    // The location view doubles as the icon for link messages, which is why each
                    // branch that shows it sets its drawable explicitly.
                    ivLocation?.setImageResource(R.drawable.koctaslogo)

                    val link = SpannableString(message.message)

                    // The span covers index 0 up to the full length, so the entire text is
                    // underlined; an empty message gives a zero-length span that underlines
                    // nothing.
                    link.setSpan(UnderlineSpan(), 0, link.length, 0)

                    tvOppositeMessage?.text = link
                    itemView.setOnClickListener {
                        // Clicks go through openWebLink, so only text with an http or https scheme
                        // launches anything; other text is ignored on click.
                        openWebLink(message.message)
                    }
                    itemView.setOnLongClickListener {
                        val clipboard: ClipboardManager = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        val clip = ClipData.newPlainText("label", message.message)
                        clipboard.setPrimaryClip(clip)
                        Toast.makeText(activity, "Mesaj Kopyalandı", Toast.LENGTH_SHORT).show()

                        return@setOnLongClickListener true
                    }
                }
                else -> {
                }
            }
        }

        /**
         * Views are found once per holder and reused across binds; the property declarations have
         * no initializers, so this block assigns them before any bind can run.
         */
        init {
            tvOppositeMessage = itemView.findViewById(R.id.tvOppositeMessage)
            tvDate = itemView.findViewById(R.id.tvOppositeDate)
            ivOppositePhoto = itemView.findViewById(R.id.ivOppositePhoto)
            ivLocation = itemView.findViewById(R.id.ivOppositeLocation)
            llRefPhoto = itemView.findViewById(R.id.llRefPhoto)

        }
    }

    /**
     * Notice row; getItemViewType routes only the three notice ids here, so exactly one background
     * branch applies, and the message text is shown as sent.
     */
    inner class InfoMessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * container is found with the id from the Material library's R class, while text uses the
         * app's R; both ids must be present in item_message_info for these lookups to return
         * views.
         */
        var container = itemView.findViewById<FrameLayout>(com.google.android.material.R.id.container)
        var textView = itemView.findViewById<TextView>(R.id.text)
        fun show(message:MessageX){
            when(message.messageTypeId){
                "QHwQ+ob1yeE=" ->container.setBackgroundResource(R.drawable.bg_info_message_green)
                "F2+UoiODQPM=" ->container.setBackgroundResource(R.drawable.bg_info_message_orange)
                "juVQlwnEPVo=" ->container.setBackgroundResource(R.drawable.bg_info_message_red)
            }
            textView.text = message.message
        }
    }
    /**
     * Bubble for the current user's messages; besides the content views it has a check icon chosen
     * from statusId and a caption view used only by the reference-image branches.
     */
    inner class MyMessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var message_body: TextView?
        var tvDate: TextView?
        var ivCheck: ImageView?
        var ivPhoto: ImageView?
        var ivLocation: ImageView?
        var messageRefBody: TextView?

        fun showMyMessageDetails(message: MessageX) {

            // Same parsing as the opposite bubble: a regDate ending in 09:41:00 shows as 09:41,
            // and a failed parse leaves the previous date text.
            val tz = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault())
            try {
                val d = tz.parse(message.regDate)
                val dateText = DateFormat.format("HH:mm", d)
                if (tvDate != null) tvDate!!.text = dateText
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            // Exactly one statusId value gets the gray check; every other value, null included,
            // gets the blue one, and this runs before any type check so the icon is set on every
            // bind.
            if (message.statusId == "mEQwIVSTEzA=")
                ivCheck?.setImageResource(R.drawable.ic_message_gray_check)
            else ivCheck?.setImageResource(R.drawable.ic_message_blue_check)
            // Type ids are tested in sequence; an id matching none leaves content views and
            // listeners as a prior bind set them, only the check icon and a parsed date being
            // updated.
            if (message.messageTypeId == "lnH1Ud6xztg=") {
                message_body?.visibility = View.VISIBLE
                ivPhoto?.visibility = View.GONE
                ivLocation?.visibility = View.GONE
                messageRefBody?.visibility = View.GONE
                message_body?.text = message.message
                itemView.setOnClickListener(null)
                // Same copy-on-long-press as the opposite bubble, with this holder's own toast
                // text; returning true keeps the click from firing afterwards.
                itemView.setOnLongClickListener(object : View.OnLongClickListener {
                    override fun onLongClick(p0: View?): Boolean {
                        val clipboard: ClipboardManager = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        val clip = ClipData.newPlainText("label", message.message)
                        clipboard.setPrimaryClip(clip)
                        Toast.makeText(activity, "Panoya Kopyalandı", Toast.LENGTH_SHORT).show()

                        return true
                    }
                })
            } else if (message.messageTypeId == "U2tto5SMPfg=") {
                message_body?.visibility = View.VISIBLE
                ivPhoto?.visibility = View.GONE
                messageRefBody?.visibility = View.GONE
                ivLocation?.visibility = View.VISIBLE

                ivLocation?.setImageResource(R.drawable.ic_chat_location)

                message_body?.text = message.message
                itemView?.setOnClickListener {
                    // The message text is URL-encoded before being appended as the map query, so
                    // spaces or ampersands in it stay inside the single query value.
                    val uri = "http://maps.google.co.in/maps?q=" + Uri.encode(message.message)
                    val it = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                    activity.startActivity(it)
                }
                itemView.setOnLongClickListener(object : View.OnLongClickListener {
                    override fun onLongClick(p0: View?): Boolean {
                        val clipboard: ClipboardManager = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        val clip = ClipData.newPlainText("label", message.message)
                        clipboard.setPrimaryClip(clip)
                        Toast.makeText(activity, "Panoya Kopyalandı", Toast.LENGTH_SHORT).show()

                        return true
                    }
                })
            } else if (message.messageTypeId == "L2szd8IdI11SlashRep11E=") {
                message_body?.visibility = View.GONE
                ivPhoto?.visibility = View.VISIBLE
                messageRefBody?.visibility = View.GONE
                ivLocation?.visibility = View.GONE
                itemView?.setOnClickListener {
                    // Plain photos build the full-size URL under the message path, while the
                    // reference-image branches below use the referencejob path.
                    NavigationHelper.startServicemanProfilePhotoActivity(activity, "https://cdn.chat-media.example/resize/7d7ff52476b643ad/720/0/" + "message/" + message.message)
                }
                try {
                    // Exceptions from loading are caught and dropped so the rest of the bind is
                    // not cut short.
                    ImageHelper().loadChatImage(message.message, ivPhoto)
                } catch (e: java.lang.Exception) {

                }
                itemView.setOnLongClickListener(null)
            } else if (message.messageTypeId == "qH9DQ1QIQcU=") { // REFERANS GORSEL ONAYI BEKLENIYOR
                message_body?.visibility = View.GONE
                ivPhoto?.visibility = View.VISIBLE
                messageRefBody?.visibility = View.VISIBLE
                // The caption is a fixed sentence for this state; message.message is used only as
                // the image file part, never as visible text.
                messageRefBody?.text = "Yüklediğiniz referans görsel onay için müşterinize gönderildi. Müşterinizden cevap bekleniyor."
                ivLocation?.visibility = View.GONE
                // The three reference-image branches differ only in their fixed caption; each
                // opens the full view under referencejob and loads the thumbnail with
                // loadChatRefImage.
                itemView?.setOnClickListener {
                    NavigationHelper.startServicemanProfilePhotoActivity(activity, "https://cdn.chat-media.example/resize/7d7ff52476b643ad/720/0/" + "referencejob/" + message.message)
                }
                try {
                    ImageHelper().loadChatRefImage(message.message, ivPhoto)
                } catch (e: java.lang.Exception) {

                }
                // Long press is cleared so a recycled holder cannot copy text from an earlier
                // message while showing an image.
                itemView.setOnLongClickListener(null)
            } else if (message.messageTypeId == "EbXHpF3D1Sc=") { // REFERANS GORSEL ONAYLANDI
                message_body?.visibility = View.GONE
                ivPhoto?.visibility = View.VISIBLE
                messageRefBody?.visibility = View.VISIBLE
                messageRefBody?.text = "Referans görsel ekleme isteğiniz onaylandı ve profilinize eklendi."
                ivLocation?.visibility = View.GONE
                itemView?.setOnClickListener {
                    NavigationHelper.startServicemanProfilePhotoActivity(activity, "https://cdn.chat-media.example/resize/7d7ff52476b643ad/720/0/" + "referencejob/" + message.message)
                }
                try {
                    ImageHelper().loadChatRefImage(message.message, ivPhoto)
                } catch (e: java.lang.Exception) {

                }
                itemView.setOnLongClickListener(null)
            } else if (message.messageTypeId == "+AjS2+HyH9U=") {  //REFERANS IMAGE REDDEDILDI
                message_body?.visibility = View.GONE
                ivPhoto?.visibility = View.VISIBLE
                messageRefBody?.visibility = View.VISIBLE
                messageRefBody?.text = "Referans görsel ekleme isteğiniz reddedildi."
                ivLocation?.visibility = View.GONE
                itemView?.setOnClickListener {
                    NavigationHelper.startServicemanProfilePhotoActivity(activity, "https://cdn.chat-media.example/resize/7d7ff52476b643ad/720/0/" + "referencejob/" + message.message)
                }
                try {
                    ImageHelper().loadChatRefImage(message.message, ivPhoto)
                } catch (e: java.lang.Exception) {

                }
                itemView.setOnLongClickListener(null)
            } else if (message.messageTypeId == "YMNGkFIPzVY=") {
                message_body?.visibility = View.VISIBLE
                ivPhoto?.visibility = View.GONE
                messageRefBody?.visibility = View.GONE
                ivLocation?.visibility = View.VISIBLE
                // Link messages reuse ivLocation with a different drawable, so it is reset here
                // rather than left from a location bind.
                ivLocation?.setImageResource(R.drawable.koctaslogo)

                val link = SpannableString(message.message)

                // Underlining the whole string marks the row as tappable; the click itself is
                // filtered by openWebLink.
                link.setSpan(UnderlineSpan(), 0, link.length, 0)

                message_body?.text = link
                itemView.setOnClickListener {
                    openWebLink(message.message)
                }
                itemView.setOnLongClickListener {
                    val clipboard: ClipboardManager = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clip = ClipData.newPlainText("label", message.message)
                    clipboard.setPrimaryClip(clip)
                    Toast.makeText(activity, "Panoya Kopyalandı", Toast.LENGTH_SHORT).show()

                    return@setOnLongClickListener true
                }
            }else if(message.messageTypeId == "i2amZfc5vqg="
                    || message.messageTypeId == "1sDGGZ11SlashRep11zi8Y="
                    || message.messageTypeId == "cJFUTCbU4r4="){

                // Completion-request notices are plain text with no interaction; the text that
                // stays visible is the fixed sentence chosen by type id below.
                message_body?.visibility = View.VISIBLE
                ivPhoto?.visibility = View.GONE
                ivLocation?.visibility = View.GONE
                messageRefBody?.visibility = View.GONE

                message_body?.text = message.message
                // Starts empty, but the when covers all three ids admitted by the enclosing
                // condition, so one fixed sentence always replaces it.
                var text = ""
                when(message.messageTypeId){
                    "i2amZfc5vqg="->{
                        text = "Talep tamamlama isteği gönderildi"
                    }
                    "1sDGGZ11SlashRep11zi8Y=" ->{
                        text = "Talep tamamlama isteği onaylandı."
                    }
                    "cJFUTCbU4r4=" ->{
                        text = "Talep tamamlama isteği reddedildi."
                    }
                }
                message_body?.text = text
                // Both listeners are cleared so a recycled holder cannot open a map, photo or
                // link, or copy text, from an earlier message.
                itemView.setOnClickListener(null)
                itemView.setOnLongClickListener(null)
            }
        }

        /**
         * Views are found once per holder; messageRefBody is hidden by every branch except the
         * reference-image ones.
         */
        init {
            message_body = itemView.findViewById(R.id.message_body)
            tvDate = itemView.findViewById(R.id.tvDate)
            ivCheck = itemView.findViewById(R.id.ivCheck)
            ivPhoto = itemView.findViewById(R.id.ivPhoto)
            ivLocation = itemView.findViewById(R.id.ivLocation)
            messageRefBody = itemView.findViewById(R.id.message_ref_body)
        }
    }

    /**
     * Header row for String entries; the string is put into tvReqDate verbatim, with no parsing or
     * formatting.
     */
    inner class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvReqDate: TextView? = itemView.findViewById(R.id.tvReqDate)
        fun showMessageDetails(message: String) {
            if (tvReqDate != null) tvReqDate!!.text = message
        }

    }

    /**
     * Opens a link only when its scheme is http or https, compared case-insensitively. Example: a
     * scheme of HTTPS passes; text with no scheme gives a null scheme, fails both checks, and the
     * method returns without launching.
     */
    private fun openWebLink(link: String?) {
        if (link == null) return
        val uri = Uri.parse(link)
        val scheme = uri.scheme
        if (!"http".equals(scheme, ignoreCase = true) && !"https".equals(scheme, ignoreCase = true)) return
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // CATEGORY_BROWSABLE limits resolution to activities that declare they can be opened from
        // a link.
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        activity.startActivity(intent)
    }

    /**
     * View-type codes shared by getItemViewType, onCreateViewHolder and onBindViewHolder; they
     * must stay distinct from each other and from the -1 returned for unknown elements.
     */
    companion object {
        private const val TYPE_USER_MESSAGE = 0
        private var TYPE_MY_MESSAGE = 1
        private var TYPE_THEIR_MESSAGE = 2
        private var TYPE_INFO_MESSAGE = 3
    }
}
