/*
 * Holds one city entry for the letter-sorted city list: its display name, its name spelled out in
 * letters, and its first letter. All three are set through the constructor and read or replaced
 * through plain getters and setters, and toString joins them for logging.
 */
package com.elnevex.hxj.view.home.city.model;

import com.elnevex.hxj.model.BaseItem;

public class CityItem implements BaseItem {
    /**
     * 城市名称
     */
    private String cityName;
    /**
     * 城市名字拼音
     */
    private String cityLetters;
    /**
     * 城市名字第一个字母
     */
    private String cityFirstLetter;

    /**
     * No value is checked here, but CitySelectedActivity calls compareTo on cityFirstLetter and
     * charAt(0) on cityLetters, so a null or empty value fails later, when the list is sorted or
     * searched.
     */
    public CityItem(String cityName, String cityLetters, String cityFirstLetter) {
        super();
        this.cityName = cityName;
        this.cityLetters = cityLetters;
        this.cityFirstLetter = cityFirstLetter;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getCityLetters() {
        return cityLetters;
    }

    public void setCityLetters(String cityLetters) {
        this.cityLetters = cityLetters;
    }

    public String getCityFirstLetter() {
        return cityFirstLetter;
    }

    public void setCityFirstLetter(String cityFirstLetter) {
        this.cityFirstLetter = cityFirstLetter;
    }

    @Override
    public String toString() {
        return "CityItem [cityName=" + cityName + ", cityLetters=" + cityLetters + ", cityFirstLetter="
                + cityFirstLetter + "]";
    }

}
