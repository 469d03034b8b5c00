/*
 * Verifies a code sent to a phone, either to activate an account or as a forgotten-password
 * temporary code, for a customer or a serviceman, as chosen by intent extras. Codes entered in one
 * of two pin views, or submitted with the check button, go to checkActivationCode or
 * checkTemporaryCode. These call CodeValidationController and act on its Int result: 1 moves on to
 * the next screen and 2 restarts the countdown. One 180-second CountDownTimer, built in startTimer
 * and restarted in place, gates every check through isTimerFinished.
 */
package com.obsalin.activity.CodeValidationActivity

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.View
import com.ralrirel.devs.pincodeview.core.Listeners
import com.obsalin.AppcentApplication
import com.obsalin.R
import com.obsalin.activity.BaseActivity
import com.obsalin.activity.CustomerMainPageActivity.CustomerMainPageActivity
import com.obsalin.helper.LogFirebaseEvent
import com.obsalin.helper.LoginHelper
import com.obsalin.helper.NavigationHelper
import com.obsalin.utils.IDataListener
import com.obsalin.utils.StringTools
import kotlinx.android.synthetic.main.code_validation.*
import java.util.concurrent.TimeUnit

/*
    isValidationCodeOrTemporaryPassword = true  kod doğrulama ekranını açar.
*/
class CodeValidationActivity : BaseActivity(), View.OnClickListener {

    private var isCustomer: Boolean = false
    /**
     * Becomes true only in the countdown's onFinish; while it is true, checks are refused with the
     * expiry toast. A resend or a result of 2 sets it back to false.
     */
    private var isTimerFinished: Boolean = false
    /**
     * Defaults to 6 digits and drops to 5 for serviceman activation. Both pin listeners compare
     * the entered code's length with it, and the check button uses it to pick a pin view.
     */
    private var pinLenght = 6
    private lateinit var phoneNumber: String
    /**
     * Created once by startTimer; later restarts reuse the same object, and cancel() then start()
     * counts from the full 180 s again.
     */
    private lateinit var countDownTimer: CountDownTimer
    private var codeValidationController: CodeValidationController = CodeValidationController(this)
    /**
     * True means the activation flow, which sends a code on open and hides the close icon; false
     * means the forgotten-password temporary code flow.
     */
    private var isValidationCodeOrTemporaryPassword = false

    override fun getContentViewId(): Int {
        return R.layout.code_validation
    }

    override fun onDestroy() {
        // The lateinit check avoids an exception if the activity is destroyed before startTimer
        // ran, and cancelling stops further onTick calls from touching views.
        if (::countDownTimer.isInitialized) {
            countDownTimer.cancel()
        }
        super.onDestroy()
    }

    override fun onCreateFinished(savedInstance: Bundle?) {
        isCustomer = intent.getBooleanExtra("isCustomer", false)
        // If the extra is missing, toString() on null yields the text "null".
        phoneNumber = intent.getStringExtra("phoneNumber").toString()
        isValidationCodeOrTemporaryPassword = intent.getBooleanExtra("isValidationCodeOrTemporaryPassword", false)

        if (isValidationCodeOrTemporaryPassword) {
            tvTitle.text = "Aktivasyon"
            ivClose.visibility = View.GONE
            // Only the activation flow sends a code when the screen opens; the temporary-password
            // flow sends one only from the resend link.
            sendActivationCode()
        } else {
            tvTitle.text = "Geçici Şifre"
        }

        // Serviceman activation uses a 5-digit code in the Sm pin view; every other combination
        // keeps 6 digits and the Cs view.
        if (isCustomer == false && isValidationCodeOrTemporaryPassword) {
            pinLenght = 5
            pcdVerificationCodeCs.visibility = View.GONE
            pcdVerificationCodeSm.visibility = View.VISIBLE
        }

        val spannableString = SpannableString("Tekrar Gönder")
        spannableString.setSpan(UnderlineSpan(), 0, spannableString.length, 0)
        tvSendAgain.text = spannableString
        tvTelephoneInfo.text = StringTools.formatPhoneNumber(phoneNumber) + " nolu telefon numarasına gelen kodu giriniz."
        startTimer()
    }

