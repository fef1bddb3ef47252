/*
 * Sustituto (stand-in) de com.ibm.security.x509.Extension, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto.
 */
package com.ibm.security.x509;

public class Extension {
    public Extension(com.ibm.security.util.ObjectIdentifier p0, boolean p1, byte[] p2) {
        throw new UnsupportedOperationException("no implementado");
    }

    public byte[] getExtensionValue() {
        throw new UnsupportedOperationException("no implementado");
    }
}
