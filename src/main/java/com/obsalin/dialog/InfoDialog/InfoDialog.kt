/*
 * Builds and shows a custom info dialog through a fluent builder. The setters on Builder only
 * record the title, message, image, button texts and listeners, gravity and cancel flags, and no
 * view is touched until show() runs. show() creates a fresh AlertDialog and inflates the
 * dialog_info layout. It then fills or hides each view from the stored values, wires the buttons
 * and displays the dialog. dismiss() acts on the dialog made by the latest show(), so show() must
 * come first.
 */
package com.obsalin.dialog.InfoDialog

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.Html
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import com.obsalin.R

/**
 * InfoDialog itself holds no state, and Builder is a nested class rather than an inner one, so a
 * Builder keeps no reference to an InfoDialog instance.
 */
class InfoDialog {

    class Builder(private val context: Context) {

        /**
         * show() appends these extra TextViews to actionContainer in list order, after the
         * layout's own children.
         */
        private val actions = ArrayList<TextView>()
        private var message: String? = null
        private var title: String? = null
        private var positiveButtonText: String? = null
        private var negativeButtonText: String? = null
        /**
         * image, font_id and the four color fields use 0 to mean "not set". show() applies each
         * one only when it is nonzero and otherwise leaves the layout's default.
         */
        private var image: Int = 0
        private var font_id: Int = 0
        /**
         * This value is passed to setBackgroundResource, so it is read as a resource ID rather
         * than as an ARGB color.
         */
        private var backgroundColor: Int = 0
        private var buttonTextColor: Int = 0
        private var messageTextColor: Int = 0
        private var titleTextColor: Int = 0

        /**
         * A value of 0 keeps the layout's own orientation. Because LinearLayout.HORIZONTAL is 0,
         * only a nonzero value such as VERTICAL (1) changes the orientation.
         */
        private var buttonOrientation: Int = 0

        /**
         * This is assigned in show(). Calling dismiss() before any show() throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var alertDialog: AlertDialog

        private var positiveButtonListener: View.OnClickListener? = null
        private var negativeButtonListener: View.OnClickListener? = null
        private var cancelOnOutsideTouch: Boolean = true
        private var cancelable: Boolean = true

        /**
         * Both gravities default to Gravity.LEFT and are always applied in show(), so they
         * override any gravity set in the layout XML.
         */
        private var titleGravity: Int = Gravity.LEFT
        private var messageGravity: Int = Gravity.LEFT

        fun setTitleGravity(grav: Int): Builder {
            this.titleGravity = grav
            return this
        }

        fun setTitle(title: String): Builder {
            this.title = title
            return this
        }

        fun setTitle(str: Int): Builder {
            this.title = context.getString(str)
            return this
        }

        fun setMessageGravity(grav: Int): Builder {
            this.messageGravity = grav
            return this
        }

        fun setMessage(message: String): Builder {
            // This overload trims surrounding whitespace, while the resource overload below stores
            // the string unchanged.
            this.message = message.trim()
            return this
        }

        fun setMessage(str: Int): Builder {
            this.message = context.getString(str)
            return this
        }

        fun setNegativeButtonText(negativeButtonText: String, listener: View.OnClickListener?): Builder {
            this.negativeButtonListener = listener
            this.negativeButtonText = negativeButtonText
            return this
        }

        fun setPositiveButtonText(positiveButtonText: String, listener: View.OnClickListener?): Builder {
            this.positiveButtonListener = listener
            this.positiveButtonText = positiveButtonText
            return this
        }

        fun setPositiveButtonText(str: Int, listener: View.OnClickListener?): Builder {
            this.positiveButtonListener = listener
            this.positiveButtonText = context.getString(str)
            return this
        }

        fun setCancelableOnOutsideTouch(cancelOnOutsideTouch: Boolean): Builder {
            this.cancelOnOutsideTouch = cancelOnOutsideTouch
            return this
        }

        fun setCancelable(cancelable: Boolean): Builder {
            this.cancelable = cancelable
            return this
        }

        fun setImage(image: Int): Builder {
            this.image = image
            return this
        }

