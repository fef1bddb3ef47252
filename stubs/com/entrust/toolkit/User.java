/*
 * Sustituto (stand-in) de com.entrust.toolkit.User, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto.
 */
package com.entrust.toolkit;

public class User {
    public User() {
        throw new UnsupportedOperationException("no implementado");
    }

    public iaik.x509.X509Certificate getVerificationCertificate() throws com.entrust.toolkit.exceptions.UserNotLoggedInException {
        throw new UnsupportedOperationException("no implementado");
    }

    public iaik.x509.X509Certificate getCaCertificate() {
        throw new UnsupportedOperationException("no implementado");
    }

    public iaik.x509.X509Certificate getEncryptionCertificate() throws com.entrust.toolkit.exceptions.UserNotLoggedInException {
        throw new UnsupportedOperationException("no implementado");
    }

    public void setConnections(String p0) throws java.io.FileNotFoundException, com.entrust.toolkit.exceptions.UserFatalException {
        throw new UnsupportedOperationException("no implementado");
    }

    public void setPolicyCertificate(com.entrust.toolkit.util.IniFile p0) {
        throw new UnsupportedOperationException("no implementado");
    }

    public boolean isOnline() {
        throw new UnsupportedOperationException("no implementado");
    }

    public void login(com.entrust.toolkit.credentials.CredentialReader p0, com.entrust.toolkit.util.SecureStringBuffer p1) throws com.entrust.toolkit.exceptions.UserBadPasswordException, com.entrust.toolkit.exceptions.UserRecoverException, com.entrust.toolkit.exceptions.UserFatalException, java.security.cert.CertificateException {
        throw new UnsupportedOperationException("no implementado");
    }

    public boolean isLoggedIn() {
        throw new UnsupportedOperationException("no implementado");
    }

    public void setCredentialWriter(com.entrust.toolkit.credentials.CredentialWriter p0) {
        throw new UnsupportedOperationException("no implementado");
    }

    public void write() throws com.entrust.toolkit.exceptions.UserNotLoggedInException, com.entrust.toolkit.exceptions.UserFatalException {
        throw new UnsupportedOperationException("no implementado");
    }

    public boolean signingKeyUpdateRequired() {
        throw new UnsupportedOperationException("no implementado");
    }

    public boolean keyUpdateRequired() {
        throw new UnsupportedOperationException("no implementado");
    }

    public boolean updateSigningKeys() {
        throw new UnsupportedOperationException("no implementado");
    }

    public boolean keyUpdatePerformed() {
        throw new UnsupportedOperationException("no implementado");
    }

    public void updateUserKeys(Object p0) throws com.entrust.toolkit.exceptions.UserRecoverException, com.entrust.toolkit.exceptions.UserKeyManagementException {
        throw new UnsupportedOperationException("no implementado");
    }

    public Object getUserCertificates() {
        throw new UnsupportedOperationException("no implementado");
    }

    public boolean encryptionKeyUpdateRequired() {
        throw new UnsupportedOperationException("no implementado");
    }

    public Object getSigningKey() {
        throw new UnsupportedOperationException("no implementado");
    }

    public java.security.PrivateKey getUserPrivateKey(iaik.x509.X509Certificate p0) {
        throw new UnsupportedOperationException("no implementado");
    }

    public iaik.asn1.structures.Name getUserDN() throws com.entrust.toolkit.exceptions.UserNotLoggedInException {
        throw new UnsupportedOperationException("no implementado");
    }
}
