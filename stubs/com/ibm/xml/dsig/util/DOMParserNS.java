/*
 * Sustituto (stand-in) de com.ibm.xml.dsig.util.DOMParserNS, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto: un DocumentBuilder del JDK que respeta los espacios de nombres.
 */
package com.ibm.xml.dsig.util;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public class DOMParserNS {
    public static DocumentBuilder createBuilder() throws ParserConfigurationException {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        return dbf.newDocumentBuilder();
    }
}
