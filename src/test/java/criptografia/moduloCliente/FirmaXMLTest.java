/*
 * Signs a small order document as enveloped, enveloping and detached XML signatures with
 * FirmaVerificarXMLClase2 and validates them. The cases also cover tampered content, two signers,
 * a replaced KeyValue, custom templates and an untrusted CA. firmador builds each instance from a
 * fresh signing store with both users and the CA, plus a CA store of its own. Nodes are chosen
 * either by a path string such as "[pedido, importe]", where a step may carry an attribute as in
 * cliente Id="c1", or by a DOM Node.
 */
package criptografia.moduloCliente;

import static criptografia.firmaycifra.FirmaXMLClase2SUN_IBM_CSP.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;

import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import criptografia.Pruebas;
import criptografia.exception.CifraFirmaException;
import criptografia.utiles.UtilDOM;

/**
 * Firma XML (enveloped, enveloping, detached) y su verificación con FirmaVerificarXMLClase2.
 */
public class FirmaXMLTest {
	private static final String XML = "<pedido><cliente Id=\"c1\">Ana</cliente><importe>10</importe></pedido>";
	/**
	 * usuario is stored first and otro second, so they are usuario0 and usuario1 in every signing
	 * store.
	 */
	private static final String ALIAS = "usuario0", CLAVE = "clave";
	private static Pruebas.Entidad ca, usuario, otro;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void claves() throws Exception {
		ca = Pruebas.ca("CN=CA XML,O=Pruebas,C=ES");
		usuario = Pruebas.usuario("CN=Firmante XML,O=Pruebas,C=ES", ca, Pruebas.FIRMA);
		otro = Pruebas.usuario("CN=Otro Firmante XML,O=Pruebas,C=ES", ca, Pruebas.FIRMA);
	}

	/** Almacén PKCS#12 del usuario y almacén de CAs con las dadas; verificación de certificados activada. */
	private FirmaVerificarXMLClase2 firmador(String plantilla, int tipo, Pruebas.Entidad... cas) throws Exception {
		FirmaVerificarXMLClase2 f = new FirmaVerificarXMLClase2();
		f.setAlmacen(Pruebas.almacen(tmp.newFile(), "PKCS12", CLAVE, new Pruebas.Entidad[] { usuario, otro }, ca).getPath(), CLAVE);
		// Only the given CAs are trust anchors, so passing an unrelated CA makes the chain check
		// fail.
		f.setAlmacenCAS(Pruebas.almacen(tmp.newFile(), "PKCS12", CLAVE, new Pruebas.Entidad[0], cas).getPath(), CLAVE);
		f.inicializarAlmacenes();
		f.setAlgoritmos("SHA256withRSA", "DESede", 1024);
		// A null template selects inicializarFirma's defaults; otherwise the template file is used
		// for the given signature type.
		assertTrue(plantilla == null ? f.inicializarFirma() : f.inicializarFirma(plantilla, tipo));
		f.setVerificarCert(true);
		return f;
	}

	private File fichero(String texto) throws Exception {
		File f = tmp.newFile();
		Files.write(f.toPath(), texto.getBytes(UTF_8));
		return f;
	}

