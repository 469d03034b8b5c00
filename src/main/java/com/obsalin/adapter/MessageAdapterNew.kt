/*
 * Renders a chat in a RecyclerView whose items are either Messages groups or single Message
 * entries, with one of three row layouts chosen per item. getItemViewType maps each object to a
 * type constant, onCreateViewHolder inflates the matching layout, and onBindViewHolder casts the
 * item back and hands it to that holder. A Messages group row shows its date label and hosts a
 * nested MessageAdapterNew over its own messages, so each message bubble is bound by this same
 * adapter class one level down. Bubble holders format the send time, switch between text, location
 * and photo display, and start activities through the outer adapter's context.
 */
package com.obsalin.adapter

import android.annotation.SuppressLint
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
 * A null objectList gives zero items, so RecyclerView never calls the type and bind methods, and
 * their !! only runs with a non-null list.
 */
class MessageAdapterNew(val context: Context, private val objectList: List<Any?>?) : RecyclerView.Adapter<RecyclerView.ViewHolder?>() {

    override fun getItemViewType(position: Int): Int {
        // Anything that is neither Messages nor Message gets -1, which onCreateViewHolder rejects
        // by throwing, so every element must be one of these two types.
        return if (objectList!!.get(position) is Messages) {
            TYPE_USER_MESSAGE
        } else if (objectList.get(position) is Message) {
            val message = objectList[position] as Message
            // Only messageOwner 1 marks the user's own message; any other value renders as the
            // other party's bubble.
            if (message.messageOwner == 1) {
                TYPE_MY_MESSAGE
            } else TYPE_THEIR_MESSAGE
        } else -1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The holder's view type is the one getItemViewType gave this position, so each cast below
        // matches the holder created for it.
        when (holder.itemViewType) {
            TYPE_USER_MESSAGE -> {
                val messages = objectList!![position] as Messages
                (holder as MessageViewHolder).showMessageDetails(messages)
            }
            TYPE_MY_MESSAGE -> {
                val message1 = objectList!![position] as Message
                (holder as MyMessageViewHolder).showMyMessageDetails(message1)
            }
            TYPE_THEIR_MESSAGE -> {
                val message2 = objectList!![position] as Message
                (holder as OppositeMessageViewHolder).showOppositeMessageDetails(message2)
            }
        }
    }

