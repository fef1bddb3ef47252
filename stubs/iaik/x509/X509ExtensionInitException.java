/*
 * Sustituto (stand-in) de iaik.x509.X509ExtensionInitException, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto.
 */
package iaik.x509;

public class X509ExtensionInitException extends java.lang.Exception {
    public X509ExtensionInitException() {
        super();
    }

    public X509ExtensionInitException(String mensaje) {
        super(mensaje);
    }
}
