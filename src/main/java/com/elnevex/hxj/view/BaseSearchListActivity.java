/*
 * Adds a search box to the list activity. initSearch binds the box, search icon, search button and
 * clear icon, and sends all triggers through the same steps: set isInSearch and secherText from
 * the box, call the subclass's search, then hide the keyboard. search therefore reads these two
 * fields to choose between filtered and full results.
 */
package com.elnevex.hxj.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.elnevex.hxj.R;

public abstract class BaseSearchListActivity extends BaseListActivity {

	protected EditText searchEditText;// 搜索文字框
	protected ImageView searchCancle;// 取消标志
	protected ImageView searchImage;// 搜索图标
	protected Button searchBtn;
	protected boolean isInSearch = false;// 是否搜索中
	protected String secherText = "";// 搜素内容

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * 初始化搜索框
	 * 
	 */
	protected void initSearch() {
		// Each call to initSearch starts out of search mode, even if an earlier search had set the
		// flag.
		isInSearch = false;
		searchEditText = (EditText) findViewById(R.id.searchEditText);
		searchCancle = (ImageView) findViewById(R.id.searchCancle);
		searchImage = (ImageView) findViewById(R.id.searchImage);
		searchBtn = (Button) findViewById(R.id.searchBtn);
		searchImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 如果搜素框中有文字开启搜素
				if (!TextUtils.isEmpty(searchEditText.getText())) {
					isInSearch = true;
					secherText = searchEditText.getText().toString();
				} else {
					isInSearch = false;
					secherText = "";
				}
				search();
				hideKeyBoard();
			}
		});
		searchBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 如果搜素框中有文字开启搜素
				if (!TextUtils.isEmpty(searchEditText.getText())) {
					isInSearch = true;
					secherText = searchEditText.getText().toString();
				} else {
					isInSearch = false;
					secherText = "";
				}
				search();
				hideKeyBoard();
			}
		});

		searchCancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing both the stored text and the box before calling search makes the next
				// load unfiltered.
				secherText = "";
				searchEditText.setText("");
				isInSearch = false;
				search();
				hideKeyBoard();
			}
		});

		searchEditText.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// IME_NULL also covers the enter key. Returning false leaves the editor's default
				// handling of the action in place.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
					// 如果搜素框中有文字开启搜素
					if (!TextUtils.isEmpty(searchEditText.getText())) {
						isInSearch = true;
						secherText = searchEditText.getText().toString();
					} else {
						isInSearch = false;
						secherText = "";
					}
					search();
					hideKeyBoard();
				}
				return false;
			}
		});
	}

	/**
	 * 搜索方法 根据usearchEditText中的内容和isInSearch参数中搜索
	 */
	protected abstract void search();

	/**
	 * Needs initSearch to have run first, because searchEditText is null until then.
	 */
	public void setHint(String hint) {
		searchEditText.setHint(hint);
	}

	/**
	 * 隐藏软键盘
	 */
	public void hideKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
