package criptografia.utiles;

/**
 * <p>Esta clase identifica una entrada en un fichero de configuración.</p>
 */
public class EntradaConfiguracion {
	/**
	 * Identificador de la entrada
	 */
	public String entrada;

    /**
     * Valor de la entrada
     */
    public String valor;
    
    
    /**
     * Comentario de la entrada (si existe)
     */
    public String comentario;
    
    
    /**
     * Constructor sin comentario asociado.
     * 
     * @param entryString Identificador de la entrada
     * @param valueString Valor de la entrada
     */
    public EntradaConfiguracion(String entryString, String valueString) {
    	// The fields are public and can be changed by anyone. comentario is null to mark an entry
    	// that has no comment.
    	entrada = entryString;
        valor = valueString;
        comentario = null;  
    }
    
    
    /**
     * Constructor con comentario asociado.
     * 
     * @param entryString Identificador de la entrada
     * @param valueString Valor de la entrada
     * @param commentString Comentario de la entrada
     */
    public EntradaConfiguracion(String entryString, String valueString, String commentString) {
    	// commentString is stored as given. A null here gives the same result as the two-argument
    	// constructor.
    	entrada = entryString;
        valor = valueString;
        comentario = commentString;   
    }
  
}
