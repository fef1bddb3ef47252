/*
 * Shows a Swing window that lists the subject DN of every certificate in the given store and
 * records which one the user picks. The constructor reads each alias through Almacen, builds a
 * one-column read-only table over the shared titulo and datos vectors, lays out the panel and
 * makes the window visible before returning. Aceptar, Cancelar, the Escape key and closing the
 * window each write dn and dispose the frame; getDn reads the result afterwards.
 */
package criptografia.utiles;

import criptografia.almacen.Almacen;
import criptografia.exception.CifraFirmaException;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.security.KeyStoreException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/** Clase que muestra una interfaz Swing para la selección de un certificado del
 * almacén de Internet Explorer.
 */
public class SeleccionIE extends JFrame implements WindowListener {

    /**
     * Null while nothing has been chosen yet, the selected DN after Aceptar, and an empty string
     * after Cancelar, Escape or closing the window, so a caller can tell a cancel from no answer
     * yet.
     */
    String dn = null;
    JTable tabla = null;
    /**
     * Its size is the column count reported by the table model.
     */
    Vector titulo = new Vector();
    /**
     * One DN string per alias, in the order the keystore enumerates them; table row i shows
     * element i.
     */
    Vector datos = new Vector();

    public SeleccionIE(Almacen almacen) throws KeyStoreException,
            CifraFirmaException {

        super("Almacen Internet Explorer");

        this.setResizable(false);
        this.setSize(200, 400);
        this.addWindowListener(this);

        JPanel panel = new JPanel(new GridBagLayout());
        JLabel lTexto = new JLabel("Seleccione el certificado a utilizar:");
        JButton bAceptar = new JButton("Aceptar");
        JButton bCancelar = new JButton("Cancelar");

        bAceptar.addActionListener(new ActionListener()
            {

                public void actionPerformed(ActionEvent e) {

                    // With no row selected, getSelectedRow gives -1, so the click does nothing and
                    // the window stays open.
                    int seleccion = tabla.getSelectedRow();
                    if (seleccion >= 0) {
                        dn = (String) tabla.getValueAt(tabla.
                                getSelectedRow(), 0);
                        dispose();
                    }
                }
            });

        bCancelar.addActionListener(new ActionListener()
            {

                public void actionPerformed(ActionEvent e) {

                    dn = "";
                    dispose();
                }
            });

        // DN certificado --> 0
        titulo.addElement("DN certifcado");

        // Aliases come from the store's KeyStore, but each certificate is fetched back through
        // Almacen by alias; a KeyStoreException from aliases() leaves the constructor before any
        // window is shown.
        for (Enumeration en = almacen.getKeyStore().aliases();
                en.hasMoreElements();) {

            X509Certificate cert = almacen.
                    getCertificado((String) en.nextElement());
            datos.addElement(cert.getSubjectDN().getName());

        }

        this.tabla = new JTable();

        this.tabla.setPreferredScrollableViewportSize(new Dimension(100, 20));
        this.tabla.setCellSelectionEnabled(false);
        this.tabla.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.tabla.setRowSelectionAllowed(true);
        this.tabla.getTableHeader().setReorderingAllowed(false);

        this.tabla.setFocusable(false); //Desactiva la navegación por TAB en JTable       

        // The model reads titulo and datos directly on each query rather than copying them, and no
        // cell can be edited.
        this.tabla.setModel(new AbstractTableModel()
            {

                private int tipo = 0;

                public int getColumnCount() {

                    return titulo.size();
                }

                public int getRowCount() {

                    if (datos != null) {
                        return datos.size();
                    } else
                        return 0;
                }

                public boolean isCellEditable(int rowIndex, int columnIndex) {

                    return false;
                }

                public Object getValueAt(int rowIndex, int columnIndex) {
                    // The column index is ignored: with a single title, every cell of a row is
                    // that row's DN.
                    return datos.elementAt(rowIndex);
                }
            });

        // Añadir los componentes al panel
        // Texto informativo.
        panel.add(lTexto, new GridBagConstraints(0, 0, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(10, 20, 0, 20), 0, 0));

        // Tabla con los certificados del almacen del IE.
        panel.add(tabla, new GridBagConstraints(0, 1, 2, 1, 0, 0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                new Insets(10, 20, 0, 20), 0, 0));

        // Botón Aceptar.
        panel.add(bAceptar, new GridBagConstraints(0, 2, 1, 1, 0, 0,
                GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(10, 20, 10, 20), 0, 0));

        // Botón Cancelar.
        panel.add(bCancelar, new GridBagConstraints(0, 2, 1, 1, 0, 0,
                GridBagConstraints.EAST, GridBagConstraints.NONE,
                new Insets(10, 20, 10, 20), 0, 0));

        // Añadimos el panel a la ventana.
        this.getContentPane().add(panel);
        // Done before pack and setVisible so the Escape binding is active as soon as the window
        // appears.
        configureRootPane(this.getRootPane());

        this.pack();
        // setVisible on a JFrame does not block, so the constructor returns while the user is
        // still choosing and getDn gives null until one of the actions runs.
        this.setVisible(true);
    }

    public void windowActivated(WindowEvent e) {
    }

    public void windowClosed(WindowEvent e) {
    }

    /**
     * Closing from the title bar counts as a cancel: dn becomes an empty string before the frame
     * is disposed.
     */
    public void windowClosing(WindowEvent e) {

        this.dn = "";
        this.dispose();
    }

    public void windowDeactivated(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowOpened(WindowEvent e) {
    }

    /** Asigna la acción ESC para cerrar la ventana.
     * @param rootPane
     */
    private void configureRootPane(JRootPane rootPane) {
        // Configuración teclas acceso directo.
        InputMap inputMap = rootPane.getInputMap(
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever component in the window has focus,
        // which matters because the table is not focusable.
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escPressed");

        rootPane.getActionMap().put("escPressed",
            new AbstractAction("escPressed")
            {

                public void actionPerformed(ActionEvent actionEvent) {
                    dn = "";
                    dispose();
                }
            });

    }

    /** Método principal */
    public static void main(String[] args) throws Exception {
        // Opens the chooser over an Almacen built with these three flags; the chosen DN is never
        // read here.
        new SeleccionIE(new Almacen(false, true, false));
    }

    /** Devuelve el DN del certificado seleccionado en la tabla.
     */

    public String getDn() {
        // Meaningful only after the window has been disposed; see dn for its three possible
        // states.
        return dn;
    }

}
