/*
 * Sustituto (stand-in) de com.ibm.security.pkcsutil.PKCSAttribute, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto.
 */
package com.ibm.security.pkcsutil;

public class PKCSAttribute {
    public PKCSAttribute(com.ibm.security.util.ObjectIdentifier p0, Object p1) {
        throw new UnsupportedOperationException("no implementado");
    }
}
