/*
 * Evaluates small filter expressions against a DOM node, such as (channel_id='fest') and
 * (@pass_name='x'). isExpNode splits at a logical operator and recurses on both sides, evaCompare
 * handles one equality, and evaOperand resolves each side to a literal, an attribute value or a
 * child element's text.
 */
package com.xml.parse;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Express {
	final static String logicOps[]={" and "," or "};
	final static String compareOps[]={"="};
	private static boolean evaCompare(Node node,String exp){
		//exp类似(channel_id='fest')
		boolean result=false;
		// Text inside the first pair of brackets is used; without brackets the whole expression is
		// kept through defKey.
		exp=getBracketExp(exp, exp, '(', ')').trim();
		int op=-1;
		String exp1="";
		String exp2="";
		for(int i=0;i<compareOps.length;i++){
			int opPos=exp.indexOf(compareOps[i]);
			if(opPos>=0){
				op=i;
				exp1=exp.substring(0, opPos).trim();
				exp2=exp.substring(opPos+compareOps[i].length()).trim();
				break;
			}	
		}
		if(op!=-1){
			String result1= evaOperand(node, exp1);
			String result2= evaOperand(node, exp2);
			if(compareOps[op].equals("=")){
				result=result1.equals(result2);
			}			
		}
		return result;
	}
	public static boolean isExpNode(Node node,String exp){
		//exp类似(channel_id='fest') and (@pass_name='x')
		boolean result=true;

		// An empty expression matches every node.
		if(Tools.isStrEmpty(exp))
			return result;
		
		int op=-1;
		String exp1="";
		String exp2="";
		// " and " is looked for before " or " across the whole string, so a or b and c splits at
		// the and, always at the first occurrence.
		for(int i=0;i<logicOps.length;i++){
			int opPos=exp.indexOf(logicOps[i]);
			if(opPos>=0){
				op=i;
				exp1=exp.substring(0, opPos).trim();
				exp2=exp.substring(opPos+logicOps[i].length());
				break;
			}	
		}
		if(op==-1)
			return evaCompare(node, exp);		//单个比较式
		
		boolean result1=isExpNode(node, exp1);	//两边可再含and/or
		boolean result2=isExpNode(node, exp2);
		
		if(logicOps[op].trim().equals("and"))
			return result1&result2;
		else if(logicOps[op].trim().equals("or"))
			return result1|result2;
		return false;	
	}

	public static String getBracketExp(String key,String defKey,char chStart,char chEnd){
		String result=defKey;
		int start=key.indexOf(chStart);
		// end is searched after start, so "(x)" gives "x", and a missing opening or closing
		// character returns defKey.
		int end=key.indexOf(chEnd,start+1);
		if(start>=0&&end>=0)
			result=key.substring(start+1,end);
		return result;
	}
	private static String evaOperand(Node node,String exp){
		// exp类似 temp_id   @pass_name   'fest'
		String result="";
		result= getBracketExp(exp, "", '\'', '\'');
		if(Tools.isStrEmpty(result)){
			result= getBracketExp(exp, "", '\"', '\"');
			if(Tools.isStrEmpty(result)){
				// For example 'fest' yields fest, @pass_name yields that attribute's value, and
				// channel_id yields the text of the first child element named channel_id, or empty
				// if none exists.
				if(exp.startsWith("@")){
					String attrName=exp.substring(1);
					result= XPath.getAttr(node, attrName);
					result= Tools.ruleStr(result);
				}else{
					result="";
					NodeList childNodes=node.getChildNodes();	
					for(int i=0;i<childNodes.getLength();i++){
						Node subNode=childNodes.item(i);
						if(subNode.getNodeName().equals(exp)){
							exp=XPath.getText(subNode);
							result= Tools.ruleStr(exp);
							break;
						}				
					}
				}
			}
		}
		return result;
	}	
}
