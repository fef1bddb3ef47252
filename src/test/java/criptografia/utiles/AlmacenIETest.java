/*
 * Tests the Windows-store mode of FirmaCifraVerificacion (setInternetExplorer(true)), where that
 * store is a PKCS#12 file named by the system properties criptografia.almacenIE and
 * criptografia.almacenIE.clave. almacenIE writes the file with one user and the CA and sets both
 * properties; limpiar clears them after each test so no later test inherits them. The tests cover
 * key lookup without a password, adding certificates, signing, card-mode RSA encryption and error
 * paths.
 */
package criptografia.utiles;

import static org.junit.Assert.*;

import java.io.File;
import java.security.cert.X509Certificate;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import criptografia.Pruebas;
import criptografia.Pruebas.Entidad;
import criptografia.almacen.Almacen;
import criptografia.exception.CifraFirmaException;
import criptografia.firmaycifra.FirmaYCifraClase2SUN_IBM_CSP;
import criptografia.moduloCliente.FirmaCifraVerificacion;

/** Almacén de Windows (setInternetExplorer(true)) sobre un PKCS#12 nombrado por criptografia.almacenIE. */
public class AlmacenIETest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Entidad ca, usu;

	private void almacenIE(String clave) throws Exception {
		ca = Pruebas.ca("CN=CA IE,O=Pruebas,C=ES");
		// The CN contains an escaped comma, which getDN later renders quoted.
		usu = Pruebas.usuario("SERIALNUMBER=12345678Z,GIVENNAME=ANA,CN=PEREZ RUIZ\\, ANA,O=Pruebas,C=ES", ca, Pruebas.FIRMA_Y_CIFRA);
		File f = Pruebas.almacen(tmp.newFile("ie.p12"), "PKCS12", "clave", new Entidad[] { usu }, ca);
		System.setProperty("criptografia.almacenIE", f.getPath());
		// The file is always written with "clave", so any other value here makes opening it fail.
		System.setProperty("criptografia.almacenIE.clave", clave);
	}

	@After
	public void limpiar() {
		System.clearProperty("criptografia.almacenIE");
		System.clearProperty("criptografia.almacenIE.clave");
	}

	private FirmaCifraVerificacion abrir(boolean tarjeta) throws Exception {
		FirmaCifraVerificacion fcv = new FirmaCifraVerificacion();
		fcv.setInternetExplorer(true);
		fcv.setTarjeta(tarjeta);
		assertTrue(fcv.inicializarAlmacenes());
		return fcv;
	}

	@Test
	public void almacenIE() throws Exception {
		almacenIE("clave");
		FirmaCifraVerificacion fcv = abrir(false);
		// Sin contraseña, como entrega las claves el almacén de Windows.
		assertArrayEquals(usu.privada().getEncoded(), fcv.getClavePrivada("usuario0", "otra").getEncoded());
		assertEquals(usu.cert.getPublicKey(), fcv.getClavePublica("usuario0"));
		// The DN comes back re-rendered, with spaces after commas and the CN quoted instead of
		// escaped.
		assertEquals("SERIALNUMBER=12345678Z, GIVENNAME=ANA, CN=\"PEREZ RUIZ, ANA\", O=Pruebas, C=ES", fcv.getDN("usuario0"));
		assertArrayEquals(new String[] { "12345678Z", "ANA", "PEREZ RUIZ" }, fcv.getDatos("usuario0"));

		X509Certificate otro = Pruebas.usuario("CN=Otro IE,O=Pruebas,C=ES", ca, Pruebas.FIRMA).cert;
		// Adding from the encoding yields a new alias; adding the same certificate as an object
		// returns that same alias.
		String alias = fcv.aniadirCertificado(otro.getEncoded());
		assertNotNull(alias);
		assertEquals(alias, fcv.aniadirCertificado(otro));
		assertEquals("CN=Otro IE, O=Pruebas, C=ES", fcv.getDN(alias));
		assertEquals(otro.getPublicKey(), fcv.getClavePublica(alias));

		// Firma sin contraseña: la clave la da el almacén de Windows.
		fcv.setAlgoritmos("SHA256withRSA", "AES", 128);
		assertTrue(fcv.inicializarFirmaCifra());
		byte[] datos = "datos firmados".getBytes("UTF-8");
		// A null password is passed for the one signer.
		byte[] firma = fcv.firmarConContenido(datos, new String[] { "usuario0" }, new String[] { null });
		assertArrayEquals(datos, fcv.verificarConContenido(firma));
	}

	@Test
	public void cifraConTarjeta() throws Exception {
		almacenIE("clave");
		FirmaCifraVerificacion fcv = abrir(true);
		// In card mode the data is encrypted straight with RSA PKCS#1, so the 128-byte result
		// matches a 1024-bit modulus.
		fcv.setAlgoritmos("SHA1withRSA", "RSA/ECB/PKCS1Padding", 128);
		assertTrue(fcv.inicializarFirmaCifra());
		byte[] datos = "datos para la tarjeta".getBytes("UTF-8");
		byte[] cifrado = fcv.cifrar(datos, new String[] { "usuario0" });
		assertEquals(128, cifrado.length);
		assertArrayEquals(datos, fcv.descifrar(cifrado, "usuario0", null));
		// Sin alias la tarjeta no da clave: error, no NullPointerException.
		try {
			// Built directly on the same store; descifraDatos with a null alias must raise
			// CifraFirmaException.
			new FirmaYCifraClase2SUN_IBM_CSP(fcv.almacen, null, "SHA1withRSA", "RSA/ECB/PKCS1Padding", 128, false, true)
					.descifraDatos(cifrado, null);
			fail("descifrado sin clave");
		} catch (CifraFirmaException e) {
		}

		// Firmado y cifrado fuera de la tarjeta: la tarjeta descifra la clave simétrica del sobre.
		FirmaCifraVerificacion emisor = abrir(false);
		emisor.setAlgoritmos("SHA1withRSA", "AES", 128);
		assertTrue(emisor.inicializarFirmaCifra());
		byte[] sobre = emisor.firmaYCifra(datos, new String[] { "usuario0" }, new String[] { null },
				new String[] { "usuario0" });
		assertArrayEquals(datos, fcv.verificarFirmaYCifra(sobre, null));
	}

	@Test
	public void sinFicheroVacioYErrores() throws Exception {
		// With no property set, this constructor gives a store with zero entries.
		assertEquals(0, new Almacen(false, true, false).getKeyStore().size());

		// Wrong password for the file, so inicializarAlmacenes must throw.
		almacenIE("mala");
		try {
			abrir(false);
			fail("contraseña del PKCS#12 errónea");
		} catch (CifraFirmaException e) {
		}

		// Fuera del almacén de Windows la contraseña nula se sigue rechazando.
		limpiar();
		File f = Pruebas.almacen(tmp.newFile("u.p12"), "PKCS12", "clave", new Entidad[] { usu }, ca);
		Almacen alm = new Almacen(f.getPath(), "clave");
		assertNotNull(alm.getClavePrivada("usuario0", "clave"));
		try {
			// For a plain PKCS#12 store a null key password must still raise CifraFirmaException.
			alm.getClavePrivada("usuario0", null);
			fail("contraseña nula en un PKCS#12");
		} catch (CifraFirmaException e) {
		}
	}
}
