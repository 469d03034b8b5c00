/*
 * Feeds tutorial pages to a ViewPager: two pages when clientPreferences.isCustomer is true, and
 * four otherwise. That flag is read again in getCount, for skip-icon visibility and for page
 * content, so all three agree only while it is unchanged. Each page inflates item_tutorial, sets a
 * phone image, clears the title and subtitle, then appends segments built by
 * StringTools.createSpanable. Every title segment is passed true, while subtitle segments mix true
 * and false. The skip icon appears only when isFromProfile is set, and tapping it finishes the
 * hosting TutorialActivity.
 */
package com.obsalin.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.obsalin.AppcentApplication
import com.obsalin.R
import com.obsalin.activity.TutorialActivity.TutorialActivity
import com.obsalin.utils.StringTools

/**
 * Tutorial View Pager Adapter
 */
class TutorialPagerAdapter(private var context: Context, val isFromProfile: Boolean) : PagerAdapter(), View.OnClickListener {

    /**
     * Assigned once in init and not reassigned, so the inflate call and the !! in instantiateItem
     * rely on it being non-null.
     */
    private var inflater: LayoutInflater?

    init {
        this.inflater = LayoutInflater.from(context)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // The cast requires each page object, which is the inflated item_tutorial root returned by
        // instantiateItem, to be a ConstraintLayout. Any other root type throws ClassCastException
        // here.
        return view == `object` as ConstraintLayout
    }

