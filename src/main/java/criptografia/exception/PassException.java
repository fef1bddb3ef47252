/*
 * Checked exception whose four constructors combine an optional message and an optional cause,
 * each handing them straight to Exception.
 */
package criptografia.exception;

/**
 * <p>Excepci&oacute;n para el Pass</p>
 * 
 */
public class PassException  extends Exception {
	public PassException() {    	
		super();
		}
	public PassException(String mensaje) {    	
		super(mensaje);
    }
	public PassException(Throwable causa) {
		super(causa);
    }
	public PassException(String mensaje, Throwable causa) {        
		super(mensaje, causa);
	} 
}
