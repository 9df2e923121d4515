/*
 * Lists members with their name, email and profile picture, and reports a tap on a row by
 * position. filter swaps in a different list and rebinds every row, so positions reported later
 * index that new list. Pictures load through Glide from the server's uploads location by appending
 * each member's stored image name.
 */
package app.melsavik.com.zaik_ar.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.melsavik.com.zaik_ar.DUMRMaster;
import app.melsavik.com.zaik_ar.R;
import app.melsavik.com.zaik_ar.model.ModelMembers;
import app.melsavik.com.zaik_ar.utils.AdapterListner;
import app.melsavik.com.zaik_ar.utils.Constants;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class MemberAdapter extends RecyclerView.Adapter<MemberAdapter.MemberViewHolder> implements Constants {

    /**
     * Holds the list most recently given by the constructor or by filter, not a copy of it.
     */
    private ArrayList<ModelMembers> memberLists = new ArrayList<>();
    private Context mContext;
    private AdapterListner adapterListner;

    public class MemberViewHolder extends RecyclerView.ViewHolder {
        public ImageView profile;
        public TextView name, email;
        public RelativeLayout parent;

        public MemberViewHolder(View view) {
            super(view);
            parent = view.findViewById(R.id.parent);
            email = view.findViewById(R.id.email);
            name = view.findViewById(R.id.name);
            profile = view.findViewById(R.id.img);

        }
    }

    public MemberAdapter(Context mContext, ArrayList<ModelMembers> modelMembers, AdapterListner adapterListner) {
        this.mContext = mContext;
        this.memberLists = modelMembers;
        this.adapterListner = adapterListner;
    }

    @Override
    public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_member_list, parent, false);
        return new MemberViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MemberViewHolder holder, final int position) {
        holder.name.setText(memberLists.get(position).getName());
        holder.email.setText(memberLists.get(position).getEmail());
        // The profile image name is appended to the uploads location. The placeholder shows while
        // loading and the error drawable shows on failure.
        Glide.with(DUMRMaster.applicationContext)
                .load("https://app.example/android/uploads/" + memberLists.get(position).getProfileImage())
                .apply(new RequestOptions().placeholder(R.drawable.progress_animation)
                        .error(R.drawable.ic_exclamation)
                        .centerCrop()
                        .dontAnimate()
                        .dontTransform())
                .into(holder.profile);


        // The whole row is the tap target; the position reported is the one captured at bind.
        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapterListner.onRowClicked(position);
            }
        });

    }

    /**
     * The caller builds the filtered list; for example, passing a 3-member subset of 10 makes
     * getItemCount 3, so positions 0 to 2 then refer to that subset. notifyDataSetChanged rebinds
     * all rows because no finer change is reported.
     */
    public void filter(ArrayList<ModelMembers> modelMembers) {
        memberLists = modelMembers;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Row count follows whichever list filter or the constructor last set.
        return memberLists.size();
    }
}