    override fun initListeners() {
        tvSendAgain.setOnClickListener(this)
        rlCheck.setOnClickListener(this)
        tvChangePhone.setOnClickListener(this)
        ivClose.setOnClickListener(this)
        // The callback scrolls to the resend label's bottom whatever Boolean it receives.
        isKeyboardOpen(rlCheck, object : IDataListener<Boolean> {
            override fun onDataLoaded(data: Boolean) {
                svScroll.scrollTo(0, tvSendAgain.bottom)
            }
        })
        // A code is checked only while the timer runs and its length equals pinLenght; any other
        // case shows the expiry toast. pinCode!! throws if the view passes null.
        pcdVerificationCodeCs.setPinEnteredListener(object : Listeners.PinEnteredListener {
            override fun onPinEntered(pinCode: String?) {
                if (!isTimerFinished && pinCode!!.length == pinLenght) {
                    if (isValidationCodeOrTemporaryPassword) {
                        checkActivationCode(pinCode)
                    } else {
                        checkTemporaryCode(pinCode)
                    }
                } else {
                    codeValidationController.showWarningToast("Aktivasyon kodunun süresi doldu, lütfen tekrar alınız.")
                }
            }
        })
        pcdVerificationCodeSm.setPinEnteredListener(object : Listeners.PinEnteredListener {
            override fun onPinEntered(pinCode: String?) {
                if (!isTimerFinished && pinCode!!.length == pinLenght) {
                    if (isValidationCodeOrTemporaryPassword) {
                        checkActivationCode(pinCode)
                    } else {
                        checkTemporaryCode(pinCode)
                    }
                } else {
                    codeValidationController.showWarningToast("Aktivasyon kodunun süresi doldu, lütfen tekrar alınız.")
                }
            }
        })
    }

    //aktivasyon kodu gönder
    private fun sendActivationCode() {
        if (isCustomer) {
            codeValidationController.sendActivationCodeToCustomer()
        } else {
            codeValidationController.sendActivationCodeToServiceman()
        }
    }

    //aktivasyon kodu doğrula
    private fun checkActivationCode(code: String) {
        if (isCustomer) {
            // Result 1 means activation succeeded and 2 restarts the countdown; any other value is
            // ignored.
            codeValidationController.verifyActivationCodeForCustomer(phoneNumber, code, object : IDataListener<Int> {
                override fun onDataLoaded(data: Int) {
                    if (data == 1) {
                        LogFirebaseEvent("Cs_Start_SignUp_Activ")
                        // Reads the stored customer's email before removeCustomer is called on the
                        // next line, so this order must stay.
                        LoginHelper.updateEuroPushWithSDK(AppcentApplication.clientPreferences.customer!!.email, this@CodeValidationActivity)
                        AppcentApplication.clientPreferences.removeCustomer()
                        AppcentApplication.clientPreferences.isCustomerGuest(false)
                        // Opens the customer main page without finishing this activity.
                        var intent = Intent(this@CodeValidationActivity, CustomerMainPageActivity::class.java)
                        startActivity(intent)
                    } else if (data == 2) {
                        isTimerFinished = false
                        countDownTimer.cancel()
                        countDownTimer.start()
                    }
                }
            })
        } else {
            codeValidationController.verifyActivationCodeForServiceman(phoneNumber, code, object : IDataListener<Int> {
                override fun onDataLoaded(data: Int) {
                    if (data == 1) {
                        LogFirebaseEvent("Hm_Start_SignUp_Activ")
                        callServicemanSituationSearch()
                    } else if (data == 2) {
                        isTimerFinished = false
                        countDownTimer.cancel()
                        countDownTimer.start()
                    }
                }
            })
        }
    }

    /**
     * Opens the activation page with null, clears the task with finishAffinity, and updates push
     * with the stored email before removeCustomer runs. It then sets a fixed status value.
     */
    private fun callServicemanSituationSearch() {
        NavigationHelper.startServicemanActivationPage(this, null)
        finishAffinity()
        LoginHelper.updateEuroPushWithSDK(AppcentApplication.clientPreferences.customer!!.email, this@CodeValidationActivity)
        AppcentApplication.clientPreferences.removeCustomer()
        AppcentApplication.clientPreferences.status = "+AjS2+HyH9U="

    }

