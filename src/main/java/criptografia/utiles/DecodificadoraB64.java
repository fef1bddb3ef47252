package criptografia.utiles;

import criptografia.exception.CifraFirmaException;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import java.util.Base64;

/**
 * <p>Decodifica los datos de entrada en Base64.<br>
 * Se tienen dos posibles maneras de actuar. Se codifica utilizando
 * Flujos de Ficheros o Flujos genéricos (InputStream y OutputStream). 
 * Se pretende proveer con la distinación de funcionamiento, 
 * la opción de utilizar flujos estándar.</p>
 * 
 * @(#) DecodificadoraB64
 */
public class DecodificadoraB64 {

	/**
	 * <p>Decodifica los datos del fichero especificado en Base64. Para ello
	 * se utiliza internamente otro método.</p>
	 * 
	 * @param nomFich1 Nombre del Fichero con los datos codificados
	 * @param nomFich2 Nombre del Fichero con los datos decodificados
	 * @throws CifraFirmaException	Se ha producido un error al decodificar el fichero
	 */
	public static void decodificar(String nomFich1, String nomFich2) 
																throws CifraFirmaException {
		
		// Declared outside the try so the finally block can reach both streams.
		FileInputStream fis = null;
		FileOutputStream fos = null;
				
		try {
			fis = new FileInputStream(nomFich1);
			fos = new FileOutputStream(nomFich2);
			
			decodificar(fis, fos);						
			
		} catch (FileNotFoundException e) {
			// Only a failure to open either file is caught here. Read and write errors arrive
			// already wrapped by the stream overload.
			String mensaje = "Error al decodificar en base64.";
			throw new CifraFirmaException(mensaje, e);            
		} finally {
			// The output is flushed before it is closed, so decoded bytes reach nomFich2. The
			// input is closed last.
			UtilFile.flushStream(fos);
			UtilFile.closeStream(fos);
			UtilFile.closeStream(fis);
		}
		
	}
	
	/**
	 * <p>Decodifica los datos del flujo de entrada desde Base64 a un formato final</p>
	 * 
	 * @param is Flujo con los datos a decodificar
	 * @param os Flujo con datos decodificados
	 * @throws CifraFirmaException	Se ha producido un error al decodificar los datos
	 */
	public static void decodificar(InputStream is, OutputStream os) 
																throws CifraFirmaException {
		// A new decoder is created on every call, so calls share no state.
		Base64.Decoder decoder = Base64.getMimeDecoder();
		
		try {
			// Reads is through to its end and writes the decoded bytes to os.
			os.write(decoder.decode(is.readAllBytes()));			
		} catch (IOException | IllegalArgumentException e) {
			String mensaje = "Error al decodificar en base64.";
			throw new CifraFirmaException(mensaje, e);
		}
	}
	
	
	/**
	 * Decodifica la cadena de caracteres dada creando los datos finales en un array de bytes
	 * 
	 * @param cadena Cadena con los datos a decodificar
	 * @return  Datos decodificados
	 * @throws CifraFirmaException Se ha producido un error al decodificar los datos
	 */
	public static byte[] decodificarBytes(String cadena) 
																throws CifraFirmaException {
		Base64.Decoder decoder= Base64.getMimeDecoder();
		byte[] datosFinales = null;
		
		try {
			// Malformed Base64 is reported as an IllegalArgumentException. It is wrapped with the whole input
			// string in the message, so a long cadena gives a long message.
			datosFinales = decoder.decode(cadena);	
		} catch (IllegalArgumentException e) {			
			String mensaje = new StringBuffer(
								"Error al decodificar la cadena '").append(cadena)
								.append("' en base64.").toString();
			throw new CifraFirmaException(mensaje, e);
		}
		
		return datosFinales; 
	}	

}
