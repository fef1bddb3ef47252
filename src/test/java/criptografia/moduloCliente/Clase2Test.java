/*
 * Exercises the class-2 PKCS#7 operations of FirmaCifraVerificacion against PKCS#12 stores written
 * to a temporary folder: enveloping, signing with and without content, sign-and-encrypt, purpose
 * and chain checks, and key lookups. The CA and the five users are built once in claves and shared
 * by every test. Each test writes only the stores it needs with almacen, where an entity's alias
 * follows its position in the array passed (usuario0 is the first). abrir configures an instance
 * in a fixed order: stores, check flags, inicializarAlmacenes, setAlgoritmos, then
 * inicializarFirmaCifra. Tampering tests find a DER field in the encoding, flip one bit and expect
 * rechaza to see the matching error.
 */
package criptografia.moduloCliente;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.security.KeyPair;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.List;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.EnvelopedData;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import criptografia.Pruebas;
import criptografia.Pruebas.Entidad;
import criptografia.exception.CifraFirmaException;
import criptografia.firmaycifra.FirmaYCifraClase2SUN_IBM_CSP;
import criptografia.utiles.CertYFecha;

/** Operaciones PKCS#7 de clase 2 de FirmaCifraVerificacion sobre almacenes PKCS#12 hechos al vuelo. */
public class Clase2Test {

	/**
	 * Serves both as the password of every generated store and as the password of each private key
	 * in it.
	 */
	private static final String CLAVE = "secreta";
	private static final byte[] DATOS = "Documento de prueba de clase 2".getBytes();
	/**
	 * Each pair is a symmetric algorithm and its key size in bits, handed to setAlgoritmos; the
	 * encryption loops run once per pair.
	 */
	private static final String[][] CIFRAS = { { "DESede", "168" }, { "AES", "128" }, { "AES", "192" },
			{ "AES", "256" }, { "RC2", "128" } };

	/** usuario0, usuario1: firma; usuario2: firma y cifra; usuario3: DSA; usuario4: de otra CA. */
	private static Entidad ca;
	private static Entidad[] usuarios;

	/**
	 * JUnit gives each test a fresh folder and deletes it afterwards, so store files never leak
	 * from one test into another.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Runs once before all tests, so every test signs and encrypts with the same certificates that
	 * the assertions compare against.
	 */
	@BeforeClass
	public static void claves() throws Exception {
		ca = Pruebas.ca("CN=CA Pruebas, O=Pruebas, C=ES");
		// The DSA user is assembled by hand from generador and emitir with this pair; the last
		// user is issued by a separate CA, so chain checks against ca fail for it.
		KeyPair dsa = Pruebas.claves("DSA");
		usuarios = new Entidad[] { Pruebas.usuario("CN=Usuario Cero, O=Pruebas, C=ES", ca, Pruebas.FIRMA),
				Pruebas.usuario("CN=Usuario Uno, O=Pruebas, C=ES", ca, Pruebas.FIRMA),
				Pruebas.usuario("CN=Usuario Dos, O=Pruebas, C=ES", ca, Pruebas.FIRMA_Y_CIFRA),
				Pruebas.emitir(Pruebas.generador("CN=Usuario DSA, C=ES", dsa, ca, Pruebas.FIRMA), dsa, ca),
				Pruebas.usuario("CN=Usuario Ajeno, C=ES", Pruebas.ca("CN=Otra CA, C=ES"), Pruebas.FIRMA) };
	}

	/**
	 * Each call writes a new file; in it quienes[0] becomes usuario0, quienes[1] usuario1, and so
	 * on.
	 */
	private File almacen(Entidad... quienes) throws Exception {
		return Pruebas.almacen(tmp.newFile(), "PKCS12", CLAVE, quienes);
	}

	/**
	 * Both init calls must return true or the test fails right here. When cifra is empty the
	 * defaults are DESede with 168 bits; for example abrir(f, "AES", "128") calls
	 * setAlgoritmos("SHA1withRSA", "AES", 128).
	 */
	private FirmaCifraVerificacion abrir(File p12, File cas, boolean proposito, boolean certificado, String... cifra)
			throws Exception {
		FirmaCifraVerificacion f = new FirmaCifraVerificacion();
		f.setAlmacen(p12.getPath(), CLAVE);
		if (cas != null) {
			f.setAlmacenCAS(cas.getPath(), CLAVE);
		}
		f.setComprobarProposito(proposito);
		f.setComprobarCertificado(certificado);
		assertTrue(f.inicializarAlmacenes());
		f.setAlgoritmos("SHA1withRSA", cifra.length > 0 ? cifra[0] : "DESede",
				cifra.length > 0 ? Integer.parseInt(cifra[1]) : 168);
		assertTrue(f.inicializarFirmaCifra());
		return f;
	}

