/*
 * Keeps the app's local state in the single private SharedPreferences file named "ZAIK AR": the
 * member's login and profile fields, institute details, the discussion, task, test and attendance
 * item the user has open, badge counts, and several cached lists. Each value has a static save/get
 * pair that goes through getPreferanse. Setters write one key and call commit(), and getters fall
 * back to "", 0 or false when the key is absent. List values are serialized to a JSON string with
 * Gson and rebuilt as ArrayLists. logout() clears the whole file at once. Every call dereferences
 * DUMRMaster.applicationContext, so that static must be set before any method here runs.
 */
package app.melsavik.com.zaik_ar.helper;

import android.content.Context;
import android.content.SharedPreferences;

import app.melsavik.com.zaik_ar.DUMRMaster;
import app.melsavik.com.zaik_ar.model.ModelCourses;
import app.melsavik.com.zaik_ar.model.ModelDiscussion;
import app.melsavik.com.zaik_ar.model.ModelMembers;
import app.melsavik.com.zaik_ar.model.ModelQuestions;
import app.melsavik.com.zaik_ar.model.ModelTrueFalse;
import app.melsavik.com.zaik_ar.utils.Constants;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Static-only store: it has no fields and no instance state, and every value lives in the shared
 * preference file. Each key string appears twice, once in the setter and once in its getter, so
 * renaming a key means changing both. It also means values already saved on a device under the old
 * name stop being read.
 */