        fun dismiss(): Builder {
            // Dismisses only the dialog created by the most recent show().
            alertDialog.dismiss()
            return this
        }

        fun show(): Builder {

            // Each call builds a new AlertDialog, so repeated show() calls create separate dialogs
            // and the field keeps only the latest one.
            alertDialog = AlertDialog.Builder(context).create()

            val view: View = View.inflate(context, R.layout.dialog_info, null)
            alertDialog.setView(view)

            alertDialog.window?.let {
                // The transparent window background lets only the inflated layout's own background
                // show.
                alertDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }

            // Window features must be requested before the dialog's content is installed, which
            // happens when show() first creates it, so this call has to come before
            // alertDialog.show().
            alertDialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)


            val mTVTitle = view.findViewById<TextView>(R.id.tv_title)
            val tvMessage = view.findViewById<TextView>(R.id.tv_message)
            val positiveButton = view.findViewById<TextView>(R.id.btn_positive)
            val negativeButton = view.findViewById<TextView>(R.id.btn_negative)
            val imageView = view.findViewById<ImageView>(R.id.img_message)
            val rootView = view.findViewById<LinearLayout>(R.id.rootView)
            val actionContainer = view.findViewById<LinearLayout>(R.id.actionContainer)

            if (buttonOrientation != 0) {
                actionContainer.orientation = buttonOrientation
            }

            for (action in actions) {
                actionContainer.addView(action)
            }

            // A null title hides the view with GONE, so it takes no space, instead of showing an
            // empty line.
            if (title != null) {
                mTVTitle.visibility = View.VISIBLE
                mTVTitle.text = title
            } else {
                mTVTitle.visibility = View.GONE
            }


            if (message != null) {
                tvMessage.visibility = View.VISIBLE
                // The message is parsed as HTML, so tags and entities such as "&amp;" are
                // interpreted and plain line breaks collapse.
                tvMessage.text = Html.fromHtml(message)
            } else {
                tvMessage.visibility = View.GONE
            }
            mTVTitle.gravity = titleGravity
            tvMessage.gravity = messageGravity

            // When image is 0, the image view keeps whatever visibility the layout gives it.
            if (image != 0) {
                imageView.visibility = View.VISIBLE
                imageView.setImageResource(image)
            }

            if (font_id != 0) {
                val typeface = ResourcesCompat.getFont(context, font_id)
                mTVTitle.typeface = typeface
                tvMessage.typeface = typeface
                positiveButton.typeface = typeface
                negativeButton.typeface = typeface
            }
            if (messageTextColor != 0)
                tvMessage.setTextColor(messageTextColor)
            if (titleTextColor != 0)
                mTVTitle.setTextColor(titleTextColor)
            if (backgroundColor != 0) {
                rootView.setBackgroundResource(backgroundColor)
            }

            if (buttonTextColor != 0) {
                negativeButton.setTextColor(buttonTextColor)
                positiveButton.setTextColor(buttonTextColor)
            }

            if (negativeButtonText != null) {
                negativeButton.visibility = View.VISIBLE
                negativeButton.text = negativeButtonText
            } else {
                negativeButton.visibility = View.GONE
            }

            if (positiveButtonText != null) {
                positiveButton.visibility = View.VISIBLE
                positiveButton.text = positiveButtonText
            } else {
                positiveButton.visibility = View.GONE
            }

            // The caller's listener runs before dismiss(), so it still sees the dialog as showing.
            // With a null listener, the button just closes the dialog.
            negativeButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    negativeButtonListener?.onClick(v)
                    alertDialog.dismiss()
                }
            })

            positiveButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    positiveButtonListener?.onClick(v)
                    alertDialog.dismiss()
                }
            })

            // When this is true, a tap outside the dialog cancels it. setCancelable below
            // separately controls whether the back key can cancel it.
            if (cancelOnOutsideTouch) {
                alertDialog.setCanceledOnTouchOutside(true)
            } else
                alertDialog.setCanceledOnTouchOutside(false)

            alertDialog.setCancelable(cancelable)

            alertDialog.show()


            // Returning the builder lets the caller keep it and call dismiss() later.
            return this
        }
    }
}
