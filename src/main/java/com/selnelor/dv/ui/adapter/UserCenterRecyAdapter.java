/*
 * Feeds a RecyclerView with user-center rows from a list of UserCenterItem, with room for at most
 * one header view and one footer view supplied from outside. Adapter positions are laid out as
 * optional header at 0, then the list items, then optional footer last; with a header, every list
 * index is the adapter position minus one. Header and footer get their own view types and wrap the
 * given views, while normal rows inflate a layout and are styled as either a section title or a
 * clickable entry. When the attached RecyclerView uses a GridLayoutManager, a span lookup makes
 * header and footer fill a whole row.
 */
package com.selnelor.dv.ui.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gku.supermo.R;
import com.selnelor.dv.ui.model.UserCenterItem;

import java.util.ArrayList;

public class UserCenterRecyAdapter extends RecyclerView.Adapter<UserCenterRecyAdapter.MyViewHolder> {
    private Context mContext;
    private RecyclerView mRecyclerView;
    /**
     * Called on row clicks with the list index, not the adapter position.
     */
    public UserCenterRecyAdapter.OnItemClickListener mOnItemClickListener;
    private  int CurrentPostion;
    private ArrayList<UserCenterItem> ItemList;
    private View VIEW_HEADER;
    private View VIEW_FOOTER;
    /**
     * The three view-type values only need to differ from each other; getItemViewType returns one
     * of them and onCreateViewHolder switches on it.
     */
    private int TYPE_NORMAL = 1000;
    private int TYPE_HEADER = 1001;
    private int TYPE_FOOTER = 1002;
    private int type = 2001;
    public void setOnItemClickListener(UserCenterRecyAdapter.OnItemClickListener mOnItemClickLitener)
    {
        this.mOnItemClickListener = mOnItemClickLitener;
    }
    public UserCenterRecyAdapter(Context mContext, ArrayList<UserCenterItem> ItemList) {
        this.mContext = mContext;
        this.ItemList = ItemList;
    }

