package com.xml.parse;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Express {
	final static String opExps1[]={" and "," or "};
	final static String opExps2[]={"="};
	private static boolean eva2(Node node,String exp){
		//exp类似(channel_id='fest')
		boolean result=false;
		exp=getBracketExp(exp, exp, '(', ')').trim();
		int op=-1;
		String exp1="";
		String exp2="";
		for(int i=0;i<opExps2.length;i++){
			int opPos=exp.indexOf(opExps2[i]);
			if(opPos>=0){
				op=i;
				exp1=exp.substring(0, opPos).trim();
				exp2=exp.substring(opPos+opExps2[i].length()).trim();
				break;
			}	
		}
		if(op!=-1){
			String result1= eva1(node, exp1);
			String result2= eva1(node, exp2);
			if(opExps2[op].equals("=")){
				result=result1.equals(result2);
			}			
		}
		return result;
	}
	public static boolean isExpNode(Node node,String exp){
		//exp类似(channel_id='fest') and (@pass_name='x')
		boolean result=true;

		if(Tools.isStrEmpty(exp))
			return result;
		
		int op=-1;
		String exp1="";
		String exp2="";
		for(int i=0;i<opExps1.length;i++){
			int opPos=exp.indexOf(opExps1[i]);
			if(opPos>=0){
				op=i;
				exp1=exp.substring(0, opPos).trim();
				exp2=exp.substring(opPos+opExps1[i].length());
				break;
			}	
		}
		if(op==-1)
			return eva2(node, exp);		//单个比较式
		
		boolean result1=isExpNode(node, exp1);	//两边可再含and/or
		boolean result2=isExpNode(node, exp2);
		
		if(opExps1[op].trim().equals("and"))
			return result1&result2;
		else if(opExps1[op].trim().equals("or"))
			return result1|result2;
		return false;	
	}

	public static String getBracketExp(String key,String defKey,char chStart,char chEnd){
		String result=defKey;
		int start=key.indexOf(chStart);
		int end=key.indexOf(chEnd,start+1);
		if(start>=0&&end>=0)
			result=key.substring(start+1,end);
		return result;
	}
	private static String eva1(Node node,String exp){
		// exp类似 temp_id   @pass_name   'fest'
		String result="";
		result= getBracketExp(exp, "", '\'', '\'');
		if(Tools.isStrEmpty(result)){
			result= getBracketExp(exp, "", '\"', '\"');
			if(Tools.isStrEmpty(result)){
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
