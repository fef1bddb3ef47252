/*
 * Tests the SeleccionIE window over an Almacen whose store is a temporary PKCS12 file with two
 * user certificates, passed in through the two criptografia.almacenIE system properties. The test
 * opens the window on the Swing event thread and checks that the table lists both subject DNs in
 * order. It then tries each way of leaving the window: Aceptar with no row chosen, Aceptar with a
 * row, Cancelar, Escape and window closing.
 */
package criptografia.utiles;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import criptografia.Pruebas;
import criptografia.Pruebas.Entidad;
import criptografia.almacen.Almacen;

/** La ventana SeleccionIE sobre el almacén de Windows (necesita pantalla, p. ej. xvfb-run). */
public class SeleccionIETest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Almacen alm;
	private SeleccionIE v;

	@After
	public void limpiar() throws Exception {
		System.clearProperty("criptografia.almacenIE");
		System.clearProperty("criptografia.almacenIE.clave");
		// v stays null when the test was skipped for lack of a display, so there is nothing to
		// dispose.
		if (v != null)
			SwingUtilities.invokeAndWait(() -> v.dispose());
	}

	private void abrir() throws Exception {
		// The window is built on the event dispatch thread, and the constructor's checked
		// exception is wrapped because the Runnable cannot throw it; invokeAndWait then rethrows
		// it inside an InvocationTargetException.
		SwingUtilities.invokeAndWait(() -> {
			try {
				v = new SeleccionIE(alm);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/**
	 * Depth-first search for the first JButton with exactly this text, or null if there is none; a
	 * child container that holds a match is searched a second time to return it.
	 */
	private static JButton boton(Container c, String texto) {
		for (Component h : c.getComponents()) {
			if (h instanceof JButton && texto.equals(((JButton) h).getText()))
				return (JButton) h;
			if (h instanceof Container && boton((Container) h, texto) != null)
				return boton((Container) h, texto);
		}
		return null;
	}

	private void enEDT(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	@Test
	public void seleccion() throws Exception {
		// Without a display the test is skipped instead of failing.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		Entidad ca = Pruebas.ca("CN=CA IE,O=Pruebas,C=ES");
		Entidad[] usus = { Pruebas.usuario("CN=Uno,O=Pruebas,C=ES", ca, Pruebas.FIRMA),
				Pruebas.usuario("CN=Dos,O=Pruebas,C=ES", ca, Pruebas.FIRMA) };
		File f = Pruebas.almacen(tmp.newFile("ie.p12"), "PKCS12", "clave", usus);
		System.setProperty("criptografia.almacenIE", f.getPath());
		System.setProperty("criptografia.almacenIE.clave", "clave");
		alm = new Almacen(false, true, false);

		abrir();
		assertEquals(2, v.tabla.getRowCount());
		assertEquals("CN=Uno, O=Pruebas, C=ES", v.tabla.getValueAt(0, 0));
		assertEquals("CN=Dos, O=Pruebas, C=ES", v.tabla.getValueAt(1, 0));
		// Aceptar sin fila elegida no cierra la ventana.
		enEDT(() -> boton(v.getContentPane(), "Aceptar").doClick());
		// With no choice made, getDn stays null, while each cancelling path below gives an empty
		// string.
		assertNull(v.getDn());
		assertTrue(v.isDisplayable());
		enEDT(() -> {
			v.tabla.setRowSelectionInterval(1, 1);
			boton(v.getContentPane(), "Aceptar").doClick();
		});
		assertEquals("CN=Dos, O=Pruebas, C=ES", v.getDn());
		assertFalse(v.isDisplayable());

		abrir();
		enEDT(() -> boton(v.getContentPane(), "Cancelar").doClick());
		assertEquals("", v.getDn());
		assertFalse(v.isDisplayable());

		abrir();
		// processKeyBindings runs the root pane's key bindings for an Escape press as if it were
		// typed.
		enEDT(() -> SwingUtilities.processKeyBindings(new KeyEvent(v.getRootPane(), KeyEvent.KEY_PRESSED,
				System.currentTimeMillis(), 0, KeyEvent.VK_ESCAPE, KeyEvent.CHAR_UNDEFINED)));
		assertEquals("", v.getDn());
		assertFalse(v.isDisplayable());

		abrir();
		// The close event is sent straight to the window, so the window's own close handling runs
		// with no window manager involved.
		enEDT(() -> v.dispatchEvent(new WindowEvent(v, WindowEvent.WINDOW_CLOSING)));
		assertEquals("", v.getDn());
		assertFalse(v.isDisplayable());
	}
}
