/*
 * Turns XML text or XML files into application state using the standard DOM parser. Gateway
 * replies and subscription pages arrive as strings, while saved book, user, global and reading
 * settings are read from files or app assets. Several methods write straight into static fields of
 * SystemInfo and ConstantConfigs, so their effect is shared by the whole process and later calls
 * overwrite earlier values. The rest return a new object or fill one passed in. Each method builds
 * its own DocumentBuilderFactory and catches parser and I/O failures, logging them through
 * ObveLiaLogAndException rather than passing them to the caller.
 */
package com.obvelia;

import android.content.Context;

import com.iflytek.business.common.serverinterface.ContentProductInfo;
import com.iflytek.business.common.serverinterface.SystemInfo;
import com.iflytek.ggread.config.ConstantConfigs;
import com.iflytek.ggread.config.ReadingConfigs;
import com.iflytek.ggread.mvp.bean.GuGuBook;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * xml解析类
 */
public class XmlParseEngine {

	/**
	 * 解析网关返回的鉴权数据
	 * @param strData 需要解析的数据
	 */
	public static void parseAuthenticateData(final String strData) {
		// Reads the first userID and msisdn elements found anywhere under the root, in document
		// order, and copies their text into SystemInfo. A missing or empty element leaves the
		// current static value unchanged.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			// The string is encoded with the platform default charset before the parser sees the
			// bytes.
			InputStream stream = new ByteArrayInputStream(strData.getBytes());
			Document document = builder.parse(stream);
			Element doc = document.getDocumentElement();
			NodeList nodeList = null;
			Node node = null;
			nodeList = doc.getElementsByTagName("userID");
			// item(0) returns null when no such element exists, which the check below relies on;
			// getFirstChild() is null for an empty element such as <userID/>.
			node = nodeList.item(0);
			if(node != null && node.getFirstChild() != null){
				SystemInfo.userId = node.getFirstChild().getNodeValue();
			}

			nodeList = doc.getElementsByTagName("msisdn");
			node = nodeList.item(0);
			if(node != null && node.getFirstChild() != null){
				SystemInfo.msisdn = node.getFirstChild().getNodeValue();
			}
		} catch (ParserConfigurationException e) {
			ObveLiaLogAndException.PrintException(e);
		} catch (SAXException e) {
			ObveLiaLogAndException.PrintException(e);
		} catch (IOException e) {
			ObveLiaLogAndException.PrintException(e);
		}
	};
	
	/**
	 * 解析本地xml l列表信息
	 * @param context Android上下文环境
	 * @param xmlFile 需要解析的xml文件
	 * @return 解析后的书籍信息
	 */
	public static GuGuBook parseBookItemInfo(Context context, String xmlFile){
		
		// Records which stream was opened so the finally block closes the right one: 1 for an
		// asset opened through the Context, 0 for a file on disk.
		int readFrom = 0; // 0 from file
		GuGuBook book = null;
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		InputStream stream = null;
		FileInputStream fis = null;

		try{
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = null;
			Node nodeNow = null;	
			// A non-null Context means xmlFile is an asset path; with a null Context it is treated
			// as a filesystem path, and a missing file returns null before anything is opened.
			if(context != null){
				stream = context.getResources().getAssets().open(xmlFile);
				readFrom = 1;
			}else{
				File file = new File(xmlFile);
				if(!file.exists())
					return null;
                fis = new FileInputStream(xmlFile);
				readFrom = 0;
			}

			if(readFrom == 1)
				document = builder.parse(stream);
			else
				document = builder.parse(fis);

			// The root must be named DownloadItemInfo; any other root returns null without an
			// error being logged.
			Element root = document.getDocumentElement();
			String sTag = root.getNodeName();
			NodeList nameList = root.getChildNodes();		
			if(nameList != null && sTag != null && sTag.equals("DownloadItemInfo"))
			{
				// A root with no child nodes at all leaves book null, so callers get null both for
				// a wrong root and an empty one; otherwise a GuGuBook is created even if no known
				// tag follows.
				nodeNow = nameList.item(0);
				if(nodeNow != null){

					book = new GuGuBook();
					// getChildNodes() includes whitespace text and comments, so only element nodes
					// are matched. Each child is compared by exact, case-sensitive name, only
					// direct children of the root are read, and a repeated tag overwrites the
					// earlier value.
					for(int i = 0;i < nameList.getLength();i++){							
						
						nodeNow = nameList.item(i);
						if(nodeNow.getNodeType() == Node.ELEMENT_NODE)	{
							
							if(nodeNow.getNodeName().equals("contentURL"))
							{
								// Elements without text, such as <contentURL/>, are skipped and
								// the setter is not called.
								if(nodeNow.getFirstChild() != null){
									String strValue = nodeNow.getFirstChild().getNodeValue();
									book.setContentURL(strValue);
								}
							}
							else if(nodeNow.getNodeName().equals("coverURL")){
								if(nodeNow.getFirstChild() != null){
									String strValue = nodeNow.getFirstChild().getNodeValue();
									book.setCoverURL(strValue);
								}
							}
							else if(nodeNow.getNodeName().equals("fileName"))
							{
								if(nodeNow.getFirstChild() != null){
									String strValue = nodeNow.getFirstChild().getNodeValue();
									book.setFileName(strValue);
								}
							}
							else if(nodeNow.getNodeName().equals("contentID")){
								if(nodeNow.getFirstChild() != null){
									String strValue = nodeNow.getFirstChild().getNodeValue();
									book.setContentID(strValue);
								}
							}
							else if(nodeNow.getNodeName().equals("contentName"))
							{
								if(nodeNow.getFirstChild() != null){
									String strValue = nodeNow.getFirstChild().getNodeValue();
									book.setContentName(strValue);
								}
							}
							else if(nodeNow.getNodeName().equals("contentType")){
								if(nodeNow.getFirstChild() != null){
									String strValue = nodeNow.getFirstChild().getNodeValue();
									// Integer.valueOf throws NumberFormatException for non-numeric
									// or blank text. That reaches the outer catch, which ends the
									// loop, so the book is returned holding only the fields read
									// before this tag; itemType, chapterListSize, downloadState,
									// bookmarkpos and bookSource behave the same way.
									book.setContentType(Integer.valueOf(strValue));
								}
							}
							else if(nodeNow.getNodeName().equals("itemType"))
							{
								if(nodeNow.getFirstChild() != null){
									String strValue = nodeNow.getFirstChild().getNodeValue();
									book.setItemType(Integer.valueOf(strValue));
								}
							}
							else if(nodeNow.getNodeName().equals("contentDescription"))
							{
								if(nodeNow.getFirstChild() != null){
									String strValue = nodeNow.getFirstChild().getNodeValue();
									book.setContentDescription(strValue);
								}
							}
							else if(nodeNow.getNodeName().equals("chapterIndex"))
							{
								if(nodeNow.getFirstChild() != null){
									String strValue = nodeNow.getFirstChild().getNodeValue();
									// Unlike most numeric tags, a bad chapter index is handled
									// here: text such as "abc" sets chapter index 1 and parsing
									// continues with the next tag.
									try{
										int nChapterIndex = Integer.valueOf(strValue);
										book.setChapterIndex(nChapterIndex);
									}
									catch(Exception e){
										book.setChapterIndex(1);
										e.printStackTrace();
									}
								}
							}	
							else if(nodeNow.getNodeName().equals("chapterName"))
							{
								if(nodeNow.getFirstChild() != null){
									String strValue = nodeNow.getFirstChild().getNodeValue();
									book.setChapterName(strValue);
								}
							}
							else if(nodeNow.getNodeName().equals("chapterListSize"))
							{
								if(nodeNow.getFirstChild() != null){
									String strValue = nodeNow.getFirstChild().getNodeValue();
									int chapterListSize = Integer.valueOf(strValue);
									book.setChapterListSize(chapterListSize);
								}
							}	
							else if(nodeNow.getNodeName().equals("writerID"))
							{
								if(nodeNow.getFirstChild() != null){
									String strValue = nodeNow.getFirstChild().getNodeValue();
									book.setWriterID(strValue);
								}
							}
							else if(nodeNow.getNodeName().equals("writerName"))
							{
								if(nodeNow.getFirstChild() != null){
									String strValue = nodeNow.getFirstChild().getNodeValue();
									book.setWriterName(strValue);
								}
							}			
							else if(nodeNow.getNodeName().equals("writerDescription"))
							{
								if(nodeNow.getFirstChild() != null){
									String strValue = nodeNow.getFirstChild().getNodeValue();
									book.setWriterDescription(strValue);
								}
							}	
							else if(nodeNow.getNodeName().equals("downloadState"))
							{
								if(nodeNow.getFirstChild() != null){
									String strValue = nodeNow.getFirstChild().getNodeValue();
									book.setDownloadState(Integer.valueOf(strValue));
								}
							}
							else if(nodeNow.getNodeName().equals("contentTotalLen"))
							{
								if(nodeNow.getFirstChild() != null){
									String strValue = nodeNow.getFirstChild().getNodeValue();
									// Lengths are parsed as long, so a value beyond
									// Integer.MAX_VALUE, such as 3000000000, is accepted here,
									// while the same number in an int tag would end the loop.
									book.setContentTotalLen(Long.valueOf(strValue));
								}
							}			
							else if(nodeNow.getNodeName().equals("contentCurrentLen"))
							{
								if(nodeNow.getFirstChild() != null){
									String strValue = nodeNow.getFirstChild().getNodeValue();
									book.setContentCurrentLen(Long.valueOf(strValue));
								}
							}			
							else if(nodeNow.getNodeName().equals("transactionID"))
							{
								if(nodeNow.getFirstChild() != null){
									String strValue = nodeNow.getFirstChild().getNodeValue();
									book.setTransactionID(strValue);
								}
							}			
							else if(nodeNow.getNodeName().equals("downloadTime"))
							{
								if(nodeNow.getFirstChild() != null){
									String strValue = nodeNow.getFirstChild().getNodeValue();
									book.setDownloadTime(strValue);
								}
							}	
							else if(nodeNow.getNodeName().equals("bookmarkpos"))
							{
								if(nodeNow.getFirstChild() != null){
									String strValue = nodeNow.getFirstChild().getNodeValue();
									book.setBookmarkOffset(Integer.valueOf(strValue));
								}
							}	
							else if(nodeNow.getNodeName().equals("feeChapterIndex")){
								if(nodeNow.getFirstChild() != null){
									String strValue = nodeNow.getFirstChild().getNodeValue();
									// A non-numeric fee chapter index is only logged; the setter
									// is skipped and the next tag is still read.
									try{
										int feeChapterIndex = Integer.parseInt(strValue);
										book.setFeeChapterIndex(feeChapterIndex);
									}catch(Exception e){
										e.printStackTrace();
									}
								}
							}
							else if(nodeNow.getNodeName().equals("isSerial")){
								if(nodeNow.getFirstChild() != null){
									String isSerialStr = nodeNow.getFirstChild().getNodeValue();
									// Any text other than a case-insensitive "true", for example
									// "yes" or "1", sets false; the next three flags follow the
									// same rule.
									if(isSerialStr.equalsIgnoreCase("true")){
										book.setSerial(true);
									}else
									{
										book.setSerial(false);
									}
								}
							}
							else if(nodeNow.getNodeName().equals("isToShowUpdateStauts")){
								if(nodeNow.getFirstChild() != null){
									String isToShowUpdateStauts = nodeNow.getFirstChild().getNodeValue();
									if(isToShowUpdateStauts.equalsIgnoreCase("true")){
										book.setToShowUpdateStauts(true);
									}else{
										book.setToShowUpdateStauts(false);
									}
								}
							}
							else if(nodeNow.getNodeName().equals("isFinish")){
								if(nodeNow.getFirstChild() != null){
									String isFinishStr = nodeNow.getFirstChild().getNodeValue();
									if(isFinishStr.equalsIgnoreCase("true")){
										book.setIsFinish(true);
									}else
									{
										book.setIsFinish(false);
									}
								}
							}
							else if(nodeNow.getNodeName().equals("isReadToFinalPage")){
								if(nodeNow.getFirstChild() != null){
									String isReadToFinalPageStr = nodeNow.getFirstChild().getNodeValue();
									if(isReadToFinalPageStr.equalsIgnoreCase("true")){
										book.setReadToFinalPage(true);
									}else
									{
										book.setReadToFinalPage(false);
									}
								}
							}
							else if(nodeNow.getNodeName().equals("isOrdered")){
								// With "true" or any other text the setter is never reached, so
								// the book keeps its current ordered state.
								if(nodeNow.getFirstChild() != null){
									String isOrderedStr = nodeNow.getFirstChild().getNodeValue();
									//只处理未订购的情况
									if(isOrderedStr.equalsIgnoreCase("false")){
										book.setIsOrdered(false);
									}
								}
							}
							else if(nodeNow.getNodeName().equals("latestChapterIndex")){
								if(nodeNow.getFirstChild() != null){
									String latestChapterIndexStr = nodeNow.getFirstChild().getNodeValue();
									// Handled like feeChapterIndex: a bad number is logged and
									// skipped without stopping the loop.
									try{
										int latestChapterIndex = Integer.parseInt(latestChapterIndexStr);
										book.setLatestChapterIndex(latestChapterIndex);
									}catch(Exception e){
										e.printStackTrace();
									}
								}
							}
							else if(nodeNow.getNodeName().equals("latestChapterName")){
								if(nodeNow.getFirstChild() != null){
									String latestChapterName = nodeNow.getFirstChild().getNodeValue();
									book.setLatestChapterName(latestChapterName);
								}
							}
							else if(nodeNow.getNodeName().equals("latestUpdateInfo")){
								if(nodeNow.getFirstChild() != null){
									String latestUpdateInfo = nodeNow.getFirstChild().getNodeValue();
									book.setLatestUpdateInfo(latestUpdateInfo);
								}
							}
							else if(nodeNow.getNodeName().equals("isListenLastTime")){
								if(nodeNow.getFirstChild() != null){
									String isListenLastTime = nodeNow.getFirstChild().getNodeValue();
									// Boolean.parseBoolean returns true only for "true", ignoring
									// case, so this matches the equalsIgnoreCase checks used for
									// the other flags.
									book.setListen(Boolean.parseBoolean(isListenLastTime));
								}
							}
							else if(nodeNow.getNodeName().equals("bookSource")){
								if(nodeNow.getFirstChild() != null){
									String bookSource = nodeNow.getFirstChild().getNodeValue();
									// Integer.parseInt fails the same way as Integer.valueOf, so a
									// non-numeric source ends parsing through the outer catch.
									book.setBookSource(Integer.parseInt(bookSource));
								}
							}
						}
					}
				}
			}

		}
		catch (Exception e) {
			// Any exception, including a bad number, is logged, and the method still returns book,
			// which may be null or only partly filled.
			ObveLiaLogAndException.PrintException(e);
		}finally{
			// At most one of stream and fis is opened per call, and readFrom selects which one to
			// close.
			if(readFrom == 1){
				if(stream != null){
					try {
						stream.close();
					} catch (IOException e) {
						ObveLiaLogAndException.PrintException(e);
					}					
				}
			}else
			{
				if(fis != null){
					try {
						fis.close();
					} catch (IOException e) {
						ObveLiaLogAndException.PrintException(e);
					}						
				}
			}
		}
		return book;
	};
	
	/**
	 * 解析数据
	 * @param strData 需要解析的数据
	 * @param strChildNodeName 需要获得的数据节点名称
	 * @return 获得的指定数据
	 */
	public static String parseXmlData(final String strData, final String strChildNodeName){
		/* 解析xml数据 */
		String strRet = null;
		// Returns the text of the first element named strChildNodeName below the root, searching
		// in document order, or null when no such element exists or parsing fails. For
		// <r><a><id>7</id></a></r> and "id" the result is "7"; asking for the root's own name
		// gives null because only descendants are searched.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			InputStream stream = new ByteArrayInputStream(strData.getBytes());
			Document document = builder.parse(stream);
			Element doc = document.getDocumentElement();
			NodeList nodeList = null;
			Node node = null;
			nodeList = doc.getElementsByTagName(strChildNodeName);
			if(nodeList != null && nodeList.getLength() > 0){
				node = nodeList.item(0);
				if(node != null && node.getNodeType() == Node.ELEMENT_NODE){
					// Only the first child's value is taken, so for mixed content such as
					// <id>7<b/>8</id> the result is "7".
					strRet = node.getFirstChild().getNodeValue();
				}
			}
		}catch (Exception e) {
			ObveLiaLogAndException.PrintException(e);
			ObveLiaLogAndException.PrintException(e);
		}
		return strRet;
    }
	
	
	/**
	 * 解析本地保存的的信息 
	 * @param xmlFile 解析的文件
	 * @return 解析成功时候返回1，否则返回0
	 */
	public static int parseSavedUserInfo(final String xmlFile){
		// Loads saved login and update state from a file whose root must be UserInfo, writing each
		// recognised direct child into SystemInfo. The result is 1 once the whole child list has
		// been walked. It is 0 for a wrong root, a missing file, a parse error or a bad counter;
		// in the last case fields read before the failing tag have already changed.
		int nRet = 0;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();// 生成工厂  
		FileInputStream fis = null;
		try{
			DocumentBuilder builder = factory.newDocumentBuilder();
			fis = new FileInputStream(xmlFile);
			Document document = builder.parse(fis);
			Element root = document.getDocumentElement();
			
			String sTag = root.getNodeName();
			NodeList nameList = root.getChildNodes();
			// A file whose root is not UserInfo returns 0 and changes no SystemInfo field.
			if(nameList != null && sTag != null && sTag.equals("UserInfo"))
			{		
				for(int i = 0;i < nameList.getLength();i++){
					
					Node nodeNow = nameList.item(i); 
					if(nodeNow.getNodeType() == Node.ELEMENT_NODE)
					{
						if(nodeNow.getNodeName().equals("userId")) {
							if(nodeNow.getFirstChild() != null){
								SystemInfo.userId = nodeNow.getFirstChild().getNodeValue();
							}
						}
						else if(nodeNow.getNodeName().equals("userAccount")){
							if(nodeNow.getFirstChild() != null){
								SystemInfo.userAccount = nodeNow.getFirstChild().getNodeValue();
							}
						}
						else if(nodeNow.getNodeName().equals("userPassword"))
						{
							if(nodeNow.getFirstChild() != null){
								SystemInfo.userPassword = nodeNow.getFirstChild().getNodeValue();
							}
						}
						else if(nodeNow.getNodeName().equals("msisdn")){
							if(nodeNow.getFirstChild() != null){
								SystemInfo.msisdn = nodeNow.getFirstChild().getNodeValue();
							}
						}			
						else if(nodeNow.getNodeName().equals("simsi"))
						{
							if(nodeNow.getFirstChild() != null){
								SystemInfo.simsi = nodeNow.getFirstChild().getNodeValue();
							}
						}
						else if(nodeNow.getNodeName().equals("stoken")){
							if(nodeNow.getFirstChild() != null){
								SystemInfo.stoken = nodeNow.getFirstChild().getNodeValue();
							}
						}
						else if(nodeNow.getNodeName().equals("counter"))
						{
							if(nodeNow.getFirstChild() != null){
								String strCounter = nodeNow.getFirstChild().getNodeValue();
								// A non-numeric counter throws NumberFormatException; the catch
								// below then returns 0, and later tags in the file are not read.
								SystemInfo.counter = Integer.parseInt(strCounter);
							}
						}
						else if(nodeNow.getNodeName().equals("pluginUserId")){
							if(nodeNow.getFirstChild() != null){
								SystemInfo.pluginUserlID = nodeNow.getFirstChild().getNodeValue();
							}
						}
						else if(nodeNow.getNodeName().equals("showUpdateMessage")){
							if(nodeNow.getFirstChild() != null){
								String showString = nodeNow.getFirstChild().getNodeValue();
								// Only "false", ignoring case, is applied, so this file can turn
								// SystemInfo.showUpdateMessage off but never on; other text leaves
								// it as it was.
								if(showString != null && showString.equalsIgnoreCase("false")){
									SystemInfo.showUpdateMessage = false;
								}
							}
						}
						else if(nodeNow.getNodeName().equals("updateVersion")){
							if(nodeNow.getFirstChild() != null){
								SystemInfo.updateVersion = nodeNow.getFirstChild().getNodeValue();
							}
						}
						else if(nodeNow.getNodeName().equals("resourceVersion")){
							if(nodeNow.getFirstChild() != null){
								SystemInfo.resourceVersion = nodeNow.getFirstChild().getNodeValue();
							}
						}
						else if(nodeNow.getNodeName().equals("pluginUserType")){
							if(nodeNow.getFirstChild() != null){
								SystemInfo.pluginUserType = nodeNow.getFirstChild().getNodeValue();
								// An empty value is stored as null rather than as an empty string.
								if(SystemInfo.pluginUserType != null && SystemInfo.pluginUserType.length() == 0){
									SystemInfo.pluginUserType = null;
								}
							}
						}
					}
				}
				// Set only after the loop finishes, so any exception inside the loop keeps the
				// result at 0.
				nRet = 1;
			}
		}
		catch(Exception e){
            ObveLiaLogAndException.PrintException(e);
		}
		finally{
			// fis is still null when the FileInputStream constructor fails, so close is skipped in
			// that case.
			if(fis != null){
				try {
					fis.close();
				} catch (IOException e) {
					ObveLiaLogAndException.PrintException(e);
				}
			}
		}
		
		return nRet;
	};
	
	/**
	 * 解析本地保存的的全局定义信息
	 * @param xmlFile 需要解析的文件
	 * @return 解析成功时候返回1，否则返回0
	 */
	public static int parseSavedGlobalParams(final String xmlFile){
		// Reads plugin dimensions and a web page parameter from a file rooted at GlobalParams into
		// ConstantConfigs statics, returning 1 after a complete pass and 0 otherwise. A
		// non-integer pluginWidth, pluginHeight or pluginStatusHeight throws, ends the loop and
		// yields 0, leaving values set by earlier tags in place.
		int nRet = 0;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		FileInputStream fis = null;
		try{
			DocumentBuilder builder = factory.newDocumentBuilder();
			fis = new FileInputStream(xmlFile);
			Document document = builder.parse(fis);
			Element root = document.getDocumentElement();
			
			String sTag = root.getNodeName();
			NodeList nameList = root.getChildNodes();
			if(nameList != null && sTag != null && sTag.equals("GlobalParams"))
			{		
				for(int i = 0;i < nameList.getLength();i++){
					
					Node nodeNow = nameList.item(i); 
					if(nodeNow.getNodeType() == Node.ELEMENT_NODE){
						String nodeName = nodeNow.getNodeName();
						if(nodeName.equals("pluginWidth")){
							Node pluginWidthNode = nodeNow.getFirstChild();
							if(pluginWidthNode != null){
								String pluginWidth = pluginWidthNode.getNodeValue();
								if(pluginWidth != null){
									ConstantConfigs.nPluginWidth = Integer.parseInt(pluginWidth);
								}
							}
						}else if(nodeName.equals("pluginHeight")){
							Node pluginHeightNode = nodeNow.getFirstChild();
							if(pluginHeightNode != null){
								String pluginHeight = pluginHeightNode.getNodeValue();
								if(pluginHeight != null){
									ConstantConfigs.nPluginHeight = Integer.parseInt(pluginHeight);
								}
							}
						}else if(nodeName.equals("pluginStatusHeight")){
							Node pluginStatusHeightNode = nodeNow.getFirstChild();
							if(pluginStatusHeightNode != null){
								String pluginStatusHeight = pluginStatusHeightNode.getNodeValue();
								if(pluginStatusHeight != null){
									ConstantConfigs.nPluginStatusHeight = Integer.parseInt(pluginStatusHeight);
								}
							}
						}else if(nodeName.equals("pluginWebPageGlobalParam")){
							Node pluginWebPageGlobalParamNode = nodeNow.getFirstChild();
							if(pluginWebPageGlobalParamNode != null){
								String pluginWebPageGlobalParam = pluginWebPageGlobalParamNode.getNodeValue();
								// Unlike the size tags, this text is copied as it is, without
								// parsing.
								ConstantConfigs.webPageGlobalParam = pluginWebPageGlobalParam;
							}
						}
					}
				}
				nRet = 1;
			}
		}
		catch(Exception e){
            ObveLiaLogAndException.PrintException(e);
		}
		finally{
			if(fis != null){
				try {
					fis.close();
				} catch (IOException e) {
					ObveLiaLogAndException.PrintException(e);
				}
			}
		}
		return nRet;
	}
	
	/**
	 * 解析获取产品id信息
	 * @param strData 需要解析的数据
	 * @return 解析后的产品信息
	 */
	public static ContentProductInfo GetProductID(final String strData){
		// Builds a ContentProductInfo from a server reply out of the first isOrdered and
		// chargeMode elements anywhere in the tree, plus the productID child of the first
		// ProductInfo element. It returns null when parsing fails, because the object is created
		// only after a successful parse. After that, any field missing from the reply keeps the
		// object's initial value.
		ContentProductInfo productInfo = null;
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();	
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			InputStream stream = new ByteArrayInputStream(strData.getBytes());
			Document document = builder.parse(stream);
			Element doc = document.getDocumentElement();
			NodeList nodeList = null;
			Node node = null;
			productInfo = new ContentProductInfo();
			if(productInfo == null)
				return null;
			// 获取订购状态
			nodeList = doc.getElementsByTagName("isOrdered");
			if(nodeList != null){
				node = nodeList.item(0);
				if(node != null && node.getFirstChild() != null){
					String isOrdered = node.getFirstChild().getNodeValue();
					// Only a case-insensitive "true" sets the flag; "false" or any other text
					// leaves it unset.
					if(isOrdered != null && isOrdered.equalsIgnoreCase("true")){
						productInfo.isOrdered = true;
					}
				}
			}
			//获取计费方式
			nodeList = doc.getElementsByTagName("chargeMode");
			if(nodeList != null){
				node = nodeList.item(0);
				if(node != null && node.getFirstChild() != null){
					String chargMode = node.getFirstChild().getNodeValue();
					if(chargMode != null){
						// A non-numeric charge mode is caught here, so productID can still be read
						// below.
						try{
							productInfo.chargMode = Integer.parseInt(chargMode);
						}catch(NumberFormatException e){
							ObveLiaLogAndException.PrintException(e);
						}
					}
				}
			}
			// 获取产品信息
			nodeList = doc.getElementsByTagName("ProductInfo");
			if(nodeList != null){
				node = nodeList.item(0);
				// Only direct children of ProductInfo are walked, sibling by sibling. The loop
				// stops at the first productID element even if it is empty, so a later productID
				// is never used.
				if(node != null && node.getNodeType() == Node.ELEMENT_NODE){
					Node child = node.getFirstChild();
					while(child != null){
						if(child.getNodeType() == Node.ELEMENT_NODE){
							if(child.getNodeName().equals("productID")){
								if(child.getFirstChild() != null){
									productInfo.productID = child.getFirstChild().getNodeValue();
								}
								break;
							}
						}
						child = child.getNextSibling();
					}
				}
			}
		}catch(ParserConfigurationException e){
			ObveLiaLogAndException.PrintException(e);
		}catch(SAXException e){
			ObveLiaLogAndException.PrintException(e);
		}catch(IOException e){
			ObveLiaLogAndException.PrintException(e);
		}
		return productInfo;
	}
	
	
	/**
	 * 解析阅读参数配置
	 * @param readPageParam 阅读参数对象
	 * @param xmlFile 需要解析的阅读参数配置文件
	 * @return 解析成功时候返回1，否则返回0
	 */
