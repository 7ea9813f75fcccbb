package com.elnevex.hxj.view.my.fitmentorder.model;

import com.elnevex.hxj.model.BaseItem;
import com.elnevex.hxj.util.MyLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One position with its material groups and the extra money summed over their selected items.
 */
public class MaterialPositionItem implements BaseItem, Serializable {

	private String position;

	private List<MaterialGroupItem> materialGroupItems = new ArrayList<MaterialGroupItem>();

	private double itemExtraMoney;
	

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public List<MaterialGroupItem> getMaterialGroupItems() {
		return materialGroupItems;
	}

	public void setMaterialGroupItems(List<MaterialGroupItem> materialGroupItems) {
		this.materialGroupItems = materialGroupItems;
	}

	// 计价方式 1 按面积计价，2 按套计价
	public void updateAmout(double burdenareaNum) {
		// Reset first so repeated calls recompute instead of accumulating.
		itemExtraMoney = 0;
		for (int i = 0; i < materialGroupItems.size(); i++) {
			MaterialItem item = materialGroupItems.get(i).getMaterialSelectedItem();
			// A group without a selected item adds nothing. A selected item's balance must parse
			// as a number. With way "1", balance "12.5" at area 10 adds 125. With way "2" it adds
			// 12.5. Any other way adds nothing.
			if (item == null) {
				continue;
			}
			if (item.getValuationway().equals("1")) {
				itemExtraMoney += (Double.parseDouble(item.getBalance()) * burdenareaNum);
			} else if (item.getValuationway().equals("2")) {
				itemExtraMoney += Double.parseDouble(item.getBalance());
			} else {
				MyLog.i("--数据错误--");
			}

		}
	}

	public double getItemExtraMoney() {
		return itemExtraMoney;
	}

	public void setItemExtraMoney(double itemExtraMoney) {
		this.itemExtraMoney = itemExtraMoney;
	}

}
