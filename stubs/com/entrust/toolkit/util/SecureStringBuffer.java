/*
 * Sustituto (stand-in) de com.entrust.toolkit.util.SecureStringBuffer, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto.
 */
package com.entrust.toolkit.util;

public class SecureStringBuffer {
    public SecureStringBuffer(String p0) {
        throw new UnsupportedOperationException("no implementado");
    }
}
