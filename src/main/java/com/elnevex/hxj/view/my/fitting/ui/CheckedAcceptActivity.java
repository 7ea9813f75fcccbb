/*
 * Screen where the user rates a finished work section on skill, efficiency and service and adds a
 * comment. Pressing submit packs these into a CheckedContentItem, returns it under "checkItem"
 * with RESULT_OK and closes the screen. The caller reads the result in onActivityResult.
 */
package com.elnevex.hxj.view.my.fitting.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;

import com.elnevex.hxj.R;
import com.elnevex.hxj.util.StringUtil;
import com.elnevex.hxj.view.BaseActivity;
import com.elnevex.hxj.view.custom.ScrollEditText;
import com.elnevex.hxj.view.my.fitting.model.CheckedContentItem;

public class CheckedAcceptActivity extends BaseActivity {
	private String title;
	private RatingBar specialtySkillRatBar;
	private RatingBar workEfficiencyRatBar;
	private RatingBar serveAttitudeRatBar;
	private ScrollEditText contentEdit;
	private Button submitBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.checked_accept_activity);
		// The "title" extra is optional, and initView falls back to a string resource when it is
		// empty.
		title = getIntent().getStringExtra("title");
		initView();
	}
	
	private void initView() {
		if(StringUtil.isEmpty(title)) {
			title = getResources().getString(R.string.section_check_accept);
		}
		initTitle(title);
		specialtySkillRatBar = (RatingBar) findViewById(R.id.specialtySkillRatBar);
		workEfficiencyRatBar = (RatingBar) findViewById(R.id.workEfficiencyRatBar);
		serveAttitudeRatBar = (RatingBar) findViewById(R.id.serveAttitudeRatBar);
		contentEdit = (ScrollEditText) findViewById(R.id.contentEdit);
		// All three ratings start at five stars, so submitting untouched sends "5" for each.
		specialtySkillRatBar.setRating(5.0f);
		workEfficiencyRatBar.setRating(5.0f);
		serveAttitudeRatBar.setRating(5.0f);
		submitBtn = (Button) findViewById(R.id.submitBtn);
		submitBtn.setOnClickListener(listener);
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Casting to int drops any fraction, so a 3.5 rating is sent as "3". The arguments
			// follow the constructor's skill, service, efficiency order, not the order of the
			// rating bars on screen.
			CheckedContentItem checkItem = new CheckedContentItem(contentEdit.getText().toString(), ((int)specialtySkillRatBar.getRating())+"", ((int)serveAttitudeRatBar.getRating())+"", ((int)workEfficiencyRatBar.getRating())+"");
			Intent intent = new Intent();
			intent.putExtra("checkItem", checkItem);
			setResult(RESULT_OK, intent);
			finish();
		}
	};
}
