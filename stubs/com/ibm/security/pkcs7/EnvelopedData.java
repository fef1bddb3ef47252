/*
 * Sustituto (stand-in) de com.ibm.security.pkcs7.EnvelopedData, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto.
 */
package com.ibm.security.pkcs7;

public class EnvelopedData implements com.ibm.security.pkcs7.Content {
    public EnvelopedData(java.security.cert.X509Certificate[] p0, com.ibm.security.pkcs7.ContentInfo p1, String p2, int p3, com.ibm.security.pkcsutil.PKCSAttributes p4) throws com.ibm.security.pkcsutil.PKCSException {
        throw new UnsupportedOperationException("no implementado");
    }

    public com.ibm.security.pkcs7.RecipientInfo[] getRecipientInfos() {
        throw new UnsupportedOperationException("no implementado");
    }

    public com.ibm.security.pkcs7.ContentInfo decrypt(java.security.PrivateKey p0, java.security.cert.X509Certificate p1) throws java.io.IOException, com.ibm.security.pkcsutil.PKCSException {
        throw new UnsupportedOperationException("no implementado");
    }
}
