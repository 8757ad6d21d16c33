/*
 * Parses XML into DOM, walks a DOM tree with a DomHandler, and turns raw bytes into a string using
 * the charset the data declares. getXmlString reads the stream, tries getXmlEncoding and then
 * getXmlCharset, and decodes accordingly; recuParse with its private helpers drives the handler
 * depth-first; toString combines recuParse with DomSerializer. Errors are swallowed throughout, so
 * failure shows as null, an empty string or partial output.
 */
package com.xml.parse;

import android.text.TextUtils;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DomUtil {
	/**
	 * 获取无DomHandler参数的Document文档
	 */
	public static Document xmlParse(String strXml){
		// The string becomes bytes in the platform default charset before parsing.
		return xmlParse(Stream.String2InputStream(strXml));
	}
	public static Document xmlParse(InputStream is){
		Document document=null;
		try {  
			DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
			DocumentBuilder builder=factory.newDocumentBuilder();
			try {
				document=builder.parse(is);
			} finally {
				// This overload closes the stream after parsing; the handler overload leaves it
				// open.
				is.close();
			}
		}catch(Exception e){
			
		}
		return document;
	}	
	/**
	 * 用自定义的DomHandler遍历文档，返回根节点
	 */
	public static Element xmlParse(String strXml,DomHandler handler){
		return xmlParse(Stream.String2InputStream(strXml),handler);
	}
	
	public static Element xmlParse(InputStream is,DomHandler handler){
		Element root=null;
		try {
			DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
			DocumentBuilder builder=factory.newDocumentBuilder();
			Document doc=builder.parse(is);
			root=doc.getDocumentElement();
			if(handler!=null){
				// The handler runs only after a successful parse, and recuParse swallows its
				// errors, so root is still returned.
				recuParse(doc, handler);
			}
		}catch(Exception e){}
		return root;
	}
	/**
	 * 获取Document文档的XML串输出
	 */
	public static String toString(Document doc){
		DomSerializer domSerializer=new DomSerializer();
		recuParse(doc, domSerializer);
		return domSerializer.toString();
	} 

	/**
	 * 获取XML头部<!DOCTYPE  DOCTYPE  "SYSTEM" (  )>信息
	 */
	public static String getSystemId(Document doc,String def){
		String id=def;
		try {
			// With no DOCTYPE, getDoctype returns null and the resulting exception falls back to
			// def.
			id= doc.getDoctype().getSystemId();
		} catch (Exception e) {}
		return id;
	}
	
	/************************************************************************
	 * 描述：文件流转换成字符串，defCharset是默认字符集
	 * 			优先使用数据开头部分encoding或charset指定的编码，找不到时才用defCharset，
	 * 			并把数据中的编码名替换成utf-8。
	 ************************************************************************/
	public static String getXmlString(InputStream is,String defCharset,TaskListener listener){
		String result="";
		try{
			byte[] bXml = Stream.inputStream2Bytes(is,listener);
			
			// The XML declaration is checked first; the HTML-style charset lookup runs only when
			// it yields nothing.
			String XmlCharset=getXmlEncoding(bXml);
			if(TextUtils.isEmpty(XmlCharset)){
				XmlCharset=getXmlCharset(bXml);
			}
			if(TextUtils.isEmpty(XmlCharset)){
				// defCharset must name a supported charset, otherwise the exception leaves result
				// empty.
				result=new String(bXml,defCharset);
			}else{
				result=new String(bXml,XmlCharset);		
				
				try {
					// Replaces every exact, case-sensitive occurrence of the name, so
					// encoding="GB2312" becomes encoding="utf-8".
					result=result.replace(XmlCharset, "utf-8");
				} catch (Exception e) {
				}				
				
			}
		}catch (Exception e) {
		}
	    return result;
	}
	
	
	// <?xml version="1.0" encoding="GB2312"?>
	public static String getXmlEncoding(byte[] bXml) {
		final byte[] TAR_ENCODING = { 'e', 'n', 'c', 'o', 'd', 'i', 'n', 'g'};
		final byte[] SEP1 = { '\'' };
		final byte[] SEP2 = { '\"' };
		
		String result = null;
		
		// The search is bounded by 0x3C bytes, or the array length if shorter, enough for a
		// leading declaration.
		int max = 0x3C;
		if(max>bXml.length)
			max=bXml.length;
		
		int pos = Tools.ArrayIndex(bXml, 0, max, TAR_ENCODING);
		if (pos >= 0){
			// Single quotes are tried first, then double quotes; for encoding="GB2312" no single
			// quote is found, so the double quote is used and GB2312 is cut out between the two.
			byte[] SEP=SEP1;
	
			int startPos = Tools.ArrayIndex(bXml, pos, max, SEP);
			if (startPos < 0){
				SEP=SEP2;
				
				startPos = Tools.ArrayIndex(bXml, pos, max, SEP);
				if (startPos < 0)
					return result;
			}
			
			startPos++;
			int endPos = Tools.ArrayIndex(bXml, startPos, max, SEP);
			if (endPos >= 0) {
				result = new String(bXml, startPos, endPos - startPos).trim();
			}
		}
		
		return result;
	}
	
	// <meta http-equiv="Content-Type" content="text/html; charset=utf-8"/>
	// <meta charset="utf-8">
	public static String getXmlCharset(byte[] bXml) {
		final byte[] TAG_CHARSET={'c', 'h', 'a', 'r', 's', 'e', 't'};
		final byte[] SEP0 = { '=' };
		final byte[] SEP1 = { '\"' };
		final byte[] SEP2 = { '\'' };
		
		String result = null;
		
		// The search is bounded by 800 bytes, leaving room for a meta tag near the top of an HTML
		// head.
		int max = 800;
		if(max>bXml.length)
			max=bXml.length;
		
		int pos = Tools.ArrayIndex(bXml, 0, max, TAG_CHARSET);
		if (pos >= 0){
			int startPos = Tools.ArrayIndex(bXml, pos, max-pos, SEP0);
			if (startPos < 0)
					return result;
			startPos++;
			// An opening quote right after '=' is skipped, so both charset="utf-8" and
			// content="text/html; charset=utf-8" yield utf-8; in the second, the closing quote of
			// content ends the value.
			if(startPos<max&&(bXml[startPos]=='\"'||bXml[startPos]=='\''))
				startPos++;
			
			int endPos = Tools.ArrayIndex(bXml, startPos, max-startPos, SEP1);
			if (endPos < 0){
				endPos = Tools.ArrayIndex(bXml, startPos, max-startPos, SEP2);
				if (endPos < 0)
					return result;
			}
			result = new String(bXml, startPos, endPos - startPos).trim();
		}
		
		return result;
	}	
	
	public static void recuParse(Element ele, DomHandler handler){
		try {
			parseElement(ele, handler);
		}catch(Exception e){}
	}
	/**
	 * If a handler throws, the walk stops there and parseDocEnd is not called, leaving partial
	 * output.
	 */
	public static void recuParse(Document doc, DomHandler handler){
		try {
			handler.parseDocBegin(doc);
			parseElement(doc.getDocumentElement(), handler);
			handler.parseDocEnd(doc);
		}catch(Exception e){}
	}
	/**
	 * Attributes are reported before any child, and children are walked recursively in document
	 * order before the element's end.
	 */
	private static void parseElement(Element item, DomHandler handler) throws Exception{
		handler.parseElementBegin(item);

		NamedNodeMap attrs = item.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {  
	         Node attr = attrs.item(i);
	         handler.parseElementAttrib(item, attr, attr.getNodeName(), attr.getNodeValue());
	     }
		
		NodeList childNodes=item.getChildNodes();
		int count = childNodes.getLength();
		for (int i= 0; i < count; i++) {
			Node node = childNodes.item(i);
			parseNode(node, handler);
		}
		handler.parseElementEnd(item);
	}

	private static void parseNode(Node node,DomHandler handler) throws Exception{
		if (node.getNodeType() == Node.ELEMENT_NODE) {
			Element element = (Element) node;
			parseElement(element, handler);
		} else if (node.getNodeType() == Node.COMMENT_NODE) {
			Comment comment = (Comment) node;
			String strData = comment.getData();
			handler.parseComment(strData);
		} else if (node.getNodeType() == Node.TEXT_NODE) {
			String strData = node.getNodeValue();
			handler.parseText(node, strData);
		} else if (node.getNodeType() == Node.CDATA_SECTION_NODE) {
			CDATASection cData = (CDATASection) node;
			String strData = cData.getData();	
			handler.parseCData(strData);
		} else if (node.getNodeType() == Node.ENTITY_REFERENCE_NODE) {
			handler.parseEntityRef(node.getNodeName());
		} else {
			// For example a processing instruction is reported with its target name and type 7.
			String msg = String.format(" ***unknown: %s(%d)*** ", node.getNodeName(), node.getNodeType());
			handler.parseUnknownNode(msg);
		}
	}
}
