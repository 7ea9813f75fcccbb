/*
 * Fragment form of the search box. initSearch binds the four search views inside the given root
 * view and sends the icon, the button, the clear icon and the keyboard search action through the
 * same steps: update isInSearch and secherText, call the subclass's search, then hide the keyboard
 * through mActivity.
 */
package com.elnevex.hxj.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.elnevex.hxj.R;

public abstract class BaseSearchListFragment extends BaseListFragment {

	protected EditText searchEditText;// 搜索文字框
	protected ImageView searchCancle;// 取消标志
	protected ImageView searchImage;// 搜索图标
	protected Button searchBtn;
	protected boolean isInSearch = false;// 是否搜索中
	protected String secherText = "";// 搜素内容

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Unlike the activity version, this does not reset isInSearch, so the flag keeps any value it
	 * already had.
	 */
	protected void initSearch(View view) {
		searchEditText = (EditText) view.findViewById(R.id.searchEditText);
		searchCancle = (ImageView) view.findViewById(R.id.searchCancle);
		searchImage = (ImageView) view.findViewById(R.id.searchImage);
		searchBtn = (Button) view.findViewById(R.id.searchBtn);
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
				// hideKeyBoard dereferences mActivity, so it must be set before the user can
				// trigger a search.
				hideKeyBoard(mActivity);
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
				hideKeyBoard(mActivity);
			}
		});

		searchCancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resetting the stored text and the box, then searching, reloads the full
				// unfiltered list.
				secherText = "";
				searchEditText.setText("");
				isInSearch = false;
				search();
				hideKeyBoard(mActivity);
			}
		});

		searchEditText.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Handles both the keyboard's search action and IME_NULL from the enter key.
				// Returning false keeps the default editor behaviour.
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
					hideKeyBoard(mActivity);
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
	 * Needs initSearch to have been called, since searchEditText is unset before it.
	 */
	public void setHint(String hint) {
		searchEditText.setHint(hint);
	}
}
