/*
 * Sustituto (stand-in) de com.entrust.toolkit.pkcs11.PKCS11LibraryConnection, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto.
 */
package com.entrust.toolkit.pkcs11;

public class PKCS11LibraryConnection {
    public PKCS11LibraryConnection(String p0) {
        throw new UnsupportedOperationException("no implementado");
    }

    public com.entrust.toolkit.pkcs11.JNIPKCS11 getJNIPKCS11() {
        throw new UnsupportedOperationException("no implementado");
    }

    public String getPKCS11LibraryPath() {
        throw new UnsupportedOperationException("no implementado");
    }
}
