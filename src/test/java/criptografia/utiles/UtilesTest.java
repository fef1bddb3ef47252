/*
 * Tests the helpers in criptografia.utiles against real files in a temporary folder: ZIP
 * compression and extraction, including an entry that would land outside the destination, Base64
 * on files, streams and strings, the INI configuration, file reading and writing, DOM building and
 * path search, and the string, size and proxy helpers. FicheroConfiguracion keeps its sections and
 * chosen file in static state, so the @After method resets both after every test.
 */
package criptografia.utiles;

import static org.junit.Assert.*;

import criptografia.exception.CifraFirmaException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class UtilesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@After
	public void iniPorDefecto() {
		// Without this reset, a later test would still see the sections that were loaded, or the
		// file that ficheroDeConfiguracion deleted.
		FicheroConfiguracion.RemoverVector();
		FicheroConfiguracion.setFichero(null);
	}

	private File escribir(File f, String texto) throws Exception {
		// Parent folders are created so that nested paths such as sub/b.txt can be written.
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), texto.getBytes("UTF-8"));
		return f;
	}

	private String leer(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	@Test
	public void zipIdaYVuelta() throws Exception {
		File datos = tmp.newFolder("datos");
		escribir(new File(datos, "a.txt"), "uno");
		escribir(new File(datos, "sub/b.txt"), "dos");
		String zip = new File(tmp.getRoot(), "z/z.zip").getPath();
		// Folder z does not exist yet, so a true result shows that compression copes with a
		// missing parent of the target.
		assertTrue(new Compresora().comprimirZIP(zip, datos.getPath()));

		// Con carpetas: cada entrada lleva la ruta del fichero comprimido bajo el destino.
		File out = new File(tmp.getRoot(), "out");
		assertTrue(new Descompresora().descomprimirZIP(zip, "*", out.getPath(), true));
		// datos.getPath() is absolute, and new File(out, it) still nests it under out, so the file
		// is expected at out followed by the full datos path.
		assertEquals("uno", leer(new File(out, datos.getPath() + "/a.txt")));
		assertEquals("dos", leer(new File(out, datos.getPath() + "/sub/b.txt")));

		// Un solo fichero, plano.
		File uno = new File(tmp.getRoot(), "uno");
		new Descompresora().descomprimirZIP(zip, "b.txt", uno.getPath(), false);
		// Flat extraction of a single name must create only b.txt, with no subfolders.
		assertEquals(Arrays.asList("b.txt"), Arrays.asList(uno.list()));
		assertEquals("dos", leer(new File(uno, "b.txt")));

		// Un solo fichero por su nombre, no por una parte de otro nombre.
		File varios = tmp.newFile("varios.zip");
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(varios))) {
			// "docs/data.txt" also ends in "a.txt", so asking for a.txt must match the whole last
			// name and write only docs/a.txt.
			for (String entrada : new String[] { "docs/data.txt", "docs/a.txt" }) {
				zos.putNextEntry(new ZipEntry(entrada));
				zos.write(entrada.getBytes());
				zos.closeEntry();
			}
		}
		File docs = new File(tmp.getRoot(), "docs");
		new Descompresora().descomprimirZIP(varios.getPath(), "a.txt", docs.getPath(), true);
		assertEquals("docs/a.txt", leer(new File(docs, "docs/a.txt")));
		assertFalse(new File(docs, "docs/data.txt").exists());

		// ZIP plano, con ruta relativa dentro de la carpeta que se comprime, y extracción plana.
		String plano = Paths.get("").toAbsolutePath().relativize(new File(datos, "p.zip").toPath()).toString();
		new Compresora().comprimirZIP(plano, datos.getPath(), false);
		File out2 = new File(tmp.getRoot(), "out2");
		// A null name extracts every entry here, as "*" does above.
		new Descompresora().descomprimirZIP(plano, null, out2.getPath(), false);
		assertEquals("uno", leer(new File(out2, "a.txt")));
		assertEquals("dos", leer(new File(out2, "b.txt")));
		assertEquals(2, out2.list().length);
		// A folder that does not exist gives false rather than an exception.
		assertFalse(new Compresora().comprimirZIP(plano, new File(tmp.getRoot(), "no").getPath()));
	}

	@Test
	public void zipConEntradaFueraDelDestinoSeRechaza() throws Exception {
		File zip = tmp.newFile("malo.zip");
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
			// Resolved against out, "../fuera.txt" would land in its parent folder; extraction
			// must throw with the entry name and create nothing there.
			zos.putNextEntry(new ZipEntry("../fuera.txt"));
			zos.write("x".getBytes());
			zos.closeEntry();
		}
		File out = new File(tmp.getRoot(), "dentro/out");
		try {
			new Descompresora().descomprimirZIP(zip.getPath(), "*", out.getPath(), true);
			fail();
		} catch (CifraFirmaException e) {
			assertTrue(e.getMessage().contains("../fuera.txt"));
		}
		assertFalse(new File(tmp.getRoot(), "dentro/fuera.txt").exists());
	}

	@Test
	public void base64FicheroFlujoYCadena() throws Exception {
		// Byte i holds i mod 256, so every byte value appears; 3000 is a multiple of 3, so the
		// encoding is 4000 characters with no padding, long enough to be split into lines.
		byte[] datos = new byte[3000];
		for (int i = 0; i < datos.length; i++) {
			datos[i] = (byte) i;
		}
		File claro = tmp.newFile("claro.bin");
		Files.write(claro.toPath(), datos);
		String b64 = new File(tmp.getRoot(), "c.b64").getPath();
		String vuelta = new File(tmp.getRoot(), "v.bin").getPath();
		CodificadoraB64.codificar(claro.getPath(), b64);
		DecodificadoraB64.decodificar(b64, vuelta);
		assertArrayEquals(datos, Files.readAllBytes(new File(vuelta).toPath()));
		// Forma MIME: líneas de 76 caracteres.
		assertEquals(76, leer(new File(b64)).indexOf("\r\n"));

		ByteArrayOutputStream cod = new ByteArrayOutputStream();
		CodificadoraB64.codificar(new ByteArrayInputStream(datos), cod);
		ByteArrayOutputStream dec = new ByteArrayOutputStream();
		DecodificadoraB64.decodificar(new ByteArrayInputStream(cod.toByteArray()), dec);
		assertArrayEquals(datos, dec.toByteArray());

		// "hola" is 4 bytes: one full 3-byte group gives 4 characters, and the remaining byte
		// gives "YQ" plus two '=' pads.
		assertEquals("aG9sYQ==", CodificadoraB64.codificar("hola"));
		assertEquals("aG9sYQ==", new String(CodificadoraB64.codificarBytes("hola".getBytes())));
		assertEquals("hola", new String(DecodificadoraB64.decodificarBytes("aG9sYQ==")));
		try {
			// A missing input file must raise CifraFirmaException; the message prefix is checked
			// exactly as the code writes it.
			CodificadoraB64.codificar(new File(tmp.getRoot(), "no").getPath(), b64);
			fail();
		} catch (CifraFirmaException e) {
			assertTrue(e.getMessage().startsWith("Error al docificar el fichero"));
		}
	}

	@Test(timeout = 20000)
	public void ficheroDeConfiguracion() throws Exception {
		// El recurso del jar solo tiene comentarios.
		FicheroConfiguracion.RemoverVector();
		FicheroConfiguracion.setFichero(null);
		FicheroConfiguracion.LeerIni();
		assertTrue(FicheroConfiguracion.getSecciones().isEmpty());
		// A section or entry that is not there gives an empty string, not null.
		assertEquals("", FicheroConfiguracion.getValor("CN=CA", "URL"));

		// Un fichero vacío.
		FicheroConfiguracion.setFichero(tmp.newFile("vacio.ini").getPath());
		FicheroConfiguracion.LeerIni();
		assertTrue(FicheroConfiguracion.getSecciones().isEmpty());

		File ini = escribir(new File(tmp.getRoot(), "mio.ini"), "; comentario\n[CN=CA, O=GVA, C=ES]\n"
				+ "VERIFICAR_CRLS = SI\n \t\nURL = http://127.0.0.1/a=b\n\n[Otra]\nCLAVE=1\n");
		FicheroConfiguracion.RemoverVector();
		FicheroConfiguracion.setFichero(ini.getPath());
		FicheroConfiguracion.LeerIni();
		assertEquals(Arrays.asList("CN=CA, O=GVA, C=ES", "Otra"), FicheroConfiguracion.getSecciones());
		assertEquals(Arrays.asList("VERIFICAR_CRLS", "URL"), FicheroConfiguracion.getEntradas("CN=CA, O=GVA, C=ES"));
		assertEquals("http://127.0.0.1/a=b", FicheroConfiguracion.getValor("CN=CA, O=GVA, C=ES", "URL"));
		assertEquals("", FicheroConfiguracion.getValor("Otra", "URL"));
		// For a section that is not there, getEntradas gives null, whereas getValor gives "".
		assertNull(FicheroConfiguracion.getEntradas("Falta"));
		// The section name matches regardless of case: "otra" finds "Otra".
		assertTrue(FicheroConfiguracion.isSeccion("otra"));

		FicheroConfiguracion.AddSeccion("Nueva");
		// The key and value are read back trimmed: getValor("Nueva", "K") gives "v".
		FicheroConfiguracion.BindEntradaToSeccion("Nueva", " K ", " v ");
		FicheroConfiguracion.BindEntradaToSeccion("Otra", "CLAVE", "2");
		// A binding to a section that was never added is dropped, and "Falta" does not exist after
		// the reload.
		FicheroConfiguracion.BindEntradaToSeccion("Falta", "K", "v");
		FicheroConfiguracion.GuardarIni();
		// Clearing and rereading proves that the values come from the saved file and not from
		// memory.
		FicheroConfiguracion.RemoverVector();
		FicheroConfiguracion.LeerIni();
		assertEquals("v", FicheroConfiguracion.getValor("Nueva", "K"));
		assertEquals("2", FicheroConfiguracion.getValor("Otra", "CLAVE"));
		assertEquals("SI", FicheroConfiguracion.getValor("CN=CA, O=GVA, C=ES", "VERIFICAR_CRLS"));
		assertFalse(FicheroConfiguracion.isSeccion("Falta"));
		FicheroConfiguracion.borrarFichero();
		assertFalse(ini.exists());
	}

	@Test
	public void ficheros() throws Exception {
		// 1300 bytes with a different last byte make a lost or shifted tail fail the comparison,
		// including the read that passes 100.
		byte[] datos = new byte[1300];
		Arrays.fill(datos, (byte) 7);
		datos[1299] = 9;
		String f = new File(tmp.getRoot(), "f.bin").getPath();
		UtilFile.escribirFichero(datos, f);
		assertArrayEquals(datos, UtilFile.leerFichero(f));
		assertArrayEquals(datos, UtilFile.leerFichero(f, 100));
		try {
			UtilFile.leerFichero(new File(tmp.getRoot(), "no").getPath());
			fail();
		} catch (CifraFirmaException e) {
			// A missing file raises CifraFirmaException rather than returning null.
			assertTrue(e.getMessage().startsWith("Error, no se puede encontrar"));
		}
	}

	@Test
	public void dom() throws Exception {
		Document doc = UtilDOM.createRoot("raiz");
		Element raiz = doc.getDocumentElement();
		// The comma in the attribute appears as ';' in the node path ("id=\"1;2\""), because ", "
		// separates the steps of the path.
		Hashtable atr = new Hashtable();
		atr.put("id", "1,2");
		Element hijo = UtilDOM.addElement(doc, "hijo", null, raiz, atr);
		// Here the parent is given by element name instead of as an Element.
		UtilDOM.addElement(doc, "nieto", "valor", "hijo");
		assertEquals("<raiz><hijo id=\"1,2\"><nieto>valor</nieto></hijo></raiz>", UtilDOM.getXml(doc));
		assertEquals("valor", UtilDOM.getElementValue(doc, "nieto"));
		// hijo has only an element child and no text, so its value is "".
		assertEquals("", UtilDOM.getElementValue(doc, "hijo"));

		Node nieto = UtilDOM.getElement("nieto", doc);
		String ruta = UtilDOM.getStringNode(nieto);
		assertEquals("[raiz, hijo id=\"1;2\", nieto]", ruta);
		// The path written by getStringNode leads BuscaNodoEnPath back to the very same node.
		assertSame(nieto, UtilDOM.BuscaNodoEnPath(doc, ruta));
		assertSame(hijo, UtilDOM.BuscaPrimerNodoEnPath(doc, "hijo"));
		try {
			UtilDOM.BuscaNodoEnPath(doc, "[raiz, otro]");
			fail();
		} catch (CifraFirmaException e) {
			assertTrue(e.getMessage().contains("otro"));
		}

		Document leido = UtilDOM.createDocument(new ByteArrayInputStream(UtilDOM.getXml(doc).getBytes()));
		// The clone is independent: changing nieto in it leaves the parsed document unchanged.
		Document clon = UtilDOM.cloneDocument(leido);
		UtilDOM.setValue(clon, "nieto", "otro");
		assertEquals("valor", UtilDOM.getElementValue(leido, "nieto"));
		assertEquals("otro", UtilDOM.getElementValue(clon, "nieto"));

		Document destino = UtilDOM.createRoot("base");
		// addNode copies hijo and its subtree into another document with the Id attribute set;
		// raiz still has its one child, so the source is not moved.
		UtilDOM.addNode(destino.getDocumentElement(), hijo, "Id", "N1");
		assertEquals("N1", ((Element) UtilDOM.getElement("hijo", destino)).getAttribute("Id"));
		assertEquals("valor", UtilDOM.getElementValue(destino, "nieto"));
		assertEquals(1, raiz.getChildNodes().getLength());

		// Texto y atributo con caracteres reservados: el XML se vuelve a leer igual.
		Document nota = UtilDOM.createRoot("nota");
		nota.getDocumentElement().appendChild(nota.createTextNode("a < b & c"));
		nota.getDocumentElement().setAttribute("t", "\"1\" & <2>");
		String xml = UtilDOM.getXml(nota);
		// In the attribute, quotes, '&' and '<' are escaped but '>' is not; in the text, '<' and
		// '&' are escaped.
		assertEquals("<nota t=\"&quot;1&quot; &amp; &lt;2>\">a &lt; b &amp; c</nota>", xml);
		Element releida = UtilDOM.createDocument(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement();
		assertEquals("a < b & c", releida.getTextContent());
		assertEquals("\"1\" & <2>", releida.getAttribute("t"));
	}

	@Test
	public void cadenasFormatoYProxy() throws Exception {
		assertTrue(Cadenas.esVacia(" \t") && Cadenas.esVacia(null) && !Cadenas.esVacia(" a"));
		// completar pads on the right up to the length and never shortens: "abcde" stays five
		// characters.
		assertEquals("ab00", Cadenas.completar("ab", '0', 4));
		assertEquals("abcde", Cadenas.completar("abcde", '0', 4));
		// true keeps the first n characters and false the last n; n = 0 gives null.
		assertEquals("abc", Cadenas.truncar("abcdef", 3, true));
		assertEquals("def", Cadenas.truncar("abcdef", 3, false));
		assertNull(Cadenas.truncar("abc", 0, true));

		// Sizes are divided by 1024 per unit and cut rather than rounded: 2096128 bytes is 1.999
		// MB, shown as 1.99.
		assertEquals("1023 Bytes", Formateadora.formatearBytes(1023));
		assertEquals("1.5 KBytes", Formateadora.formatearBytes(1536));
		assertEquals("1.99 MBytes", Formateadora.formatearBytes(2 * 1024 * 1024 - 1024));
		// 3 * 1024^3 = 3221225472 is above the int range, so the product is built as a long.
		assertEquals("3.0 GBytes", Formateadora.formatearBytes(3L * 1024 * 1024 * 1024));

		// The proxy is set through system properties; the test checks that the port is set and
		// that the host is removed again.
		ProxyProperties.putPropiedadesProxy("127.0.0.1", "3128");
		assertEquals("3128", System.getProperty("http.proxyPort"));
		ProxyProperties.removePropiedadesProxy();
		assertNull(System.getProperty("http.proxyHost"));
	}
}
