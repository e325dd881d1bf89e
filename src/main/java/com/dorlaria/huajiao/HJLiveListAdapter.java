/*
 * Binds a list of MpLiveRoomV rooms to RecyclerView rows that show the room image, room name and
 * user name. Row taps are forwarded to an IRecycleItemClickListener. The adapter holds the
 * caller's list by reference, so changes to that list appear after the adapter is notified.
 */
package com.dorlaria.huajiao;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorlaria.R;
import com.dorlaria.chat.interfaces.IRecycleItemClickListener;
import com.dorlaria.plugin.beans.gen.MpLiveRoomV;
import com.dorlaria.utils.ImageLoaderUtils;

import java.util.List;

/**
 * 直播间列表
 */
public class HJLiveListAdapter extends RecyclerView.Adapter<HJLiveListAdapter.RoomHolder> {
    private Context mContext;
    private List<MpLiveRoomV> list;
    private IRecycleItemClickListener listener;

    public HJLiveListAdapter(Context context, List<MpLiveRoomV> list, IRecycleItemClickListener listener) {
        this.mContext = context;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public RoomHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RoomHolder(LayoutInflater.from(mContext).inflate(R.layout.item_hjlive_list, parent, false));
    }

    @Override
    public void onBindViewHolder(final RoomHolder holder, int position) {
        // room is captured for this bind only, and the click listener is set again on every bind
        // because a recycled row now shows a different room.
        final MpLiveRoomV room = list.get(position);
        ImageLoaderUtils.loadImage(mContext, holder.imgRoom, room.roomImage, R.drawable.hj_live_room_default);
        holder.tvName.setText(room.roomName);
        holder.tvUser.setText(room.roomUserName);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener, taps are ignored.
                if (listener != null) {
                    // getAdapterPosition() is read at tap time, so it gives the row's current
                    // position even if items moved after binding.
                    listener.onItemClick(v, holder.getAdapterPosition(), room);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the view shows no rows.
        return list == null ? 0 : list.size();
    }

    /**
     * Looks up the image and the two text views once per inflated row, so binding only sets their
     * contents.
     */
    static class RoomHolder extends RecyclerView.ViewHolder {
        ImageView imgRoom;
        TextView tvName;
        TextView tvUser;

        RoomHolder(View itemView) {
            super(itemView);
            imgRoom = (ImageView) itemView.findViewById(R.id.img_hjlive_room);
            tvName = (TextView) itemView.findViewById(R.id.tv_hjlive_room_name);
            tvUser = (TextView) itemView.findViewById(R.id.tv_hjlive_room_user);
        }
    }
}
