/*
 * Declares the Retrofit endpoints a customer client uses under the customer path: signup and
 * sign-in, activation and password-reset codes, profile, photo and settings updates, favourite and
 * blocked servicemen, contracts, demands with their photos and ratings, comments, searches and
 * messages. Each method is a POST that serializes its single argument as the body and returns an
 * unexecuted Call for the caller to run. No state is shared between methods, and the interface
 * imposes no call order; any sequence, such as sending an activation code before verifying it, is
 * left to the callers. The declared argument type, not the parameter name, decides what is sent.
 */
package com.obsalin.connection.Factories

import com.obsalin.model.ActivationCodeRequest
import com.obsalin.model.AddServicemanInFavsRequest
import com.obsalin.model.BaseResponse
import com.obsalin.model.ChangePassword
import com.obsalin.model.CheckContractsResponse
import com.obsalin.model.CommentRequest
import com.obsalin.model.CommentResponse
import com.obsalin.model.ContractRequest
import com.obsalin.model.ContractResult
import com.obsalin.model.CurrentContracts
import com.obsalin.model.Customer
import com.obsalin.model.CustomerCommentRequest
import com.obsalin.model.CustomerCommentResponse
import com.obsalin.model.CustomerInsuranceRequest
import com.obsalin.model.CustomerLoginRequest
import com.obsalin.model.CustomerLoginResponse
import com.obsalin.model.CustomerProfile
import com.obsalin.model.CustomerReqRequest
import com.obsalin.model.CustomerSettingRequest
import com.obsalin.model.DeleteBlockFromServicemanRequest
import com.obsalin.model.DeleteServicemanInFavsRequest
import com.obsalin.model.EvaluationRequest
import com.obsalin.model.EvaulationImage
import com.obsalin.model.FacebookSigninRequest
import com.obsalin.model.FavBlockResponse
import com.obsalin.model.ForgotPasswordResponse
import com.obsalin.model.ForgottenPasswordRequest
import com.obsalin.model.ForgottenPasswordVerifyRequest
import com.obsalin.model.GetServicemanRequestNew
import com.obsalin.model.GetServicemanResponse
import com.obsalin.model.Guest.GetGuestResponse
import com.obsalin.model.OtpVerifyModel
import com.obsalin.model.RegisterResponse
import com.obsalin.model.RemoveProfilePhotoRequest
import com.obsalin.model.SearchServiceResponse
import com.obsalin.model.SearchServicemanMainCategoryRequest
import com.obsalin.model.SearchServicemanRequest
import com.obsalin.model.ServiceGroup
import com.obsalin.model.UpdateCustomerDeviceTokenRequest
import com.obsalin.model.UpdatePhotoRequest
import com.obsalin.model.UpdateRequestRequest
import com.obsalin.model.UpdateServicemanStatusRequest
import com.obsalin.model.customer.CustomerNotificationResponse
import com.obsalin.model.customer.demand.CreateDemandRequest
import com.obsalin.model.customer.demand.CreateDemandResponse
import com.obsalin.model.customer.demand.DemandCardRequest
import com.obsalin.model.customer.demand.DemandCardsResponse
import com.obsalin.model.customer.demand.UpdateDemandPhotoRequest
import com.obsalin.model.customer.demand.UpdateDemandPhotoResponse
import com.obsalin.model.customer.demand.detail.DemandCardActiveServicemanRequest
import com.obsalin.model.customer.demand.detail.DemandCardActiveServicemanResponse
import com.obsalin.model.customer.demand.detail.DemandCardCancelRequest
import com.obsalin.model.customer.demand.detail.DemandCardCompleteRequest
import com.obsalin.model.customer.demand.detail.DemandCardDetailRequest
import com.obsalin.model.customer.demand.detail.DemandCardDetailResponse
import com.obsalin.model.customer.demand.detail.DemandCardPhotoRemoveRequest
import com.obsalin.model.customer.demand.detail.DemandCardRateAndCommentRequest
import com.obsalin.model.customer.demand.detail.DemandCardRemoveRequest
import com.obsalin.model.customer.demand.detail.DemandCardUpdateRequest
import com.obsalin.model.customer.demand.detail.UpdateDemandCardRateAndCommentRequest
import com.obsalin.model.customer.demand.message.CustomerDetailMessageRequest
import com.obsalin.model.customer.demand.message.CustomerDetailsMessageResponse
import com.obsalin.model.customer.demand.message.CustomerMessageRequest
import com.obsalin.model.customer.demand.message.CustomerMessageResponse
import com.obsalin.model.customer.demand.message.CustomerRemoveMessageRequest
import com.obsalin.model.customer.demand.message.CustomerSendMessageRequest
import com.obsalin.model.customer.demand.message.CustomerUpdateStatusMessageRequest
import com.obsalin.model.store.EvaluationResponse

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Needed for the Map<String, Any> parameters below: without it Kotlin writes them as wildcard
 * types in the JVM signature, and Retrofit refuses wildcard parameter types when it parses the
 * method.
 */
