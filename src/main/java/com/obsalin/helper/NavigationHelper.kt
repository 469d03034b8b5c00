/*
 * Centralizes screen changes for the app. Each start method builds an Intent or a Fragment, stores
 * its inputs under fixed string keys, and hands it to one of a few shared launch helpers.
 * Activities go through startActivity, which adds a slide-in animation on API 16 and later and
 * logs rather than throws on failure. The single result-bearing launch goes through
 * startActivityForResult on an Activity. Every fragment lands in the mainPage_fragment_container
 * view, either through addFragment (commit, usually with a back-stack entry) or replaceFragment
 * (state loss allowed, no back-stack entry). Receiving screens must read extras and arguments
 * under exactly the keys written here.
 */
package com.obsalin.helper

import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.obsalin.R
import com.obsalin.activity.CampaignActivity.CampaignActivity
import com.obsalin.activity.CodeValidationActivity.CodeValidationActivity
import com.obsalin.activity.CreateNewPasswordActivity.CreateNewPasswordActivity
import com.obsalin.activity.CustomerInsuranceFormActivity.CustomerInsuranceFormActivity
import com.obsalin.activity.CustomerMainPageActivity.CustomerMainPageActivity
import com.obsalin.activity.ForgottenPasswordActivity.ForgottenPasswordActivity
import com.obsalin.activity.NearCitiesActivity.NearCitiesActivity
import com.obsalin.activity.NearStoresActivity.NearStoresActivity
import com.obsalin.activity.ProfileSelectionActivity.ProfileSelectionActivity
import com.obsalin.activity.RegisterNewUserActivity.RegisterNewUserActivity
import com.obsalin.activity.RegisterServicemanDetailsActivity.RegisterServicemanDetailsActivity
import com.obsalin.activity.RegisterUserDetailsActivity.RegisterUserDetailsActivity
import com.obsalin.activity.ServicemanActivationActivity.ServicemanActivationActivity
import com.obsalin.activity.ServicemanMainPageActivity.ServicemanMainPageActivity
import com.obsalin.activity.ServicemanProfilePhotoActivity.ServicemanProfilePhotoActivity
import com.obsalin.activity.ServicemanRegisterServiceSelectionActivity.ServicemanRegisterServiceSelectionActivity
import com.obsalin.activity.SurveyActivity.SurveyActivity
import com.obsalin.activity.TutorialActivity.TutorialActivity
import com.obsalin.fragment.CommentFragment.CommentFragment
import com.obsalin.fragment.customer.createDemandNew.BrandServiceFragment.BrandServiceFragment
import com.obsalin.fragment.customer.createDemandNew.CustomerServicemanProfileFragment.CustomerServicemanProfileFragment
import com.obsalin.fragment.customer.createDemandNew.DemandService.DemandAllService.AllCategoryFragment
import com.obsalin.fragment.customer.createDemandNew.SearchServicemanFragment.SearchServicemanFragment
import com.obsalin.fragment.customer.guide.GuideFragment.ServicemanGuideFragment
import com.obsalin.fragment.customer.guide.GuideLocationFragment.ServicemanGuideLocationFragment
import com.obsalin.fragment.customer.profile.CustomerCommentFragment.CustomerCommentFragment
import com.obsalin.fragment.customer.profile.CustomerFavAndBlockFragment.CustomerFavBlockFragment
import com.obsalin.fragment.customer.profile.CustomerProfileDetailFragment.CustomerProfileDetailFragment
import com.obsalin.fragment.customer.profile.CustomerProfileFragment.CustomerProfileFragment
import com.obsalin.fragment.customer.profile.EvaluationFragment.EvaluationFragment
import com.obsalin.fragment.serviceman.billboard.BillboardFragment.ServicemanBillboardFragment
import com.obsalin.fragment.serviceman.profile.ServicemanProfileFragment.ServicemanProfileFragment
import com.obsalin.fragment.serviceman.profile.ServicemanSettingsFragment.ServicemanSettingsFragment
import com.obsalin.fragment.serviceman.profile.editProfile.ServicemanUpdateCategoryFragment.ServicemanServiceUpdateFragment
import com.obsalin.fragment.serviceman.profile.editProfile.ServicemanUpdateCountyFragment.ServicemanCountyUpdateFragment
import com.obsalin.fragment.serviceman.profile.editProfile.certificate.ServicemanAddCertificateFragment.ServicemanAddCertificateFragment
import com.obsalin.fragment.serviceman.profile.editProfile.certificate.ServicemanCertificateFragment.ServicemanCertificateFragment
import com.obsalin.fragment.serviceman.specialToMe.ServicemanSpecialToMeFragment.ServicemanCardWebViewFragment
import com.obsalin.fragment.serviceman.specialToMe.ServicemanSpecialToMeFragment.ServicemanSpecialToMeFragment
import com.obsalin.model.Comment
import com.obsalin.model.Customer
import com.obsalin.model.CustomerProfile
import com.obsalin.model.GetServicemanProfile
import com.obsalin.model.GetServicemanResponse
import com.obsalin.model.ServicemanSearchResultItem
import com.obsalin.model.UserLocation
import com.obsalin.model.store.StoreResponse
import com.obsalin.model.store.StoresDataTransfer

