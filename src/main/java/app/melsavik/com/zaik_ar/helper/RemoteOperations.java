/*
 * Fetches the signed-in user's profile and institute details from the server with Volley POST
 * requests and writes each returned field into DUMRPreferences. It also sends fire-and-forget
 * updates for the FCM token, discussion views and attempted questions. Every request reads the
 * user's email from DUMRPreferences, turns off Volley's cache, and is added to the shared queue
 * from DUMRMaster.requestQueue(). getUserData picks the profile endpoint from the stored member
 * type and routes the call through IndiAsync.doInBackground, while the other public methods
 * enqueue directly. Volley errors are shown as a long toast through Toaster, and JSON parse
 * failures are only printed.
 */
package app.melsavik.com.zaik_ar.helper;

import android.util.Log;

import app.melsavik.com.zaik_ar.DUMRMaster;
import app.melsavik.com.zaik_ar.utils.Constants;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reached as one shared instance through getInstance; it keeps no per-request state, so each
 * method reads what it needs from DUMRPreferences when it runs.
 */
public class RemoteOperations implements Constants {
    /**
     * volatile so that a thread seeing a non-null reference in the unlocked first check also sees
     * a fully constructed object.
     */
    private static volatile RemoteOperations Instance = null;

    public static RemoteOperations getInstance() {
        if (Instance == null) {
            synchronized (RemoteOperations.class) {
                // The outer check skips the lock once the instance exists. This inner check, made
                // under the class lock, stops two threads that both saw null from each creating an
                // instance.
                if (Instance == null) {
                    Instance = new RemoteOperations();
                }

            }

        }
        return Instance;
    }


    public void getUserData() {
        // Member type "1" leads to getStudentData and the getUserData.php endpoint; any other
        // stored value, including an empty one, leads to getTeacherData and getTeacherData.php.
        if (DUMRPreferences.getMemberType().equals("1"))
            getStudentData();
        else
            getTeacherData();

    }

    private void getStudentData() {

        // Building and enqueueing the request is handed to IndiAsync.doInBackground as a job. The
        // profile values reach DUMRPreferences only later, when the Volley response listener runs,
        // so callers cannot read them right after getUserData returns.
        IndiAsync.doInBackground(new IndiAsync.OnBackgroundJob() {
            @Override
            public void doOnBackground() {
                Log.d("TAG_STATING", "YOYOY");
                studentProfileDetails();
            }
        });

    }

    private void getTeacherData() {
        IndiAsync.doInBackground(new IndiAsync.OnBackgroundJob() {
            @Override
            public void doOnBackground() {
                teacherProfileDetails();
            }
        });

    }

