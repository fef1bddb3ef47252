/*
 * Sustituto (stand-in) de com.ibm.xml.dsig.util.AdHocIDResolver, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto.
 */
package com.ibm.xml.dsig.util;

public class AdHocIDResolver {
    public AdHocIDResolver(org.w3c.dom.Document p0) {
        throw new UnsupportedOperationException("no implementado");
    }
}