	/**
	 * No CA store, and both purpose and certificate checks are off.
	 */
	private FirmaCifraVerificacion abrir(File p12, String... cifra) throws Exception {
		return abrir(p12, null, false, false, cifra);
	}

	/**
	 * Passes only if run throws CifraFirmaException with texto in its message; a normal return
	 * reaches fail, and any other exception propagates and fails the test.
	 */
	private static void rechaza(String texto, Ejecutable e) throws Exception {
		try {
			e.run();
			fail("Se esperaba CifraFirmaException: " + texto);
		} catch (CifraFirmaException ex) {
			assertTrue(ex.getMessage(), ex.getMessage().contains(texto));
		}
	}

	/**
	 * Like Runnable, but its run may throw checked exceptions, so the lambdas can call methods
	 * that declare Exception.
	 */
	private interface Ejecutable {
		void run() throws Exception;
	}

	@Test
	public void cifrarParaDosYDescifrarCadaUno() throws Exception {
		File todos = almacen(usuarios);
		// In each single-entity store the only key is under alias usuario0, whichever user it
		// belongs to.
		File cero = almacen(usuarios[0]);
		File uno = almacen(usuarios[1]);
		File dos = almacen(usuarios[2]);
		// Como en un programa que no ha registrado BouncyCastle.
		Security.removeProvider("BC");
		for (String[] cifra : CIFRAS) {
			byte[] cifrado = abrir(todos, cifra).cifrar(DATOS, new String[] { "usuario0", "usuario1" });
			assertArrayEquals(DATOS, abrir(cero, cifra).descifrar(cifrado, "usuario0", CLAVE));
			// uno holds usuarios[1] under alias usuario0, so this decrypts as the second
			// recipient.
			assertArrayEquals(DATOS, abrir(uno, cifra).descifrar(cifrado, "usuario0", CLAVE));
			// dos holds usuarios[2], which is not a recipient, so even under the alias usuario0
			// there is no matching recipient entry.
			rechaza("no se encuentra en la lista de destinatarios",
					() -> abrir(dos, cifra).descifrar(cifrado, "usuario0", CLAVE));
		}
		// Contenido cifrado alterado (DESede): el último byte del penúltimo bloque cambia el relleno.
		byte[] alterado = abrir(todos).cifrar(DATOS, new String[] { "usuario0" });
		// Goes from ContentInfo to EnvelopedData to the encrypted-content octets, so that the
		// ciphertext can be located inside the full encoding.
		byte[] cifrados = EnvelopedData.getInstance(ContentInfo.getInstance(
				new ASN1InputStream(alterado).readObject()).getContent()).getEncryptedContentInfo()
				.getEncryptedContent().getOctets();
		// ISO-8859-1 maps each byte to exactly one char, so indexOf gives the byte offset of the
		// ciphertext. With 8-byte DESede blocks the last block starts at length-8, so length-9 is
		// the final byte of the block before it.
		alterado[new String(alterado, "ISO-8859-1").indexOf(new String(cifrados, "ISO-8859-1"))
				+ cifrados.length - 9] ^= 1;
		rechaza("Error al descifrar", () -> abrir(cero).descifrar(alterado, "usuario0", CLAVE));
	}

	@Test
	public void firmarConContenidoPorDosYVerificar() throws Exception {
		FirmaCifraVerificacion f = abrir(almacen(usuarios));
		byte[] firmado = f.firmarConContenido(DATOS, new String[] { "usuario0", "usuario1" },
				new String[] { CLAVE, CLAVE });
		assertArrayEquals(DATOS, f.verificarConContenido(firmado));
		// The signer list and dates are those of the last verification made on f.
		List<Certificate> firmantes = Arrays.asList(f.getCertificadosFirmante());
		assertEquals(2, firmantes.size());
		assertTrue(firmantes.contains(usuarios[0].cert) && firmantes.contains(usuarios[1].cert));
		CertYFecha[] fechas = f.getCertYFecha();
		assertEquals(2, fechas.length);
		for (CertYFecha cf : fechas) {
			assertTrue(firmantes.contains(cf.getCertificado()));
			// The signing time must lie within 600000 ms (ten minutes) of the current clock.
			assertTrue(Math.abs(cf.getFecha().getTime() - System.currentTimeMillis()) < 600000);
		}
		// Contenido alterado: ninguna de las dos firmas lo cubre.
		byte[] alterado = firmado.clone();
		// The plaintext appears verbatim as the encapsulated content; this flips one bit of its
		// first byte.
		int i = new String(alterado, "ISO-8859-1").indexOf(new String(DATOS, "ISO-8859-1"));
		alterado[i] ^= 1;
		rechaza("modificado", () -> f.verificarConContenido(alterado));
	}

