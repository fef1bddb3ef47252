/*
 * Sustituto (stand-in) de com.entrust.toolkit.pkcs11.SlotList, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto.
 */
package com.entrust.toolkit.pkcs11;

public class SlotList {
    public long[] getSlotListIDs() {
        throw new UnsupportedOperationException("no implementado");
    }

    public boolean hasSlotID(long p0) {
        throw new UnsupportedOperationException("no implementado");
    }
}
