/*
 * Loads module entries once from the asset module/SFModule.xml and keeps them in a shared list.
 * getInstance builds the singleton on its first call, keeping that call's context for asset
 * access. The constructor runs a SAX parse in which ModuleXmlHandler turns each Moudle element
 * into a map of its GNID, GKEY and APPCS attributes. getModule returns that list.
 */
package cn.lanroren.anyhealth.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**读取模块信息,单例*/
public class ModuleUtil {
    /**
     * Static, so every caller of getModule sees the same list object.
     */
    private static List<HashMap<String, String>> modules;
    /**
     * Filled at a Moudle start tag and added at its end tag; it is the handler's only state
     * between callbacks.
     */
    private HashMap<String, String> currentModule = null;
    private static Context appContext;
    private ModuleUtil(){
        modules = new ArrayList<HashMap<String, String>>();
        loadModules();
    }

    private static ModuleUtil instance;
    private void loadModules(){
        modules.clear();
        ModuleXmlHandler handler = new ModuleXmlHandler();
        AssetManager manager = appContext.getResources().getAssets();
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        SAXParser saxParser = null;
        try {
            saxParser = factory.newSAXParser();
            InputStream is = manager.open("module/SFModule.xml");
            // Parse and IO errors are only printed; entries whose end tag was already reached stay
            // in the list.
            saxParser.parse(is, handler);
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
     * The context is used only on the first call; later calls return the existing instance with
     * the list as first loaded.
     */
    public static ModuleUtil getInstance(Context context){
        if(ModuleUtil.instance ==null){
            appContext = context;
            ModuleUtil.instance = new ModuleUtil();
        }
        return ModuleUtil.instance;
    }

    private class ModuleXmlHandler extends DefaultHandler{
        public ModuleXmlHandler(){
            super();
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            super.characters(ch, start, length);
        }

        @Override
        public void startDocument() throws SAXException {
            super.startDocument();
        }

        @Override
        public void startElement(String uri, String localName, String qName,
                                 Attributes attributes) throws SAXException {
            super.startElement(uri, localName, qName, attributes);
            if(localName.equals("Moudle")){ // 一定要区分大小写
                // 读取模块属性
                currentModule = new HashMap<String, String>();
                // Attributes.getValue returns null for an absent name, so a missing attribute is
                // stored as null.
                currentModule.put("GNID",attributes.getValue("GNID"));
                currentModule.put("GKEY",attributes.getValue("GKEY"));
                currentModule.put("APPCS",attributes.getValue("APPCS"));
            }
        }

        @Override
        public void endElement(String uri, String localName, String qName)
                throws SAXException {
            super.endElement(uri, localName, qName);
            if(localName.equals("Moudle")){
                modules.add(currentModule);
            }
        }
    }


    /**
     * Returns the live list, so a change made by one caller is seen by all others.
     */
    public List<HashMap<String, String>> getModule() {
        return modules;
    }
}
