/*
 * Sustituto (stand-in) de com.ibm.security.pkcsutil.PKCSAttribute, biblioteca externa que ningún repositorio sirve.
 * Un atributo PKCS#9 (tipo y valor); un texto se escribe como UTF8String.
 */
package com.ibm.security.pkcsutil;

import org.bouncycastle.asn1.DEREncodable;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.cms.Attribute;

import com.ibm.security.util.ObjectIdentifier;

public class PKCSAttribute {
    final Attribute atributo;

    public PKCSAttribute(ObjectIdentifier tipo, Object valor) {
        DEREncodable v = valor instanceof DEREncodable ? (DEREncodable) valor : new DERUTF8String(valor.toString());
        atributo = new Attribute(new DERObjectIdentifier(tipo.toString()), new DERSet(v));
    }
}
