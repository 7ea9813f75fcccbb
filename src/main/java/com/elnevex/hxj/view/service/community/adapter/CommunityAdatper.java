/*
 * Binds a feed of posts, taken as CommunityItem from the base class list, to rows showing the
 * author, avatar, text, time, praise and comment counts, an image grid, the names of users who
 * praised, and a nested comment list. Each row's ViewHolder keeps its own click listeners, and
 * getView re-points them to the current item and position on every bind so recycled rows report
 * the right post. Praise, comment and delete taps are not handled here. They go out through the
 * OnRequestCallBackListener given to setOnRequestCallBackListener, while a tap on a grid image
 * opens ShowImageActivity directly.
 */
package com.elnevex.hxj.view.service.community.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.adapter.BaseListAdapter;
import com.elnevex.hxj.data.UserPrefs;
import com.elnevex.hxj.model.ImageItem;
import com.elnevex.hxj.savedata.SavePicture;
import com.elnevex.hxj.util.UniversalImageLoader;
import com.elnevex.hxj.view.base.photoshow.ui.ShowImageActivity;
import com.elnevex.hxj.view.custom.MyGridView;
import com.elnevex.hxj.view.custom.MyListView;
import com.elnevex.hxj.view.custom.RoundBitmapImageView;
import com.elnevex.hxj.view.my.fitting.adapter.ImageGridAdapter;
import com.elnevex.hxj.view.service.community.model.CommentItem;
import com.elnevex.hxj.view.service.community.model.CommunityItem;
import com.elnevex.hxj.view.service.community.model.PraiseUserItem;

import java.util.ArrayList;
import java.util.List;

public class CommunityAdatper extends BaseListAdapter {

    private UniversalImageLoader imageLoader;

    /**
     * Must be set before any praise or comment tap, because MyOnClickListener calls it without a
     * null check. MyOnItemClickListener does check it.
     */
    private OnRequestCallBackListener callBacklistener;


    public CommunityAdatper(Context context){
        super(context);

        imageLoader = new UniversalImageLoader(context);
    }


    public void setOnRequestCallBackListener(OnRequestCallBackListener listener){
        this.callBacklistener = listener;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // Fetched before the holder check because the inflate branch seeds the grid adapter with
        // this item's images. It is final so the grid click listener below can capture it.
        final CommunityItem item = (CommunityItem)list.get(position);
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        }
        // A new row is inflated when nothing is recycled or the recycled view lacks a holder tag.
        if (convertView == null || holder == null) {

            convertView = mInflater.inflate(R.layout.community_list_item, parent, false);
            holder = new ViewHolder();

            holder.avatarImg = (RoundBitmapImageView)convertView.findViewById(R.id.avatarImg);
            holder.nameText = (TextView)convertView.findViewById(R.id.nameText);
            holder.timeText = (TextView)convertView.findViewById(R.id.timeText);
            holder.contentText = (TextView)convertView.findViewById(R.id.contentText);
            holder.praiseText = (TextView)convertView.findViewById(R.id.praiseText);
            holder.commentText = (TextView)convertView.findViewById(R.id.commentText);
            holder.praiseNameText = (TextView)convertView.findViewById(R.id.praiseNameText);
            holder.commentRtlayout = (RelativeLayout)convertView.findViewById(R.id.commentRtlayout);
            holder.communityGridView = (MyGridView)convertView.findViewById(R.id.communityGridView);
            holder.commentListView = (MyListView)convertView.findViewById(R.id.commentListView);

            // Both nested adapters are created once per inflated row and kept. Their data is
            // replaced through setList on every bind further down.
            holder.communityGridView.setAdapter(new ImageGridAdapter(mContext,item.getImages(),5));
            holder.commentListView.setAdapter(new CommentAdapter(mContext));

            // One instance per row serves both the praise and comment views, and onClick tells
            // them apart by view id.
            holder.listener = new MyOnClickListener();
            holder.itemListener = new MyOnItemClickListener();
            holder.praiseText.setOnClickListener(holder.listener);
            holder.commentText.setOnClickListener(holder.listener);
            holder.commentListView.setOnItemClickListener(holder.itemListener);

            convertView.setTag(holder);
        }

        // Rebinding is required because a recycled row's listeners still hold the post and
        // position shown there before.
        holder.listener.setData(item,position);
        holder.itemListener.setData(item,position);
        holder.nameText.setText(item.getUserName());
        holder.contentText.setText(item.getContent());
        holder.timeText.setText(item.getPublishTime());
        // Concatenating with "" turns the count into text. Passing a bare int to setText would be
        // read as a string resource id.
        holder.praiseText.setText("" + item.getPraiseCount());
        holder.commentText.setText("" + item.getCommentCount());

        // Set in both branches so a recycled row does not keep the selected state of the post it
        // showed before.
        if(item.isPraise()){
            holder.praiseText.setSelected(true);
        }else{
            holder.praiseText.setSelected(false);
        }

