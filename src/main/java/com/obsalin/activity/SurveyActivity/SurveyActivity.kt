/*
 * Loads a survey from the server, shows its questions in a RecyclerView and posts the answers
 * back. On creation getSurvey sends a Type 1 request, stores the returned hizmetId and fills the
 * shared list, which setAdapter wraps in a SurveyQuestionAdapter. Tapping the save card walks the
 * adapter's dataList and builds a pipe-separated answer string. Only when every question has an
 * answer does it pass that string to pushAnswers, which sends a Type 2 request carrying that
 * hizmetId. A successful push, or dismissing the warning it shows, finishes the screen through
 * backPage with result code 657 and a surveyAnswered flag.
 */
package com.obsalin.activity.SurveyActivity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obsalin.AppcentApplication
import com.obsalin.R
import com.obsalin.activity.BaseActivity
import com.obsalin.activity.ProfileSelectionActivity.ProfileSelectionActivity
import com.obsalin.adapter.serviceman.SurveyQuestionAdapter
import com.obsalin.connection.AppcentCallBack
import com.obsalin.connection.RestControllerFactory
import com.obsalin.dialog.InfoDialog.InfoDialog
import com.obsalin.utils.Constant
import java.util.HashMap

class SurveyActivity : BaseActivity(), View.OnClickListener {

    /**
     * Replaced on every setAdapter call. onClick reads the chosen answers from its dataList, so it
     * stays null until the first survey load succeeds.
     */
    private var adapter: SurveyQuestionAdapter? = null
    /**
     * Set from the getSurvey response and sent as ServiceId by pushAnswers; it stays -1 if no
     * survey was loaded.
     */
    internal var hizmetId = -1
    override fun getContentViewId(): Int {
        return R.layout.activity_survey_serviceman
    }

    override fun onCreateFinished(savedInstance: Bundle?) {
        getSurvey()
    }

    /**
     * Questions from the last getSurvey, cleared and refilled on each successful load; its size is
     * the number of answers onClick requires.
     */
    var list: ArrayList<UstaSoruCevap> = ArrayList()

    /**
     * Sets a fresh layout manager and a new adapter over list on each call, so any earlier adapter
     * is discarded; isFromSendButton is passed straight to the adapter.
     */
    internal fun setAdapter(isFromSendButton: Boolean) {
        findViewById<RecyclerView>(R.id.rvQuestions).layoutManager = LinearLayoutManager(this)
        adapter = SurveyQuestionAdapter(list, isFromSendButton)

        findViewById<RecyclerView>(R.id.rvQuestions)?.adapter = adapter

    }

    override fun initListeners() {
        // Only the save card gets this listener, so onClick handles just that id.
        findViewById<CardView>(R.id.cvSaveSurvey).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when {
            v!!.id == R.id.cvSaveSurvey -> {

                // Built across the adapter's data; it stays empty if the adapter or its dataList
                // is null.
                var answerString = ""
                var answeredCount = 0
                adapter?.let {
                    it.dataList?.let {
                        it.iterator()
                            .forEach { cevap ->
                                cevap.cevapID?.let {
                                    // Each answered question appends soruNo|cevapID|, so answers 3
                                    // and 7 to questions 1 and 2 give 1|3|2|7| with a trailing
                                    // pipe.
                                    answerString = "$answerString${cevap.soruNo}|${cevap.cevapID}|"
                                    // Counts only items whose cevapID is non-null, so unanswered
                                    // questions are skipped rather than sent.
                                    answeredCount++
                                }
                            }
                    }

                }
                // Every question must be answered; otherwise redraw to show unanswered ones
                if (answeredCount != list.size) {
                    // Nothing is sent here, so the user must tap again after answering the rest.
                    setAdapter(true)
                } else {
                    Log.i("Answers : ", answerString)
                    // Reached only when the number of answered items equals list.size.
                    pushAnswers(answerString)
                }
            }

        }
    }

    private fun showCardDialog() {
        val builder = InfoDialog.Builder(this)
        builder.setTitle("Tebrikler! \nUstakart Avantajlarından Faydalanmaya Hak Kazandınız")
        builder.setMessage("Cep telefonu numaranız ile KOÇTAŞ Mağazalarında Ustakart avantajlarından yararlanabilirsiniz.")
        builder.setImage(R.drawable.iv_ustakart)
        builder.setTitleGravity(Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL)
        builder.setMessageGravity(Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL)
        builder.setCancelableOnOutsideTouch(false)
        builder.setCancelable(false)
        builder
            .setPositiveButtonText(
                "Obsalin’i Kullanmaya Başla",
                View.OnClickListener { goToMain() }
            )
        builder.show()
    }

