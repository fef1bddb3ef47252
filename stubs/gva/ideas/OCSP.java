/*
 * Sustituto (stand-in) de gva.ideas.OCSP, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto.
 */
package gva.ideas;

public class OCSP {
    public OCSP(gva.ideas.Certificado p0, gva.ideas.Certificado p1, String p2) throws gva.ideas.excepciones.ExcepcionOCSP {
        throw new UnsupportedOperationException("no implementado");
    }

    public String comprobarPeticion() {
        throw new UnsupportedOperationException("no implementado");
    }

    public String comprobarCertificado() {
        throw new UnsupportedOperationException("no implementado");
    }
}
