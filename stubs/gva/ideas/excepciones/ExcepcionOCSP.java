/*
 * Sustituto (stand-in) de gva.ideas.excepciones.ExcepcionOCSP, del cliente OCSP externo que ningún repositorio
 * sirve: la lanza gva.ideas.OCSP cuando no puede consultar al servidor OCSP. Solo los miembros que llama el proyecto.
 */
package gva.ideas.excepciones;

public class ExcepcionOCSP extends java.lang.Exception {
    public ExcepcionOCSP() {
        super();
    }

    public ExcepcionOCSP(String mensaje) {
        super(mensaje);
    }
}
