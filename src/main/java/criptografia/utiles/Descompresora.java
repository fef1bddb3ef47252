package criptografia.utiles;

import criptografia.exception.CifraFirmaException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.Adler32;
import java.util.zip.CheckedInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Descomprimir ficheros en formato ZIP.
 * 
 * @(#) Descompresora.java
 */
public class Descompresora {
	/* Caracter/es separador/es de directorios */
	private static final String SEPARADOR = System.getProperty("file.separator");
	
	/* Tamaño de los datos a leer */
	private static final int DATA_BLOCK_SIZE = 2048;
	
	/**
     * Indica si por defecto se realiza o no la descompresión del 
     * fichero zip utilizando las rutas originales que contiene, es decir,
     * si se ha de respertar la estructura de directorios original o no. 
     */
    private static final boolean RESPETAR_ESTRUCTURA_DEFAULT = true;
	
	/**
     * Tamaño total de los ficheros que contiene el zip
     */
    public static long size = 0;
    
    /**
     * Número de ficheros que contiene el zip
     */
    public static int numOfFiles = 0;
    	
	
	/**
	 * <p>Descomprime un fichero ZIP y almacena el resultado en el directorio 
	 * especificado. Realiza la extracción de uno o más ficheros. Pueden
	 * extraerse todos los ficheros si se seleccionan todos con "*" o si no
	 * se indica ninguno.</p> 
	 * 
	 * @param zipFich 			Path del fichero ZIP a descomprimir
	 * @param fichDescomprimir 	Nombre del fichero a/s a descomprimir. Si se indica *, se
	 * 							descomprimen todos los ficheros
	 * @param rutaDestino 		Ruta donde desea guardar los ficheros. Si no se especifica,
	 * 							los ficheros serán guardados en el mismo lugar desde donde es
	 * 							ejecutada la aplicación.
	 * @param respetarEstructura Respetar la estructura de directorios original del fichero		
	 * @return  Todo correcto / Hecho.
	 * @throws CifraFirmaException	Se produce durante la descompresión de ficheros.	
	 */
	public boolean descomprimirZIP(String zipFich, 
									String fichDescomprimir, 
									String rutaDestino,
									boolean respetarEstructura) throws CifraFirmaException {
		
		boolean hecho = false;
		size = 0;
		numOfFiles = 0;
		//Si el fichero es nulo o vacio es porque se desean extraer todos
		boolean extraerTodos = 
				Cadenas.esVacia(fichDescomprimir) || fichDescomprimir.equals("*");
		
		// A blank or "." destination means the current directory, stored as "". Any other
		// destination gets a trailing separator because resolverEnDestino joins it to entry names
		// by plain concatenation, e.g. "out" + "a.txt" gives "out/a.txt".
		if (!Cadenas.esVacia(rutaDestino) && !rutaDestino.equals(".")) {
			// Añadir el caracter separador de rutas al final si no lo está
            if (!rutaDestino.endsWith(SEPARADOR)) {
                rutaDestino += SEPARADOR;
            }
            
            // The destination directory is created before the archive is opened.
            crearRuta(rutaDestino);
		} else {
			rutaDestino = "";
		}

		FileInputStream fis = null;
		ZipInputStream zis = null;		
		FileOutputStream fos = null;
		
		try {
			fis = new FileInputStream(zipFich);
			CheckedInputStream checksum = new CheckedInputStream(fis, new Adler32());
			zis = new ZipInputStream(new BufferedInputStream(checksum));
			ZipEntry entry = null;
			
			// Direccion del array con los datos a leer del zip 
			byte[] data = new byte[DATA_BLOCK_SIZE];
			
			String rutaFichExtraer = "";
			int marca = 0;
			
			// getNextEntry positions zis at the start of each entry, and reads then stop at that
			// entry's end.
			while ((entry = zis.getNextEntry()) != null) {		
				if (extraerTodos) {
					//Tratar todos los ficheros del zip
					tratarDescompresionZIP(entry, zis, data, respetarEstructura, 
											null, rutaDestino);
				} else {					
					//Sino es nulo quiere decir que se desea extraer el fichero indicado
					marca = entry.getName().lastIndexOf(fichDescomprimir);
					if (marca != -1 && entry.getName().endsWith(fichDescomprimir)
							&& (marca == 0 || entry.getName().charAt(marca - 1) == '/')) {
						// An entry matches when its name is fichDescomprimir or ends with "/" and
						// fichDescomprimir, so "a.txt" does not match "data.txt". The folder part is
						// split off, e.g. "docs/a.txt" with "a.txt" gives marca 5 and rutaFichExtraer
						// "docs/".
						rutaFichExtraer = entry.getName().substring(0, marca);
						//Extraer el fichero indicado
						tratarDescompresionZIP(entry, zis, data, 
											   respetarEstructura,
											   rutaFichExtraer,
											   rutaDestino);
						// Only the first matching entry is extracted. Later matches are ignored.
						break;	
					}												
				}
			}
			
		} catch (FileNotFoundException e) {			
			String mensaje = "Error al descomprimir. Fichero no encontrado.";
			throw new CifraFirmaException(mensaje, e);			
		} catch (IOException e) {
			String mensaje = "Error al descomprimir. No se puede acceder al fichero.";
			throw new CifraFirmaException(mensaje, e);			
		} finally {
			
			UtilFile.closeStream(zis);
			UtilFile.closeStream(fis);
			UtilFile.closeStream(fos);
						
		}		
		
		// Reached only when no exception was thrown, so the method returns true whenever it
		// returns at all. Failures are reported by exception.
		hecho = true;
		
		Log.escribirMensaje(new StringBuffer(
		"\nFichero ZIP procesado ")
		.append(zipFich).toString(), Log.INFO);
		
		Log.escribirMensaje(new StringBuffer("\nTotal ficheros desempaquetados: ")
								.append(numOfFiles).toString(), Log.INFO);
		
		Log.escribirMensaje(new StringBuffer("\nTotal bytes: ")
								.append(Formateadora.formatearBytes(size))
								.toString(), Log.INFO);
		
		return hecho;
	}
	
	/**
	 * <p>Realiza la extracción de todos los ficheros contenidos en el ZIP
	 * en el directorio desde donde se ejecuta aplicación.</p> 
	 * 
	 * @param zipFich 	Path del fichero ZIP a descomprimir
	 * @return  Todo correcto / Hecho.
	 * @throws CifraFirmaException	Se produce durante la descompresión de ficheros.
	 */
	public boolean descomprimirZIP(String zipFich) 
																throws CifraFirmaException {
		
		// With no name and no destination, every entry is extracted into the current directory,
		// keeping the original structure.
		return this.descomprimirZIP(zipFich, null, null, RESPETAR_ESTRUCTURA_DEFAULT);
		
	}
	
	
	/**
	 * <p>Realiza la extracción de 1 fichero contenido en el ZIP
	 * en el directorio desde donde se ejecuta aplicación. El fichero extraído 
	 * tendrá el mismo nombre que el fichero contenido en el ZIP.</p> 
	 * 
	 * @param zipFich 	Path del fichero ZIP a descomprimir
	 * @param fichDescomprimir 	Fichero del ZIP a descomprimir. Si se indica *, se
	 * 							descomprimen todos los ficheros
	 * @return  Todo correcto / Hecho.
	 * @throws CifraFirmaException	Se produce durante la descompresión de ficheros.
	 */
	public boolean descomprimirZIP(String zipFich, String fichDescomprimir) 
																throws CifraFirmaException {
		
		return this.descomprimirZIP(zipFich, 
									fichDescomprimir, 
									null, 
									RESPETAR_ESTRUCTURA_DEFAULT);
		
	}
	
    /**
     * Extraer el fichero del zip en el directorio de destino o
     * comprobar si ostenta los datos deseados para llevar a cabo la extracción
     * 
     * @param zipEntry				Fichero contenido del ZIP
     * @param zis					Flujo de Entrada ZIP
     * @param data					Buffer para los datos leídos
     * @param respetarEstructura	Se ha de respetar la estructura de directorios original
     * @param rutaFichExtraer       Ruta dentro del ZIP del fichero a extraer
     * @param rutaDestino           Directorio destino donde se copiará el fichero extraido
     * @throws CifraFirmaException	Se produce durante la descompresión de ficheros.
     */
    private void tratarDescompresionZIP (ZipEntry zipEntry, 
    									  ZipInputStream zis,
    									  byte[] data, 
    									  boolean respetarEstructura, 
    									  String rutaFichExtraer, 
    									  String rutaDestino) 
    												throws CifraFirmaException {        
		
    	// When a single file is extracted, the folder part of its entry name is created under
    	// rutaDestino first, so the file has somewhere to go.
    	if (respetarEstructura && !Cadenas.esVacia(rutaFichExtraer)) {
			crearRuta(resolverEnDestino(rutaDestino, rutaFichExtraer).getPath());
		}
		
		String entrada = zipEntry.getName();
                
        // Directory entries only create folders in structured mode. In flat mode they produce
        // nothing.
        if (zipEntry.isDirectory()) {
        	if (respetarEstructura) {
                crearRuta(resolverEnDestino(rutaDestino, entrada).getPath());
        	}
        } else {
        	if (!respetarEstructura) {
        		// ZIP entry names use "/" on every platform, so this keeps only the base name,
        		// e.g. "docs/sub/a.txt" becomes "a.txt".
        		entrada = entrada.substring(entrada.lastIndexOf("/")+1);
        	}
			int count = 0;
			
			// Every target path passes through resolverEnDestino before anything is written.
			File fichDestino = resolverEnDestino(rutaDestino, entrada);
			// Crear el directorio de la entrada antes de escribirla
			crearRuta(fichDestino.getAbsoluteFile().getParent());
			
			FileOutputStream fos = null;
			BufferedOutputStream bos = null;
			
			try {
				// An existing file at the target path is overwritten.
				fos = new FileOutputStream(fichDestino);
				bos = new BufferedOutputStream(fos, DATA_BLOCK_SIZE);
				
				// These counters are public and static, so all instances share them.
				// descomprimirZIP resets them, and size counts the bytes written below.
				numOfFiles++;
				
				Log.escribirMensaje(new StringBuffer("Desempaquetando ")
											.append(entrada).toString(), Log.INFO);
							        		
				// read returns -1 at the end of the current entry, not at the end of the archive.
				while ((count = zis.read(data, 0, DATA_BLOCK_SIZE)) != -1) {
						bos.write(data, 0, count);
						size += count;
				}
			} catch (FileNotFoundException e) {				
				String mensaje = "Error al decodificar en base64. Fichero no encontrado.";
				throw new CifraFirmaException(mensaje, e);            
			} catch (IOException e) {
				String mensaje = "Error al decodificar en base64. No se puede acceder al fichero.";
				throw new CifraFirmaException(mensaje, e);
			} finally {			
				UtilFile.flushStream(bos);
				UtilFile.closeStream(bos);
				UtilFile.flushStream(fos);
				UtilFile.closeStream(fos);    
	        }
		}
    }
    
    
    /**
     * Obtiene el fichero resultante de ubicar una entrada del ZIP en el
     * directorio destino, comprobando que queda dentro de dicho directorio.
     * 
     * @param rutaDestino	Directorio destino (vacío para el directorio actual)
     * @param entrada		Ruta de la entrada dentro del ZIP
     * @return				Fichero destino de la entrada
     * @throws CifraFirmaException	La entrada queda fuera del directorio destino
     */
    private File resolverEnDestino(String rutaDestino, String entrada) 
    												throws CifraFirmaException {
    	// An empty rutaDestino makes the current directory the base for the check.
    	File base = new File(Cadenas.esVacia(rutaDestino) ? "." : rutaDestino);
    	File destino = new File(new StringBuffer(rutaDestino).append(entrada).toString());
    	try {
    		String rutaBase = base.getCanonicalPath();
    		String rutaFinal = destino.getCanonicalPath();
    		// The separator is appended so that a base "/out" does not accept a sibling such as
    		// "/output/x".
    		String prefijo = rutaBase.endsWith(File.separator) 
    							? rutaBase : rutaBase + File.separator;
    		// An entry such as "../x" resolves outside the base and is rejected. A path equal to
    		// the base itself is allowed.
    		if (!rutaFinal.equals(rutaBase) && !rutaFinal.startsWith(prefijo)) {
    			// Caught just below and wrapped together with the entry name.
    			throw new IOException("Entrada fuera del directorio destino: " + entrada);
    		}
    	} catch (IOException e) {
    		String mensaje = new StringBuffer(
    				"Error al descomprimir la entrada '").append(entrada).append("'.").toString();
    		throw new CifraFirmaException(mensaje, e);
    	}
    	return destino;
    }
    
    
    /**
     * Crear la ruta donde se ubicará un fichero
     * 
     * @param ruta	Directorio donde se ubicará el fichero extraido
     */
    private void crearRuta(String ruta) {
        File dirs = new File(ruta);
        if (!dirs.exists()) {
            dirs.mkdirs();
        }
    }

}