/**
 * A Kotlin object, so one instance holds every helper, and the three request-code fields below are
 * shared across the whole process.
 */
object NavigationHelper {
    /**
     * The request codes are distinct (101, 102, 103), so a result handler comparing against them
     * can tell the launches apart. They are internal vars, so any code in this module can reassign
     * them.
     */
    internal var FILTER_REQUEST_CODE = 101
    internal var DELETE_FAV_LIST = 102
    internal var SCAN_PROMOTION_CODE_RESULT = 103

    /**
     * The context is nullable here, but a null context only produces a log line and no screen
     * starts.
     */
    private fun startActivity(context: Context?, intent: Intent) {
        if (context != null) {
            try {
                // ActivityOptions.makeCustomAnimation exists only from API 16. Older devices fall
                // back to a plain launch without the animation. On newer ones the new screen
                // slides in from the right, with the no_change resource as the exit animation of
                // the current screen.
                if (Build.VERSION.SDK_INT >= 16) {
                    context.startActivity(
                        intent,
                        ActivityOptions.makeCustomAnimation(
                            context,
                            R.anim.slide_in_right,
                            R.anim.no_change
                        ).toBundle()
                    )
                } else {
                    context.startActivity(intent)
                }
            } catch (e: Exception) {
                Log.d("Hata", e.message.toString())
            }
        } else {
            // The log tag and message are fixed literals; nothing about the intent is logged.
            Log.d("context Hatas\u0131", "Context de\u011feri null")
        }
    }

    /**
     * Unlike startActivity, this takes a non-null Activity and has no try/catch, so a launch
     * failure propagates to the caller. The result is delivered to that Activity's
     * onActivityResult with the given requestCode.
     */
    private fun startActivityForResult(context: Activity, intent: Intent, requestCode:Int) {
            if (Build.VERSION.SDK_INT >= 16) {
                context.startActivityForResult(
                    intent,requestCode,
                    ActivityOptions.makeCustomAnimation(
                        context,
                        R.anim.slide_in_right,
                        R.anim.no_change
                    ).toBundle()
                )
            } else {
                context.startActivityForResult(intent,requestCode)
            }
    }

    /**
     * Both branches call replace, not add, so every fragment currently in container id is removed
     * before the new one is shown. With isAddToBackStack true, the transaction is recorded under
     * stackText and Back reverses it, restoring the previous fragment. commit() runs
     * asynchronously and throws IllegalStateException if called after the host has saved its
     * state.
     */
    fun addFragment(
        fm: FragmentManager,
        id :Int ,
        fragment: Fragment,
        stackText: String?,
        isAddToBackStack: Boolean
    ) {
        if (isAddToBackStack) {
            // An instance that is already attached cannot be committed again, so the call silently
            // returns. The start helpers below always pass a fresh instance, so this matters only
            // for fragments supplied by callers.
            if (fragment.isAdded) return
            fm.beginTransaction()
                .replace(id, fragment)
                .addToBackStack(stackText)
                .commit()
        } else {
            // Without a back-stack entry, Back cannot undo this replacement.
            if (fragment.isAdded) return
            fm.beginTransaction()
                .replace(id, fragment)
                .commit()
        }
    }
    /**
     * Replaces the container content without a back-stack entry. commitAllowingStateLoss lets the
     * commit go through even after onSaveInstanceState, at the cost that the change may be lost if
     * the host is recreated.
     */
    fun replaceFragment(
        fm: FragmentManager,
        id :Int ,
        fragment: Fragment)
    {
        if (fragment.isAdded) return
        fm.beginTransaction()
            .replace(id, fragment)
            .commitAllowingStateLoss()
    }