@JvmSuppressWildcards
interface CustomerFactory {

    /**
     * The whole Customer object is serialized, so every property the converter includes reaches
     * the server.
     */
    @POST("customer/Signup")
    fun signup(
        @Body customer: Customer
    ): Call<BaseResponse>


    /**
     * signin and facebookSignin both parse into CustomerLoginResponse, so the same result handling
     * serves both login paths.
     */
    @POST("customer/Signin")
    fun signin(@Body customerLoginRequest: CustomerLoginRequest): Call<CustomerLoginResponse>

    @POST("customer/Guest/Get")
    fun getGuestInfo(@Body params: Map<String, String>): Call<GetGuestResponse>

    @POST("customer/Update/Settings")
    fun setCustomerSetting(@Body customerPhoneVisibilityRequest: CustomerSettingRequest): Call<BaseResponse>

    @POST("customer/Serviceman/Get")
    fun getServicemanByIdNew(@Body getServicemanRequest: GetServicemanRequestNew): Call<GetServicemanResponse>

    /**
     * Send and verify take the same ActivationCodeRequest type but return different results:
     * verify yields OtpVerifyModel, send only BaseResponse.
     */
    @POST("customer/ActivationCode/Verify")
    fun verifyActivationCode(@Body activationCodeRequest: ActivationCodeRequest): Call<OtpVerifyModel>

    @POST("customer/ActivationCode/Send")
    fun sendActivationCode(@Body activationCodeRequest: ActivationCodeRequest): Call<BaseResponse>

    /**
     * The lost-password flow spans three endpoints with separate request types; the final change
     * returns OtpVerifyModel, the same type as activation verify.
     */
    @POST("customer/LostPassword")
    fun forgottenPassword(@Body forgottenPasswordRequest: ForgottenPasswordRequest): Call<ForgotPasswordResponse>

    @POST("customer/LostPassword/Verify")
    fun verifyForgottenPassword(@Body forgottenPasswordVerifyRequest: ForgottenPasswordVerifyRequest): Call<BaseResponse>

    @POST("customer/LostPassword/Change")
    fun changePassword(@Body changePassword: ChangePassword): Call<OtpVerifyModel>

    /**
     * The compiler does not check map bodies such as this one, so a misspelled or missing key
     * still compiles and is sent as written.
     */
    @POST("customer/Get")
    fun getProfile(@Body params: Map<String, String>): Call<CustomerProfile>

    /**
     * Map<String, Any> lets callers mix numbers, booleans and strings in one body; each value is
     * written in the form the converter picks for its runtime type.
     */
    @POST("customer/WorkWithServiceman")
    fun dealWithServiceman(@Body params: Map<String, Any>): Call<BaseResponse>

    @POST("customer/Serviceman/Favourites/Add")
    fun addToFavorites(@Body addServicemanInFavsRequest: AddServicemanInFavsRequest): Call<BaseResponse>

    /**
     * Despite its name, this posts to the block-add path; deleteBlockFromServiceman is its
     * counterpart that removes a block.
     */
    @POST("customer/Serviceman/Blocks/Add")
    fun updateServicemanStatus(@Body updateServicemanStatusRequest: UpdateServicemanStatusRequest): Call<BaseResponse>

    @POST("customer/Serviceman/Favourites/Delete")
    fun deleteFromFavorites(@Body deleteServicemanInFavsRequest: DeleteServicemanInFavsRequest): Call<BaseResponse>

    @POST("customer/Serviceman/Blocks/Delete")
    fun deleteBlockFromServiceman(@Body deleteBlockFromServicemanRequest: DeleteBlockFromServicemanRequest): Call<BaseResponse>

    /**
     * Check and add take the same ContractRequest, so one built object can serve both calls; they
     * differ only in path and response type.
     */
    @POST("customer/Contract/Check")
    fun checkContractUpdated(@Body contractRequest: ContractRequest): Call<CheckContractsResponse>

