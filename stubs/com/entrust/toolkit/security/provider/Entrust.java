/*
 * Sustituto (stand-in) del proveedor com.entrust.toolkit.security.provider.Entrust, que ningún repositorio sirve:
 * un proveedor con el nombre "Entrust"; el trabajo criptográfico lo hacen el JDK y BouncyCastle.
 */
package com.entrust.toolkit.security.provider;

public class Entrust extends java.security.Provider {
    public Entrust() {
        super("Entrust", 1.0, "Sustituto del proveedor Entrust");
    }
}
