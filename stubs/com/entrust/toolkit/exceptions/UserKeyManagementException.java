/*
 * Sustituto (stand-in) de com.entrust.toolkit.exceptions.UserKeyManagementException, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto.
 */
package com.entrust.toolkit.exceptions;

public class UserKeyManagementException extends java.lang.Exception {
    public UserKeyManagementException() {
        super();
    }

    public UserKeyManagementException(String mensaje) {
        super(mensaje);
    }
}
