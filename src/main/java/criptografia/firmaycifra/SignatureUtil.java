/*
 * Helpers for XML signing. One prints a DOM document to a stream and turns the checked I/O error
 * into an unchecked one. The other builds a KeyInfo that carries a certificate's public key and
 * the certificate itself.
 */
package criptografia.firmaycifra;

import com.ibm.xml.dsig.KeyInfo;
import com.ibm.xml.dsig.XSignatureException;
import com.ibm.xml.dsig.util.DOMParserNS;

import criptografia.utiles.UtilDOM;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;

import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;

import org.w3c.dom.Document;

/**
 * Utilidades de la firma XML: impresión de documentos y creación del KeyInfo de un certificado.
 *
 * @(#) SignatureUtil
 */
class SignatureUtil {

	static void printDocument(Document doc, OutputStream out) {
		try {
			UtilDOM.printDocument(doc, out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	static KeyInfo createKeyInfo(X509Certificate cert) throws XSignatureException {
		try {
			KeyInfoFactory kif = KeyInfoFactory.getInstance("DOM");
			// The standard KeyInfo is marshalled into a new empty document, so the KeyInfo element
			// becomes its root and can be wrapped directly by the KeyInfo constructor.
			Document doc = DOMParserNS.createBuilder().newDocument();
			kif.newKeyInfo(Arrays.asList(kif.newKeyValue(cert.getPublicKey()),
					kif.newX509Data(Collections.singletonList(cert)))).marshal(new DOMStructure(doc), null);
			return new KeyInfo(doc.getDocumentElement());
		} catch (XSignatureException e) {
			throw e;
		} catch (Exception e) {
			throw (XSignatureException) new XSignatureException("No se pudo crear el KeyInfo del certificado. " + e).initCause(e);
		}
	}
}
