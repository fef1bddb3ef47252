/*
 * Sustituto (stand-in) de com.ibm.dom.util.XPathCanonicalizer, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto.
 */
package com.ibm.dom.util;

public class XPathCanonicalizer {
    public static void serializeAll(org.w3c.dom.Document p0, boolean p1, java.io.Writer p2) throws java.io.IOException {
        throw new UnsupportedOperationException("no implementado");
    }
}
