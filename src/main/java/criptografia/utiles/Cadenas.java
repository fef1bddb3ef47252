package criptografia.utiles;

import java.io.IOException;

/**
 * @(#) Cadenas.java
 */
public class Cadenas {
	
	/**
	 * Constructor por defecto.
	 */
	public Cadenas () {	
	}
	

	/**
	 * Comprueba si un objeto String es nulo o vacio.
	 * 
	 * @param cadena	objeto String
	 * @return		true si la cadena es nula o vacia, false en otro caso
	 */
	public static boolean esVacia(String cadena) {
		boolean vacia = false;
        
        // A string of only whitespace, such as "   ", also counts as empty because it is trimmed
        // first.
        if (cadena == null) {
        	vacia = true;
        } else if (cadena.trim().length() == 0) {
        	vacia = true;
        }        
        
        return vacia;
    }

	
	/**
     * Completa una cadena con un caracter (por ejemplo, ' ')
     * hasta alcanzar una longitud determinada.
     * 
     * @param cadena    Cadena a completar
     * @param caracter  Caracter de relleno
     * @param longitud	Longitud final de la cadena
     * @return	   		Cadena con la longitud especificada.
     */
    public static String completar (String cadena, char caracter, int longitud) 
    													throws IOException {
        String aux = null;
              	     
        // A null input yields a string made only of the padding character, e.g. (null, '0', 3)
        // gives "000".
        if (cadena == null) {
            StringBuffer sb = new StringBuffer();
            while (sb.length() < longitud) {
            	sb.append(caracter);
            }
            aux = sb.toString(); 
        } else if (cadena.length() <= longitud) {
            StringBuffer sb = new StringBuffer(cadena);
            while (sb.length() < longitud) {
            	sb.append(caracter);
            }
            aux = sb.toString(); 
        } else {
            //puede ser mayor que la longitud dada
            aux = cadena;
        }        
        return aux;
    }
    

    /**
     * Obtiene una cadena con una longitud determinada a partir de
     * otra cadena.
     * 
     * @param cadena        Cadena de la que se obtiene la subcadena
     * @param longitud      Longitud requerida para la subcadena
     * @param truncarDerecha Parte de la cadena requerida para la nueva cadena:
     * 						true Izquierda, false Derecha
     * @return		        Subcadena
     */
    public static String truncar(String cadena, int longitud, boolean truncarDerecha) {        
        String aux = null;
        
        // A longitud of zero or less returns null, whatever the input.
        if (longitud > 0) {
	        // A null or shorter string is returned unchanged, so the result can be shorter than
	        // longitud.
	        if (cadena == null || cadena.length() < longitud) {
	            aux = cadena;
	        } else {
	            // true keeps the left part and false keeps the right part, e.g. ("abcdef", 3,
	            // true) gives "abc" and ("abcdef", 3, false) gives "def".
	            if (truncarDerecha) {
	                aux = cadena.substring(0, longitud);
	            } else {
	                aux = cadena.substring(
	                        cadena.length() - longitud, 
	                        cadena.length());
	            }
	        }        
        }
        return aux;
    }
}
