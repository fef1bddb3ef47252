/*
 * Sustituto (stand-in) de com.ibm.security.pkcs7.Data, biblioteca externa que ningún repositorio sirve.
 * Contenido PKCS#7 de tipo data (1.2.840.113549.1.7.1).
 */
package com.ibm.security.pkcs7;

import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;

public class Data extends Content {
    private byte[] datos;

    public Data() {
    }

    public void setData(byte[] datos) {
        this.datos = datos;
    }

    public byte[] getData() {
        return datos;
    }

    org.bouncycastle.asn1.cms.ContentInfo aASN1() {
        return new org.bouncycastle.asn1.cms.ContentInfo(CMSObjectIdentifiers.data, new DEROctetString(datos));
    }
}
