/*
 * Sustituto (stand-in) de com.ibm.security.pkcs9.SigningTime, biblioteca externa que ningún repositorio sirve.
 * Atributo PKCS#9 signingTime de un firmante.
 */
package com.ibm.security.pkcs9;

import java.util.Date;

public class SigningTime {
    private final Date fecha;

    public SigningTime(Date fecha) {
        this.fecha = fecha;
    }

    public Date getDate() {
        return fecha;
    }
}
