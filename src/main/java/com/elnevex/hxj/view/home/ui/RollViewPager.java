/*
 * Image carousel that appears endless: whenever there is at least one URI its adapter reports
 * Integer.MAX_VALUE pages, and each position is reduced modulo the list size to choose an image. A
 * Handler drives auto-advance. On its first call startRoll installs the adapter and the page
 * listener, then queues a tick; each tick increments currentIndex, moves to that page and
 * re-queues itself while isRoll holds. stopRoll and detaching from the window clear the queue.
 * Page selection feeds currentIndex back, updates the indicator dots and fires the change
 * callback, and taps report the real list index. setUriList should come before startRoll, since
 * the adapter reads uriList.
 */
package com.elnevex.hxj.view.home.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.util.MyLog;
import com.elnevex.hxj.util.UniversalImageLoader;

import java.util.ArrayList;

/**
 * 可无限左右滑动,可自动横向循环的ViewPager
 */
public class RollViewPager extends ViewPager {

    //自动滚动时间
    private  static int DELAYED_TIME = 6000;

    private ArrayList<String> uriList;

    private Context context;

    private OnPagerClickCallback onPagerClickCallback;
    private OnPagerChangeCallback onPagerChangeCallback;

    private UniversalImageLoader imageLoader;

    /**
     * Raw pager position, not reduced modulo the list size; onPageSelected keeps it in step, so
     * after a swipe auto-advance carries on from the page the user reached.
     */
    private int currentIndex;

    private PagerAdapter adapter;

    private ArrayList<View> dots;

    private boolean isRoll;

    private Handler handler;

    /**
     * Makes sure the adapter and page listener are installed only once, however often startRoll
     * runs.
     */
    private boolean hasSetAdapter;

    public RollViewPager(Context context, AttributeSet attrs){
        super(context, attrs);
        imageLoader = new UniversalImageLoader(context);
        isRoll = false;
        // The no-argument Handler constructor binds to the Looper of the thread that builds this
        // view, so ticks run on that thread.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // For example, with currentIndex at 5 the tick moves the pager to position 6.
                currentIndex++;
                //切换到下一张
                setCurrentItem(currentIndex);
                //如果还在轮播中,再次给自己发送该消息
                if (isRoll){
                    handler.sendEmptyMessageDelayed(0,DELAYED_TIME);
                    MyLog.i("xpc254","----hander执行----");
                }
                return false;
            }
        });
        hasSetAdapter = false;
        this.context = context;
    }




    public void setOnPagerClickCallback(OnPagerClickCallback onPagerClickCallback) {
        this.onPagerClickCallback = onPagerClickCallback;
    }

    public void setOnPagerChangeCallback(OnPagerChangeCallback onPagerChangeCallback) {
        this.onPagerChangeCallback = onPagerChangeCallback;
    }

    public void setUriList(ArrayList<String> uriList) {
        this.uriList = uriList;
    }

    public void setDots(ArrayList<View> dots) {
        this.dots = dots;
    }

    /**
     * 开始轮播
     */
    public void startRoll(){
        // A repeat call while already rolling and a tick is queued does nothing.
        if (!isRoll || !handler.hasMessages(0)) {
            isRoll = true;
            if (!hasSetAdapter) {
                hasSetAdapter = true;
                this.setOnPageChangeListener(new MyOnPageChangeListener());
                adapter = new ViewPagerAdapter();
                this.setAdapter(adapter);
            }
            // Any pending tick is dropped before queuing, so exactly one tick is waiting at a
            // time.
            handler.removeMessages(0);
            // With one image, or none, no tick is queued and the pager stays still.
            if (uriList != null && uriList.size() > 1) {
                handler.sendEmptyMessageDelayed(0, DELAYED_TIME);
            }
        }
    }

    /**
     * 停止轮播
     */
    public void stopRoll(){
        MyLog.i("xpc254","------stopRoll()------");
        // Clearing isRoll as well means a tick already being handled will not queue another.
        handler.removeCallbacksAndMessages(null);
        isRoll = false;
    }

    public void notifyDataSetChanged(){
        // Relies on the adapter that startRoll creates; before the first startRoll there is none.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDetachedFromWindow() {
        MyLog.i("xpc254","----onDetachedFromWindow----");
        // Stops ticks once the view leaves the window, matching stopRoll.
        handler.removeCallbacksAndMessages(null);
        isRoll = false;
        super.onDetachedFromWindow();
    }

    class ViewPagerAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            if (uriList != null && uriList.size() > 0) {
                // Any non-empty list gives MAX_VALUE positions, which makes scrolling look
                // endless; an empty or null list gives no pages.
                return Integer.MAX_VALUE;
            }
            return 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(View container, int position) {

            // For example, position 7 with 3 URIs gives index 1; a negative remainder has the size
            // added back.
            int newPosition = position % uriList.size();
            if (newPosition < 0){
                newPosition += uriList.size();
            }
            View view = View.inflate(context, R.layout.home_roll_item, null);
            ((ViewPager) container).addView(view);
            // The tag holds the real list index that the click listener reports.
            view.setTag(newPosition);
            view.setOnClickListener(listener);
            ImageView imageView = (ImageView) view.findViewById(R.id.rollImg);
            imageLoader.imgLoader(uriList.get(newPosition), imageView, R.drawable.bg_defaut_logo_image, false);
            return view;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }
    }

    private OnClickListener listener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            //回调方法
            if (onPagerClickCallback != null) {
                // The tag always holds an Integer, because instantiateItem sets it on every page
                // it builds.
                onPagerClickCallback.onPagerClick((Integer) view.getTag());
            }
        }
    };


    class  MyOnPageChangeListener implements ViewPager.OnPageChangeListener{

        /**
         * Previous reduced dot index, starting at 0 so the first selection deselects dot 0.
         */
        int oldPosition = 0;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            currentIndex = position;

            //如果指示点不为空,就让他们跟着切换
            if (dots != null && dots.size() > 0) {
                //把索引转换为数组中实际的索引
                position %= dots.size();

                //如果是负数
                if (position < 0){
                    position += dots.size();
                }
                dots.get(position).setSelected(true);
                dots.get(oldPosition).setSelected(false);
            }

            // When there are no dots, the raw position is stored and passed to the callback
            // unreduced.
            oldPosition = position;

            //回调
            if (onPagerChangeCallback != null){
                onPagerChangeCallback.onPagerChange(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Fired when a carousel page is tapped, with that page's index in the URI list.
     */
    public interface OnPagerClickCallback{
        /**
         *
         * @param position 图片位置
         */
        void onPagerClick(int position);
    }

    /**
     * Fired on each page selection, with the reduced dot index when dots are set.
     */
    public interface OnPagerChangeCallback{
        /**
         *
         * @param position 新的图片位置
         */
        void onPagerChange(int position);
    }
}
