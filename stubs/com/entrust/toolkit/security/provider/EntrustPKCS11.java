/*
 * Sustituto (stand-in) del proveedor com.entrust.toolkit.security.provider.EntrustPKCS11, que ningún repositorio sirve:
 * un proveedor con el nombre "EntrustPKCS11"; la tarjeta es un sustituto (TokenReader).
 */
package com.entrust.toolkit.security.provider;

public class EntrustPKCS11 extends java.security.Provider {
    public EntrustPKCS11() {
        super("EntrustPKCS11", 1.0, "Sustituto del proveedor EntrustPKCS11");
    }
}
