/*
 * Gathers app-wide constants as interface fields, which Java makes public, static and final. Most
 * are bare server script names with no host, beside a few absolute URLs. The rest are menu index
 * numbers for the student and teacher screens, member-type codes, message-type labels,
 * notification ids, and a SQLite CREATE TABLE statement for a chat table. Every String and int
 * here is a compile-time constant copied into each class that reads it, so changing one means
 * rebuilding those classes. The two File fields are built only when the interface is first
 * initialized.
 */
package app.melsavik.com.zaik_ar.utils;

import android.os.Environment;

import java.io.File;

public interface Constants {
    /**
     * Ends in a slash, so appending a bare script name gives a full path, for example
     * .../android/login.php for LOGIN_URL.
     */
    String ROOT_URL = "https://api.edu-portal.example/android/";
    String LOGIN_URL = "login.php";
    String DOWNLOAD_URL = ROOT_URL+"uploads/";
    /**
     * Script names like this carry no host; the absolute addresses are ROOT_URL, DOWNLOAD_URL,
     * INSTITUTE_IMAGE, the four RESOURCE_ fields and APP_URL.
     */
    String GET_COURSES = "getCourses.php";
    String GET_INSTITUTE_DETAILS = "getInstituteDetails.php";
    String GET_BRANCHES = "getBranches.php";
    String ALL_BATCHES = "allBatches.php";
    String USER_BATCHES = "userbatchData.php";
    String GET_EVENTS = "getEvents.php";
    String GET_POSTS = "getPosts.php";
    /**
     * Points into the web_admin tree, not the android one, and ends in a slash so a file name can
     * be appended.
     */
    String INSTITUTE_IMAGE = "https://api.edu-portal.example/web_admin/assets/images/profile/";
    String RESOURCE_AUDIO_DOWNLOAD = "https://api.edu-portal.example/web_admin/resource/Audio/";
    String RESOURCE_IMAGE_DOWNLOAD = "https://api.edu-portal.example/web_admin/resource/Image/";
    String RESOURCE_VIDEO_DOWNLOAD = "https://api.edu-portal.example/web_admin/resource/Video/";
    String RESOURCE_DOCUMENT_DOWNLOAD = "https://api.edu-portal.example/web_admin/resource/Document/";
    String STUDENT_LIST = "getStudentList.php";
    String INSERT_FEE_DETAILS = "insertFeeDetails.php";
    String INSERT_ASSIGNMENT = "insertAssignment.php";
    String INSERT_DISCUSSION = "insertDiscussions.php";
    String GET_FEE_DETAILS = "getFeeDetails.php";
    String HOLIDAY_DETAILS = "getHolidayDetails.php";
    String GET_TEACHER_CATEGORY = "getTeacherCategory.php";
    String GET_REFERALS ="getReferals.php";
    String QUESTION_ID_DETAILS = "getTestIdDetails.php";
    String USER_PRACTICE_TEST_DETAILS = "getUserPracticeTestList.php";
    String GET_STUDENT_ASSIGNMENT = "getStudentAssignment.php";
    String GET_STUDENT_ALL_ASSIGNMENT = "getAllStudentAssignments.php";
    String GET_DISCUSSION = "getDiscussions.php";
    String GET_MEMBER_LIST = "getMemberList.php";
    String GET_MESSAGE_LIST = "getRecentChats.php";
    String CREATE_CHAT_ROOM = "createChatRoom.php";
    String GET_NOTIFICATION = "getNotification.php";
    String UPLOAD_MESSAGE_FILE = "uploadMessageFiles.php";
    String SEND_REQUEST = "sendRequest.php";
    String QUERY_TO_DEVELOPER = "reportToDeveloper.php";
    String USER_STATUS = "getUserStatus.php";
    String UPDATE_PROFILE = "updateProfile.php";
    String UPDATE_PASSWORD = "updatePassword.php";
    String USER_ATTENDENCE = "getUserAttendence.php";
    String GET_FILTER_ATTENDENCE = "getFilterAttendence.php";
    String ADD_STUDENT_ATTENDENCE = "addStudentAttendence.php";
    String OVERALL_FEEDETAILS = "getOverallFeeDetails.php";
    String KEY_VALIDATION = "keyValidation.php";
    String UPLOAD_PROFILE_PICTURE = "uploadProfile.php";
    String GET_ASSIGNMENT_MEDIA = "getAssignmentMedia.php";
    String GET_DISCUSSION_MEDIA = "getDiscussionMedia.php";
    String ADD_ASSIGNMENT_FILE = "addAssignmentFile.php";
    String ADD_DISCUSSION_FILE = "addDiscussionFile.php";
    String GET_CURRENT_TIME = "getDateTime.php";
    String ADD_ENQUIRY = "addEnquiry.php";
    String USER_DETAILS = "getUserData.php";
    String SUBJECT_SYLLABUS_DETAILS = "getSubjectSyllabus.php";
    String ADD_TO_ATTEMPTED = "addAttemptedQuestion.php";
    String ADD_PRACTICE_TEST_DETAILS = "addPracticeTestDetails.php";
    String DELETE_FROM_ATTEMPTED = "deleteAttemptedQuestion.php";
    String DELETE_TASK_DETAILS = "deleteTask.php";
    String UPDATE_SYLLABUS = "updateSyllabus.php";
    String GET_SYLLABUS = "getSyllabus.php";
    String GET_FILE_SIZE = "getFileSize.php";
    String GET_RESOURCES = "getResources.php";
    String TEACHER_LOGIN_URL = "teacher_login.php";
    String UPLOAD_TEACHER_PROFILE_PICTURE = "uploadTeacherProfilePicture.php";
    String UPLOAD_TEACHER_QUALIFICATION = "uploadTeacherQualification.php";
    String UPLOAD_TEACHER_ID_PICTURE = "uploadTeacherIdPicture.php";
    String UPDATE_TEACHER_PROFILE = "updateTeacherProfile.php";
    String GET_DISCUSSION_COMMENTS = "getDiscussionComments.php";
    String GET_DISCUSSION_LAST_COMMENTS = "getDiscussionLastComments.php";
    String GET_MY_DISCUSSION = "getMyDiscussions.php";
    String ADD_COMMENTS = "addDiscussionComments.php";
    String UPDATE_MEDIA_POST = "updateMediaPost.php";
    String DELETE_DISCUSSION = "deleteDiscussion.php";
    String ADD_DISCUSSION_VIEWS = "addDiscussionViews.php";
    String DELETE_POST = "deletePost.php";
    String UPDATE_POST = "updatePost.php";
    String UPDATE_TEACHER_PASSWORD = "updateTeacherPassword.php";