public static int parseReadSettingData(ReadingConfigs readPageParam, final String xmlFile){
		// Copies reading preferences from a file rooted at ReadSetting into the ReadingConfigs the
		// caller passes, which is changed in place, and returns 1 after a full pass. A null
		// readPageParam or a non-integer value throws on the first tag that needs it; the catch
		// logs it, 0 is returned, and fields set before that stay changed.
		int nRet = 0;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		FileInputStream fis = null;
		try{
			DocumentBuilder builder = factory.newDocumentBuilder();
			fis = new FileInputStream(xmlFile);
			Document document = builder.parse(fis);
			Element root = document.getDocumentElement();
			
			String sTag = root.getNodeName();
			NodeList nameList = root.getChildNodes();
			// A root other than ReadSetting returns 0 without touching readPageParam.
			if(nameList != null && sTag != null && sTag.equals("ReadSetting"))
			{		
				for(int i = 0;i < nameList.getLength();i++){
					
					Node nodeNow = nameList.item(i); 
					if(nodeNow.getNodeType() == Node.ELEMENT_NODE)
					{
						if(nodeNow.getNodeName().equals("fontSize")) {
							if(nodeNow.getFirstChild() != null){
								String fontSizeStr = nodeNow.getFirstChild().getNodeValue();
								if(fontSizeStr != null){
									int fontSize = Integer.parseInt(fontSizeStr);
									// The fontSize tag fills nFontHeight; tag and field names also
									// differ for brightValue and changePageByVolumeKey, so both
									// sides must change together when a setting is renamed.
									readPageParam.nFontHeight = fontSize;
								}
							}
						}
						else if(nodeNow.getNodeName().equals("backImgType")){
							if(nodeNow.getFirstChild() != null){
								String backImgTypeStr = nodeNow.getFirstChild().getNodeValue();
								if(backImgTypeStr != null){
									int nBackImgType = Integer.parseInt(backImgTypeStr);
									readPageParam.nBackImgType = nBackImgType;
								}
							}
						}
						else if(nodeNow.getNodeName().equals("brightValue"))
						{
							if(nodeNow.getFirstChild() != null){
								String lightStr = nodeNow.getFirstChild().getNodeValue();
								if(lightStr != null){
									int nLight = Integer.parseInt(lightStr);
									readPageParam.nLight = nLight;
								}
							}
						}
						else if(nodeNow.getNodeName().equals("screen_time_out")){
							if(nodeNow.getFirstChild() != null){
								String screenTimeOutStr = nodeNow.getFirstChild().getNodeValue();
								if(screenTimeOutStr != null){
									int nScreenTimeOut = Integer.parseInt(screenTimeOutStr);
									readPageParam.screen_time_out = nScreenTimeOut;
								}
							}
						}			
						else if(nodeNow.getNodeName().equals("nd"))
						{
							if(nodeNow.getFirstChild() != null){
								String colorStr = nodeNow.getFirstChild().getNodeValue();
								if(colorStr != null){
									int nColor = Integer.parseInt(colorStr);
									readPageParam.nd = nColor;
								}
							}
						}
						else if(nodeNow.getNodeName().equals("autoChangeMode")){
							if(nodeNow.getFirstChild() != null){
								String autoChangeModeStr = nodeNow.getFirstChild().getNodeValue();
								if(autoChangeModeStr != null)
									readPageParam.autoChangeMode = Integer.parseInt(autoChangeModeStr);
							}
						}
						else if(nodeNow.getNodeName().equals("changePageByVolumeKey")){
							if(nodeNow.getFirstChild() != null){
								String changePageByVolumeKeyStr = nodeNow.getFirstChild().getNodeValue();
								if(changePageByVolumeKeyStr != null)
									readPageParam.volumeKeyChangePage = Integer.parseInt(changePageByVolumeKeyStr);
							}
						}
					}
				}
				nRet = 1;
			}
		}
		catch(Exception e){
			ObveLiaLogAndException.PrintException(e);
		}
		finally{
			if(fis != null){
				try {
					fis.close();
				} catch (IOException e) {
					ObveLiaLogAndException.PrintException(e);
				}
			}
		}
		
		return nRet;
	}

