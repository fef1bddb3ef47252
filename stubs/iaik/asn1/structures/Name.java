/*
 * Sustituto (stand-in) de iaik.asn1.structures.Name (clases IAIK del toolkit de Entrust), biblioteca externa
 * que ningún repositorio sirve: un nombre X.500 leído de su codificación DER. getName() lo da en la forma de
 * RFC 2253 (la del JDK), toString() en la forma de X509Certificate.getSubjectDN().toString() del JDK y
 * getRDN() el primer valor de un atributo (BouncyCastle).
 * Solo los miembros que llama el proyecto.
 */
package iaik.asn1.structures;

import java.io.IOException;
import java.util.Vector;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.x509.X509Name;

public class Name implements java.security.Principal {
    private final X500Principal principal;
    private final X509Name nombre;

    /** A partir de la codificación DER del nombre. */
    public Name(byte[] codificado) {
        principal = new X500Principal(codificado);
        try {
            nombre = X509Name.getInstance(ASN1Object.fromByteArray(codificado));
        } catch (IOException e) {
            throw new IllegalArgumentException("Nombre X.500 mal codificado", e);
        }
    }

    public String getName() {
        return principal.getName(X500Principal.RFC2253);
    }

    /** El primer valor del atributo indicado, o null si el nombre no lo tiene. */
    public String getRDN(iaik.asn1.ObjectID tipo) {
        Vector valores = nombre.getValues(new DERObjectIdentifier(tipo.getID()));
        return valores.isEmpty() ? null : (String) valores.elementAt(0);
    }

    public String toString() {
        return principal.toString();
    }
}
