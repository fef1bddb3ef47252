/*
 * Sustituto (stand-in) de iaik.x509.extensions.SubjectAltName, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto.
 */
package iaik.x509.extensions;

public class SubjectAltName {
    public Object getGeneralNames() {
        throw new UnsupportedOperationException("no implementado");
    }
}
