/*
 * Declares the Retrofit endpoint interface for the serviceman side of the app: sign-up and
 * sign-in, password recovery and activation codes, profile, photo, settings and certificate
 * updates, demands and billboard search, messaging, contracts, evaluations and device token
 * registration. Each method is a POST whose body is its single @Body argument and whose reply is
 * deserialized into the Call's type parameter. Retrofit builds the implementation at runtime. A
 * returned Call does nothing until the caller runs execute or enqueue, and each Call object can be
 * run only once, so a retry needs a fresh call of the method.
 */
package com.obsalin.connection.Factories

import com.obsalin.activity.SurveyActivity.SurveyOnlineActivation
import com.obsalin.model.ActivationCodeRequest
import com.obsalin.model.BaseResponse
import com.obsalin.model.ChangePassword
import com.obsalin.model.CheckContractsResponse
import com.obsalin.model.CommentRequest
import com.obsalin.model.CommentResponse
import com.obsalin.model.ContractRequest
import com.obsalin.model.ContractResult
import com.obsalin.model.CurrentContracts
import com.obsalin.model.EvaluationRequest
import com.obsalin.model.EvaulationImage
import com.obsalin.model.FacebookSigninRequest
import com.obsalin.model.ForgotPasswordResponse
import com.obsalin.model.ForgottenPasswordRequest
import com.obsalin.model.ForgottenPasswordVerifyRequest
import com.obsalin.model.OtpVerifyModel
import com.obsalin.model.PhoneControlResponse
import com.obsalin.model.PhoneEmailControlRequest
import com.obsalin.model.QRCode
import com.obsalin.model.RegisterResponse
import com.obsalin.model.RemoveProfilePhotoRequest
import com.obsalin.model.RemoveReferenceJobsRequest
import com.obsalin.model.Serviceman
import com.obsalin.model.ServicemanAddCertificateRequest
import com.obsalin.model.ServicemanAddReferenceJobsRequest
import com.obsalin.model.ServicemanGetCertificatesRequest
import com.obsalin.model.ServicemanGetCertificatesResponse
import com.obsalin.model.ServicemanLoginRequest
import com.obsalin.model.ServicemanLoginResponse
import com.obsalin.model.ServicemanProfileRequest
import com.obsalin.model.ServicemanProfileResponse
import com.obsalin.model.ServicemanSituationSearchResponse
import com.obsalin.model.ServicemanUpdateCertificateStatus
import com.obsalin.model.ServicemanUpdateSettingsRequest
import com.obsalin.model.UpdateCountyRequest
import com.obsalin.model.UpdatePhotoRequest
import com.obsalin.model.UpdateRequestRequest
import com.obsalin.model.UpdateServicemanDeviceTokenRequest
import com.obsalin.model.UpdateServicesRequest
import com.obsalin.model.servicemanModel.billboard.billboardSearch.BillboardSearchRequest
import com.obsalin.model.servicemanModel.billboard.billboardSearch.BillboardSearchResponse
import com.obsalin.model.servicemanModel.billboard.demandDetail.ServicemanDemandDetailRequest
import com.obsalin.model.servicemanModel.billboard.demandDetail.ServicemanDemandDetailResponse
import com.obsalin.model.servicemanModel.message.ServicemanMessageDetailRequest
import com.obsalin.model.servicemanModel.message.ServicemanMessageDetailResponse
import com.obsalin.model.servicemanModel.message.ServicemanReferenceDialog
import com.obsalin.model.servicemanModel.message.ServicemanRejectDemandRequest
import com.obsalin.model.servicemanModel.message.ServicemanSendMessageRequest
import com.obsalin.model.servicemanModel.message.ServicemanUpdateStatusMessageRequest
import com.obsalin.model.servicemanModel.requestnew.RemoveServicemanDemandRequest
import com.obsalin.model.servicemanModel.requestnew.ServicemanDemandRequest
import com.obsalin.model.servicemanModel.requestnew.ServicemanDemandResponse
import com.obsalin.model.servicemanModel.specialforme.ServicemanPoint
import com.obsalin.model.servicemanModel.specialforme.SpecialForMeListResponse
import com.obsalin.model.servicemanModel.specialforme.SpecialForMeRequest
import com.obsalin.model.store.EvaluationResponse

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Stops Kotlin from writing wildcard types such as Map<String, ? extends Object> into the JVM
 * signatures. Retrofit reads those signatures by reflection and rejects parameter types that
 * contain wildcards, which matters for the Map<String, Any> body of answerQuestions.
 */
@JvmSuppressWildcards
interface ServicemanFactory {
    /**
     * Paths are relative and resolved against the base URL of the Retrofit instance that creates
     * this interface. Retrofit sends each path with its letter case exactly as written, so
     * "Serviceman/..." and "serviceman/..." are not normalised to one form.
     */
    @POST("Serviceman/Signup")
    fun signup(@Body servicemanSignup: Serviceman): Call<BaseResponse>

