/*
 * Holds one assessment read from XML: a name, an int pglb key, a help file and an ordered list of
 * ParamGroup entries. AssessmentModel's parser fills it through the setters and addDataItem, and a
 * group is looked up by its name through getDataItem.
 */
package cn.lanroren.anyhealth.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Assessment implements Serializable {

	private static final long serialVersionUID = -23704311977827632L;
	private String name;// 评估名称
	private int pglb;
	private String helpFile;//帮助文件
	private List<ParamGroup> items = new ArrayList<ParamGroup>();// 参数信息列表
	
	/** 
	 * @Title: addDataItem 
	 * @Description: 解析过程中添加ParamGroup对象
	 * @param item
	 */
	public void addDataItem(ParamGroup item){
		// If setItems has stored null, nothing is added.
		if (items != null) {
			items.add(item);
		}
	}
	
	/** 
	 * @Title: getDataItem 
	 * @Description: 根据名称获取ParamGroup对象，无匹配时返回最后一个
	 * @param name 参数组名称
	 * @return ParamGroup对象
	 */
	public ParamGroup getDataItem(String name){
		if (items != null && items.size() > 0) {
			ParamGroup paramGroup = null;
			// With groups A and B, looking up C ends the loop on B and returns it, while looking
			// up A breaks at index 0 and returns A.
			for (int i = 0; i < items.size(); i++) {
				paramGroup = items.get(i);
				if (paramGroup.getName().equals(name)) {
					break;
				}
			}
			return 	paramGroup;
		}else {
			return null;
		}
	}

	public String getHelpFile() {
		return helpFile;
	}

	public List<ParamGroup> getItems() {
		return items;
	}

	public String getName() {
		return name;
	}

	public int getPglb() {
		return pglb;
	}

	public void setHelpFile(String helpFile) {
		this.helpFile = helpFile;
	}

	public void setItems(List<ParamGroup> items) {
		this.items = items;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPglb(int pglb) {
		this.pglb = pglb;
	}
	
}
