/*
 * Sustituto (stand-in) de iaik.utils.Util, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto.
 */
package iaik.utils;

public class Util {
    public static void setEncoding(String p0) {
        throw new UnsupportedOperationException("no implementado");
    }
}
