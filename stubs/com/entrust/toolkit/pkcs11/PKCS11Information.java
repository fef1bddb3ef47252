/*
 * Sustituto (stand-in) de com.entrust.toolkit.pkcs11.PKCS11Information, biblioteca externa que ningún repositorio sirve:
 * la tarjeta (un fichero de perfil, ver PKCS11LibraryConnection) está en la única ranura, la 1.
 * Solo los miembros que llama el proyecto.
 */
package com.entrust.toolkit.pkcs11;

public class PKCS11Information {
    public PKCS11Information(com.entrust.toolkit.pkcs11.PKCS11LibraryConnection libreria) {
    }

    public com.entrust.toolkit.pkcs11.SlotList getSlotList(boolean conTarjeta) {
        return new SlotList(new long[] { 1L });
    }
}
