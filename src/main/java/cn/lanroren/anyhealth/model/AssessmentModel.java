/*
 * Parses the asset jkpg/healthassessment.xml once into a static list of Assessment objects and
 * answers lookups on it. getInstance keeps the first Context and builds the singleton, whose
 * constructor runs a SAX parse. The inner handler creates an Assessment, ParamGroup or ParamItem
 * on each opening tag and attaches it to its parent on the closing tag, using three instance
 * fields as the current node at each level.
 */
package cn.lanroren.anyhealth.model;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AssessmentModel {
	private Assessment mAssessment = null;
	private ParamGroup mParamGroup = null;
	private ParamItem mParamItem =  null;
	
	/**
	 * Created only by the constructor, so getItems returns null and clear throws until getInstance
	 * has run.
	 */
	private static List<Assessment> items;
	//单例对象
	private static AssessmentModel assessmentModel = null;
	//当前设备的上下文
	private static Context localContext = null;
	
	private AssessmentModel(){
		items = new ArrayList<Assessment>();
		getHealthAssessment();
	}
	
	/** 
	 * @Title: clear 
	 * @Description: 清空列表
	 */
	public static void clear(){
		items.clear();
	}
	
	private void getHealthAssessment(){
		clear();
		//解析过程处理类
		HealthAssessmentHandler healthAssessmentHandler = new HealthAssessmentHandler();
		//获取资源路径
		AssetManager am = localContext.getResources().getAssets();
		//获取SAXParserFactory实例对象
		SAXParserFactory sf = SAXParserFactory.newInstance();
		// the handler matches elements by localName, which a parser fills in only with namespaces on
		sf.setNamespaceAware(true);
		// Any configuration, SAX or I/O failure is only printed; the list keeps the assessments
		// completed before the failure, possibly none.
		try {
			//获取SAXParser实例对象
			SAXParser sp = sf.newSAXParser();
			//获取assets目录下healthassessment.xml的输入流
			InputStream ins = am.open("jkpg/healthassessment.xml");
			//解析输入流
			sp.parse(ins, healthAssessmentHandler);
			ins.close();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 定义功能：单例模式获取此类的对象
	 * @param context
	 * @return
	 *
	 */
	public static AssessmentModel getInstance(Context context){
		// Only the first caller's Context is stored; later calls ignore their argument and return
		// the existing instance.
		if (assessmentModel == null) {
			localContext = context;
			assessmentModel = new AssessmentModel();
		}
		return assessmentModel;
	}
	
	/** 
	 * @Title: getItems 
	 * @Description: 返回数据列表
	 * @return List<Assessment>
	 */
	public static List<Assessment> getItems(){
		// Returns the shared list itself, so a caller's changes affect later getDataItem lookups.
		return items;
	}
	
	/** 
	 * @Title: addDataItem 
	 * @Description: 解析过程中添加Assessment对象
	 * @param item
	 */
	public  void addDataItem(Assessment item){
		if (items != null) {
			items.add(item);
		}
	}
	
	/** 
	 * @Title: getDataItem 
	 * @Description: 根据pglb获取Assessment对象
	 * @param pglb
	 * @return Assessment对象，无匹配时为null
	 */
	public Assessment getDataItem(int pglb){
		if (items != null && items.size() > 0) {
			// The first match wins, so when two assessments share a pglb the second is never
			// returned.
			for (int i = 0; i < items.size(); i++) {
				Assessment assessment = items.get(i);
				if (assessment.getPglb()==pglb) {
					return assessment;
				}
			}
		}
		return null;
	}
	
	
	private class HealthAssessmentHandler extends DefaultHandler{

		/**
		 * Text content is ignored; every value comes from attributes.
		 */
		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			super.endElement(uri, localName, qName);
			// Relies on Param nesting inside ParamGroup inside Assessment: a Param closed before
			// any ParamGroup has opened would hit a null mParamGroup.
			if (localName.equals("Assessment")) {
				addDataItem(mAssessment);
			}else if (localName.equals("ParamGroup")) {
				mAssessment.addDataItem(mParamGroup);
			}else if (localName.equals("Param")) {
				mParamGroup.addDataItem(mParamItem);
			}
		}

		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			if (localName.equals("Assessment")) {
				mAssessment = new Assessment();
				mAssessment.setName(attributes.getValue("name"));
				// pglb and sjlx go through Integer.parseInt, so a missing or non-numeric value
				// throws NumberFormatException, which getHealthAssessment's catch blocks do not
				// handle and which escapes out of getInstance.
				mAssessment.setPglb(Integer.parseInt(attributes.getValue("pglb")));
				mAssessment.setHelpFile(attributes.getValue("helpfile"));
			}else if (localName.equals("ParamGroup")) {
				mParamGroup = new ParamGroup();
				mParamGroup.setName(attributes.getValue("name"));
				mParamGroup.setSjlx(Integer.parseInt(attributes.getValue("sjlx")));
				mParamGroup.setIsWhole(attributes.getValue("isWhole"));
				mParamGroup.setTypeName(attributes.getValue("typeName"));
			}else if (localName.equals("Param")) {
				mParamItem = new ParamItem();
				mParamItem.setName(attributes.getValue("name"));
				mParamItem.setUnit(attributes.getValue("unit"));
				mParamItem.setCodeType(attributes.getValue("codeType"));
				mParamItem.setCodeName(attributes.getValue("codeName"));
				// codeValue is optional: when it is absent or empty, setCodeValue is skipped and
				// the item keeps its default.
				if (!TextUtils.isEmpty(attributes.getValue("codeValue"))) {
					mParamItem.setCodeValue(Integer.parseInt(attributes.getValue("codeValue")));
				}
				mParamItem.setFiled(attributes.getValue("filed"));
				mParamItem.setIcon(attributes.getValue("icon"));
			}
		}
		
	}
}