    /**
     * Plain activity launches: no extras, only the target class and the shared animation.
     */
    fun startProfileSelectionActivity(context: Context) {
        startActivity(
            context,
            Intent(context, ProfileSelectionActivity::class.java)
        )
    }

    fun startCustomerMainPageActivity(context: Context) {
        startActivity(
            context,
            Intent(context, CustomerMainPageActivity::class.java)
        )
    }

    fun startServicemanMainPageActivity(context: Context) {
        startActivity(
            context,
            Intent(context, ServicemanMainPageActivity::class.java)
        )
    }

    /**
     * Destinations opened through replaceFragment add no back-stack entry, so Back does not return
     * to the fragment they replaced.
     */
    fun startSearchServicemanFragment(fm: FragmentManager) {
        replaceFragment(fm,R.id.mainPage_fragment_container,SearchServicemanFragment())
    }

    fun startCustomerProfileFragment(fm: FragmentManager){
        replaceFragment(fm,R.id.mainPage_fragment_container,CustomerProfileFragment())
    }

    fun startServicemanGuideLocationFragment(fm: FragmentManager){
        replaceFragment(fm,R.id.mainPage_fragment_container,ServicemanGuideLocationFragment())
    }

    /**
     * The bundle is empty; it only makes sure the fragment's arguments are non-null rather than
     * carrying any value.
     */
    fun startServicemanGuideFragment(fm: FragmentManager){
        val servicemanGuideFragment=ServicemanGuideFragment()
        val bundle = Bundle()
        servicemanGuideFragment.arguments=bundle
        replaceFragment(fm,R.id.mainPage_fragment_container, servicemanGuideFragment )
    }

    /**
     * Pushed with an unnamed back-stack entry, so Back returns to whatever the container showed
     * before.
     */
    fun startCategoryFragment(fm: FragmentManager){
        addFragment(fm,R.id.mainPage_fragment_container, AllCategoryFragment(),null,true)
    }

    /**
     * The array is stored under serviceList as a Parcelable array. Reading it back gives
     * Array<Parcelable>, so the receiver has to cast the elements rather than the array itself.
     */
    fun startBrandServicesFragment(fm: FragmentManager, services:Array<ServicemanSearchResultItem>){
        val fragment= BrandServiceFragment()
        val bundle =Bundle()
        bundle.putParcelableArray("serviceList",services)
        fragment.arguments=bundle
        addFragment(fm,R.id.mainPage_fragment_container, fragment ,null,true)
    }

    fun startCampaignActivity(context: Context){
        startActivity(
            context,
            Intent(context, CampaignActivity::class.java)
        )
    }

    /**
     * isFromProfile is the only extra, written as a boolean under that exact key.
     */
    fun startTutorialActivity(context: Context, isFromProfile: Boolean){
        val intent = Intent(context, TutorialActivity::class.java)
        intent.putExtra("isFromProfile",isFromProfile)
        startActivity(context,intent )
    }
    /**
     * Builds the same intent as startTutorialActivity, with the same target and the same single
     * extra. The tutorial screen therefore cannot tell which of the two helpers launched it.
     */
    fun startTutorialForServicemanActivity(context: Context,isFromProfile: Boolean){
        val intent = Intent(context, TutorialActivity::class.java)
        intent.putExtra("isFromProfile",isFromProfile)
        startActivity(context,intent )
    }

