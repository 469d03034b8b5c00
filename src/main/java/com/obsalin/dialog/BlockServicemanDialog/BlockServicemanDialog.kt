/*
 * Runs a two-stage flow for blocking a serviceman. The first Save tap asks the controller for the
 * block reasons and shows them in a list. Later Save taps check the selection and then submit it.
 * When the dialog was not opened from the serviceman profile, the request is first updated through
 * updateRequestForCancel, and the block call is made only if that update reports true; otherwise
 * the block is sent directly. The outcome is stored in isBlocked, and a successful block closes
 * the dialog through cancel().
 */
package com.obsalin.dialog.BlockServicemanDialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.obsalin.R
import com.obsalin.adapter.ReasonChoiceAdapter
import com.obsalin.model.ActionReasonChoice
import com.obsalin.utils.IDataListener

/**
 * requestId is used only on the path not opened from the profile, while servicemanId goes to every
 * blockServiceman call.
 */
class BlockServicemanDialog(
    context: Context,
    private val requestId: String,
    private var servicemanId: String,
    private val isFromServicemanProfile: Boolean
) : Dialog(context), View.OnClickListener {

    private val dialogContext = context
    /**
     * Assigned in onCreate; onClick reads it, so a click handled before onCreate would throw
     * because the property is lateinit and still unset.
     */
    private lateinit var blockServicemanController: BlockServicemanController
    /**
     * Built only in injectListToAdapter; the submit branch reads it only after rvBlock is VISIBLE,
     * which happens after the adapter is set.
     */
    private lateinit var reasonChoiceAdapter: ReasonChoiceAdapter
    /**
     * Set true only after blockServiceman reports true and false when either backend call reports
     * false; closing with the cancel button leaves it unchanged.
     */
    var isBlocked = false

    /**
     * Starts at 1 and is raised once, when the reasons arrive; together with the GONE check it
     * keeps the loading branch from running again.
     */
    var step = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        setContentView(R.layout.dialog_block_serviceman)

        // The transparent window background lets the layout's own background show, and the 0.7 dim
        // darkens the screen behind the dialog.
        window?.setBackgroundDrawableResource(android.R.color.transparent)

        val lp: WindowManager.LayoutParams? = window?.attributes
        lp?.dimAmount = 0.7f
        // The attributes are reassigned to the window so the changed dim amount takes effect.
        window?.attributes = lp

        blockServicemanController = BlockServicemanController(this.dialogContext)

        // Listeners are attached after setContentView because findViewById needs the inflated
        // layout.
        initListeners()
    }

    fun initListeners() {
        findViewById<TextView>(R.id.tvSave).setOnClickListener(this)
        findViewById<TextView>(R.id.tvCancel).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tvSave -> {
                // First tap loads the reason list; once it is shown, taps submit the selection.
                if (step == 1 && findViewById<RecyclerView>(R.id.rvBlock).visibility == View.GONE) {
                    blockServicemanController.getBlockReasonList(object : IDataListener<List<ActionReasonChoice>> {
                        override fun onDataLoaded(data: List<ActionReasonChoice>) {
                            // Inside the callback, the adapter is built before the list is made
                            // visible, so the submit branch always finds it initialised.
                            step++
                            injectListToAdapter(data)
                            findViewById<RecyclerView>(R.id.rvBlock).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.tvSubTitle).visibility =
                                View.GONE
                            findViewById<TextView>(R.id.tvTitle)
                                ?.setText("Engelleme sebebiniz nedir?")
                            findViewById<TextView>(R.id.tvSubTitle).visibility =
                                View.GONE
                            findViewById<TextView>(R.id.tvSave)?.setText("Kaydet")
                        }
                    })
                } else if (findViewById<RecyclerView>(R.id.rvBlock).visibility == View.VISIBLE) {
                    // With no reason ids selected, a warning toast is shown and the dialog stays
                    // open.
                    if (reasonChoiceAdapter.reasonIdList.size == 0) {
                        blockServicemanController.showWarningToast("L\u00fctfen en az 1 engelleme sebebi se\u00e7iniz.")
                        return
                    } else {
                        if (findViewById<TextInputLayout>(R.id.tilOtherReason).visibility == View.VISIBLE) {
                            // Rejects an empty or whitespace-only entry; for example, "  " passes
                            // isNotEmpty but fails isBlank.
                            if (!"${findViewById<TextInputEditText>(R.id.etOtherReason).text}".isNotEmpty() || findViewById<TextInputEditText>(
                                    R.id.etOtherReason
                                ).text!!.isBlank()
                            ) {
                                blockServicemanController.showWarningToast("L\u00fctfen di\u011fer iptal nedeninizi belirtiniz.")
                                return
                            }
                        }

                        // Not opened from the profile: the request update must succeed before the
                        // block is sent.
                        if (!isFromServicemanProfile) {

                            blockServicemanController.updateRequestForCancel(
                                requestId,
                                reasonChoiceAdapter.reasonIdList, object : IDataListener<Boolean> {
                                    override fun onDataLoaded(data: Boolean) {
                                        // A false result from the request update stops the flow,
                                        // so no block call is made.
                                        if (data) {
                                            blockServicemanController.blockServiceman(
                                                servicemanId,
                                                reasonChoiceAdapter.reasonIdList,
                                                findViewById<TextInputEditText>(R.id.etOtherReason).text!!.toString(),
                                                object : IDataListener<Boolean> {
                                                    override fun onDataLoaded(data: Boolean) {
                                                        if (data) {
                                                            isBlocked = true
                                                            // cancel() notifies any cancel listener and then
                                                            // dismisses, unlike the plain dismiss() used by the
                                                            // cancel button.
                                                            cancel()
                                                        } else {
                                                            isBlocked = false
                                                        }
                                                    }
                                                }
                                            )
                                        } else {
                                            isBlocked = false
                                        }
                                    }
                                })
                        } else {
                            // The other-reason field is hidden before sending, but its current
                            // text is still read into the request.
                            findViewById<TextInputLayout>(R.id.tilOtherReason).visibility =
                                View.GONE
                            blockServicemanController.blockServiceman(
                                servicemanId,
                                reasonChoiceAdapter.reasonIdList,
                                "${findViewById<TextInputEditText>(R.id.etOtherReason).text}",
                                object : IDataListener<Boolean> {
                                    override fun onDataLoaded(data: Boolean) {
                                        if (data) {
                                            isBlocked = true
                                            cancel()
                                        } else {
                                            isBlocked = false
                                        }
                                    }
                                }
                            )
                        }
                    }
                }
            }
            // Closes the dialog without changing isBlocked.
            R.id.tvCancel -> dismiss()
        }
    }

    private fun injectListToAdapter(messageList: List<ActionReasonChoice>) {
        // Lays out the reasons as a vertical, non-reversed list.
        findViewById<RecyclerView>(R.id.rvBlock).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        reasonChoiceAdapter =
            ReasonChoiceAdapter(context, messageList, object : IDataListener<Boolean> {
                override fun onDataLoaded(data: Boolean) {
                    if (data) {
                        findViewById<TextInputLayout>(R.id.tilOtherReason).visibility =
                            View.VISIBLE
                    } else {
                        findViewById<TextInputLayout>(R.id.tilOtherReason).visibility =
                            View.GONE
                    }
                }
            })
        // Attaching the adapter here makes the reasons appear once the caller sets rvBlock to
        // VISIBLE.
        findViewById<RecyclerView>(R.id.rvBlock).adapter = reasonChoiceAdapter
    }
}
