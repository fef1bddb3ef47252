/*
 * Sustituto (stand-in) de com.ibm.security.pkcs7.RecipientInfo, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto.
 */
package com.ibm.security.pkcs7;

public class RecipientInfo {
    public RecipientInfo(byte[] p0, java.security.cert.Certificate p1) throws com.ibm.security.pkcsutil.PKCSException {
        throw new UnsupportedOperationException("no implementado");
    }

    public Object getRecipientIdentifier() {
        throw new UnsupportedOperationException("no implementado");
    }

    public byte[] decryptKey(java.security.PrivateKey p0) throws com.ibm.security.pkcsutil.PKCSException {
        throw new UnsupportedOperationException("no implementado");
    }
}
