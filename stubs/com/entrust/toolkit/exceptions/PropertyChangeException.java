/*
 * Sustituto (stand-in) de com.entrust.toolkit.exceptions.PropertyChangeException, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto.
 */
package com.entrust.toolkit.exceptions;

public class PropertyChangeException extends java.lang.Exception {
    public PropertyChangeException() {
        super();
    }

    public PropertyChangeException(String mensaje) {
        super(mensaje);
    }
}