public class DUMRPreferences implements Constants
{
    /**
     * Opens the "ZAIK AR" file in private mode from DUMRMaster.applicationContext. Android hands
     * back the same SharedPreferences instance for the same name within a process. Because of
     * that, every accessor below reads and writes one shared in-memory map, and a value committed
     * by one method is seen right away by any other method.
     */
    public static SharedPreferences getPreferanse(Context activity) {
        // The file name must match the literal used in logout(). Otherwise logout would clear a
        // different file and leave these values in place.
        SharedPreferences prefs = DUMRMaster.applicationContext.getSharedPreferences(
                "ZAIK AR",Context.MODE_PRIVATE);
        return prefs;
    }
    /**
     * Stores the member type as free text, and nothing here checks it against any fixed set of
     * values. Passing null removes the key under SharedPreferences rules, so getMemberType then
     * returns "".
     */
    public static void saveMemberType(String memberType)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("member_type",memberType);
        // commit() writes to disk synchronously and blocks the calling thread until the write
        // finishes. A value saved here is therefore persisted before the next line of the caller
        // runs. This pattern is repeated by every setter in the class.
        editor.commit();
    }
    /**
     * Returns "" both when nothing was saved and after logout(). Callers cannot tell an empty
     * value that was deliberately saved from a missing one.
     */
    public static String getMemberType()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("member_type","");
    }

    /**
     * Keeps the Firebase id under the key "id_value", not under a key that matches the method
     * name.
     */
    public static void setFirebaseId(String idValue)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("id_value",idValue);
        editor.commit();
    }
    public static String getFirebaseId()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("id_value","");
    }

    /**
     * Holds the intro-session flag as a string rather than a boolean. Absent means "", so callers
     * compare the text against whatever value they chose to save. logout() also clears this key,
     * which means an intro marker does not survive a logout.
     */
    public static void saveIntroSession(String introValue)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("intro_session_value",introValue);
        editor.commit();
    }
    public static String getIntroSession()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("intro_session_value","");
    }
    /**
     * Session marker stored as text under "session_value". Like every key here, it is removed by
     * logout().
     */
    public static void saveSession(String session)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("session_value",session);
        editor.commit();
    }
    public static String getSession()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("session_value","");
    }
    /**
     * The getter for this key is named getEmail, not getEmailId. The key "email_value" is what
     * ties the two together.
     */
    public static void saveEmailId(String emailValue)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("email_value",emailValue);
        editor.commit();
    }
    public static String getEmail()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("email_value","");
    }

    /**
     * Stores the password string as given under "password_value". The getter returns it unchanged,
     * or "" when absent.
     */
    public static void saveEmailPassword(String passwordValue)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("password_value",passwordValue);
        editor.commit();
    }
    public static String getEmailPassword()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("password_value","");
    }



    /**
     * Login status is kept as a string, not a boolean. A never-logged-in or logged-out state reads
     * as "", and any other meaning depends on the exact text callers save.
     */
    public static void saveLoginStatus(String loginValue)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("login_value",loginValue);
        editor.commit();
    }
    public static String getLoginStatus()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("login_value","");
    }


    /**
     * The "server" counts are kept under keys that are separate from the plain counts further
     * down. For example, saving 12 here leaves getDiscussionCount unchanged. Nothing in this class
     * compares the two groups or copies one into the other; callers do any such comparison.
     */
    public static void saveServerDiscussionCount(int count)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putInt("discussion_server_count",count);
        editor.commit();
    }
    /**
     * Returns 0 when the key is missing, so "never fetched" and a real count of zero read the
     * same.
     */
    public static int getServerDiscussionCount()
    {
        return getPreferanse(DUMRMaster.applicationContext).getInt("discussion_server_count",0);
    }


    /**
     * Server-side post count under "post_server_count", with the same default-0 behaviour as the
     * discussion count.
     */
    public static void saveServerPostCount(int countPost)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putInt("post_server_count",countPost);
        editor.commit();
    }
    public static int getServerPostCount()
    {
        return getPreferanse(DUMRMaster.applicationContext).getInt("post_server_count",0);
    }



    /**
     * Server-side message count. There is no local message-count pair in this class to set beside
     * it.
     */
    public static void saveServerMessageCount(int countMsg)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putInt("message_server_count",countMsg);
        editor.commit();
    }
    public static int getServerMessageCount()
    {
        return getPreferanse(DUMRMaster.applicationContext).getInt("message_server_count",0);
    }

    /**
     * Server-side assignment count under "assignment_server_count". Its local counterpart uses the
     * shorter key "assign_count".
     */
    public static void saveServerAssignmentCount(int count)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putInt("assignment_server_count",count);
        editor.commit();
    }
    public static int getServerAssignmentCount()
    {
        return getPreferanse(DUMRMaster.applicationContext).getInt("assignment_server_count",0);
    }
    /**
     * Server-side notification count. It is paired by name with saveNotificationCount below, but
     * each is stored independently.
     */
    public static void saveServerNotificationCount(int countNotification)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putInt("notification_server_count",countNotification);
        editor.commit();
    }
    public static int getServerNotificationCount()
    {
        return getPreferanse(DUMRMaster.applicationContext).getInt("notification_server_count",0);
    }



    /**
     * Local counts stored alongside the server ones. A caller that, for example, saved a server
     * count of 12 and a local count of 9 would derive 12 - 9 = 3 unseen items itself; no such
     * arithmetic happens in this class.
     */
    public static void saveDiscussionCount(int countDCT)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putInt("discussion_count",countDCT);
        editor.commit();
    }
    public static int getDiscussionCount()
    {
        return getPreferanse(DUMRMaster.applicationContext).getInt("discussion_count",0);
    }


    public static void savePostCount(int countPost)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putInt("post_count",countPost);
        editor.commit();
    }
    public static int getPostCount()
    {
        return getPreferanse(DUMRMaster.applicationContext).getInt("post_count",0);
    }



    /**
     * Local assignment count under the key "assign_count", which does not follow the "_count"
     * naming of its siblings.
     */
    public static void saveAssignmentCount(int assignCount)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putInt("assign_count",assignCount);
        editor.commit();
    }
    public static int getAssignmentCount()
    {
        return getPreferanse(DUMRMaster.applicationContext).getInt("assign_count",0);
    }


    /**
     * Local notification count, defaulting to 0 when absent.
     */
    public static void saveNotificationCount(int notificationCount)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putInt("notification_count",notificationCount);
        editor.commit();
    }
    public static int getNotificationCount()
    {
        return getPreferanse(DUMRMaster.applicationContext).getInt("notification_count",0);
    }

    /**
     * Stored as a real boolean. getFeeStatus returns false when the key is absent, so an unknown
     * status reads the same as false.
     */
    public static void saveFeeStatus(boolean feeStatus)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putBoolean("fee_status",feeStatus);
        editor.commit();
    }
    public static boolean getFeeStatus()
    {
        return getPreferanse(DUMRMaster.applicationContext).getBoolean("fee_status",false);
    }

    /**
     * Keeps the next fee date as an opaque string. It is not parsed or validated here, and it
     * reads as "" when unset.
     */
    public static void saveFeeNextDate(String nxtDate)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("fee_nxt_date",nxtDate);
        editor.commit();
    }
    public static String getFeeNextDate()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("fee_nxt_date","");
    }



    /**
     * Start of the member profile fields. Each one is a plain string under its own key, returns ""
     * when absent, and is written with a separate commit. Saving a full profile therefore performs
     * one disk write per field.
     */
    public static void saveUserName(String userNameValue)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("user_name_value",userNameValue);
        editor.commit();
    }
    public static String getUserName()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("user_name_value","");
    }
    /**
     * Stores the user's image reference as a string exactly as passed in. No download or decoding
     * happens here.
     */
    public static void saveUserImage(String userImage)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("user_image_value",userImage);
        editor.commit();
    }
    public static String getUserImage()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("user_image_value","");
    }
    /**
     * Date of birth kept as free text under "user_dob". No date format is enforced.
     */
    public static void saveDob(String userDob)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("user_dob",userDob);
        editor.commit();
    }
    public static String getDob()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("user_dob","");
    }

    /**
     * Copies the argument into a local variable and stores it under "user_api_key". The stored
     * value is identical to the argument.
     */
    public static void saveApiKey(String type)
    {
        String userApiKey=type;
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("user_api_key",userApiKey);
        editor.commit();
    }
    /**
     * Returns "" when no key was saved or after logout(). Callers building requests with it should
     * treat "" as missing.
     */
    public static String getApiKey()
    {
        String userApiKey=getPreferanse(DUMRMaster.applicationContext).getString("user_api_key","");
        return  userApiKey;
    }

    /**
     * Despite the method name, the value is kept under the key "user_validating_date". The getter
     * reads back that same key.
     */
    public static void saveSubscribedDate(String type)
    {
        String userValidatingDate=type;
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("user_validating_date",userValidatingDate);
        editor.commit();
    }
    public static String getSubscribedDate()
    {
        String userValidatingDate=getPreferanse(DUMRMaster.applicationContext).getString("user_validating_date","");
        return  userValidatingDate;
    }
    /**
     * Phone number stored as a string, so leading zeros or a "+" prefix are kept exactly as given.
     */
    public static void savePhone(String userPhone)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("user_phone",userPhone);
        editor.commit();
    }
    public static String getPhone()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("user_phone","");
    }
    /**
     * The user's class, as free text under "user_class".
     */
    public static void saveUserClass(String userClass)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("user_class",userClass);
        editor.commit();
    }
    public static String getUserClass()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("user_class","");
    }

    /**
     * Gender is stored as text under "user_gender". No set of allowed values is checked here.
     */
    public static void saveGender(String userGender)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("user_gender",userGender);
        editor.commit();
    }
    public static String getGender()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("user_gender","");
    }
    /**
     * City and the state below are stored under separate keys from the institute's city and state
     * further down, so the two sets never overwrite each other.
     */
    public static void saveCity(String userCity)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("user_city",userCity);
        editor.commit();
    }
    public static String getCity()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("user_city","");
    }
    public static void saveState(String userState)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("user_state",userState);
        editor.commit();
    }
    public static String getState()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("user_state","");
    }
    /**
     * Referral id is stored under the short key "ref_id".
     */
    public static void saveReferalId(String usereferalId)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("ref_id",usereferalId);
        editor.commit();
    }
    public static String getReferalId()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("ref_id","");
    }
    /**
     * Father's name, stored under "user_father".
     */
    public static void saveFatherName(String userFather)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("user_father",userFather);
        editor.commit();
    }
    public static String getFatherName()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("user_father","");
    }
    /**
     * Category text is stored under "user_category". The category id from saveTeacherCategoryId
     * goes under the related but separate key "user_category_id".
     */
    public static void saveUserCategory(String userCategory)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("user_category",userCategory);
        editor.commit();
    }
    public static String getUserCategory()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("user_category","");
    }
    /**
     * Stored under "user_category_id", not a teacher-specific key. The name and the key differ, so
     * both the setter and the getter must keep this key.
     */
    public static void saveTeacherCategoryId(String userCategoryId)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("user_category_id",userCategoryId);
        editor.commit();
    }
    public static String getTeacherCategoryId()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("user_category_id","");
    }
    /**
     * Nationality as text under "user_nationality".
     */
    public static void saveUserNationality(String nationality)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("user_nationality",nationality);
        editor.commit();
    }
    public static String getUserNationality()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("user_nationality","");
    }
    /**
     * Teacher qualification text. The qualification document reference is kept separately under
     * "qualification_doc".
     */
    public static void saveTeacherQualification(String teacherQualification)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("teacher_qualification",teacherQualification);
        editor.commit();
    }
    public static String getTeacherQualification()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("teacher_qualification","");
    }
    /**
     * Teacher subject, stored as a single string under "teacher_subject".
     */
    public static void saveTeacherSubject(String subject)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("teacher_subject",subject);
        editor.commit();
    }
    public static String getTeacherSubject()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("teacher_subject","");
    }
    /**
     * Social profile ids (Facebook, Twitter, LinkedIn, Skype) are each kept as separate strings
     * under their own "_id" keys.
     */
    public static void saveFacebookId(String facebook)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("facebook_id",facebook);
        editor.commit();
    }
    public static String getFacebookId()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("facebook_id","");
    }
    public static void saveTwitterId(String twitter)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("twitter_id",twitter);
        editor.commit();
    }
    public static String getTwitterId()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("twitter_id","");
    }
    public static void saveLinkedinId(String linkedin)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("linkedin_id",linkedin);
        editor.commit();
    }
    public static String getLinkedinId()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("linkedin_id","");
    }
    public static void saveSkypeId(String skype)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("skype_id",skype);
        editor.commit();
    }
    public static String getSkypeId()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("skype_id","");
    }
    /**
     * Document references are stored as strings under "doc_id" and "qualification_doc". Whatever
     * they point to is not fetched or checked here.
     */
    public static void saveIdDocument(String idDoc)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("doc_id",idDoc);
        editor.commit();
    }
    public static String getIdDocument()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("doc_id","");
    }
    public static void saveQualificationDoc(String q_doc)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("qualification_doc",q_doc);
        editor.commit();
    }
    public static String getQualificationDoc()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("qualification_doc","");
    }
    /**
     * Branch id under "branch_id". The test flow keeps its own branch under "test_branch" via
     * setTestBranchId, so setting one does not change the other.
     */
    public static void saveBranchId(String branch)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("branch_id",branch);
        editor.commit();
    }
    public static String getBranchId()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("branch_id","");
    }
    /**
     * Serializes the whole list to one JSON array string under "member_student_list". Each save
     * replaces the previous list completely; there is no merge. For example, saving two members
     * stores a two-element array, and saving an empty list stores "[]".
     */
    public static void saveStudentMemberList(ArrayList<ModelMembers> members) {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        Gson gson = new Gson();
        // Gson writes the list as a JSON array of the ModelMembers fields. The getters rely on
        // this array shape when they read it back as ModelMembers[].
        String json = gson.toJson(members);
        editor.putString("member_student_list", json);
        editor.commit();
    }
    /**
     * Teacher list goes under its own key, "member_teacher_list", so saving students never
     * overwrites teachers or the other way round.
     */
    public static void saveTeacherMemberList(ArrayList<ModelMembers> members) {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        Gson gson = new Gson();
        String json = gson.toJson(members);
        editor.putString("member_teacher_list", json);
        editor.commit();
    }
    /**
     * Returns null when no list was ever saved or after logout(). A saved empty list comes back as
     * an empty ArrayList instead. Callers can use this to tell "not cached" (null) from "cached
     * with no members" (size 0).
     */
    public static ArrayList<ModelMembers> getTeacherMemberList() {
        ArrayList<ModelMembers> members = null;
        SharedPreferences settings = getPreferanse(DUMRMaster.applicationContext);
        // The contains check is what produces the null result for a missing key. Without it,
        // getString would return null and the parsing below would have nothing to work on.
        if (settings.contains("member_teacher_list")) {
            String json = settings.getString("member_teacher_list", null);
            Gson gson = new Gson();
            // Parsing into ModelMembers[].class gives Gson the element type directly. Reading into
            // a raw list class would leave the elements as generic maps instead of ModelMembers.
            ModelMembers[] items = gson.fromJson(json,
                    ModelMembers[].class);
            // Arrays.asList returns a fixed-size view over the array. Copying it into a new
            // ArrayList gives callers a list they can add to and remove from.
            members = new ArrayList<>(Arrays.asList(items));
        }
        return members;
    }

    /**
     * Same read path as getTeacherMemberList but for "member_student_list": null when never saved,
     * otherwise a fresh, modifiable ArrayList built from the stored JSON array.
     */
    public static ArrayList<ModelMembers> getStudentMemberList() {
        ArrayList<ModelMembers> members = null;
        SharedPreferences settings = getPreferanse(DUMRMaster.applicationContext);
        if (settings.contains("member_student_list")) {
            String json = settings.getString("member_student_list", null);
            Gson gson = new Gson();
            ModelMembers[] items = gson.fromJson(json,
                    ModelMembers[].class);
            members = new ArrayList<>(Arrays.asList(items));
        }
        return members;
    }
    /**
     * Keeps the identifier of the last opened chat as plain text. It is overwritten by each save
     * and reads as "" when unset.
     */
    public static void saveLastChat(String room)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("save_last_chat",room);
        editor.commit();
    }
    public static String getLastChat()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("save_last_chat","");
    }
    /**
     * Receiver email for the current chat, under "save_reciever_email". It is separate from the
     * user's own "email_value".
     */
    public static void saveRecieverEmail(String email)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("save_reciever_email",email);
        editor.commit();
    }
    public static String getRecieverEmail()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("save_reciever_email","");
    }

    /**
     * Sender image reference, stored as a plain string.
     */
    public static void saveSenderImage(String image)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("sender_image",image);
        editor.commit();
    }
    public static String getSenderImage()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("sender_image","");
    }



    /**
     * Recent chats are stored as one caller-built string, not through Gson. Whatever format the
     * caller used is returned unchanged, and "" means nothing has been saved.
     */
    public static void saveRecentChats(String chats)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("save_recent_chats",chats);
        editor.commit();
    }
    public static String getRecentChats()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("save_recent_chats","");
    }
    /**
     * Courses are kept as a raw string under "all_courses". The typed ModelCourses list saved by
     * saveTagsList sits under the separate key "tags_list".
     */
    public static void saveCourses(String courses)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("all_courses",courses);
        editor.commit();
    }
    public static String getCourses()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("all_courses","");
    }

    /**
     * Replaces the whole cached discussion list with a JSON array under "discussion_list". Saving
     * after adding one item means rewriting the entire list.
     */
    public static void saveDiscussionList(ArrayList<ModelDiscussion> discussions) {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        Gson gson = new Gson();
        String json = gson.toJson(discussions);
        editor.putString("discussion_list", json);
        editor.commit();
    }
    /**
     * Returns null when the list was never saved. Otherwise it returns a new modifiable ArrayList
     * of ModelDiscussion parsed from the stored array; for example, three saved discussions come
     * back as a list of size 3.
     */
    public static ArrayList<ModelDiscussion> getDiscussionList() {
        ArrayList<ModelDiscussion> discussions = null;
        SharedPreferences settings = getPreferanse(DUMRMaster.applicationContext);
        if (settings.contains("discussion_list")) {
            String json = settings.getString("discussion_list", null);
            Gson gson = new Gson();
            ModelDiscussion[] items = gson.fromJson(json,
                    ModelDiscussion[].class);
            discussions = new ArrayList<>(Arrays.asList(items));
        }
        return discussions;
    }

    /**
     * Tags are stored as ModelCourses objects, so the saved JSON has the course model's shape.
     * getTagsList must read it back with that same type.
     */
    public static void saveTagsList(ArrayList<ModelCourses> tags) {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        Gson gson = new Gson();
        String json = gson.toJson(tags);
        editor.putString("tags_list", json);
        editor.commit();
    }
    /**
     * Null when "tags_list" is absent. Otherwise it parses the stored array as ModelCourses[] and
     * copies it into a growable ArrayList.
     */
    public static ArrayList<ModelCourses> getTagsList() {
        ArrayList<ModelCourses> tags = null;
        SharedPreferences settings = getPreferanse(DUMRMaster.applicationContext);
        if (settings.contains("tags_list")) {
            String json = settings.getString("tags_list", null);
            Gson gson = new Gson();
            ModelCourses[] items = gson.fromJson(json,
                    ModelCourses[].class);
            tags = new ArrayList<>(Arrays.asList(items));
        }
        return tags;
    }

    /**
     * Start of the fields for one selected discussion: id, name, time, image, title, email, media
     * ids, anonymous flag, views, comments, content and tag. Each is a separate key with its own
     * commit. A reader running between two of these saves can see the new id next to an older
     * title, for example.
     */
    public static void saveDiscussionId(String discussion_id)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("discussion_id",discussion_id);
        editor.commit();
    }
    public static String getDiscussionId()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("discussion_id","");
    }

    /**
     * Discussion name under "discussion_name". It defaults to "" like the other discussion fields.
     */
    public static void saveDiscussionName(String discussion_name)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("discussion_name",discussion_name);
        editor.commit();
    }
    public static String getDiscussionName()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("discussion_name","");
    }


    /**
     * Time is stored as text exactly as given. No parsing or time-zone handling happens here.
     */
    public static void saveDiscussionTime(String discussion_time)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("discussion_time",discussion_time);
        editor.commit();
    }
    public static String getDiscussionTime()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("discussion_time","");
    }

    /**
     * Profile image of the discussion's poster, under "discussion_pro_img".
     */
    public static void saveDiscussionProfileImg(String discussion_pro_img)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("discussion_pro_img",discussion_pro_img);
        editor.commit();
    }
    public static String getDiscussionProfileImg()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("discussion_pro_img","");
    }

    /**
     * Discussion title under "discussion_title".
     */
    public static void saveDiscussionTitle(String discussion_title)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("discussion_title",discussion_title);
        editor.commit();
    }
    public static String getDiscussionTitle()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("discussion_title","");
    }

    /**
     * Email linked to the selected discussion. It is separate from the user's own email key.
     */
    public static void saveDiscussionEmail(String discussion_email)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("discussion_email",discussion_email);
        editor.commit();
    }
    public static String getDiscussionEmail()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("discussion_email","");
    }


    /**
     * Media ids are kept here as one string. The list form of the discussion media is stored
     * separately under "media_list" by saveDiscussionMedias.
     */
    public static void saveDiscussionMediaIds(String discussion_media_ids)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("discussion_media_ids",discussion_media_ids);
        editor.commit();
    }
    public static String getDiscussionMediaIds()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("discussion_media_ids","");
    }

    /**
     * The anonymous flag is kept as text rather than a boolean, so getDiscussionAnoynamus returns
     * "" when unset and callers compare the exact saved text.
     */
    public static void saveDiscussionAnoynamus(String discussion_anoynamus)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("discussion_anoynamus",discussion_anoynamus);
        editor.commit();
    }
    public static String getDiscussionAnoynamus()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("discussion_anoynamus","");
    }

    /**
     * Views and comment totals are stored as strings, so any arithmetic on them needs parsing by
     * the caller. Their default is "", not 0.
     */
    public static void saveDiscussionTotalViews(String discussion_total_views)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("discussion_total_views",discussion_total_views);
        editor.commit();
    }
    public static String getDiscussionTotalViews()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("discussion_total_views","");
    }


    /**
     * Comment total under "discussion_total_comnt". Like the views total, it is a string.
     */
    public static void saveDiscussionTotalComnt(String discussion_total_comnt)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("discussion_total_comnt",discussion_total_comnt);
        editor.commit();
    }
    public static String getDiscussionTotalComnt()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("discussion_total_comnt","");
    }

    /**
     * Content is written under "discussion_content". The matching getter is spelled
     * getDiscussionCotent, and the key is the link between them.
     */
    public static void saveDiscussionContent(String discussion_content)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("discussion_content",discussion_content);
        editor.commit();
    }
    public static String getDiscussionCotent()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("discussion_content","");
    }

    /**
     * A single tag string for the selected discussion. It is separate from the general "save_tag"
     * value set by saveTag.
     */
    public static void saveDiscussionTag(String discussion_tag)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("discussion_tag",discussion_tag);
        editor.commit();
    }
    public static String getDiscussionTag()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("discussion_tag","");
    }

    /**
     * Unique id under "unique_id". It is cleared by logout() like every other key.
     */
    public static void setUniqueId(String u_id)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("unique_id",u_id);
        editor.commit();
    }
    public static String getUniqueId()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("unique_id","");
    }
    /**
     * General tag value under "save_tag". It does not interact with "discussion_tag" or
     * "tags_list".
     */
    public static void saveTag(String tag)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("save_tag",tag);
        editor.commit();
    }
    public static String getTag()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("save_tag","");
    }
    /**
     * Stores the media strings as a JSON string array under "media_list". An empty list is stored
     * as "[]".
     */
    public static void saveDiscussionMedias(ArrayList<String> medias) {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        Gson gson = new Gson();
        String json = gson.toJson(medias);
        editor.putString("media_list", json);
        editor.commit();
    }
    /**
     * Null when "media_list" was never saved. Otherwise it returns a new modifiable ArrayList of
     * the stored strings, in their saved order.
     */
    public static ArrayList<String> getDiscussionMedias() {
        ArrayList<String> medias = null;
        SharedPreferences settings = getPreferanse(DUMRMaster.applicationContext);
        if (settings.contains("media_list")) {
            String json = settings.getString("media_list", null);
            Gson gson = new Gson();
            // Parsing into String[].class keeps each element a String rather than a generic JSON
            // value.
            String[] items = gson.fromJson(json,
                    String[].class);
            medias = new ArrayList<>(Arrays.asList(items));
        }
        return medias;
    }

    /**
     * Start of the institute details. Each is a free-text string under an "institute_" key, reads
     * as "" when absent, and is kept apart from the user's own city, state and email keys.
     */
    public static void saveInstituteName(String name)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("institute_name",name);
        editor.commit();
    }
    public static String getInstituteName()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("institute_name","");
    }
    /**
     * Institute address as one free-text string.
     */
    public static void saveInstituteAddress(String address)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("institute_address",address);
        editor.commit();
    }
    public static String getInstituteAddress()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("institute_address","");
    }

    /**
     * Institute description text, stored without length limits or formatting.
     */
    public static void saveInstituteAbout(String about)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("institute_about",about);
        editor.commit();
    }
    public static String getInstituteAbout()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("institute_about","");
    }
    /**
     * Institute mobile number as text, so prefixes and leading zeros are kept.
     */
    public static void saveInstituteMobile(String mobile)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("institute_mobile",mobile);
        editor.commit();
    }
    public static String getInstituteMobile()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("institute_mobile","");
    }

    /**
     * Institute email under "institute_email". It does not affect the user's "email_value".
     */
    public static void saveInstituteEmail(String email)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("institute_email",email);
        editor.commit();
    }
    public static String getInstituteEmail()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("institute_email","");
    }
    /**
     * Institute state. The user's state is stored separately under "user_state".
     */
    public static void saveInstituteState(String state)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("institute_state",state);
        editor.commit();
    }
    public static String getInstituteState()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("institute_state","");
    }
    /**
     * Institute city. The user's city is stored separately under "user_city".
     */
    public static void saveInstituteCity(String city)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("institute_city",city);
        editor.commit();
    }
    public static String getInstituteCity()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("institute_city","");
    }
    /**
     * Logo reference stored as a string. It is not loaded here.
     */
    public static void saveInstituteLogo(String logo)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("institute_logo",logo);
        editor.commit();
    }
    public static String getInstituteLogo()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("institute_logo","");
    }
    /**
     * The website is saved under the shorter key "institute_web".
     */
    public static void saveInstituteWebsite(String web)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("institute_web",web);
        editor.commit();
    }
    public static String getInstituteWebsite()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("institute_web","");
    }

    /**
     * Caches the whole question set as a JSON array under "questions", replacing any earlier set.
     */
    public static void saveQuestions(ArrayList<ModelQuestions> questions) {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        Gson gson = new Gson();
        String json = gson.toJson(questions);
        editor.putString("questions", json);
        editor.commit();
    }
    /**
     * Null when no questions were saved. Otherwise it returns a fresh ArrayList of ModelQuestions
     * in the saved order, so an index in the saved list matches the same index here.
     */
    public static ArrayList<ModelQuestions> getQuestions() {
        ArrayList<ModelQuestions> questions = null;
        SharedPreferences settings = getPreferanse(DUMRMaster.applicationContext);
        if (settings.contains("questions")) {
            String json = settings.getString("questions", null);
            Gson gson = new Gson();
            ModelQuestions[] items = gson.fromJson(json,
                    ModelQuestions[].class);
            questions = new ArrayList<>(Arrays.asList(items));
        }
        return questions;
    }
    /**
     * Stores the user's answers as a JSON array of ModelTrueFalse under "user_ans". Each call
     * replaces all previous answers, so saving after every answer must pass the full list.
     */
    public static void saveUserAns(ArrayList<ModelTrueFalse> answers) {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        Gson gson = new Gson();
        String json = gson.toJson(answers);
        editor.putString("user_ans", json);
        editor.commit();
    }
    /**
     * Returns null before any answers are saved. Otherwise it parses "user_ans" into a modifiable
     * ArrayList of ModelTrueFalse.
     */
    public static ArrayList<ModelTrueFalse> getUserAns() {
        ArrayList<ModelTrueFalse> answers = null;
        SharedPreferences settings = getPreferanse(DUMRMaster.applicationContext);
        if (settings.contains("user_ans")) {
            String json = settings.getString("user_ans", null);
            Gson gson = new Gson();
            ModelTrueFalse[] items = gson.fromJson(json,
                    ModelTrueFalse[].class);
            answers = new ArrayList<>(Arrays.asList(items));
        }
        return answers;
    }

    /**
     * Total test time stored as text under "test_time". Callers parse it if they need a number.
     */
    public static void saveTotalTestTime(String totalTime)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("test_time",totalTime);
        editor.commit();
    }
    public static String getTotalTestTime()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("test_time","");
    }
    /**
     * Start of the fields for the selected task: id, title, content, batch, time and teacher
     * email, name and image. Each is written and read independently under its own "task_" key.
     */
    public static void saveTaskId(String taskId)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("task_id",taskId);
        editor.commit();
    }
    public static String getTaskId()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("task_id","");
    }
    /**
     * Task title under "task_title".
     */
    public static void saveTaskTitle(String title)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("task_title",title);
        editor.commit();
    }
    public static String getTaskTitle()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("task_title","");
    }
    /**
     * Task body text under "task_content".
     */
    public static void saveTaskContent(String content)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("task_content",content);
        editor.commit();
    }
    public static String getTaskContent()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("task_content","");
    }
    /**
     * Task batch as text under "task_batch". The attendance batch has its own key, "attn_batch".
     */
    public static void saveTaskBatch(String batch)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("task_batch",batch);
        editor.commit();
    }
    public static String getTaskBatch()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("task_batch","");
    }
    /**
     * Task time stored as an unparsed string.
     */
    public static void saveTaskTime(String time)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("task_time",time);
        editor.commit();
    }
    public static String getTaskTime()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("task_time","");
    }
    /**
     * Email of the teacher who sent the task, under "task_teacher_email".
     */
    public static void saveTaskTeacherEmail(String email)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("task_teacher_email",email);
        editor.commit();
    }
    public static String getTaskTeacherEmail()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("task_teacher_email","");
    }

    /**
     * The sender's name is saved under "task_teacher_name", and getTaskSenderName reads that same
     * key.
     */
    public static void saveTaskSenderName(String name)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("task_teacher_name",name);
        editor.commit();
    }
    public static String getTaskSenderName()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("task_teacher_name","");
    }
    /**
     * The sender's image is saved under "task_teacher_image". The key again uses "teacher" while
     * the method uses "Sender".
     */
    public static void saveTaskSenderImage(String image)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("task_teacher_image",image);
        editor.commit();
    }
    public static String getTaskSenderImage()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("task_teacher_image","");
    }
    /**
     * Keeps the name of the fragment to open as text. It is stored separately from
     * "current_fragment", so the two can hold different values at once.
     */
    public static void saveTargetFragment(String targetFragment)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("target_fragment",targetFragment);
        editor.commit();
    }
    public static String getTargetFragment()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("target_fragment","");
    }

    /**
     * Attendance date as text under "attn_date". No date format is enforced.
     */
    public static void saveAttendenceDate(String date)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("attn_date",date);
        editor.commit();
    }
    public static String getAttendenceDate()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("attn_date","");
    }

    /**
     * Attendance batch under "attn_batch". It is independent of the task batch.
     */
    public static void saveAttendenceBatch(String batch)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("attn_batch",batch);
        editor.commit();
    }
    public static String getAttendenceBatch()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("attn_batch","");
    }

    /**
     * Removes every key in the file, not only the login fields. After it runs, string getters
     * return "", counts return 0, booleans return false and list getters return null.
     */
    public static boolean logout()
    {
        // Opens the file by name directly instead of through getPreferanse. The literal "ZAIK AR"
        // must stay identical to the one in getPreferanse, or the clear would hit a different
        // file.
        SharedPreferences settings = DUMRMaster.applicationContext.getSharedPreferences("ZAIK AR",
                Context.MODE_PRIVATE);
        // Returns commit()'s result, which is true only when the cleared state was written to
        // storage. Callers can check it to know whether the logout actually persisted.
        return settings.edit().clear().commit();
    }
    /**
     * User status is a true boolean under "user_sts". It reads as false when unset or after
     * logout().
     */
    public static void saveUserStatus(boolean value)
    {
        boolean status=value;
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putBoolean("user_sts",status);
        editor.commit();
    }
    public static boolean getUserStatus()
    {
        boolean status=getPreferanse(DUMRMaster.applicationContext).getBoolean("user_sts",false);
        return  status;
    }
    /**
     * Records the current fragment name as text. "" means none has been recorded.
     */
    public static void saveCurrentFragment(String fragment) {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("current_fragment", fragment);
        editor.commit();
    }
    public static String getCurrentFragment()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("current_fragment","");
    }

    /**
     * Test branch id under "test_branch". It is separate from the profile's "branch_id".
     */
    public static void setTestBranchId(String branchId) {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("test_branch", branchId);
        editor.commit();
    }
    public static String getTestBranchId()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("test_branch","");
    }
    /**
     * The picker code is stored as a string under "file_picker". It is returned exactly as saved,
     * or "" when absent.
     */
    public static void setPickerCode(String code)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("file_picker",code);
        editor.commit();
    }
    public static String getPickerCode()
    {
        return getPreferanse(DUMRMaster.applicationContext).getString("file_picker","");
    }



}
