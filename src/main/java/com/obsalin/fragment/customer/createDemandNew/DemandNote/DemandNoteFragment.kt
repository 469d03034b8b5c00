/*
 * Lets the customer write or edit a demand's note, reading and writing it on the DemandDetailModel
 * object returned by DemandDetailModel.newInstance. onCreateFinished fetches that model first, and
 * only then do configureToolbar and configureUI branch on whether its demandType is EDIT. A
 * CounterTextView listener relabels the tvNext button as the text changes. Tapping rlNext either
 * saves the note and pops back in edit mode, or stores the note and pushes DemandPhotoFragment in
 * the creation flow.
 */
package com.obsalin.fragment.customer.createDemandNew.DemandNote

import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView

import com.obsalin.R
import com.obsalin.activity.CustomerMainPageActivity.CustomerMainPageActivity
import com.obsalin.fragment.BaseFragment
import com.obsalin.fragment.customer.createDemandNew.DemandDetailModel
import com.obsalin.fragment.customer.createDemandNew.DemandPhoto.DemandPhotoFragment
import com.obsalin.fragment.customer.createDemandNew.DemandType
import com.obsalin.helper.NavigationHelper
import com.obsalin.view.CounterTextView.CounterTextView
import com.obsalin.view.DemandToolBar.DemandToolbar

class DemandNoteFragment : BaseFragment(), View.OnClickListener {

    /**
     * Stays null until onCreateFinished assigns it, and later reads go through safe calls, so a
     * null model makes every EDIT check false and takes the creation branches.
     */
    private var demandDetailModel: DemandDetailModel? = null

    override fun onCreateFinished() {
        (activity as? CustomerMainPageActivity)!!.setBottomNavigationBar(false)
        // Resize mode makes the window's content shrink when the soft keyboard opens instead of
        // being covered by it.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // Must run before configureToolbar and configureUI, since both branch on this model's
        // demandType.
        demandDetailModel = DemandDetailModel.newInstance
        configureToolbar()
        configureUI()
    }


    private fun configureUI() {
        // Prefills the field with whatever note is already stored on the model.
        requireView().findViewById<CounterTextView>(R.id.counterTextView)?.setText(demandDetailModel?.demandNote)
        // In EDIT mode the button starts as "İptal" because the prefilled text equals the stored
        // note; the listener set in initListeners switches it once the text differs.
        if (demandDetailModel?.demandType == DemandType.EDIT) {
            requireView().findViewById<CounterTextView>(R.id.counterTextView)?.setTitle("Buradan notunuzu düzenleyebilirsiniz.")
            requireView().findViewById<TextView>(R.id.tvNext)?.setText("İptal")
            requireView().findViewById<TextView>(R.id.noteTitle)?.visibility = View.GONE
        } else {
            requireView().findViewById<CounterTextView>(R.id.counterTextView)?.setTitle("İsteğe bağlı not...")
            requireView().findViewById<TextView>(R.id.noteTitle)?.visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tvNext)?.setText("Atla")
        }
    }

    private fun configureToolbar() {
        requireView().findViewById<DemandToolbar>(R.id.demandToolbar)?.setTitle("NOT EKLE")
        // The title set just above is overridden per mode: EDIT adds a close listener and no step,
        // while the creation flow shows the subcategory title in the back text and marks step 2.
        if (demandDetailModel?.demandType == DemandType.EDIT) {
            requireView().findViewById<DemandToolbar>(R.id.demandToolbar)?.setBackText("Talep Detayı")
            requireView().findViewById<DemandToolbar>(R.id.demandToolbar)?.setTitle("İHTİYAÇ DETAYLARI")
            requireView().findViewById<DemandToolbar>(R.id.demandToolbar)?.setCloseListener(
                object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        fragmentManager?.popBackStack()
                    }

                },
            )
        } else {
            // A null model or subCat makes the string template print "null" after the separator.
            requireView().findViewById<DemandToolbar>(R.id.demandToolbar)?.setBackText("Konum | ${demandDetailModel?.subCat?.title}")
            requireView().findViewById<DemandToolbar>(R.id.demandToolbar)?.setTitle("NOT EKLE")
            requireView().findViewById<DemandToolbar>(R.id.demandToolbar)?.setStep(2)
        }
        // Back pops this fragment in both modes without writing anything to the model, so text
        // typed but not confirmed through rlNext is not stored.
        requireView().findViewById<DemandToolbar>(R.id.demandToolbar)?.setBackListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                fragmentManager?.popBackStack()
            }

        })
    }

    override fun initListeners() {
        requireView().findViewById<RelativeLayout>(R.id.rlNext).setOnClickListener(this)
        requireView().findViewById<CounterTextView>(R.id.counterTextView)?.setCounterTextListener(object : CounterTextView.CounterTextListener {
            override fun isEmpty(isEmpty: Boolean) {
                // In EDIT mode the isEmpty argument is ignored and the label compares the current
                // text with the stored note: stored "abc" with typed "abcd" gives "Kaydet", and
                // deleting back to "abc" gives "İptal" again.
                if (demandDetailModel?.demandType == DemandType.EDIT) {
                        if (demandDetailModel?.demandNote != requireView().findViewById<CounterTextView>(R.id.counterTextView)?.getText()) {
                            requireView().findViewById<TextView>(R.id.tvNext)?.text = "Kaydet"
                        } else {
                            requireView().findViewById<TextView>(R.id.tvNext)?.text = "İptal"
                        }
                } else  {
                    // In the creation flow only emptiness matters: an empty field shows "Atla",
                    // and any text shows "Devam Et".
                    if (isEmpty) {
                        requireView().findViewById<TextView>(R.id.tvNext)?.text = "Atla"
                    } else {
                        requireView().findViewById<TextView>(R.id.tvNext)?.text = "Devam Et"
                    }
                }
            }
        })
    }


    companion object {
        /**
         * Takes no arguments; the fragment reads its state from DemandDetailModel rather than from
         * a bundle.
         */
        @JvmStatic
        fun newInstance() =
            DemandNoteFragment().apply { }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rlNext -> {
                if (demandDetailModel?.demandType == DemandType.EDIT) {
                    // Uses the same comparison as the listener, so the action matches the label: a
                    // changed note is saved and marked NOTE_EDITED, an unchanged one resets the
                    // type to EDIT, and both pop back.
                    if (demandDetailModel?.demandNote != requireView().findViewById<CounterTextView>(R.id.counterTextView)?.getText()) {
                        demandDetailModel?.demandNote =
                            requireView().findViewById<CounterTextView>(
                                R.id.counterTextView,
                            )?.getText().toString()
                        demandDetailModel?.demandType = DemandType.NOTE_EDITED
                        fragmentManager?.popBackStack()
                    } else {
                        demandDetailModel?.demandType = DemandType.EDIT
                        fragmentManager?.popBackStack()
                    }
                } else {
                    // The creation flow stores the text even when it is empty, so skipping
                    // overwrites any earlier note with an empty one.
                    demandDetailModel?.demandNote = requireView().findViewById<CounterTextView>(
                        R.id.counterTextView,
                    )?.getText().toString()

                    // Added with a back stack entry, so popping the back stack returns to this
                    // note screen.
                    NavigationHelper.addFragmentWithBackStack(
                         fragmentManager!!,
                        DemandPhotoFragment.newInstance()
                    )
                }
            }
        }

    }

    override fun getViewId(): Int {
        return R.layout.fragment_demand_note
    }
}
