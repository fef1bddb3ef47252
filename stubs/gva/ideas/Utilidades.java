/*
 * Sustituto (stand-in) de gva.ideas.Utilidades (cliente OCSP que ningún repositorio sirve):
 * registra BouncyCastle como proveedor "BC".
 */
package gva.ideas;

import java.security.Security;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class Utilidades {
    public static void insertarProveedorBouncy() {
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }
}
