/*
 * Exercises FirmaCifraVerificacion in profile mode. Its constructor takes an INI path and an
 * online flag, and the store is a PKCS#12 with the aliases "firma", "cifrado" and "ca". One CA and
 * profile A are built once per class, and abrir reopens a profile with SHA1 and DESede at 168
 * bits. The tests cover PKCS#7 signing with and without content, encryption, sign-and-encrypt
 * between two profiles, export to PKCS#12, file encoding with FirmaYCifraClase1y2Entrust, and XML
 * signatures. In this mode, null aliases and passwords select the profile's own keys.
 */
package criptografia.moduloCliente;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.SignerInformation;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

import com.entrust.toolkit.User;

import criptografia.Pruebas;
import criptografia.Pruebas.Entidad;
import criptografia.exception.CifraFirmaException;
import criptografia.firmaycifra.FirmaXMLClase2SUN_IBM_CSP;
import criptografia.firmaycifra.FirmaYCifraClase1y2Entrust;

/** Clase 1: perfiles (.epf) y tarjeta, sus operaciones PKCS#7 y la exportación a PKCS#12. */
public class Clase1Test {

	@ClassRule
	public static TemporaryFolder carpeta = new TemporaryFolder();

	static final String CLAVE = "clave1";
	/**
	 * The CN contains an escaped comma. getDatos is expected to return the serial number, the
	 * given name and only the part of the CN before that comma.
	 */
	static final String DN = "SERIALNUMBER=12345678Z, GIVENNAME=ANA, CN=PEREZ RUIZ\\, ANA, C=ES";
	static final byte[] DATOS = "hola clase 1".getBytes();
	static Entidad ca;
	static Entidad[] a;
	static File epfA, ini;

	@BeforeClass
	public static void preparar() throws Exception {
		ca = Pruebas.ca("CN=CA Clase 1, C=ES");
		epfA = carpeta.newFile("a.epf");
		a = perfil(epfA, DN, 365);
		// An empty INI file, which is enough for both offline and online opens. A missing INI file
		// makes an online open fail.
		ini = carpeta.newFile("entrust.ini");
	}

	/** Perfil: PKCS#12 con "firma", "cifrado" y "ca"; el certificado de firma vence dentro de 'dias' días. */
	static Entidad[] perfil(File f, String dn, int dias) throws Exception {
		// By default the signing certificate has been in force since 400 days ago.
		return perfil(f, dn, -400, dias);
	}

	/** Perfil cuyo certificado de firma entra en vigor dentro de 'desde' días. */
	static Entidad[] perfil(File f, String dn, int desde, int dias) throws Exception {
		KeyPair kp = Pruebas.claves("RSA");
		long ahora = System.currentTimeMillis();
		// Both limits are in days from now. Example: desde -400 and dias 365 give validity from
		// 400 days ago to a year ahead. dias -1 gives an expired certificate and desde 1 gives one
		// not yet in force. The int times long DIA product is computed as a long.
		Entidad firma = Pruebas.emitir(Pruebas.generador(dn, kp, ca, Pruebas.FIRMA, new Date(ahora + desde * Pruebas.DIA),
				new Date(ahora + dias * Pruebas.DIA)), kp, ca);
		// The encryption key is a separate pair with keyEncipherment only and the default
		// validity.
		Entidad cifra = Pruebas.usuario(dn, ca, KeyUsage.keyEncipherment);
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(null, null);
		// Both keys use CLAVE, the same password as the store.
		ks.setKeyEntry("firma", firma.privada(), CLAVE.toCharArray(), new Certificate[] { firma.cert, ca.cert });
		ks.setKeyEntry("cifrado", cifra.privada(), CLAVE.toCharArray(), new Certificate[] { cifra.cert, ca.cert });
		ks.setCertificateEntry("ca", ca.cert);
		try (OutputStream o = new FileOutputStream(f)) {
			ks.store(o, CLAVE.toCharArray());
		}
		// Index 0 is the signing entity and index 1 the encryption entity, which the tests use as
		// a[0] and a[1].
		return new Entidad[] { firma, cifra };
	}

