/*
 * Feeds a RecyclerView with a mixed list in which plain strings and MessageX items become four
 * kinds of chat rows. getItemViewType picks a row kind from each entry's runtime type,
 * messageTypeId and messageOwner. onCreateViewHolder inflates the layout for that kind, and
 * onBindViewHolder casts the entry and the holder back and hands the entry to the matching inner
 * holder. The holders are inner classes so they can use the adapter's activity to start intents,
 * reach the clipboard, show toasts and call openWebLink. The mutable name field and the
 * ReferenceApprovalInterface reach only OppositeMessageViewHolder, whose approve and reject
 * buttons report back through that interface.
 */
package com.obsalin.fragment.customer.message.customerChat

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
import android.widget.Button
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
 * Holds objectList as given and reads it by position on every call. Each entry must be a String or
 * a MessageX, because any other type ends in an exception when its holder is created.
 * refApprovalInterface is not used here directly; it is passed to each opposite-message holder on
 * every bind.
 */
class CustomerChatAdapter(
    private val activity: Activity,
    private var objectList: List<Any>,
    private val refApprovalInterface: ReferenceApprovalInterface
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Read on each bind of an opposite row and spliced into the generated request and completion
     * sentences. Changing it affects only rows bound after the change.
     */
    var name: String = ""
    /**
     * The returned code decides both the layout inflated in onCreateViewHolder and the cast made
     * in onBindViewHolder, so the three methods must agree on the same four constants.
     */
    override fun getItemViewType(position: Int): Int {
        if (objectList[position] is String) {
            return TYPE_USER_MESSAGE
        } else if (objectList[position] is MessageX) {
            val messageType = objectList[position] as MessageX
            // The type check comes before the owner check, so a message with one of these four
            // type ids is shown as an info row even when messageOwner is 1.
            return if (messageType.messageTypeId == "QHwQ+ob1yeE=" || messageType.messageTypeId == "F2+UoiODQPM=" || messageType.messageTypeId == "juVQlwnEPVo=" || messageType.messageTypeId == "f0Obi+f++KE=") {
                TYPE_INFO_MESSAGE
            } else {
                // Only messageOwner equal to 1 counts as the user's own message; any other value,
                // including 0, gives an opposite row.
                if (messageType.messageOwner == 1) {
                    TYPE_MY_MESSAGE
                } else {
                    TYPE_THEIR_MESSAGE
                }
            }
        } else {
            // Has no matching holder: onCreateViewHolder throws for this code.
            return -1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Uses the view type stored on the holder, which RecyclerView took from getItemViewType
        // for this position. That makes the casts below match the holder class built in
        // onCreateViewHolder.
        val viewType = holder.itemViewType
        if (viewType == TYPE_USER_MESSAGE) {
            val messagedate = objectList[position] as String
            val userMessageViewHolder: MessageViewHolder = holder as MessageViewHolder
            userMessageViewHolder.showMessageDetails(messagedate)
        } else if (viewType == TYPE_MY_MESSAGE) {
            val myMessage: MessageX = objectList!![position] as MessageX
            val myMessageViewHolder: MyMessageViewHolder = holder as MyMessageViewHolder
            myMessageViewHolder.showMyMessageDetails(myMessage)
        } else if (viewType == TYPE_THEIR_MESSAGE) {
            val oppositeMessage: MessageX = objectList!![position] as MessageX
            val oppositeMessageViewHolder: OppositeMessageViewHolder = holder as OppositeMessageViewHolder
            oppositeMessageViewHolder.showOppositeMessageDetails(
                oppositeMessage,
                refApprovalInterface,
                name
            )
        } else if (viewType == TYPE_INFO_MESSAGE) {
            val infoMessage: MessageX = objectList!![position] as MessageX
            val infoMessageViewHolder: InfoMessageViewHolder = holder as InfoMessageViewHolder
            infoMessageViewHolder.show(infoMessage)
        }
    }


    override fun getItemCount(): Int {
        return objectList.size
    }

    /**
     * Opens the link only when it parses to an http or https scheme, compared case-insensitively.
     * A null link, a value without a scheme such as a bare host name, or any other scheme returns
     * without doing anything. The BROWSABLE category restricts the intent to apps that accept
     * browsable links.
     */
    private fun openWebLink(link: String?) {
        val uri = Uri.parse(link ?: return)
        val scheme = uri.scheme ?: return
        if (scheme.equals("http", ignoreCase = true) || scheme.equals("https", ignoreCase = true)) {
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            activity.startActivity(intent)
        }
    }

    /**
     * Inflates with attachToRoot false because RecyclerView attaches the row itself; passing
     * parent still gives the layout params of the row root.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        lateinit var viewHolder: RecyclerView.ViewHolder
        if (viewType == TYPE_USER_MESSAGE) {
            val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_message_title, parent, false)
            viewHolder = MessageViewHolder(view)
        } else if (viewType == TYPE_MY_MESSAGE) {
            val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_message_my, parent, false)
            viewHolder = MyMessageViewHolder(view)
        } else if (viewType == TYPE_THEIR_MESSAGE) {
            val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_message_opposite, parent, false)
            viewHolder = OppositeMessageViewHolder(view)
        } else if (viewType == TYPE_INFO_MESSAGE) {
            val view: View = LayoutInflater.from(parent.context).inflate(R.layout.item_message_info, parent, false)
            viewHolder = InfoMessageViewHolder(view)
        } else {
            // Reached only for the -1 from getItemViewType, that is, for an entry that is neither
            // a String nor a MessageX.
            throw NullPointerException()
        }
        return viewHolder
    }

    /**
     * Finds its single TextView once, when the holder is created. Each bind only replaces the
     * text, and the safe call skips the write if the layout has no tvReqDate.
     */
    inner class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var tvReqDate: TextView? = null
        fun showMessageDetails(message: String) {
            tvReqDate?.text = message
        }

        init {
            tvReqDate = itemView.findViewById(R.id.tvReqDate)
        }
    }

    /**
     * Looks up all views once per holder. Each bind then reconfigures them fully, because
     * RecyclerView reuses the holder for other own-message rows.
     */
    inner class MyMessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var message_body: TextView? = itemView.findViewById(R.id.message_body)
        var tvDate: TextView? = itemView.findViewById(R.id.tvMyDate)
        var ivCheck: ImageView? = itemView.findViewById(R.id.ivCheck)
        var ivPhoto: ImageView? = itemView.findViewById(R.id.ivMyPhoto)
        var ivLocation: ImageView? = itemView.findViewById(R.id.ivLocation)
        var messageRefBody: TextView = itemView.findViewById(R.id.message_ref_body)

        fun showMyMessageDetails(message: MessageX) {
            // Hidden on every bind, since no branch below shows it for the user's own messages.
            messageRefBody.visibility = View.GONE
            // Turns a regDate in the given pattern into hour and minute only; for example, a time
            // part of 14:07:09 is shown as 14:07.
            val parser = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            try {
                val formatted: CharSequence? =
                    DateFormat.format("HH:mm", parser.parse(message.regDate))
                tvDate?.text = formatted
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            // Only this one statusId value gives the gray check; every other value, including
            // null, gives the blue one.
            if (message.statusId == "mEQwIVSTEzA=") { // message is not read
                ivCheck?.setImageResource(R.drawable.ic_message_gray_check)
            } else { // message is  read
                ivCheck?.setImageResource(R.drawable.ic_message_blue_check)
            }

            // Each branch sets the visibility of body, photo and location views and clears or
            // replaces the row and body listeners. Without this, a reused holder would keep views
            // or handlers from the message type it showed before. A messageTypeId matching no
            // branch leaves the views as the last bind set them.
            if (message.messageTypeId == "lnH1Ud6xztg=") { // text
                message_body?.visibility = View.VISIBLE
                ivPhoto?.visibility = View.GONE
                ivLocation?.visibility = View.GONE
                message_body?.setText(message.message)
                message_body?.setOnClickListener(null)
                itemView.setOnClickListener(null)
                itemView.setOnLongClickListener(null)
            } else if (message.messageTypeId == "L2szd8IdI11SlashRep11E=") {// photo
                message_body?.visibility = View.GONE
                ivPhoto?.visibility = View.VISIBLE
                ivLocation?.visibility = View.GONE
                message_body?.setOnClickListener(null)
                itemView.setOnClickListener(null)
                itemView.setOnLongClickListener(null)
                // message.message is used as an image path here. It is appended to a fixed resize
                // prefix for the full-screen viewer and passed to loadChatImage for the thumbnail.
                ivPhoto?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        NavigationHelper.startServicemanProfilePhotoActivity(
                            activity,
                            "https://cdn.chatapp.example/resize/RESIZE_KEY/720/0/message/" + message.message
                        )
                    }
                })
                ImageHelper().loadChatImage(message.message, ivPhoto)
            } else if (message.messageTypeId == "U2tto5SMPfg=") { // location
                message_body?.visibility = View.VISIBLE
                ivPhoto?.visibility = View.GONE
                ivLocation?.visibility = View.VISIBLE
                ivLocation?.setImageResource(R.drawable.ic_chat_location)
                message_body?.setText(message.message)
                itemView.setOnClickListener(null)
                itemView.setOnLongClickListener(null)
                // The message text is percent-encoded with Uri.encode and sent as the q query of a
                // maps search. For example, spaces become %20, so a multi-word address stays a
                // single parameter.
                message_body?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        val uri = "http://maps.google.co.in/maps?q=" + Uri.encode(message.message)
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                        activity.startActivity(intent)
                    }
                })
            } else if (message.messageTypeId == "YMNGkFIPzVY=") { //link text
                message_body?.visibility = View.VISIBLE
                ivPhoto?.visibility = View.GONE
                ivLocation?.visibility = View.VISIBLE
                ivLocation?.setImageResource(R.drawable.koctaslogo)
                // Underlines the whole text, from index 0 to its length, so the row reads as a
                // link.
                val spanString = SpannableString(message.message)
                spanString.setSpan(UnderlineSpan(), 0, spanString.length, 0)
                message_body?.setText(spanString)
                message_body?.setOnClickListener(null)
                // setOnClickListener sets clickable to true even when given null, so clickable is
                // turned off again here. Taps on the body then reach itemView, whose listener
                // opens the link.
                message_body?.isClickable = false
                itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        openWebLink(message.message)
                    }
                })
                // Returning true consumes the long press, so copying the raw message text does not
                // also fire the click that opens the link.
                itemView.setOnLongClickListener(object : View.OnLongClickListener {
                    override fun onLongClick(view: View?): Boolean {
                        val clipboard =
                            activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        val clip = ClipData.newPlainText("label", message.message)
                        clipboard.setPrimaryClip(clip)
                        Toast.makeText(activity, "Mesaj Kopyalandı", Toast.LENGTH_SHORT).show()
                        return true
                    }
                })
            }
        }
    }

    /**
     * Binds incoming messages, including reference-photo requests and completion-form prompts that
     * need an approve or reject answer. All view lookups happen once per holder, and each branch
     * resets the visibility of every view it uses because the holder is reused.
     */
    inner class OppositeMessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvOppositeMessage: TextView? = itemView.findViewById(R.id.tvOppositeMessage)
        var tvDate: TextView? = itemView.findViewById(R.id.tvOppositeDate)
        var ivOppositePhoto: ImageView? = itemView.findViewById(R.id.ivOppositePhoto)
        var ivLocation: ImageView? = itemView.findViewById(R.id.ivOppositeLocation)
        var messageRefBody: TextView? = itemView.findViewById(R.id.message_ref_body)
        var llRefPhoto: LinearLayout? = itemView.findViewById(R.id.llRefPhoto)
        var llRefPhotoButtons: LinearLayout? = itemView.findViewById(R.id.llRefPhotoButtons)
        var btnApproval = itemView.findViewById<Button>(R.id.btnApproval)
        var btnReject = itemView.findViewById<Button>(R.id.btnReject)

        /**
         * The date line and the branch chosen by messageTypeId work as in showMyMessageDetails.
         * This method adds the reference and form branches, which use the name passed in and
         * report button presses to refApprovalInterface with message.id.
         */
        fun showOppositeMessageDetails(
            message: MessageX,
            refApprovalInterface: ReferenceApprovalInterface,
            name: String
        ) {
            val parser = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            try {
                val formatted: CharSequence? =
                    DateFormat.format("HH:mm", parser.parse(message.regDate))
                tvDate?.text = formatted
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            if (message.messageTypeId == "lnH1Ud6xztg=") { // text
                tvOppositeMessage?.visibility = View.VISIBLE
                ivOppositePhoto?.visibility = View.GONE
                ivLocation?.visibility = View.GONE
                llRefPhoto?.visibility = View.GONE
                messageRefBody?.visibility = View.GONE
                llRefPhotoButtons?.visibility = View.GONE
                tvOppositeMessage?.setText(message.message)
                itemView.setOnClickListener(null)

                // Copies the raw message text to the clipboard and consumes the long press. Row
                // clicks were cleared just above, so a long press is the only gesture on a plain
                // text row.
                itemView.setOnLongClickListener(object : View.OnLongClickListener {
                    override fun onLongClick(view: View?): Boolean {
                        val clipboard =
                            activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        val clip = ClipData.newPlainText("label", message.message)
                        clipboard.setPrimaryClip(clip)
                        Toast.makeText(activity, "Panoya Kopyalandı", Toast.LENGTH_SHORT).show()
                        return true
                    }
                })
            } else if (message.messageTypeId == "U2tto5SMPfg=") { // location
                tvOppositeMessage?.visibility = View.VISIBLE
                ivOppositePhoto?.visibility = View.GONE
                llRefPhoto?.visibility = View.GONE
                ivLocation?.visibility = View.VISIBLE
                messageRefBody?.visibility = View.GONE
                llRefPhotoButtons?.visibility = View.GONE
                ivLocation?.setImageResource(R.drawable.ic_chat_location)
                tvOppositeMessage?.setText(message.message)
                itemView.setOnLongClickListener(null)
                // Unlike the user's own location rows, the whole row here is the tap target,
                // opening the same encoded maps query.
                itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        val uri = "http://maps.google.co.in/maps?q=" + Uri.encode(message.message)
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                        activity.startActivity(intent)
                    }
                })
            } else if (message.messageTypeId == "L2szd8IdI11SlashRep11E=") { // photo
                tvOppositeMessage?.visibility = View.GONE
                ivOppositePhoto?.visibility = View.VISIBLE
                llRefPhoto?.visibility = View.GONE
                ivLocation?.visibility = View.GONE
                messageRefBody?.visibility = View.GONE
                llRefPhotoButtons?.visibility = View.GONE
                itemView?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        NavigationHelper.startServicemanProfilePhotoActivity(
                            activity,
                            "https://cdn.chatapp.example/resize/RESIZE_KEY/720/0/message/" + message.message
                        )
                    }
                })
                ImageHelper().loadChatImage(message.message, ivOppositePhoto)
                itemView.setOnLongClickListener(null)
            } else if (message.messageTypeId == "qH9DQ1QIQcU=") { // referans fotoğrafı eklemek için mesaj
                tvOppositeMessage?.visibility = View.GONE
                ivOppositePhoto?.visibility = View.VISIBLE
                llRefPhoto?.visibility = View.VISIBLE
                llRefPhotoButtons?.visibility = View.VISIBLE
                messageRefBody?.visibility = View.VISIBLE
                ivLocation?.visibility = View.GONE
                // Built from the adapter's name field as it was at bind time. A later change to
                // name shows only after the row is bound again.
                messageRefBody?.text =
                    name + " size verilen hizmet ile ilgili profiline referans görsel eklemek istiyor."
                itemView?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        NavigationHelper.startServicemanProfilePhotoActivity(
                            activity,
                            "https://cdn.chatapp.example/resize/RESIZE_KEY/720/0/referencejob/" + message.message
                        )
                    }
                })
                // Listeners are replaced on every bind, so each button reports the id of the
                // message currently bound rather than one from a recycled row.
                btnApproval.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        refApprovalInterface.onClickRefApproval(true, false, message.id)
                    }
                })
                btnReject.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        refApprovalInterface.onClickRefApproval(false, false, message.id)
                    }
                })
                // Any exception from loading the reference image is swallowed, so a failed load
                // leaves ivOppositePhoto showing whatever it held before.
                try {
                    ImageHelper().loadChatRefImage(message.message, ivOppositePhoto)
                } catch (e: Exception) {
                }
                itemView.setOnLongClickListener(null)
            } else if (message.messageTypeId == "EbXHpF3D1Sc=") { // referans fotoğrafı ekleme onaylandı
                // Same layout as the request branch, but without buttons; only the fixed status
                // sentence differs from the reject branch below.
                tvOppositeMessage?.visibility = View.GONE
                ivOppositePhoto?.visibility = View.VISIBLE
                llRefPhoto?.visibility = View.VISIBLE
                llRefPhotoButtons?.visibility = View.GONE
                messageRefBody?.visibility = View.VISIBLE
                ivLocation?.visibility = View.GONE
                messageRefBody?.text = "Referans görsel ekleme isteğini onayladınız."
                itemView?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        NavigationHelper.startServicemanProfilePhotoActivity(
                            activity,
                            "https://cdn.chatapp.example/resize/RESIZE_KEY/720/0/referencejob/" + message.message
                        )
                    }
                })
                try {
                    ImageHelper().loadChatRefImage(message.message, ivOppositePhoto)
                } catch (e: Exception) {
                }
                itemView.setOnLongClickListener(null)
            } else if (message.messageTypeId == "+AjS2+HyH9U=") { // referans fotoğrafı ekleme reddedildi
                // Mirrors the approved branch, including the tap-to-enlarge handler on the
                // referencejob image path; only the status sentence differs.
                tvOppositeMessage?.visibility = View.GONE
                ivOppositePhoto?.visibility = View.VISIBLE
                llRefPhoto?.visibility = View.VISIBLE
                llRefPhotoButtons?.visibility = View.GONE
                messageRefBody?.visibility = View.VISIBLE
                ivLocation?.visibility = View.GONE
                messageRefBody?.text = "Referans görsel ekleme isteğini reddettiniz."
                itemView?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        NavigationHelper.startServicemanProfilePhotoActivity(
                            activity,
                            "https://cdn.chatapp.example/resize/RESIZE_KEY/720/0/referencejob/" + message.message
                        )
                    }
                })
                try {
                    ImageHelper().loadChatRefImage(message.message, ivOppositePhoto)
                } catch (e: Exception) {
                }
                itemView.setOnLongClickListener(null)
            } else if (message.messageTypeId == "YMNGkFIPzVY=") { //link text
                // Same behaviour as the user's own link rows: the row opens the link via
                // openWebLink and a long press copies the text. The body TextView here never gets
                // a click listener, so taps reach itemView.
                tvOppositeMessage?.visibility = View.VISIBLE
                ivOppositePhoto?.visibility = View.GONE
                ivLocation?.visibility = View.VISIBLE
                llRefPhoto?.visibility = View.GONE
                llRefPhotoButtons?.visibility = View.GONE
                messageRefBody?.visibility = View.GONE
                ivLocation?.setImageResource(R.drawable.koctaslogo)
                val spanString = SpannableString(message.message)
                spanString.setSpan(UnderlineSpan(), 0, spanString.length, 0)
                tvOppositeMessage?.setText(spanString)
                itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        openWebLink(message.message)
                    }
                })
                itemView.setOnLongClickListener(object : View.OnLongClickListener {
                    override fun onLongClick(view: View?): Boolean {
                        val clipboard =
                            activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        val clip = ClipData.newPlainText("label", message.message)
                        clipboard.setPrimaryClip(clip)
                        Toast.makeText(activity, "Mesaj Kopyalandı", Toast.LENGTH_SHORT).show()
                        return true
                    }
                })
            } else if (
                message.messageTypeId == "i2amZfc5vqg=" || // formu onaylayın
                message.messageTypeId == "1sDGGZ11SlashRep11zi8Y=" || // formu tamamladık
                message.messageTypeId == "cJFUTCbU4r4="  // tamamlama işini kabul etmedin
            ) {
                // The three form types share the same layout and button wiring. Each passes true
                // as the second argument to onClickRefApproval, and only the first type shows the
                // buttons.
                tvOppositeMessage?.visibility = View.GONE
                ivOppositePhoto?.visibility = View.GONE
                llRefPhoto?.visibility = View.VISIBLE
                messageRefBody?.visibility = View.VISIBLE
                ivLocation?.visibility = View.GONE
                // The outer condition admits only the three type ids tested below, so one inner
                // branch always assigns msg before it is shown.
                var msg = ""
                btnApproval.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        refApprovalInterface.onClickRefApproval(true, true, message.id)
                    }
                })
                btnReject.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        refApprovalInterface.onClickRefApproval(false, true, message.id)
                    }
                })
                itemView.setOnLongClickListener(null)
                itemView.setOnClickListener(null)

                if (message.messageTypeId == "i2amZfc5vqg=") {
                    llRefPhotoButtons?.visibility = View.VISIBLE
                    msg =
                        "Bu talebinizi " + name + " ile tamamladınız mı?"
                } else if (message.messageTypeId == "1sDGGZ11SlashRep11zi8Y=") {
                    llRefPhotoButtons?.visibility = View.GONE
                    msg =
                        "Talep " + name + "  ile tamamlandı."
                } else if (message.messageTypeId == "cJFUTCbU4r4=") {
                    llRefPhotoButtons?.visibility = View.GONE
                    msg = "Talep tamamlama isteğini reddettiniz."
                }

                messageRefBody?.text = msg
            }
        }
    }

    /**
     * Shows a system-style notice. The background color comes from the message type, and the text
     * is the message body as given.
     */
    inner class InfoMessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var container: FrameLayout
        var textView: TextView
        init {
            container =
                itemView.findViewById(com.google.android.material.R.id.container)
            textView = itemView.findViewById(R.id.text)
        }

        fun show(message: MessageX) {
            // Covers exactly the four type ids that getItemViewType routes to info rows, with two
            // of them sharing the orange background, so every info row gets a background.
            when (message.messageTypeId) {
                "QHwQ+ob1yeE=" ->
                    container.setBackgroundResource(R.drawable.bg_info_message_green)
                "f0Obi+f++KE=" ->
                    container.setBackgroundResource(R.drawable.bg_info_message_orange)
                "F2+UoiODQPM=" ->
                    container.setBackgroundResource(R.drawable.bg_info_message_orange)
                "juVQlwnEPVo=" ->
                    container.setBackgroundResource(R.drawable.bg_info_message_red)
            }
            textView.text = message.message
        }
    }

    /**
     * The four row-kind codes used by getItemViewType, onCreateViewHolder and onBindViewHolder.
     * They must stay distinct from each other and from the -1 returned for unsupported entries.
     */
    companion object {
        private const val TYPE_USER_MESSAGE = 0
        private var TYPE_MY_MESSAGE = 1
        private var TYPE_THEIR_MESSAGE = 2
        private var TYPE_INFO_MESSAGE = 3
    }
}
