/*
 * Binds MessageBean notices into item_message rows for a RecyclerView; each row shows a fixed type
 * label, the creation time and the content. While binding, each row also searches the local
 * database for a MessageBean with the same id, and sets the label and flag image to selected when
 * one is found. The click listener given to the constructor is passed to each ViewHolder, which
 * reports taps by adapter position. The list passed in is kept by reference, or replaced by an
 * empty list when it is null.
 */
package com.garlero.banma.activity.center;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garlero.banma.R;
import com.garlero.banma.base.recyclerview.OnRecyclerViewItemClickListener;
import com.garlero.banma.manager.DataBaseManager;
import com.garlero.banma.model.MessageBean;
import com.garlero.banma.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

public class OnMeNoticeAdapter extends RecyclerView.Adapter {
    /**
     * Backing list, assigned by reference, so getItemCount and getItem follow any change the
     * caller makes to the same list.
     */
    private List<MessageBean> messages;
    private Context mContext;
    private OnRecyclerViewItemClickListener onRecyclerViewItemClickListener;


    public OnMeNoticeAdapter(Context mContext, List<MessageBean> messages, OnRecyclerViewItemClickListener onRecyclerViewItemClickListener) {
        this.mContext = mContext;
        if (messages == null) {
            this.messages = new ArrayList<>();
        } else {
            this.messages = messages;
        }
        this.onRecyclerViewItemClickListener = onRecyclerViewItemClickListener;
    }


    public MessageBean getItem(int position) {
        return messages.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false);
        return new ViewHolder(view, onRecyclerViewItemClickListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MessageBean message = getItem(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        // The type label is the same fixed text for every row.
        viewHolder.text_message_type.setText("系统消息");
        viewHolder.post_time.setText(TimeUtil.getFullDataFormat(message.getCreated_at()));
        viewHolder.text_content.setText(message.getContent());
        try {
            // A row counts as found when the local table holds any MessageBean whose id column
            // equals this row's id; a null or empty result counts as not found.
            List<MessageBean> messageBeen = DataBaseManager.getInstance().getDb().selector(MessageBean.class)
                    .where("id", "=", Integer.valueOf(messages.get(position).getId())).findAll();
            if (messageBeen != null && messageBeen.size() != 0) {
                viewHolder.text_message_type.setSelected(true);
                viewHolder.image_flag.setSelected(true);
            } else {
                viewHolder.text_message_type.setSelected(false);
                viewHolder.image_flag.setSelected(false);
            }
        } catch (DbException e) {
        }


    }


    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so ids shift when rows are inserted or removed
        // before it.
        return position;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }


    /**
     * Holds the four bound row views and passes taps on the whole row to the listener, using the
     * position at tap time.
     */
    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.image_flag)
        ImageView image_flag;
        @BindView(R.id.text_message_type)
        TextView text_message_type;
        @BindView(R.id.post_time)
        TextView post_time;
        @BindView(R.id.text_content)
        TextView text_content;


        private OnRecyclerViewItemClickListener recyclerViewItemClickListener;


        public ViewHolder(View itemView, OnRecyclerViewItemClickListener recyclerViewItemClickListener) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            this.recyclerViewItemClickListener = recyclerViewItemClickListener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is RecyclerView.NO_POSITION while a change is pending; such a tap
            // is dropped.
            if (recyclerViewItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                recyclerViewItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
