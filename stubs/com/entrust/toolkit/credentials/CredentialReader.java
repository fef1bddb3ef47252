/*
 * Sustituto (stand-in) de com.entrust.toolkit.credentials.CredentialReader, biblioteca externa que ningún repositorio sirve:
 * lo que da un perfil a User.login. En este sustituto un perfil es un fichero PKCS#12 (ver User).
 * Solo los miembros que llama el proyecto.
 */
package com.entrust.toolkit.credentials;

public interface CredentialReader {

    /** El fichero PKCS#12 que guarda el perfil. */
    java.io.File getPerfil();
}
