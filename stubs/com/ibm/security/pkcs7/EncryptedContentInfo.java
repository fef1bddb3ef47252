/*
 * Sustituto (stand-in) de com.ibm.security.pkcs7.EncryptedContentInfo, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto.
 */
package com.ibm.security.pkcs7;

public class EncryptedContentInfo {
    public EncryptedContentInfo(com.ibm.security.pkcs7.ContentInfo p0, String p1, int p2) throws java.security.NoSuchAlgorithmException {
        throw new UnsupportedOperationException("no implementado");
    }

    public com.ibm.security.pkcs7.ContentInfo decrypt(byte[] p0) throws com.ibm.security.pkcsutil.PKCSException {
        throw new UnsupportedOperationException("no implementado");
    }

    public byte[] getEncryptionKey() {
        throw new UnsupportedOperationException("no implementado");
    }
}