    override fun getCount(): Int {
        // These counts must match the position branches below: customer pages 0 to 1, others 0 to
        // 3.
        return if (AppcentApplication.clientPreferences.isCustomer)
            2
        else
            4
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        // Inflated with a null parent, so the page is attached by the explicit addView further
        // down.
        val itemView = inflater?.inflate(R.layout.item_tutorial, null)

        val tvTutorialTitle = itemView?.findViewById<TextView>(R.id.tvWelcome)
        val tvTutorialSubtitle = itemView?.findViewById<TextView>(R.id.tvTutorialSubtitle)
        val ivTutorial = itemView?.findViewById<ImageView>(R.id.ivTutorial)
        val ivSkip = itemView?.findViewById<ImageView>(R.id.ivSkip)
        // The adapter is the listener for the skip icon of every page, and onClick tells them
        // apart by view id.
        ivSkip?.setOnClickListener(this)
        if(isFromProfile){
            // The compared index is the last page, count minus one: 1 for customers and 3
            // otherwise. INVISIBLE hides the icon there but keeps its space. When not opened from
            // profile, GONE removes it on every page.
            if(position ==  if (AppcentApplication.clientPreferences.isCustomer) { 1 } else {3}){
                ivSkip?.visibility = View.INVISIBLE
            }else{
                ivSkip?.visibility = View.VISIBLE
            }
        }else{
            ivSkip?.visibility = View.GONE
        }


        // Each text is reset to "" before appending, so the appended segments make up its entire
        // content.
        if (AppcentApplication.clientPreferences.isCustomer) {
            if (position == 0) {
                ivTutorial?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.customer_tutorial_1_phone))
                tvTutorialTitle?.text = ""
                tvTutorialTitle?.append(StringTools.createSpanable("Hızlı, Kolay,\nÜcretsiz", true))
                tvTutorialSubtitle?.text = ""
                tvTutorialSubtitle?.append(StringTools.createSpanable("Obsalin ile konumunuzu ve faydalanmak istediğiniz hizmet türünü seçerek, ", false))
                tvTutorialSubtitle?.append(StringTools.createSpanable("ihtiyacınıza en uygun ", true))
                tvTutorialSubtitle?.append(StringTools.createSpanable("ustaları kolayca listeleyebilirsiniz.", false))
            } else if (position == 1) {
                ivTutorial?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.customer_tutorial_2_phone))
                tvTutorialTitle?.text = ""
                tvTutorialTitle?.append(StringTools.createSpanable("İşinin Ehli Ustalara\nHemen Ulaşın", true))
                tvTutorialSubtitle?.text = ""
                tvTutorialSubtitle?.append(StringTools.createSpanable("Ustaları ", false))
                tvTutorialSubtitle?.append(StringTools.createSpanable("sertifika ", true))
                tvTutorialSubtitle?.append(StringTools.createSpanable("ve ", false))
                tvTutorialSubtitle?.append(StringTools.createSpanable("puanına ", true))
                tvTutorialSubtitle?.append(StringTools.createSpanable("göre sıralayabilir, ", false))
                tvTutorialSubtitle?.append(StringTools.createSpanable("talep gönderebilir ", true))
                tvTutorialSubtitle?.append(StringTools.createSpanable("ve iletişime geçebilirsiniz. Talebinizi daha fazla ustaya ulaştırmak için ", false))
                tvTutorialSubtitle?.append(StringTools.createSpanable("ilan panosunda ", true))
                tvTutorialSubtitle?.append(StringTools.createSpanable("paylaşabilirsiniz.", false))
            }
        } else {
            // A position with no matching branch keeps the image and texts the layout inflated
            // with.
            if (position == 0) {
                ivTutorial?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.serviceman_tutorial_1_phone))
                tvTutorialTitle?.text = ""
                tvTutorialTitle?.append(StringTools.createSpanable("Ücretsiz ve\nKomisyonsuz", true))
                tvTutorialSubtitle?.text = ""
                tvTutorialSubtitle?.append(StringTools.createSpanable("Obsalin, usta arayan binlerce müşteriye ulaşabileceğiniz tamamen ", false))
                tvTutorialSubtitle?.append(StringTools.createSpanable("Ücretsiz", true))
                tvTutorialSubtitle?.append(StringTools.createSpanable(" ve ", false))
                tvTutorialSubtitle?.append(StringTools.createSpanable("Komisyonsuz", true))
                tvTutorialSubtitle?.append(StringTools.createSpanable(" bir platformdur.", false))
            } else if (position == 1) {
                ivTutorial?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.serviceman_tutorial_2_phone))
                tvTutorialTitle?.text = ""
                tvTutorialTitle?.append(StringTools.createSpanable("Üye Olun ve Binlerce\nMüşteriye Ulaşın", true))
                tvTutorialSubtitle?.text = ""
                tvTutorialSubtitle?.append(StringTools.createSpanable("Üye olun, ", false))
                tvTutorialSubtitle?.append(StringTools.createSpanable("sertifikalarınızı", true))
                tvTutorialSubtitle?.append(StringTools.createSpanable(" ve ", false))
                tvTutorialSubtitle?.append(StringTools.createSpanable("referans işlerinizi", true))
                tvTutorialSubtitle?.append(StringTools.createSpanable(" ekleyerek profilinizi oluşturun, binlerce müşteriye anında ulaşın.", false))
            } else if (position == 2) {
                ivTutorial?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.serviceman_tutorial_3_phone))
                tvTutorialTitle?.text = ""
                tvTutorialTitle?.append(StringTools.createSpanable("Talepleri\nDeğerlendirin", true))
                tvTutorialSubtitle?.text = ""
                tvTutorialSubtitle?.append(StringTools.createSpanable("Gelen talepleri değerlendirerek size en uygun işleri kabul edin ya da ", false))
                tvTutorialSubtitle?.append(StringTools.createSpanable("ilan panosundan", true))
                tvTutorialSubtitle?.append(StringTools.createSpanable(" oluşturulmuş tüm talepler için müşterilerle iletişime geçin.", false))
            } else if (position == 3) {
                ivTutorial?.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.serviceman_tutorial_4_phone))
                tvTutorialTitle?.text = ""
                tvTutorialTitle?.append(StringTools.createSpanable("Talepleri\nKaçırmayın", true))
                tvTutorialSubtitle?.text = ""
                tvTutorialSubtitle?.append(StringTools.createSpanable("Müşterilerden gelen talepleri kaçırmamak için ", false))
                tvTutorialSubtitle?.append(StringTools.createSpanable("bildirimlerinizi açmayı ", true))
                tvTutorialSubtitle?.append(StringTools.createSpanable("unutmayın!", false))
            }
        }

        // The page must be attached before returning. destroyItem later removes this same view
        // object.
        container.addView(itemView)
        // Returned as the key that isViewFromObject compares against the page view.
        return itemView!!
    }

    override fun getItemPosition(`object`: Any): Int {
        // Reporting every page as POSITION_NONE makes the ViewPager destroy and re-instantiate all
        // pages on notifyDataSetChanged, so they are rebuilt from the current isCustomer value.
        return PagerAdapter.POSITION_NONE
    }

    /**
     * Delegates to the superclass only.
     */
    override fun finishUpdate(container: ViewGroup) {
        super.finishUpdate(container)
    }

    /**
     * Casts the container to ViewPager and removes the page view that instantiateItem added for
     * this position.
     */
    override fun destroyItem(container: View, position: Int, `object`: Any) {
        (container as ViewPager).removeView(`object` as View)
    }

    override fun onClick(view: View?) {
        // Only the skip icon is handled; clicks on any other view id do nothing.
        when(view?.id){
            R.id.ivSkip -> {
                // Outside the profile flow the icon is GONE, so this check also guards stray
                // clicks. Finishing requires the context to be a TutorialActivity, or the cast
                // throws.
                if(isFromProfile) {
                    (context as TutorialActivity).finish()
                }
            }
        }
    }
}
