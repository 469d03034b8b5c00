/*
 * Shows a web login page in a WebView and, when it finishes loading, injects JavaScript that
 * removes a banner element and pre-fills the phone and card fields from this fragment's arguments.
 * onCreateFinished sets up the header, shows the shared progress dialog and copies the arguments
 * into the two fields. initListeners enables JavaScript, installs a client whose onPageFinished
 * fills the form, hides the progress and reveals the WebView, and then starts the load. The fields
 * are read only when the page finishes, not when the client is installed.
 */
package com.obsalin.fragment.serviceman.specialToMe.ServicemanSpecialToMeFragment

import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView

import com.obsalin.AppcentApplication
import com.obsalin.R
import com.obsalin.activity.ServicemanMainPageActivity.ServicemanMainPageActivity
import com.obsalin.fragment.BaseFragment

class ServicemanCardWebViewFragment : BaseFragment() {
    /**
     * Split by fixed positions, so it needs at least 10 characters: "0123456789" gives CellCode
     * "012" and CellNumber "3456789".
     */
    private var phoneNumber = ""
    /**
     * Needs at least 16 characters: "1111222233334444" fills CardNo1 to CardNo4 with "1111",
     * "2222", "3333" and "4444".
     */
    private var cardNumber = ""
    override fun getViewId(): Int = R.layout.fragment_serviceman_card_webview

    override fun initListeners() {
        // The javascript: URL injected in onPageFinished only runs with this enabled.
        requireView().findViewById<WebView>(R.id.webView)?.settings?.javaScriptEnabled = true
        requireView().findViewById<WebView>(R.id.webView)?.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                try {
                    // Removes the banner and fills the login form with the phone and card numbers
                    requireView().findViewById<WebView>(R.id.webView).loadUrl(
                        "javascript:(function() {document.getElementById('smartbanner').remove();"
                                + "document.getElementById('CellCode').value = '" + phoneNumber.substring(0, 3) + "';"
                                + "document.getElementById('CellNumber').value = '" + phoneNumber.substring(3, 10) + "';"

                                + "document.getElementById('CardNo1').value = '" + cardNumber.substring(0, 4) + "';"
                                + "document.getElementById('CardNo2').value = '" + cardNumber.substring(4, 8) + "';"
                                + "document.getElementById('CardNo3').value = '" + cardNumber.substring(8, 12) + "';"
                                + "document.getElementById('CardNo4').value = '" + cardNumber.substring(12, 16) + "';"
                                + "})()"
                    )
                } catch (e: Exception) {
                    // A phone or card value that is too short makes substring throw, and the form
                    // is then left unfilled. It is caught here, so the progress is still hidden
                    // and the WebView still shown below.
                    e.printStackTrace()
                }

                if (isSafeFragment(this@ServicemanCardWebViewFragment)) {
                    AppcentApplication.progressDialog.hideProgress()
                }
                // Uses the nullable view rather than requireView, so nothing throws if the
                // fragment's view is gone by the time the page finishes.
                this@ServicemanCardWebViewFragment.view?.findViewById<WebView>(R.id.webView)?.visibility = View.VISIBLE
            }
        }

        // Starts the load that later triggers onPageFinished above.
        requireView().findViewById<WebView>(R.id.webView)?.loadUrl("https://www.ustalarkoctasta.com/giris")

    }

    override fun onCreateFinished() {
        (activity as? ServicemanMainPageActivity)!!.setBottomNavigationBar(false)
        requireView().findViewById<TextView>(R.id.tvCenteralText)?.let {
            it.text = "Bana Özel"
        }
        requireView().findViewById<ImageView>(R.id.ivBack)?.let {
            it.visibility = View.VISIBLE
        }

        if (isSafeFragment(this@ServicemanCardWebViewFragment)) {
            // The progress stays on screen until onPageFinished hides it.
            AppcentApplication.progressDialog.showProgress(parent!!)
        }

        // A missing key yields the empty default, which leaves the form unfilled. Missing
        // arguments make the !! throw.
        phoneNumber = arguments?.getString("phoneNumber", "")!!
        cardNumber = arguments?.getString("cardNumber", "")!!
    }

    override fun onClick(v: View?) {}
}
