package criptografia.utiles;

/**
 * <p>Clase que representa un error genérico y los atributos 
 * relacionados con dicho error.</p>
 * 
 * @(#) Errores.java
 */
public class Errores {	

	/**
	 * Código identificador del error.
	 */
	private String sCodigo = null;
	
	/**
	 * Mensaje informativo acerca del error.
	 */
	private String sMensaje = null;
	
	/**
	 * Tipo de error occurrido durante la ejecución.
	 */
	private String sTipo = null;
	
	/**
	 * Valor que representa un mensaje de advertencia.
	 */
	public static String sWarning = "WARNING";
	
	/**
	 * Valor que representa un mensaje de error.
	 */
	public static String sError = "ERROR";
	

	/**
	 * Establece el tipo de error.
	 * @param sTipo	Tipo de error
	 */
	public void setTipo(String sTipo) {
		// Any string is stored, null included, not only sWarning or sError. Those two are public,
		// static and not final, so other code can reassign them.
		this.sTipo = sTipo;
	}
	
	/**
	 * Establece el código del error.
	 * @param sCodigo Código del error
	 */
	public void setCodigo(String sCodigo) {
		this.sCodigo = sCodigo;
	}
	
	/**
	 * Establece el mensaje del error.
	 * @param sMensaje Mensaje del error
	 */
	public void setMensaje(String sMensaje) {
		this.sMensaje = sMensaje;
	}
	
	/**
	 * Obtiene el tipo de error.
	 * @return Tipo de error
	 */
	public String getTipo() {
		// Stays null until setTipo is called. The same holds for the code and the message.
		return this.sTipo;
	}
	
	/**
	 * Obtiene el código del error.
	 * @return Código del error
	 */
	public String getCodigo() {
		return this.sCodigo;
	}
	
	/**
	 * Obtiene el mensaje del error.
	 * @return Mensaje del error
	 */
	public String getMensaje() {
		return this.sMensaje;
	}
}
