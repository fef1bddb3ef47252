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
 * <p>Codifica los datos de entrada en Base64.<br>
 * Se tienen dos posibles maneras de actuar. Se codifica utilizando
 * Flujos de Ficheros o Flujos genéricos (InputStream y OutputStream). 
 * Se pretende proveer con la distinación de funcionamiento, 
 * la opción de utilizar flujos estándar.</p>
 * 
 * @(#) CodificadoraB64
 */
public class CodificadoraB64 {
	/**
	 * <p>Codifica los datos del fichero especificado en Base64. Para ello
	 * se utiliza internamente otro método.</p>
	 * 
	 * @param nomFich1 Nombre del Fichero con los datos originales
	 * @param nomFich2 Nombre del Fichero con los datos codificados
	 * @throws CifraFirmaException	Se ha producido un error al codificar el fichero
	 */
	public static void codificar(String nomFich1, String nomFich2) 
																throws CifraFirmaException {
		
		// Declared outside the try so the finally block can reach both streams.
		FileInputStream fis = null;
		FileOutputStream fos = null;
				
		try {
			fis = new FileInputStream(nomFich1);
			fos = new FileOutputStream(nomFich2);
			
			codificar(fis, fos);						
			
		} catch (FileNotFoundException e) {
			// Only a failure to open either file is caught here. Read and write errors arrive
			// already wrapped by the stream overload.
			String mensaje = new StringBuffer(
								"Error al docificar el fichero '").append(nomFich1)
								.append("' en base64.").toString();
			throw new CifraFirmaException(mensaje, e);
		}finally{
			// The output is flushed before it is closed, so buffered encoded text reaches
			// nomFich2. The input is closed last.
			UtilFile.flushStream(fos);
			UtilFile.closeStream(fos);
			UtilFile.closeStream(fis);
		}
		
	}
	
	/**
	 * <p>Codifica los datos del flujo de entrada en Base64</p>
	 * 
	 * @param is Flujo con los datos a codificar
	 * @param os Flujo con datos convertidos a Base64
	 * @throws CifraFirmaException	Se ha producido un error al codificar los datos
	 */
	public static void codificar(InputStream is, OutputStream os) 
																throws CifraFirmaException {
		// A new encoder is created on every call, so calls share no state.
		Base64.Encoder encoder= Base64.getMimeEncoder();
		
		try {
			// Reads is through to its end and writes the encoded text to os.
			os.write(encoder.encode(is.readAllBytes()));			
		} catch (IOException e) {
			String mensaje = "Error al docificar los datos en base64.";
			throw new CifraFirmaException(mensaje, e);
		}
	}
	
	
	/**
	 * Codifica la cadena de caracteres dada y devuelve el resultado de la operación.
	 * 
	 * @param cadena Cadena a codificar
	 * @return  El resultado de aplicar la codificación Base 64
	 * @throws CifraFirmaException Se ha producido un error al codificar la cadena
	 */
	public static String codificar(String cadena) 
																throws CifraFirmaException {
		Base64.Encoder encoder= Base64.getMimeEncoder();
		// getBytes uses the platform default charset, so text that is not ASCII can encode
		// differently on another JVM. A null cadena throws NullPointerException.
		return encoder.encodeToString(cadena.getBytes());
	}
	
	
	/**
	 * Codifica la cadena de caracteres dada y devuelve el resultado de la operación 
	 * como un array de bytes
	 * 
	 * @param cadena Cadena a codificar
	 * @return  El resultado de aplicar la codificación Base 64 como un array de bytes
	 * @throws CifraFirmaException Se ha producido un error al codificar la cadena
	 */
	public static byte[] codificarBytes(String cadena) 
																throws CifraFirmaException {
		Base64.Encoder encoder= Base64.getMimeEncoder();
		// The encoded text is Base64, which is plain ASCII, so turning it back into bytes gives
		// one byte per character.
		return encoder.encode(cadena.getBytes());
	}
	
	
	/**
	 * Codifica los datos del array y devuelve el resultado como un array de bytes
	 * 
	 * @param datos Array con los datos a codificar
	 * @return  El resultado de aplicar la codificación Base 64 como un array de bytes
	 * @throws CifraFirmaException Se ha producido un error al codificar los datos
	 */
	public static byte[] codificarBytes(byte [] datos) 
																throws CifraFirmaException {
		Base64.Encoder encoder= Base64.getMimeEncoder();
		return encoder.encode(datos);
	}
}
