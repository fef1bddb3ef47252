/*
 * Sustituto (stand-in) de com.entrust.toolkit.PKCS7DecodeStream, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto.
 *
 * Lee al construirse lo que escribe PKCS7EncodeStream (ver allí los formatos) con el CMS de BouncyCastle:
 * descifra con la clave de descifrado del usuario, verifica cada firma con el certificado del firmante que
 * viene en los datos y da luego el contenido con read. Una firma que no verifica, o datos sin firmas, dan
 * IOException; también si el usuario no es destinatario.
 */
package com.entrust.toolkit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.security.cert.CertStore;
import java.security.cert.Certificate;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import com.entrust.toolkit.exceptions.InvalidUserException;
import com.entrust.toolkit.exceptions.UserNotLoggedInException;

import iaik.x509.X509Certificate;

public class PKCS7DecodeStream {
    private int operacion;
    private final Vector firmantes = new Vector();
    private final CertificateSet incluidos = new CertificateSet();
    private final ByteArrayInputStream contenido;

    public PKCS7DecodeStream(User usuario, InputStream entrada)
            throws InvalidUserException, NoSuchAlgorithmException, IOException, UserNotLoggedInException {
        if (usuario == null || !usuario.isLoggedIn()) {
            throw new InvalidUserException("El usuario no ha iniciado sesión");
        }
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        ByteArrayOutputStream datos = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int i = entrada.read(b); i >= 0; i = entrada.read(b)) {
            datos.write(b, 0, i);
        }
        try {
            ASN1Sequence s = ASN1Sequence.getInstance(ASN1Object.fromByteArray(datos.toByteArray()));
            if (s.size() == 2 && s.getObjectAt(0) instanceof ASN1OctetString) {
                operacion = 5;
                byte[] claro = ((ASN1OctetString) s.getObjectAt(0)).getOctets();
                verificar(new CMSSignedData(new CMSProcessableByteArray(claro), ContentInfo.getInstance(s.getObjectAt(1))));
                contenido = new ByteArrayInputStream(claro);
                return;
            }
            ContentInfo ci = ContentInfo.getInstance(s);
            if (CMSObjectIdentifiers.signedData.equals(ci.getContentType())) {
                operacion = 3;
                contenido = new ByteArrayInputStream(verificar(new CMSSignedData(ci)));
            } else if (CMSObjectIdentifiers.envelopedData.equals(ci.getContentType())) {
                byte[] claro = descifrar(new CMSEnvelopedData(ci), usuario);
                ContentInfo firmado = firmado(claro);
                operacion = firmado == null ? 2 : 1;
                contenido = new ByteArrayInputStream(firmado == null ? claro : verificar(new CMSSignedData(firmado)));
            } else {
                throw new IOException("Tipo de contenido PKCS#7 no soportado: " + ci.getContentType());
            }
        } catch (IOException | NoSuchAlgorithmException | UserNotLoggedInException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("No se pueden leer los datos PKCS#7: " + e.getMessage(), e);
        }
    }

    public int read(byte[] b) throws IOException {
        return contenido.read(b);
    }

    /** 1 firmado y cifrado, 2 cifrado, 3 firmado, 5 firmado en claro. */
    public int getOperation() {
        return operacion;
    }

    public CertificateSet getIncludedCertificates() {
        return incluidos;
    }

    public int getNumberOfSignatures() {
        return firmantes.size();
    }

    public X509Certificate getSignerCertificate(int i) {
        return (X509Certificate) firmantes.elementAt(i);
    }

    public void close() throws IOException {
        contenido.close();
    }

    /** Verifica todas las firmas y devuelve el contenido firmado. */
    private byte[] verificar(CMSSignedData sd) throws Exception {
        CertStore certs = sd.getCertificatesAndCRLs("Collection", "BC");
        Collection firmas = sd.getSignerInfos().getSigners();
        if (firmas.isEmpty()) {
            throw new IOException("Los datos no están firmados");
        }
        for (Iterator i = firmas.iterator(); i.hasNext();) {
            SignerInformation firma = (SignerInformation) i.next();
            Collection c = certs.getCertificates(firma.getSID());
            if (c.isEmpty()) {
                throw new IOException("No viene el certificado del firmante");
            }
            Certificate cert = (Certificate) c.iterator().next();
            if (!firma.verify(cert.getPublicKey(), "BC")) {
                throw new IOException("La firma no es válida");
            }
            firmantes.addElement(new X509Certificate(cert.getEncoded()));
        }
        for (Iterator i = certs.getCertificates(null).iterator(); i.hasNext();) {
            incluidos.addElement(new X509Certificate(((Certificate) i.next()).getEncoded()));
        }
        return (byte[]) sd.getSignedContent().getContent();
    }

    private static byte[] descifrar(CMSEnvelopedData cms, User usuario) throws Exception {
        X509Certificate propio = usuario.getEncryptionCertificate();
        for (Iterator i = cms.getRecipientInfos().getRecipients().iterator(); i.hasNext();) {
            RecipientInformation r = (RecipientInformation) i.next();
            if (r.getRID().match(propio)) {
                return r.getContent(usuario.getUserPrivateKey(propio), "BC");
            }
        }
        throw new IOException("El usuario no es destinatario de los datos cifrados");
    }

    /** El SignedData que hay dentro de unos datos descifrados (operación 1), o null si no lo son. */
    private static ContentInfo firmado(byte[] datos) {
        try {
            ContentInfo ci = ContentInfo.getInstance(ASN1Object.fromByteArray(datos));
            return CMSObjectIdentifiers.signedData.equals(ci.getContentType()) ? ci : null;
        } catch (Exception e) {
            return null;
        }
    }
}
