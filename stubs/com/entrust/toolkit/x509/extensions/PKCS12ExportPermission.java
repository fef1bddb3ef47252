/*
 * Sustituto (stand-in) de com.entrust.toolkit.x509.extensions.PKCS12ExportPermission, biblioteca externa que ningún
 * repositorio sirve. El permiso de exportación lo daría la política de la PKI (sus servidores, que este
 * sustituto no tiene): aquí la exportación está permitida.
 * Solo los miembros que llama el proyecto.
 */
package com.entrust.toolkit.x509.extensions;

public class PKCS12ExportPermission {
    public PKCS12ExportPermission() {
    }

    public boolean exportPermitted() {
        return true;
    }
}
