/*
 * Base class for screen fragments. It inflates the layout from getViewId, then onViewCreated calls
 * onCreateFinished, builds a BaseController for the hosting BaseActivity, calls initListeners and
 * registers with the default EventBus. Views with the ids ivBack or llBackBtn are wired to the
 * parent's back handling. Throwables and indicator constants posted on the bus drive the progress
 * bar and an offline warning. onDestroyView unregisters from the bus and hides the progress bar.
 */
package com.obsalin.fragment

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.obsalin.R
import com.obsalin.activity.BaseActivity
import com.obsalin.activity.BaseController
import com.obsalin.connection.RestControllerFactory
import com.obsalin.utils.Constant
import com.obsalin.utils.IDataListener

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

abstract class BaseFragment protected constructor() : Fragment(), View.OnClickListener {

    /**
     * Set in onViewCreated; onEvent and onDestroyView use it, so they rely on onViewCreated having
     * run first.
     */
    private lateinit var baseController: BaseController

    /**
     * Every instance shares the process-wide default bus.
     */
    protected var eventBus: EventBus

    init {
        eventBus = EventBus.getDefault()
    }

    protected abstract fun getViewId(): Int
    protected abstract fun onCreateFinished()
    protected abstract fun initListeners()

    /**
     * Returns null when neither the parent fragment nor the activity is a BaseActivity;
     * onViewCreated dereferences it with !!, so such a host throws there.
     */
    fun getParent(): BaseActivity? {
        return getParent(this, BaseActivity::class.java)
    }

    /** The same parent for callers that read it as a property. */
    val parent: BaseActivity? @JvmName("parentActivity") get() = getParent()

    /** Shows this view. */
    fun View.setVisible() {
        visibility = View.VISIBLE
    }

    /** Hides this view and frees its space. */
    fun View.setGone() {
        visibility = View.GONE
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getViewId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs before baseController exists and before initListeners, so subclasses must not use
        // the controller in it.
        onCreateFinished()

        baseController = BaseController(getParent()!!)
        initListeners()
        // The guard prevents registering twice, which EventBus rejects with an exception.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this)
        }

        // The two listed layouts do not get this back handler from here, even when they contain
        // ivBack.
        if (getView()!!.findViewById<ImageView?>(R.id.ivBack) != null && getViewId()!= R.layout.fragment_serviceman_request_fragment_new && getViewId() != R.layout.fragment_message) {
            getView()!!.findViewById<ImageView>(R.id.ivBack).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    getParent()!!.onBackPressed()
                }
            })
        }

        if (getView()!!.findViewById<LinearLayout?>(R.id.llBackBtn) != null) {
            getView()!!.findViewById<LinearLayout>(R.id.llBackBtn).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    getParent()!!.onBackPressed()
                }
            })
        }

    }

    /**
     * When the fragment is not added, no toast is shown and the call does nothing.
     */
    fun showToast(message: String) {
        if (isAdded) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show()
        }
    }

    protected fun hideKeyboard(targetView: View) {
        val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(targetView.windowToken, 0)
    }

    /**
     * True only when the fragment is added, not removing or detached, and has both an activity and
     * a view.
     */
    fun isSafeFragment(frag: Fragment): Boolean {
        return !(frag.isRemoving || frag.activity == null || frag.isDetached || !frag.isAdded || frag.view == null)
    }

    /**
     * Any posted object arrives here. A Throwable hides the progress bar, and it shows a warning
     * only when it is not an IllegalStateException and the device is offline.
     */
    @Subscribe
    fun onEvent(`object`: Any) {
        if (`object` is Throwable) {
            baseController.hideProgressBar()
            if (`object` !is IllegalStateException) {
                if (!RestControllerFactory.isOnline(getParent()!!)) {
                    baseController.showWarningToast("Lütfen internet bağlantınızı kontrol ediniz.")
                }
            }
        } else if (Constant.EVENT_SHOW_INDICATOR == `object`) {
            baseController.showProgressBar()
        } else if (Constant.EVENT_HIDE_INDICATOR == `object`) {
            baseController.hideProgressBar()
        }

    }


    override fun onDestroyView() {
        // Unregistering first stops events from reaching the controller after the view is gone.
        eventBus.unregister(this)
        baseController.hideProgressBar()
        super.onDestroyView()
    }

    /**
     * The listener is called on every global layout pass, so dataListener may get the same value
     * many times.
     */
    protected fun isKeyboardOpen(contentView: EditText, dataListener: IDataListener<Boolean>) {
        contentView.viewTreeObserver
                .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        val r = Rect()
                        //r will be populated with the coordinates of your view that area still visible.
                        contentView.getWindowVisibleDisplayFrame(r)

                        // For example, a root height of 2000 and r.bottom of 1200 give 800, which
                        // is above 300 (15%), so true is reported.
                        val heightDiff = contentView.rootView.height - r.bottom
                        Log.d("ContentValues", "keypadHeight = $heightDiff")

                        if (heightDiff > contentView.rootView.height * 0.15) { // if more than 15% of the screen, its probably a keyboard...
                            dataListener.onDataLoaded(true)
                        } else {
                            dataListener.onDataLoaded(false)
                        }
                    }
                })
    }

    companion object {

        /**
         * The parent fragment is checked before the activity, so a matching parent fragment wins.
         * isInstance guards each unchecked cast.
         */
        fun <T> getParent(frag: Fragment, callbackInterface: Class<T>): T? {
            val parentFragment = frag.parentFragment
            if (parentFragment != null && callbackInterface.isInstance(parentFragment)) {
                return parentFragment as T
            }
            val activity = frag.activity
            return if (activity != null && callbackInterface.isInstance(activity)) {
                activity as T
            } else null
        }
    }
}