    /**
     * Shares its reply type with signin, so a Facebook login and a password login can go through
     * the same response handling.
     */
    @POST("Serviceman/FacebookSignin")
    fun facebookSignin(@Body facebookSigninRequest: FacebookSigninRequest): Call<ServicemanLoginResponse>

    @POST("Serviceman/SigninV2")
    fun signin(@Body servicemanLoginRequest: ServicemanLoginRequest): Call<ServicemanLoginResponse>

    /**
     * This request and verifyForgottenPassword both reply with ForgotPasswordResponse, while
     * changePassword replies with OtpVerifyModel, like verifyActivationCode.
     */
    @POST("serviceman/LostPassword")
    fun forgottenPassword(@Body servicemanForgottenPasswordRequest: ForgottenPasswordRequest): Call<ForgotPasswordResponse>

    @POST("serviceman/LostPassword/Verify")
    fun verifyForgottenPassword(@Body forgottenPasswordVerifyRequest: ForgottenPasswordVerifyRequest): Call<ForgotPasswordResponse>

    @POST("serviceman/ActivationCode/Verify")
    fun verifyActivationCode(@Body activationCodeRequest: ActivationCodeRequest): Call<OtpVerifyModel>

    @POST("serviceman/LostPassword/Change")
    fun changePassword(@Body changePassword: ChangePassword): Call<OtpVerifyModel>

    @POST("serviceman/Get")
    fun getProfile(@Body servicemanProfileRequest: ServicemanProfileRequest): Call<ServicemanProfileResponse>

    @POST("serviceman/Update/Counties")
    fun updateCounties(@Body updateCountyRequest: UpdateCountyRequest):Call<BaseResponse>

    @POST("serviceman/Update/Services")
    fun updateServices(@Body updateServicesRequest: UpdateServicesRequest):Call<BaseResponse>

    /**
     * Map-typed bodies have no fixed class, and the converter turns every key into a field name.
     * The caller alone decides the field names, so a misspelt key is sent as is, with no
     * compile-time check.
     */
    @POST("serviceman/ActivationCode/Send")
    fun sendActivationCode(@Body body: Map<String, String>): Call<BaseResponse>

    @POST("serviceman/Messages/Detail/Get")
    fun fetchServicemanDetailMessage(@Body servicemanMessageDetailRequest: ServicemanMessageDetailRequest): Call<ServicemanMessageDetailResponse>

    @POST("serviceman/CurrentContracts/Get")
    fun getContracts(@Body body: Map<String, String>): Call<CurrentContracts>

    /**
     * Takes the same UpdateRequestRequest type that the block dialog's controller sends through
     * the customer factory's updateRequestStatus.
     */
    @POST("serviceman/Requests/Update/Status")
    fun updateRequestStatus(@Body updateRequestRequest: UpdateRequestRequest): Call<BaseResponse>

    /**
     * Photo update and removal each take their own request class and reply only with a
     * BaseResponse, with no typed photo data in the reply.
     */
    @POST("serviceman/Photo/UpdateNew")
    fun updatePhoto(@Body updatePhotoRequest: UpdatePhotoRequest): Call<BaseResponse>

    @POST("serviceman/Photo/RemoveNew")
    fun removePhoto(@Body removeProfilePhotoRequest: RemoveProfilePhotoRequest): Call<BaseResponse>

    @POST("serviceman/Messages/Status/Update")
    fun updateStatusMessage(@Body updateStatusMessage: ServicemanUpdateStatusMessageRequest): Call<BaseResponse>

    @POST("serviceman/Messages/Send")
    fun sendMessage(@Body servicemanMessageDetailRequest: ServicemanSendMessageRequest): Call<BaseResponse>

    @POST("serviceman/ShowPopupMessage")
    fun getReferenceDialog(@Body body: Map<String, String>?): Call<ServicemanReferenceDialog>

    @POST("serviceman/Demands")
    fun fetchServicemanDemands(@Body servicemanDemandRequest: ServicemanDemandRequest): Call<ServicemanDemandResponse>

    @POST("serviceman/Demand/Detail")
    fun fetchServicemanDemandDetail(@Body servicemanDemandDetailRequest: ServicemanDemandDetailRequest): Call<ServicemanDemandDetailResponse>

    @POST("serviceman/BillBoard")
    fun getBillboardSearch(@Body billboardSearchRequest: BillboardSearchRequest): Call<BillboardSearchResponse>

    @POST("serviceman/Demand/Reject")
    fun rejectDemand(@Body servicemanRejectDemandRequest: ServicemanRejectDemandRequest): Call<BaseResponse>

    @POST("serviceman/Update/Settings")
    fun updateSettings(@Body servicemanUpdateSettingsRequest: ServicemanUpdateSettingsRequest): Call<BaseResponse>

