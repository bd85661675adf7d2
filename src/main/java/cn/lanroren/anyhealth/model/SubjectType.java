/*
 * Holds a named list of Subject entries, appended with addDataItem and looked up by name with
 * getDataItem, following the same lookup rules as ParamGroup. The list starts empty and can be
 * replaced through setItems.
 */
package cn.lanroren.anyhealth.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SubjectType implements Serializable
{
 
	private static final long serialVersionUID = -23704311977827632L;
	private String name;
	
	private List<Subject> items = new ArrayList<Subject>();
	
	public void addDataItem(Subject dataItem) 
	{
		// items is null only after setItems(null); then the new Subject is dropped without error.
		if (items != null)
		{
			items.add(dataItem);
		}
	}
	
	// 找不到同名项时返回最后一项
	public Subject getDataItem(String bh)
	{
		// Returns the first Subject whose name equals bh in list order; a null or empty list
		// yields null.
		if (items != null && items.size() > 0)
		{
    		for (int i = 0; i < items.size(); i++)
    		{
    			Subject item = items.get(i);
    			if (item.getName().equals(bh))
    			{
    				return item;
    			}
    		}
    		// Example: subjects a and b looked up with bh z return b, so a miss looks the same as
    		// a hit on the last entry.
    		return items.get(items.size()-1);
		}
		
		return null;
	}


	public List<Subject> getItems() {
		return items;
	}

	public String getName() {
		return name;
	}


	public void setItems(List<Subject> items) {
		this.items = items;
	}

	public void setName(String name) {
		this.name = name;
	}

}
