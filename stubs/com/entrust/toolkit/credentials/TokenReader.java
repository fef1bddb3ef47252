/*
 * Sustituto (stand-in) de com.entrust.toolkit.credentials.TokenReader, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto.
 */
package com.entrust.toolkit.credentials;

public class TokenReader implements com.entrust.toolkit.credentials.CredentialReader {
    public TokenReader(com.entrust.toolkit.pkcs11.PKCS11LibraryConnection p0, long p1) {
        throw new UnsupportedOperationException("no implementado");
    }
}
