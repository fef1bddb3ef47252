/*
 * Checked exception with an optional message and no cause, so callers must declare or catch it.
 */
package criptografia.exception;

/**
 * <p>Excepci&oacute;n tipificada para los identificadores</p>
 * 
 */

public class NotIdentifierException extends Exception {

	public NotIdentifierException() {
		super();
	}
	public NotIdentifierException(String mensaje) {
		super(mensaje);
	}
}
