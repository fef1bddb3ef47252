/*
 * Tests the keystore layer as reached through FirmaCifraVerificacion. They cover opening PKCS#12
 * and JKS stores, and the errors for a wrong password, a missing file or a truncated file. They
 * also cover opening with no store, adding certificates and keys, lookups by alias, DN and
 * certificate, building certificates from files or bytes, and the validity-date check. One CA, one
 * user and a PKCS#12 that holds them are built once per class and shared by every test.
 */
package criptografia.almacen;

import static org.junit.Assert.*;

import criptografia.Pruebas;
import criptografia.Pruebas.Entidad;
import criptografia.exception.CifraFirmaException;
import criptografia.moduloCliente.FirmaCifraVerificacion;
import criptografia.utiles.AliasYDN;

import java.io.File;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;

import org.bouncycastle.asn1.DERGeneralizedTime;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.x509.X509Extensions;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AlmacenTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * CA_DN has no spaces after its commas while USU_DN has them. The assertions on getDN and
	 * getAliasConDn depend on these exact spellings.
	 */
	private static final String CA_DN = "CN=CA Pruebas,O=GVA,C=ES";
	private static final String USU_DN = "CN=Usuario Pruebas, O=GVA, C=ES";
	/** El emisor tal como lo imprime la factoría X.509 del JDK, con ';' por ','. */
	private static final String JDK_CA = "CN=CA Pruebas; O=GVA; C=ES";
	private static Entidad ca, usuario;
	private static File p12;

	@BeforeClass
	public static void preparar() throws Exception {
		ca = Pruebas.ca(CA_DN);
		usuario = Pruebas.usuario(USU_DN, ca, Pruebas.FIRMA_Y_CIFRA);
		// The store has password "clave", the user under alias "usuario0" and the CA as trusted
		// entry "ca0".
		p12 = Pruebas.almacen(tmp.newFile("u.p12"), "PKCS12", "clave", new Entidad[] { usuario }, ca);
	}

	/**
	 * Only sets and opens the store. Algorithms and the signing engine are left uninitialised.
	 */
	private static FirmaCifraVerificacion abrir(String ruta, String clave) throws Exception {
		FirmaCifraVerificacion f = new FirmaCifraVerificacion();
		f.setAlmacen(ruta, clave);
		f.inicializarAlmacenes();
		return f;
	}

	/** Alias "emisor con ';',SERIE en hexadecimal"; el almacén JCEKS lo guarda en minúsculas. */
	private static void aliasEsperado(String emisor, X509Certificate c, String alias) {
		// Example: issuer "CN=CA Pruebas; O=GVA; C=ES" and serial 0x1A2B give "1A2B". The whole
		// alias is then lowercased to "cn=ca pruebas; o=gva; c=es,1a2b".
		String serie = Integer.toHexString(c.getSerialNumber().intValue()).toUpperCase();
		assertEquals((emisor + "," + serie).toLowerCase(), alias);
	}

	@Test
	public void almacenesPkcs12JksYVacio() throws Exception {
		FirmaCifraVerificacion f = abrir(p12.getPath(), "clave");
		assertEquals("PKCS12", f.almacen.getKeyStore().getType());
		// getCertificados returns only the key entry's certificate. consultasDelAlmacen shows that
		// getTodosLosCertificados also includes the CA.
		assertArrayEquals(new X509Certificate[] { usuario.cert }, f.almacen.getCertificados());

		File jks = Pruebas.almacen(tmp.newFile("u.keystore"), "JKS", "otra", new Entidad[] { usuario }, ca);
		f = abrir(jks.getPath(), "otra");
		assertEquals("JKS", f.almacen.getKeyStore().getType());
		// The key is read back with the store password, because Pruebas.almacen protects key
		// entries with it.
		assertEquals(usuario.privada(), f.getClavePrivada("usuario0", "otra"));
		File corto = tmp.newFile("corto.keystore");
		byte[] datos = Files.readAllBytes(jks.toPath());
		// The truncated copy keeps the first half of the JKS bytes.
		Files.write(corto.toPath(), Arrays.copyOf(datos, datos.length / 2));

		// Wrong password for PKCS#12, wrong password for JKS, a file that does not exist, and a
		// truncated file. Each must raise CifraFirmaException with an underlying cause.
		for (String[] mal : new String[][] { { p12.getPath(), "mala" }, { jks.getPath(), "mala" },
				{ new File(tmp.getRoot(), "no.p12").getPath(), "clave" }, { corto.getPath(), "otra" } }) {
			try {
				abrir(mal[0], mal[1]);
				fail(mal[0]);
			} catch (CifraFirmaException e) {
				assertNotNull(e.getCause());
			}
		}

		// A null path and password is not an error: it yields a store with no certificates.
		f = abrir(null, null);
		assertEquals(0, f.almacen.getTodosLosCertificados().length);
	}

	@Test
	public void versionDeMaquinaSinMenor() throws Exception {
		String version = System.getProperty("java.vm.version");
		// A version string without a minor number. System properties are JVM-wide, so the finally
		// block restores the old value before other tests run.
		System.setProperty("java.vm.version", "17+35-LTS-2724");
		try {
			assertEquals(1, abrir(p12.getPath(), "clave").almacen.getCertificados().length);
			assertEquals(0, abrir(null, null).almacen.getTodosLosCertificados().length);
		} finally {
			System.setProperty("java.vm.version", version);
		}
	}

	@Test
	public void contenidoDelAlmacen() throws Exception {
		// Opens with an empty path instead of a store file, so the certificates and key below are
		// added at run time.
		FirmaCifraVerificacion f = abrir("", null);
		Entidad otro = Pruebas.usuario("CN=Otro,O=GVA,C=ES", ca, Pruebas.FIRMA);
		Entidad tercero = Pruebas.usuario("CN=Tercero,O=GVA,C=ES", ca, Pruebas.FIRMA);
		// For the certificate object, the expected issuer is its own getIssuerDN text with ','
		// turned into ';'. For the DER file and the raw bytes below, which the JDK factory parses,
		// it is JDK_CA.
		aliasEsperado(otro.cert.getIssuerDN().getName().replace(',', ';'), otro.cert, f.aniadirCertificado(otro.cert));
		File der = tmp.newFile("tercero.cer");
		Files.write(der.toPath(), tercero.cert.getEncoded());
		aliasEsperado(JDK_CA, tercero.cert, f.aniadirCertificado(der.getPath()));
		Entidad cuarto = Pruebas.usuario("CN=Cuarto,O=GVA,C=ES", ca, Pruebas.FIRMA);
		aliasEsperado(JDK_CA, cuarto.cert, f.aniadirCertificado(cuarto.cert.getEncoded()));
		try {
			// Three bytes do not parse as a certificate, and the error message says so.
			f.aniadirCertificado(new byte[] { 1, 2, 3 });
			fail();
		} catch (CifraFirmaException e) {
			assertTrue(e.getMessage().startsWith("El certificado no es valido"));
		}

		// aniadirKey imports the key entry from the PKCS#12 and returns its alias. A null password
		// is refused with a fixed message.
		assertEquals("usuario0", f.aniadirKey(p12.getPath(), "clave"));
		try {
			f.aniadirKey(p12.getPath(), null);
			fail();
		} catch (CifraFirmaException e) {
			assertEquals("La password está vacia.", e.getMessage());
		}
		// The spaced DN finds the alias of the imported user key.
		assertEquals("usuario0", f.getAliasConDn(USU_DN));
		assertEquals(usuario.privada(), f.getClavePrivada("usuario0", "clave"));
		assertEquals(usuario.claves.getPublic(), f.getClavePublica("usuario0"));
		// tercero was added only as a certificate, yet its public key is reachable through the
		// alias found by its DN.
		assertEquals(tercero.claves.getPublic(), f.getClavePublica(f.getAliasConDn("CN=Tercero, O=GVA, C=ES")));
		f.setAlgoritmos("SHA256withRSA", "AES", 128);
		// inicializarFirmaCifra reports true once the algorithms are set.
		assertTrue(f.inicializarFirmaCifra());
		assertEquals(USU_DN, f.getDN("usuario0"));
		try {
			// The right alias with the wrong key password fails with a message containing "no
			// recuperable".
			f.getClavePrivada("usuario0", "mala");
			fail();
		} catch (CifraFirmaException e) {
			assertTrue(e.getMessage().contains("no recuperable"));
		}
	}

	@Test
	public void consultasDelAlmacen() throws Exception {
		Almacen a = abrir(p12.getPath(), "clave").almacen;
		// Two certificates in total: the user's and the CA's.
		assertEquals(2, a.getTodosLosCertificados().length);
		assertArrayEquals(new X509Certificate[] { ca.cert }, a.getCertificadosCA());
		// The hierarchy for "usuario0" is the user then the CA, the same chain that
		// Pruebas.almacen wrote.
		assertArrayEquals(new X509Certificate[] { usuario.cert, ca.cert }, a.getJerarquiaDeCertificados("usuario0"));
		assertEquals("ca0", a.getAlias(ca.cert));
		// A CA that is not in the store has no alias and gives null, and an unknown DN also gives
		// null.
		assertNull(a.getAlias(Pruebas.ca("CN=Ajena").cert));
		assertEquals(usuario.cert, a.getCertificadoConDN(USU_DN));
		assertNull(a.getCertificadoConDN("CN=Nadie"));
		AliasYDN[] ad = a.getAliasYDNs();
		assertEquals(2, ad.length);
		// Each AliasYDN carries the subject DN of the certificate stored under its alias.
		for (AliasYDN x : ad) {
			assertEquals(a.getCertificado(x.getAlias()).getSubjectDN().getName(), x.getDn());
		}
		assertEquals("SUN", a.getProvider());

		File der = tmp.newFile("ca.cer");
		Files.write(der.toPath(), ca.cert.getEncoded());
		assertEquals(ca.cert, a.generarCertificado(der.getPath()));
		assertEquals(ca.cert, a.generarCertificado(ca.cert.getEncoded()));
		try {
			// For a file that does not exist, the error message includes the file's path.
			a.generarCertificado(new File(tmp.getRoot(), "no.cer").getPath());
			fail();
		} catch (CifraFirmaException e) {
			assertTrue(e.getMessage().contains("no.cer"));
		}
	}

	@Test
	public void fechasCaducadasSeRechazan() throws Exception {
		Almacen a = abrir(p12.getPath(), "clave").almacen;
		long ahora = System.currentTimeMillis();
		// A certificate that is in force passes without an exception.
		a.ComprobarFechasCertificado(usuario.cert);

		KeyPair kp = Pruebas.claves("RSA");
		// Validity runs from ten days ago until one day ago, so the certificate has already
		// expired.
		Entidad caducado = Pruebas.emitir(Pruebas.generador("CN=Caducado", kp, ca, Pruebas.FIRMA,
				new Date(ahora - 10 * Pruebas.DIA), new Date(ahora - Pruebas.DIA)), kp, ca);
		comprobarRechazo(a, caducado.cert, "Ha expirado el certificado");

		// Certificado en vigor cuya clave de firma (PrivateKeyUsagePeriod, notAfter) ha caducado.
		X509V3CertificateGenerator g = Pruebas.generador("CN=Clave caducada", kp, ca, Pruebas.FIRMA);
		// PrivateKeyUsagePeriod with only notAfter, as implicit tag [1], set to one day ago. The
		// certificate itself stays valid.
		g.addExtension(X509Extensions.PrivateKeyUsagePeriod, false,
				new DERSequence(new DERTaggedObject(false, 1, new DERGeneralizedTime(new Date(ahora - Pruebas.DIA)))));
		comprobarRechazo(a, Pruebas.emitir(g, kp, ca).cert, "Ha expirado la clave de firma");

		// Con el almacén vacío no se comprueba nada.
		abrir(null, null).almacen.ComprobarFechasCertificado(caducado.cert);
	}

	/**
	 * Passes only if the check throws CifraFirmaException and the message starts with mensaje. The
	 * message is also shown if the assertion fails.
	 */
	private static void comprobarRechazo(Almacen a, X509Certificate c, String mensaje) {
		try {
			a.ComprobarFechasCertificado(c);
			fail(mensaje);
		} catch (CifraFirmaException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith(mensaje));
		}
	}
}