    //Şifremi unuttum için gelen geçici kod
    private fun checkTemporaryCode(code: String) {
        if (isCustomer) {
            // Result 1 passes the phone number and the same code to the new-password screen and
            // closes this one; 2 restarts the countdown.
            codeValidationController.getForgottenPasswordVerifyCustomer(phoneNumber, code, object : IDataListener<Int> {
                override fun onDataLoaded(data: Int) {
                    if (data == 1) {
                        NavigationHelper.startCreateNewPasswordActivity(this@CodeValidationActivity, isCustomer, phoneNumber, code)
                        finish()
                    } else if (data == 2) {
                        isTimerFinished = false
                        countDownTimer.cancel()
                        countDownTimer.start()
                    }
                }
            })
        } else {
            codeValidationController.getForgottenPasswordVerifyServiceman(phoneNumber, code, object : IDataListener<Int> {
                override fun onDataLoaded(data: Int) {
                    if (data == 1) {
                        NavigationHelper.startCreateNewPasswordActivity(this@CodeValidationActivity, isCustomer, phoneNumber, code)
                        finish()
                    } else if (data == 2) {
                        isTimerFinished = false
                        countDownTimer.cancel()
                        countDownTimer.start()
                    }
                }
            })
        }
    }

    /**
     * Requests a new forgotten-password code; it is called only from the resend link.
     */
    private fun sendTemporaryCode() {
        if (isCustomer) {
            codeValidationController.getForgottenPasswordCustomer(phoneNumber)
        } else {
            codeValidationController.getForgottenPasswordServiceman(phoneNumber)
        }
    }

    fun startTimer() {
        tvSendAgain.isEnabled = false
        tvSendAgain.setTextColor(resources.getColor(R.color.raffia))
        isTimerFinished = false
        // With 180000 ms and 1000 ms ticks, at 90000 ms left the label reads "90 sn" and progress
        // is 100*90000/180000 = 50, falling to 0.
        countDownTimer = object : CountDownTimer(180000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                tvTimer.text = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished).toString() + " sn"
                pbTimer.progress = (100 * millisUntilFinished / 180000).toInt()
            }

            // The resend link turns orange and clickable again only on expiry, and from then on
            // isTimerFinished blocks checks.
            override fun onFinish() {
                tvSendAgain.setTextColor(resources.getColor(R.color.orange))
                tvSendAgain.isEnabled = true
                isTimerFinished = true
            }
        }.start()

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rlCheck -> {
                var code: String?
                if (pinLenght == 5) {
                    code = pcdVerificationCodeSm.verificationCode
                } else {
                    code = pcdVerificationCodeCs.verificationCode
                }
                // A null or empty code stops here with a prompt; any non-empty code goes on to the
                // check.
                if (code.isNullOrEmpty()) {
                    codeValidationController.showWarningToast("Aktivasyon kodunu girmeniz gerekmektedir.")
                    return
                }
                if (!isTimerFinished) {
                    if (isValidationCodeOrTemporaryPassword) {
                        checkActivationCode(code)
                    } else {
                        checkTemporaryCode(code)
                    }
                } else {
                    codeValidationController.showWarningToast("Aktivasyon kodunun süresi doldu, lütfen tekrar alınız.")
                }
            }
            R.id.tvSendAgain -> {
                // Disables the link until the restarted countdown finishes; cancel() then start()
                // on the same timer resets it to 180 s.
                tvSendAgain.isEnabled = false
                tvSendAgain.setTextColor(resources.getColor(R.color.raffia))
                if (isValidationCodeOrTemporaryPassword) {
                    sendActivationCode()
                } else {
                    sendTemporaryCode()
                }
                isTimerFinished = false
                countDownTimer.cancel()
                countDownTimer.start()
            }
            R.id.tvChangePhone -> {
                // Only the activation flow opens registration to pick a new number; both flows
                // close this screen.
                if (isValidationCodeOrTemporaryPassword) {
                    NavigationHelper.startRegisterNewUserActivity(this, isCustomer)
                }
                finish()
            }
            R.id.ivClose -> {
                finish()
            }
        }
    }
}