    /**
     * The URL travels as a plain string extra under imageUrl.
     */
    fun startServicemanProfilePhotoActivity(context: Context, imageUrl: String){
        val intent = Intent(context, ServicemanProfilePhotoActivity::class.java)
        intent.putExtra("imageUrl",imageUrl)
        startActivity(context,intent )
    }
    /**
     * Top-level fragment switches, here and for billboard and card below, use replaceFragment,
     * while the settings, certificate and update screens use addFragment so Back leads out of
     * them.
     */
    fun startServicemanProfileFragment(fm: FragmentManager){
        replaceFragment(fm,R.id.mainPage_fragment_container, ServicemanProfileFragment())

    }
    fun startServicemanSettingsFragment(fm: FragmentManager){
        addFragment(fm,R.id.mainPage_fragment_container, ServicemanSettingsFragment(),null,true)

    }
    fun startServicemanBilboardFragment(fm: FragmentManager){
        replaceFragment(fm,R.id.mainPage_fragment_container, ServicemanBillboardFragment())

    }

    fun startServicemanCertificationFragment(fm: FragmentManager){
        addFragment(fm,R.id.mainPage_fragment_container, ServicemanCertificateFragment(),null,true)

    }
    /**
     * imagePath goes into the fragment arguments, which the framework keeps when the fragment is
     * recreated, unlike a constructor parameter.
     */
    fun startServicemanCertificationUpdateFragment(fm: FragmentManager, imagePath : String){
        var servicemanAddCertificateFragment = ServicemanAddCertificateFragment()
        val args = Bundle()
        args.putString("imagePath", imagePath)
        servicemanAddCertificateFragment.arguments = args
        addFragment(fm,R.id.mainPage_fragment_container, servicemanAddCertificateFragment,null,true)

    }
    fun startServicemanCountyUpdateFragment(fm: FragmentManager){
        addFragment(fm,R.id.mainPage_fragment_container,ServicemanCountyUpdateFragment(),null,true)

    }
    fun startServicemanServiceUpdateFragment(fm: FragmentManager){
        addFragment(fm,R.id.mainPage_fragment_container,ServicemanServiceUpdateFragment(),null,true)

    }
    fun startServicemanCardFragment(fm: FragmentManager){
        replaceFragment(fm,R.id.mainPage_fragment_container,ServicemanSpecialToMeFragment())

    }
    /**
     * These extra keys start with capitals (ServiceId, DemandCardId), unlike the other helpers.
     * Bundle keys are case-sensitive, so the receiver must use this exact spelling.
     */
    fun startCustomerInsuranceFormActivity(activity: Activity, serviceId: String, demandCardId: String){
        val intent = Intent(activity, CustomerInsuranceFormActivity::class.java)
        intent.putExtra("ServiceId",serviceId)
        intent.putExtra("DemandCardId",demandCardId)
        startActivity(activity,intent )

    }
    /**
     * isCustomer is reused as an extra key by several helpers below, so screens in the
     * registration and password flows share the same flag name.
     */
    fun startRegisterNewUserActivity(context: Context,isCustomer:Boolean){
        val intent=Intent(context, RegisterNewUserActivity::class.java)
        intent.putExtra("isCustomer",isCustomer)
        startActivity(context,intent)
    }

    fun startSurveyActivity(context: Context){
        startActivity(context, Intent(context, SurveyActivity::class.java))
    }

    /**
     * Both user and isCustomer travel as extras. The serviceman details helper below sends only
     * user.
     */
    fun startRegisterUserDetailsActivity(context: Context,user : Customer,isCustomer: Boolean){
        val intent = Intent(context, RegisterUserDetailsActivity::class.java)
        intent.putExtra("user",user)
        intent.putExtra("isCustomer",isCustomer)
        startActivity(context,intent )
    }
    fun startRegisterServicemanDetailsActivity(context: Context,user : Customer){
        val intent = Intent(context, RegisterServicemanDetailsActivity::class.java)
        intent.putExtra("user",user)
        startActivity(context,intent )
    }

