/*
 * Binds group members into a RecyclerView grid where two pseudo-members act as buttons. memberId
 * -1 draws the add tile and -2 the remove tile; any other id shows the avatar and name, plus an
 * owner badge. Every tile, buttons included, passes its clicks and its item to the listener, which
 * tells them apart by memberId.
 */
package com.dorlaria.chat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.beans.gen.MpGroupMembers;
import com.dorlaria.chat.interfaces.IRecycleItemClickListener;
import com.dorlaria.utils.ImageLoaderUtils;

import java.util.List;

/**
 * 群信息页成员九宫格；memberId -1 为“+”（添加），-2 为“−”（删除）
 */
public class GroupInfoMemberAdapter extends RecyclerView.Adapter<GroupInfoMemberAdapter.MemberHolder> {
    private Context mContext;
    private List<MpGroupMembers> list;
    private IRecycleItemClickListener listener;
    /**
     * Owner's user id, compared as text with each member's sourceId.
     */
    private long groupMaster;

    public GroupInfoMemberAdapter(Context context, List<MpGroupMembers> list, IRecycleItemClickListener listener, long groupMaster) {
        this.mContext = context;
        this.list = list;
        this.listener = listener;
        this.groupMaster = groupMaster;
    }

    @Override
    public MemberHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MemberHolder(LayoutInflater.from(mContext).inflate(R.layout.item_group_info_member, parent, false));
    }

    @Override
    public void onBindViewHolder(MemberHolder holder, final int position) {
        final MpGroupMembers member = list.get(position);
        // Reset first because holders are recycled; without it, a badge shown for the owner would
        // stay on any member that later reuses the holder.
        holder.tvMaster.setVisibility(View.GONE);
        if (member.memberId == -1) {
            holder.imgAvatar.setImageResource(R.drawable.group_member_add);
            holder.tvName.setText(R.string.group_info_member_add);
        } else if (member.memberId == -2) {
            holder.imgAvatar.setImageResource(R.drawable.group_member_del);
            holder.tvName.setText(R.string.group_info_member_del);
        } else {
            ImageLoaderUtils.loadAvatar(mContext, holder.imgAvatar, member.memberAvatar);
            holder.tvName.setText(member.memberName);
            // The badge shows only for a user entry whose sourceId equals groupMaster as text. For
            // example, groupMaster 1024 matches sourceId "1024" when sourceCode is "USER".
            if ("USER".equals(member.sourceCode) && String.valueOf(groupMaster).equals(member.sourceId)) {
                holder.tvMaster.setVisibility(View.VISIBLE);
            }
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Passes the position captured at bind time, together with the member object.
                    listener.onItemClick(v, position, member);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero tiles.
        return list == null ? 0 : list.size();
    }

    static class MemberHolder extends RecyclerView.ViewHolder {
        ImageView imgAvatar;
        TextView tvName;
        TextView tvMaster;

        MemberHolder(View itemView) {
            super(itemView);
            imgAvatar = (ImageView) itemView.findViewById(R.id.img_member_avatar);
            tvName = (TextView) itemView.findViewById(R.id.tv_member_name);
            tvMaster = (TextView) itemView.findViewById(R.id.tv_member_master);
        }
    }
}
