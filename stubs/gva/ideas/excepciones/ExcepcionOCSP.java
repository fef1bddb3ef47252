/*
 * Sustituto (stand-in) de gva.ideas.excepciones.ExcepcionOCSP, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto.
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
