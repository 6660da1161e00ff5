/*
 * Binds NewAppModelItem rows to a RecyclerView. Each row shows the item's icon resource and name,
 * plus a check image visible only for the selected item. Row clicks report the holder's current
 * adapter position, which indexes the list given to the constructor. Because the listener field is
 * static, every instance shares it and the latest setOnItemClickListener call wins.
 */
package com.selnelor.dv.live.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gku.supermo.R;
import com.selnelor.dv.live.mode.NewAppModelItem;

import java.util.ArrayList;

/**
 * The new work-mode list: one row per mode the camera reports, with its icon, its (localized) name
 * and a mark on the current mode. The click listener is kept by the class, as the popup sets it.
 */
public class CameraModelRecAdapter extends RecyclerView.Adapter<CameraModelRecAdapter.MyViewHolder> {
    private static OnItemClickListener mOnItemClickListener;
    /**
     * The list is held by reference, so changes the owner makes to it appear here once the adapter
     * is notified.
     */
    private ArrayList<NewAppModelItem> itemList;

    public CameraModelRecAdapter(ArrayList<NewAppModelItem> itemList) {
        this.itemList = itemList;
    }

    public static void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_camera_model, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        NewAppModelItem item = itemList.get(position);
        holder.ivModelIcon.setImageResource(item.getImageId());
        holder.tvModelName.setText(item.getModelName());
        // INVISIBLE rather than GONE keeps the mark's space, so names stay aligned whether or not
        // a row is selected.
        holder.ivModelSelected.setVisibility(item.isSelect() ? View.VISIBLE : View.INVISIBLE);
        // A new handler is set on each bind. It looks up the position at click time, because the
        // position given to onBindViewHolder can be stale after items move.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                // NO_POSITION occurs when the row has been removed or the data changed before the
                // next layout. Such clicks are dropped, as are all clicks while no listener is
                // set.
                if (mOnItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(v, pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return itemList == null ? 0 : itemList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivModelIcon;
        private TextView tvModelName;
        private ImageView ivModelSelected;

        public MyViewHolder(View itemView) {
            super(itemView);
            ivModelIcon = (ImageView) itemView.findViewById(R.id.ivModelIcon);
            tvModelName = (TextView) itemView.findViewById(R.id.tvModelName);
            ivModelSelected = (ImageView) itemView.findViewById(R.id.ivModelSelected);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
