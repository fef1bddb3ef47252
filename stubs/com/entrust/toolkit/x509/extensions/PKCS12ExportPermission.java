/*
 * Sustituto (stand-in) de com.entrust.toolkit.x509.extensions.PKCS12ExportPermission, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto.
 */
package com.entrust.toolkit.x509.extensions;

public class PKCS12ExportPermission {
    public PKCS12ExportPermission() {
        throw new UnsupportedOperationException("no implementado");
    }

    public boolean exportPermitted() {
        throw new UnsupportedOperationException("no implementado");
    }
}