	@Test
	public void firmarSinContenidoYVerificar() throws Exception {
		FirmaCifraVerificacion f = abrir(almacen(usuarios));
		byte[] firma = f.firmarSinContenido(DATOS, new String[] { "usuario0" }, new String[] { CLAVE });
		assertArrayEquals(DATOS, f.verificarSinContenido(firma, DATOS));
		assertEquals(usuarios[0].cert, f.getCertificadosFirmante()[0]);
		rechaza("modificado", () -> f.verificarSinContenido(firma, "Otro documento".getBytes()));
	}

	@Test
	public void firmaYCifraYVerificar() throws Exception {
		File todos = almacen(usuarios);
		File uno = almacen(usuarios[1]);
		for (String[] cifra : CIFRAS) {
			byte[] sobre = abrir(todos, cifra).firmaYCifra(DATOS, new String[] { "usuario0" },
					new String[] { CLAVE }, new String[] { "usuario1" });
			FirmaCifraVerificacion f = abrir(uno, cifra);
			assertArrayEquals(DATOS, f.verificarFirmaYCifra(sobre, CLAVE));
			assertEquals(usuarios[0].cert, f.getCertificadosFirmante()[0]);
			assertNotNull(f.getCertYFecha()[0].getFecha());
		}
		byte[] sobre = abrir(todos).firmaYCifra(DATOS, new String[] { "usuario0" }, new String[] { CLAVE },
				new String[] { "usuario1", "usuario2" });
		// The content is read as a raw sequence: index 2 is the digest-algorithm set, and the last
		// element is the set of signer infos.
		ASN1Sequence s = ASN1Sequence.getInstance(ContentInfo.getInstance(ASN1Object.fromByteArray(sobre)).getContent());
		// Un solo algoritmo de resumen, el SHA-1 de SHA1withRSA, aunque haya dos destinatarios.
		ASN1Set resumenes = ASN1Set.getInstance(s.getObjectAt(2));
		assertEquals(1, resumenes.size());
		assertEquals("1.3.14.3.2.26", AlgorithmIdentifier.getInstance(resumenes.getObjectAt(0)).getObjectId().getId());
		// Con la cadena de la CA incluida hay más certificados que firmantes.
		FirmaCifraVerificacion f = abrir(uno);
		// conCertificados puts the signer's and the CA's certificates in place of the envelope's
		// own.
		assertArrayEquals(DATOS, f.verificarFirmaYCifra(conCertificados(sobre, usuarios[0].cert, ca.cert), CLAVE));
		// Only the certificate that matches a signer is reported; the extra CA certificate is left
		// out.
		assertEquals(Arrays.asList(usuarios[0].cert), Arrays.asList(f.getCertificadosFirmante()));
		// Sin certificados no hay firmante que valga.
		rechaza("inválido", () -> abrir(uno).verificarFirmaYCifra(conCertificados(sobre), CLAVE));
		// Firma alterada: no cubre el contenido descifrado.
		byte[] firma = SignerInfo.getInstance(ASN1Set.getInstance(s.getObjectAt(s.size() - 1)).getObjectAt(0))
				.getEncryptedDigest().getOctets();
		byte[] alterado = sobre.clone();
		// The signature value is located by the same ISO-8859-1 search, and the byte ten positions
		// in is flipped.
		alterado[new String(sobre, "ISO-8859-1").indexOf(new String(firma, "ISO-8859-1")) + 10] ^= 1;
		rechaza("modificado", () -> abrir(uno).verificarFirmaYCifra(alterado, CLAVE));
	}

