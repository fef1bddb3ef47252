/*
 * Sustituto (stand-in) de com.entrust.toolkit.credentials.CredentialReader, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto.
 */
package com.entrust.toolkit.credentials;

public interface CredentialReader {

}
