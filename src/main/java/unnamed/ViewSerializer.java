/*
 * Converts between utf-8 XML and the program's UI model using the kXML pull parser and serializer.
 * readView and readDocument walk a stream event by event and hand each view element to
 * readViewBody. readDocument also sends codeset elements to readSectionList and system elements to
 * readSystemSection, which gathers them into one shared list. writeView writes the view
 * attributes, child elements and menu that readViewBody parses. A second group fills Hashtables
 * from string resources: writeStrings produces the compact str/s form that readStringTable parses
 * back.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ViewSerializer implements Codec
{
	private static String ATTR_NAME = "name";
	private static String ATTR_LOCALE = "locale";
	private static String TAG_STRING = "string";
	private static String TAG_RESOURCES = "resources";
	private static String ENCODING = "utf-8";
	private static String TAG_VIEW = "view";
	private static String TAG_TEXTAREA = "textarea";
	private static String TAG_LINK = "link";
	private static String TAG_IMAGE = "image";
	private static String TAG_TITLE = "title";
	private static String TAG_BR = "br";
	private static String ATTR_RES_ID = "res_id";
	private static String TAG_TEXTFIELD = "textfield";
	private static String TAG_MENU = "menu";
	private static String TAG_MENUITEM = "menuitem";
	private static String TAG_HISTORYITEM = "historyitem";
	private static String TAG_HISTORY = "history";
	private static String TAG_CODESET = "codeset";
	private static String TAG_ACTION = "action";
	private static String TAG_SYSTEM = "system";
	private static String TAG_PROPERTY = "property";
	private static String ATTR_NUM_ACTIONS = "numactions";
	private static String ATTR_TITLE = "title";
	private static String ATTR_TYPE = "type";
	private static String ATTR_TYPE_ID = "typeid";
	private static String ATTR_HANDLER = "handler";
	/**
	 * Same attribute text as ATTR_NAME; readViewBody reads the view name through this constant
	 * while writeView writes it through ATTR_NAME.
	 */
	private static String ATTR_PROPERTY_NAME = "name";
	private static String ATTR_YEAR = "yr";
	private static String ATTR_MONTH = "mon";
	private static String ATTR_DAY = "dat";
	private static String ATTR_HOUR = "hr";
	private static String ATTR_MINUTE = "min";
	private static String ATTR_TITLE_RES_ID = "title_res_id";
	private static String ATTR_BG_RES_ID = "bg_res_id";
	/**
	 * writeView stores the view's footer resource id under this attribute and readViewBody reads
	 * it back into setFooterResId.
	 */
	private static String ATTR_TARGET_URL = "target_url";
	/**
	 * Read into View.setPercent by readViewBody but never written by writeView.
	 */
	private static String ATTR_START_Y_POS = "startYPos";

	
	/**
	 * Returns the first view element found, matched case-insensitively, skipping everything before
	 * it. Returns null when the stream is null, holds no view, or fails to parse. Once parsing
	 * starts, the stream is closed in every case.
	 */
	public View readView(InputStream inStream) {
		if(inStream == null) return null;
		KXmlParser xmlReader = new KXmlParser();
				
		try{
			xmlReader.setInput(inStream, ENCODING);
			// The parser really starts at START_DOCUMENT, where getName is null, so the null-name
			// branch below just advances to the first real event.
			int eventType = XmlPullParser.START_TAG;
			while(eventType != XmlPullParser.END_DOCUMENT ){
				String tagName = xmlReader.getName();
				switch(eventType){
				case XmlPullParser.START_TAG:
					if(tagName == null){
						eventType = xmlReader.next();
						continue;
					}
					if(tagName.equalsIgnoreCase(TAG_VIEW)){
						// Returns as soon as the view is read; the rest of the stream is not
						// parsed before finally closes it.
						return readViewBody(xmlReader);
					}			
					break;
				}
				eventType = xmlReader.next();				
			}
			return null;
		}catch(Exception e){
			return null;
		}finally{
			if(inStream != null){
				try{
					inStream.close();
				}catch(Exception e){						
				}
				inStream = null;
			}
		}
	}
	
	/**
	 * Serializes a view to utf-8 XML bytes. Returns null for a null view or on IOException; other
	 * exceptions are not caught and reach the caller.
	 */
	public byte[] writeView(View view){
		if (view == null) return null;
		ByteArrayOutputStream outStream = null;
		try{
			KXmlSerializer xmlWriter = new KXmlSerializer();
			outStream = new ByteArrayOutputStream();
			xmlWriter.setOutput(outStream, ENCODING);

			xmlWriter.startDocument(ENCODING, null);			
			xmlWriter.startTag(null, TAG_VIEW);			
			
			String name = view.getName();
			if(name != null){
				xmlWriter.attribute(null, ATTR_NAME, name);
			}
			
			String titleResId = view.getTitleResId();
			if(titleResId != null){
				xmlWriter.attribute(null, ATTR_TITLE_RES_ID, titleResId);
			}

			String bgResId = view.getBgResId();
			if(bgResId != null){
				xmlWriter.attribute(null, ATTR_BG_RES_ID, bgResId);
			}

			
			String footerResId = view.getFooterResId();
			if(footerResId != null){
				// The footer resource id goes under target_url, which readViewBody maps back to
				// setFooterResId.
				xmlWriter.attribute(null, ATTR_TARGET_URL, footerResId);
			}
			
			// write the tree
			int size =0;
			// Each child table becomes one element named after the table, with its pairs as
			// attributes in index order and its optional value as text. For example, a table named
			// textarea holding res_id=12 with value hi gives <textarea res_id="12">hi</textarea>.
			int count = view.getChildCount();
			KeyValueTable table = null;
			for(int i=0; i < count; i++){
				table = view.getChild(i);
				name = table.getName();
				
				xmlWriter.startTag(null, name);
				
				size = table.size();
				for(int ii=0; ii < size; ii++){
					xmlWriter.attribute(null, table.getKeyAt(ii), table.getValueAt(ii));
				}
				String value = table.getValue();
				if(value != null){
					xmlWriter.text(value);
				}				
				xmlWriter.endTag(null, name);
			}				
			
			// write the menu
			MenuInfo menu = view.getMenu();
			if(menu != null){
				xmlWriter.startTag(null, TAG_MENU);
				// The menu type is written unconditionally, unlike the item attributes below,
				// which are skipped when null.
				xmlWriter.attribute(null, ATTR_TYPE, menu.getType());
				size = menu.getItemCount();
				for(int i = 0; i < size; i++){
					MenuItemInfo item = menu.getItem(i);
					xmlWriter.startTag(null,TAG_MENUITEM);
					String action = item.getAction();
					if(action != null){
						xmlWriter.attribute(null, "action", action);
					}
				
					String resId = item.getResId();
					if(resId != null){
						xmlWriter.attribute(null, ATTR_RES_ID, resId);
					}
					
					String type = item.getType();
					if(type != null){
						xmlWriter.attribute(null, ATTR_TYPE, type);
					}
					
					String target = item.getTarget();
					if(target != null){
						xmlWriter.attribute(null, "target", target);
					}				
				
					// add the closing tag
					xmlWriter.endTag(null, TAG_MENUITEM);
				}
			
				// add the closing tag
				xmlWriter.endTag(null, TAG_MENU);
			}
			
			// add the closing tag
			xmlWriter.endTag(null, TAG_VIEW);
			
			// end the document
			xmlWriter.endDocument();
			// Pushes any output still buffered in the serializer into outStream before its bytes
			// are copied.
			xmlWriter.flush();

			return outStream.toByteArray();
			
		}catch(IOException ioex){

		}finally{
			if(outStream != null){
				try{
					outStream.close();
				}catch(IOException ioex){						
				}			
			}
		}
		return null;
	}

	
    /**
     * Scans the whole stream and builds a UiDocument: each codeset adds a ResultList and each view
     * adds a View. All system elements merge into one list, which is set as the system results
     * only when at least one was found. Tags are compared case-sensitively here, unlike readView.
     * Any exception prints its stack trace and yields null rather than a partial document.
     */
    public UiDocument readDocument(InputStream inStream){
        if(inStream == null){
            return null;
        }
        UiDocument document = new UiDocument();
        KXmlParser parser = new KXmlParser();
        ResultList ephemeralList = new ResultList();
        try{
        	parser.setInput(inStream,ENCODING);        	
            int eventType = XmlPullParser.START_DOCUMENT;
            while(eventType != XmlPullParser.END_DOCUMENT){
            	if(eventType == XmlPullParser.START_TAG){
                	String tag = parser.getName();
                	if(TAG_CODESET.equals(tag)){
                		// readSectionList consumes through </codeset>, so the next() below moves
                		// past the section. The other two branches likewise consume through
                		// </system> and </view>.
                		document.addResultList(readSectionList(parser));
                	}else if(TAG_SYSTEM.equals(tag)){
                		
                		readSystemSection(parser,ephemeralList);
                	}else if(TAG_VIEW.equals(tag)){
                		document.addView(readViewBody(parser));
                	}
                }
            	eventType = parser.next();
            }
            if(ephemeralList.size() > 0){
            	document.setSystemResults(ephemeralList);
            }
       }catch(XmlPullParserException xex){
    	   xex.printStackTrace();
            return null;
       }catch(IOException io){
    	   io.printStackTrace();
            return null;
       }catch(Exception ex){
    	   ex.printStackTrace();
            return null;
       }finally{
            if(inStream != null){
                try{
                    inStream.close();
                }catch(IOException io){
                }
                inStream = null;
            }
        }
        return document;
    }



	/**
	 * Copies string resources into the caller's table as name to text, and stores the resources
	 * element's locale attribute under sb_local. A key already in the table is never overwritten.
	 * Returns false for a null argument or a parse or IO error. Otherwise it returns true, even
	 * when no resources element exists. The stream is not closed here.
	 */
	public boolean readStrings(InputStream inStream, Hashtable table){
		if( inStream == null || table == null ) return false;
		KXmlParser xmlReader = new KXmlParser();
		
		String currentKey = null;	
		try{
			xmlReader.setInput(inStream,ENCODING);
			
			int eventType = xmlReader.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
			// find the root tag of string elements
				if(eventType == XmlPullParser.START_TAG) {
					if(xmlReader.getName().equals(TAG_RESOURCES)){
						
						String locales = xmlReader.getAttributeValue(null, ATTR_LOCALE);
						
						if(locales != null){
							table.put("sb_local", locales);
						}

						// The inner loop starts on the resources start tag itself and runs to its
						// end tag. The outer loop then keeps scanning, so any later resources
						// element is read as well.
						resourcesLoop:
						while(eventType != XmlPullParser.END_DOCUMENT){
							switch (eventType){
							case XmlPullParser.START_TAG:
								if(xmlReader.getName().equals(TAG_STRING)) {
									// currentKey is not cleared at </string>, so whitespace
									// between elements is credited to the last key. That text is
									// ignored once the key holds a value. An empty <string
									// name="x"/> produces no text event of its own, so it ends up
									// with "". A string tag without a name sets the key to null,
									// and its text is dropped.
									currentKey = xmlReader.getAttributeValue(null,ATTR_NAME);
								}						
								break;
							case XmlPullParser.TEXT:
								String text = xmlReader.getText();
								// Carriage returns become spaces, so a CRLF line break turns into
								// a space followed by the newline.
								text = text.replace('\r',' ');
								// keep only the first string found for a key; text before the first
								// string tag has no key
								if(currentKey != null && !table.containsKey(currentKey) ){
									// Whitespace-only text is stored as an empty string rather
									// than as the raw spaces.
									if(!xmlReader.isWhitespace()){
										table.put(currentKey, text);
									}else{
										table.put(currentKey, "");
									}
								}
								break;
							case XmlPullParser.END_TAG:
								if(xmlReader.getName().equals(TAG_RESOURCES)) {
									break resourcesLoop;
								}
							}
							eventType = xmlReader.next();
						}
					}
				}
				eventType = xmlReader.next();
			}			
			return true;
		}catch(XmlPullParserException xpe){
			return false;
		}catch(IOException ioex){
			return false;
		}
	}
	
	/**
	 * Writes the table as <str> holding one <s key="k">v</s> per entry, in Hashtable enumeration
	 * order, which is unspecified. Returns null for a null or empty table, or on any exception,
	 * including a non-String key or value failing the casts.
	 */
	byte[] writeStrings(Hashtable stringTable){
		if(stringTable == null || stringTable.isEmpty()) return null;
		ByteArrayOutputStream outStream = null;
		try{
			KXmlSerializer xmlWriter = new KXmlSerializer();
			outStream = new ByteArrayOutputStream();
			xmlWriter.setOutput(outStream, ENCODING);

			xmlWriter.startDocument(ENCODING, null);			
			xmlWriter.startTag(null, "str");
			
			Enumeration iter = stringTable.keys();
			String key = null;
			String value = null;
			while(iter.hasMoreElements()){
				key = (String)iter.nextElement();
				value = (String)stringTable.get(key);
				xmlWriter.startTag(null,"s");
				xmlWriter.attribute(null,"key",key);
				xmlWriter.text(value);
				xmlWriter.endTag(null,"s");
			}
			
			xmlWriter.endTag(null, "str");
			xmlWriter.endDocument();
			xmlWriter.flush();
			
			return outStream.toByteArray();
		}catch(Exception xe){
			return null;
		}finally{
			if(outStream != null){
				try{
					outStream.close();
				}catch(IOException ioe){
				}
			}
		}		
	}	
	
	/**
	 * Rebuilds a Hashtable from writeStrings output; an empty <str/> gives an empty table. Returns
	 * null for a null buffer or on any exception.
	 */
	Hashtable readStringTable(byte[] buffer){
		if(buffer == null) return null;
		InputStream inStream = null;
		KXmlParser xmlReader = new KXmlParser();
				
		try{
			inStream = new ByteArrayInputStream(buffer);
			
			xmlReader.setInput(inStream, ENCODING);
			// As in readView, the first getName call returns null and simply advances the parser.
			int eventType = XmlPullParser.START_TAG;
			Hashtable table = new Hashtable();
			String key = null;
			String value = null;
			while(eventType != XmlPullParser.END_DOCUMENT ){
				String tagName = xmlReader.getName();
				switch(eventType){
				case XmlPullParser.START_TAG:
					if(tagName == null){
						eventType = xmlReader.next();
						continue;
					}	
					if(tagName.equals("s")) {
						// The key is taken from the first attribute by position, not by name;
						// writeStrings output fits this because s carries only key. nextText
						// leaves the parser on </s>. A repeated key overwrites the earlier value.
						key = xmlReader.getAttributeValue(0);
						value = xmlReader.nextText();
						table.put(key,value);
					}
					break;
				}
				eventType = xmlReader.next();				
			}
			return table;
		}catch(Exception e){
			return null;
		}finally{
			if(inStream != null){
				try{
					inStream.close();
				}catch(IOException e){						
				}
			}
		}
	}


	/**
	 * Called with the parser on a codeset start tag, it consumes through the matching end tag and
	 * collects each action as a ResultItem. numactions goes to the ResultList constructor when it
	 * parses as an int. When it is missing or non-numeric, the no-arg constructor is used.
	 */
	private ResultList readSectionList(KXmlParser parser) throws IOException,XmlPullParserException{
		String  name = parser.getAttributeValue(null,ATTR_NUM_ACTIONS);
		ResultList resultList = null;
		try{
			resultList = new ResultList(Integer.parseInt(name));
		}catch(Exception e){
			resultList = new ResultList();
		}
		name = parser.getAttributeValue(null,ATTR_TITLE);
		resultList.setTitle(name);
		
		while(true){
			int eventType = parser.next();
			if(eventType == XmlPullParser.END_TAG && TAG_CODESET.equals(parser.getName())){
				break;
			}else if(eventType == XmlPullParser.START_TAG && TAG_ACTION.equals(parser.getName())){
				ResultItem item = new ResultItem();
				item.setType(parser.getAttributeValue(null,ATTR_TYPE));
				item.setTitle(parser.getAttributeValue(null,ATTR_TITLE));
				// typeid is required. A missing or non-numeric value throws NumberFormatException,
				// and readDocument then returns null for the whole document.
				item.setTypeId(Integer.parseInt(parser.getAttributeValue(null,ATTR_TYPE_ID)));
				item.setHandler(parser.getAttributeValue(null,ATTR_HANDLER));
				
				// The item is added only when </action> is reached. Property elements are the only
				// children read; other elements inside are passed over.
				while(true){
					eventType = parser.next();
					if(eventType == XmlPullParser.END_TAG && TAG_ACTION.equals(parser.getName())){
						resultList.add(item);
						break;
					}else if(eventType == XmlPullParser.START_TAG && TAG_PROPERTY.equals(parser.getName())){
						name = parser.getAttributeValue(null,ATTR_PROPERTY_NAME);
						String typeName = parser.getAttributeValue(null,ATTR_TYPE);
						ItemAttribute attr = new ItemAttribute(name,typeName);
						String year = parser.getAttributeValue(null,ATTR_YEAR);
						String month = parser.getAttributeValue(null,ATTR_MONTH);
						String date = parser.getAttributeValue(null,ATTR_DAY);
						String hr = parser.getAttributeValue(null,ATTR_HOUR);
						String min = parser.getAttributeValue(null,ATTR_MINUTE);
						// Date parts apply only when yr, mon and dat are all present, and hr and
						// min only as a pair. A property with yr, mon, dat and hr but no min
						// therefore keeps just the date.
						if(year != null && month != null && date != null){
							if(hr  != null && min != null){
								attr.setDate(year,month,date,hr,min);
							}else{
								attr.setDate(year,month,date);
							}
						}
						// nextText reads the property text and leaves the parser on </property>;
						// typeName is reused to hold that value.
						typeName = parser.nextText();
						attr.setValue(typeName);
						item.addAttribute(attr);
					}
				}
			}
		}
		return resultList;
	}
		
	/**
	 * Called on a system start tag, it reads the whole element as one ResultItem. The item gets
	 * the element's type and one name/type/value attribute per property, with no date fields. The
	 * item is appended to metaList at </system>. With a null list or parser, nothing is consumed.
	 */
	private void readSystemSection(KXmlParser parser,ResultList metaList)
								throws IOException,XmlPullParserException{
		if(metaList != null && parser != null){
	    	ResultItem item = new ResultItem();
			item.setType(parser.getAttributeValue(null,ATTR_TYPE));
			String name = null;
			while(true){
				int eventType = parser.next();
				if(eventType == XmlPullParser.END_TAG &&
					TAG_SYSTEM.equals(parser.getName())){
					break;
				}else if(eventType == XmlPullParser.START_TAG && 
						TAG_PROPERTY.equals(parser.getName())){
					name = parser.getAttributeValue(null,ATTR_PROPERTY_NAME);
					String typeName = parser.getAttributeValue(null,ATTR_TYPE);
					ItemAttribute attr = new ItemAttribute(name,typeName);
					String value = parser.nextText();
					attr.setValue(value);
					item.addAttribute(attr);
				}
			}
			metaList.add(item);
		}
	}
	
	/**
	 * Called with the parser on a view start tag, it reads the view's attributes, then every start
	 * tag up to </view>. Elements inside a menu become menu items. Every other element, at any
	 * depth, becomes a KeyValueTable named after its tag that holds its attributes; text content
	 * is ignored.
	 */
	private View readViewBody(KXmlParser parser) throws IOException,XmlPullParserException{
		String  name = parser.getAttributeValue(null,ATTR_PROPERTY_NAME);
		View view = new View(name);
		view.setTitleResId(parser.getAttributeValue(null,ATTR_TITLE_RES_ID));
		view.setBgResId(parser.getAttributeValue(null,ATTR_BG_RES_ID));
		view.setFooterResId(parser.getAttributeValue(null,ATTR_TARGET_URL));
		// startYPos is passed on as the raw string and may be null.
		String percent = parser.getAttributeValue(null, ATTR_START_Y_POS);
		view.setPercent(percent);
		while(true){
			int eventType = parser.next();
				
			if(eventType == XmlPullParser.END_TAG && TAG_VIEW.equals(parser.getName())){
				break;
			}else if(eventType == XmlPullParser.START_TAG){
				String tagName = parser.getName();
					
				if(TAG_MENU.equals(tagName)){
					MenuInfo menuInfo = new MenuInfo(parser.getAttributeValue(null,ATTR_TYPE));
					
					// Every start tag inside the menu, whatever its name, becomes a MenuItemInfo.
					// The menu is attached to the view only when </menu> is reached.
					while(true){
					    eventType = parser.next();
					    if(eventType == XmlPullParser.END_TAG && TAG_MENU.equals(parser.getName())){
						view.setMenu(menuInfo);
						break;
					    }else if(eventType == XmlPullParser.START_TAG){
					    	MenuItemInfo menuItem = new MenuItemInfo();
						menuItem.setType(parser.getAttributeValue(null,"type"));
						menuItem.setResId(parser.getAttributeValue(null,"res_id"));
						menuItem.setAction(parser.getAttributeValue(null,"action"));
						menuItem.setTarget(parser.getAttributeValue(null,"target"));
						menuInfo.addItem(menuItem);
					    }
					}
				}else{
					// Attributes are copied in document order, which is the order writeView later
					// writes them back in.
					KeyValueTable table = new KeyValueTable(parser.getName());
					for(int i=0,length=parser.getAttributeCount(); i < length; i++){
						table.add(parser.getAttributeName(i), parser.getAttributeValue(i));
					}
					view.addChild(table);
				}
			}
		}
		return view;
	}
	

}
