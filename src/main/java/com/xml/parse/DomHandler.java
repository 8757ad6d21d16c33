/*
 * Callbacks for a depth-first walk of a DOM tree driven by DomUtil.recuParse: document begin, then
 * for each element its begin, every attribute, its children in order and its end, then document
 * end. Any exception thrown stops the walk.
 */
package com.xml.parse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public interface DomHandler {
	public void parseDocBegin(Document doc) throws Exception;
	public void parseDocEnd(Document doc) throws Exception;
	public void parseElementBegin(Element item) throws Exception;
	public void parseElementEnd(Element item) throws Exception;
	public void parseElementAttrib(Element item, Node attr, String attrName, String attrValue) throws Exception;
	public void parseComment(String strData) throws Exception;
	public void parseText(Node node, String strData) throws Exception;
	public void parseCData(String strData) throws Exception;
	public void parseEntityRef(String strData) throws Exception;
	public void parseUnknownNode(String msg) throws Exception;
}
