/*
 * Sustituto (stand-in) de iaik.x509.X509Certificate (clases IAIK del toolkit de Entrust):
 * un certificado X.509 construido a partir de su codificación DER que delega en el certificado del JDK.
 * getSubjectDN() / getIssuerDN() dan un iaik.asn1.structures.Name; getExtension lee la extensión
 * SubjectAltName (2.5.29.17) con BouncyCastle.
 */
package iaik.x509;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.Principal;
import java.security.PublicKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Date;
import java.util.Set;
import java.util.Vector;

import javax.security.auth.x500.X500Principal;

import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.x509.extension.X509ExtensionUtil;

import iaik.asn1.structures.Name;
import iaik.x509.extensions.SubjectAltName;

/**
 * Wraps a JDK certificate parsed from the DER bytes given to the constructor and forwards each
 * standard accessor to it, returning iaik Name objects from getSubjectDN and getIssuerDN and
 * parsing only the SubjectAltName extension itself.
 */
public class X509Certificate extends java.security.cert.X509Certificate {
    private final java.security.cert.X509Certificate cert;

    public X509Certificate(byte[] codificado) throws CertificateException {
        cert = (java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(codificado));
    }

    /**
     * La extensión indicada, o null si el certificado no la tiene. Solo se lee SubjectAltName (2.5.29.17),
     * la única que pide el proyecto.
     */
    public Object getExtension(iaik.asn1.ObjectID oid) throws X509ExtensionInitException {
        byte[] valor = cert.getExtensionValue(oid.getID());
        if (valor == null) {
            return null;
        }
        // In this stub, any extension present in the certificate other than SubjectAltName raises
        // X509ExtensionInitException, unlike the IAIK library, which also parses the other
        // standard extensions; an absent extension still gives null above.
        if (!"2.5.29.17".equals(oid.getID())) {
            throw new X509ExtensionInitException("Extensión no soportada por el sustituto: " + oid);
        }
        try {
            return new SubjectAltName(GeneralNames.getInstance(X509ExtensionUtil.fromExtensionValue(valor)));
        } catch (java.io.IOException | IllegalArgumentException e) {
            throw new X509ExtensionInitException("Extensión SubjectAltName mal codificada: " + e.getMessage());
        }
    }

    /** Los OID (iaik.asn1.ObjectID) de las extensiones del certificado, críticas primero. */
    public java.util.Enumeration listExtensions() {
        Vector oids = new Vector();
        if (cert.getCriticalExtensionOIDs() != null) {
            for (String oid : cert.getCriticalExtensionOIDs()) {
                oids.addElement(new iaik.asn1.ObjectID(oid));
            }
        }
        if (cert.getNonCriticalExtensionOIDs() != null) {
            for (String oid : cert.getNonCriticalExtensionOIDs()) {
                oids.addElement(new iaik.asn1.ObjectID(oid));
            }
        }
        return oids.elements();
    }

    public void checkValidity() throws java.security.cert.CertificateExpiredException, java.security.cert.CertificateNotYetValidException {
        cert.checkValidity();
    }

    public void checkValidity(Date fecha) throws java.security.cert.CertificateExpiredException, java.security.cert.CertificateNotYetValidException {
        cert.checkValidity(fecha);
    }

    public int getVersion() {
        return cert.getVersion();
    }

    public BigInteger getSerialNumber() {
        return cert.getSerialNumber();
    }

    public Principal getIssuerDN() {
        return new Name(cert.getIssuerX500Principal().getEncoded());
    }

    public Principal getSubjectDN() {
        return new Name(cert.getSubjectX500Principal().getEncoded());
    }

    public X500Principal getIssuerX500Principal() {
        return cert.getIssuerX500Principal();
    }

    public X500Principal getSubjectX500Principal() {
        return cert.getSubjectX500Principal();
    }

    public Date getNotBefore() {
        return cert.getNotBefore();
    }

    public Date getNotAfter() {
        return cert.getNotAfter();
    }

    public byte[] getTBSCertificate() throws java.security.cert.CertificateEncodingException {
        return cert.getTBSCertificate();
    }

    public byte[] getSignature() {
        return cert.getSignature();
    }

    public String getSigAlgName() {
        return cert.getSigAlgName();
    }

    public String getSigAlgOID() {
        return cert.getSigAlgOID();
    }

    public byte[] getSigAlgParams() {
        return cert.getSigAlgParams();
    }

    public boolean[] getIssuerUniqueID() {
        return cert.getIssuerUniqueID();
    }

    public boolean[] getSubjectUniqueID() {
        return cert.getSubjectUniqueID();
    }

    public boolean[] getKeyUsage() {
        return cert.getKeyUsage();
    }

    public int getBasicConstraints() {
        return cert.getBasicConstraints();
    }

    public byte[] getEncoded() throws java.security.cert.CertificateEncodingException {
        return cert.getEncoded();
    }

    public void verify(PublicKey clave) throws CertificateException, java.security.NoSuchAlgorithmException,
            java.security.InvalidKeyException, java.security.NoSuchProviderException, java.security.SignatureException {
        cert.verify(clave);
    }

    public void verify(PublicKey clave, String proveedor) throws CertificateException, java.security.NoSuchAlgorithmException,
            java.security.InvalidKeyException, java.security.NoSuchProviderException, java.security.SignatureException {
        cert.verify(clave, proveedor);
    }

    public String toString() {
        return cert.toString();
    }

    public PublicKey getPublicKey() {
        return cert.getPublicKey();
    }

    public boolean hasUnsupportedCriticalExtension() {
        return cert.hasUnsupportedCriticalExtension();
    }

    public Set<String> getCriticalExtensionOIDs() {
        return cert.getCriticalExtensionOIDs();
    }

    public Set<String> getNonCriticalExtensionOIDs() {
        return cert.getNonCriticalExtensionOIDs();
    }

    public byte[] getExtensionValue(String oid) {
        return cert.getExtensionValue(oid);
    }
}
