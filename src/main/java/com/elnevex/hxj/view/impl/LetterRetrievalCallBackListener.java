/*
 * Callback that passes an alphabetic index: a map from each section key to an integer, and the
 * list of section keys.
 */
package com.elnevex.hxj.view.impl;

import java.util.HashMap;
import java.util.List;

/**
 * 同事界面字母检索接口回调
 */
public interface LetterRetrievalCallBackListener {

    public void colleagueAlpha( HashMap<String,Integer>alphaIndexer, List<String> sections);
}
