/*
 * Sustituto (stand-in) de com.ibm.security.pkcs7.SignedData, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto.
 */
package com.ibm.security.pkcs7;

public class SignedData implements com.ibm.security.pkcs7.Content {
    public SignedData(java.security.cert.X509Certificate[] p0, java.security.cert.CRL[] p1, com.ibm.security.pkcs7.ContentInfo p2, String p3, java.security.PrivateKey[] p4, com.ibm.security.pkcsutil.PKCSAttributes p5, com.ibm.security.pkcsutil.PKCSAttributes p6, boolean p7) throws java.io.IOException, com.ibm.security.pkcsutil.PKCSException, java.security.NoSuchAlgorithmException {
        throw new UnsupportedOperationException("no implementado");
    }

    public void removeContent() {
        throw new UnsupportedOperationException("no implementado");
    }

    public com.ibm.security.pkcs7.SignedData.EncapsulatedContent getEncapsulatedContentInfo() {
        throw new UnsupportedOperationException("no implementado");
    }

    public com.ibm.security.pkcs7.SignerInfo[] getSignerInfos() {
        throw new UnsupportedOperationException("no implementado");
    }

    public java.security.cert.Certificate[] getCertificates() {
        throw new UnsupportedOperationException("no implementado");
    }

    public boolean verify(java.security.cert.Certificate p0, byte[] p1) throws com.ibm.security.pkcsutil.PKCSException, java.security.NoSuchAlgorithmException {
        throw new UnsupportedOperationException("no implementado");
    }

    public interface EncapsulatedContent {
        byte[] getContent();
    }
}
