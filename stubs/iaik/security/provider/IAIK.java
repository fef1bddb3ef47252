/*
 * Sustituto (stand-in) del proveedor iaik.security.provider.IAIK, que ningún repositorio sirve:
 * un proveedor con el nombre "IAIK"; el trabajo criptográfico lo hacen el JDK y BouncyCastle.
 */
package iaik.security.provider;

public class IAIK extends java.security.Provider {
    public IAIK() {
        super("IAIK", 1.0, "Sustituto del proveedor IAIK");
    }
}
