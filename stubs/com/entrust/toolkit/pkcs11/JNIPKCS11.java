/*
 * Sustituto (stand-in) de com.entrust.toolkit.pkcs11.JNIPKCS11, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto.
 */
package com.entrust.toolkit.pkcs11;

public class JNIPKCS11 {
    public long openSession(long p0, boolean p1) {
        throw new UnsupportedOperationException("no implementado");
    }

    public long getStringHandle(long p0, boolean p1, String p2) {
        throw new UnsupportedOperationException("no implementado");
    }

    public byte[] getStringObject(long p0, long p1) {
        throw new UnsupportedOperationException("no implementado");
    }

    public com.entrust.toolkit.pkcs11.Info getInfo() {
        throw new UnsupportedOperationException("no implementado");
    }
}
