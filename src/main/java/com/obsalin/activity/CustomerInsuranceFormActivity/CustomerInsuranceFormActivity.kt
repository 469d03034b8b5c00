/*
 * Shows an insurance information page in a WebView and reacts to the URLs the page navigates to. A
 * custom WebViewClient swaps the header logo by the brand keyword in the URL, records the
 * insurance through the controller when a URL contains "success", and closes the screen on
 * "close". On "show_popup" it stops loading and asks whether to continue to an external form. Page
 * start and finish toggle the progress bar, and certificate errors raise a dialog. The service and
 * demand card ids come from intent extras and are used only for the success call.
 */
package com.obsalin.activity.CustomerInsuranceFormActivity

import android.content.DialogInterface
import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Bundle
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AlertDialog

import com.squareup.picasso.Picasso
import com.obsalin.R
import com.obsalin.activity.BaseActivity
import com.obsalin.dialog.CheckOperationDialog.CheckOperationDialog

import kotlinx.android.synthetic.main.activity_insurance_form.*

import org.greenrobot.eventbus.EventBus

class CustomerInsuranceFormActivity : BaseActivity(), View.OnClickListener {
    private var customerInsuranceFormController = CustomerInsuranceFormController(this)
    /**
     * Read in onCreateFinished and used only when a navigated URL contains "success".
     */
    private var serviceId: String? = null
    private var demandCardId: String? = null

    override fun getContentViewId(): Int {
        return R.layout.activity_insurance_form
    }

    override fun onCreateFinished(savedInstance: Bundle?) {
        serviceId = intent.getStringExtra("ServiceId")
        demandCardId = intent.getStringExtra("DemandCardId")

        wvBrowser.webViewClient = object : WebViewClient() {
            // The page signals its state through keywords in the navigated URL
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                url: String?
            ): Boolean {
                // The logo check runs separately from the action checks below, so a single URL can
                // both switch the logo and trigger an action.
                if (url!!.contains("obsalin")) {
                    Picasso.get().load(R.drawable.obsalin_logo).into(ivLogo)
                } else if (url.contains("unico"))
                {
                    Picasso.get().load(R.drawable.unico).into(ivLogo)
                }

                // Checks run in order, so a URL that contains both "success" and "close" takes
                // only the success branch, which then falls through to the load below.
                if(url.contains("success"))
                {
                    // The string itself is the event, posted to the default EventBus before the
                    // insurance request is sent.
                    EventBus.getDefault().post("INSURANCE_SUCCEED")
                    customerInsuranceFormController.AddInsurance(serviceId!!, demandCardId!!)
                }
                else if (url.contains("close")) {
                    wvBrowser.stopLoading()
                    finish()
                    // Returning false lets the WebView handle this URL itself while the activity
                    // finishes.
                    return false
                }
                else if (url.contains("show_popup"))
                {
                    hideProgressBar()
                    wvBrowser.stopLoading()
                    showPopup()
                    // Returning true without loading keeps the current page behind the popup.
                    return true
                }

                // Every URL that reaches this point, success URLs included, is loaded manually,
                // and true stops the WebView from loading it a second time.
                view?.loadUrl(url)
                return true
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Each page start shows the bar and each finish hides it; the popup branch hides
                // it itself after stopping the load.
                showProgressBar()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                hideProgressBar()
            }

            // Lets the user decide whether to continue despite the certificate error
            override fun onReceivedSslError(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?
            ) {
                val builder = AlertDialog.Builder(this@CustomerInsuranceFormActivity)
                // An unknown error code gets the generic message, and a follow-up question is
                // appended in every case.
                var message = when (error!!.primaryError) {
                    SslError.SSL_NOTYETVALID -> "Sertifika henüz geçerli değil."
                    SslError.SSL_EXPIRED -> "Sertifikanın süresi doldu."
                    SslError.SSL_IDMISMATCH -> "Sertifika Adı uyuşmazlığı."
                    SslError.SSL_UNTRUSTED -> "Sertifika yetkilisine güvenilmiyor."
                    else -> "SSL Sertifikası hatası."
                }
                message += " Yine de devam etmek istiyor musun?"
                builder.setTitle("SSL Sertifikası Hatası")
                builder.setMessage(message)
                builder.setPositiveButton("Devam Et",
                    DialogInterface.OnClickListener { dialog, which -> handler!!.proceed() })
                builder.setNegativeButton("İptal",
                    DialogInterface.OnClickListener { dialog, which -> handler!!.cancel() })
                val dialog = builder.create()
                dialog.show()
            }
        }

        // Set before the first loadUrl so that page already runs with JavaScript enabled.
        wvBrowser.settings.javaScriptEnabled = true
        wvBrowser.loadUrl("https://portal.example/api/sozlesmeler/obsalin_insurance_information.html")
        initListeners()
    }

    override fun initListeners() {
        tvClose.setOnClickListener(this)
    }

    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.tvClose -> {
                finish()
            }
        }
    }

    /**
     * Builds a confirm dialog with an empty first text argument: done loads the external form in
     * the same WebView and cancel closes the screen.
     */
    fun showPopup()
    {
        var checkOperationDialog = CheckOperationDialog(
            this,
            "",
            "TAMAM",
            "GERİ",
            object : CheckOperationDialog.OnActionListener {
                override fun onCancel() {
                    finish()
                }

                override fun onDone() {
                    // Replaces the current page in the same WebView, so the client set up in
                    // onCreateFinished still handles its later navigations.
                    wvBrowser.loadUrl("https://unicosigorta.com.tr/koctas-lead")
                }
            })
        checkOperationDialog.show()
        // Title and message are filled in after show() has been called.
        checkOperationDialog.setMessageWithTitle("Unico Sigorta sayfasına yönlendiriliyorsunuz","Formda paylaşacağınız bilgilerin tamamı doğrudan Unico Sigorta altyapısında saklanacaktır.")
    }
}
