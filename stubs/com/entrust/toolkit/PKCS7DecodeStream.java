/*
 * Sustituto (stand-in) de com.entrust.toolkit.PKCS7DecodeStream, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto.
 */
package com.entrust.toolkit;

public class PKCS7DecodeStream {
    public PKCS7DecodeStream(com.entrust.toolkit.User p0, java.io.InputStream p1) throws com.entrust.toolkit.exceptions.InvalidUserException, java.security.NoSuchAlgorithmException {
        throw new UnsupportedOperationException("no implementado");
    }

    public int read(byte[] p0) throws java.io.IOException {
        throw new UnsupportedOperationException("no implementado");
    }

    public int getOperation() {
        throw new UnsupportedOperationException("no implementado");
    }

    public com.entrust.toolkit.CertificateSet getIncludedCertificates() {
        throw new UnsupportedOperationException("no implementado");
    }

    public int getNumberOfSignatures() {
        throw new UnsupportedOperationException("no implementado");
    }

    public iaik.x509.X509Certificate getSignerCertificate(int p0) {
        throw new UnsupportedOperationException("no implementado");
    }

    public void close() throws java.io.IOException {
        throw new UnsupportedOperationException("no implementado");
    }
}