   /**
    * phoneNumber may be null. putExtra still writes the key, and reading it back yields null
    * either way.
    */
   fun startForgottenPasswordActivityNew(context: Context, isCustomer: Boolean, phoneNumber: String?){
        val intent = Intent(context, ForgottenPasswordActivity::class.java)
        intent.putExtra("isCustomer",isCustomer)
        intent.putExtra("phoneNumber",phoneNumber)
        startActivity(context,intent )
    }

    /**
     * Code validation and temporary code open the same activity.
     * isValidationCodeOrTemporaryPassword is true here and false in startTemporaryCodeActivity,
     * and it is the only extra that differs between the two.
     */
    fun startCodeValidationActivity(context: Context, phoneNumber: String, isCustomer: Boolean){
        val intent = Intent(context, CodeValidationActivity::class.java)
        intent.putExtra("isCustomer",isCustomer)
        intent.putExtra("phoneNumber",phoneNumber)
        intent.putExtra("isValidationCodeOrTemporaryPassword",true)
        startActivity(context,intent )
    }
    fun startTemporaryCodeActivity(context: Context, phoneNumber: String, isCustomer: Boolean){
        val intent = Intent(context, CodeValidationActivity::class.java)
        intent.putExtra("isCustomer",isCustomer)
        intent.putExtra("phoneNumber",phoneNumber)
        intent.putExtra("isValidationCodeOrTemporaryPassword",false)
        startActivity(context,intent )
    }
    /**
     * The otp string is forwarded as its own extra next to the phone number and the isCustomer
     * flag.
     */
    fun startCreateNewPasswordActivity(context: Context, isCustomer: Boolean, phoneNumber: String,otp: String){
        val intent = Intent(context, CreateNewPasswordActivity::class.java)
        intent.putExtra("isCustomer",isCustomer)
        intent.putExtra("phoneNumber",phoneNumber)
        intent.putExtra("otp",otp)
        startActivity(context,intent )
    }
    /**
     * The cast requires the context to be an Activity; any other Context throws ClassCastException
     * here. Request code 1 is a literal, not one of the constants above, and the result arrives in
     * that Activity's onActivityResult.
     */
    fun startRegisterServicemanServiceSelectionActivity(context: Context){
        val intent = Intent(context, ServicemanRegisterServiceSelectionActivity::class.java)
        startActivityForResult(context as Activity,intent ,1)
    }
    /**
     * servicemanSituationType may be null and is written regardless, so the receiver reads null
     * when none was given.
     */
    fun startServicemanActivationPage(context: Context,servicemanSituationType:String?){
        val intent = Intent(context, ServicemanActivationActivity::class.java)
        intent.putExtra("servicemanSituationType",servicemanSituationType)
        startActivity(context,intent)
    }
    /**
     * The whole StoreResponse object travels as one extra under StoreResponse.
     */
    fun startNearCitiesActivity(context: Context,storeResponse:StoreResponse){
        val intent= Intent(context, NearCitiesActivity::class.java)
        intent.putExtra("StoreResponse",storeResponse)
        startActivity(context,intent)
    }
    /**
     * cityIndex travels under selectedItemPosition, so the receiving screen gets the position
     * under a different name than this parameter.
     */
    fun startNearStoresActivity(context: Context,storesData: StoresDataTransfer, cityIndex:Int){
        val intent= Intent(context, NearStoresActivity::class.java)
        intent.putExtra("storeList",storesData)
        intent.putExtra("selectedItemPosition",cityIndex)
        startActivity(context,intent)
    }
    /**
     * The two serviceman objects are optional and written only when non-null, so the fragment can
     * tell which was supplied by whether the key exists. comments is always written, even when the
     * array is empty.
     */
    fun startCommentFragment(fm: FragmentManager,servicemanResponse: GetServicemanResponse?,servicemanProfile: GetServicemanProfile? ,comments: Array<Comment>){
        val commentFragment= CommentFragment()
        val bundle = Bundle()
        if(servicemanResponse!=null){
            bundle.putParcelable("servicemanResponse",servicemanResponse)
        }
        if(servicemanProfile!=null){
            bundle.putParcelable("servicemanProfile",servicemanProfile)
        }
        bundle.putParcelableArray("comments",comments)
        commentFragment.arguments=bundle
        addFragment(fm,R.id.mainPage_fragment_container, commentFragment,null,true)
    }

