/*
 * SAX handler that turns KOBANDATA elements into a list of DataRenkeiKobanList objects.
 * startDocument creates the list and text buffer, startElement opens a new object at each
 * KOBANDATA tag and clears the buffer, characters gathers text, and endElement passes a child's
 * text to the matching setter or, at the closing KOBANDATA tag, adds the object to the list.
 * getMessages returns the list after parsing, or null before startDocument.
 */
package jp.co.dradelor.gweb.data.access;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import jp.co.dradelor.gweb.data.common.DataRenkeiKobanList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

// (1)DefaultHandlerクラスを継承する
public class DataRenkeiKobanListHandler extends DefaultHandler {

	/*サーバーから取得したデータ一覧*/
	private List<DataRenkeiKobanList> datalist;
	/**
	 * Null until the first KOBANDATA start tag; it then takes values until the next KOBANDATA tag
	 * replaces it.
	 */
	private DataRenkeiKobanList currentData;

	// (1-1)XMLの要素の内容を格納する
	private StringBuilder mElementContent;

	/**
	 * 取得データを提供する
	 */
	public List<DataRenkeiKobanList> getMessages() {
		// Returns the list field itself; a later parse replaces it with a new list.
		return datalist;
	}

	//(1-2)文字列の中に含まれる、またはタグ間に存在する文字列を取得する
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// Text for one element may come in several pieces, so pieces are appended.
		mElementContent.append(ch, start, length);
	}

	// (2)ドキュメントの開始時に呼び出される
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		//取得データ設定
		datalist = new ArrayList<>();
		mElementContent = new StringBuilder();
	}


	// (3)要素の中に入る時呼び出される
	@Override
	// startElement メソッドは要素の開始時に呼び出される
	// uri は名前空間URI ( 名前空間がない場合は "" )、
	// localName はプレフィクスを含まない要素名、
	// name はプレフィクスを含む要素名、
	// attributes は属性のコレクション
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		// Every start tag clears the buffer, so only text after the newest tag reaches endElement.
		super.startElement(uri, localName, name, attributes);

		//データのトップ要素の場合インスタンス生成
		if(localName.equalsIgnoreCase("KOBANDATA"))currentData = new DataRenkeiKobanList();
		//各要素をバッファクリア
		mElementContent.setLength(0);
	}


	// (4)要素の終わりで呼び出される
	@Override
	// endElement メソッドは要素の終わりで呼び出される
	// uri は名前空間URI ( 名前空間がない場合は "" )、
	// localName はプレフィクスを含まない要素名、
	// name はプレフィクスを含む要素名
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);

		// End tags before any KOBANDATA start tag are skipped because nothing is being filled.
		if(currentData != null){
			//データの要素
			if(!localName.equalsIgnoreCase("KOBANDATA")){
				//対象のメンバ設定
				for(int i=0;i<DataRenkeiKobanList.PROPERTY_NAMES.length;i++){
					//メンバーに一致したら
					if(localName.equalsIgnoreCase(DataRenkeiKobanList.PROPERTY_NAMES[i])){
						//タイプを識別
						try{
							Method method;
							// The setter is named from the PROPERTY_NAMES entry, not the tag, so
							// tag <no> matching "No" calls setNo; PROPERTY_TYPES at the same index
							// gives the argument type, and other types set nothing.
							if(DataRenkeiKobanList.PROPERTY_TYPES[i] == String.class){
								//文字列系の場合
								method = currentData.getClass().getMethod(currentData.mSetMethodPrefix+DataRenkeiKobanList.PROPERTY_NAMES[i],String.class);
								method.invoke( currentData ,mElementContent.toString());
							}
							else if(DataRenkeiKobanList.PROPERTY_TYPES[i] == int.class){
								//数値系の場合
								method = currentData.getClass().getMethod(currentData.mSetMethodPrefix+DataRenkeiKobanList.PROPERTY_NAMES[i],int.class);
								// parseInt throws on empty or non-numeric text, so the property is
								// not set.
								method.invoke( currentData ,Integer.parseInt(mElementContent.toString()));
							}
						}catch (Exception e){
							// Failures are printed and parsing goes on.
							e.printStackTrace();
						}
						// Only the first matching name is used.
						break;
					}
				}
			}
			else{
				//データの場合
				datalist.add(currentData);
			}
			// バッファクリア
			mElementContent.setLength(0);
		}

	}



}