    @POST("customer/ContractRecord/Add")
    fun saveLatestContractApprove(@Body contractRequest: ContractRequest): Call<ContractResult>

    /**
     * getComment and getAllCustomerComment share CommentRequest and CommentResponse and differ
     * only in path.
     */
    @POST("customer/Serviceman/Comments")
    fun getComment(@Body getServicemanRequest: CommentRequest): Call<CommentResponse>

    @POST("customer/Photo/UpdateNew")
    fun updatePhoto(@Body updatePhotoRequest: UpdatePhotoRequest): Call<BaseResponse>

    @POST("customer/Photo/RemoveNew")
    fun removePhoto(@Body removeProfilePhotoRequest: RemoveProfilePhotoRequest): Call<BaseResponse>

    @POST("customer/FacebookSignin")
    fun facebookSignin(@Body facebookSigninRequest: FacebookSigninRequest): Call<CustomerLoginResponse>

    /**
     * Favourites and blocks take the same CustomerReqRequest and parse into the same
     * FavBlockResponse, so one parsing path covers both lists.
     */
    @POST("customer/Serviceman/Favourites")
    fun getFavorites(@Body customerReqRequest: CustomerReqRequest): Call<FavBlockResponse>

    @POST("customer/Serviceman/Blocks")
    fun getBlocks(@Body customerReqRequest: CustomerReqRequest): Call<FavBlockResponse>

    @POST("customer/Comments/All/Serviceman")
    fun getAllCustomerComment(@Body commentRequest: CommentRequest): Call<CommentResponse>

    @POST("customer/Update/DeviceToken")
    fun updateDeviceToken(@Body updateDeviceRequest: UpdateCustomerDeviceTokenRequest): Call<BaseResponse>

    @POST("customer/Evaluation/Add")
    fun addEvaluation(@Body evaluationRequest: EvaluationRequest): Call<EvaluationResponse>

    /**
     * This shares SearchServicemanRequest with searchServiceman, but this path returns a bare list
     * of ServiceGroup while that one returns SearchServiceResponse.
     */
    @POST("customer/Category/Search")
    fun searchServicemanCategory(@Body searchServicemanRequest: SearchServicemanRequest): Call<List<ServiceGroup>>

    @POST("customer/Demands")
    fun fetchDemandCard(@Body demandCardRequest: DemandCardRequest): Call<DemandCardsResponse>

    /**
     * Several demand methods take parameters named demandCardPhotoRemove whose types differ; the
     * declared type of each one decides the body.
     */
    @POST("customer/Demand/ActiveServicemans")
    fun demandCardActiveServiceman(@Body demandCardPhotoRemove: DemandCardActiveServicemanRequest): Call<DemandCardActiveServicemanResponse>

    @POST("customer/Demand/Add")
    fun createDemand(
        @Body servicemanMultiDemand: CreateDemandRequest
    ): Call<CreateDemandResponse>

    /**
     * Remove, cancel, update and complete each take their own request type and all return only
     * BaseResponse; only create and detail parse demand-specific responses.
     */
    @POST("customer/Demand/Remove")
    fun demandCardRemove(@Body demandCardRemove: DemandCardRemoveRequest): Call<BaseResponse>

    @POST("customer/Demand/Cancel")
    fun demandCardCancel(@Body demandCardCancel: DemandCardCancelRequest): Call<BaseResponse>

    @POST("customer/Demand/Update")
    fun demandCardUpdate(@Body demandCardUpdate: DemandCardUpdateRequest): Call<BaseResponse>

    @POST("customer/Demand/Detail")
    fun fetchDemandCardDetail(@Body demandCardDetailRequest: DemandCardDetailRequest): Call<DemandCardDetailResponse>

    @POST("customer/Demand/Complete")
    fun demandCardComplete(@Body demandCardPhotoRemove: DemandCardCompleteRequest): Call<BaseResponse>

    @POST("customer/Demand/Photo/Remove")
    fun demandCardPhotoRemove(@Body demandCardPhotoRemove: DemandCardPhotoRemoveRequest): Call<BaseResponse>

    @POST("customer/Demand/Comment/Add")
    fun demandCardRateAndComment(@Body demandCardPhotoRemove: DemandCardRateAndCommentRequest): Call<BaseResponse>

    @POST("customer/Demand/Comment/Update")
    fun updateDemandCardRateAndComment(@Body updateDemandCardRateAndComment: UpdateDemandCardRateAndCommentRequest): Call<BaseResponse>