    override fun getItemCount(): Int {
        return objectList?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_USER_MESSAGE -> {
                val viewUserMessage = LayoutInflater.from(parent.context).inflate(R.layout.item_message_title, parent, false)
                MessageViewHolder(viewUserMessage)
            }
            TYPE_MY_MESSAGE -> {
                val myMessage = LayoutInflater.from(parent.context).inflate(R.layout.item_message_my, parent, false)
                MyMessageViewHolder(myMessage)
            }
            TYPE_THEIR_MESSAGE -> {
                val oppositeMessage = LayoutInflater.from(parent.context).inflate(R.layout.item_message_opposite, parent, false)
                OppositeMessageViewHolder(oppositeMessage)
            }
            else -> {
                // Reached for any type outside the three constants, such as the -1 from
                // getItemViewType.
                throw NullPointerException()
            }
        }
    }

    /**
     * Row for a Messages group: a date header above a nested vertical list of that group's
     * messages.
     */
    inner class MessageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val rvMessage: RecyclerView?
        private lateinit var messageAdapter: MessageAdapterNew
        private val tvReqDate: TextView?

        fun showMessageDetails(message: Messages) = with(message) {
            tvReqDate?.text = date
            // A new layout manager and adapter are set on every bind, so a recycled row drops the
            // previous group's list instead of reusing it.
            val layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            rvMessage?.layoutManager = layoutManager
            messageAdapter = MessageAdapterNew(context, messages as MutableList<Any>)
            rvMessage?.adapter = messageAdapter
            // Scrolls to the last index so the newest message is visible; a group of 5 scrolls to
            // position 4.
            rvMessage?.scrollToPosition(messages.size - 1)
        }

        init {
            rvMessage = itemView.findViewById(R.id.rvMessageContainer)
            tvReqDate = itemView.findViewById(R.id.tvReqDate)
        }
    }

    /**
     * Bubble for a message the user sent, with a read-status check icon that the other party's
     * bubble does not have.
     */
    inner class MyMessageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var message_body: TextView?
        var tvDate: TextView?
        var ivCheck: ImageView?
        var ivLocation: ImageView?
        var ivPhoto: ImageView?

        fun showMyMessageDetails(message: Message): Unit = with(message) {
            // regDate is parsed as yyyy-MM-dd HH:mm:ss and reformatted to hours and minutes, so a
            // time part of 09:07:30 shows as 09:07.
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            try {
                // Own and other bubbles both use the 24-hour style "kk" pattern.
                @SuppressLint("SimpleDateFormat") val s = "kk:mm"
                // regDate must be non-null; only ParseException is caught, and in that case tvDate
                // keeps the text it already had.
                tvDate?.text = DateFormat.format(s, sdf.parse(regDate!!))
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            // statusId 0 gives the gray check, and every other value gives the blue one.
            if (statusId == 0) {
                ivCheck?.setImageResource(R.drawable.ic_message_gray_check)
            } else {
                ivCheck?.setImageResource(R.drawable.ic_message_blue_check)
            }

            // 1: text, 2: location, 3: photo
            when (requestMessageType) {
                1 -> {
                    message_body?.visibility = View.VISIBLE
                    ivPhoto?.visibility = View.GONE
                    ivLocation?.visibility = View.GONE
                    message_body?.text = message.message
                    // Clears any listener left from an earlier location binding of this recycled
                    // view, so tapping plain text does nothing.
                    message_body?.setOnClickListener(null)
                }
                2 -> {
                    message_body?.visibility = View.VISIBLE
                    ivPhoto?.visibility = View.GONE
                    ivLocation?.visibility = View.VISIBLE
                    message_body?.text = message.message

                    // Tapping opens a map search for the message text through an ACTION_VIEW
                    // intent; the text is URI-encoded so spaces and symbols survive in the query.
                    message_body?.setOnClickListener {
                        val address = "http://maps.google.co.in/maps?q=".plus(Uri.encode(message.message))
                        val messageIntent = Intent(Intent.ACTION_VIEW, Uri.parse(address))
                        context.startActivity(messageIntent)
                    }
                }
                3 -> {
                    message_body?.visibility = View.GONE
                    ivPhoto?.visibility = View.VISIBLE
                    ivLocation?.visibility = View.GONE
                    // The photo viewer gets a full image URL made by appending the message text to
                    // a fixed resize path.
                    ivPhoto?.setOnClickListener {
                        NavigationHelper.startServicemanProfilePhotoActivity(
                                context,
                                "https://cdn-r.media-host.example/resize/RESIZE_KEY_PLACEHOLDER/720/0/message/" +
                                        message.message
                        )
                    }

                    // Any exception from the image loader is dropped, so binding still returns
                    // normally.
                    try {
                        ImageHelper().loadChatImage(message.message, ivPhoto)
                    } catch (e: Exception) {
                    }
                }
            }
        }

        init {
            message_body = itemView.findViewById(R.id.message_body)
            tvDate = itemView.findViewById(2131362798)
            ivCheck = itemView.findViewById(R.id.ivCheck)
            ivPhoto = itemView.findViewById(R.id.ivPhoto)
            ivLocation = itemView.findViewById(R.id.ivLocation)
        }
    }

    /**
     * Bubble for the other party's messages: the same time formatting and type handling as the own
     * bubble, but with its own view IDs and no status icon.
     */
    inner class OppositeMessageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var tvOppositeMessage: TextView?
        var tvDate: TextView?
        var ivLocation: ImageView?
        var ivOppositePhoto: ImageView?

        fun showOppositeMessageDetails(message: Message): Unit = with(message) {
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            try {
                // Same 24-hour style "kk" pattern as own bubbles.
                @SuppressLint("SimpleDateFormat") val s = "kk:mm"
                tvDate?.text = DateFormat.format(s, sdf.parse(regDate!!))
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            // 1: text, 2: location, 3: photo
            when (requestMessageType) {
                1 -> {
                    tvOppositeMessage?.visibility = View.VISIBLE
                    ivOppositePhoto?.visibility = View.GONE
                    ivLocation?.visibility = View.GONE
                    tvOppositeMessage?.text = message.message
                    // Removes a location tap action that a recycled view may still carry.
                    tvOppositeMessage?.setOnClickListener(null)
                }
                2 -> {
                    tvOppositeMessage?.visibility = View.VISIBLE
                    ivOppositePhoto?.visibility = View.GONE
                    ivLocation?.visibility = View.VISIBLE
                    tvOppositeMessage?.text = message.message

                    tvOppositeMessage?.setOnClickListener {
                        val address = "http://maps.google.co.in/maps?q=".plus(Uri.encode(message.message))
                        val messageIntent = Intent(Intent.ACTION_VIEW, Uri.parse(address))
                        context.startActivity(messageIntent)
                    }
                }
                3 -> {
                    tvOppositeMessage?.visibility = View.GONE
                    ivOppositePhoto?.visibility = View.VISIBLE
                    ivLocation?.visibility = View.GONE
                    // Same image URL derivation as the own bubble: the message text is appended to
                    // the fixed resize path.
                    ivOppositePhoto?.setOnClickListener {
                        NavigationHelper.startServicemanProfilePhotoActivity(
                                context,
                                "https://cdn-r.media-host.example/resize/RESIZE_KEY_PLACEHOLDER/720/0/message/" +
                                        message.message
                        )
                    }
                    // The message text is passed to the loader as the image reference.
                    ImageHelper().loadChatImage(message.message, ivOppositePhoto)
                }
            }
        }

        init {
            tvOppositeMessage = itemView.findViewById(R.id.tvOppositeMessage)
            tvDate = itemView.findViewById(R.id.tvOppositeDate)
            ivOppositePhoto = itemView.findViewById(R.id.ivOppositePhoto)
            ivLocation = itemView.findViewById(R.id.ivOppositeLocation)
        }
    }

    /**
     * getItemViewType returns these values, and both onCreateViewHolder and onBindViewHolder
     * switch on them, so the three must stay distinct.
     */
    companion object {
        private const val TYPE_USER_MESSAGE = 0
        private var  TYPE_MY_MESSAGE = 1
        private var TYPE_THEIR_MESSAGE = 2
    }
}