/**
 * wap解析 订购wml
 */
	public static LinkedHashMap<String,String> parseWapSubscribeData(final String strData) {
		// Collects link-text and href pairs from a WML page by walking wml, card, p and a, looking
		// only at direct children at each level and matching tag names without regard to case. A
		// page with no usable link, or one that fails to parse, returns null, and entries keep
		// document order.
		LinkedHashMap<String,String> wapUrls = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			InputStream stream = new ByteArrayInputStream(strData.getBytes());
			Document document = builder.parse(stream);

			Element root = document.getDocumentElement();
			Node nodeNow = null;	

			String sTag = root.getNodeName();
			NodeList nameList = root.getChildNodes();		
			// A root other than wml, in any case, returns null.
			if(nameList != null && sTag != null && sTag.equalsIgnoreCase("wml"))
			{
				for(int i = 0;i < nameList.getLength();i++){
					nodeNow = nameList.item(i);
					if(nodeNow.getNodeType() == Node.ELEMENT_NODE)	{
						sTag = nodeNow.getNodeName();
						if(sTag != null && sTag.equalsIgnoreCase("card")){
							NodeList cardList = nodeNow.getChildNodes();
							if(cardList != null){
								for(int j = 0; j < cardList.getLength(); j++){
									nodeNow = cardList.item(j);
									if(nodeNow.getNodeType() == Node.ELEMENT_NODE)	{
										sTag = nodeNow.getNodeName();
										if(sTag != null && sTag.equalsIgnoreCase("p")){
											NodeList pList = nodeNow.getChildNodes();
											for(int k = 0; k < pList.getLength(); k++){
												nodeNow = pList.item(k);
												if(nodeNow.getNodeType() == Node.ELEMENT_NODE){
													sTag = nodeNow.getNodeName();
													if(sTag != null && sTag.equalsIgnoreCase("a")){//判断到a标签
														// 没有子节点时以标签名作为键
														String strText = sTag;
														// getTextContent joins the text of all descendants,
														// so <a href="u"><b>Buy</b> now</a> gives the key
														// "Buy now".
														if (nodeNow.getFirstChild()!=null) {
															strText = nodeNow.getTextContent();
														}
														NamedNodeMap attributes = nodeNow.getAttributes();
														if(attributes != null){
															// Every attribute is scanned for the name href,
															// ignoring case; an <a> without one adds nothing.
															for(int attrIndex = 0; attrIndex < attributes.getLength(); attrIndex++){
																Node href = attributes.item(attrIndex);
																sTag = href.getNodeName();
																if(sTag != null && sTag.equalsIgnoreCase("href")){
																	String strValue = href.getNodeValue();
																	if(strValue != null){
																		if(wapUrls == null){
																			// The map is created on the first href, which is why
																			// a page without links yields null rather than an
																			// empty map.
																			wapUrls = new LinkedHashMap<String, String>();
																		}
																		if(wapUrls != null){
																			if (strText==null) {
																				strText = "";
																			}
																			// Links with the same text share one key: put
																			// replaces the earlier URL, but the key keeps its
																			// first position. Two links both labelled "Buy" with
																			// hrefs u1 then u2 leave Buy=u2.
																			wapUrls.put(strText, strValue);
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (ParserConfigurationException e) {
			ObveLiaLogAndException.PrintException(e);
		} catch (SAXException e) {
			ObveLiaLogAndException.PrintException(e);
		} catch (IOException e) {
			ObveLiaLogAndException.PrintException(e);
		}
		return wapUrls;
	};
}
