/*
 * Keeps the signed-in user's account details, subscription quotas, daily usage counters, a
 * countdown timer's state, notification counts and referral details in one private
 * SharedPreferences file, so screens can read them without a network call. Callers get the single
 * instance through getInstance. Setters each open an editor, write one or more keys and apply it.
 * Getters each read one key and fall back to a fixed default. userLogin fills the account and
 * package keys at sign-in, logout overwrites them with signed-out values, and resetDailyReadLimits
 * returns the usage counters and timer to their starting state.
 */
package com.melledor.www.melledor;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SharedPrefManager {

    /**
     * Name of the file that every read and write goes through. If this string changes, existing
     * installs see every key as absent and each getter returns its fallback.
     */
    private static final String SHARED_PREF_NAME = "mysharedpref12";
    /**
     * Written only by saveDeviceToken. logout leaves it in place, so the token survives a
     * sign-out.
     */
    private static final String TAG_TOKEN = "tagtoken";

    /**
     * Account keys written together by userLogin. KEY_USERNAME also decides the result of
     * isLoggedIn.
     */
    private static final String KEY_USER_ID = "userid";
    private static final String KEY_USERNAME = "username";
    private static final String KEY_USER_EMAIL = "useremail";
    private static final String KEY_USER_PHONE = "userphone";
    private static final String KEY_USER_NAMES = "usernames";

    /**
     * School and location keys. Their getters return null for strings and 0 for numbers when the
     * key is absent.
     */
    private static final String KEY_MEAN = "KCSE_Mean";
    private static final String KEY_COUNTY = "county";
    private static final String TOWN = "town";
    private static final String KEY_SCHOOL_ID = "school_id";
    private static final String SCHOOL_NAME = "school_name";
    private static final String NUMBER_OF_TEACHERS = "number_of_teachers";
    private static final String NUMBER_OF_STREAMS = "number_of_streams";
    private static final String STUDENTS_PER_STREAM = "students_per_stream";

    private static final String SCHOOL_LEVEL = "School_level";
    private static final String SCHOOL_TYPE = "School_type";
    private static final String SCHOOL_CATEGORY = "School_category";
    private static final String SCHOOL_CLASSIFICATION = "School_classification";
    private static final String SCHOOL_ADDRESS = "School_address";
    private static final String SCHOOL_PRINCIPAL = "School_principal";
    private static final String SCHOOL_MOTTO = "School_motto";
    private static final String FIRST_TERM_FEE = "First_term_fee";
    private static final String SECOND_TERM_FEE = "Second_term_fee";
    private static final String THIRD_TERM_FEE = "Third_term_fee";
    private static final String SCHOOL_CONTACT = "School_contact";

    /**
     * The two unread counts are plain integers replaced by their store methods. The read-general
     * entry is a single string stored as given.
     */
    private static final String KEY_UNREAD_NOTIFICATIONS = "unread_notifications";
    private static final String KEY_UNREAD_GEN_NOTIFICATIONS = "unread_gen_notifications";
    private static final String KEY_READ_GEN_NOTIFICATIONS = "read_general_notifications";
    private static final String KEY_PHONE_CONFIRM = "phone_confirm";
    private static final String KEY_ELIMU_POINTS = "elimupoints";
    private static final String SHARE_LINK = "sharelink";

    /**
     * Package and quota keys written together by userLogin. logout writes signed-out values that
     * match the getters' fallbacks.
     */
    private static final String KEY_SUBSCRIBED_PACKAGE = "subscribed_package";
    private static final String KEY_SUBSCRIBED_PACKAGE_ID = "subscribed_package_id";
    private static final String KEY_DOWNLOAD_AMOUNT = "download_amount";
    private static final String KEY_FULL_PDF_AMNT = "full_pdf_amount";
    private static final String KEY_PACKAGE_NAME = "package_name";
    private static final String KEY_VIDEOS_LIMIT = "no_of_videos";
    private static final String KEY_ITEMS_LIMIT = "no_of_items";
    private static final String KEY_QUESTIONS_LIMIT = "no_of_questions";
    private static final String KEY_SUBSCRIPTION_DATE_AND_TIME = "subscription_date_and_time";
    private static final String KEY_EXPIRY_DATE_AND_TIME = "expiry_date_and_time";
    private static final String KEY_USER_GROUP = "group";

    /**
     * Per-package download limits, read by getPagesDownloadsLimit and getPDFDownloadsLimit. They
     * are separate from the NUMBER_OF_DOWNLOADS_* usage counters below.
     */
    private static final String KEY_PAGES_DOWNLOADS = "pages_downloads";
    private static final String KEY_PDF_DOWNLOADS = "pdf_downloads";


    /**
     * Daily usage counters and the time of their last change. The stored strings, not the constant
     * names, identify the data on disk, so the strings must stay unchanged to keep existing
     * counts.
     */
    private static final String NUMBER_OF_READ_PAGES = "number_of_printed_pages";
    private static final String NUMBER_OF_READ_QUESTIONS = "number_of_read_questions";
    private static final String TIME_LIMIT_REACHED = "time_limit_reached";
    private static final String NUMBER_OF_DOWNLOADS_PAGES = "number_of_download_pages";
    private static final String NUMBER_OF_DOWNLOADS_PDFS = "number_of_download_pdfs";

    /**
     * Referral keys. logout does not touch them, so they outlive a sign-out.
     */
    private static final String REFERRER_INFO_POSTED = "referrer_posted";
    private static final String REFERRER_ID = "referrer_id";
    private static final String REFERRER_USERNAME = "referrer_username";

    /**
     * Countdown timer state, saved by storeTimerValues and zeroed by resetDailyReadLimits.
     */
    private static final String TIMER_RUNNING = "timerRunning";
    private static final String END_TIME = "endTime";
    private static final String MILLIS_LEFT = "millisLeft";
    private static final String NUMBER_OF_PASSWORD_RESETS = "number_of_password_resets";


    /**
     * Static, and only ever assigned the application context in the constructor. Every instance
     * method reads and writes the same file through it.
     */
    private static Context mCtx;
    /**
     * Created lazily by getInstance. After that, every caller shares this one object.
     */
    private static SharedPrefManager mInstance;

    private SharedPrefManager(Context context) {
        mCtx = context.getApplicationContext();
    }

    /**
     * Only the first caller's application context is kept, so no activity is held. Contexts passed
     * on later calls are ignored. Being synchronized stops two threads from each creating an
     * instance.
     */
    public static synchronized SharedPrefManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SharedPrefManager(context);
        }
        return mInstance;
    }

    /**
     * Writes all 22 account, subscription and quota values in one editor, so they are applied
     * together. Nothing is validated, and the method returns true whatever it receives. A null
     * string removes its key, so a null username leaves isLoggedIn false.
     */
    public boolean userLogin(int id, String username, String email, String phone,int phoneConfirm, String names,
                             int elimupoints, int subscribed_package, int schoolId,String subscription_date_and_time,
                             String expiry_date_and_time, int unread_notifications, int noOfItems,int noOfDownloads,
                             int pdfDownloads,int noOfQns,int noOfVideos, int group,int subscribedPackageId,String packageName,
                             int downloadAmount,int fullPdfAmount) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(KEY_USER_ID, id);
        editor.putString(KEY_USER_EMAIL, email);
        // isLoggedIn checks only this key, so the username stored here is what marks the user as
        // signed in.
        editor.putString(KEY_USERNAME, username);
        editor.putString(KEY_USER_PHONE, phone);
        editor.putInt(KEY_PHONE_CONFIRM, phoneConfirm);
        editor.putString(KEY_USER_NAMES, names);
        editor.putInt(KEY_ELIMU_POINTS, elimupoints);
        editor.putInt(KEY_SUBSCRIBED_PACKAGE,subscribed_package);
        editor.putInt(KEY_SCHOOL_ID,schoolId);
        editor.putString(KEY_SUBSCRIPTION_DATE_AND_TIME,subscription_date_and_time);
        editor.putString(KEY_EXPIRY_DATE_AND_TIME,expiry_date_and_time);
        editor.putInt(KEY_UNREAD_NOTIFICATIONS,unread_notifications);
        editor.putInt(KEY_ITEMS_LIMIT,noOfItems);
        // These two values are the package's download limits, not today's usage. The daily counts
        // live under NUMBER_OF_DOWNLOADS_PAGES and NUMBER_OF_DOWNLOADS_PDFS.
        editor.putInt(KEY_PAGES_DOWNLOADS,noOfDownloads);
        editor.putInt(KEY_PDF_DOWNLOADS,pdfDownloads);
        editor.putInt(KEY_QUESTIONS_LIMIT,noOfQns);
        editor.putInt(KEY_VIDEOS_LIMIT,noOfVideos);
        editor.putInt(KEY_USER_GROUP,group);
        editor.putInt(KEY_SUBSCRIBED_PACKAGE_ID,subscribedPackageId);
        editor.putString(KEY_PACKAGE_NAME,packageName);
        editor.putInt(KEY_DOWNLOAD_AMOUNT,downloadAmount);
        editor.putInt(KEY_FULL_PDF_AMNT,fullPdfAmount);
        // apply updates the in-memory values at once and writes to disk in the background. A
        // getter called right after sees the new values, but the returned true says nothing about
        // the disk write.
        editor.apply();
        return true;
    }


    /**
     * Always returns true. Passing null removes the key, so getDeviceToken then returns null.
     */
    public boolean saveDeviceToken(String token) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(TAG_TOKEN, token);
        editor.apply();
        return true;
    }

    /**
     * Returns null until saveDeviceToken has stored a non-null token.
     */
    public String getDeviceToken() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(TAG_TOKEN, null);
    }

    /**
     * Stores the caller's count plus one rather than adding to the stored value, so callers pass
     * in getNumberofReadPages(). For example, a stored 3 passed in becomes 4. It also stamps
     * TIME_LIMIT_REACHED with the current time, which getTimeLimitReached returns.
     */
    public boolean incrementReadPages(int numReadPages,int pdfReadPages) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // A new formatter is built on each call, so no SimpleDateFormat instance is shared between
        // threads. It uses the device's default locale and time zone, giving text such as 2-digit
        // months and a 24-hour clock.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        editor.putString(TIME_LIMIT_REACHED, f.format(new Date()));
        editor.putInt(NUMBER_OF_READ_PAGES,numReadPages+1);
        editor.apply();
        return true;
    }

    /**
     * Works like incrementReadPages: it stores the given count plus one and updates the timestamp.
     * With the fallback of 1 passed in, the first call stores 2.
     */
    public boolean incrementReadQuestions(int numReadQuestions) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        editor.putString(TIME_LIMIT_REACHED, f.format(new Date()));
        editor.putInt(NUMBER_OF_READ_QUESTIONS,numReadQuestions+1);
        editor.apply();
        return true;
    }

    /**
     * Stores the given page-download count plus one and updates the timestamp. After
     * resetDailyReadLimits the stored count is 0, so passing getNumberofDownloads() makes the
     * first call store 1.
     */
    public boolean downloadsCounter(int numDownloadedPages,int numDownloadedPdf ) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        editor.putString(TIME_LIMIT_REACHED, f.format(new Date()));
        editor.putInt(NUMBER_OF_DOWNLOADS_PAGES,numDownloadedPages+1);
        editor.apply();
        return true;
    }

    /**
     * Stores the given PDF download count plus one. Unlike the other three counters, it leaves
     * TIME_LIMIT_REACHED unchanged.
     */
    public boolean pdfDownloadsCounter(int pdfDownloads) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(NUMBER_OF_DOWNLOADS_PDFS,pdfDownloads+1);
        editor.apply();
        return true;
    }

    /**
     * Returns 1 when the key has never been written. After resetDailyReadLimits it returns 0 until
     * pdfDownloadsCounter runs.
     */
    public int getNumberofPDFDownloads() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(NUMBER_OF_DOWNLOADS_PDFS, 1);
    }

    /**
     * Returns 1 when the key has never been written. After resetDailyReadLimits it returns 0 until
     * downloadsCounter runs.
     */
    public int getNumberofDownloads() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(NUMBER_OF_DOWNLOADS_PAGES, 1);
    }

    /**
     * 30 is returned before userLogin stores a package value, and logout writes the same 30 back.
     */
    public int getDownloadAmount() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(KEY_DOWNLOAD_AMOUNT, 30);
    }
    /**
     * 150 is returned before userLogin stores a package value, and logout writes the same 150
     * back.
     */
    public int getFullPDFAmount() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(KEY_FULL_PDF_AMNT, 150);
    }

    /**
     * Both the never-written fallback and the value written by resetDailyReadLimits are 1, so read
     * counts start at 1 either way.
     */
    public int getNumberofReadPages() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(NUMBER_OF_READ_PAGES, 1);
    }

    /**
     * Returns 1 when unset or after a reset, matching getNumberofReadPages.
     */
    public int getNumberofReadQuestions() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(NUMBER_OF_READ_QUESTIONS, 1);
    }


    /**
     * 0 is returned both before userLogin and after logout, which writes 0.
     */
    public int getUserGroup() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(KEY_USER_GROUP, 0);
    }

    /**
     * Returns the formatted time of the last incrementReadPages, incrementReadQuestions or
     * downloadsCounter call. It is null if none has run since install or since the last
     * resetDailyReadLimits.
     */
    public String getTimeLimitReached() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(TIME_LIMIT_REACHED, null);
    }

    /**
     * Returns all daily usage to its starting state in one apply: both read counters to 1, both
     * download counters to 0, the timestamp removed and the timer stopped with zero times. Package
     * limits and account data are left as they are.
     */
    public boolean resetDailyReadLimits() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Putting a null string removes the key, which is why getTimeLimitReached returns null
        // afterwards.
        editor.putString(TIME_LIMIT_REACHED, null);
        editor.putInt(NUMBER_OF_READ_PAGES, 1);
        editor.putInt(NUMBER_OF_DOWNLOADS_PAGES, 0);
        editor.putInt(NUMBER_OF_DOWNLOADS_PDFS, 0);
        editor.putInt(NUMBER_OF_READ_QUESTIONS, 1);
        editor.putBoolean(TIMER_RUNNING,false);
        editor.putLong(END_TIME, 0L);
        editor.putLong(MILLIS_LEFT, 0L);
        editor.apply();
        return true;


    }

    /**
     * The stored long is boxed, so the result is never null. It is 0 when unset or after a reset.
     */
    public Long getMillisLeft() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(MILLIS_LEFT, 0L);
    }
    /**
     * Returns 0 when unset or after resetDailyReadLimits, the same as getMillisLeft.
     */
    public Long getEndtime() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(END_TIME, 0L);
    }
    /**
     * Returns false until storeTimerValues saves true, and false again after resetDailyReadLimits.
     */
    public boolean getTimerRunning() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(TIMER_RUNNING,false);
    }




    /**
     * All three arguments are unboxed for the editor. A null in any of them throws a
     * NullPointerException before apply runs, so none of the three values is stored.
     */
    public boolean storeTimerValues(Long millisLeft, Long endTime, Boolean timerRunning) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(MILLIS_LEFT, millisLeft);
        editor.putLong(END_TIME, endTime);
        editor.putBoolean(TIMER_RUNNING, timerRunning);
        editor.apply();
        return true;
    }

    //this method will check whether user is already logged in or not
    public boolean isLoggedIn() {
        // A login with a null username, or any logout, leaves this false even if other account
        // keys still hold values.
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_USERNAME, null) != null;
    }

    //this method will logout user
    public boolean logout() {
        // Overwrites the account, subscription and notification keys in one apply, and string keys
        // set to null are removed. Keys not written here keep their values, such as the device
        // token, referrer info, daily counters and timer.
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(KEY_USER_ID, 0);
        editor.putString(KEY_USER_EMAIL, null);
        editor.putString(KEY_USERNAME, null);
        editor.putString(KEY_USER_PHONE, null);
        editor.putString(KEY_USER_NAMES, null);
        editor.putInt(KEY_ELIMU_POINTS, 0);
        editor.putInt(KEY_SUBSCRIBED_PACKAGE,0);
        editor.putString(KEY_SUBSCRIPTION_DATE_AND_TIME,null);
        editor.putInt(KEY_SCHOOL_ID,0);
        editor.putString(KEY_READ_GEN_NOTIFICATIONS,null);
        editor.putInt(KEY_UNREAD_NOTIFICATIONS,0);
        editor.putInt(KEY_UNREAD_GEN_NOTIFICATIONS,0);
        // These signed-out values equal the getters' fallbacks: 5 items and 5 questions, 0 videos
        // and download limits, 30 and 150 for the two amounts.
        editor.putInt(KEY_ITEMS_LIMIT,5);
        editor.putInt(KEY_PAGES_DOWNLOADS,0);
        editor.putInt(KEY_PDF_DOWNLOADS,0);
        editor.putInt(KEY_QUESTIONS_LIMIT,5);
        editor.putInt(KEY_VIDEOS_LIMIT,0);
        editor.putInt(KEY_USER_GROUP,0);
        editor.putInt(KEY_SUBSCRIBED_PACKAGE_ID,0);
        editor.putString(KEY_PACKAGE_NAME,null);
        editor.putInt(KEY_DOWNLOAD_AMOUNT,30);
        editor.putInt(KEY_FULL_PDF_AMNT,150);
        editor.apply();
        return true;
    }


    /**
     * Returns 0 both before login and after logout.
     */
    public int getUserID() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(KEY_USER_ID, 0);
    }

    /**
     * Returns 0 when no package id has been stored, and logout also writes 0.
     */
    public int getSubscribedPackageID() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(KEY_SUBSCRIBED_PACKAGE_ID, 0);
    }

    public int getUnreadNotifications() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(KEY_UNREAD_NOTIFICATIONS, 0);
    }

    /**
     * Returns null when no one is signed in, the same check isLoggedIn relies on.
     */
    public String getUserName() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_USERNAME, null);
    }
    /**
     * Returns null before userLogin stores a name, and null again after logout removes it.
     */
    public String getPackageName() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_PACKAGE_NAME, null);
    }

    /**
     * Returns null when the key is absent, like each school string getter below.
     */
    public String getSchoolName() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(SCHOOL_NAME, null);
    }
    public String getCountyName() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_COUNTY, null);
    }

    /**
     * The school count getters here return 0 when their key is absent.
     */
    public int getNumberOfTeachers() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(NUMBER_OF_TEACHERS, 0);
    }
    public int getNumberOfStreams() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(NUMBER_OF_STREAMS, 0);
    }
    public int getStudentsPerStream() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(STUDENTS_PER_STREAM, 0);
    }


    /**
     * Stored by userLogin and reset to 0 by logout.
     */
    public int getSchoolID() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(KEY_SCHOOL_ID, 0);
    }

    public String getSchoolLevel() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(SCHOOL_LEVEL, null);
    }
    public String getSchoolType() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(SCHOOL_TYPE, null);
    }
    public String getSchoolCategory() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(SCHOOL_CATEGORY, null);
    }
    public String getSchoolClassification() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(SCHOOL_CLASSIFICATION, null);
    }

    public String getSchoolAddress() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(SCHOOL_ADDRESS, null);
    }
    public String getSchoolPrincipal() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(SCHOOL_PRINCIPAL, null);
    }
    public String getSchoolMotto() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(SCHOOL_MOTTO, null);
    }
    public String getTown() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(TOWN, null);
    }
    /**
     * Each term fee is an int that falls back to 0 when absent.
     */
    public int getFirstTermFee() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(FIRST_TERM_FEE, 0);
    }
    public int getSecondTermFee() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(SECOND_TERM_FEE, 0);
    }
    public int getThirdTermFee() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(THIRD_TERM_FEE, 0);
    }
    public String getSchoolContact() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(SCHOOL_CONTACT, null);
    }

    /**
     * Joins username and id with a colon: username reader with id 7 gives reader:7. When signed
     * out, string concatenation turns the null username into the text null, giving null:0, so the
     * result is never null.
     */
    public String getUserNameID() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_USERNAME, null) +":"+ sharedPreferences.getInt(KEY_USER_ID, 0);
    }

    public String getNames() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_USER_NAMES, null);
    }

    public String getUserEmail() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_USER_EMAIL, null);
    }

    public String getUserPhone() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_USER_PHONE, null);
    }

    /**
     * Returns 0 when absent. logout does not rewrite this key.
     */
    public int getPhoneConfirmation() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(KEY_PHONE_CONFIRM, 0);
    }

    /**
     * Replaces the stored points with the given value rather than adding to them.
     */
    public boolean storeElimuPoints(int elimuPoints) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(KEY_ELIMU_POINTS,elimuPoints);
        editor.apply();
        return true;
    }

    /**
     * Stores the string as given, and null removes the key. logout also removes it.
     */
    public boolean storeReadGenNotifications(String notifications_read) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_READ_GEN_NOTIFICATIONS,notifications_read);
        editor.apply();
        return true;
    }
    /**
     * Replaces the stored count. logout sets it back to 0.
     */
    public boolean storeUnReadGenNotifications(int unread_gen_notifications) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(KEY_UNREAD_GEN_NOTIFICATIONS,unread_gen_notifications);
        editor.apply();
        return true;
    }

    /**
     * Replaces the count that userLogin first stored. logout sets it to 0.
     */
    public boolean storeUnreadNotificattions(int unreadNotifications) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(KEY_UNREAD_NOTIFICATIONS,unreadNotifications);
        editor.apply();
        return true;
    }
    public int getElimuPoints() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(KEY_ELIMU_POINTS, 0);
    }
    /**
     * Returns 0 until storeUnReadGenNotifications writes a value.
     */
    public int getUnreadGeneralNotifications() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(KEY_UNREAD_GEN_NOTIFICATIONS, 0);
    }

    /**
     * Returns null until storeReadGenNotifications saves a non-null string.
     */
    public String getReadGenNotifications() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_READ_GEN_NOTIFICATIONS, null);
    }

    public int getVideosLimit() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(KEY_VIDEOS_LIMIT,0);
    }
    /**
     * 5 is returned before login, and logout writes 5 back.
     */
    public int getItemsLimit() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(KEY_ITEMS_LIMIT,5);
    }

    /**
     * Returns the package's PDF download limit stored by userLogin from pdfDownloads, not the
     * daily count kept by pdfDownloadsCounter.
     */
    public int getPDFDownloadsLimit() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(KEY_PDF_DOWNLOADS,0);
    }

    /**
     * Returns the package's page download limit stored by userLogin from noOfDownloads, not the
     * daily count kept by downloadsCounter.
     */
    public int getPagesDownloadsLimit() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(KEY_PAGES_DOWNLOADS,0);
    }
    /**
     * 5 is returned before login, and logout writes 5 back.
     */
    public int getQuestionsLimit() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(KEY_QUESTIONS_LIMIT,5);
    }

    public int getSubscribedPackage() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(KEY_SUBSCRIBED_PACKAGE,0);
    }
    /**
     * Returns the string exactly as userLogin stored it. Nothing here parses it.
     */
    public String getSubscriptionDateandTime() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_SUBSCRIPTION_DATE_AND_TIME,null);
    }
    /**
     * Returns the string exactly as userLogin stored it, or null if it was never set.
     */
    public String getExpiryDateandTime() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_EXPIRY_DATE_AND_TIME,null);
    }

    /**
     * Leaves REFERRER_INFO_POSTED unchanged, so storing new referrer details does not reset the
     * posted flag.
     */
    public boolean storeReferrerInfo(int referrerId, String referrerUsername) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(REFERRER_ID,referrerId);
        editor.putString(REFERRER_USERNAME,referrerUsername);
        editor.apply();
        return true;
    }

    /**
     * Sets the id to 0 and removes the username, so the getters return their fallbacks. The posted
     * flag is kept.
     */
    public boolean clearReferrerInfo() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(REFERRER_ID,0);
        editor.putString(REFERRER_USERNAME,null);
        editor.apply();
        return true;
    }

    /**
     * Once set to 1 it stays 1, because neither clearReferrerInfo nor logout writes this key.
     */
    public boolean setReferrerInfoPosted() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(REFERRER_INFO_POSTED,1);
        editor.apply();
        return true;
    }
    /**
     * Returns 0 until setReferrerInfoPosted has run.
     */
    public int getReferrerInfoPosted() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(REFERRER_INFO_POSTED, 0);
    }
    /**
     * Returns 0 when unset or after clearReferrerInfo.
     */
    public int getReferrerID() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(REFERRER_ID,0);
    }

    /**
     * Returns null when unset or after clearReferrerInfo.
     */
    public String getReferrerUsername() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(REFERRER_USERNAME,null);
    }
}