	static FirmaCifraVerificacion abrir(String ini, boolean online, File f, String clave, boolean tarjeta) throws Exception {
		// The order of calls: card flag, store, store initialisation, algorithms, and then the
		// signing engine.
		FirmaCifraVerificacion fcv = new FirmaCifraVerificacion(ini, online);
		fcv.setTarjeta(tarjeta);
		fcv.setAlmacen(f.getPath(), clave);
		fcv.inicializarAlmacenes();
		fcv.setAlgoritmos("SHA1", "DESede", 168);
		fcv.inicializarFirmaCifra();
		return fcv;
	}

	static FirmaCifraVerificacion abrir(File f) throws Exception {
		return abrir(ini.getPath(), false, f, CLAVE, false);
	}

	/**
	 * Returns null when opening succeeds and the exception message when any exception is raised.
	 */
	static String error(String ini, boolean online, File f, String clave, boolean tarjeta) {
		try {
			abrir(ini, online, f, clave, tarjeta);
			return null;
		} catch (Exception e) {
			return e.getMessage();
		}
	}

	@Test
	public void operacionesConPerfil() throws Exception {
		FirmaCifraVerificacion fcv = abrir(epfA);
		assertFalse(fcv.almacenEntrust.getUser().isOnline());
		// Null recipients and null credentials round-trip through the profile's own encryption
		// key.
		assertArrayEquals(DATOS, fcv.descifrar(fcv.cifrar(DATOS, null), null, null));

		byte[] firmado = fcv.firmarConContenido(DATOS, null, null);
		assertArrayEquals(DATOS, fcv.verificarConContenido(firmado));
		assertEquals(a[0].cert, fcv.getCertificadosFirmante()[0]);
		// ISO-8859-1 maps each byte to one char, so the index of "hola" is its byte offset.
		// Flipping the low bit of that byte must break verification.
		firmado[new String(firmado, StandardCharsets.ISO_8859_1).indexOf("hola")] ^= 1;
		try {
			fcv.verificarConContenido(firmado);
			fail("firma alterada aceptada");
		} catch (CifraFirmaException e) {
		}

		byte[] enClaro = fcv.firmarSinContenido(DATOS, null, null);
		// The output of firmarSinContenido still contains the data as readable text, and verifying
		// it against DATOS returns DATOS.
		assertTrue(new String(enClaro, StandardCharsets.ISO_8859_1).contains("hola clase 1"));
		assertArrayEquals(DATOS, fcv.verificarSinContenido(enClaro, DATOS));

		// A null alias gives the signing private key but the encryption public key. The DN comes
		// from the signing certificate in RFC 2253 form.
		assertEquals(a[0].privada(), fcv.getClavePrivada(null, null));
		assertEquals(a[1].cert.getPublicKey(), fcv.getClavePublica(null));
		assertEquals(a[0].cert.getSubjectX500Principal().getName(), fcv.getDN(null));
		assertArrayEquals(new String[] { "12345678Z", "ANA", "PEREZ RUIZ" }, fcv.getDatos(null));
	}

	@Test
	public void inicioEnLineaTarjetaYErrores() throws Exception {
		assertTrue(abrir(ini.getPath(), true, epfA, CLAVE, false).almacenEntrust.getUser().isOnline());
		// An online open with a missing INI file fails with a message that starts with the text
		// shown.
		assertTrue(error(new File(carpeta.getRoot(), "no.ini").getPath(), true, epfA, CLAVE, false)
				.startsWith("No se encuentra en fichero"));

		File tarjeta = carpeta.newFile("tarjeta.p12");
		// A copy of the profile opened with the card flag set exposes a PKCS#11 handle and can
		// still sign and verify.
		Files.copy(epfA.toPath(), tarjeta.toPath(), StandardCopyOption.REPLACE_EXISTING);
		FirmaCifraVerificacion t = abrir(ini.getPath(), false, tarjeta, CLAVE, true);
		assertNotNull(t.almacenEntrust.getPKCS11());
		assertArrayEquals(DATOS, t.verificarConContenido(t.firmarConContenido(DATOS, null, null)));

		String mala = "Contraseña para acceder al certificado erronea.";
		assertEquals(mala, error(ini.getPath(), false, epfA, "mala", false));
		assertEquals(mala, error(ini.getPath(), false, tarjeta, "mala", true));
		File caducado = carpeta.newFile("caducado.epf");
		// A signing certificate that expired a day ago is refused when the profile is opened, with
		// a message asking for renewal.
		perfil(caducado, DN, -1);
		assertEquals("Ha expirado el certificado de firma. Renueve el certificado.",
				error(ini.getPath(), false, caducado, CLAVE, false));
	}

