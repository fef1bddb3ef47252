/*
 * Sustituto (stand-in) de com.ibm.xml.dsig.KeyInfo, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto.
 */
package com.ibm.xml.dsig;

public class KeyInfo {
    public KeyInfo(org.w3c.dom.Element p0) throws com.ibm.xml.dsig.XSignatureException {
        throw new UnsupportedOperationException("no implementado");
    }

    public static org.w3c.dom.Element searchForKeyInfo(org.w3c.dom.Element p0) {
        throw new UnsupportedOperationException("no implementado");
    }

    public java.security.Key getKeyValue() {
        throw new UnsupportedOperationException("no implementado");
    }

    public com.ibm.xml.dsig.KeyInfo.X509Data[] getX509Data() {
        throw new UnsupportedOperationException("no implementado");
    }

    public org.w3c.dom.Element[] getRetrievalMethods() {
        throw new UnsupportedOperationException("no implementado");
    }

    public void insertTo(org.w3c.dom.Element p0) throws com.ibm.xml.dsig.SignatureStructureException, com.ibm.xml.dsig.XSignatureException {
        throw new UnsupportedOperationException("no implementado");
    }

    public static class X509Data {
        public java.security.cert.X509Certificate[] getCertificates() {
            throw new UnsupportedOperationException("no implementado");
        }
    }
}
