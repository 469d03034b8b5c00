/*
 * Shows a chat as a RecyclerView list whose rows are either date groups (Messages) or single
 * messages (Message). setList replaces the backing list and redraws it. getItemViewType picks a
 * row kind from each element's class and, for a Message, its messageOwner; onCreateViewHolder and
 * onBindViewHolder switch on that kind to inflate a layout and fill it. A group row builds a
 * nested ServicemanMessageAdapter for its own messages, so this class serves both the outer list
 * of groups and each inner list of messages. Message rows show an hour and minute and then text, a
 * location or a photo, chosen by requestMessageType.
 */
package com.obsalin.adapter.serviceman

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obsalin.R
import com.obsalin.helper.NavigationHelper
import com.obsalin.model.Message
import com.obsalin.model.Messages
import com.obsalin.utils.ImageHelper.ImageHelper

import java.text.ParseException
import java.text.SimpleDateFormat

/**
 * The context is used to build nested adapters and layout managers and to start activities from
 * click handlers, so it must be able to start activities.
 */
class ServicemanMessageAdapter(internal val context: Context) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Each element is expected to be a Messages or a Message, and adapter positions index this
     * list directly. getItemCount treats null as an empty list.
     */
    private var objectList: List<Any>? = ArrayList()

    /**
     * Keeps the caller's list by reference. Later changes to that list show up only after another
     * notify call. notifyDataSetChanged rebinds every row because no diff is computed.
     */
    fun setList(objectList: List<Any>) {
        this.objectList = objectList
        notifyDataSetChanged()
    }

    /**
     * The Messages check runs first. For a Message, owner 2 gives TYPE_MY_MESSAGE (1), and any
     * other owner, such as 1, gives TYPE_THEIR_MESSAGE (2). Elements of any other class get -1.
     */
    override fun getItemViewType(position: Int): Int {
        if (objectList!![position] is Messages) {
            return TYPE_USER_MESSAGE
        } else if (objectList!![position] is Message) {
            val message = objectList!![position] as Message
            if (message.messageOwner == 2)
                return TYPE_MY_MESSAGE
            else
                return TYPE_THEIR_MESSAGE

        } else {
            return -1
        }
    }

    override fun getItemCount(): Int {
        return if (objectList == null) 0 else objectList!!.size
    }

    /**
     * Each view type maps to one layout and one holder class. This mapping must stay in step with
     * the casts in onBindViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var viewHolder: RecyclerView.ViewHolder? = null
        val inflater: LayoutInflater
        val v1: View

        if (viewType == TYPE_USER_MESSAGE) {
            inflater = LayoutInflater.from(parent.context)
            v1 = inflater.inflate(R.layout.item_message_title, parent, false)
            viewHolder = MessageViewHolder(v1)
        } else if (viewType == TYPE_MY_MESSAGE) {
            inflater = LayoutInflater.from(parent.context)
            v1 = inflater.inflate(R.layout.item_message_my, parent, false)
            viewHolder = MyMessageViewHolder(v1)
        } else if (viewType == TYPE_THEIR_MESSAGE) {
            inflater = LayoutInflater.from(parent.context)
            v1 = inflater.inflate(R.layout.item_message_opposite, parent, false)
            viewHolder = OppositeMessageViewHolder(v1)
        }
        return viewHolder!!
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // itemViewType is the value getItemViewType returned when this holder was created, so the
        // element at this position is cast to the class that matches the holder.
        val viewType = holder.itemViewType
        if (viewType == TYPE_USER_MESSAGE) {
            val messageDetails = objectList!![position] as Messages
            (holder as MessageViewHolder).showMessageDetails(messageDetails)
        } else if (viewType == TYPE_MY_MESSAGE) {
            val messageDetails = objectList!![position] as Message
            (holder as MyMessageViewHolder).showMyMessageDetails(messageDetails)
        } else if (viewType == TYPE_THEIR_MESSAGE) {
            val messageDetails = objectList!![position] as Message
            (holder as OppositeMessageViewHolder).showOppositeMessageDetails(messageDetails)
        }
    }

    /**
     * A group row: a date header above an inner RecyclerView that lists that group's messages.
     */
    inner class MessageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private var rvMessage: RecyclerView? = null
        private var tvReqDate: TextView? = null
        private var messageAdapter: ServicemanMessageAdapter? = null

        init {
            this.rvMessage = itemView.findViewById(R.id.rvMessageContainer)
            this.tvReqDate = itemView.findViewById(R.id.tvReqDate)
        }

        /**
         * A recycled holder may now show a different group, so each bind creates a new layout
         * manager and a new inner adapter rather than reusing the old ones.
         */
        fun showMessageDetails(message: Messages) {
            if (tvReqDate != null) {
                tvReqDate!!.setText(message.date)

            }
            val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            if (rvMessage != null) {
                rvMessage!!.setLayoutManager(layoutManager)
            }
            messageAdapter = ServicemanMessageAdapter(context)
            // The inner adapter gets the same context, and its rows come back through
            // getItemViewType as single messages.
            messageAdapter!!.setList(message.messages as MutableList<Any>)
            rvMessage?.setAdapter(messageAdapter)
            // Jumps to the last index so the newest message is in view. For example, 5 messages
            // scroll to position 4.
            rvMessage?.scrollToPosition(message.messages.size - 1)
        }
    }

    /**
     * A row for a message with messageOwner 2. Text, location and photo views share the row, and
     * each bind decides which of them show.
     */
    inner class MyMessageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var message_body: TextView? = null
        var tvDate: TextView? = null
        var ivCheck: ImageView? = null
        var ivPhoto: ImageView? = null
        var ivLocation: ImageView? = null

        init {
            message_body = itemView.findViewById(R.id.message_body)
            tvDate = itemView.findViewById(R.id.tvDate)
            ivCheck = itemView.findViewById(R.id.ivCheck)
            ivPhoto = itemView.findViewById(R.id.ivPhoto)
            ivLocation = itemView.findViewById(R.id.ivLocation)
        }

        /**
         * Sets the time text, the check icon, and then the content views according to the message
         * type.
         */
        fun showMyMessageDetails(message: Message) {
            // The parse pattern uses HH and the display pattern uses kk (hours 1 to 24). For
            // example, a regDate ending in 09:05:00 shows as 09:05. If parsing fails, tvDate keeps
            // whatever text the recycled view last held.
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            try {
                val time = sdf.parse(message.regDate)
                val regDate = DateFormat.format("kk:mm", time)
                if (tvDate != null) {
                    tvDate!!.setText(regDate)

                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            // A statusId of 0 shows the gray check; any other value shows the blue one.
            if (message.statusId == 0) {
                if (ivCheck != null) {
                    ivCheck!!.setImageResource(R.drawable.ic_message_gray_check)
                }
            } else {
                if (ivCheck != null) {
                    ivCheck!!.setImageResource(R.drawable.ic_message_blue_check)
                }
            }
            // Type 1 is plain text, 2 is text that opens a map, and 3 is a photo. Each branch sets
            // all three visibilities because a recycled view may still show the last row's layout.
            // Any other type leaves the views as the previous bind left them.
            when (message.requestMessageType) {
                1 -> {
                    if (message_body != null) {
                        message_body!!.visibility = View.VISIBLE
                    }
                    if (ivPhoto != null) {
                        ivPhoto!!.visibility = View.GONE
                    }
                    if (ivLocation != null) {
                        ivLocation!!.visibility = View.GONE
                    }
                    if (message_body != null) {
                        message_body!!.setText(message.message)
                        // Removes a map listener that an earlier type 2 bind may have attached to
                        // this recycled view.
                        message_body!!.setOnClickListener(null)
                    }
                }
                2 -> {
                    if (message_body != null) {
                        message_body!!.visibility = View.VISIBLE
                    }
                    if (ivPhoto != null) {
                        ivPhoto!!.visibility = View.GONE
                    }
                    if (ivLocation != null) {
                        ivLocation!!.visibility = View.VISIBLE
                    }
                    if (message_body != null) {
                        message_body!!.setText(message.message)
                    }
                    if (message_body != null) {
                        message_body!!.setOnClickListener {
                            // The whole message text becomes the q parameter after Uri.encode
                            // percent-encodes characters such as spaces and commas. ACTION_VIEW
                            // hands the URL to whatever app handles it.
                            val uri = "http://maps.google.co.in/maps?q=" + Uri.encode(message.message)
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                            context.startActivity(intent)
                        }
                    }
                }
                3 -> {
                    if (message_body != null) {
                        message_body!!.visibility = View.GONE
                    }
                    if (ivPhoto != null) {
                        ivPhoto!!.visibility = View.VISIBLE
                    }
                    if (ivLocation != null) {
                        ivLocation!!.visibility = View.GONE
                    }
                    if (ivPhoto != null) {
                        ivPhoto!!.setOnClickListener {
                            // The full-size viewer gets this fixed prefix with message.message
                            // appended as the file name. The thumbnail below is loaded from
                            // message.message alone.
                            var photoUrl = "https://cdn-r.chat-media.example/resize/7d7ff52476b643ad/720/0/message/" + message.message
                            NavigationHelper.startServicemanProfilePhotoActivity(context, photoUrl)
                        }
                    }

                    // A new ImageHelper is made on every bind, and it loads the image into ivPhoto
                    // even if that view was not found.
                    val imageHelper = ImageHelper()
                    imageHelper.loadChatImage(message.message, ivPhoto)
                }
            }
        }
    }

    /**
     * A row for a message from the other side. It mirrors MyMessageViewHolder but uses its own
     * view ids and has no check icon.
     */
    inner class OppositeMessageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvOppositeMessage: TextView? = null
        var tvDate: TextView? = null
        var ivOppositePhoto: ImageView? = null
        var ivLocation: ImageView? = null

        init {
            tvOppositeMessage = itemView.findViewById(R.id.tvOppositeMessage)
            tvDate = itemView.findViewById(R.id.tvOppositeDate)
            ivOppositePhoto = itemView.findViewById(R.id.ivOppositePhoto)
            ivLocation = itemView.findViewById(R.id.ivOppositeLocation)
        }

        /**
         * Uses the same parse and display patterns as the own-message row. SimpleDateFormat uses
         * the default locale and time zone, so the hour shown is that of the stored text.
         */
        fun showOppositeMessageDetails(message: Message) {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            try {
                val time = sdf.parse(message.regDate)
                val regDate = DateFormat.format("kk:mm", time)
                if (tvDate != null) {
                    tvDate!!.setText(regDate)

                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            // The same three-way switch as the own-message row. Every branch sets all three
            // visibilities so that recycled views do not keep the previous row's content.
            when (message.requestMessageType) {
                1 -> {
                    if (tvOppositeMessage != null) {
                        tvOppositeMessage!!.visibility = View.VISIBLE
                    }
                    if (ivOppositePhoto != null) {
                        ivOppositePhoto!!.visibility = View.GONE
                    }
                    if (ivLocation != null) {
                        ivLocation!!.visibility = View.GONE
                    }
                    if (tvOppositeMessage != null) {
                        tvOppositeMessage!!.setText(message.message)
                        // Clears any map listener left from an earlier type 2 bind of this view.
                        tvOppositeMessage!!.setOnClickListener(null)
                    }
                }
                2 -> {
                    if (tvOppositeMessage != null) {
                        tvOppositeMessage!!.visibility = View.VISIBLE
                    }
                    if (ivOppositePhoto != null) {
                        ivOppositePhoto!!.visibility = View.GONE
                    }
                    if (ivLocation != null) {
                        ivLocation!!.visibility = View.VISIBLE
                    }
                    if (tvOppositeMessage != null) {
                        tvOppositeMessage!!.setText(message.message)
                    }
                    if (tvOppositeMessage != null) {
                        tvOppositeMessage!!.setOnClickListener {
                            // Opens a map search for the encoded message text, just as the
                            // own-message row does.
                            val uri = "http://maps.google.co.in/maps?q=" + Uri.encode(message.message)
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
                            context.startActivity(intent)
                        }
                    }
                }
                3 -> {
                    if (tvOppositeMessage != null) {
                        tvOppositeMessage!!.visibility = View.GONE
                    }
                    if (ivOppositePhoto != null) {
                        ivOppositePhoto!!.visibility = View.VISIBLE
                    }
                    if (ivLocation != null) {
                        ivLocation!!.visibility = View.GONE
                    }
                    if (ivOppositePhoto != null) {
                        ivOppositePhoto!!.setOnClickListener {
                            // The viewer URL adds message.message to a fixed prefix, and the
                            // thumbnail below uses message.message directly.
                            val photoUrl = "https://cdn-r.chat-media.example/resize/7d7ff52476b643ad/720/0/message/" + message.message
                            NavigationHelper.startServicemanProfilePhotoActivity(context, photoUrl)
                        }
                    }
                    val imageHelper = ImageHelper()
                    imageHelper.loadChatImage(message.message, ivOppositePhoto)
                }
            }
        }
    }

    /**
     * View-type codes shared by getItemViewType, onCreateViewHolder and onBindViewHolder. They
     * must stay distinct, because each code selects both a layout and a cast.
     */
    companion object {
        private val TYPE_USER_MESSAGE = 0
        private var TYPE_MY_MESSAGE = 1
        private var TYPE_THEIR_MESSAGE = 2
    }
}
