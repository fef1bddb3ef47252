/*
 * Tests revocation checks by CertificateValidator against local services: an OCSP responder, an
 * HTTP server serving a CRL, and an in-memory LDAP directory that holds one. Each test writes an
 * INI section named after the CA's subject DN and loads it into FicheroConfiguracion's static
 * state. It then asks whether a user certificate is revoked, and the @After method clears that
 * state. Certificates point to the services through AIA or CRL distribution point extensions.
 * Responses or lists that the CA did not sign, or that have expired, must make the check fail
 * rather than report a certificate as good.
 */
package criptografia.firmaycifra;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;
import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Entry;

import criptografia.Pruebas;
import criptografia.almacen.Almacen;
import criptografia.exception.CifraFirmaException;
import criptografia.moduloCliente.FirmaCifraVerificacion;
import criptografia.utiles.FicheroConfiguracion;

import gva.ideas.servidor.RespondedorOCSP;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEREncodable;
import org.bouncycastle.asn1.DERObject;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.*;
import org.bouncycastle.x509.X509V2CRLGenerator;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RevocacionTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Pruebas.Entidad ca;
	private File cas;

	@Before
	public void preparar() throws Exception {
		// A new CA per test. The cas store holds only that CA as a trusted entry and has no key
		// entries.
		ca = Pruebas.ca("CN=CA Revocacion, O=Pruebas, C=ES");
		cas = Pruebas.almacen(tmp.newFile("cas.p12"), "PKCS12", "clave", new Pruebas.Entidad[0], ca);
	}

	@After
	public void limpiar() {
		// The configuration is static, so it is cleared here or the next test would inherit this
		// test's sections.
		FicheroConfiguracion.RemoverVector();
		FicheroConfiguracion.setFichero(null);
	}

	/** Usuario de la CA con una extensión más (AIA o punto de distribución de CRL). */
	private Pruebas.Entidad usuario(String cn, DERObjectIdentifier oid, DEREncodable ext) throws Exception {
		KeyPair kp = Pruebas.claves("RSA");
		X509V3CertificateGenerator g = Pruebas.generador("CN=" + cn + ", O=Pruebas, C=ES", kp, ca, Pruebas.FIRMA);
		// The extra extension is added as non-critical.
		g.addExtension(oid, false, ext);
		return Pruebas.emitir(g, kp, ca);
	}

	/** El certificado tal y como lo lee un programa de un fichero (fábrica del JDK). */
	private static X509Certificate leido(Pruebas.Entidad e) throws Exception {
		return (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(e.cert.getEncoded()));
	}

	private static AuthorityInformationAccess aia(int puerto) {
		// An AIA with a single OCSP access description that points to the loopback responder on
		// the given port.
		return new AuthorityInformationAccess(X509ObjectIdentifiers.ocspAccessMethod,
				new GeneralName(GeneralName.uniformResourceIdentifier, "http://127.0.0.1:" + puerto + "/"));
	}

	private void ini(String entradas) throws Exception {
		// The section is named with the CA subject DN as printed by the JDK, taken from a
		// re-parsed copy of the certificate.
		ini(leido(ca).getSubjectDN().toString(), entradas);
	}

	private void ini(String seccion, String entradas) throws Exception {
		// Every section turns on VERIFICAR_CRLS before the entries that the caller supplies.
		escribirIni("[" + seccion + "]\nVERIFICAR_CRLS = SI\n" + entradas);
	}

	/** La sección de ejemplo de config/seguridad.ini, sin su "; " y con el nombre de la CA. */
	private void iniDeEjemplo() throws Exception {
		String ejemplo = new String(getClass().getResourceAsStream("/config/seguridad.ini").readAllBytes(), "UTF-8");
		// Keeps the text from the first "; [" onward and strips the leading "; " from each line,
		// which turns the commented example into live INI text.
		ejemplo = ejemplo.substring(ejemplo.indexOf("; [")).replaceAll("(?m)^; ", "");
		// Swaps the example's section name for the CA's DN and keeps everything from the closing
		// ']' on.
		escribirIni("[" + leido(ca).getSubjectDN() + ejemplo.substring(ejemplo.indexOf(']')));
	}

	private void escribirIni(String texto) throws Exception {
		File f = tmp.newFile();
		Files.writeString(f.toPath(), texto);
		// Order matters: clear the loaded sections, point to the new file, then read it.
		FicheroConfiguracion.RemoverVector();
		FicheroConfiguracion.setFichero(f.getPath());
		FicheroConfiguracion.LeerIni();
	}

	private boolean revocado(Pruebas.Entidad e) throws Exception {
		// Each question builds a new validator over the CA-only store and passes the certificate
		// in its JDK-parsed form.
		return new CertificateValidator(new Almacen(cas.getPath(), "clave")).certificadoRevocado(leido(e));
	}

	private byte[] crl(Pruebas.Entidad revocado) throws Exception {
		return crl(revocado, ca.privada(), Pruebas.DIA);
	}

	/** CRL del emisor de la CA firmada con la clave dada, cuya próxima actualización es ahora + vigencia. */
	private byte[] crl(Pruebas.Entidad revocado, PrivateKey clave, long vigencia) throws Exception {
		X509V2CRLGenerator g = new X509V2CRLGenerator();
		g.setIssuerDN(ca.cert.getSubjectX500Principal());
		// thisUpdate is two days back and nextUpdate is now plus vigencia. A negative vigencia
		// such as -DIA puts nextUpdate at yesterday, which gives an already expired list.
		g.setThisUpdate(new Date(System.currentTimeMillis() - 2 * Pruebas.DIA));
		g.setNextUpdate(new Date(System.currentTimeMillis() + vigencia));
		g.setSignatureAlgorithm("SHA256withRSA");
		// The CRL has a single entry: the given certificate's serial, revoked now for key
		// compromise.
		g.addCRLEntry(revocado.cert.getSerialNumber(), new Date(), CRLReason.keyCompromise);
		return g.generate(clave, "BC").getEncoded();
	}

	@Test
	public void ocsp() throws Exception {
		Set<BigInteger> revocados = new HashSet<BigInteger>();
		// Port 0 lets the responder pick a free port, which getPuerto reports. The set is shared
		// by reference and filled after start, and the test expects the responder to see serials
		// added later.
		RespondedorOCSP r = new RespondedorOCSP(0, ca.privada(), ca.cert, revocados);
		r.iniciar();
		int puerto = r.getPuerto();
		Pruebas.Entidad bueno = usuario("Bueno", X509Extensions.AuthorityInfoAccess, aia(puerto));
		Pruebas.Entidad malo = usuario("Malo", X509Extensions.AuthorityInfoAccess, aia(puerto));
		// La entrada del emisor (caIssuers) va delante de la de OCSP.
		Pruebas.Entidad otro = usuario("Otro", X509Extensions.AuthorityInfoAccess, new DERSequence(new ASN1Encodable[] {
				new AccessDescription(X509ObjectIdentifiers.id_ad_caIssuers, new GeneralName(
						GeneralName.uniformResourceIdentifier, "http://127.0.0.1:1/ca.crt")),
				AccessDescription.getInstance(ASN1Sequence.getInstance(aia(puerto).getDERObject()).getObjectAt(0)) }));
		revocados.add(malo.cert.getSerialNumber());
		// This test is driven by the sample configuration shipped in config/seguridad.ini.
		iniDeEjemplo();
		try {
			assertFalse(revocado(bueno));
			assertTrue(revocado(malo));
			assertFalse(revocado(otro));
		} finally {
			// The responder is stopped in finally, so a failed assertion does not leave the port
			// bound.
			r.parar();
		}
		// una respuesta que no firma la CA no vale
		r = new RespondedorOCSP(puerto, Pruebas.claves("RSA").getPrivate(), ca.cert, revocados);
		r.iniciar();
		try {
			revocado(bueno);
			fail();
		} catch (CifraFirmaException e) {
			assertEquals("NO SE HA PODIDO REALIZAR LA COMPROBACION", e.getMessage());
		} finally {
			r.parar();
		}
	}

	@Test
	public void crlHttp() throws Exception {
		Pruebas.Entidad bueno = Pruebas.usuario("CN=Bueno", ca, Pruebas.FIRMA);
		Pruebas.Entidad malo = Pruebas.usuario("CN=Malo", ca, Pruebas.FIRMA);
		byte[][] lista = { crl(malo) };
		// Loopback only, on a free port. The handler serves lista[0] whatever the path is, and the
		// one-element array lets the lambda see the lists swapped in later.
		HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		s.createContext("/", h -> {
			h.sendResponseHeaders(200, lista[0].length);
			h.getResponseBody().write(lista[0]);
			h.close();
		});
		s.start();
		// In these tests service type 2 goes with an HTTP URL to the CRL, 0 with an LDAP URL and
		// credentials, and 1 with no URL and certificates that carry an OCSP AIA.
		ini("TIPO_SERVICIO = 2\nURL = http://127.0.0.1:" + s.getAddress().getPort() + "/ca.crl\n");
		try {
			assertFalse(revocado(bueno));
			assertTrue(revocado(malo));
			// Una lista que no firma la CA, o ya caducada, no sirve para dar por bueno un certificado.
			lista[0] = crl(malo, Pruebas.claves("RSA").getPrivate(), Pruebas.DIA);
			noComprobado(bueno);
			lista[0] = crl(malo, ca.privada(), -Pruebas.DIA);
			noComprobado(bueno);
		} finally {
			s.stop(0);
		}
	}

	/**
	 * Passes only if the check throws and the message mentions "lista de revocacion".
	 */
	private void noComprobado(Pruebas.Entidad e) throws Exception {
		try {
			revocado(e);
			fail();
		} catch (CifraFirmaException ex) {
			assertTrue(ex.getMessage(), ex.getMessage().contains("lista de revocacion"));
		}
	}

	@Test
	public void crlLdap() throws Exception {
		String dn = "CN=CRL1, OU=Pruebas, O=Revocacion, C=ES";
		// Every attribute value in the distribution point name is encoded as a PrintableString.
		X509Name nombre = new X509Name(dn, new X509NameEntryConverter() {
			public DERObject getConvertedValue(DERObjectIdentifier oid, String valor) {
				return new DERPrintableString(valor);
			}
		});
		// The distribution point has only a directory name. Reasons and CRL issuer are null.
		CRLDistPoint dp = new CRLDistPoint(new DistributionPoint[] { new DistributionPoint(
				new DistributionPointName(new GeneralNames(new GeneralName(nombre))), null, null) });
		Pruebas.Entidad bueno = usuario("Bueno", X509Extensions.CRLDistributionPoints, dp);
		Pruebas.Entidad malo = usuario("Malo", X509Extensions.CRLDistributionPoints, dp);
		InMemoryDirectoryServerConfig cfg = new InMemoryDirectoryServerConfig("OU=Pruebas, O=Revocacion, C=ES");
		// Schema checking is off, so the entries below are accepted without a schema. The extra
		// bind credentials match USUARIO and PASSWORD in the INI.
		cfg.setSchema(null);
		cfg.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
		cfg.addAdditionalBindCredentials("cn=lector", "secreto");
		InMemoryDirectoryServer ds = new InMemoryDirectoryServer(cfg);
		ds.add("dn: OU=Pruebas, O=Revocacion, C=ES", "objectClass: organizationalUnit");
		// The CRL of the CA, revoking malo, is stored under certificateRevocationList;binary at
		// the DN that the distribution point names.
		ds.add(new Entry(dn, new Attribute("objectClass", "cRLDistributionPoint"),
				new Attribute("certificateRevocationList;binary", crl(malo))));
		ds.startListening();
		ini("TIPO_SERVICIO = 0\nURL = ldap://127.0.0.1:" + ds.getListenPort() + "\nUSUARIO = cn=lector\nPASSWORD = secreto\n");
		try {
			assertFalse(revocado(bueno));
			assertTrue(revocado(malo));
		} finally {
			ds.shutDown(true);
		}
	}

	/**
	 * Verification of the signature must throw, and the message must contain the given text.
	 */
	private static void rechazo(FirmaCifraVerificacion f, byte[] firma, String texto) {
		try {
			f.verificarConContenido(firma);
			fail();
		} catch (CifraFirmaException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(texto));
		}
	}

	@Test
	public void verificacion() throws Exception {
		Set<BigInteger> revocados = new HashSet<BigInteger>();
		RespondedorOCSP r = new RespondedorOCSP(0, ca.privada(), ca.cert, revocados);
		r.iniciar();
		Pruebas.Entidad bueno = usuario("Bueno", X509Extensions.AuthorityInfoAccess, aia(r.getPuerto()));
		Pruebas.Entidad malo = usuario("Malo", X509Extensions.AuthorityInfoAccess, aia(r.getPuerto()));
		revocados.add(malo.cert.getSerialNumber());
		// bueno becomes key entry usuario0 and malo becomes usuario1, both with the key password
		// "clave".
		File usuarios = Pruebas.almacen(tmp.newFile("u.p12"), "PKCS12", "clave", new Pruebas.Entidad[] { bueno, malo }, ca);
		// Service type 1 with no URL, so the responder address comes from each certificate's AIA.
		ini("TIPO_SERVICIO = 1\n");
		FirmaCifraVerificacion f = new FirmaCifraVerificacion();
		f.setAlmacen(usuarios.getPath(), "clave");
		// The CA store and certificate checking are both set before inicializarAlmacenes.
		f.setAlmacenCAS(cas.getPath(), "clave");
		f.setComprobarCertificado(true);
		f.inicializarAlmacenes();
		f.setAlgoritmos("SHA256withRSA", "AES", 128);
		f.inicializarFirmaCifra();
		byte[] datos = "datos".getBytes();
		byte[] firma = f.firmarConContenido(datos, new String[] { "usuario0" }, new String[] { "clave" });
		try {
			assertArrayEquals(datos, f.verificarConContenido(firma));
			// Signing with the revoked key still works, but verifying that signature is refused.
			rechazo(f, f.firmarConContenido(datos, new String[] { "usuario1" }, new String[] { "clave" }), "está revocado");
		} finally {
			r.parar();
		}
		// With the responder stopped, the signature accepted earlier now fails because the status
		// cannot be fetched.
		rechazo(f, firma, "no se ha podido conetar");
		// The configuration now has only a section for another CA, so the check finds no data for
		// this one.
		ini("CN=Otra CA", "");
		rechazo(f, firma, "No existen datos para esa CA");
	}
}
