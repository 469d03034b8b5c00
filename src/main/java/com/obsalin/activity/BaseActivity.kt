/*
 * Base for the app's portrait screens: onCreate sets the subclass layout, runs onCreateFinished
 * then initListeners, registers on the default EventBus and wires an optional back arrow. While
 * registered, onEvent receives every object posted on that bus and maps errors and indicator
 * constants to progress and toast calls, and onDestroy unregisters. A location permission result
 * is rebroadcast on the bus as a string event. Helpers report keyboard visibility and hide the
 * soft keyboard.
 */
package com.obsalin.activity

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.obsalin.AppcentApplication
import com.obsalin.R
import com.obsalin.connection.RestControllerFactory
import com.obsalin.utils.Constant
import com.obsalin.utils.IDataListener
import euromsg.com.euromobileandroid.EuroMobileManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Subclasses supply the layout through getContentViewId() and their setup through onCreateFinished and
 * initListeners; onCreate below fixes the order in which these run.
 */
abstract class BaseActivity : FragmentActivity() {
    private val baseController: BaseController = BaseController(this)
    /**
     * Last keyboard height in pixels, set by isKeyboardOpen's listener when it judges the keyboard
     * open; stays 0 until then.
     */
    internal var keyboardHeight: Int = 0

    internal var CALL_PHONE_PERMISSION = 666
    internal var FINE_LOCATION_PERMISSION = 665
    internal var GET_LOCATION_INFO_AFTER_PERMISSION = "GET_LOCATION_INFO_AFTER_PERMISSION"
    protected abstract fun getContentViewId(): Int


    protected abstract fun initListeners()
    protected abstract fun onCreateFinished(savedInstance: Bundle?)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set before onCreateFinished so subclass setup can already look up its
        // views.
        setContentView(getContentViewId())
        onCreateFinished(savedInstanceState)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        initListeners()
        // The guard keeps a second register call from throwing when this activity is already
        // registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        // Layouts may omit ivBack; when it is present it acts as the back button.
        if( findViewById<ImageView>(R.id.ivBack) != null)   findViewById<ImageView>(R.id.ivBack).setOnClickListener(object : View.OnClickListener {     override fun onClick(v: View) {
            onBackPressed()
        }
        })


        supportFragmentManager.addOnBackStackChangedListener {
        }

        EuroMobileManager.sharedManager("Obsalin").showPush(false)

    }


    protected fun showProgressBar() {
        AppcentApplication.progressDialog.showProgress(this)
    }

    protected fun hideProgressBar() {
        AppcentApplication.progressDialog.hideProgress()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == this.CALL_PHONE_PERMISSION) {
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            } else {
                // permission not granted
            }
        } else if (requestCode == this.FINE_LOCATION_PERMISSION) {
            // Posted whether or not the permission was granted, so listeners must check the grant
            // themselves.
            EventBus.getDefault().post(this.GET_LOCATION_INFO_AFTER_PERMISSION)
        }
    }

    @Subscribe
    fun onEvent(event: Any) {
        // A posted Throwable is treated as a failed request: the indicator is hidden, and unless
        // it is an IllegalStateException a connectivity warning appears only when the device is
        // offline.
        if (event is Throwable) {
            hideProgressBar()
            if (event !is IllegalStateException && !RestControllerFactory.isOnline(this)) {
                this.baseController.showWarningToast("Lütfen internet bağlantınızı kontrol ediniz.")
            }
        } else if (Constant.EVENT_SHOW_INDICATOR == event) {
            this.showProgressBar()
        } else if (Constant.EVENT_HIDE_INDICATOR == event) {
            this.hideProgressBar()
        }
    }

    protected fun isKeyboardOpen(contentView: View, dataListener: IDataListener<Boolean>) {
        // The listener is not removed here, so dataListener is called on every layout pass of this
        // view tree, often repeating the same value.
        contentView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                val r = Rect()

                contentView.getWindowVisibleDisplayFrame(r)
                val screenHeight = contentView.rootView.height

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                val keypadHeight = screenHeight - r.bottom

                // The threshold is 15% of the root view height. With a 2000 px root and r.bottom
                // at 1200 the gap is 800, which is more than 300, so the keyboard counts as open
                // and keyboardHeight becomes 800. With r.bottom at 1900 the gap is 100 and closed
                // is reported.
                if (keypadHeight > screenHeight * 0.15) {
                    keyboardHeight = keypadHeight
                    dataListener.onDataLoaded(true)
                } else {
                    dataListener.onDataLoaded(false)
                }
            }
        })
    }

    fun hideKeyboard(activity: Activity) {
        val imm =
            activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        //Find the currently focused view, so we can grab the correct window token from it.
        var view = activity.currentFocus
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = View(activity)
        }
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    override fun onResume() {
        super.onResume()
        // showPush is set false on every resume and true on every pause, so the flag follows
        // whether this activity is in the foreground.
        EuroMobileManager.sharedManager("Obsalin").showPush(false)
    }

    override fun onPause() {
        super.onPause()
        EuroMobileManager.sharedManager("Obsalin").showPush(true)

    }
}
