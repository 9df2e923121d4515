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
 * Static wrapper over one private SharedPreferences file named "ZAIK AR". Every key below is a
 * persisted name: renaming a key orphans values already stored on devices. Each save opens its own
 * editor and commits, so saving several fields writes them one at a time rather than as one atomic
 * batch.
 */
public class DUMRPreferences implements Constants
{
    /**
     * The argument is not used; the file is always opened through DUMRMaster.applicationContext,
     * so that field must be set before any method here is called. The file name must stay
     * identical to the one in logout(), or logout would clear a different file.
     */
    public static SharedPreferences getPreferanse(Context activity) {
        SharedPreferences prefs = DUMRMaster.applicationContext.getSharedPreferences(
                "ZAIK AR",Context.MODE_PRIVATE);
        return prefs;
    }
    public static void saveMemberType(String memberType)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("member_type",memberType);
        // commit() writes to disk synchronously on the calling thread and returns whether the
        // write succeeded; that result is dropped here and in every other save method.
        editor.commit();
    }
    public static String getMemberType()
    {
        // Returns "" both when nothing was saved and when "" was saved, so callers cannot tell the
        // two apart. The same holds for every String getter in this class.
        String memberType=getPreferanse(DUMRMaster.applicationContext).getString("member_type","");
        return  memberType;
    }

    /**
     * Stored under "id_value". logout() clears this key together with the user's data.
     */
    public static void setFirebaseId(String idValue)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("id_value",idValue);
        editor.commit();
    }
    public static String getFirebaseId()
    {
        String idValue=getPreferanse(DUMRMaster.applicationContext).getString("id_value","");
        return  idValue;
    }

    /**
     * Cleared by logout() like every other key, so any value saved here is lost at logout.
     */
    public static void saveIntroSession(String introValue)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("intro_session_value",introValue);
        editor.commit();
    }
    public static String getIntroSession()
    {
        String introValue=getPreferanse(DUMRMaster.applicationContext).getString("intro_session_value","");
        return  introValue;
    }
    public static void saveSession(String session)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("session_value",session);
        editor.commit();
    }
    public static String getSession()
    {
        String introValue=getPreferanse(DUMRMaster.applicationContext).getString("session_value","");
        return  introValue;
    }
    public static void saveEmailId(String emailValue)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("email_value",emailValue);
        editor.commit();
    }
    public static String getEmail()
    {
        String emailValue=getPreferanse(DUMRMaster.applicationContext).getString("email_value","");
        return  emailValue;
    }

    public static void saveEmailPassword(String passwordValue)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("password_value",passwordValue);
        editor.commit();
    }
    public static String getEmailPassword()
    {
        String passwordValue=getPreferanse(DUMRMaster.applicationContext).getString("password_value","");
        return  passwordValue;
    }



    public static void saveLoginStatus(String loginValue)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("login_value",loginValue);
        editor.commit();
    }
    public static String getLoginStatus()
    {
        String loginValue=getPreferanse(DUMRMaster.applicationContext).getString("login_value","");
        return  loginValue;
    }


    /**
     * Server-side counts and the local counts further down use separate keys and are never
     * compared here; any difference between them is computed by callers.
     */
    public static void saveServerDiscussionCount(int count)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        // Stored as an int. Reading this key with getString, or writing it with putString, would
        // make the typed getter throw ClassCastException.
        editor.putInt("discussion_server_count",count);
        editor.commit();
    }
    public static int getServerDiscussionCount()
    {
        // 0 is returned both when nothing was saved and when 0 was saved.
        int count=getPreferanse(DUMRMaster.applicationContext).getInt("discussion_server_count",0);
        return  count;
    }


    public static void saveServerPostCount(int countPost)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putInt("post_server_count",countPost);
        editor.commit();
    }
    public static int getServerPostCount()
    {
        int countPost=getPreferanse(DUMRMaster.applicationContext).getInt("post_server_count",0);
        return  countPost;
    }



    public static void saveServerMessageCount(int countMsg)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putInt("message_server_count",countMsg);
        editor.commit();
    }
    public static int getServerMessageCount()
    {
        int countMsg=getPreferanse(DUMRMaster.applicationContext).getInt("message_server_count",0);
        return  countMsg;
    }

    public static void saveServerAssignmentCount(int count)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putInt("assignment_server_count",count);
        editor.commit();
    }
    public static int getServerAssignmentCount()
    {
        int count=getPreferanse(DUMRMaster.applicationContext).getInt("assignment_server_count",0);
        return  count;
    }
    public static void saveServerNotificationCount(int countNotification)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putInt("notification_server_count",countNotification);
        editor.commit();
    }
    public static int getServerNotificationCount()
    {
        int countNotification=getPreferanse(DUMRMaster.applicationContext).getInt("notification_server_count",0);
        return  countNotification;
    }



    /**
     * Local counterpart of saveServerDiscussionCount, kept under its own key "discussion_count".
     */
    public static void saveDiscussionCount(int countDCT)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putInt("discussion_count",countDCT);
        editor.commit();
    }
    public static int getDiscussionCount()
    {
        int countDCT=getPreferanse(DUMRMaster.applicationContext).getInt("discussion_count",0);
        return  countDCT;
    }


    public static void savePostCount(int countPost)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putInt("post_count",countPost);
        editor.commit();
    }
    public static int getPostCount()
    {
        int countPost=getPreferanse(DUMRMaster.applicationContext).getInt("post_count",0);
        return  countPost;
    }



    /**
     * Uses the key "assign_count", which differs from the "assignment_server_count" key used by
     * the server-side setter.
     */
    public static void saveAssignmentCount(int assignCount)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putInt("assign_count",assignCount);
        editor.commit();
    }
    public static int getAssignmentCount()
    {
        int assignCount=getPreferanse(DUMRMaster.applicationContext).getInt("assign_count",0);
        return  assignCount;
    }


    public static void saveNotificationCount(int notificationCount)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putInt("notification_count",notificationCount);
        editor.commit();
    }
    public static int getNotificationCount()
    {
        int notificationCount=getPreferanse(DUMRMaster.applicationContext).getInt("notification_count",0);
        return  notificationCount;
    }

    /**
     * Stored as a boolean; getFeeStatus returns false when nothing was saved, the same result as a
     * saved false.
     */
    public static void saveFeeStatus(boolean feeStatus)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putBoolean("fee_status",feeStatus);
        editor.commit();
    }
    public static boolean getFeeStatus()
    {
        boolean feeStatus=getPreferanse(DUMRMaster.applicationContext).getBoolean("fee_status",false);
        return  feeStatus;
    }

    /**
     * The date is stored exactly as passed; no format is checked or parsed here.
     */
    public static void saveFeeNextDate(String nxtDate)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("fee_nxt_date",nxtDate);
        editor.commit();
    }
    public static String getFeeNextDate()
    {
        String nxtDate=getPreferanse(DUMRMaster.applicationContext).getString("fee_nxt_date","");
        return  nxtDate;
    }



    public static void saveUserName(String userNameValue)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("user_name_value",userNameValue);
        editor.commit();
    }
    public static String getUserName()
    {
        String userNameValue=getPreferanse(DUMRMaster.applicationContext).getString("user_name_value","");
        return  userNameValue;
    }
    public static void saveUserImage(String userImage)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("user_image_value",userImage);
        editor.commit();
    }
    public static String getUserImage()
    {
        String userImage=getPreferanse(DUMRMaster.applicationContext).getString("user_image_value","");
        return  userImage;
    }
    public static void saveDob(String userDob)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("user_dob",userDob);
        editor.commit();
    }
    public static String getDob()
    {
        String userDob=getPreferanse(DUMRMaster.applicationContext).getString("user_dob","");
        return  userDob;
    }

    /**
     * Stored in the same private preferences file as the other values, under "user_api_key".
     */
    public static void saveApiKey(String userApiKey)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("user_api_key",userApiKey);
        editor.commit();
    }
    public static String getApiKey()
    {
        String userApiKey=getPreferanse(DUMRMaster.applicationContext).getString("user_api_key","");
        return  userApiKey;
    }

    /**
     * The method name says "subscribed" but the key is "user_validating_date"; renaming either
     * side loses values already stored.
     */
    public static void saveSubscribedDate(String userValidatingDate)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("user_validating_date",userValidatingDate);
        editor.commit();
    }
    public static String getSubscribedDate()
    {
        String userValidatingDate=getPreferanse(DUMRMaster.applicationContext).getString("user_validating_date","");
        return  userValidatingDate;
    }
    public static void savePhone(String userPhone)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("user_phone",userPhone);
        editor.commit();
    }
    public static String getPhone()
    {
        String userPhone=getPreferanse(DUMRMaster.applicationContext).getString("user_phone","");
        return  userPhone;
    }
    public static void saveUserClass(String userClass)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("user_class",userClass);
        editor.commit();
    }
    public static String getUserClass()
    {
        String userClass=getPreferanse(DUMRMaster.applicationContext).getString("user_class","");
        return  userClass;
    }

    public static void saveGender(String userGender)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("user_gender",userGender);
        editor.commit();
    }
    public static String getGender()
    {
        String userGender=getPreferanse(DUMRMaster.applicationContext).getString("user_gender","");
        return  userGender;
    }
    public static void saveCity(String userCity)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("user_city",userCity);
        editor.commit();
    }
    public static String getCity()
    {
        String userCity=getPreferanse(DUMRMaster.applicationContext).getString("user_city","");
        return  userCity;
    }
    public static void saveState(String userState)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("user_state",userState);
        editor.commit();
    }
    public static String getState()
    {
        String userState=getPreferanse(DUMRMaster.applicationContext).getString("user_state","");
        return  userState;
    }
    public static void saveReferalId(String usereferalId)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("ref_id",usereferalId);
        editor.commit();
    }
    public static String getReferalId()
    {
        String usereferalId=getPreferanse(DUMRMaster.applicationContext).getString("ref_id","");
        return  usereferalId;
    }
    public static void saveFatherName(String userFather)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("user_father",userFather);
        editor.commit();
    }
    public static String getFatherName()
    {
        String userFather=getPreferanse(DUMRMaster.applicationContext).getString("user_father","");
        return  userFather;
    }
    public static void saveUserCategory(String userCategory)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("user_category",userCategory);
        editor.commit();
    }
    public static String getUserCategory()
    {
        String userCategory=getPreferanse(DUMRMaster.applicationContext).getString("user_category","");
        return  userCategory;
    }
    public static void saveTeacherCategoryId(String userCategoryId)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("user_category_id",userCategoryId);
        editor.commit();
    }
    public static String getTeacherCategoryId()
    {
        String userCategoryId=getPreferanse(DUMRMaster.applicationContext).getString("user_category_id","");
        return  userCategoryId;
    }
    public static void saveUserNationality(String nationality)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("user_nationality",nationality);
        editor.commit();
    }
    public static String getUserNationality()
    {
        String nationality=getPreferanse(DUMRMaster.applicationContext).getString("user_nationality","");
        return  nationality;
    }
    public static void saveTeacherQualification(String teacherQualification)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("teacher_qualification",teacherQualification);
        editor.commit();
    }
    public static String getTeacherQualification()
    {
        String teacherQualification=getPreferanse(DUMRMaster.applicationContext).getString("teacher_qualification","");
        return  teacherQualification;
    }
    public static void saveTeacherSubject(String subject)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("teacher_subject",subject);
        editor.commit();
    }
    public static String getTeacherSubject()
    {
        String subject=getPreferanse(DUMRMaster.applicationContext).getString("teacher_subject","");
        return  subject;
    }
    public static void saveFacebookId(String facebook)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("facebook_id",facebook);
        editor.commit();
    }
    public static String getFacebookId()
    {
        String facebook=getPreferanse(DUMRMaster.applicationContext).getString("facebook_id","");
        return  facebook;
    }
    public static void saveTwitterId(String twitter)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("twitter_id",twitter);
        editor.commit();
    }
    public static String getTwitterId()
    {
        String twitter=getPreferanse(DUMRMaster.applicationContext).getString("twitter_id","");
        return  twitter;
    }
    public static void saveLinkedinId(String linkedin)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("linkedin_id",linkedin);
        editor.commit();
    }
    public static String getLinkedinId()
    {
        String linkedin=getPreferanse(DUMRMaster.applicationContext).getString("linkedin_id","");
        return  linkedin;
    }
    public static void saveSkypeId(String skype)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("skype_id",skype);
        editor.commit();
    }
    public static String getSkypeId()
    {
        String skype=getPreferanse(DUMRMaster.applicationContext).getString("skype_id","");
        return  skype;
    }
    public static void saveIdDocument(String idDoc)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("doc_id",idDoc);
        editor.commit();
    }
    public static String getIdDocument()
    {
        String idDoc=getPreferanse(DUMRMaster.applicationContext).getString("doc_id","");
        return  idDoc;
    }
    public static void saveQualificationDoc(String q_doc)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("qualification_doc",q_doc);
        editor.commit();
    }
    public static String getQualificationDoc()
    {
        String q_doc=getPreferanse(DUMRMaster.applicationContext).getString("qualification_doc","");
        return  q_doc;
    }
    public static void saveBranchId(String branch)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("branch_id",branch);
        editor.commit();
    }
    public static String getBranchId()
    {
        String branch=getPreferanse(DUMRMaster.applicationContext).getString("branch_id","");
        return  branch;
    }
    /**
     * Serialises the whole list to one JSON string with Gson; each call replaces the previous list
     * entirely. An empty list is stored as "[]" and reads back as an empty list.
     */
    public static void saveStudentMemberList(ArrayList<ModelMembers> members) {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        Gson gson = new Gson();
        String json = gson.toJson(members);
        editor.putString("member_student_list", json);
        editor.commit();
    }
    public static void saveTeacherMemberList(ArrayList<ModelMembers> members) {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        Gson gson = new Gson();
        String json = gson.toJson(members);
        editor.putString("member_teacher_list", json);
        editor.commit();
    }
    /**
     * Returns null when "member_teacher_list" has never been saved, so callers must handle null
     * separately from an empty list.
     */
    public static ArrayList<ModelMembers> getTeacherMemberList() {
        ArrayList<ModelMembers> members = null;
        SharedPreferences settings = getPreferanse(DUMRMaster.applicationContext);
        if (settings.contains("member_teacher_list")) {
            // This read only runs after contains() is true, so the null default is never returned
            // here.
            String json = settings.getString("member_teacher_list", null);
            Gson gson = new Gson();
            // Reading into an array type avoids the generic type erasure that a List<ModelMembers>
            // target would need a TypeToken for.
            ModelMembers[] items = gson.fromJson(json,
                    ModelMembers[].class);
            // Arrays.asList gives a fixed-size view, so add or remove on it throws
            // UnsupportedOperationException. It is copied into a new ArrayList so callers get a
            // list they can change.
            members = new ArrayList<>(Arrays.asList(items));
        }
        return members;
    }

    /**
     * Same rules as getTeacherMemberList but for the key "member_student_list": null when never
     * saved, otherwise a new modifiable ArrayList.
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
    public static void saveLastChat(String room)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("save_last_chat",room);
        editor.commit();
    }
    public static String getLastChat()
    {
        String room=getPreferanse(DUMRMaster.applicationContext).getString("save_last_chat","");
        return  room;
    }
    public static void saveRecieverEmail(String room)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("save_reciever_email",room);
        editor.commit();
    }
    public static String getRecieverEmail()
    {
        String room=getPreferanse(DUMRMaster.applicationContext).getString("save_reciever_email","");
        return  room;
    }

    public static void saveSenderImage(String room)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("sender_image",room);
        editor.commit();
    }
    public static String getSenderImage()
    {
        String room=getPreferanse(DUMRMaster.applicationContext).getString("sender_image","");
        return  room;
    }



    /**
     * Recent chats are kept as one opaque string; any structure inside it is built and parsed by
     * the callers.
     */
    public static void saveRecentChats(String room)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("save_recent_chats",room);
        editor.commit();
    }
    public static String getRecentChats()
    {
        String room=getPreferanse(DUMRMaster.applicationContext).getString("save_recent_chats","");
        return  room;
    }
    /**
     * Courses are stored as a raw string, unlike the Gson-encoded lists in this class.
     */
    public static void saveCourses(String courses)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("all_courses",courses);
        editor.commit();
    }
    public static String getCourses()
    {
        String courses=getPreferanse(DUMRMaster.applicationContext).getString("all_courses","");
        return  courses;
    }

    /**
     * Replaces the whole stored discussion list with the Gson JSON of the given list.
     */
    public static void saveDiscussionList(ArrayList<ModelDiscussion> discussions) {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        Gson gson = new Gson();
        String json = gson.toJson(discussions);
        editor.putString("discussion_list", json);
        editor.commit();
    }
    /**
     * Returns null when "discussion_list" was never saved; otherwise a fresh, modifiable ArrayList
     * decoded from JSON.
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
     * Takes ModelCourses items but stores them under "tags_list"; getTagsList reads them back as
     * ModelCourses.
     */
    public static void saveTagsList(ArrayList<ModelCourses> tags) {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        Gson gson = new Gson();
        String json = gson.toJson(tags);
        editor.putString("tags_list", json);
        editor.commit();
    }
    /**
     * Null when "tags_list" was never saved; an empty list only when an empty list was saved.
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
     * The discussion fields below each use their own key. Together they describe one selected
     * discussion only because callers save them together; nothing here keeps them consistent.
     */
    public static void saveDiscussionId(String discussion_id)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("discussion_id",discussion_id);
        editor.commit();
    }
    public static String getDiscussionId()
    {
        String discussion_id=getPreferanse(DUMRMaster.applicationContext).getString("discussion_id","");
        return  discussion_id;
    }

    public static void saveDiscussionName(String discussion_name)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("discussion_name",discussion_name);
        editor.commit();
    }
    public static String getDiscussionName()
    {
        String discussion_name=getPreferanse(DUMRMaster.applicationContext).getString("discussion_name","");
        return  discussion_name;
    }


    public static void saveDiscussionTime(String discussion_time)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("discussion_time",discussion_time);
        editor.commit();
    }
    public static String getDiscussionTime()
    {
        String discussion_time=getPreferanse(DUMRMaster.applicationContext).getString("discussion_time","");
        return  discussion_time;
    }

    public static void saveDiscussionProfileImg(String discussion_pro_img)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("discussion_pro_img",discussion_pro_img);
        editor.commit();
    }
    public static String getDiscussionProfileImg()
    {
        String discussion_pro_img=getPreferanse(DUMRMaster.applicationContext).getString("discussion_pro_img","");
        return  discussion_pro_img;
    }

    public static void saveDiscussionTitle(String discussion_title)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("discussion_title",discussion_title);
        editor.commit();
    }
    public static String getDiscussionTitle()
    {
        String discussion_title=getPreferanse(DUMRMaster.applicationContext).getString("discussion_title","");
        return  discussion_title;
    }

    public static void saveDiscussionEmail(String discussion_email)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("discussion_email",discussion_email);
        editor.commit();
    }
    public static String getDiscussionEmail()
    {
        String discussion_email=getPreferanse(DUMRMaster.applicationContext).getString("discussion_email","");
        return  discussion_email;
    }


    public static void saveDiscussionMediaIds(String discussion_media_ids)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("discussion_media_ids",discussion_media_ids);
        editor.commit();
    }
    public static String getDiscussionMediaIds()
    {
        String discussion_media_ids=getPreferanse(DUMRMaster.applicationContext).getString("discussion_media_ids","");
        return  discussion_media_ids;
    }

    public static void saveDiscussionAnoynamus(String discussion_anoynamus)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("discussion_anoynamus",discussion_anoynamus);
        editor.commit();
    }
    public static String getDiscussionAnoynamus()
    {
        String discussion_anoynamus=getPreferanse(DUMRMaster.applicationContext).getString("discussion_anoynamus","");
        return  discussion_anoynamus;
    }

    /**
     * Views are stored as a String, not an int, so "" is returned when nothing was saved, not 0.
     */
    public static void saveDiscussionTotalViews(String discussion_total_views)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("discussion_total_views",discussion_total_views);
        editor.commit();
    }
    public static String getDiscussionTotalViews()
    {
        String discussion_total_views=getPreferanse(DUMRMaster.applicationContext).getString("discussion_total_views","");
        return  discussion_total_views;
    }


    /**
     * Stored as a String like the view count above; any parsing to a number is up to the caller.
     */
    public static void saveDiscussionTotalComnt(String discussion_total_comnt)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("discussion_total_comnt",discussion_total_comnt);
        editor.commit();
    }
    public static String getDiscussionTotalComnt()
    {
        String discussion_total_comnt=getPreferanse(DUMRMaster.applicationContext).getString("discussion_total_comnt","");
        return  discussion_total_comnt;
    }

    public static void saveDiscussionContent(String discussion_content)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("discussion_content",discussion_content);
        editor.commit();
    }
    /**
     * Reads the key "discussion_content" written by saveDiscussionContent.
     */
    public static String getDiscussionCotent()
    {
        String discussion_content=getPreferanse(DUMRMaster.applicationContext).getString("discussion_content","");
        return  discussion_content;
    }

    public static void saveDiscussionTag(String discussion_tag)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("discussion_tag",discussion_tag);
        editor.commit();
    }
    public static String getDiscussionTag()
    {
        String discussion_tag=getPreferanse(DUMRMaster.applicationContext).getString("discussion_tag","");
        return  discussion_tag;
    }

    /**
     * Kept under "unique_id" and cleared by logout() like every other key.
     */
    public static void setUniqueId(String u_id)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("unique_id",u_id);
        editor.commit();
    }
    public static String getUniqueId()
    {
        String u_id=getPreferanse(DUMRMaster.applicationContext).getString("unique_id","");
        return  u_id;
    }
    public static void saveTag(String tag)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("save_tag",tag);
        editor.commit();
    }
    public static String getTag()
    {
        String tag=getPreferanse(DUMRMaster.applicationContext).getString("save_tag","");
        return  tag;
    }
    /**
     * Encodes the list as a JSON string array under "media_list".
     */
    public static void saveDiscussionMedias(ArrayList<String> medias) {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        Gson gson = new Gson();
        String json = gson.toJson(medias);
        editor.putString("media_list", json);
        editor.commit();
    }
    /**
     * Null when "media_list" was never saved; otherwise a modifiable ArrayList copy of the decoded
     * strings.
     */
    public static ArrayList<String> getDiscussionMedias() {
        ArrayList<String> medias = null;
        SharedPreferences settings = getPreferanse(DUMRMaster.applicationContext);
        if (settings.contains("media_list")) {
            String json = settings.getString("media_list", null);
            Gson gson = new Gson();
            String[] items = gson.fromJson(json,
                    String[].class);
            medias = new ArrayList<>(Arrays.asList(items));
        }
        return medias;
    }

    public static void saveInstituteName(String name)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("institute_name",name);
        editor.commit();
    }
    public static String getInstituteName()
    {
        String name=getPreferanse(DUMRMaster.applicationContext).getString("institute_name","");
        return  name;
    }
    public static void saveInstituteAddress(String address)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("institute_address",address);
        editor.commit();
    }
    public static String getInstituteAddress()
    {
        String address=getPreferanse(DUMRMaster.applicationContext).getString("institute_address","");
        return  address;
    }

    public static void saveInstituteAbout(String about)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("institute_about",about);
        editor.commit();
    }
    public static String getInstituteAbout()
    {
        String about=getPreferanse(DUMRMaster.applicationContext).getString("institute_about","");
        return  about;
    }
    public static void saveInstituteMobile(String mobile)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("institute_mobile",mobile);
        editor.commit();
    }
    public static String getInstituteMobile()
    {
        String mobile=getPreferanse(DUMRMaster.applicationContext).getString("institute_mobile","");
        return  mobile;
    }

    public static void saveInstituteEmail(String email)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("institute_email",email);
        editor.commit();
    }
    public static String getInstituteEmail()
    {
        String email=getPreferanse(DUMRMaster.applicationContext).getString("institute_email","");
        return  email;
    }
    public static void saveInstituteState(String state)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("institute_state",state);
        editor.commit();
    }
    public static String getInstituteState()
    {
        String state=getPreferanse(DUMRMaster.applicationContext).getString("institute_state","");
        return  state;
    }
    public static void saveInstituteCity(String city)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("institute_city",city);
        editor.commit();
    }
    public static String getInstituteCity()
    {
        String city=getPreferanse(DUMRMaster.applicationContext).getString("institute_city","");
        return  city;
    }
    public static void saveInstituteLogo(String logo)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("institute_logo",logo);
        editor.commit();
    }
    public static String getInstituteLogo()
    {
        String logo=getPreferanse(DUMRMaster.applicationContext).getString("institute_logo","");
        return  logo;
    }
    public static void saveInstituteWebsite(String web)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("institute_web",web);
        editor.commit();
    }
    public static String getInstituteWebsite()
    {
        String web=getPreferanse(DUMRMaster.applicationContext).getString("institute_web","");
        return  web;
    }

    /**
     * Each call overwrites the whole stored question list under "questions".
     */
    public static void saveQuestions(ArrayList<ModelQuestions> questions) {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        Gson gson = new Gson();
        String json = gson.toJson(questions);
        editor.putString("questions", json);
        editor.commit();
    }
    /**
     * Null when no questions were saved. Saving an empty list later yields an empty list, not
     * null.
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
     * The answers are kept under "user_ans", separate from the questions. Nothing here checks that
     * the two lists have the same length or order.
     */
    public static void saveUserAns(ArrayList<ModelTrueFalse> answers) {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        Gson gson = new Gson();
        String json = gson.toJson(answers);
        editor.putString("user_ans", json);
        editor.commit();
    }
    /**
     * Null when "user_ans" was never saved; otherwise a new modifiable ArrayList decoded from
     * JSON.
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

    public static void saveTotalTestTime(String totalTime)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("test_time",totalTime);
        editor.commit();
    }
    public static String getTotalTestTime()
    {
        String totalTime=getPreferanse(DUMRMaster.applicationContext).getString("test_time","");
        return  totalTime;
    }
    public static void saveTaskId(String taskId)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("task_id",taskId);
        editor.commit();
    }
    public static String getTaskId()
    {
        String taskId=getPreferanse(DUMRMaster.applicationContext).getString("task_id","");
        return  taskId;
    }
    public static void saveTaskTitle(String title)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("task_title",title);
        editor.commit();
    }
    public static String getTaskTitle()
    {
        String title=getPreferanse(DUMRMaster.applicationContext).getString("task_title","");
        return  title;
    }
    public static void saveTaskContent(String content)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("task_content",content);
        editor.commit();
    }
    public static String getTaskContent()
    {
        String content=getPreferanse(DUMRMaster.applicationContext).getString("task_content","");
        return  content;
    }
    public static void saveTaskBatch(String batch)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("task_batch",batch);
        editor.commit();
    }
    public static String getTaskBatch()
    {
        String batch=getPreferanse(DUMRMaster.applicationContext).getString("task_batch","");
        return  batch;
    }
    public static void saveTaskTime(String time)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("task_time",time);
        editor.commit();
    }
    public static String getTaskTime()
    {
        String time=getPreferanse(DUMRMaster.applicationContext).getString("task_time","");
        return  time;
    }
    public static void saveTaskTeacherEmail(String email)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("task_teacher_email",email);
        editor.commit();
    }
    public static String getTaskTeacherEmail()
    {
        String email=getPreferanse(DUMRMaster.applicationContext).getString("task_teacher_email","");
        return  email;
    }

    /**
     * The method says "sender" but the key is "task_teacher_name". The getter reads the same key,
     * so the two must change together.
     */
    public static void saveTaskSenderName(String name)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("task_teacher_name",name);
        editor.commit();
    }
    public static String getTaskSenderName()
    {
        String name=getPreferanse(DUMRMaster.applicationContext).getString("task_teacher_name","");
        return  name;
    }
    /**
     * Stored under "task_teacher_image", paired with getTaskSenderImage.
     */
    public static void saveTaskSenderImage(String image)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("task_teacher_image",image);
        editor.commit();
    }
    public static String getTaskSenderImage()
    {
        String image=getPreferanse(DUMRMaster.applicationContext).getString("task_teacher_image","");
        return  image;
    }
    public static void saveTargetFragment(String targetFragment)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("target_fragment",targetFragment);
        editor.commit();
    }
    public static String getTargetFragment()
    {
        String targetFragment=getPreferanse(DUMRMaster.applicationContext).getString("target_fragment","");
        return  targetFragment;
    }

    public static void saveAttendenceDate(String date)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("attn_date",date);
        editor.commit();
    }
    public static String getAttendenceDate()
    {
        String date=getPreferanse(DUMRMaster.applicationContext).getString("attn_date","");
        return  date;
    }

    public static void saveAttendenceBatch(String batch)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("attn_batch",batch);
        editor.commit();
    }
    public static String getAttendenceBatch()
    {
        String batch=getPreferanse(DUMRMaster.applicationContext).getString("attn_batch","");
        return  batch;
    }

    /**
     * Clears every key in the file, not only login data: intro session, firebase id, counts,
     * cached lists and picker code all reset to their defaults. Returns commit()'s success flag.
     * Afterwards the list getters return null again.
     */
    public static boolean logout()
    {
        // Opens the file by name directly instead of through getPreferanse; the name "ZAIK AR"
        // must match the one used there.
        SharedPreferences settings = DUMRMaster.applicationContext.getSharedPreferences("ZAIK AR",
                Context.MODE_PRIVATE);
        return settings.edit().clear().commit();
    }
    /**
     * Returns false from getUserStatus when never saved, the same as a saved false.
     */
    public static void saveUserStatus(boolean status)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putBoolean("user_sts",status);
        editor.commit();
    }
    public static boolean getUserStatus()
    {
        boolean status=getPreferanse(DUMRMaster.applicationContext).getBoolean("user_sts",false);
        return  status;
    }
    public static void saveCurrentFragment(String teacher_profile) {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("current_fragment", teacher_profile);
        editor.commit();
    }
    public static String getCurrentFragment()
    {
        String current_fragment=getPreferanse(DUMRMaster.applicationContext).getString("current_fragment","");
        return  current_fragment;
    }

    /**
     * The parameter name does not match the stored meaning; the value is kept under the key
     * "test_branch".
     */
    public static void setTestBranchId(String teacher_profile) {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("test_branch", teacher_profile);
        editor.commit();
    }
    public static String getTestBranchId()
    {
        String test_branch_id=getPreferanse(DUMRMaster.applicationContext).getString("test_branch","");
        return  test_branch_id;
    }
    /**
     * The code is stored under "file_picker" as a String; callers compare it as text.
     */
    public static void setPickerCode(String code)
    {
        SharedPreferences.Editor editor = getPreferanse(DUMRMaster.applicationContext).edit();
        editor.putString("file_picker",code);
        editor.commit();
    }
    public static String getPickerCode()
    {
        String code=getPreferanse(DUMRMaster.applicationContext).getString("file_picker","");
        return  code;
    }



}
