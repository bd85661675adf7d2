/*
 * Groups a list of ParamItem entries under a name, a display type name, an isWhole string and an
 * int sjlx, and lets callers append items or look one up by name. The list starts empty and can be
 * replaced wholesale through setItems.
 */
package cn.lanroren.anyhealth.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ParamGroup implements Serializable
{
 
	private static final long serialVersionUID = -8056441644729002427L;
	private String name;
	private String isWhole;
	private String typeName;		//分组用  给用户展示用的组名字
	private int 	sjlx;
	
	private List<ParamItem> items = new ArrayList<ParamItem>();
	
	public void addDataItem(ParamItem dataItem) 
	{
		// items is null only after setItems(null); in that case the new item is silently dropped
		// instead of throwing.
		if (items != null)
		{
			items.add(dataItem);
		}
	}
	
	// 找不到同名项时返回最后一项
	public ParamItem getDataItem(String bh)
	{
		// Scans in list order and returns the first item whose name equals bh, so with duplicate
		// names the earliest one wins; a null or empty list yields null.
		if (items != null && items.size() > 0)
		{
    		for (int i = 0; i < items.size(); i++)
    		{
    			ParamItem item = items.get(i);
    			if (item.getName().equals(bh))
    			{
    				return item;
    			}
    		}
    		// Example: items named a, b, c looked up with bh x return c, so a caller cannot tell a
    		// miss from a real match on the last item.
    		return items.get(items.size()-1);
		}
		
		return null;
	}

	public String getIsWhole() {
		return isWhole;
	}

	public List<ParamItem> getItems() {
		return items;
	}

	public String getName() {
		return name;
	}

	public int getSjlx() {
		return sjlx;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setIsWhole(String isWhole) {
		this.isWhole = isWhole;
	}

	public void setItems(List<ParamItem> items) {
		this.items = items;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSjlx(int sjlx) {
		this.sjlx = sjlx;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
}
