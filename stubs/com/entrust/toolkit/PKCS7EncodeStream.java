/*
 * Sustituto (stand-in) de com.entrust.toolkit.PKCS7EncodeStream, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto.
 */
package com.entrust.toolkit;

public class PKCS7EncodeStream {
    public PKCS7EncodeStream(com.entrust.toolkit.User p0, java.io.OutputStream p1, int p2) throws com.entrust.toolkit.exceptions.InvalidUserException {
        throw new UnsupportedOperationException("no implementado");
    }

    public void setDigestAlgorithm(iaik.asn1.structures.AlgorithmID p0) throws java.security.NoSuchAlgorithmException, com.entrust.toolkit.exceptions.PropertyChangeException {
        throw new UnsupportedOperationException("no implementado");
    }

    public iaik.asn1.structures.AlgorithmID getDigestAlgorithm() {
        throw new UnsupportedOperationException("no implementado");
    }

    public void write(byte[] p0, int p1, int p2) throws java.io.IOException {
        throw new UnsupportedOperationException("no implementado");
    }

    public void flush() throws java.io.IOException {
        throw new UnsupportedOperationException("no implementado");
    }

    public void close() throws java.io.IOException {
        throw new UnsupportedOperationException("no implementado");
    }

    public iaik.asn1.structures.AlgorithmID getEncryptionAlgorithm() {
        throw new UnsupportedOperationException("no implementado");
    }

    public com.entrust.toolkit.CertificateSet setRecipients(com.entrust.toolkit.CertificateSet p0) throws com.entrust.toolkit.exceptions.PropertyChangeException, ClassNotFoundException {
        throw new UnsupportedOperationException("no implementado");
    }

    public void setTrustedRecipients(com.entrust.toolkit.CertificateSet p0) {
        throw new UnsupportedOperationException("no implementado");
    }
}