    fun startCustomerCommentFragment(fm: FragmentManager){
        val fragment=CustomerCommentFragment()
        val bundle =Bundle()
        fragment.arguments=bundle
        addFragment(fm,R.id.mainPage_fragment_container,fragment,null,true)
    }

    /**
     * id, serviceId, serviceman, beforePageId and isSelected are always written, with id and
     * serviceman possibly null. serviceName and userLocation are written only when non-null, so
     * for those two the receiver sees a missing key rather than a null value.
     */
    fun startCustomerServicemanProfileFragment(fm: FragmentManager, id: String?, beforePageId: Int, serviceId: String,serviceName:String?,serviceman: ServicemanSearchResultItem?,isSelected: Boolean,userLocation: UserLocation?){
        val servicemanProfileFragment=CustomerServicemanProfileFragment()
        val bundle =Bundle()
        bundle.putString("id",id)
        bundle.putString("serviceId", serviceId)
        bundle.putParcelable("serviceman",serviceman)
        bundle.putInt("beforePageId", beforePageId)
        bundle.putBoolean("isSelected",isSelected)
        if (serviceName != null) {
            bundle.putString("serviceName",serviceName)
        }
        if (userLocation != null) {
            bundle.putParcelable("userLocation",userLocation)
        }
        servicemanProfileFragment.arguments=bundle
        addFragment(fm,R.id.mainPage_fragment_container, servicemanProfileFragment,null,true)
    }

    /**
     * isFav is the only argument; the same fragment class serves both values of the flag.
     */
    fun startCustomerFavBlockFragmentNew(fm: FragmentManager,isFav: Boolean){
        val customerFavBlockFragment=CustomerFavBlockFragment()
        val bundle =Bundle()
        bundle.putBoolean("isFav",isFav)
        customerFavBlockFragment.arguments=bundle
        addFragment(fm,R.id.mainPage_fragment_container, customerFavBlockFragment,null,true)
    }

    /**
     * customerProfile is written even when null, so the argument key is always present.
     */
    fun startCustomerProfileDetailFragment(fm: FragmentManager,customerProfile: CustomerProfile?){
        val customerProfileDetail=CustomerProfileDetailFragment()
        val bundle =Bundle()
        bundle.putParcelable("customerProfile",customerProfile)
        customerProfileDetail.arguments=bundle
        addFragment(fm,R.id.mainPage_fragment_container, customerProfileDetail,null,true)
    }

    fun startEvaluationFragment(fm: FragmentManager){
        val evaluationFragment=EvaluationFragment()
        val bundle=Bundle()
        evaluationFragment.arguments=bundle
        addFragment(fm,R.id.mainPage_fragment_container,evaluationFragment,null,true)
    }

    /**
     * Both strings go into the arguments of the web view fragment, which is pushed with a
     * back-stack entry so Back leaves it.
     */
    fun startServicemanCardWebViewFragment(fm: FragmentManager, phoneNumber: String,cardNumber: String){
        val servicemanCardWebViewFragment=ServicemanCardWebViewFragment()
        val bundle=Bundle()
        bundle.putString("phoneNumber",phoneNumber)
        bundle.putString("cardNumber",cardNumber)
        servicemanCardWebViewFragment.arguments=bundle
        addFragment(fm,R.id.mainPage_fragment_container,servicemanCardWebViewFragment,null,true)
    }



    /**
     * For callers that build their own fragment. Because of the isAdded guard in addFragment,
     * passing an instance that is still attached does nothing.
     */
    fun addFragmentWithBackStack(fm:FragmentManager, fragment:Fragment){
        addFragment(fm,R.id.mainPage_fragment_container, fragment,null,true)
    }
    /**
     * Overload of the three-argument replaceFragment fixed to mainPage_fragment_container. Kotlin
     * picks it by argument count, so a call with just a FragmentManager and a Fragment lands here.
     */
    fun replaceFragment(fm: FragmentManager,fragment: Fragment)
    {
        replaceFragment(fm,R.id.mainPage_fragment_container,fragment)
    }


}
