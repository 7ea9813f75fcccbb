/*
 * Renders a construction progress timeline in a ListView using two row layouts, plain work rows
 * and acceptance rows, chosen per item by its isAcceptance value. notifyDataSetChanged first
 * checks whether the first item's build order starts with "C" and stores the answer in
 * hasPrepareSection, which setDayShowOrHide reads, so it must be called after the list changes.
 * nowDay, set by the caller, decides which dots and lines are highlighted and whether the comment
 * or confirm buttons appear. Visitors never see those buttons. Button taps are passed to an
 * OnCallBackCommentListener together with the row position.
 */
package com.elnevex.hxj.view.my.fitting.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.adapter.BaseListAdapter;
import com.elnevex.hxj.savedata.SavePicture;
import com.elnevex.hxj.util.MyLog;
import com.elnevex.hxj.util.StringUtil;
import com.elnevex.hxj.view.base.photoshow.ui.ShowImageActivity;
import com.elnevex.hxj.view.custom.MyGridView;
import com.elnevex.hxj.view.my.fitting.model.FittingItem;

import java.util.ArrayList;

/**
 * 施工进度条目Adapter
 */
public class FitmentProgressAdapter extends BaseListAdapter{
	
	private static final int TYPE_CONTENT = 0;
	private static final int TYPE_CHECK = 1;
	/**
	 * Set only by notifyDataSetChanged. When true, the first row shows the preparation title
	 * instead of a day, and the second row always shows its day and dot.
	 */
	private boolean hasPrepareSection=false;//第一阶段是否是施工准备
	/**
	 * When true, the comment and confirm buttons are always hidden.
	 */
	private boolean isVisitor=false;
	
	/**
	 * Current project day, 0 until setNowDay is called; rows whose day is at or below it count as
	 * reached or finished.
	 */
	private int nowDay;
	public void setNowDay(int nowDay){
		this.nowDay=nowDay;
	}
	
	public FitmentProgressAdapter(Context context, boolean isVisitor) {
		super(context);
		this.isVisitor=isVisitor;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		FittingItem item = (FittingItem)list.get(position);
		// Only the exact string "0" gives a plain work row; any other value, null included, gives
		// an acceptance row.
		return "0".equals(item.getIsAcceptance())?TYPE_CONTENT:TYPE_CHECK;
	}
	
