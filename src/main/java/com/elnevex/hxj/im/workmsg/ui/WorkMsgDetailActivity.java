/*
 * Shows one work message's text from the launching intent's extras. The title comes from
 * "msgType", falling back to a generic string. A non-empty "msgId" gets status 0 through
 * NoticeManager. A non-empty "msgContent" fills the TextView.
 */
package com.elnevex.hxj.im.workmsg.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.im.manager.NoticeManager;
import com.elnevex.hxj.im.model.RecMessageItem;
import com.elnevex.hxj.util.StringUtil;
import com.elnevex.hxj.view.BaseActivity;

public class WorkMsgDetailActivity extends BaseActivity{

	private String msgId;
	private String msgContent;
	private int msgType;
	private TextView msgContentText;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_msg_detail_activity);
		initView();
	}

	private void initView() {

		// -1 is the default when the extra is absent, which picks the generic detail title instead
		// of a type name.
		msgType = getIntent().getIntExtra("msgType", -1);
		if(msgType!=-1) {
			initTitle(RecMessageItem.getWorkTypeName(mContext, msgType));
		} else {
			initTitle(getString(R.string.msg_detail));
		}

		msgId = getIntent().getStringExtra("msgId");
		// A missing or empty id skips the status update, and the content is still shown.
		if (!StringUtil.isEmpty(msgId)) {
			NoticeManager.getInstance(mContext).updateStatusByMsgId(msgId, 0);
		}

		msgContent = getIntent().getStringExtra("msgContent");
		msgContentText = (TextView)findViewById(R.id.msgContentText);
		if(!StringUtil.isEmpty(msgContent)) {
			msgContentText.setText(msgContent);
		}


	}

}
