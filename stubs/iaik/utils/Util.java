/*
 * Sustituto (stand-in) de iaik.utils.Util (clases IAIK del toolkit de Entrust), biblioteca externa que
 * ningún repositorio sirve. setEncoding guarda la codificación de texto elegida para todo el proceso; este
 * sustituto no convierte texto con ella (los nombres se leen con el JDK y BouncyCastle).
 * Solo los miembros que llama el proyecto.
 */
package iaik.utils;

public class Util {
    private static String codificacion = "ISO8859_1";

    public static void setEncoding(String codificacion) {
        Util.codificacion = codificacion;
    }
}
