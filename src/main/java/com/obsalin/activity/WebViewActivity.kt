/*
 * Shows a URL from the launching intent in a WebView, under a header whose title comes from the
 * same intent. It relies on BaseActivity.onCreate having already set the layout. It then swaps the
 * header's back arrow for a close icon, and its WebViewClient keeps link navigations inside the
 * same WebView.
 */
package com.obsalin.activity

import android.annotation.TargetApi
import android.os.Bundle
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.obsalin.R

class WebViewActivity: BaseActivity() {
    override fun getContentViewId(): Int
        = R.layout.activity_webview

    override fun initListeners() {
    }

    override fun onCreateFinished(savedInstance: Bundle?) {

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var title = ""
        var url = ""
        // Without extras, the title and URL keep their initial values.
        if (intent.extras != null) {
            title = this.intent.extras!!.get("title") as String
            url = this.intent.extras!!.get("url") as String
        }

        // ivBack is hidden because ivClose takes over the back action here.
        findViewById<ImageView>(R.id.ivBack).visibility = View.GONE
        findViewById<TextView>(R.id.tvRightText)!!.visibility = View.GONE
        findViewById<ImageView>(R.id.ivFav).visibility = View.GONE
        findViewById<ImageView>(R.id.ivClose).visibility = View.VISIBLE

        findViewById<TextView>(R.id.tvCenteralText).text = title

        findViewById<ImageView>(R.id.ivClose).setOnClickListener(object : View.OnClickListener {     override fun onClick(v: View) {
            onBackPressed()
        }})

        findViewById<WebView>(R.id.webview).loadUrl(url)

        findViewById<WebView>(R.id.webview).settings.javaScriptEnabled = true

        findViewById<WebView>(R.id.webview).webViewClient = MyWebViewClient()

    }

    class MyWebViewClient : WebViewClient() {

        /**
         * Loading the URL into the same WebView and returning true marks the navigation as
         * handled, so links are not passed to another app. This overload serves older platform
         * versions.
         */
        override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
            webView.loadUrl(url)
            return true

        }

        @TargetApi(android.os.Build.VERSION_CODES.N)
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            val url = request?.url.toString()
            view?.loadUrl(url)
            return true
        }

        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {


        }
    }
}
