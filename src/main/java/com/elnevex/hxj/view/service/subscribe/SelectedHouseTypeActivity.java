/*
 * Lets the user set five room counts (bedroom, living room, kitchen, bathroom, balcony) with
 * plus/minus controls and hands them back to the screen that opened it. Counts arrive as intent
 * extras, seed the controls in onCreate, and are read back from the controls, not from the fields,
 * when confirm is pressed, then returned with RESULT_OK.
 */
package com.elnevex.hxj.view.service.subscribe;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.elnevex.hxj.R;
import com.elnevex.hxj.view.BaseActivity;
import com.elnevex.hxj.view.service.subscribe.custom.PlusOrMinusView;

/**
 *  选择户型
 *
 */
public class SelectedHouseTypeActivity extends BaseActivity{
	private Button confirmBtn;
	private PlusOrMinusView bedroomView,livingRoomView,
	    kitchenView,bathroomView,balconyView;
	
	/**
	 * The -1 starting values never reach the views, because initData overwrites every field before
	 * initView reads them.
	 */
	private int bedroomNum = -1,livingRoomNum = -1,
			kitchenNum = -1,bathroomNum = -1,balconyNum = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selected_house_type_activity);
		// initData must run before initView, since each control is initialised with the count that
		// initData loads.
		initData();
		initView();
	}
	
    private void initData(){
    	// Any count the caller did not send defaults to 1; the caller omits a count while it is
    	// still unset (-1).
    	bedroomNum = getIntent().getIntExtra("bedroomNum", 1);
		livingRoomNum = getIntent().getIntExtra("livingRoomNum", 1);
		kitchenNum = getIntent().getIntExtra("kitchenNum", 1);
		bathroomNum = getIntent().getIntExtra("bathroomNum", 1);
		balconyNum = getIntent().getIntExtra("balconyNum", 1);
    }
	
	private void initView(){
		initTitle(getResources().getString(R.string.house_type_selected));
		bedroomView = (PlusOrMinusView)findViewById(R.id.bedroomView);
		bedroomView.init(getResources().getString(R.string.bedroom), bedroomNum);
		
		livingRoomView = (PlusOrMinusView)findViewById(R.id.livingRoomView);
		livingRoomView.init(getResources().getString(R.string.living_room), livingRoomNum);
		
		kitchenView = (PlusOrMinusView)findViewById(R.id.kitchenView);
		kitchenView.init(getResources().getString(R.string.kitchen), kitchenNum);
		
		bathroomView = (PlusOrMinusView)findViewById(R.id.bathroomView);
		bathroomView.init(getResources().getString(R.string.bathroom), bathroomNum);
		
		balconyView = (PlusOrMinusView)findViewById(R.id.balconyView);
		balconyView.init(getResources().getString(R.string.balcony), balconyNum);
		
		confirmBtn = (Button)findViewById(R.id.confirmBtn);
		confirmBtn.setOnClickListener(listener);
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.confirmBtn:
				Intent intent = new Intent();
				// Result keys ("bedroom", "livingRoom" and so on) differ from the "...Num" input
				// keys, and the caller reads these names in onActivityResult.
				intent.putExtra("bedroom", bedroomView.getValue());
				intent.putExtra("livingRoom", livingRoomView.getValue());
				intent.putExtra("kitchen", kitchenView.getValue());
				intent.putExtra("bathroom", bathroomView.getValue());
				intent.putExtra("balcony", balconyView.getValue());
				// RESULT_OK is required: the caller ignores results with any other code.
				setResult(RESULT_OK,intent);
				finish();
				break;
			default:
				break;
			}			
		}
	};
}