    private fun goToMain() {
        AppcentApplication.clientPreferences.guideLocation = null
        AppcentApplication.clientPreferences.userLocation = null
        AppcentApplication.clientPreferences.accessToken = Constant.accessToken
        AppcentApplication.clientPreferences.clearAll()
        AppcentApplication.clientPreferences.isAccountActivated = false
        val intent = Intent(this, ProfileSelectionActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(intent)
    }

    internal fun getSurvey() {
        // Type 1 with an empty Answer fetches the survey; no ServiceId is sent because hizmetId is
        // not known yet.
        AppcentApplication.progressDialog.showProgress(this)
        val map = HashMap<String, Any>()
        map["AccessToken"] = AppcentApplication.clientPreferences.accessToken
        map["PhoneNumber"] = AppcentApplication.clientPreferences.phoneNumber
        map["Answer"] = ""
        map["Type"] = 1
        RestControllerFactory.servicemanFactory.answerQuestions(map)
            .enqueue(object : AppcentCallBack<SurveyOnlineActivation>() {
                override fun onSuccess(response: SurveyOnlineActivation) {
                    AppcentApplication.progressDialog.hideProgress()
                    // A hizmetId of 0 is treated as no survey: the server message is shown in a
                    // dialog whose button leaves via onBackPressed.
                    if (response.result.hizmetId != 0) {
                        hizmetId = response.result.hizmetId
                        // Cleared before refilling so a repeated load does not duplicate
                        // questions; if the nested list is null, the screen shows an empty survey.
                        list.clear()
                        response.result.ustaSoruCevapListesi?.let {
                            it.ustaSoruCevap?.let { ustaSoruCevap ->
                                list.addAll(ustaSoruCevap)
                            }
                        }
                        // false, because this draw does not come from the send button.
                        setAdapter(false)
                    } else
                        InfoDialog.Builder(this@SurveyActivity)
                            .setTitle(
                                "Uyarı"
                            )
                            .setTitleGravity(Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL)
                            .setMessage(
                                response.message
                            )
                            .setMessageGravity(Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL)
                            .setCancelable(false)
                            .setPositiveButtonText(
                                "Tamam",
                                View.OnClickListener { onBackPressed() })
                            .show()
                }

                // Re-runs the whole request when AppcentCallBack asks for a retry, so the progress
                // dialog is shown again.
                override fun onRefreshCall() {
                    getSurvey()
                }
            })
    }

    internal fun pushAnswers(answers: String) {
        // Type 2 submits the answer string for the survey identified by hizmetId.
        AppcentApplication.progressDialog.showProgress(this)
        val map = HashMap<String, Any>()
        map["AccessToken"] = AppcentApplication.clientPreferences.accessToken
        map["PhoneNumber"] = AppcentApplication.clientPreferences.phoneNumber
        map["ServiceId"] = hizmetId
        map["Answer"] = answers
        map["Type"] = 2
        RestControllerFactory.servicemanFactory.answerQuestions(map)
            .enqueue(object : AppcentCallBack<SurveyOnlineActivation>() {
                override fun onSuccess(response: SurveyOnlineActivation) {
                    AppcentApplication.progressDialog.hideProgress()
                    // A messageType of 1 counts as success and closes at once. Any other value
                    // shows the server message, and that dialog's button also calls backPage, so
                    // both paths end the screen.
                    if (response.messageType == 1) backPage()
                    else
                        InfoDialog.Builder(this@SurveyActivity)
                            .setTitle("Uyarı")
                            .setTitleGravity(Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL)
                            .setMessage(
                                response.message
                            )
                            .setMessageGravity(Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL)
                            .setCancelable(false)
                            .setPositiveButtonText(
                                "Tamam",
                                View.OnClickListener { backPage() })
                            .show()
                }

                override fun onRefreshCall() {
                    // Retries with the same answer string captured by this callback.
                    pushAnswers(answers)
                }
            })
    }

    fun backPage() {
        val intent = Intent()
        intent.putExtra("surveyAnswered", true)
        // Result code 657 and the surveyAnswered extra are handed back to whichever activity
        // started this one for a result.
        setResult(657, intent)
        finish()
    }
}
