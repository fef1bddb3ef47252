/*
 * Sustituto (stand-in) de com.ibm.security.pkcsutil.PKCSAttributes, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto.
 */
package com.ibm.security.pkcsutil;

public class PKCSAttributes {
    public PKCSAttributes() {
        throw new UnsupportedOperationException("no implementado");
    }

    public com.ibm.security.pkcsutil.PKCSAttributes addAttribute(com.ibm.security.pkcsutil.PKCSAttribute p0) {
        throw new UnsupportedOperationException("no implementado");
    }
}
