/*
 * Sustituto (stand-in) de com.entrust.toolkit.pkcs11.Info, biblioteca externa que ningún repositorio sirve:
 * los datos de la librería PKCS#11 sustituta (ver PKCS11LibraryConnection).
 * Solo los miembros que llama el proyecto.
 */
package com.entrust.toolkit.pkcs11;

public class Info {
    Info() {
    }

    public String getCryptokiVersion() {
        return "2.20";
    }

    public String getManufacturerID() {
        return "Sustituto: tarjeta en fichero de perfil";
    }
}
