/*
 * Rebuilds XML text from the DomHandler walk by forwarding each callback to an Android
 * XmlSerializer that writes into a StringWriter. parseDocBegin must run first because it attaches
 * the writer; toString then returns whatever has been written so far.
 */
package com.xml.parse;

import android.util.Xml;

import java.io.StringWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlSerializer;

public class DomSerializer implements DomHandler{
	XmlSerializer serializer;
	StringWriter writer;
	/**
	 * While false, its initial value, comments are dropped, no newlines are added and text is
	 * trimmed with whitespace-only runs omitted, giving compact output.
	 */
	boolean isXmlFormat=false;
	public DomSerializer(){
		serializer = Xml.newSerializer(); 
		writer= new StringWriter();
	}
	public String toString(){
		return writer.toString();
	}
	public void parseDocBegin(Document doc) throws Exception {
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8", null); 
		ln();
	}

	public void parseDocEnd(Document doc) throws Exception {
		// endDocument closes open tags and flushes, so reading toString before it may miss output.
		serializer.endDocument();
	}
	
	public void parseElementBegin(Element item) throws Exception {
		String tagName = item.getTagName();
		serializer.startTag(null, tagName);
	}

	public void parseElementAttrib(Element item, Node attr, String attrName, String attrValue) throws Exception {
		serializer.attribute(null, attrName, attrValue);
	}

	public void parseElementEnd(Element item) throws Exception {
		String tagName = item.getTagName();
		serializer.endTag(null, tagName);
	}

	public void parseComment(String comment) throws Exception {
		if(isXmlFormat&&!comment.trim().equals(""))
			serializer.comment(comment);
	}

	public void parseText(Node node, String strData) throws Exception {
		if(isXmlFormat)
			serializer.text(strData);
		else{
			String s=strData.trim();
			//非格式化输出时忽略纯空白文本
			if(!s.equals(""))
				serializer.text(s);
		}
	}

	public void parseCData(String strData) throws Exception {
		serializer.cdsect(strData);
	}
	
	public void parseEntityRef(String strData) throws Exception {
		serializer.entityRef(strData);
	}
	
	public void parseUnknownNode(String msg) throws Exception {
		ln();
		// Unknown nodes are kept as comments whatever isXmlFormat is, unlike parsed comments.
		serializer.comment(msg);
		ln();
	}
	private void ln() throws Exception {
		if(isXmlFormat)
			serializer.text("\n");
	}
}
