/*
 * Dispatches the chat screen's overflow menu choices to the owning CustomerChatFragment. Each item
 * does one of these: shows a snackbar whose completion listener makes the server call, opens a
 * dialog or bottom sheet wired to the sibling listener classes, calls the fragment or controller
 * directly, or pushes a demand detail screen. Several branches dereference the fragment's parent,
 * activity or fragmentManager with !!, which throws if they are null.
 */
package com.obsalin.fragment.customer.message.customerChat

import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.obsalin.R
import com.obsalin.dialog.BlockServicemanDialog.BlockServicemanDialog
import com.obsalin.fragment.customer.demand.CustomerDemandDetail.CustomerDemandDetailFragment
import com.obsalin.helper.NavigationHelper
import com.obsalin.utils.snackBar

/**
 * fragment is public so the snack, dialog and delete listeners can read its ids and controller
 * through this object.
 */
class ChatMoreMenuListener(val fragment: CustomerChatFragment, private val anchorView: View) : PopupMenu.OnMenuItemClickListener {
  override fun onMenuItemClick(item: MenuItem): Boolean {
    when (item.itemId) {
      R.id.actionAddFav -> {
        // The favorite is only added after the snackbar completes, and only if
        // AddFavoriteSnackListener receives a true flag.
        snackBar(fragment,
                anchorView,
                drawable = R.drawable.ic_storage_box,
                text = "Ustayı Favorilere Eklediniz.",
                listener = AddFavoriteSnackListener(this))
      }

      R.id.actionBlockServiceman -> {
        fragment.servicemanId?.let {
          // BlockedCancelListener reads this dialog's isBlocked when it is cancelled, to decide
          // whether to show the success popup.
          val blockServicemanDialog = BlockServicemanDialog(fragment.parent!!, "mEQwIVSTEzA=", it, true)
          blockServicemanDialog.show()
          blockServicemanDialog.setOnCancelListener(BlockedCancelListener(blockServicemanDialog, this))
        }
      }

      R.id.actionCancelBlockServiceman -> {
        snackBar(fragment,
                anchorView,
                drawable = R.drawable.ic_storage_box,
                text = "Usta Engelini Kaldırdınız.",
                listener = DeleteBlockSnackListener(this))
      }

      R.id.actionCancelDealServiceman -> {
        fragment.callCancelDealServiceman(anchorView)
      }

      R.id.actionComplateDemand -> {
        // Both the demand card id and the serviceman id are required; if either is null, this item
        // does nothing.
        fragment.demandCardId?.let { demandCardId ->
          fragment.servicemanId?.let { servicemanId ->
            fragment.messageController?.demandCardComplete(demandCardId, servicemanId, DemandCompleteListener(demandCardId, this))
          }
        }
      }

      R.id.actionDealServiceman -> {
        fragment.callDealServiceman(anchorView)
      }

      R.id.actionDeleteMessage -> {
        // Builds a confirmation sheet by hand from a subtitle, a confirm row wired to
        // DeleteConfirmListener, and a cancel row with its divider hidden.
        val bottomSheetDialog = BottomSheetDialog(fragment.activity!!)
        val layout = LinearLayout(fragment.context).apply {
          orientation = LinearLayout.VERTICAL
          // Padding is given in raw pixels, 20 at the top and 20 at the bottom.
          setPadding(0, 20, 0, 20)
        }
        (fragment.layoutInflater.inflate(R.layout.simple_sub_title, null) as FrameLayout).apply {
          findViewById<TextView>(R.id.subTitle).text = "Sohbeti Silmek İstediğinize Emin Misiniz?"
        }.let {
          layout.addView(it)
        }
        (fragment.layoutInflater.inflate(R.layout.simple_list_item, null) as FrameLayout).apply {
          findViewById<ImageView>(R.id.image).setImageResource(R.drawable.ic_trash_black)
          findViewById<TextView>(R.id.text).text = "Evet"
          setOnClickListener(DeleteConfirmListener(this@ChatMoreMenuListener, bottomSheetDialog))
        }.let {
          layout.addView(it)
        }
        (fragment.layoutInflater.inflate(R.layout.simple_list_item, null) as FrameLayout).apply {
          findViewById<TextView>(R.id.text).text = "Vazgeç"
          findViewById<View>(R.id.divider).visibility = View.GONE
          setOnClickListener(DismissClickListener(this@ChatMoreMenuListener, bottomSheetDialog))
        }.let {
          layout.addView(it)
        }

        bottomSheetDialog.apply {
          setContentView(layout)
          show()
        }
      }

      R.id.actionFollowDemand -> {
        // Opens the demand detail on the back stack; with no demand card id, nothing happens.
        fragment.demandCardId?.let {
          NavigationHelper.addFragmentWithBackStack(fragment.fragmentManager!!, CustomerDemandDetailFragment.newInstance(it))
        }
      }

      R.id.actionGoPassiveDemand -> {
        // Same navigation as the follow-demand item.
        fragment.demandCardId?.let {
          NavigationHelper.addFragmentWithBackStack(fragment.fragmentManager!!, CustomerDemandDetailFragment.newInstance(it))
        }
      }
    }
    // Returns true for every item, including unmatched ids, so the click is always reported as
    // handled.
    return true
  }
}