	/** El sobre firmado y cifrado con otros certificados incluidos en lugar de los suyos. */
	private static byte[] conCertificados(byte[] sobre, Certificate... certificados) throws Exception {
		ContentInfo ci = ContentInfo.getInstance(ASN1Object.fromByteArray(sobre));
		ASN1Sequence s = ASN1Sequence.getInstance(ci.getContent());
		ASN1EncodableVector v = new ASN1EncodableVector();
		// Copies every untagged element in order and drops tagged ones such as the original
		// certificate set. Right after index 3, the encrypted-content element, it inserts the new
		// set, but only when certificados is not empty.
		for (int i = 0; i < s.size(); i++) {
			if (!(s.getObjectAt(i) instanceof ASN1TaggedObject)) {
				v.add(s.getObjectAt(i));
			}
			if (i == 3 && certificados.length > 0) {
				ASN1EncodableVector c = new ASN1EncodableVector();
				for (Certificate cert : certificados) {
					c.add(ASN1Object.fromByteArray(cert.getEncoded()));
				}
				// Implicit tag [0] (explicit=false) wraps the new certificate set.
				v.add(new DERTaggedObject(false, 0, new DERSet(c)));
			}
		}
		// Rewraps the rebuilt sequence under the original content type.
		return new ContentInfo(ci.getContentType(), new DERSequence(v)).getEncoded();
	}

	@Test
	public void propositoYAlgoritmoDeLaClave() throws Exception {
		File todos = almacen(usuarios);
		FirmaCifraVerificacion f = abrir(todos);
		// Returns normally for a signing-only certificate.
		f.verificaProposito("usuario0");
		// The test expects a message mentioning key encipherment for usuario2.
		rechaza("Cifrado de clave", () -> f.verificaProposito("usuario2"));
		// p has the purpose check on, so firmarConContenido applies the same rule as
		// verificaProposito.
		FirmaCifraVerificacion p = abrir(todos, null, true, false);
		assertNotNull(p.firmarConContenido(DATOS, new String[] { "usuario0" }, new String[] { CLAVE }));
		rechaza("Cifrado de clave",
				() -> p.firmarConContenido(DATOS, new String[] { "usuario2" }, new String[] { CLAVE }));
		// usuario3 holds a DSA key, which is rejected under SHA1withRSA even with purpose checks
		// off.
		rechaza("no es compatible",
				() -> f.firmarConContenido(DATOS, new String[] { "usuario3" }, new String[] { CLAVE }));
	}

	@Test
	public void comprobarCertificadoContraLasCAs() throws Exception {
		File todos = almacen(usuarios);
		// The CA store holds only ca as a trust anchor and has no key entries.
		File cas = Pruebas.almacen(tmp.newFile(), "PKCS12", CLAVE, new Entidad[0], ca);
		FirmaCifraVerificacion firmante = abrir(todos);
		// Only f checks certificates; firmante has no checks, so it can sign with usuario4's key
		// from the other CA.
		FirmaCifraVerificacion f = abrir(todos, cas, false, true);
		byte[] propio = firmante.firmarConContenido(DATOS, new String[] { "usuario0" }, new String[] { CLAVE });
		byte[] ajeno = firmante.firmarConContenido(DATOS, new String[] { "usuario4" }, new String[] { CLAVE });
		assertArrayEquals(DATOS, f.verificarConContenido(propio));
		rechaza("raices de confianza", () -> f.verificarConContenido(ajeno));
		// Checks the chain directly, without a signature.
		assertTrue(f.validaCertificados(new Certificate[] { usuarios[1].cert }));
		rechaza("raices de confianza", () -> f.validaCertificados(new Certificate[] { usuarios[4].cert }));
	}

	@Test
	public void clavesDnAliasYPKCS1() throws Exception {
		FirmaCifraVerificacion f = abrir(almacen(usuarios));
		String dn = "CN=Usuario Uno, O=Pruebas, C=ES";
		assertEquals(dn, f.getDN("usuario1"));
		assertEquals("usuario1", f.getAliasConDn(dn));
		// A DN that is not in the store gives null, not an exception.
		assertNull(f.getAliasConDn("CN=Nadie"));
		assertEquals(usuarios[1].cert.getPublicKey(), f.getClavePublica("usuario1"));
		// Compares encodings of the stored key and the generated one.
		assertArrayEquals(usuarios[1].privada().getEncoded(), f.getClavePrivada("usuario1", CLAVE).getEncoded());
		// Built directly on the instance's almacen field to reach raw PKCS#1 RSA; the algorithm
		// arguments match abrir's defaults.
		FirmaYCifraClase2SUN_IBM_CSP rsa = new FirmaYCifraClase2SUN_IBM_CSP(f.almacen, null, "SHA1withRSA",
				"DESede", 168, false);
		byte[] cifrado = rsa.cifrarPKCS1(DATOS, usuarios[1].cert.getPublicKey());
		assertArrayEquals(DATOS, rsa.descifrarPKCS1(cifrado, usuarios[1].privada()));
	}
}
