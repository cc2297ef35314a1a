/*
 * Declares the server calls the app makes through Retrofit: each method returns a Call<JsonObject>
 * that, once executed or enqueued, sends a request to its relative path and parses the reply as a
 * Gson JsonObject. Paths, with their fixed query strings and folder prefixes such as "schools/" or
 * "qa/", resolve against the base URL of the Retrofit instance that creates this interface. That
 * instance must have a converter able to produce JsonObject. All calls but one post a form-encoded
 * body whose keys are the @Field strings, not the Java parameter names, so renaming a parameter is
 * harmless but editing a key changes what the server receives.
 */
package com.melledor.www.melledor;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface ApiInterface {

    @FormUrlEncoded
    @POST("index.php?option=com_donation&task=userfunctions.androidloginNumber")
    Call<JsonObject> LoginUser(@Field("username")String phonenumber, @Field("password")String password);

    /**
     * Keys are sent exactly as written, case included ("fullnames", "Phonenumber",
     * "emailaddress"), and arguments bind by position, so callers must keep this order.
     */
    @FormUrlEncoded
    @POST("index.php?option=com_donation&task=userfunctions.androidRegisterNew")
    Call<JsonObject> RegisterUser(@Field("fullnames")String fullnames, @Field("Phonenumber")String phonenumber, @Field("emailaddress")String emailaddress, @Field("pin")String pin, @Field("confirmpin")String confirmpin);

    @FormUrlEncoded
    @POST("index.php?option=com_donation&task=userfunctions.postschoolId")
    Call<JsonObject> PostSchool(@Field("usernameid")String userid, @Field("id")String id);

    @FormUrlEncoded
    @POST("index.php?option=com_donation&task=userfunctions.updatedetailsNew")
    Call<JsonObject> EditProfile(@Field("usernameid")String userid, @Field("names")String names, @Field("Phonenumber")String phonenumber, @Field("emailaddress")String emailaddress, @Field("ConfirmPin")String confirmpin);

    /**
     * This call and the one below send only the user under the key "username_userid" and differ
     * only in task.
     */
    @FormUrlEncoded
    @POST("index.php?option=com_donation&task=paymentfunctions.fetchPointsTransactions")
    Call<JsonObject> FetchPointsTransactions(@Field("username_userid")String userid);

    @FormUrlEncoded
    @POST("index.php?option=com_donation&task=paymentfunctions.fetchMpesaTransactions")
    Call<JsonObject> FetchMpesaTransactions(@Field("username_userid")String userid);

    @FormUrlEncoded
    @POST("index.php?option=com_donation&task=paymentfunctions.getPackages")
    Call<JsonObject> FetchPackages(@Field("usergroup")String usergroup);

    /**
     * The whole request travels in one field named username_userid_subjectid_requesttype, while
     * the version value rides in the query string of the path, not in the body. The three calls
     * below use the same field with different folder prefixes and tasks.
     */
    @FormUrlEncoded
    @POST("index.php?option=com_donation&task=contentfunctions.androidContentFetchNew&version=3.1.2")
    Call<JsonObject> ContentFetch(@Field("username_userid_subjectid_requesttype")String username_userid_subjectid_requesttype);

    @FormUrlEncoded
    @POST("jss/index.php?option=com_juniorsecondary&task=contents.androidContentFetch&version=3.1.2")
    Call<JsonObject> fetchJuniorSecondaryContent(@Field("username_userid_subjectid_requesttype")String username_userid_subjectid_requesttype);

    @FormUrlEncoded
    @POST("upri/index.php?option=com_upperprimary&task=upricontents.androidContentFetchNew&version=3.1.2")
    Call<JsonObject> fetchUPriContent(@Field("username_userid_subjectid_requesttype")String username_userid_subjectid_requesttype);

    @FormUrlEncoded
    @POST("lpri/index.php?option=com_lowerprimary&task=lpcontents.androidContentFetchNew&version=3.1.2")
    Call<JsonObject> fetchLPriContent(@Field("username_userid_subjectid_requesttype")String username_userid_subjectid_requesttype);

    /**
     * Here the key is "CheckoutRequestID", while the two Process calls below use
     * "CheckouRequestID"; each endpoint receives its key exactly as written, so they must not be
     * made to match.
     */
    @FormUrlEncoded
    @POST("index.php?option=com_donation&task=paymentfunctions.processSTKTransactionApp")
    Call<JsonObject> ProcessSTKDownload(@Field("MerchantRequestID")String MerchantRequestID, @Field("CheckoutRequestID")String CheckoutRequestID,@Field("usernameid")String usernameid,@Field("amount")String amount,@Field("filetitle")String filetitle);

    @FormUrlEncoded
    @POST("index.php?option=com_donation&task=paymentfunctions.processSTKSubscriptionApp")
    Call<JsonObject> ProcessSTKSubscription(@Field("MerchantRequestID")String MerchantRequestID, @Field("CheckouRequestID")String CheckouRequestID,@Field("username_userid")String username_userid);

    @FormUrlEncoded
    @POST("index.php?option=com_donation&task=paymentfunctions.processSTKBuyPoints")
    Call<JsonObject> ProcessSTKBuyPoints(@Field("MerchantRequestID")String MerchantRequestID, @Field("CheckouRequestID")String CheckouRequestID,@Field("username_userid")String username_userid,@Field("amount")String amount);

    /**
     * This call and the next each send a single id under different keys, "parentid" and "childid".
     */
    @FormUrlEncoded
    @POST("index.php?option=com_donation&task=donation.fetchAppInnerParentCategories")
    Call<JsonObject> FetchInnerCategories(@Field("parentid")String parentid);

    @FormUrlEncoded
    @POST("index.php?option=com_donation&task=donation.fetchAppChildrenCategories")
    Call<JsonObject> FetchChildrenCategories(@Field("childid")String childid);

    @GET("index.php?option=com_donation&task=donation.fetchAppParentCategories")
    Call<JsonObject> FetchDownloadCategories();

    @FormUrlEncoded
    @POST("index.php?option=com_donation&task=donation.fetchAppCategoryTopics")
    Call<JsonObject> FetchDownloadTopics(@Field("k2_category_id")String k2_category_id,@Field("directory_name")String directory_name);

    @FormUrlEncoded
    @POST("index.php?option=com_donation&task=userfunctions.getUserDataNewest")
    Call<JsonObject> GetUserData(@Field("usernameid")String usernameid);

    /**
     * The county is sent by name under "countyname"; this call and the next two share the
     * "schools/" prefix.
     */
    @FormUrlEncoded
    @POST("schools/index.php?option=com_schools&task=schools.fetchschool")
    Call<JsonObject> FetchSchoolData(@Field("countyname")String countyname);

    @FormUrlEncoded
    @POST("schools/index.php?option=com_schools&task=schools.getSchoolDetails")
    Call<JsonObject> GetSchoolDetails(@Field("schoolid")String schoolid);

    /**
     * Every key here starts with an underscore, unlike the AddSchool keys for the same kind of
     * data, and the parameter order differs too, so values must be passed in this method's own
     * order.
     */
    @FormUrlEncoded
    @POST("schools/index.php?option=com_schools&task=schools.editschool")
    Call<JsonObject> EditSchool(@Field("id")String id, @Field("_school_name")String _school_name, @Field("_streams")String _streams
            , @Field("_students_per_stream")String _students_per_stream, @Field("_teachers")String _teachers, @Field("_town")String _town,
                                @Field("_firstTerm")String _firstTerm, @Field("_secondTerm")String _secondTerm, @Field("_thirdTerm")String _thirdTerm,
                                @Field("_principal")String _principal, @Field("_motto")String _motto, @Field("_address")String _address, @Field("_county")String _county,
                                @Field("_level")String _level, @Field("_type")String _type, @Field("_category")String _category, @Field("_classification")String _classification,
                                @Field("_contact")String _contact);

    /**
     * Keys mix cases ("FirstTermFee", "Town", "motto"), and all values, fees and counts included,
     * are strings, so callers format numbers before calling.
     */
    @FormUrlEncoded
    @POST("schools/index.php?option=com_schools&task=schools.addschool")
    Call<JsonObject> AddSchool(@Field("usernameid")String usernameid, @Field("county")String county
            , @Field("school_name")String schoolname, @Field("streams")String streams, @Field("students_per_stream")String students_per_stream, @Field("teachers")String teachers,
            @Field("level")String level, @Field("type")String type, @Field("category")String category,
            @Field("classification")String classification, @Field("address")String address, @Field("contact")String contact,
            @Field("principal")String principal, @Field("FirstTermFee")String FirstTermFee,
            @Field("SecondTermFee")String SecondTermFee, @Field("ThirdTermFee")String ThirdTermFee,
            @Field("Town")String Town, @Field("motto")String motto);

    @FormUrlEncoded
    @POST("index.php?option=com_donation&task=userfunctions.forgotpassword")
    Call<JsonObject> ForgotPassword(@Field("resetemail")String resetemail);

    /**
     * The device token is sent with the user id so the server can tie the two.
     */
    @FormUrlEncoded
    @POST("index.php?option=com_donation&task=userfunctions.PostDeviceToken")
    Call<JsonObject> PostToken(@Field("usernameid")String usernameid, @Field("token")String token);

    @FormUrlEncoded
    @POST("index.php?option=com_donation&task=userfunctions.FetchUserNotifications")
    Call<JsonObject> getNotifications(@Field("usernameid")String usernameid);

    @FormUrlEncoded
    @POST("index.php?option=com_donation&task=userfunctions.updateNotificationStatus")
    Call<JsonObject> updateNotificationStatus(@Field("notificationID")String notificationID);

    @FormUrlEncoded
    @POST("index.php?option=com_donation&task=userfunctions.updateUserGroup")
    Call<JsonObject> UpdateUserGroup(@Field("usernameid")String usernameid,@Field("group")String group);

    /**
     * The order here is phone, amount, user, package; InitiateSTKBuyPoints below puts the user
     * before the amount, so copying arguments from one call to the other would swap those two
     * values.
     */
    @FormUrlEncoded
    @POST("index.php?option=com_donation&task=mpesastkpush.InitiateSTKSubscriberApp")
    Call<JsonObject> InitiateSTKSubscription(@Field("phonenumber")String phonenumber,@Field("Amount")String Amount,@Field("username_userid")String username_userid,@Field("packageid")String packageid);

    @FormUrlEncoded
    @POST("index.php?option=com_donation&task=mpesastkpush.InitiateFileDownloadApp")
    Call<JsonObject> InitiateSTKDownload(@Field("phonenumber")String phonenumber,@Field("Amount")String Amount,@Field("username_userid")String username_userid,@Field("filetitle")String filetitle);

    @FormUrlEncoded
    @POST("index.php?option=com_donation&task=mpesastkpush.InitiateSTKBuyPoints")
    Call<JsonObject> InitiateSTKBuyPoints(@Field("phonenumber")String phonenumber,@Field("username_userid")String username_userid,@Field("Amount")String Amount);

    @FormUrlEncoded
    @POST("index.php?option=com_donation&task=africastalking.sendcode")
    Call<JsonObject> SendCode(@Field("phone_number")String phone_number,@Field("usernameid")String usernameid);

    @FormUrlEncoded
    @POST("index.php?option=com_donation&task=userfunc.confirmphone")
    Call<JsonObject> ConfirmPhone(@Field("confirmcode")String confirmcode,@Field("usernameid")String usernameid);

    /**
     * Page number and item count are strings, so callers convert numbers; the path is a bare
     * script under "qa/" with no query string.
     */
    @FormUrlEncoded
    @POST("qa/questions.php")
    Call<JsonObject> getQuestions(@Field("categoryid")String categoryid, @Field("pagenumber")String pagenumber, @Field("itemcount")String itemcount);

    @FormUrlEncoded
    @POST("qa/searchquestion.php")
    Call<JsonObject> getSearchQuestions(@Field("keywords")String keywords);

    /**
     * Nine fields go out, the package details and each limit as a string, and none of them is
     * named as a user id.
     */
    @FormUrlEncoded
    @POST("index.php?option=com_donation&task=paymentfunctions.subscribeUserModified")
    Call<JsonObject> subscribeUserToPackage(@Field("postPackage")String postPackage,@Field("packagename")String packagename,@Field("usergroup")String usergroup,@Field("package_id")String package_id,
                                            @Field("items_limit")String items_limit, @Field("videos_limit")String videos_limit, @Field("pages_limit")String pages_limit,
                                            @Field("pdfs_limit")String pdfs_limit, @Field("questions_limit")String questions_limit);

    /**
     * The referrer's id and username are sent alongside the key "username_userid".
     */
    @FormUrlEncoded
    @POST("index.php?option=com_donation&task=paymentfunctions.awardInvitesPointsNew")
    Call<JsonObject> AwardInvitePoints(@Field("username_userid")String username_userid, @Field("referrer_id")String referrer_id,
                                           @Field("referrer_username")String referrer_username);

    /**
     * Only the user is sent.
     */
    @FormUrlEncoded
    @POST("index.php?option=com_donation&task=paymentfunctions.awardAdsPointsNew")
    Call<JsonObject> AwardAdPoints(@Field("username_userid")String username_userid);

}
