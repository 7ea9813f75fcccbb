/*
 * List adapter that shows each comment under a post as a single line, with the commenter's name
 * and the content joined by a full-width colon.
 */
package com.elnevex.hxj.view.service.community.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.adapter.BaseListAdapter;
import com.elnevex.hxj.view.service.community.model.CommentItem;

/**
 * 动态下的评论列表，每行“评论人：内容”
 */
public class CommentAdapter extends BaseListAdapter {

    public CommentAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, and only new rows are inflated.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.comment_list_item, parent, false);
        }
        // Assumes every entry in the list is a CommentItem; any other BaseItem would fail this
        // cast.
        CommentItem item = (CommentItem) list.get(position);
        ((TextView) convertView.findViewById(R.id.commentContentText)).setText(
                item.getCommentUserName() + "：" + item.getContent());
        return convertView;
    }
}
