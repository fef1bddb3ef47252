/*
 * Sustituto (stand-in) de com.entrust.toolkit.pkcs11.SlotList, biblioteca externa que ningún repositorio sirve:
 * la lista de ranuras de la tarjeta sustituta (ver PKCS11LibraryConnection).
 * Solo los miembros que llama el proyecto.
 */
package com.entrust.toolkit.pkcs11;

public class SlotList {
    private final long[] ids;

    SlotList(long[] ids) {
        this.ids = ids;
    }

    public long[] getSlotListIDs() {
        return ids.clone();
    }

    public boolean hasSlotID(long id) {
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) {
                return true;
            }
        }
        return false;
    }
}
