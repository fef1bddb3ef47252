/*
 * Sustituto (stand-in) de com.ibm.security.pkcs7.SignedAndEnvelopedData, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto.
 */
package com.ibm.security.pkcs7;

public class SignedAndEnvelopedData implements com.ibm.security.pkcs7.Content {
    public SignedAndEnvelopedData(com.ibm.security.pkcs7.RecipientInfo[] p0, com.ibm.security.x509.AlgorithmId[] p1, com.ibm.security.pkcs7.EncryptedContentInfo p2, java.security.cert.X509Certificate[] p3, java.security.cert.CRL[] p4, com.ibm.security.pkcs7.SignerInfo[] p5) throws com.ibm.security.pkcsutil.PKCSException {
        throw new UnsupportedOperationException("no implementado");
    }

    public com.ibm.security.pkcs7.SignerInfo[] getSignerInfos() {
        throw new UnsupportedOperationException("no implementado");
    }

    public java.security.cert.Certificate[] getCertificates() {
        throw new UnsupportedOperationException("no implementado");
    }

    public com.ibm.security.pkcs7.RecipientInfo[] getRecipientInfos() {
        throw new UnsupportedOperationException("no implementado");
    }

    public com.ibm.security.pkcs7.EncryptedContentInfo getEncryptedContentInfo() {
        throw new UnsupportedOperationException("no implementado");
    }
}