	@Test
	public void firmaYCifraEntreDosPerfiles() throws Exception {
		File epfB = carpeta.newFile("b.epf");
		perfil(epfB, "CN=B, C=ES", 365);
		FirmaCifraVerificacion fa = abrir(epfA), fb = abrir(epfB);
		// Adds B's encryption certificate to A's store and uses the returned alias as the only
		// recipient.
		String alias = fa.aniadirCertificado(fb.almacenEntrust.getUser().getEncryptionCertificate());
		byte[] sobre = fa.firmaYCifra(DATOS, null, null, new String[] { alias });
		assertArrayEquals(DATOS, fb.verificarFirmaYCifra(sobre, null));
		assertEquals(a[0].cert, fb.getCertificadosFirmante()[0]);
		try {
			// A is the signer but not a recipient, so it cannot open the envelope.
			fa.verificarFirmaYCifra(sobre, null);
			fail("descifrado por quien no es destinatario");
		} catch (CifraFirmaException e) {
		}
	}

	@Test
	public void exportarEPF() throws Exception {
		FirmaCifraVerificacion fcv = abrir(epfA);
		// Option 0 exports the signing key, 1 the encryption key and 2 both. Aliases are sorted
		// before they are compared.
		String[][] esperado = { { "firma" }, { "cifrado" }, { "cifrado", "firma" } };
		for (int op = 0; op < 3; op++) {
			File p12 = new File(carpeta.getRoot(), "exportado" + op + ".p12");
			fcv.exportarEPF(p12.getPath(), op);
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(p12)) {
				ks.load(in, CLAVE.toCharArray());
			}
			List<String> alias = Collections.list(ks.aliases());
			Collections.sort(alias);
			assertEquals(Arrays.asList(esperado[op]), alias);
			for (String al : alias) {
				// Each exported key, protected with CLAVE, must match the profile's own private
				// key for that alias.
				assertEquals(a[al.equals("firma") ? 0 : 1].privada(), ks.getKey(al, CLAVE.toCharArray()));
			}
		}
		String otro = new File(carpeta.getRoot(), "otro.p12").getPath();
		try {
			// 3 is outside the options 0 to 2 and is refused.
			fcv.exportarEPF(otro, 3);
			fail("opción no válida aceptada");
		} catch (CifraFirmaException e) {
			assertEquals("La opción del tipo Exportación de certificados elegida no es válida.", e.getMessage());
		}
		try {
			// The no-argument constructor gives a class 2 instance, which cannot export.
			new FirmaCifraVerificacion().exportarEPF(otro, 0);
			fail("clase 2 exportada");
		} catch (CifraFirmaException e) {
			assertEquals("Error, no se puede exportar un certificado de clase 2 a P12", e.getMessage());
		}
	}

	@Test
	public void codificaYDecodificaFicherosConLosAlgoritmosElegidos() throws Exception {
		User u = abrir(epfA).almacenEntrust.getUser();
		// The arguments are digest, cipher, key length as a string, and a flag.
		FirmaYCifraClase1y2Entrust f = new FirmaYCifraClase1y2Entrust("SHA1", "DESede", "168", false);
		File claro = carpeta.newFile("claro.txt"), firmado = carpeta.newFile("firmado.p7"), salida = carpeta.newFile("salida.txt");
		Files.write(claro.toPath(), DATOS);
		// Mode "F" signs the file and "C" only encrypts it to the given certificates. The signed
		// file carries the signing certificate and the CA certificate.
		f.codifica(u, claro.getPath(), firmado.getPath(), "F", null);
		f.decodifica(u, firmado.getPath(), salida.getPath());
		assertArrayEquals(DATOS, Files.readAllBytes(salida.toPath()));
		List<Certificate> incluidos = Arrays.asList(f.certificadosIncluidos());
		assertTrue(incluidos.size() == 2 && incluidos.contains(a[0].cert) && incluidos.contains(ca.cert));
		// Tras un fichero solo cifrado ya no quedan los firmantes del anterior.
		f.codifica(u, claro.getPath(), firmado.getPath(), "C", new X509Certificate[] { a[1].cert });
		f.decodifica(u, firmado.getPath(), salida.getPath());
		try {
			// After decoding the encrypt-only file, asking for signer certificates throws.
			f.certificadosFirma();
			fail("firmantes de otro fichero");
		} catch (CifraFirmaException e) {
		}

		// firma y cifra: el cifrado (AES-256) y el resumen (MD5) elegidos llegan al PKCS#7
		FirmaYCifraClase1y2Entrust g = new FirmaYCifraClase1y2Entrust("MD5", "AES", "256", false);
		CMSEnvelopedData sobre = new CMSEnvelopedData(g.codifica(u, DATOS, "FYC", new X509Certificate[] { a[1].cert }));
		assertEquals("2.16.840.1.101.3.4.1.42", sobre.getEncryptionAlgOID());
		RecipientInformation r = (RecipientInformation) sobre.getRecipientInfos().getRecipients().iterator().next();
		// Opening the recipient content with a[1]'s private key yields the inner signed data.
		CMSSignedData firma = new CMSSignedData(r.getContent(a[1].privada(), "BC"));
		assertEquals("1.2.840.113549.2.5", ((SignerInformation) firma.getSignerInfos().getSigners().iterator().next()).getDigestAlgOID());
		assertArrayEquals(DATOS, g.decodifica(u, sobre.getEncoded()));

		// Un destinatario caducado se rechaza y no recibe la clave.
		KeyPair kp = Pruebas.claves("RSA");
		long ahora = System.currentTimeMillis();
		X509Certificate caducado = Pruebas.emitir(Pruebas.generador("CN=Caducado, C=ES", kp, ca, KeyUsage.keyEncipherment,
				new Date(ahora - 30 * Pruebas.DIA), new Date(ahora - Pruebas.DIA)), kp, ca).cert;
		// Two recipients are given, but only the one still in force gets a recipient info.
		sobre = new CMSEnvelopedData(g.codifica(u, DATOS, "C", new X509Certificate[] { a[1].cert, caducado }));
		assertEquals(1, sobre.getRecipientInfos().size());
	}

	@Test
	public void firmaEnClaroYXMLConElPerfil() throws Exception {
		// An XML signer over the profile store opened by abrir, with null as its second argument.
		FirmaXMLClase2SUN_IBM_CSP xml = new FirmaXMLClase2SUN_IBM_CSP(abrir(epfA).almacenEntrust, null);
		assertTrue(xml.verificar(xml.firmarEnveloped(null, null, documento(), "")));
		assertEquals(a[0].cert, xml.getCertificadosVerificacion()[0]);

		// Certificado de firma que aún no ha entrado en vigor: su firma no se da por buena.
		File futuro = carpeta.newFile("futuro.epf");
		// The signing certificate starts tomorrow and runs for a year.
		perfil(futuro, "CN=Futuro, C=ES", 1, 365);
		FirmaCifraVerificacion f = abrir(futuro);
		// Signing succeeds, but verification must reject the certificate that is not yet valid.
		byte[] enClaro = f.firmarSinContenido(DATOS, null, null);
		try {
			f.verificarSinContenido(enClaro, DATOS);
			fail("firma en claro con un certificado aún no válido");
		} catch (CifraFirmaException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("no ha entrado en vigor"));
		}
		FirmaXMLClase2SUN_IBM_CSP xmlFuturo = new FirmaXMLClase2SUN_IBM_CSP(f.almacenEntrust, null);
		// An enveloping XML signature made with the future profile, checked with the signer for
		// profile A, must be rejected for the same reason.
		Document d = xmlFuturo.firmarEnveloping(null, null, documento(), "");
		try {
			xml.verificar(d);
			fail("firma XML con un certificado aún no válido");
		} catch (CifraFirmaException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("no ha entrado en vigor"));
		}
	}

	private static Document documento() throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Namespace-aware parsing, which the DOM-based XML signature APIs need.
		dbf.setNamespaceAware(true);
		return dbf.newDocumentBuilder().parse(new ByteArrayInputStream("<pedido><importe>10</importe></pedido>".getBytes()));
	}
}
