/*
 * Sustituto (stand-in) de com.entrust.toolkit.pkcs11.Info, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto.
 */
package com.entrust.toolkit.pkcs11;

public class Info {
    public String getCryptokiVersion() {
        throw new UnsupportedOperationException("no implementado");
    }

    public String getManufacturerID() {
        throw new UnsupportedOperationException("no implementado");
    }
}
