/*
 * Sustituto (stand-in) de com.entrust.toolkit.credentials.CredentialWriter, biblioteca externa que ningún repositorio sirve:
 * lo que escribe User.write con las claves y certificados del perfil.
 * Solo los miembros que llama el proyecto.
 */
package com.entrust.toolkit.credentials;

public interface CredentialWriter {

    /** Escribe a partir del perfil (PKCS#12 con las entradas "firma", "cifrado" y "ca") y su contraseña. */
    void escribir(java.security.KeyStore perfil, char[] clave) throws com.entrust.toolkit.exceptions.UserFatalException;
}
