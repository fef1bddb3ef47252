/*
 * Sustituto (stand-in) de com.ibm.security.pkcs7.IssuerAndSerialNumber, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto.
 */
package com.ibm.security.pkcs7;

public class IssuerAndSerialNumber {
    public java.math.BigInteger getSerialNumber() {
        throw new UnsupportedOperationException("no implementado");
    }

    public java.security.Principal getIssuer() {
        throw new UnsupportedOperationException("no implementado");
    }
}
