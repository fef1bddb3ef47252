/*
 * Sustituto (stand-in) de com.ibm.security.pkcs7.Content, biblioteca externa que ningún repositorio sirve.
 * Contenido PKCS#7 (Data, SignedData, EnvelopedData, SignedAndEnvelopedData); cada uno da su ContentInfo ASN.1.
 */
package com.ibm.security.pkcs7;

public abstract class Content {
    abstract org.bouncycastle.asn1.cms.ContentInfo aASN1();
}
