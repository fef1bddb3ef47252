package criptografia.firmaycifra;

import com.ibm.xml.dsig.KeyInfo;

import java.io.OutputStream;
import java.security.cert.X509Certificate;

import org.w3c.dom.Document;

/**
 * Utilidades de la firma XML: impresión de documentos y creación del KeyInfo de un certificado.
 *
 * @(#) SignatureUtil
 */
class SignatureUtil {

	static void printDocument(Document doc, OutputStream out) {
		throw new UnsupportedOperationException("no implementado");
	}

	static KeyInfo createKeyInfo(X509Certificate cert) {
		throw new UnsupportedOperationException("no implementado");
	}
}