    /**
     * Student menu indices run from 0 to 17 with no gaps and reuse the same numbers as the teacher
     * set, so a value alone does not show which set it belongs to.
     */
    int STUDENT_POST = 0;
    int STUDENT_PROFILE = 1;
    int STUDENT_BATCHES = 2;
    int STUDENT_CHAT = 3;
    int STUDENT_ASSIGNED_TASK = 4;
    int STUDENT_DISCUSSION = 5;
    int STUDENT_MY_DISCUSSION = 6;
    int STUDENT_TEST = 7;
    int STUDENT_ATTENDENCE = 8;
    int STUDENT_FEE_DETAILS = 9;
    int STUDENT_EVENTS = 10;
    int STUDENT_SYLLABUS = 11;
    int STUDENT_RESOURCES = 12;
    int STUDENT_NOTIFICATION = 13;
    int STUDENT_INSTITUTE = 14;
    int STUDENT_REFERRALS = 15;
    int STUDENT_REPORT_A_PROBLEM = 16;
    int STUDENT_LOGOUT = 17;
    String RESET_EMAIL = "sendResetEmail.php";
    String UPDATE_FCM = "updateFCM.php";
    String ADD_POSTS = "addPost.php";
    String INSERT_POSTS = "insertPost.php";
    String UPDATE_MESSAGE = "updateMessageList.php";

    /**
     * Host root without the android/ segment that ROOT_URL adds.
     */
    String APP_URL = "https://api.edu-portal.example/";
    String APP_NAME = "ZAIK AR";
    String APP_VERSION = "2";
    String PACKAGE_NAME = "app.melsavik.com.zaik_ar";

    /**
     * Member types are string codes, teacher "0" and student "1", not ints.
     */
    String MEMBER_TEACHER = "0";
    String MEMBER_STUDENT = "1";


    String SYLLABUS_FILTERED_QUESTION = "getFilterPracticeQuestion.php";

