package criptografia.exception;

/**
 * <p>Excepci&oacute;n tipificada para los requisitos.
 * Hay excepciones tipificadas para los almacenes e identificadores,
 * pero para el resto de cosas vale con indicar el requisito que no se satisface. </p>
 * 
 */

public class NotSupportedException extends Exception {
	
	public NotSupportedException() {
		super();
	}
	public NotSupportedException(String mensaje) {
		super(mensaje);
	}
}
