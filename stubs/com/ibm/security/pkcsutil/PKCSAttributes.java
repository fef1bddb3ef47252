/*
 * Sustituto (stand-in) de com.ibm.security.pkcsutil.PKCSAttributes, biblioteca externa que ningún repositorio sirve.
 * Conjunto de atributos; como objeto ASN.1 es el SET OF Attribute que escriben los sustitutos PKCS#7.
 */
package com.ibm.security.pkcsutil;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DERSet;

public class PKCSAttributes extends ASN1Encodable {
    private final ASN1EncodableVector atributos = new ASN1EncodableVector();

    public PKCSAttributes() {
    }

    public PKCSAttributes addAttribute(PKCSAttribute atributo) {
        atributos.add(atributo.atributo);
        return this;
    }

    public DERObject toASN1Object() {
        return new DERSet(atributos);
    }
}
