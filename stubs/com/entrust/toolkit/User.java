/*
 * Sustituto (stand-in) de com.entrust.toolkit.User, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto.
 *
 * El perfil (.epf) es un formato que define este sustituto: un fichero PKCS#12 (JDK) protegido con la
 * contraseña del perfil, con una entrada de clave "firma" (clave de firma y su certificado de verificación),
 * una entrada de clave "cifrado" (clave de descifrado y su certificado de cifrado) y el certificado de la CA
 * con el alias "ca". login lo lee (de un fichero o de la tarjeta sustituta); una contraseña errónea da
 * UserBadPasswordException.
 * Los servidores de la PKI son un servicio que este sustituto no tiene: setConnections deja al usuario en
 * línea cuando el fichero INI se puede leer, setPolicyCertificate lo deja fuera de línea, y no hay
 * renovación de claves (las consultas dan false y updateUserKeys da UserKeyManagementException).
 */
package com.entrust.toolkit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import com.entrust.toolkit.credentials.CredentialReader;
import com.entrust.toolkit.credentials.CredentialWriter;
import com.entrust.toolkit.exceptions.UserBadPasswordException;
import com.entrust.toolkit.exceptions.UserFatalException;
import com.entrust.toolkit.exceptions.UserKeyManagementException;
import com.entrust.toolkit.exceptions.UserNotLoggedInException;
import com.entrust.toolkit.exceptions.UserRecoverException;
import com.entrust.toolkit.util.IniFile;
import com.entrust.toolkit.util.SecureStringBuffer;

import iaik.asn1.structures.Name;
import iaik.x509.X509Certificate;

public class User {
    private KeyStore perfil;
    private char[] clave;
    private PrivateKey claveFirma;
    private PrivateKey claveDescifrado;
    private X509Certificate certVerificacion;
    private X509Certificate certCifrado;
    private X509Certificate certCA;
    private boolean online;
    private CredentialWriter escritor;

    public User() {
    }

    public iaik.x509.X509Certificate getVerificationCertificate() throws UserNotLoggedInException {
        comprobarLogin();
        return certVerificacion;
    }

    public iaik.x509.X509Certificate getCaCertificate() {
        return certCA;
    }

    public iaik.x509.X509Certificate getEncryptionCertificate() throws UserNotLoggedInException {
        comprobarLogin();
        return certCifrado;
    }

    public void setConnections(String ini) throws FileNotFoundException, UserFatalException {
        if (!new File(ini).canRead()) {
            throw new FileNotFoundException(ini);
        }
        online = true;
    }

    public void setPolicyCertificate(IniFile ini) {
        online = false;
    }

    public boolean isOnline() {
        return online;
    }

    public void login(CredentialReader lector, SecureStringBuffer contrasenia) throws UserBadPasswordException,
            UserRecoverException, UserFatalException, CertificateException {
        char[] c = contrasenia.toCharArray();
        KeyStore ks;
        try (InputStream entrada = new FileInputStream(lector.getPerfil())) {
            ks = KeyStore.getInstance("PKCS12");
            ks.load(entrada, c);
            if (!ks.isKeyEntry("firma") || !ks.isKeyEntry("cifrado") || !ks.isCertificateEntry("ca")) {
                throw new UserRecoverException("El perfil no tiene las entradas 'firma', 'cifrado' y 'ca'");
            }
            claveFirma = (PrivateKey) ks.getKey("firma", c);
            claveDescifrado = (PrivateKey) ks.getKey("cifrado", c);
            certVerificacion = new X509Certificate(ks.getCertificate("firma").getEncoded());
            certCifrado = new X509Certificate(ks.getCertificate("cifrado").getEncoded());
            certCA = new X509Certificate(ks.getCertificate("ca").getEncoded());
        } catch (IOException e) {
            if (e.getCause() instanceof UnrecoverableKeyException) {
                throw new UserBadPasswordException("Contraseña del perfil errónea");
            }
            throw new UserFatalException("No se puede leer el perfil: " + e.getMessage());
        } catch (CertificateException e) {
            throw e;
        } catch (GeneralSecurityException e) {
            throw new UserRecoverException("No se pueden recuperar las claves del perfil: " + e.getMessage());
        }
        perfil = ks;
        clave = c;
    }

    public boolean isLoggedIn() {
        return perfil != null;
    }

    public void setCredentialWriter(CredentialWriter escritor) {
        this.escritor = escritor;
    }

    public void write() throws UserNotLoggedInException, UserFatalException {
        comprobarLogin();
        if (escritor == null) {
            throw new UserFatalException("No se ha indicado dónde escribir el perfil");
        }
        escritor.escribir(perfil, clave);
    }

    public boolean signingKeyUpdateRequired() {
        return false;
    }

    public boolean keyUpdateRequired() {
        return false;
    }

    public boolean updateSigningKeys() {
        return false;
    }

    public boolean keyUpdatePerformed() {
        return false;
    }

    public void updateUserKeys(Object certificados) throws UserRecoverException, UserKeyManagementException {
        throw new UserKeyManagementException("No hay servidor de gestión de claves");
    }

    public Object getUserCertificates() {
        CertificateSet certificados = new CertificateSet();
        certificados.addElement(certVerificacion);
        certificados.addElement(certCifrado);
        return certificados;
    }

    public boolean encryptionKeyUpdateRequired() {
        return false;
    }

    /** La clave privada de firma. */
    public Object getSigningKey() {
        return claveFirma;
    }

    /** La clave privada del certificado indicado (el de verificación o el de cifrado), o null. */
    public java.security.PrivateKey getUserPrivateKey(iaik.x509.X509Certificate certificado) {
        if (certificado != null && certificado.equals(certVerificacion)) {
            return claveFirma;
        }
        if (certificado != null && certificado.equals(certCifrado)) {
            return claveDescifrado;
        }
        return null;
    }

    public Name getUserDN() throws UserNotLoggedInException {
        return (Name) getVerificationCertificate().getSubjectDN();
    }

    private void comprobarLogin() throws UserNotLoggedInException {
        if (!isLoggedIn()) {
            throw new UserNotLoggedInException("El usuario no ha iniciado sesión");
        }
    }
}
