/*
 * Checks that getDatos returns NIF, given name and surnames from certificates laid out in the
 * formats the code handles for each issuer: attributes in the subject alternative name, a
 * pipe-separated CN with UID, and subject fields such as SERIALNUMBER, GIVENNAME and SURNAME.
 * usuario issues each certificate from a freshly made CA with the given DN, so only the issuer and
 * name fields differ between cases.
 */
package criptografia.moduloCliente;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;
import java.security.KeyPair;

import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.asn1.x509.X509Name;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import criptografia.Pruebas;
import criptografia.Pruebas.Entidad;

/** getDatos de clase 2: NIF, nombre y apellidos según el emisor del certificado. */
public class DatosCertificadoTest {

	@Rule
	public TemporaryFolder carpeta = new TemporaryFolder();

	/**
	 * nombreAlternativo is parsed as an X509Name and added as a non-critical directory-name
	 * alternative name; null adds no extension.
	 */
	static Entidad usuario(String dn, String emisor, String nombreAlternativo) throws Exception {
		Entidad ca = Pruebas.ca(emisor);
		KeyPair kp = Pruebas.claves("RSA");
		X509V3CertificateGenerator g = Pruebas.generador(dn, kp, ca, Pruebas.FIRMA);
		if (nombreAlternativo != null) {
			g.addExtension(X509Extensions.SubjectAlternativeName, false,
					new GeneralNames(new GeneralName(new X509Name(nombreAlternativo))));
		}
		return Pruebas.emitir(g, kp, ca);
	}

	@Test
	public void datosSegunEmisor() throws Exception {
		String fnmt = "OU=FNMT Clase 2 CA, O=FNMT, C=ES", cn = "CN=ANA PEREZ RUIZ";
		Entidad[] u = {
				usuario(cn, fnmt, "1.3.6.1.4.1.5734.1.1=ANA,1.3.6.1.4.1.5734.1.2=PEREZ,"
						+ "1.3.6.1.4.1.5734.1.3=RUIZ,1.3.6.1.4.1.5734.1.4=12345678Z"),
				usuario(cn, fnmt, null),
				usuario(cn, "CN=ACCV, O=Generalitat Valenciana, C=ES", "CN=ANA|PEREZ|RUIZ,UID=12345678Z"),
				usuario("SERIALNUMBER=12345678Z, GIVENNAME=ANA, SURNAME=PEREZ, OID.1.3.6.1.4.1.16533.30.1=RUIZ, " + cn,
						"O=Consejo General de la Abogacia NIF:Q-2863006I, C=ES", null),
				usuario("SERIALNUMBER=12345678Z, GIVENNAME=ANA, CN=PEREZ RUIZ\\, ANA", "CN=Otra CA, C=ES", null) };
		File p12 = Pruebas.almacen(carpeta.newFile("datos.p12"), "PKCS12", "clave", u);

		FirmaCifraVerificacion fcv = new FirmaCifraVerificacion();
		fcv.setAlmacen(p12.getPath(), "clave");
		fcv.inicializarAlmacenes();
		String[] ana = { "12345678Z", "ANA", "PEREZ RUIZ" };
		for (int i = 0; i < u.length; i++) {
			// Every case must yield {NIF, given name, "PEREZ RUIZ"} except usuario1, which has the
			// first issuer but no alternative name, and must yield three nulls.
			assertArrayEquals("usuario" + i, i == 1 ? new String[3] : ana, fcv.getDatos("usuario" + i));
		}
	}
}
