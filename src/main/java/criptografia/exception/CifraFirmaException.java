package criptografia.exception;

import criptografia.utiles.Log;

/**
 * <P>Excepci&oacute;n tipificada para cifrar y firmar.</P>
 * 
 */
public class CifraFirmaException extends Exception {

	/**
	 * <P>Permite almacenar la excepci&oacute;n original que se ha podido producir</P>
	 */
	Throwable excepcionOriginal = null;

	/*********************************************************************************************************/
	/**********************************************METODOS ****************************************************/
	/*********************************************************************************************************/

	/**
	 * <P> Constructor sin argumentos - escribe el log</P>
	 */
	public CifraFirmaException() {
		Log.escribirMensaje("Error al realizar la operación solicitada.", Log.DEBUG);
	}

	/**
	 * <P> Constructor con argumento Mensaje - escribir el log</P>
	 * 
	 * @param mensaje String
	 */ 
	public CifraFirmaException(String mensaje) {
		super(mensaje);
		Log.escribirMensaje("Error al realizar la operación solicitada: " + mensaje, Log.DEBUG);
	}

	/**
	 * <P> Constructor
	 *  con argumento Throwable - almacena el valor en la varible <b>excepcionOriginal</b> - escribir el log</P>
	 * @param causa Throwable
	 */
	public CifraFirmaException(Throwable causa) {
		super(causa);
		this.excepcionOriginal = causa;
		Log.escribirMensaje("Error al realizar la operación solicitada: " + causa.getMessage(), Log.DEBUG);
	}
	
	/**
	 * <P> Constructor
	 *  con argumento mensaje y Throwable - escribir el log</P>
	 * @param mensaje String
	 * @param causa Throwable
	 */
	public CifraFirmaException(String mensaje, Throwable causa) {
		super(mensaje, causa);
		this.excepcionOriginal = causa;
		Log.escribirMensaje("Error al realizar la operación solicitada: " + mensaje, Log.DEBUG);
	}
	
	/**
	 * <p>M&eacute;todo  que nos devuelve la excepci&oacute;n original</p>
	 * @return Throwable
	 */
	public Throwable getExcepcionOriginal() {
		return this.excepcionOriginal;
	}
	/**
	 * <P> M&eacute;todo: Escribir el log para la pila de ejecución</P>
	 */
	public void printStackTrace() {
		if (this.excepcionOriginal != null) this.excepcionOriginal.printStackTrace();
	    super.printStackTrace();
	}
}
