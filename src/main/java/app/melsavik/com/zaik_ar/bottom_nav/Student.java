/*
 * Loads the student member list and, when a row is tapped, opens a chat with that member through
 * two POST requests sent with Volley. onRowClicked calls checkRoomStatus, which sends the
 * signed-in user's email and the tapped member's email. An exact "[]" reply leads to
 * createChatRoom, and any other reply is shown as a toast. createChatRoom sends both users'
 * details with a new room id, and it toasts Success only when the reply is exactly "0". Both
 * requests look up the shared members list by the tapped position.
 */
package app.melsavik.com.zaik_ar.bottom_nav;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.melsavik.com.zaik_ar.DUMRMaster;
import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.adapter.MemberAdapter;
import app.melsavik.com.zaik_ar.helper.DUMRPreferences;
import app.melsavik.com.zaik_ar.helper.RandomUtil;
import app.melsavik.com.zaik_ar.helper.Toaster;
import app.melsavik.com.zaik_ar.model.ModelMembers;
import app.melsavik.com.zaik_ar.utils.AdapterListner;
import app.melsavik.com.zaik_ar.utils.Constants;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Student extends Fragment implements Constants, AdapterListner {
    private RecyclerView recyclerView;
    private MemberAdapter memberAdapter;
    /**
     * Replaced in onCreateView by the student list from preferences; request parameters index into
     * it with the tapped position.
     */
    private ArrayList<ModelMembers> members = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_student, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        members = DUMRPreferences.getStudentMemberList();
        setData(members);
        return view;
    }

    public void setData(ArrayList<ModelMembers> members) {
    }

    /**
     * pos is final because the listeners and getParams run later, after the request has been
     * queued.
     */
    private void checkRoomStatus(final int pos) {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://chat-server.example/android/getRoomStatus.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // An empty list means no room exists yet for this member
                        if (response.equals("[]")) {
                            createChatRoom(pos);
                        } else {
                            // Any reply other than "[]", including an error text from the server,
                            // is shown to the user as is.
                            Toaster.LongToast(response);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Every network or server error ends in the same check-internet message.
                        Toaster.LongToast(DUMRMaster.applicationContext.getString(R.string.check_internet));
                    }
                }
        ) {
            // Volley calls this when it builds the request body, so members.get(pos) is read at
            // send time, and the list must still hold that index then.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("email", DUMRPreferences.getEmail());
                params.put("user_email", members.get(pos).getEmail());
                return params;
            }
        };
        RequestQueue requestQueue = DUMRMaster.requestQueue();
        requestQueue.add(postRequest);
    }

    @Override
    public void onActionRowClicked(int position, RecyclerView.ViewHolder v) {

    }

    /**
     * Taps from the member list arrive here with the row position, which indexes members.
     */
    @Override
    public void onRowClicked(int position) {
        checkRoomStatus(position);
    }

    @Override
    public void onRowLongClicked(int position) {

    }

    private void createChatRoom(final int pos) {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://chat-server.example/android/createChatRoom.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Only the exact reply "0" counts as success; anything else, including an
                        // empty reply, is reported as a failure.
                        if (response.equals("0")) {
                            Toaster.LongToast("Success");
                        } else {
                            Toaster.LongToast("Fail!");
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toaster.LongToast(DUMRMaster.applicationContext.getString(R.string.check_internet));
                    }
                }
        ) {
            // Besides both users' identities, sends a room id that RandomUtil makes inside this
            // method, so each build of the body carries a fresh id. Needs a signed-in Firebase
            // user, because getCurrentUser returns null otherwise and getUid would then throw.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("email", DUMRPreferences.getEmail());
                params.put("user_email", members.get(pos).getEmail());
                params.put("user_name", members.get(pos).getName());
                params.put("user_image", members.get(pos).getProfileImage());
                params.put("room_id", RandomUtil.getInstance().randomUUID(32, 2));
                params.put("img_url", DUMRPreferences.getUserImage());
                params.put("name", DUMRPreferences.getUserName());
                params.put("uid", FirebaseAuth.getInstance().getCurrentUser().getUid());
                params.put("qgqgfvftvywdf6e6xf3b6tbfy3uxeghyn", "true");
                return params;
            }
        };
        // Turns off Volley's response cache for this request so that each room creation reaches
        // the server.
        postRequest.setShouldCache(false);
        RequestQueue requestQueue = DUMRMaster.requestQueue();
        requestQueue.add(postRequest);
    }
}
