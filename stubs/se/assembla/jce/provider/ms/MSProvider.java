/*
 * Sustituto (stand-in) del proveedor del almacén de certificados de Windows (se.assembla.jce.provider.ms.MSProvider),
 * que ningún repositorio sirve y que necesita Windows: un proveedor "assembla" con un KeyStore "msks" en memoria
 * (MSKeyStore), que se llena al cargarlo desde el PKCS#12 que nombra la propiedad criptografia.almacenIE.
 */
package se.assembla.jce.provider.ms;

public class MSProvider extends java.security.Provider {
    public MSProvider() {
        super("assembla", 1.0, "Sustituto del almacén de certificados de Windows");
        put("KeyStore.msks", MSKeyStore.class.getName());
    }
}
