/*
 * Parses the asset jkda/healthdata.xml with SAX into a static list of SubjectType entries and
 * looks entries up by name. The first getInstance call keeps its Context and builds the single
 * instance, whose constructor creates the list and then loads it. Each Type element becomes a
 * SubjectType, and each Subject element inside it is added to that SubjectType.
 */
package cn.lanroren.anyhealth.model;

import android.content.Context;
import android.content.res.AssetManager;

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

/**
 * 测量结果的数据模型.
 * 
 */
public class MeasureModel {
	/**
	 * Static and created in the constructor, so getItems returns null before the first getInstance
	 * call.
	 */
	private static List<SubjectType> items;

	private static Context localContext;

	private static MeasureModel measureModel = null;

	private SubjectType mSubjectType = null;
	private Subject mSubject = null;

	private MeasureModel() {
		items = new ArrayList<SubjectType>();
		this.getHealthData();
	}

	private void getHealthData() {
		this.clear();
		// 获得xml文件的内容处理器

		HealthDataHandler handler = new HealthDataHandler();
		// 得到Asset下的资源
		AssetManager manager = localContext.getResources().getAssets();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		try {
			SAXParser parser = factory.newSAXParser();
			InputStream is = manager.open("jkda/healthdata.xml");
			parser.parse(is, handler);
			is.close();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Only the first call's Context is used; later calls return the existing instance and ignore
	 * their argument.
	 */
	public static MeasureModel getInstance(Context paramContext) {
		if (measureModel == null) {
			localContext = paramContext;
			measureModel = new MeasureModel();
		}
		return (measureModel);
	}

	public static List<SubjectType> getItems() {
		return items;
	}

	public void addDataItem(SubjectType item) {
		if (items != null) {
			items.add(item);
		}
	}

	public void clear() {
		items.clear();
	}

	/**
	 * Returns the first entry whose name equals itemName, so a duplicate name later in the list is
	 * never reached; an empty or unset list gives null.
	 */
	public SubjectType getDataItem(String itemName) {
		if (items != null && items.size() > 0) {
			SubjectType str = null;
			for (int i = 0; i < items.size(); i++) {
				str = items.get(i);
				if (str.getName().equals(itemName)) {
					return str;
				}
			}
			return str;
		}
		return null;
	}

	// ===================================内部类(xml的处理器)===============================================
	private class HealthDataHandler extends DefaultHandler {

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			super.characters(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			// On a closing Type, the finished SubjectType is added to the model. On a closing
			// Subject, the current Subject is added to the most recently opened SubjectType.
			super.endElement(uri, localName, qName);
			if (localName.equals("Type")) {
				MeasureModel.this.addDataItem(mSubjectType);
			} else if (localName.equals("Subject")) {
				mSubjectType.addDataItem(mSubject);
			} else if (localName.equals("Item")) {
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
			if (localName.equals("Type")) {
				mSubjectType = new SubjectType();
				mSubjectType.setName(attributes.getValue("name"));
			} else if (localName.equals("Subject")) {
				mSubject = new Subject();
				mSubject.setName(attributes.getValue("name"));
				// Integer.parseInt throws NumberFormatException when sjlx is absent or not an
				// integer, and that exception is not among those caught in getHealthData.
				mSubject.setSjlx(Integer.parseInt(attributes.getValue("sjlx")));
				mSubject.setIsWhole(attributes.getValue("isWhole"));
			} else if (localName.equals("Item")) {
			}
		}

	}
}
