/*
 * Sustituto (stand-in) de com.entrust.toolkit.credentials.PKCS12Writer, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto.
 */
package com.entrust.toolkit.credentials;

public class PKCS12Writer implements com.entrust.toolkit.credentials.CredentialWriter {
    public PKCS12Writer(java.io.OutputStream p0, int p1, int p2) {
        throw new UnsupportedOperationException("no implementado");
    }
}
