/*
 * DOM helpers that parse an XML string into a Document and read text, attributes or lists of texts
 * from an Element. Parse failures of three checked kinds are logged at debug level and return
 * null, so callers must null-check the Document. The read helpers return "" or an empty list
 * instead of null when a tag is missing.
 */
package com.minenia.MentalFitness.utils;

import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLUtils {
    public static final String TAG = "XMLUtils";

    /**
     * Parses XML text into a DOM document, or gives null when it can't.
     */
    public static Document getDomElement(String xml) {
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // The string is read as content through a StringReader, not as a URI; a null xml
            // throws NullPointerException here, which isn't caught.
            return builder.parse(new InputSource(new StringReader(xml)));
        } catch (ParserConfigurationException e) {
            Log.d(TAG, "Error of xml parser : " + e.getMessage());
        } catch (SAXException e) {
            Log.d(TAG, "Error of xml parsing : " + e.getMessage());
        } catch (IOException e) {
            Log.d(TAG, "Error of xml reading : " + e.getMessage());
        }
        return null;
    }

    /**
     * Text of the first element of that tag under the element, or "" when there is none.
     */
    public static String getValue(Element element, String tag) {
        // getElementsByTagName matches descendants at any depth in document order, so a same-named
        // tag nested deeper can be the first hit.
        NodeList list = element.getElementsByTagName(tag);
        if (list.getLength() > 0) {
            // getTextContent joins all descendant text and keeps surrounding whitespace and
            // newlines.
            return list.item(0).getTextContent();
        }
        return "";
    }

    public static String getAttribute(Element element, String name) {
        // DOM getAttribute returns "" when the attribute is absent.
        return element.getAttribute(name);
    }

    /**
     * Texts of the childTag elements under the element's first parentTag element.
     */
    public static ArrayList<String> getListValue(String parentTag, Element element, String childTag) {
        ArrayList<String> values = new ArrayList<String>();
        NodeList parents = element.getElementsByTagName(parentTag);
        if (parents.getLength() > 0) {
            // Only the first parentTag element is searched, but its childTag descendants at any
            // depth are collected, in document order.
            NodeList children = ((Element) parents.item(0)).getElementsByTagName(childTag);
            for (int i = 0; i < children.getLength(); i++) {
                values.add(children.item(i).getTextContent());
            }
        }
        return values;
    }
}
