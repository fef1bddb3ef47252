/*
 * Sustituto (stand-in) de com.entrust.toolkit.pkcs11.PKCS11Information, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto.
 */
package com.entrust.toolkit.pkcs11;

public class PKCS11Information {
    public PKCS11Information(com.entrust.toolkit.pkcs11.PKCS11LibraryConnection p0) {
        throw new UnsupportedOperationException("no implementado");
    }

    public com.entrust.toolkit.pkcs11.SlotList getSlotList(boolean p0) {
        throw new UnsupportedOperationException("no implementado");
    }
}
