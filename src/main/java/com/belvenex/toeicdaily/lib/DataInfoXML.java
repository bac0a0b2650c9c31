/*
 * Reads an XML catalogue of data sets into a list of DataInfo entries plus a catalogue name and
 * description. load parses the file without external entities or external DTD loading and walks
 * the children of the first english-vocabulary-daily element. It hands each data child to
 * parseData and then sorts the entries by ascending priority. After a failed load getDatas is
 * null; otherwise it is the fresh list built by that call.
 */
package com.belvenex.toeicdaily.lib;

import com.melrilin.lib.applib.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DataInfoXML {
	private String dataName;
	private String dataDescription;
	private ArrayList<DataInfo> datas;
	
	public boolean load(String filename){
		//reset
		datas = new ArrayList<DataInfo>();
		
		try {
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance ();
			// These settings stop the parser from loading external entities or the external DTD;
			// disableFeature skips any feature name the parser does not support.
			disableFeature(documentBuilderFactory, "http://xml.org/sax/features/external-general-entities");
			disableFeature(documentBuilderFactory, "http://xml.org/sax/features/external-parameter-entities");
			disableFeature(documentBuilderFactory, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
			documentBuilderFactory.setExpandEntityReferences(false);
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder ();
			File fileXML = new File (filename);
			Document document = documentBuilder.parse (fileXML);
			document.getDocumentElement ().normalize();
			// With no english-vocabulary-daily element, item(0) is null and the next line throws,
			// which the generic catch below turns into a failed load.
			Node english_vocabulary_daily = document.getElementsByTagName("english-vocabulary-daily").item(0);
			
			NodeList rootChildNodes = english_vocabulary_daily.getChildNodes();  
	        int count = rootChildNodes.getLength();  
	        for(int i = 0; i < count; i++){  
	            Node rootNode = rootChildNodes.item(i);
	            // Whitespace between elements arrives as text nodes named #text, which match no
	            // name and are skipped.
	            String nodeName = rootNode.getNodeName();
	            String nodeContent = rootNode.getTextContent();
	            if ("name".equalsIgnoreCase(nodeName)) {
	            	dataName = nodeContent;
	            } else if ("description".equalsIgnoreCase(nodeName)) {
	            	dataDescription = nodeContent;
	            } else if ("data".equalsIgnoreCase(nodeName)) {
	            	DataInfo dataInfo = parseData(rootNode);
	            	if (dataInfo != null) {
	            		datas.add(dataInfo);
	            	}
	            }
	        }
	        
		} catch (IOException ex) {
			datas = null;
			LogUtils.logError("Unable to open file '" + filename + "'", ex);
		} catch (Exception ex) {
			datas = null;
			LogUtils.logError("Error to parse xml file '" + filename + "'", ex);
		}
		
		//sort data
		if (datas != null) {
			// Ascending priority: entries with priorities 3, 1, 2 end up as 1, 2, 3, and ties keep
			// file order because Collections.sort is stable.
			Collections.sort(datas, new Comparator<DataInfo>() {
				@Override
				public int compare(DataInfo lhs, DataInfo rhs) {
					final int priorityCat1 = lhs.getPriority();
					final int priorityCat2 = rhs.getPriority();
					if (priorityCat2 > priorityCat1) {
						return -1;
					} else if (priorityCat2 < priorityCat1) {
						return 1;
					} else {
						return 0;
					}
				}
			});
		}
		
		// A file that parses but has no data element returns false, even though getDatas then
		// gives an empty list rather than null.
		return (datas != null && datas.size() > 0);
	}

	private static void disableFeature(DocumentBuilderFactory factory, String feature) {
		try {
			factory.setFeature(feature, false);
		} catch (ParserConfigurationException ex) {
			//feature is not supported by this parser
		}
	}

	/**
	 * Matches child element names case-insensitively; unknown children are ignored.
	 * Integer.parseInt on id, priority or version throws on whitespace or non-digits, and load's
	 * generic catch then discards the whole catalogue.
	 */
	protected DataInfo parseData(Node node) {
		DataInfo data = new DataInfo();
		NodeList childNodes = node.getChildNodes();  
        int catNum = childNodes.getLength();  
        for(int i = 0; i < catNum; i++){  
            Node childNode = childNodes.item(i);
            String nodeName = childNode.getNodeName();
            String nodeContent = childNode.getTextContent();
            if ("id".equalsIgnoreCase(nodeName)) {
            	data.setId(Integer.parseInt(nodeContent));
            } else if ("priority".equalsIgnoreCase(nodeName)) {
            	data.setPriority(Integer.parseInt(nodeContent));
            } else if ("name".equalsIgnoreCase(nodeName)) {
            	data.setName(nodeContent);
            } else if ("description".equalsIgnoreCase(nodeName)) {
            	data.setDescription(nodeContent);
            } else if ("version".equalsIgnoreCase(nodeName)) {
            	data.setVersion(Integer.parseInt(nodeContent));
            } else if ("link".equalsIgnoreCase(nodeName)) {
            	data.setLink(nodeContent);
            }
        }
		return data;
	}

	public String getDataName() {
		return dataName;
	}

	public void setDataName(String dataName) {
		this.dataName = dataName;
	}

	public String getDataDescription() {
		return dataDescription;
	}

	public void setDataDescription(String dataDescription) {
		this.dataDescription = dataDescription;
	}

	public ArrayList<DataInfo> getDatas() {
		return datas;
	}

	public void setDatas(ArrayList<DataInfo> datas) {
		this.datas = datas;
	}
	
	
}
