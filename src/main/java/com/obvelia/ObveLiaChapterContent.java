/*
 * Parses a chapter's HTML text into a title string and a list of paragraph elements.
 * parseChapterContentData lowercases a fixed set of uppercase tag spellings, drops text before the
 * first "<html" and strips every "<meta ...>" tag. It then passes the bytes to
 * parseChapterContent, which parses them as XML with DOM. The title comes from a title element in
 * the first head element. The non-empty first text of each p element directly under the first body
 * element becomes a ChapterElement of type 1. Results are kept in the public fields, which are
 * reset only once a document parses.
 */
package com.obvelia;

import com.iflytek.business.content.readtext.ChapterElement;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ObveLiaChapterContent {
    
    /**
     * Stays null when no title element with text is found; it is set back to null at the start of
     * every parse that gets past XML parsing.
     */
    public String chapterTitle = null;
    /**
     * Created on the first parse and cleared, not replaced, on later ones, so a caller holding
     * this Vector sees the new contents.
     */
    public Vector<ChapterElement> chapterContentItems = null;
    
    public String getChapterTitle() {
    	return chapterTitle;
    }
    
    /**
     * 
     * @param data
     * @return
     */
    public int parseChapterContentData(String data) {
    	// Returns 1 only when the body's children were walked, and 0 for null data or any parse
    	// failure.
    	int nResult = 0;
    	if (data != null) {
    		String theChapterContent = data;
    		// The replacement is case-sensitive and covers only these exact spellings; a mixed
    		// case such as "<Html" is left alone, and since XML names are case-sensitive, the
    		// later lookups of "head" and "body" would not find it.
    		theChapterContent = replaceStr(theChapterContent,
    				"<HTML", "<html");
    		theChapterContent = replaceStr(theChapterContent,
    				"HTML>", "html>");
    		theChapterContent = replaceStr(theChapterContent,
    				"<BODY", "<body");
    		theChapterContent = replaceStr(theChapterContent,
    				"BODY>", "body>");
    		theChapterContent = replaceStr(theChapterContent,
    				"<HEAD", "<head");
    		theChapterContent = replaceStr(theChapterContent,
    				"HEAD>", "head>");
    		theChapterContent = replaceStr(theChapterContent,
    				"<TITLE", "<title");
    		theChapterContent = replaceStr(theChapterContent,
    				"TITLE>", "title>");
    		theChapterContent = replaceStr(theChapterContent,
    				"<META", "<meta");
    		
    		// nStart > 0 cuts only when something precedes "<html"; 0 means nothing to cut and -1
    		// means no html tag, and both leave the text as is.
    		int nStart = theChapterContent.indexOf("<html");
    		if (nStart > 0) {
    			theChapterContent = theChapterContent.substring(nStart);
    		}
    		// 去掉所有<meta>标签
    		nStart = theChapterContent.indexOf("<meta");
    		// Unclosed meta tags are not well-formed XML, so they are removed before parsing.
    		if (nStart != -1) {
    			int nEnd = -1;
    			while (nStart != -1) {
    				// Each pass cuts from "<meta" through the next '>', so "a<meta x>b" becomes
    				// "ab". The search then restarts from index 0.
    				nEnd = theChapterContent.indexOf('>', nStart);
    				if (nEnd != -1) {
    					theChapterContent = 
    							theChapterContent.substring(0, nStart) + 
    							theChapterContent.substring(nEnd + 1);
    				}
    				nStart = theChapterContent.indexOf("<meta");
    			}
    		}
    		byte[] tempByteArray = theChapterContent.getBytes();
    		
    		nResult = parseChapterContent(tempByteArray);
    	}
    	return nResult;
    }

    /**
     * 
     * @param chapterContentData
     * @return
     */
    private int parseChapterContent(byte[] chapterContentData) {
    	
    	int nResult = 0;
    	
    	if (chapterContentData != null && 
    			chapterContentData.length > 0) {
    		InputStream inputStream = null;
    		DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
    		if (docBuilderFactory != null) {
    			// 禁止解析外部实体
    			try {
    				// These features turn off loading of external general and parameter entities;
    				// a parser that rejects them throws, which is logged, and parsing goes on with
    				// its defaults.
    				docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    				docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    			}
    			catch (Exception e) {
    				ObveLiaLogAndException.PrintException(e);
    			}
    			try {
    				inputStream = new ByteArrayInputStream(chapterContentData);
    				DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
    				Document doc = docBuilder.parse(inputStream);
    				Element root = doc.getDocumentElement();
    				
    				// getElementsByTagName searches all descendants of the root, so a nested head
    				// also counts, but only item(0) is read.
    				NodeList nodes = root.getElementsByTagName("head");
    				// Reset only after the document parsed, so a malformed input keeps the
    				// previous chapter's title and items.
    				chapterTitle = null;
    				if (chapterContentItems == null) {
    					chapterContentItems = new Vector<ChapterElement>();
					}
    				else {
    					chapterContentItems.clear();
    				}
    				if (nodes != null) {
    					try {
    						// item(0) is null when there is no head, and the NullPointerException
    						// is caught below, so the title stays null while body parsing still
    						// runs.
    						Node node = nodes.item(0);
        					NodeList childNodes = node.getChildNodes();
        					if (childNodes != null) {
        						int nNodeCount = childNodes.getLength();
        						for (int i = 0; i < nNodeCount; i++) {
        							Node childNode = childNodes.item(i);
        							if (childNode.getNodeType() == Node.ELEMENT_NODE ) {
        								Element theElement = (Element)childNode;
        								String nodeName = theElement.getNodeName();
        								if (nodeName.compareTo("title") == 0) {
        									// Only the first child's text is taken, so "<title>Ch
        									// 1</title>" gives "Ch 1". An empty title has no child
        									// and throws, which is caught below; a later title
        									// element overwrites an earlier one.
        									chapterTitle = theElement.getFirstChild().getNodeValue();
        								}
        							}
        						}
        					}
    					}
    					catch (Exception e) {
    						e.printStackTrace();
    					}
    				}
    				
    				nodes = root.getElementsByTagName("body");
    				if (nodes != null) {
    					if (chapterContentItems != null) {
        					// Unlike the head, a missing body makes node null and the exception
        					// reaches the outer catch, leaving nResult 0 and the items empty.
        					Node node = nodes.item(0);
        					NodeList childNodes = node.getChildNodes();
        					if (childNodes != null) {
        						int nNodeCount = childNodes.getLength();
        						for (int i = 0; i < nNodeCount; i++) {
        							Node childNode = childNodes.item(i);
        							if (childNode.getNodeType() == Node.ELEMENT_NODE ) {
        								Element theElement = (Element)childNode;
        								String nodeName = theElement.getNodeName();
        								// Only p elements that are direct children of body are
        								// read; a p inside a div is skipped.
        								if (nodeName.compareTo("p") == 0) {
        									String content = null;
        									try {
        										// For "<p>Hi <b>x</b></p>" only "Hi " is kept. A p
        										// that starts with an element gets null, because an
        										// Element's node value is null, so it is skipped.
        										content = theElement.getFirstChild().getNodeValue();
										} catch (Exception e) {
											e.printStackTrace();
										}
        									
        									if (content != null && content.length() > 0) {
        										ChapterElement theItem = new ChapterElement();
        										chapterContentItems.add(theItem);
        										theItem.src = content;
        										theItem.len = content.length();
        										theItem.type = 1;
        									}
        								}
        							}
        						}
        						// Success means the body was walked, even if no paragraph was
        						// added.
        						nResult = 1;
        					}
        					
    					}
    				}
    				
    			}
    			catch (Exception e) {
    				ObveLiaLogAndException.PrintException(e);
    			}
    			finally {
    				if (inputStream != null) {
    					try {
    						inputStream.close();
    					}
    					catch (Exception e) {
    						e.printStackTrace();
    					}
    				}
    			}
    		}
    	}
        return nResult;
    }
    
    /**
     * 
     * @param srcStr
     * @param replaceStr
     * @param newStr
     * @return
     */
    private String replaceStr(String srcStr, String replaceStr, String newStr) {
		// Every occurrence is replaced, and each search restarts from index 0, so "<HTML><HTML>"
		// takes two passes. newStr must not contain replaceStr, or the loop never ends.
		int nStart = srcStr.indexOf(replaceStr);
		if (nStart != -1) {
			do {
				srcStr = srcStr.substring(0, nStart) + newStr + srcStr.substring(nStart + replaceStr.length());
				nStart = srcStr.indexOf(replaceStr);
			} while (nStart != -1);			
		}
		return srcStr;
	}
    
}
