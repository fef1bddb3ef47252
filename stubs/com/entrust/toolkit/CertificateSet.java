/*
 * Sustituto (stand-in) de com.entrust.toolkit.CertificateSet, biblioteca externa que ningún repositorio sirve:
 * un conjunto (sin repetidos) de certificados iaik.x509.X509Certificate.
 * Solo los miembros que llama el proyecto.
 */
package com.entrust.toolkit;

import java.util.Vector;

import iaik.x509.X509Certificate;

public class CertificateSet {
    private final Vector certificados = new Vector();

    public CertificateSet() {
    }

    public void addElement(X509Certificate certificado) {
        if (!certificados.contains(certificado)) {
            certificados.addElement(certificado);
        }
    }

    public void removeElement(X509Certificate certificado) {
        certificados.removeElement(certificado);
    }

    public int size() {
        return certificados.size();
    }

    public java.util.Enumeration elements() {
        return certificados.elements();
    }

    public X509Certificate[] getCertificates() {
        return (X509Certificate[]) certificados.toArray(new X509Certificate[certificados.size()]);
    }
}