    @POST("serviceman/ReferenceJobs/Add\n")
    fun addReferenceJobs(@Body servicemanAddReferenceJobsRequest: ServicemanAddReferenceJobsRequest): Call<BaseResponse>

    @POST(" serviceman/ReferenceJobs/Delete\n")
    fun removeReferenceJobs(@Body removeReferenceJobsRequest: RemoveReferenceJobsRequest): Call<BaseResponse>

    /**
     * getQRCode, demandComplete and getServicemanPoint all take untyped string maps, so their
     * field names are set at each call site.
     */
    @POST("serviceman/Get/QRCode")
    fun getQRCode(@Body body: Map<String, String>): Call<QRCode>

    @POST("serviceman/DemandCompleteRequest")
    fun demandComplete(@Body demandCompleteRequest: Map<String, String>): Call<BaseResponse>

    @POST("serviceman/ServicemanPoint/Search")
    fun getServicemanPoint(@Body servicemanPointRequest: Map<String, String>): Call<ServicemanPoint>

    @POST("serviceman/SpecialToMe")
    fun fetchSpecialToMeList(@Body specialForMeRequest: SpecialForMeRequest): Call<SpecialForMeListResponse>

    @POST("serviceman/Certificates")
    fun getCertificates(@Body certificatesRequest: ServicemanGetCertificatesRequest): Call<ServicemanGetCertificatesResponse>

    @POST("serviceman/Certificate/Add")
    fun addCertificate(@Body servicemanAddCertificateRequest: ServicemanAddCertificateRequest): Call<BaseResponse>

    /**
     * Certificate handling is split across three endpoints: listing, adding and updating, with the
     * last taking a ServicemanUpdateCertificateStatus body.
     */
    @POST("serviceman/Certificate/Update")
    fun updateCertificate(@Body servicemanUpdateCertificateStatus: ServicemanUpdateCertificateStatus):Call<BaseResponse>

    /**
     * The same RemoveServicemanDemandRequest body is sent here and to
     * removeServicemanCompletedDemands. Only the chosen method, and so the path, tells the two
     * requests apart.
     */
    @POST("serviceman/CurrentDemand/Remove")
    fun removeServicemanActiveDemands(@Body removeServicemanDemandRequest: RemoveServicemanDemandRequest): Call<BaseResponse>

    @POST("serviceman/Demand/Remove")
    fun removeServicemanCompletedDemands(@Body removeServicemanDemandRequest: RemoveServicemanDemandRequest): Call<BaseResponse>

    @POST("Serviceman/Update/DeviceToken")
    fun updateDeviceToken(@Body updateServicemanDeviceTokenRequest: UpdateServicemanDeviceTokenRequest): Call<BaseResponse>

    @POST("serviceman/Comments")
    fun getComment(@Body commentRequest: CommentRequest):Call<CommentResponse>

    /**
     * checkContractUpdated and saveLatestContractApprove send an identical ContractRequest. The
     * first replies with CheckContractsResponse and the second with ContractResult.
     */
    @POST("serviceman/Contract/Check")
    fun checkContractUpdated(@Body contractRequest: ContractRequest): Call<CheckContractsResponse>

    @POST("serviceman/ContractRecord/Add")
    fun saveLatestContractApprove(@Body contractRequest: ContractRequest): Call<ContractResult>

    @POST("serviceman/ServicemanSituation/Search")
    fun servicemanSituationSearch(@Body body:Map<String, String>): Call<ServicemanSituationSearchResponse>

    @POST("serviceman/ServicemanPhone/Control")
    fun checkServicemanPhone(@Body checkServicemanPhoneRequest: PhoneEmailControlRequest): Call<PhoneControlResponse>

    /**
     * The map's values are typed Any, so numbers or nested objects can sit beside strings in one
     * body. The reply type comes from the survey activity's package, not from the model package.
     */
    @POST("serviceman/AnswerQuestions")
    fun answerQuestions(@Body body:Map<String, Any>): Call<SurveyOnlineActivation>

    /**
     * Evaluations are added here, while photos are added and removed separately through
     * uploadPhotoEvaluation and removePhotoEvaluation.
     */
    @POST("serviceman/Evaluation/Add")
    fun addEvaluation(@Body evaluationRequest: EvaluationRequest): Call<EvaluationResponse>

    /**
     * Adding a photo replies with EvaulationImage, whereas removing one replies only with
     * BaseResponse.
     */
    @POST("serviceman/SuggestionPhoto/Add")
    fun uploadPhotoEvaluation(@Body body: Map<String, String>): Call<EvaulationImage>

    @POST("serviceman/SuggestionPhoto/Remove")
    fun removePhotoEvaluation(@Body body: Map<String, String>): Call<BaseResponse>
}
