/*
 * Builds identifiers from the runtime: getUsuario returns the user.name system property, and
 * getClave joins that name with the local host name and address.
 */
package criptografia.utiles;

import criptografia.exception.CifraFirmaException;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class Usuario {

    public static String getUsuario() {

        return System.getProperty("user.name");
    }

    public static String getClave() throws CifraFirmaException {

        String valor = null;
        try {

            InetAddress d = InetAddress.getLocalHost();

            valor = System.getProperty("user.name") + "/" +
                    d.getHostName() + "/" + d.getHostAddress();

        } catch (UnknownHostException e) {

            String mensaje = "Error al calcular la huella digital.";

            throw new CifraFirmaException(mensaje, e);
        }
        return valor;
    }
}
