/*
 * Holds one entry of the chat's extra-function panel: an id, an icon resource id and a display
 * name; the id can only be set, while the icon and name are read back for display.
 */
package com.elnevex.hxj.im.model;

import com.elnevex.hxj.model.BaseItem;

/**
 * 聊天界面"更多"面板中的一个功能（相册、拍照、位置）
 */
public class ChatMoreFunctionItem implements BaseItem {
	private int functionId;
	private int functionIcon;
	private String functionName;

	public void setFunctionId(int functionId) {
		this.functionId = functionId;
	}

	public int getFunctionIcon() {
		return functionIcon;
	}

	public void setFunctionIcon(int functionIcon) {
		this.functionIcon = functionIcon;
	}

	public String getFunctionName() {
		return functionName;
	}

	public void setFunctionName(String functionName) {
		this.functionName = functionName;
	}
}
