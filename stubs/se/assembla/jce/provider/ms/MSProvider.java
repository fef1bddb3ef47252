/*
 * Sustituto (stand-in) del proveedor del almacén de certificados de Windows (se.assembla.jce.provider.ms.MSProvider).
 * Pendiente: un proveedor "assembla" con un KeyStore "msks" en memoria.
 */
package se.assembla.jce.provider.ms;

public class MSProvider extends java.security.Provider {
    public MSProvider() {
        super("assembla", 1.0, "Sustituto del almacén de certificados de Windows");
    }
}