    /**
     * Adding a demand photo returns UpdateDemandPhotoResponse, while removing one through
     * demandCardPhotoRemove returns only BaseResponse.
     */
    @POST("customer/Demand/Photo/Add")
    fun updateDemandPhoto(@Body updateDemandPhotoRequest: UpdateDemandPhotoRequest): Call<UpdateDemandPhotoResponse>

    /**
     * The contracts lookup takes a plain string map, unlike the contract check and record calls
     * above, which take ContractRequest.
     */
    @POST("customer/CurrentContracts/Get")
    fun getContracts(@Body params: Map<String, String>): Call<CurrentContracts>


    /**
     * Suggestion photo add and remove take plain string maps; add parses into EvaulationImage,
     * with the type name spelled as declared.
     */
    @POST("customer/SuggestionPhoto/Remove")
    fun removePhotoEvaluation(@Body params: Map<String, String>): Call<BaseResponse>

    @POST("customer/SuggestionPhoto/Add")
    fun uploadPhotoEvaluation(@Body params: Map<String, String>): Call<EvaulationImage>

    @POST("customer/Requests/Update/Status")
    fun updateRequestStatus(@Body updateRequestRequest: UpdateRequestRequest):Call<BaseResponse>

    @POST("customer/Insurance/Add")
    fun addInsurance(@Body customerInsuranceRequest: CustomerInsuranceRequest):Call<BaseResponse>

    @POST("customer/Comments")
    fun getCustomerComment(@Body commentRequest: CustomerCommentRequest):Call<CustomerCommentResponse>

    @POST("customer/Serviceman/SearchSort")
    fun searchServiceman(@Body searchServicemanRequest: SearchServicemanRequest):Call<SearchServiceResponse>

    /**
     * The message endpoints cover list, detail, send, status update and remove, each with its own
     * request type; only list and detail return data beyond BaseResponse.
     */
    @POST("customer/Messages")
    fun fetchCustomerMessages(@Body customerMessageRequest: CustomerMessageRequest):Call<CustomerMessageResponse>

    @POST("customer/Messages/Detail/Get")
    fun fetchDetailMessage(@Body fetchDetailMessage:CustomerDetailMessageRequest):Call<CustomerDetailsMessageResponse>

    @POST("customer/Messages/Send")
    fun sendMessage(@Body sendMessageRequest: CustomerSendMessageRequest):Call<BaseResponse>

    @POST("customer/Messages/Status/Update")
    fun updateStatusMessage(@Body updateStatusMessage: CustomerUpdateStatusMessageRequest):Call<BaseResponse>

    /**
     * The customer record is deleted from a string map body; creating the Call sends nothing until
     * execute or enqueue runs it.
     */
    @POST("customer/CustomerInfo/Delete")
    fun deleteCustomer(@Body params : Map<String, String>) :Call<BaseResponse>

    @POST("customer/Messages/Remove")
    fun removeMessage (@Body removeMessageRequest: CustomerRemoveMessageRequest):Call<BaseResponse>

    /**
     * HidePopup takes Map<String, Any>, so non-string values can be sent without first converting
     * them to text.
     */
    @POST("customer/Messages/HidePopup")
    fun hidePopup(@Body params : Map<String, Any>) :Call<BaseResponse>

    /**
     * This returns the same SearchServiceResponse as searchServiceman but takes the narrower
     * SearchServicemanMainCategoryRequest.
     */
    @POST("customer/Serviceman/MainCategory/Search")
    fun searchServicemanMainCategory(@Body searchServicemanRequest: SearchServicemanMainCategoryRequest):Call<SearchServiceResponse>

    /**
     * Despite its name, this posts to GetUserEvaluationComment and parses into
     * CustomerNotificationResponse.
     */
    @POST("customer/GetUserEvaluationComment")
    fun fetchNotification(@Body params : Map<String, String>) :Call<CustomerNotificationResponse>

    /**
     * This posts to the message type-update path, not a photo path, with a Map<String, Any> body.
     */
    @POST("customer/Messages/TypeUpdate")
    fun approvalReferencePhoto(@Body params : Map<String, Any>) :Call<BaseResponse>

    /**
     * The location update also uses Map<String, Any>, so values keep their runtime types instead
     * of being forced to strings.
     */
    @POST("customer/Update/CityCounty")
    fun updateCustomerLocation(@Body params : Map<String, Any>) :Call<BaseResponse>


}
