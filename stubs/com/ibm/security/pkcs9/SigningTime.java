/*
 * Sustituto (stand-in) de com.ibm.security.pkcs9.SigningTime, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto.
 */
package com.ibm.security.pkcs9;

public class SigningTime {
    public java.util.Date getDate() {
        throw new UnsupportedOperationException("no implementado");
    }
}