        // The whole praise and comment area is hidden only when both counts are zero or less. For
        // example, 0 praises and 2 comments shows the area but hides the praiser-names line.
        if(item.getPraiseCount() <=0 && item.getCommentCount() <= 0){
            holder.commentRtlayout.setVisibility(View.GONE);
        }else{
            holder.commentRtlayout.setVisibility(View.VISIBLE);

            if(item.getPraiseCount() > 0){
                holder.praiseNameText.setVisibility(View.VISIBLE);
                holder.praiseNameText.setText(parseName(item));
            }else{
                holder.praiseNameText.setVisibility(View.GONE);
            }
        }

        // The avatar is loaded from getHeadimage into the round image view, with ic_default_avatar
        // passed along.
        imageLoader.imgLoader(item.getHeadimage(),holder.avatarImg,
                R.drawable.ic_default_avatar,false);

        ((ImageGridAdapter)holder.communityGridView.getAdapter()).setList(item.getImages());
        ((ImageGridAdapter)holder.communityGridView.getAdapter()).notifyDataSetChanged();

        // A fresh listener is set on every bind so it captures this bind's item. Its position
        // parameter is the tapped cell within the grid, which shadows the row position.
        holder.communityGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The viewer is handed images through the shared static SavePicture.imgList. It is
                // created once, then cleared and refilled with this post's images. If the post has
                // no images, the list is left untouched and the activity still starts.
                if (null != item.getImages() && item.getImages().size() > 0) {
                    if (null == SavePicture.imgList) {
                        SavePicture.imgList = new ArrayList<ImageItem>();
                    } else {
                        SavePicture.imgList.clear();
                    }
                    SavePicture.imgList.addAll(item.getImages());
                }

                Intent intent = new Intent(mContext, ShowImageActivity.class);
                intent.putExtra("index", position);
                mContext.startActivity(intent);

            }
        });

        ((CommentAdapter) holder.commentListView.getAdapter()).setList(item.getComments());
        ((CommentAdapter)holder.commentListView.getAdapter()).notifyDataSetChanged();

        return convertView;
    }

    /**
     * Routes praise and comment taps by view id. The stored position is the outer row index and is
     * passed back as the callback's index.
     */
    public class MyOnClickListener implements View.OnClickListener{

        private CommunityItem item;
        private int position;

        public void setData(CommunityItem item,int position){
            this.item = item;
            this.position = position;
        }

        @Override
        public void onClick(View v) {

            switch (v.getId()){
                case R.id.praiseText:
                    // Passes the post's current isPraise flag along with its dynamic id.
                    callBacklistener.onPraise(item.getDynamicid(),item.isPraise(),position);
                    break;
                case R.id.commentText:
                    callBacklistener.onComment(item.getDynamicid(),position);
                    break;

            }
        }
    }

    /**
     * Joins the praisers' names in list order with "、" between them. For example, A, B, C gives
     * "A、B、C"; a single name gets no separator; an empty list gives "". It is called only when the
     * praise count is above zero.
     */
    private String parseName(CommunityItem item){

        StringBuilder strBuilder = new StringBuilder();
        List<PraiseUserItem> praiseUserlist = item.getPraiseUsers();
        for(int i = 0; i < praiseUserlist.size(); i++){
            PraiseUserItem praiseUserItem = praiseUserlist.get(i);
            strBuilder.append(praiseUserItem.getUserName());
            if(i != praiseUserlist.size() - 1){
                strBuilder.append("、");
            }
        }

        return strBuilder.toString();
    }


    /**
     * A tap on one's own comment reports onDeleteComment for that comment; a tap on any other
     * comment reports onComment for the whole post. Both use the outer row position.
     */
    private class MyOnItemClickListener implements AdapterView.OnItemClickListener{

        /**
         * Both fields are reset from getView on every bind of the row.
         */
        private CommunityItem item;
        private int itemPosition;

        public void setData(CommunityItem item,int itemPosition){
            this.item = item;
            this.itemPosition = itemPosition;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Here position indexes the post's own comment list, the same list handed to the
            // nested CommentAdapter through setList.
            CommentItem comment = (CommentItem) item.getComments().get(position);
            // Ownership is decided by comparing the stored user id from UserPrefs with the
            // comment's commentUserid. A match asks for deletion; anything else asks to comment on
            // the post.
            if(callBacklistener != null && UserPrefs.getUserId().equals(comment.getCommentUserid())){
                callBacklistener.onDeleteComment(comment.getId(),itemPosition);
            }else if(callBacklistener != null){
                callBacklistener.onComment(item.getDynamicid(),itemPosition);
            }

        }
    }

    /**
     * In this adapter, every index passed to these callbacks is the outer row position, never the
     * position of a grid image or a comment.
     */
    public interface OnRequestCallBackListener{

        void onPraise(String dynamicid,boolean praised,int index);

        void onComment(String dynamicid,int index);

        void onDeleteComment(String commentid,int index);

    }


    /**
     * Stored as the row's tag. Besides the views, it keeps the per-row listeners so later binds
     * only need to call setData on them.
     */
    private static class ViewHolder{

        private RoundBitmapImageView avatarImg;
        private TextView nameText;
        private TextView timeText;
        private TextView contentText;
        private TextView praiseText;
        private TextView commentText;
        private TextView praiseNameText;
        private RelativeLayout commentRtlayout;
        private MyGridView communityGridView;
        private MyListView commentListView;

        private MyOnClickListener listener;
        private MyOnItemClickListener itemListener;
    }
}