	@Override
	public void notifyDataSetChanged() {
		if(null!=list&&list.size()>0)
		{
			FittingItem item=(FittingItem)list.get(0);//第一阶段是施工准备
			// Only the first item is read. An empty list leaves the previous flag in place, and a
			// null build order on the first item throws here.
			if(item.getProcessbuildorder().startsWith("C"))
			{
				this.hasPrepareSection=true;	
			}else
			{
				this.hasPrepareSection=false;
			}
		}else{
			MyLog.i("list is null !");
		}
		
		super.notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderContent contentHolder = null;
		ViewHolderCheck checkHolder = null;
		int type = getItemViewType(position);
		FittingItem item = (FittingItem)list.get(position);
		
		// getViewTypeCount returns 2, so ListView recycles views per type and the tag already
		// holds the holder type this row needs.
		if(convertView != null){
			switch (type) {
				case TYPE_CONTENT:
					contentHolder = (ViewHolderContent) convertView.getTag();
					break;
				case TYPE_CHECK:
					checkHolder = (ViewHolderCheck) convertView.getTag();
					break;
				default:
					break;
			}
		}

		// A view is inflated when none was recycled or its tag held no holder.
		if(convertView == null || ( contentHolder == null && checkHolder == null ) ){
			MyLog.i("---new出item---position="+position);
			switch(type){
				case TYPE_CONTENT:
					contentHolder = new ViewHolderContent();
					convertView = mInflater.inflate(R.layout.fitting_content_list_item, parent, false);
					contentHolder.myListener = new MyOnClickListener();
					contentHolder.replyRtLayout = (RelativeLayout)convertView.findViewById(R.id.replyRtLayout);
					contentHolder.replyContentText = (TextView)convertView.findViewById(R.id.replyContentText);
					contentHolder.dayText = (TextView)convertView.findViewById(R.id.dayText);
					contentHolder.progressDotImg = (ImageView)convertView.findViewById(R.id.progressDotImg);
					contentHolder.progressLineView = (View)convertView.findViewById(R.id.progressLineView);
					contentHolder.workContentText = (TextView)convertView.findViewById(R.id.workContentText);
					contentHolder.fittingGridView = (MyGridView)convertView.findViewById(R.id.fittingGridView);
					contentHolder.descText=(TextView)convertView.findViewById(R.id.descText);
					contentHolder.commentDesText = (TextView)convertView.findViewById(R.id.commentDesText);
					contentHolder.commentContentText = (TextView)convertView.findViewById(R.id.commentContentText);
					contentHolder.commentBtn = (Button)convertView.findViewById(R.id.commentBtn);
					contentHolder.marginView = (View)convertView.findViewById(R.id.marginView);
					contentHolder.commentBtn.setOnClickListener(contentHolder.myListener);
					// The grid adapter starts with this first row's images, but its list is
					// replaced on every bind below, so a reused view shows the current row's
					// images.
					contentHolder.fittingGridView.setAdapter(new ImageGridAdapter(mContext, item.getImages(), 15));
					convertView.setTag(contentHolder);
					break;
				case TYPE_CHECK:
					checkHolder = new ViewHolderCheck();
					convertView = mInflater.inflate(R.layout.fitting_check_list_item, parent, false);
					checkHolder.myListener = new MyOnClickListener();
					checkHolder.dayText = (TextView)convertView.findViewById(R.id.dayText);
					checkHolder.replyRtLayout = (RelativeLayout)convertView.findViewById(R.id.replyRtLayout);
					checkHolder.replyContentText = (TextView)convertView.findViewById(R.id.replyContentText);
					checkHolder.fittingGridView = (MyGridView)convertView.findViewById(R.id.fittingGridView);
					checkHolder.progressDotImg = (ImageView)convertView.findViewById(R.id.progressDotImg);
					checkHolder.progressLineView = (View)convertView.findViewById(R.id.progressLineView);
					checkHolder.checkedCommemtRtLayout = (RelativeLayout)convertView.findViewById(R.id.checkedCommemtRtLayout);
					checkHolder.checkedDescText = (TextView)convertView.findViewById(R.id.checkedDescText);
					checkHolder.ownerLevelRatBar = (RatingBar)convertView.findViewById(R.id.ownerLevelRatBar);
					checkHolder.ownerCommentText = (TextView)convertView.findViewById(R.id.ownerCommentText);
					checkHolder.checkedBtn = (Button)convertView.findViewById(R.id.checkedBtn);
					checkHolder.checkedBtn.setOnClickListener(checkHolder.myListener);
					checkHolder.fittingGridView.setAdapter(new ImageGridAdapter(mContext, item.getImages(), 15));
					convertView.setTag(checkHolder);
					break;
				default:
					break;
			}
		}
		
		switch(type){
			case TYPE_CONTENT:
				// Only the first row keeps the top margin view.
				if(position==0)
				{
					contentHolder.marginView.setVisibility(View.VISIBLE);
				}else 
				{
					contentHolder.marginView.setVisibility(View.GONE);
				}
				
				// The holder has one listener, and it is rebound on every bind so that taps report
				// the row now shown, not the row the view was created for.
				contentHolder.myListener.setData(item, position);
				showProgressLine(contentHolder, item, this.nowDay);
				// Non-empty evaluation text shows the comment; otherwise setCommentShow decides
				// whether the comment button appears.
				setCommentShow(!TextUtils.isEmpty(item.getEvaluationContent()), contentHolder, item);
				setDayShowOrHide(contentHolder,position);		
				contentHolder.workContentText.setText(item.getContent());
				
				if(StringUtil.isEmpty(item.getDescription()))
				{
					contentHolder.descText.setVisibility(View.GONE);
				}else 
				{
					contentHolder.descText.setVisibility(View.VISIBLE);
					contentHolder.descText.setText(item.getDescription());
				}
				
				contentHolder.fittingGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapterView, View view,
							int index, long id) {
						
						
						// The tapped row's images replace whatever an earlier row left in the
						// static SavePicture.imgList, and ShowImageActivity receives only the
						// tapped index into that list.
						if(item.getImages()!=null&&item.getImages().size()>0)
						{
							if(SavePicture.imgList==null)
							{
								SavePicture.imgList=new ArrayList<>();
							}else 
							{
								SavePicture.imgList.clear();
							}
							
							SavePicture.imgList.addAll(item.getImages());
						}
						
						Intent intent = new Intent(mContext, ShowImageActivity.class);
						intent.putExtra("index", index);
						mContext.startActivity(intent);
					}
				});
				
				((ImageGridAdapter)contentHolder.fittingGridView.getAdapter()).setList(item.getImages());
				((ImageGridAdapter)contentHolder.fittingGridView.getAdapter()).notifyDataSetChanged();
				
				if(StringUtil.isEmpty(item.getReplyContent())){
					contentHolder.replyRtLayout.setVisibility(View.GONE);
				}else{
					contentHolder.replyRtLayout.setVisibility(View.VISIBLE);
					contentHolder.replyContentText.setText(item.getReplyContent());
				}	
				break;
			case TYPE_CHECK:
				checkHolder.myListener.setData(item, position);
				showProgressLine(checkHolder, item, this.nowDay);
				setCheckedAcceptShow(checkHolder, item);
				setDayShowOrHide(checkHolder,position);
				checkHolder.checkedDescText.setText(item.getContent());
				
				checkHolder.fittingGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapterView, View view,
							int index, long id) {
						
						if(item.getImages()!=null&&item.getImages().size()>0)
						{
							if(SavePicture.imgList==null)
							{
								SavePicture.imgList=new ArrayList<>();
							}else 
							{
								SavePicture.imgList.clear();
							}
							
							SavePicture.imgList.addAll(item.getImages());
						}
						Intent intent = new Intent(mContext, ShowImageActivity.class);
						intent.putExtra("index", index);
						mContext.startActivity(intent);
					}
				});
				
				((ImageGridAdapter)checkHolder.fittingGridView.getAdapter()).setList(item.getImages());
				((ImageGridAdapter)checkHolder.fittingGridView.getAdapter()).notifyDataSetChanged();
				
				if(StringUtil.isEmpty(item.getReplyContent())){
					checkHolder.replyRtLayout.setVisibility(View.GONE);
				}else{
					checkHolder.replyRtLayout.setVisibility(View.VISIBLE);
					checkHolder.replyContentText.setText(item.getReplyContent());
				}
				break;
			default:
				break;
		}
		
		return convertView;
	}
	
	private class MyOnClickListener implements View.OnClickListener{
		
		private FittingItem item;
		private int position;
		public void setData(FittingItem item,int position){
			this.item = item;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.checkedBtn://确认页逻辑
					// checkedBtn reports the plan id and commentBtn the item id. The listener must
					// be set with setOnCallBackListener before a visible button is tapped, or this
					// call throws.
					listener.onChecked(item.getPlanId(), position);
					break;
				case R.id.commentBtn://评论页逻辑
					listener.onComment(item.getId(), position);
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * 设置与当前进度是否一致
	 * @param holder
	 * @param item
	 * @param nowDay
	 */
	private void showProgressLine(ViewHolder holder,FittingItem item,int nowDay){
		// Example: with nowDay 5, a section on day 5 is highlighted and a section on day 6 is not.
		if(item.getSectionDay() <= nowDay){
			holder.progressDotImg.setSelected(true);
			holder.progressLineView.setSelected(true);
		}else{
			holder.progressDotImg.setSelected(false);
			holder.progressLineView.setSelected(false);
		}
	}
	
	/**
	 * 根据显示第几天或隐藏第几天
	 * @param viewHolder
	 * @param position
	 */
	private void setDayShowOrHide(ViewHolder viewHolder,int position){
		FittingItem item = (FittingItem)list.get(position);
		String day = mContext.getResources().getString(R.string.which_day);
		// Every "a" in the which_day text is replaced with the section day; for day 3 it is
		// replaced with "3".
		viewHolder.dayText.setText(day.replace("a", "" + item.getSectionDay()));
	// A row that shares its day with the row above hides both the day and the dot, so each day is
	// marked only once on the timeline.
	if( position == 0){
		//第一项。显示点点
		if(hasPrepareSection)//如果是施工准备阶段
		{
			viewHolder.dayText.setText(mContext.getResources().getString(R.string.progress_title0));
		}
		viewHolder.dayText.setVisibility(View.VISIBLE);
		viewHolder.progressDotImg.setVisibility(View.VISIBLE);
	}else{
		
		FittingItem itemlast = (FittingItem)list.get(position - 1);//前一个item
		if(item.getSectionDay() == itemlast.getSectionDay()){
			//如果和前一item是一样的（今日无需显示时间）
			viewHolder.dayText.setVisibility(View.GONE);
			viewHolder.progressDotImg.setVisibility(View.GONE);
		}else{
			//如果和前一条不一样显示点
			viewHolder.dayText.setVisibility(View.VISIBLE);
			viewHolder.progressDotImg.setVisibility(View.VISIBLE);
		}
		
		// When the first row is the preparation stage, row 1 is the first real day and is always
		// marked, even if its day equals row 0's.
		if(position == 1)//第一项是施工准备阶段时，第二项始终显示
		{
			if(hasPrepareSection)
			{
				viewHolder.dayText.setVisibility(View.VISIBLE);
				viewHolder.progressDotImg.setVisibility(View.VISIBLE);
			}
		}
	}
}
	
	/**
	 * 根据情况显示或隐藏评论
	 * @param hasComment
	 * @param viewHolder
	 * @param item
	 */
	private void setCommentShow(boolean hasComment,ViewHolderContent viewHolder,FittingItem item){
	if(hasComment){
		viewHolder.commentContentText.setVisibility(View.VISIBLE);
		viewHolder.commentContentText.setText(item.getEvaluationContent());
		viewHolder.commentBtn.setVisibility(View.GONE);
		viewHolder.commentDesText.setVisibility(View.VISIBLE);
	}else{
		// The comment button needs a non-visitor and a finished section, as judged by
		// isFinishSection against nowDay.
		if(!isVisitor && isFinishSection(item))
		{
			viewHolder.commentBtn.setVisibility(View.VISIBLE);
		}else 
		{
			viewHolder.commentBtn.setVisibility(View.GONE);
		}
		
		viewHolder.commentDesText.setVisibility(View.GONE);
		viewHolder.commentContentText.setVisibility(View.GONE);
	}
}
	
	/**
	 * 确认页的业主评论是否需要显示
	 * @param holder
	 * @param item
	 */
	private void setCheckedAcceptShow(ViewHolderCheck holder,FittingItem item){
	// isEvaluation must be non-null. totalScore must parse as a number, and an empty score shows
	// no stars.
	if(item.getIsEvaluation().equals("1")){
		holder.checkedCommemtRtLayout.setVisibility(View.VISIBLE);
		holder.checkedBtn.setVisibility(View.GONE);
		holder.ownerCommentText.setText(item.getComment());
		if(!StringUtil.isEmpty(item.getTotalScore())){
			holder.ownerLevelRatBar.setRating((float)Double.parseDouble(item.getTotalScore()));
		}else{
			holder.ownerLevelRatBar.setRating(0);
		}
	}else{
		// An acceptance row that has not been evaluated hides the owner comment block and offers
		// the confirm button under the same rule as the comment button.
		holder.checkedCommemtRtLayout.setVisibility(View.GONE);
		if(!isVisitor && isFinishSection(item))
		{
			holder.checkedBtn.setVisibility(View.VISIBLE);
		}else{
			holder.checkedBtn.setVisibility(View.GONE);
		}
	}
}
	
	/**
	 * 是否是已经结束
	 * @param item
	 * @return
	 */
	private boolean isFinishSection(FittingItem item)
	{
		String day=item.getProcessbuildorder();
		// The day comes from the last two characters of the build order, not from getSectionDay.
		// For example, an order ending in "12" gives 12 and counts as finished once nowDay is 12
		// or more. An order shorter than two characters, or one ending in non-digits, throws.
		int sectionDay=Integer.parseInt(day.substring(day.length()-2));//取出后两位
		
		return  sectionDay<=this.nowDay;		
	}
	
	/**
	 * Shared fields let showProgressLine and setDayShowOrHide work on both kinds of row holder.
	 */
	private static class ViewHolder{
		protected TextView 		dayText;//显示天的文字
		protected ImageView 	progressDotImg;//进度点
		protected View 			progressLineView;//向下的长条线
		protected MyOnClickListener myListener;//点击事件的监听器
	}
	
	private static class ViewHolderContent extends ViewHolder{

		private RelativeLayout 	replyRtLayout;//回复内容的布局
		private TextView 		replyContentText;//回复内容
		private TextView 		workContentText;//施工内容文字 田园风格衣柜
		private TextView 		descText;
		private MyGridView 		fittingGridView;//图片
		private TextView 		commentDesText;//评论描述
		private TextView 		commentContentText;//评论内容
		private Button 			commentBtn;//评论按钮
		private View 			marginView;//上面顶着

	}
	
	private static class ViewHolderCheck extends ViewHolder{
		private RelativeLayout 	replyRtLayout;//回复内容的布局
		private TextView 		replyContentText;//回复内容
		private TextView 		checkedDescText;//确认页描述，如：评论和备注描述
		private MyGridView 		fittingGridView;
		private RelativeLayout 	checkedCommemtRtLayout;//评论整体
		private RatingBar 		ownerLevelRatBar;//业主评论级别星星
		private TextView 		ownerCommentText;//业主评论内容
		private Button 			checkedBtn;//确认按钮
	}
	
	/**
	 * Receives comment and confirm taps; MyOnClickListener calls it without a null check.
	 */
	private OnCallBackCommentListener listener;
	public void setOnCallBackListener(OnCallBackCommentListener listener){
		this.listener = listener;
	}
	public interface OnCallBackCommentListener{
		public void onComment(String id,int position);
		public void onChecked(String id,int position);
	}
}