    @Override
    public UserCenterRecyAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header and footer holders reuse the single views passed to addHeaderView and
        // addFooterView, so each can back only one holder; their fields are never bound, because
        // onBindViewHolder skips those positions.
        return viewType == TYPE_FOOTER ? new MyViewHolder(VIEW_FOOTER) : viewType == TYPE_HEADER ? new MyViewHolder(VIEW_HEADER) : new MyViewHolder(getLayout(R.layout.layout_user_center_item));
    }

    @Override
    public void onBindViewHolder(UserCenterRecyAdapter.MyViewHolder holder, int position) {
        // Header and footer content is owned by the caller, so only list rows are bound here.
        if (!isHeaderView(position) && !isFooterView(position)) {
            if (haveHeaderView()){
                // Shifts past the header, e.g. adapter position 3 with a header reads list index
                // 2.
                position --;
            }
            // Copied into an effectively final local so the click listener below can capture the
            // list index.
            final int finalPosition = position;
            UserCenterItem obj = ItemList.get(position);
            // Title rows show only their text on a plain colored background, with no arrow, no
            // icon and no clicks; entry rows show an icon and arrow over a drawable background.
            // Both branches set every property, so a recycled holder never keeps the other kind's
            // look.
            if (obj.isTitle()) {
                holder.ImageNext.setVisibility(View.INVISIBLE);
                holder.ItemIcon.setVisibility(View.GONE);
                holder.relativeLayout.setClickable(false);
                holder.ItemTitle.setText(obj.getTitle());
                holder.relativeLayout.setBackgroundColor(mContext.getResources().getColor(R.color.user_center_background));
                holder.ItemTitle.setTextColor(mContext.getResources().getColor(R.color.app_background));
            } else {
                holder.ImageNext.setVisibility(View.VISIBLE);
                holder.ItemIcon.setVisibility(View.VISIBLE);
                holder.ItemIcon.setImageResource(obj.getDrawableID());
                holder.relativeLayout.setClickable(true);
                holder.ItemTitle.setText(obj.getItemName());
                holder.relativeLayout.setBackgroundResource(R.drawable.bg_rela_bg_bottom_2);
                holder.ItemTitle.setTextColor(mContext.getResources().getColor(R.color.app_background));
            }
            holder.relativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records the last clicked list index before notifying the listener, if one is
                    // set.
                    CurrentPostion = finalPosition;
                    if (mOnItemClickListener != null) {

                        mOnItemClickListener.onItemClick(finalPosition);
                    }

                }
            });
            // setOnClickListener made the row clickable again
            holder.relativeLayout.setClickable(!obj.isTitle());
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items, so header and footer alone still display.
        int count = (ItemList == null ? 0 : ItemList.size());
        if (VIEW_FOOTER != null) {
            count++;
        }
        if (VIEW_HEADER != null) {
            count++;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Header is tested first; e.g. with both extras and an empty list, count is 2, position 0
        // is header and 1 is footer.
        return isHeaderView(position) ?
                TYPE_HEADER:(
                        isFooterView(position) ?
                                TYPE_FOOTER : TYPE_NORMAL);
    }
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        try {
            // Keeps the first RecyclerView it is attached to; later attachments do not replace the
            // stored one.
            if (mRecyclerView == null && mRecyclerView != recyclerView) {
                mRecyclerView = recyclerView;
            }
            // Installs the span lookup now for a header or footer added before the adapter was
            // attached.
            ifGridLayoutManager();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private  View getLayout(int layoutId) {
        // Inflates without a parent, so the row is not attached here; RecyclerView attaches it
        // when laid out.
        return  LayoutInflater.from(mContext).inflate(layoutId, null);
    }


    /**
         * 添加HeaderView,
         * @param headerView
         */
        public void addHeaderView (View headerView){
        // Only one header is allowed; a second call throws instead of replacing it.
        if (haveHeaderView()) {
            throw new IllegalStateException("hearview has already exists!");
        }else{
            // Full width and content height, so the header spans the list horizontally.
            android.view.ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            headerView.setLayoutParams(params);
            VIEW_HEADER = headerView;
            // Refreshes the grid span lookup so the new header takes a full row.
            ifGridLayoutManager();
            // The header always occupies adapter position 0, pushing every list row down by one.
            notifyItemInserted(0);
        }
    }

    /**
         * 添加FooterView,
         * @param footerView
         */
        public void addFooterView (View footerView){
        if (haveFooterView()) {
            throw new IllegalStateException("footerView has already exists!");
        }else{
            android.view.ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            footerView.setLayoutParams(params);
            VIEW_FOOTER = footerView;
            ifGridLayoutManager();
            // Evaluated after VIEW_FOOTER is set, so getItemCount already includes the footer and
            // the last index is its position.
            notifyItemInserted(getItemCount() - 1);
        }
    }

    private void ifGridLayoutManager() {
        // Does nothing until the adapter is attached; onAttachedToRecyclerView calls this again
        // then.
        if (mRecyclerView == null) return;
        final RecyclerView.LayoutManager layoutManager = mRecyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            ((GridLayoutManager) layoutManager).getSpanSizeLookup();
            ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // With span count 3, header and footer take all 3 columns while each list row
                    // takes 1.
                    return (isHeaderView(position) || isFooterView(position)) ?
                            ((GridLayoutManager) layoutManager).getSpanCount() : 1;
                }
            });
        }
    }

    private boolean haveHeaderView() {
            return VIEW_HEADER != null;
        }

    public boolean haveFooterView(){
            return VIEW_FOOTER != null;
        }
    private boolean isHeaderView(int position){
            return haveHeaderView() && position == 0;
        }

    private boolean isFooterView(int position){
            // Depends on getItemCount, so the footer position moves whenever the list size
            // changes.
            return haveFooterView() && position == getItemCount() - 1;
        }


    /**
     * Looks up the row's arrow, title, icon and clickable container by id; binding relies on these
     * for normal rows.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder{
        private TextView ItemTitle;
        private ImageView ImageNext,ItemIcon;
        private RelativeLayout relativeLayout;
        public MyViewHolder(View itemView) {
            super(itemView);
            ImageNext=itemView.findViewById(R.id.item_next);
            ItemTitle=itemView.findViewById(R.id.item_title);
            ItemIcon=itemView.findViewById(R.id.item_icon);
            relativeLayout =itemView.findViewById(R.id.item_rela);

        }
    }
    public interface OnItemClickListener
    {
        void onItemClick(int position);
    }
}
