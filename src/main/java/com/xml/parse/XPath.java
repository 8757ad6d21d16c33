/*
 * Evaluates simple slash paths over a DOM by first splitting the path into steps. The first step
 * is matched against the given root itself. Each later step keeps the matching element children of
 * every node from the step before, in document order. A trailing text() is dropped, and get
 * returns the trimmed text of the first match or an empty string.
 */
package com.xml.parse;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/************************************************************************
 * 描述：简单的XPath，路径从文档根元素起，如/package/body/items[@id='x']/item/text()
 ************************************************************************/
public class XPath {
	static final String TEXT_STEP="text()";

	public static String get(String path,Node root){
		Node node=getNode(path, root);
		return node==null?"":getText(node);
	}

	public static Node getNode(String path,Node root){
		List<Node> nodes=getNodes(path, root);
		return nodes.isEmpty()?null:nodes.get(0);
	}

	public static List<Node> getNodes(String path,Node root){
		List<String> steps=split(path);
		// text() is honored only as the last step, and get reads text whether or not it is
		// present.
		if(!steps.isEmpty()&&TEXT_STEP.equals(steps.get(steps.size()-1)))
			steps.remove(steps.size()-1);
		List<Node> nodes=new ArrayList<Node>();
		if(root==null||steps.isEmpty())
			return nodes;
		// The root is tested against the first step rather than its children, so a path must begin
		// with the root's own name.
		if(isStepNode(root, steps.get(0)))
			nodes.add(root);
		for(int i=1;i<steps.size();i++){
			List<Node> next=new ArrayList<Node>();
			for(Node node:nodes){
				NodeList childNodes=node.getChildNodes();
				for(int j=0;j<childNodes.getLength();j++){
					if(isStepNode(childNodes.item(j), steps.get(i)))
						next.add(childNodes.item(j));
				}
			}
			nodes=next;
		}
		return nodes;
	}

	public static String getText(Node node){
		return Tools.ruleStr(node.getTextContent());
	}

	public static String getAttr(Node node,String attrName){
		// Returns null for a missing attribute or a non-element node, while get returns an empty
		// string when nothing matches.
		if(node instanceof Element&&((Element)node).hasAttribute(attrName))
			return ((Element)node).getAttribute(attrName);
		return null;
	}

	private static boolean isStepNode(Node node,String step){
		if(node.getNodeType()!=Node.ELEMENT_NODE)
			return false;
		int pos=step.indexOf('[');
		String name=pos<0?step:step.substring(0, pos);
		// getNodeName gives the qualified name, so a prefixed element matches only a step written
		// with the same prefix.
		if(!name.equals(node.getNodeName()))
			return false;
		// The predicate is the text between the first '[' and the last ']', and Express evaluates
		// it against the node.
		return pos<0||Express.isExpNode(node, step.substring(pos+1, step.lastIndexOf(']')));
	}

	/** 按'/'切分路径，方括号和引号内的'/'不切 */
	private static List<String> split(String path){
		List<String> steps=new ArrayList<String>();
		StringBuilder step=new StringBuilder();
		int depth=0;
		char quote=0;
		// For example, /a/b[@id='x/y']/text() splits into a, b[@id='x/y'] and text(), and the
		// leading slash produces no empty step.
		for(char ch:path.toCharArray()){
			// Inside quotes every character, including brackets and slashes, is copied unchanged
			// until the matching closing quote.
			if(quote!=0){
				if(ch==quote)
					quote=0;
			}else if(ch=='\''||ch=='\"'){
				quote=ch;
			}else if(ch=='['){
				depth++;
			}else if(ch==']'){
				depth--;
			}else if(ch=='/'&&depth==0){
				if(step.length()>0)
					steps.add(step.toString());
				step.setLength(0);
				continue;
			}
			step.append(ch);
		}
		if(step.length()>0)
			steps.add(step.toString());
		return steps;
	}
}
