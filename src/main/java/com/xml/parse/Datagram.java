/*
 * Wraps a parsed response message and reads values from it by XPath paths built from fixed
 * prefixes such as /package/header/ and /package/body/. The constructor parses the string once
 * into root; every getter then queries that node through XPath, and the item methods turn each
 * matched node into a key-value map with toItem.
 */
package com.xml.parse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Datagram {
	public static final String XML_ATTR_NAME_ID="id";
	public static final String XML_ATTR_VALUE_ITEMLIST_ID="id_itemlist";
	final static String XML_TAG_ITEM="item";
	final static String XML_ATTR_NAME_TOTAL="total";
	final static String XML_ATTR_NAME_KEY="key";
	final static String XML_TAG_FIELD="field";
	final static String XML_ATTR_NAME_SN="sn";
	final static String XML_TAG_ITEMLIST="itemList";
	Node root;
	
	public Datagram(String strData){
		Document doc=DomUtil.xmlParse(strData);
		root=doc==null?null:doc.getDocumentElement();// 解析失败时无根节点，取值为空、getSucceed()为false
	}
	public String getTradeId(){
		return getHeader("tradeId");
	}
	public String getTimeStamp(){
		return getHeader("timeStamp");
	}	
	public String getMbsSeqNo(){
		return getHeader("mbsSeqNo");
	}	
	public boolean getSucceed(){
		boolean result=false;
		// The header text is compared with "true" ignoring case, so "TRUE" counts as success and
		// any other text as failure.
		if(getHeader("succeed").equalsIgnoreCase("true"))
			result=true;
		return result;
	}	
	public String getErrCode(){
		return getHeader("errCode");
	}	
	public String getErrMsg(){
		return getHeader("errMsg");
	}

	final static String STR_FAS="/package/";
	final static String STR_HEADER="/package/header/";
	final static String STR_BODY="/package/body/";
	/**
	 * STR_QUICKPAY equals STR_FAS, so getNOBody and getStrFas build the same paths.
	 */
	final static String STR_QUICKPAY="/package/";
	final static String STR_YS_HEADER="";
	final static String STR_YS_BODY_="/yspay/body/Result/";
	public String getServerTime(){
		return get("svrTime");
	}
	public String getHeader(String key){
		// For example getHeader("tradeId") queries /package/header/tradeId/text().
		return XPath.get(STR_HEADER+key+"/text()", root);
	}	
	public String getStrFas(String key){
		return XPath.get(STR_FAS+key+"/text()", root);
	}	
	public String get(String key){
		return XPath.get(STR_BODY+key+"/text()", root);
	}	
	public String getNOBody(String key){
		return XPath.get(STR_QUICKPAY+key+"/text()", root);
	}
	public String getYSTest(String key){
		return XPath.get(STR_YS_BODY_+key+"/text()", root);
	}
	private List<Map<String, String>> getItems(List<Node> nodes){
		List<Map<String, String>> itemList=new ArrayList<Map<String, String>>();
		for(int i=0;i<nodes.size();i++){
			itemList.add(toItem(nodes.get(i)));
		}		
		return itemList;
	}
	public List<Map<String, String>> getItems(){
		List<Node> nodes= XPath.getNodes("/package/body/items/item", root);
		return getItems(nodes);
	}
	public List<Map<String, String>> getItemsItem(String itemname){
		List<Node> nodes= XPath.getNodes("/package/"+itemname, root);
		return getItems(nodes);
	}
	public List<Map<String, String>> getBodyItemsItem(String itemname){
		List<Node> nodes= XPath.getNodes("/package/body/"+itemname, root);
		return getItems(nodes);
	}
	public List<Map<String, String>> getItems(String id){
		// Filters by the id attribute of the parent items element, e.g.
		// /package/body/items[@id='a']/item.
		List<Node> nodes= XPath.getNodes("/package/body/items[@id='"+id+"']/item", root);
		return getItems(nodes);
	}	

	public Map<String, String> getItem(String id){
		// Unlike getItems(id), this matches the id attribute of the item itself.
		Node node= XPath.getNode("/package/body/items/item[@id='"+id+"']", root);
		return toItem(node);
	}
	/**
	 * Child elements' text is stored first and attributes after, so an attribute sharing a child's
	 * name overwrites it; only text nodes are skipped, so comments would appear under "#comment".
	 * The TreeMap keeps keys in alphabetical order.
	 */
	private Map<String, String> toItem(Node node){		
		Map<String, String> item=new TreeMap<String, String>();
		NodeList childNodes=node.getChildNodes();
		for(int j=0;j<childNodes.getLength();j++){
			Node childNode=childNodes.item(j);
			String key=childNode.getNodeName();
			if("#text".equalsIgnoreCase(key))
				continue;
			String value=XPath.getText(childNode);
			item.put(key, value);
		}		
		NamedNodeMap attributes = node.getAttributes();
		for(int j=0;j<attributes.getLength();j++){
			Node attribute=attributes.item(j);
			String key=attribute.getNodeName();
			String value=attribute.getNodeValue();
			item.put(key, value);
		}		
		return item;	
	}
}
