/*
 * Sustituto (stand-in) de gva.ideas.Certificado, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto.
 */
package gva.ideas;

public class Certificado {
    public Certificado(java.security.cert.X509Certificate p0) {
        throw new UnsupportedOperationException("no implementado");
    }
}
