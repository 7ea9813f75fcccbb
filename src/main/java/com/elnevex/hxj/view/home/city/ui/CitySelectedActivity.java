/*
 * Shows a list of cities sorted by first letter and returns the city the user taps to the caller.
 * onCreate builds the views first, then loads the sample list from CityData, sorts it and hands it
 * to the adapter. Both listeners read the same list field, so they only work once initData has
 * filled it. Touching a letter on the side bar jumps the list to the first city starting with that
 * letter. Tapping a row puts that city's name under the "cityName" extra and finishes with
 * RESULT_OK.
 */
package com.elnevex.hxj.view.home.city.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elnevex.hxj.R;
import com.elnevex.hxj.model.BaseItem;
import com.elnevex.hxj.view.BaseActivity;
import com.elnevex.hxj.view.home.city.adapter.CitySortAdatper;
import com.elnevex.hxj.view.home.city.data.CityData;
import com.elnevex.hxj.view.home.city.model.CityItem;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 *  城市选择
 */
public class CitySelectedActivity extends BaseActivity {

    private ListView cityListView;

    private SideBar sideBar;

    private CitySortAdatper adapter;

    /**
     * Sorted in place before it is shown; row positions from clicks and side-bar lookups index
     * straight into this list.
     */
    private List<BaseItem> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_selected_activity);
        initTitle(getResources().getString(R.string.city));
        initView();
        initData();
    }

    private void initView() {
        cityListView = (ListView) findViewById(R.id.listView);
        sideBar = (SideBar) findViewById(R.id.sideBar);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = getPositionForSection(s.charAt(0));
                // -1 means no city starts with the touched letter, so the list stays where it is.
                if (position != -1) {
                    cityListView.setSelection(position);
                }
            }
        });
        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Relies on every element being a CityItem and on row positions lining up with
                // this list's indexes.
                CityItem item = (CityItem) list.get(position);
                Intent intent = new Intent();
                intent.putExtra("cityName", item.getCityName());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void initData() {
        list = CityData.getSampleCityList();
        // Sorting has to happen before the adapter gets the list so rows appear grouped by letter.
        sortData(list);
        adapter = new CitySortAdatper(this);
        adapter.setList(list);
        cityListView.setAdapter(adapter);
    }

    private void sortData(List<BaseItem> list) {
        Collections.sort(list, new Comparator<BaseItem>() {
            @Override
            public int compare(BaseItem lhs, BaseItem rhs) {
                // Only first letters are compared, and Collections.sort is stable, so cities
                // sharing a letter keep their loaded order. For example "B" sorts before "S", and
                // the comparison is case-sensitive, so upper-case letters sort before lower-case
                // ones.
                return ((CityItem) lhs).getCityFirstLetter().compareTo(((CityItem) rhs).getCityFirstLetter());
            }
        });
    }

    /**
     * 返回拼音首字母为该字符的第一个城市的位置，没有则返回-1
     */
    public int getPositionForSection(int section) {
        // Linear scan: the first character of cityLetters is upper-cased with the default locale
        // and compared as a char code with section. For example "beijing" gives 'B', which matches
        // a touch on "B".
        int lengh = list.size();
        for (int i = 0; i < lengh; i++) {
            String sortStr = ((CityItem) list.get(i)).getCityLetters();
            char firstChar = sortStr.toUpperCase(Locale.getDefault()).charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }
}