    /**
     * Not a compile-time constant: the external storage root is read when this interface is
     * initialized, and constructing a File does not create the directory on disk.
     */
    File APP_DIRECTORY = new File(Environment.getExternalStorageDirectory(),APP_NAME+"/");
    /**
     * The leading dot hides this directory from default listings on Unix-style file systems; like
     * APP_DIRECTORY, it is only a path until something creates it.
     */
    File APPLE_DIRECTORY = new File(Environment.getExternalStorageDirectory(),".DUMR/");

    /**
     * Teacher menu indices run from 0 to 13 with no gaps. Matching names can still have different
     * values, for example discussion is 5 for students but 3 for teachers.
     */
    int TEACHER_POST = 0;
    int TEACHER_PROFILE = 1;
    int TEACHER_BATCHES = 2;
    int TEACHER_DISCUSSION = 3;
    int TEACHER_MY_DISCUSSION = 4;
    int TEACHER_ATTENDENCE = 5;
    int TEACHER_EVENTS = 6;
    int TEACHER_SYLLABUS = 7;
    int TEACHER_ASSIGN_TASK = 8;
    int TEACHER_ASSIGNED_TASK = 9;
    int TEACHER_NOTIFICATION = 10;
    int TEACHER_INSTITUTE = 11;
    int TEACHER_REPORT_A_PROBLEM = 12;
    int TEACHER_LOGOUT = 13;

    String UPDATE_ATTENDENCE = "updateAttendence.php";
    String PUSH_NOTIFICATION = "pushNotification";
    /**
     * Holds the same text "0" as MEMBER_TEACHER, so comparing by value cannot tell the two apart.
     */
    String NO_DATA = "0";

    //database variables
    public static final String CHAT_TABLE = "chat_table";
    //post comments variables
    String ADD_POST_COMMENTS = "addPostComments.php";
    String GET_POST_COMMENTS = "getPostComments.php";
    String SET_LIKE_STATUS = "setLikeStatus.php";
    String DELETE_LIKE_STATUS = "deleteLikeStatus.php";
    String GET_TEACHER_STATUS = "getTeacherStatus.php";
    String GET_TEACHER_ASSIGNMENT = "getAssignments.php";
    String GET_ROOM_STATUS = "getRoomStatus.php";
    String GET_TEACHER_PROFILE = "getTeacherData.php";
    String GET_TEACHER_ALL_ASSIGNMENT = "getAllTeacherAssignments.php";
    String DB_NAME = "Edualpha";
    int DB_VERSION = 1;
    //database column variables
    public static final String ROOM_ID = "room_id";
    /**
     * Matches the id column in CHAT_TABLE_CREATE, which is typed there as a literal rather than
     * built from this field, so renaming only one of them splits them apart.
     */
    public static final String ID = "id";
    public static final String MESSAGE_UNIQUE_ID = "message_key";
    public static final String MESSAGE = "message";
    public static final String MESSAGE_TYPE = "message_type";
    public static final String SENDING_TIME = "sending_time";
    int NO_FEATURE = 0;
    public static final String INITIAL_CHK = "SHIVA";

    public static final String SENDER_ID = "sender_id";
    public static final String SENDER_NAME = "sender_name";
    public static final String SENDER_EMAIL = "sender_email";
    /**
     * Expands to CREATE TABLE chat_table(id INTEGER PRIMARY KEY AUTOINCREMENT, room_id,
     * message_key, sender_id, sender_name, sender_email, message, message_type, sending_time );.
     * Only id has a declared type, because SQLite accepts untyped columns. The other names come
     * from the constants, so renaming one of those also changes the schema.
     */
    public static final String CHAT_TABLE_CREATE = "CREATE TABLE "+
            CHAT_TABLE+
            "(id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            ROOM_ID+ ", "+
            MESSAGE_UNIQUE_ID+", "+
            SENDER_ID+ ", " +
            SENDER_NAME+", " +
            SENDER_EMAIL+", " +
            MESSAGE+", " +
            MESSAGE_TYPE+", " +
            SENDING_TIME+ " );";

    public static final String IMAGE = "image";
    public static final String TEXT = "text";
    public static final String VIDEO = "video";
    public static final String VOICE = "voice";
    public static final String VR = "1.0";
    public static final String ROOM_NAME = "coaching";
    // notification constants
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    String NOTIFICATION_CHANNEL_ID = "my_channel_id_01";
    /**
     * The two ids differ because Android replaces a posted notification when a new one reuses its
     * id.
     */
    int NOTIFICATION_ID_BIG_IMAGE = 101;
    int NOTIFICATION_ID = 9846;
    public static final String RANDOM_FILE = "file";
}
