/*
 * Sustituto (stand-in) de com.ibm.security.util.ObjectIdentifier, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto.
 */
package com.ibm.security.util;

public class ObjectIdentifier {
    public ObjectIdentifier(String p0) throws java.io.IOException {
        throw new UnsupportedOperationException("no implementado");
    }
}
