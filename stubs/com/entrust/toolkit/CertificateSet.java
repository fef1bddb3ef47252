/*
 * Sustituto (stand-in) de com.entrust.toolkit.CertificateSet, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto.
 */
package com.entrust.toolkit;

public class CertificateSet {
    public CertificateSet() {
        throw new UnsupportedOperationException("no implementado");
    }

    public void addElement(iaik.x509.X509Certificate p0) {
        throw new UnsupportedOperationException("no implementado");
    }

    public int size() {
        throw new UnsupportedOperationException("no implementado");
    }

    public java.util.Enumeration elements() {
        throw new UnsupportedOperationException("no implementado");
    }

    public iaik.x509.X509Certificate[] getCertificates() {
        throw new UnsupportedOperationException("no implementado");
    }
}