	private static Document doc(File f) throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Without namespace awareness, getElementsByTagNameNS with XMLSignature.XMLNS would not
		// find the signature elements.
		dbf.setNamespaceAware(true);
		return dbf.newDocumentBuilder().parse(f);
	}

	private String plantilla(String nombre) throws Exception {
		// Loads one of the templates from /plantillas/ on the classpath, so the tests can edit a
		// copy.
		return new String(getClass().getResourceAsStream("/plantillas/" + nombre).readAllBytes(), UTF_8);
	}

	/**
	 * Fichero entero a ficheroFirmado, y sobre el Document un nodo dado como ruta y el primer hijo (cliente)
	 * dado como Node; en detached el fichero va por su uri y el Node por "uri#Id".
	 */
	private void firmarYValidar(int tipo, String ruta) throws Exception {
		FirmaVerificarXMLClase2 f = firmador(null, 0, ca);
		File xml = fichero(XML), firmado = new File(tmp.getRoot(), "firmado.xml");
		// A detached signature references the input file by URI; the other types use "".
		String uri = tipo == TIPO_DETACHED ? xml.toURI().toString() : "";
		// An empty node path signs the whole file.
		f.firmar(ALIAS, CLAVE, xml.getPath(), "", firmado.getPath(), tipo, uri);
		assertTrue(f.validarFirma(firmado.getPath()));
		assertEquals(usuario.cert, f.getCertificadosFirmante()[0]);
		assertEquals(usuario.cert, f.getCertYFecha()[0].getCertificado());
		Document d = doc(xml);
		// With a null output path firmar returns the signed Document, which is validated in
		// memory.
		assertTrue(f.validarFirma(f.firmar(ALIAS, CLAVE, d, ruta, null, tipo, "")));
		assertTrue(f.validarFirma(f.firmar(ALIAS, CLAVE, d, d.getDocumentElement().getFirstChild(), null, tipo, uri)));
	}

	@Test
	public void enveloped() throws Exception {
		firmarYValidar(TIPO_ENVELOPED, "[pedido, importe]");
	}

	@Test
	public void enveloping() throws Exception {
		firmarYValidar(TIPO_ENVELOPING, "[pedido, importe]");
	}

	@Test
	public void detached() throws Exception {
		// Detached signing of a node needs an element with an Id, hence cliente.
		firmarYValidar(TIPO_DETACHED, "[pedido, cliente Id=\"c1\"]");
	}

	@Test
	public void documentoAlteradoOSinFirma() throws Exception {
		FirmaVerificarXMLClase2 f = firmador(null, 0, ca);
		File xml = fichero(XML), firmado = tmp.newFile();
		f.firmar(ALIAS, CLAVE, xml.getPath(), "[pedido, importe]", firmado.getPath(), TIPO_ENVELOPED, "");
		String texto = new String(Files.readAllBytes(firmado.toPath()), UTF_8);
		// The importe value is part of the signed node, so its reference digest no longer matches.
		Files.write(firmado.toPath(), texto.replace(">10<", ">99<").getBytes(UTF_8));
		try {
			f.validarFirma(firmado.getPath());
			fail();
		} catch (CifraFirmaException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Digest value mismatch"));
		}
		try {
			// An unsigned document fails with a RuntimeException carrying ERROR_NO_FIRMA, not a
			// CifraFirmaException.
			f.validarFirma(doc(xml));
			fail();
		} catch (RuntimeException e) {
			assertEquals(ERROR_NO_FIRMA, e.getMessage());
		}
	}

	@Test
	public void dosFirmantesUnoTrasOtro() throws Exception {
		FirmaVerificarXMLClase2 f = firmador(null, 0, ca);
		Document d = f.firmar(ALIAS, CLAVE, doc(fichero(XML)), "[pedido, importe]", null, TIPO_ENVELOPED, "");
		// The second signature covers another node of the same document; certificates come back in
		// signing order.
		d = f.firmar("usuario1", CLAVE, d, "[pedido, cliente Id=\"c1\"]", null, TIPO_ENVELOPED, "");
		assertTrue(f.validarFirma(d));
		assertArrayEquals(new Object[] { usuario.cert, otro.cert }, f.getCertificadosFirmante());

		// Separada junto a una firma ajena sin Id: la ajena se queda como estaba.
		d = f.firmar(ALIAS, CLAVE, doc(fichero(XML)), "[pedido, importe]", null, TIPO_ENVELOPED, "");
		((Element) d.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature").item(0)).removeAttribute("Id");
		d = f.firmar("usuario1", CLAVE, d, "[pedido, cliente Id=\"c1\"]", null, TIPO_DETACHED, "");
		assertTrue(f.validarFirma(d));
		assertArrayEquals(new Object[] { usuario.cert, otro.cert }, f.getCertificadosFirmante());
	}

	@Test
	public void laClaveEsLaDelCertificado() throws Exception {
		// Un KeyValue que no es el del certificado no cuenta: se verifica con la clave del certificado.
		FirmaVerificarXMLClase2 f = firmador(null, 0, ca);
		Document d = f.firmar(ALIAS, CLAVE, doc(fichero(XML)), "", null, TIPO_ENVELOPED, "");
		String modulo = Base64.getEncoder().encodeToString(((RSAPublicKey) otro.cert.getPublicKey()).getModulus().toByteArray());
		// The first Modulus element belongs to the one signature in d.
		d.getElementsByTagNameNS(XMLSignature.XMLNS, "Modulus").item(0).setTextContent(modulo);
		assertTrue(f.validarFirma(d));
		assertEquals(usuario.cert, f.getCertificadosFirmante()[0]);
	}

	@Test
	public void plantillasPropias() throws Exception {
		// Changing the template's digest URI from sha256 to sha512 must reach the output and still
		// validate.
		File enveloped = fichero(plantilla("RSAenveloped.xml").replace("xmlenc#sha256", "xmlenc#sha512"));
		FirmaVerificarXMLClase2 f = firmador(enveloped.getPath(), TIPO_ENVELOPED, ca);
		Document d = f.firmar(ALIAS, CLAVE, doc(fichero(XML)), "", null, TIPO_ENVELOPED, "");
		assertTrue(UtilDOM.getXml(d).contains("xmlenc#sha512"));
		assertTrue(f.validarFirma(d));

		// Enveloping del documento entero: la URI de la plantilla se conserva y el Object toma su Id.
		f.setPlantilla(fichero(plantilla("RSAenveloping.xml").replace("URI=\"\"", "URI=\"#datos\"")).getPath(), TIPO_ENVELOPING);
		d = f.firmar(ALIAS, CLAVE, doc(fichero(XML)), "", null, TIPO_ENVELOPING, "");
		// The Object element carries the Id taken from the template's URI "#datos".
		assertTrue(UtilDOM.getXml(d).contains("Id=\"datos\""));
		assertTrue(f.validarFirma(d));
	}

	@Test
	public void certificadoSinSuCA() throws Exception {
		// The CA store holds only an unrelated CA, so usuario's chain cannot be built to a trust
		// anchor.
		FirmaVerificarXMLClase2 f = firmador(null, 0, Pruebas.ca("CN=Otra CA,O=Pruebas,C=ES"));
		Document d = f.firmar(ALIAS, CLAVE, doc(fichero(XML)), "", null, TIPO_ENVELOPED, "");
		try {
			f.validarFirma(d);
			fail();
		} catch (CifraFirmaException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("raices de confianza"));
		}
		// Sin verificar el certificado, elegido antes de inicializarFirma, la firma vale.
		FirmaVerificarXMLClase2 g = new FirmaVerificarXMLClase2();
		g.setVerificarCert(false);
		// g has no stores; with certificate checks off it validates d without any trust anchor.
		g.inicializarAlmacenes();
		g.setAlgoritmos("SHA256withRSA", "DESede", 1024);
		assertTrue(g.inicializarFirma());
		assertTrue(g.validarFirma(d));
	}
}
