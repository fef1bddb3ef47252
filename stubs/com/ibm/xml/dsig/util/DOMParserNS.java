/*
 * Sustituto (stand-in) de com.ibm.xml.dsig.util.DOMParserNS, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto.
 */
package com.ibm.xml.dsig.util;

public class DOMParserNS {
    public static javax.xml.parsers.DocumentBuilder createBuilder() throws javax.xml.parsers.ParserConfigurationException {
        throw new UnsupportedOperationException("no implementado");
    }
}
