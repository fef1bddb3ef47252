/*
 * Sustituto (stand-in) de com.ibm.security.pkcs7.Data, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto.
 */
package com.ibm.security.pkcs7;

public class Data implements com.ibm.security.pkcs7.Content {
    public Data() {
        throw new UnsupportedOperationException("no implementado");
    }

    public void setData(byte[] p0) {
        throw new UnsupportedOperationException("no implementado");
    }

    public byte[] getData() {
        throw new UnsupportedOperationException("no implementado");
    }
}