    private void teacherProfileDetails() {
        // Expects a JSON array whose first element holds the teacher's fields, posted for the
        // stored email.
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/android/getTeacherData.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONArray jObject = null;
                try {
                    // If the body is not a JSON array, the exception is only printed and jObject
                    // stays null. The null check below then skips all saving, and the caller gets
                    // no other sign of the failure.
                    jObject = new JSONArray(response);
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                if (jObject != null) {

                    try {
                        // Only index 0 is read; an empty array throws JSONException here, and
                        // nothing is saved.
                        JSONObject obj = jObject.getJSONObject(0);

                        // All fields are read before any is saved, so one missing key throws
                        // before the first save and leaves the stored profile unchanged rather
                        // than half updated.
                        String name = obj.getString("name");
                        String photo = obj.getString("profile_photo");
                        String phone = obj.getString("mobile");
                        String gender = obj.getString("gender");
                        String dob = obj.getString("dob");
                        String qualification = obj.getString("qualification");
                        String category_id = obj.getString("category_id");
                        String category_name = obj.getString("category_name");
                        String subject = obj.getString("subject");
                        String fb_id = obj.getString("fb_id");
                        String twitter_id = obj.getString("twitter_id");
                        String linked_id = obj.getString("linked_id");
                        String skype_id = obj.getString("skype_id");
                        String id_document = obj.getString("id_document");
                        String qualification_document = obj.getString("qualification_document");

                        try {
                            DUMRPreferences.saveUserName(name);
                            DUMRPreferences.saveUserImage(photo);
                            DUMRPreferences.savePhone(phone);
                            DUMRPreferences.saveGender(gender);
                            DUMRPreferences.saveDob(dob);
                            DUMRPreferences.saveTeacherQualification(qualification);
                            // category_name fills the same user-category slot that the student
                            // path fills from "category". The numeric-looking id is kept
                            // separately as the teacher category id.
                            DUMRPreferences.saveUserCategory(category_name);
                            DUMRPreferences.saveTeacherCategoryId(category_id);
                            DUMRPreferences.saveTeacherSubject(subject);
                            DUMRPreferences.saveFacebookId(fb_id);
                            DUMRPreferences.saveTwitterId(twitter_id);
                            DUMRPreferences.saveLinkedinId(linked_id);
                            DUMRPreferences.saveSkypeId(skype_id);
                            DUMRPreferences.saveIdDocument(id_document);
                            DUMRPreferences.saveQualificationDoc(qualification_document);

                            Log.d("USER_DETAILS",qualification+"   "+category_name+"    "+subject+"  "+fb_id);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network, timeout and HTTP error responses are shown to the user as the raw
                // VolleyError text.
                Toaster.LongToast(error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                map.put("email", DUMRPreferences.getEmail());
                return map;
            }
        };
        // Caching is off so each call reaches the server, and the stored profile reflects current
        // server data rather than an earlier cached response.
        request.setShouldCache(false);
        RequestQueue queue = DUMRMaster.requestQueue();
        queue.add(request);

    }

    /**
     * Runs the same parse-then-save sequence as the teacher path, against getUserData.php and with
     * the student's fields.
     */
    private void studentProfileDetails() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/android/getUserData.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                JSONArray jObject = null;
                try {
                    jObject = new JSONArray(response);
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                if (jObject != null) {

                    try {
                        JSONObject obj = jObject.getJSONObject(0);

                        String name = obj.getString("name");
                        String photo = obj.getString("profile_photo");
                        String dob = obj.getString("dob");
                        String api_key = obj.getString("api_key");
                        // The "interval" value is saved through saveSubscribedDate and "ref_id"
                        // through saveReferalId, so these preference names differ from the JSON
                        // keys.
                        String duration = obj.getString("interval");
                        String refral = obj.getString("ref_id");
                        String father_name = obj.getString("fathers_name");
                        String category = obj.getString("category");
                        String phone = obj.getString("phone");
                        String classs = obj.getString("class");
                        String gender = obj.getString("gender");
                        String city = obj.getString("city");
                        String state = obj.getString("state");
                        String nationality = obj.getString("nationality");
                        // branch_id is read last, so a response without it throws here, and none
                        // of the student fields above are saved.
                        String branch=obj.getString("branch_id");

                        try {
                            DUMRPreferences.saveUserName(name);
                            DUMRPreferences.saveUserImage(photo);
                            DUMRPreferences.saveDob(dob);
                            DUMRPreferences.saveApiKey(api_key);
                            DUMRPreferences.saveSubscribedDate(duration);
                            DUMRPreferences.savePhone(phone);
                            DUMRPreferences.saveUserClass(classs);
                            DUMRPreferences.saveFatherName(father_name);
                            DUMRPreferences.saveUserCategory(category);
                            DUMRPreferences.saveGender(gender);
                            DUMRPreferences.saveCity(city);
                            DUMRPreferences.saveState(state);
                            DUMRPreferences.saveReferalId(refral);
                            DUMRPreferences.saveUserNationality(nationality);
                            DUMRPreferences.saveBranchId(branch);
                            Log.d("USER_DETAILS",father_name+"   "+category+"    "+city+"  "+nationality);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toaster.LongToast(error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                map.put("email", DUMRPreferences.getEmail());
                return map;
            }
        };
        request.setShouldCache(false);
        RequestQueue queue = DUMRMaster.requestQueue();
        queue.add(request);

    }

    /**
     * Loads the institute record for the current user's email into the Institute* preferences.
     * Unlike getUserData, it enqueues straight from the calling thread without IndiAsync.
     */
    public void getContactDetails() {
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/android/getInstituteDetails.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONArray jObject = null;
                try {
                    jObject = new JSONArray(response);
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                if (jObject != null) {

                    try {
                        // As with the profile calls, only the first array element is used, and all
                        // nine keys must be present before anything is saved.
                        JSONObject obj = jObject.getJSONObject(0);

                        String name = obj.getString("name");
                        String address = obj.getString("address");
                        String about = obj.getString("about");
                        String mobile = obj.getString("mobile");
                        String email = obj.getString("email");
                        String state = obj.getString("state");
                        String city = obj.getString("city");
                        String logo = obj.getString("logo");
                        String website = obj.getString("website");
                        try {
                            DUMRPreferences.saveInstituteName(name);
                            DUMRPreferences.saveInstituteAddress(address);
                            DUMRPreferences.saveInstituteAbout(about);
                            DUMRPreferences.saveInstituteMobile(mobile);
                            DUMRPreferences.saveInstituteEmail(email);
                            DUMRPreferences.saveInstituteState(state);
                            DUMRPreferences.saveInstituteCity(city);
                            DUMRPreferences.saveInstituteLogo(logo);
                            DUMRPreferences.saveInstituteWebsite(website);

                            Log.d("USER_DETAILS",name+"   "+address);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toaster.LongToast(error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                map.put("email", DUMRPreferences.getEmail());
                return map;
            }
        };
        request.setShouldCache(false);
        RequestQueue queue = DUMRMaster.requestQueue();
        queue.add(request);

    }

    public void updateFCMToken() {
        // Sends nothing unless the member type is "1" and a non-empty Firebase id is stored. For
        // every other member type, this method never sends the token.
        if (DUMRPreferences.getMemberType().equals("1") && !DUMRPreferences.getFirebaseId().equals("")) {
            StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/android/updateFCM.php",
                    new Response.Listener<String>() {
                        // The server reply is ignored and success is not recorded, so calling
                        // again sends the same token again.
                        @Override
                        public void onResponse(String response) {

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Toaster.LongToast(error.toString());
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> map = new HashMap<>();
                    // This endpoint expects the email under "user_email", not the "email" key that
                    // the profile and institute calls use.
                    map.put("user_email", DUMRPreferences.getEmail());
                    map.put("firebase_id", DUMRPreferences.getFirebaseId());
                    return map;

                }
            };
            request.setShouldCache(false);
            RequestQueue queue = DUMRMaster.requestQueue();
            queue.add(request);
        }
    }

    /**
     * Reports one view of the discussion identified by id. The id is final so that the getParams
     * override can read it when Volley builds the body.
     */
    public void addDiscussionView(final String id) {
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/android/addDiscussionViews.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toaster.LongToast(error.toString());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                map.put("user_email", DUMRPreferences.getEmail());
                map.put("unique_id", id);
                return map;

            }
        };
        // With caching off, repeated calls for the same id each post again, and nothing here
        // prevents the same view from being sent twice.
        request.setShouldCache(false);
        RequestQueue queue = DUMRMaster.requestQueue();
        queue.add(request);
    }

    /**
     * synchronized holds the singleton's lock only while the request is built and enqueued; the
     * network send and the response come later, outside the lock.
     */
    public synchronized void addToAttempted(final String id) {
        StringRequest request = new StringRequest(Request.Method.POST, "https://api.example/android/addAttemptedQuestion.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toaster.LongToast(error.toString());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> map = new HashMap<>();
                map.put("user_email", DUMRPreferences.getEmail());
                // The question id is sent under "ques_id" together with the user's email.
                map.put("ques_id", id);
                return map;

            }
        };
        request.setShouldCache(false);
        RequestQueue queue = DUMRMaster.requestQueue();
        queue.add(request);
    }
}
