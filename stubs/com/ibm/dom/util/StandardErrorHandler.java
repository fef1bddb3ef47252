/*
 * Sustituto (stand-in) de com.ibm.dom.util.StandardErrorHandler (IBM XML Security Suite):
 * un ErrorHandler que avisa por la salida de error y corta en los errores.
 */
package com.ibm.dom.util;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class StandardErrorHandler implements ErrorHandler {
    public void warning(SAXParseException e) {
        System.err.println("[Warning] " + e.getMessage());
    }

    public void error(SAXParseException e) throws SAXException {
        throw e;
    }

    public void fatalError(SAXParseException e) throws SAXException {
        throw e;
    }
}
