/*
 * Base for data objects whose properties are read and written by name through reflection.
 * setProperty turns a name and a text value into a call to a set-prefixed setter, and
 * toXmlString(String, String[]) walks a list of names through get-prefixed getters to build an
 * indented XML fragment. Both build method names from the two public prefix fields.
 */
package jp.co.dradelor.gweb.common.xml;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.text.MessageFormat;

public abstract class DataXmlBase implements Serializable,Cloneable{
	private static final long serialVersionUID = 1L;

	/**
	 * Joined to a property name to find its getter; getMethod matches case exactly, so the name
	 * must be spelled as in the method.
	 */
	public String mGetMethodPrefix = "get";
	/**
	 * The SAX handlers in this package also read this prefix to build setter names.
	 */
	public String mSetMethodPrefix = "set";


	/**
	 * プロパティ設定
	 */
	public void setProperty(String propertyName,String propertyValue){
		// A null or empty name does nothing; otherwise the value is tried as a String argument
		// first, then as an int.
		if (propertyName==null || propertyName.length()==0) {
			return;
		}

		//String型で呼出
		boolean result = true;
		try{
			Class[] paraString = { String.class };
			// Any failure here, whether there is no such setter or the setter itself throws, falls
			// through to the int attempt.
			Method method = getClass().getMethod(mSetMethodPrefix+propertyName,paraString);
			method.invoke( this ,propertyValue);
		}catch (Exception e){
			result =false;
		}

		//プロパティがない、またはString以外の時、int型で呼出
		if(!result){
			try{
				Class[] paraInt = { int.class };
				Method method = getClass().getMethod(mSetMethodPrefix+propertyName,paraInt);
				// For example name "Count" with "12" calls setCount(int) with 12 when no
				// setCount(String) exists; null, empty or non-numeric text makes parseInt throw.
				method.invoke( this ,Integer.parseInt(propertyValue));
			}catch (Exception e){
				// When both attempts fail the error is only printed; nothing is thrown to the
				// caller.
				e.printStackTrace();
			}
		}
		return;
	}

	/**
	 * xmlデータで取得
	 */
	public abstract String toXmlString();

	/**
	 * xmlデータで取得
	 */
	public String toXmlString(String pXmlElementName,String[] pPROPERTY_NAMES){
		// Each property becomes one child of the named element, in array order, with its value
		// read through its getter.
		StringBuilder sb = new StringBuilder(String.format("\t<%s>\n",pXmlElementName));
		for(int i=0;i<pPROPERTY_NAMES.length;i++){
			try {
				Method method = getClass().getMethod(mGetMethodPrefix+pPROPERTY_NAMES[i]);
				Object rtnValue = method.invoke(this);

				//戻り値の型で判別
				String value;
				// Null and empty values both give a self-closing element such as <Name />; other
				// values have & replaced first, so "a<b" becomes "a&lt;b" and the new entities are
				// not escaped twice.
				if (rtnValue == null) {
					value = null;
				}
				else if(rtnValue instanceof String ){
					value = (String)rtnValue;
				}
				else if(rtnValue instanceof Integer){
					value = String.valueOf(rtnValue);
				}
				else{
					value = rtnValue.toString();
				}
				//データがある場合は値付き(&,<,>は実体参照に置換)で、ない場合は空要素で出力
				if(value != null && value.length() > 0)sb.append(MessageFormat.format("\t\t<{0}>{1}</{2}>\n",pPROPERTY_NAMES[i],value.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;"),pPROPERTY_NAMES[i]));
				else sb.append(String.format("\t\t<%s />\n",pPROPERTY_NAMES[i]));
			} catch (Exception e) {
				// A missing or failing getter drops only that property; the closing tag is still
				// appended.
				e.printStackTrace();
			}
		}

		sb.append(String.format("\t</%s>\n",pXmlElementName));
		return sb.toString();
	}

	/**
	 * クローン管理
	 */
	@Override
	public Object clone(){
	Object o = null;
		try {
			// Object.clone gives a shallow copy and, as the class implements Cloneable, does not
			// throw here.
			o = super.clone();
		} catch (CloneNotSupportedException e) {
		}
		return o;
	}
}
