/*
 * Sustituto (stand-in) de com.entrust.toolkit.credentials.CredentialWriter, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto.
 */
package com.entrust.toolkit.credentials;

public interface CredentialWriter {

}
