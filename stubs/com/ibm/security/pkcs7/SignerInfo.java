/*
 * Sustituto (stand-in) de com.ibm.security.pkcs7.SignerInfo, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto.
 */
package com.ibm.security.pkcs7;

public class SignerInfo {
    public SignerInfo(java.security.cert.Certificate p0, com.ibm.security.pkcs7.ContentInfo p1, String p2, java.security.PrivateKey p3, com.ibm.security.pkcsutil.PKCSAttributes p4, com.ibm.security.pkcsutil.PKCSAttributes p5) throws com.ibm.security.pkcsutil.PKCSException {
        throw new UnsupportedOperationException("no implementado");
    }

    public com.ibm.security.pkcs9.SigningTime getSigningTime() {
        throw new UnsupportedOperationException("no implementado");
    }

    public Object getSignerIdentifier() {
        throw new UnsupportedOperationException("no implementado");
    }

    public boolean hasCertificate(java.security.cert.Certificate p0) {
        throw new UnsupportedOperationException("no implementado");
    }
}
