/*
 * Binds each survey question and its four answer texts into a SurveyQuestionView row, and writes
 * the chosen answer's id back into the shared list item. With isFromSendButton true, rows whose
 * cevapID is still null show a not-selected error, and answered rows restore their selection. A
 * click stores cevapID first, then passes the position and the 1-based option number to the single
 * listener set through onClickListener.
 */
package com.obsalin.adapter.serviceman

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.obsalin.AppcentApplication
import com.obsalin.R
import com.obsalin.activity.SurveyActivity.UstaSoruCevap
import com.obsalin.view.SurveyQuestionView

class SurveyQuestionAdapter(val dataList: List<UstaSoruCevap>, private val isFromSendButton: Boolean) : RecyclerView.Adapter<SurveyQuestionAdapter.ViewHolder>() {
    private var listener: ((position: Int,answerId:Int) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        var view= LayoutInflater.from(parent.context).inflate(R.layout.item_question_survey, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount()= dataList.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        var data=dataList.get(position)

        holder.sqvItem.setQuestion(data.soru)

        // cevapList must hold at least four entries; with fewer, binding throws
        // IndexOutOfBoundsException.
        holder.sqvItem.setAnswer1(data.cevapListesi.cevapList[0].cevap)
        holder.sqvItem.setAnswer2(data.cevapListesi.cevapList[1].cevap)
        holder.sqvItem.setAnswer3(data.cevapListesi.cevapList[2].cevap)
        holder.sqvItem.setAnswer4(data.cevapListesi.cevapList[3].cevap)

        if (isFromSendButton&&data.cevapID==null)
            holder.sqvItem.setNotSelectError()

        if (isFromSendButton&&data.cevapID!=null){
            holder.sqvItem.setSelectedAnswer(AppcentApplication.appContext, data.soruNo)
        }

        // the selected answer number starts at 1
        holder.sqvItem.onClickListener { rdbtnSelected->
            dataList.get(position).cevapID=data.cevapListesi.cevapList[rdbtnSelected-1].cevapId
            // The second argument is the option number (for example 3 for the third option), not
            // the cevapId just stored in the item.
            listener?.invoke(position, rdbtnSelected)
        }
    }

    /**
     * Only one listener is kept, and a later call replaces it; clicks made before this is set
     * still update cevapID but notify no one.
     */
    fun onClickListener(function: (position: Int,answerId:Int) -> Unit) {
        listener = function
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val sqvItem: SurveyQuestionView

        init {
            sqvItem=itemView.findViewById(R.id.sqvItem)
        }
    }
}
