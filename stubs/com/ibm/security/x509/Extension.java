/*
 * Sustituto (stand-in) de com.ibm.security.x509.Extension, biblioteca externa que ningún repositorio sirve.
 * Extensión X.509 construida con el valor de X509Certificate.getExtensionValue (el OCTET STRING codificado).
 */
package com.ibm.security.x509;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;

import com.ibm.security.util.ObjectIdentifier;

public class Extension {
    private final byte[] valor;

    public Extension(ObjectIdentifier oid, boolean critica, byte[] octetString) throws IOException {
        try {
            valor = ASN1OctetString.getInstance(ASN1Object.fromByteArray(octetString)).getOctets();
        } catch (RuntimeException e) {
            throw new IOException("Valor de la extensión " + oid + " no válido", e);
        }
    }

    /** El valor DER de la extensión (dentro del OCTET STRING). */
    public byte[] getExtensionValue() {
        return valor;
    }
}
