package criptografia.utiles;

/**
 * @todo mejorar el comportamiento de redondear
 */
public class Formateadora {

    private static final int DECIMALES = 2;

    /** Devuelve un String que contiene el numero de bytes pasado pero formateado en KB, MB o GB
     * 
     * @param num
     * @return
     */
    public static String formatearBytes(long num) {

        // Integer division on num picks the largest unit that fits at least once. Example: 1536
        // gives "1.5 KBytes", and 1023 gives "1023 Bytes".
        double resultado = 0;
        double numero = num;

        // Gigabytes
        if ((num / (1024 * 1024 * 1024)) > 0) {

            resultado = numero / (1024 * 1024 * 1024);

            return redondear(resultado) + " GBytes";
        }

        // Megabytes
        if ((num / (1024 * 1024)) > 0) {

            resultado = numero / (1024 * 1024);

            return redondear(resultado) + " MBytes";

        }

        // Kilobytes
        if ((num / 1024) > 0) {

            resultado = numero / 1024;

            return redondear(resultado) + " KBytes";

        }

        return num + " Bytes";
    }

    private static String redondear(double num) {

        String cifra = String.valueOf(num);

        // This truncates rather than rounds, so 1.999 becomes "1.99". Shorter text such as "1.5"
        // is kept whole.
        cifra = cifra.substring(0, Math.min(cifra.length(),
                cifra.indexOf(".") + Formateadora.DECIMALES + 1));

        return cifra;
    }
}
