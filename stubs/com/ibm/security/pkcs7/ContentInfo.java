/*
 * Sustituto (stand-in) de com.ibm.security.pkcs7.ContentInfo, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto.
 */
package com.ibm.security.pkcs7;

public class ContentInfo {
    public ContentInfo(com.ibm.security.pkcs7.Content p0) {
        throw new UnsupportedOperationException("no implementado");
    }

    public ContentInfo(byte[] p0, String p1) throws java.io.IOException {
        throw new UnsupportedOperationException("no implementado");
    }

    public ContentInfo(byte[] p0) throws java.io.IOException {
        throw new UnsupportedOperationException("no implementado");
    }

    public byte[] encode() throws java.io.IOException {
        throw new UnsupportedOperationException("no implementado");
    }

    public boolean isSignedAndEnvelopedData() {
        throw new UnsupportedOperationException("no implementado");
    }

    public boolean isSignedData() {
        throw new UnsupportedOperationException("no implementado");
    }

    public boolean isEnvelopedData() {
        throw new UnsupportedOperationException("no implementado");
    }

    public com.ibm.security.pkcs7.Content getContent() throws java.io.IOException, com.ibm.security.pkcsutil.PKCSException {
        throw new UnsupportedOperationException("no implementado");
    }
}
