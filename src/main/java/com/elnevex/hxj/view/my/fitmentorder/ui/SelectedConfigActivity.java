/*
 * Lists the configurations passed in the Intent extra "configs" and returns the index of a
 * selected one when the confirm image is tapped. initTitle is overridden so that the confirm image
 * is wired up whenever the title is set.
 */
package com.elnevex.hxj.view.my.fitmentorder.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elnevex.hxj.R;
import com.elnevex.hxj.util.MyLog;
import com.elnevex.hxj.view.BaseListActivity;
import com.elnevex.hxj.view.my.fitmentorder.adapter.SelectedConfigAdapter;
import com.elnevex.hxj.view.my.fitmentorder.model.MaterialItem;

import java.util.List;

public class SelectedConfigActivity extends BaseListActivity {
	/**所有包含的配置集合**/
	List<MaterialItem> materialList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selected_config_activity);
		initView();
	}
	
	private void initView(){
		initTitle(getStringById(R.string.selected_config));
		adapter=new SelectedConfigAdapter(mContext);
		initListView();
		fillData();
		adapter.notifyDataSetChanged();
	}

	
	@Override
	protected void initTitle(String titleStr) {
		super.initTitle(titleStr);
		titleRightImg.setVisibility(View.VISIBLE);
		titleRightImg.setImageResource(R.drawable.ic_confirm);
		titleRightImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each selected row sets RESULT_OK with its own index and calls finish, so with
				// several rows selected the last one's index is what gets returned; with none
				// selected the tap does nothing.
				for(int i=0;i<list.size();i++){
					MaterialItem item = (MaterialItem)list.get(i);
					if(item.isSelected()){
						Intent intent = new Intent();
						intent.putExtra("position", i);
						setResult(RESULT_OK,intent);
						finish();
					}
				}
			}
		});
	}
	
	@SuppressWarnings("unchecked")
	private void fillData(){
		materialList = (List<MaterialItem>)getIntent().getSerializableExtra("configs");
		// A missing or empty extra leaves the list empty and is only logged.
		if(materialList!=null&&materialList.size()>0){
			for(int i=0;i<materialList.size();i++){
				list.add(materialList.get(i));
			}
		}else{
			MyLog.i("materialList = null");
		}
	}
	
}
