package criptografia.utiles;

import criptografia.exception.CifraFirmaException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * <p>Comprimir ficheros en formato ZIP.</p>
 * 
 * 
 * @(#) Compresora.java
 */
public class Compresora {
	
	/**
	 * Used in flat mode, to keep the part of the path after the last separator, and in
	 * structured mode, to turn it into "/".
	 */
	private static final String SEPARADOR = System.getProperty("file.separator");
	
	private static final int DATA_BLOCK_SIZE = 2048;
	
	private static final boolean RESPETAR_ESTRUCTURA_DEFAULT = true;
	
	/**
     * Tamaño total de los ficheros que contiene el zip
     */
    private static long size = 0;

    /**
     * Número de ficheros que contiene el zip
     */
    private static int numOfFiles = 0;
    
    /**
     * Objeto ZipOutputStream que apunta al fichero zip destino
     */
    private ZipOutputStream zos = null;
    
    /**
     * Path del fichero ZIP a crear
     */
    private String zipFich = "";
    
    /**
     * Ante la presencia de ficheros en directorios, 
     * indica si se ha de respertar la estructura de directorios
     * en el momento de zipearlos. Si no se indica nada, se aplica el valor
     * que contenga RESPETAR_ESTRUCTURA_DEFAULT (true por defecto)
     */
    private boolean respetarEstructura = true;
    
    /**
     * Constructor por defecto.
     */
    public Compresora () {    
        
    }
    
    /**
	 * Crea un fichero comprimido a partir de un fichero o directorio (respeta en el
	 * resultado la estructura de directorios original).  
     *  
     * @param zipFich 			Nombre del fichero ZIP a crear.
     * @param elemComprimir		Directorio o fichero a comprimir.
     * @return 					Correcto o no de la operación.
     * @throws CifraFirmaException 
     */
    public boolean comprimirZIP(String zipFich, String elemComprimir) 
    															throws CifraFirmaException {
    	return comprimirZIP(zipFich, elemComprimir, RESPETAR_ESTRUCTURA_DEFAULT);
    }
    
    	/**
	 * Crea un fichero comprimido a partir de un fichero o directorio.  
     * 
     * @param zipFich 			Nombre del fichero ZIP a crear.
     * @param elemComprimir		Directorio o fichero a comprimir.
     * @param respetarEstructura Respetar estructura de directorios
     * @return 					Correcto o no de la operación.
     * @throws CifraFirmaException 
     */
    public boolean comprimirZIP(String zipFich, String elemComprimir, boolean respetarEstructura) 
    															throws CifraFirmaException {
    	// Kept in fields because the recursive zipearFicheros reads them for every file. The ZIP
    	// path is kept absolute, as zipearFicheros compares it with each file's absolute path.
    	this.zipFich = new File(zipFich).getAbsoluteFile().toPath().normalize().toString();
    	this.respetarEstructura = respetarEstructura;
    	size = 0;
    	numOfFiles = 0;
    	
    	File fdComprimir = new File(elemComprimir);
        // A path that is neither a file nor a directory, such as a missing one, returns false
        // instead of throwing.
        if(!fdComprimir.isFile() && !fdComprimir.isDirectory()){
            Log.escribirMensaje("Fichero/Directorio fuente no encontrado!", Log.ERROR);
            return false;
        }
        
        String rutaDestino = ""; 
        // Only "/" is searched for. Any parent directories of the ZIP are created first, e.g.
        // "out/zips/a.zip" creates "out/zips/".
        if (zipFich.indexOf("/") != -1) {
            rutaDestino = zipFich.substring(0, zipFich.lastIndexOf("/") + 1);
            crearRuta(rutaDestino);
        }
        
        try {                
            FileOutputStream fos = new FileOutputStream(zipFich);
            // fos is closed only through zos, which wraps it.
            zos = new ZipOutputStream(fos);      
            zos.setLevel(Deflater.BEST_COMPRESSION);
            
            zipearFicheros(fdComprimir); 
	        
            // finish writes the ZIP central directory. Without it the archive cannot be read.
            zos.finish();
            
        }catch (Exception e) {
        	String mensaje = new StringBuffer(
            		"Error al comprimir el fichero '").append(zipFich).append("'.").toString();
            
            throw new CifraFirmaException(mensaje, e);
        } finally {        	
        	UtilFile.closeStream(zos);
        }
        Log.escribirMensaje(new StringBuffer("\nFichero ZIP creado ")
        						.append(zipFich)
        						.append(" a partir del fuente ")
        						.append(elemComprimir).toString(), Log.INFO);
        Log.escribirMensaje(new StringBuffer("\nTotal ficheros empaquetados: ")
								.append(numOfFiles).toString(), Log.INFO);
        Log.escribirMensaje(new StringBuffer("\nTotal bytes: ")
								.append(Formateadora.formatearBytes(size))
								.toString(), Log.INFO);        

        return true;
    }
    
    
     /**
     * Zipea un fichero o, recursivamente, los ficheros de un directorio.
     * 
     * @param fdComprimir			Directorio/Fichero a comprimir 
     * @throws CifraFirmaException
     */
    private void zipearFicheros(File fdComprimir) throws CifraFirmaException {
    	// A ".metadata" directory is skipped at any depth together with all its contents, ignoring
    	// case.
    	if (fdComprimir.isDirectory()) {
    		
    		// Evita comprimir el directorio .metadata
    		if (fdComprimir.getName().equalsIgnoreCase(".metadata")) {
    			return;
    		}   
    		
    		File[] fList = fdComprimir.listFiles();
            
    		for (int i = 0; i < fList.length; i++) {
				zipearFicheros(fList[i]);
		 	}
            
        } else { 
        	
        	// Evita el comprimir el fichero que está pendiente de generación
        	if (fdComprimir.getAbsoluteFile().toPath().normalize().toString().equalsIgnoreCase(zipFich)) {
        		return;
        	}
        		
        	Log.escribirMensaje(new StringBuffer("Empaquetando ")
										.append(fdComprimir).toString(), Log.INFO);
			
			// size and numOfFiles are static, so all instances share them; comprimirZIP resets
			// them at the start of each archive.
			size += fdComprimir.length();
        	numOfFiles++;
			        	
	    	String strAbsPath = fdComprimir.getPath();	
	    	String strZipEntryName = "";
	    	if (this.respetarEstructura) {
		    	// Drops a drive prefix, e.g. "C:\datos\a.txt" becomes "\datos\a.txt". Paths
		    	// without ":" are kept as given. The name then takes "/" as separator and no leading
		    	// one, as ZIP entries do: "datos/a.txt".
		    	if (strAbsPath.indexOf(":") != -1) {
		    		strZipEntryName = strAbsPath.substring(strAbsPath.indexOf(":") + 1);	
		    	} else {
		    		strZipEntryName = strAbsPath;
		    	}
		    	strZipEntryName = strZipEntryName.replace(SEPARADOR.charAt(0), '/').replaceFirst("^/+", "");
	    	} else {
	    		// Flat mode keeps only the file name, e.g. "dir/sub/a.txt" becomes "a.txt". Two
	    		// files with the same name in different folders give a duplicate entry, which
	    		// ZipOutputStream rejects with a ZipException that is wrapped below.
	    		strZipEntryName = 
	    			strAbsPath.substring(strAbsPath.lastIndexOf(SEPARADOR)+1);
	    	}
	         		
         	FileInputStream fis = null;
         	try {
         		fis = new FileInputStream(fdComprimir);
	         	// Indicamos con la siguiente instruccion que comenzira
	            // a escribir otro fichero en el ZIP
	         	ZipEntry cpZipEntry = new ZipEntry(strZipEntryName);
	            // The entry must be opened before its bytes are written and closed before the next
	            // entry starts.
	            zos.putNextEntry(cpZipEntry);
	            
	            int byteCount;
	            byte[] b = new byte[DATA_BLOCK_SIZE];
	            // Introduce el fichero en ZIP
	            // (anade al ZIP una porcion del fichero cada vuelta del bucle
	            while ((byteCount = fis.read(b, 0, DATA_BLOCK_SIZE)) != -1) {
	            	// Writes only byteCount bytes, because the last read can fill the buffer
	            	// partly.
	            	zos.write(b,0,byteCount);
	            }
	            // cerrar el fichero añadido al ZIP
	            zos.closeEntry();    
	            
         	} catch (Exception e) {
         		// Any failure aborts the whole archive. comprimirZIP wraps this exception again
         		// with the ZIP name.
         		String mensaje = "Error al comprimir el fichero. ";
                throw new CifraFirmaException(mensaje, e);
         	} finally {
         		UtilFile.closeStream(fis);
         	}
       		
        }
    }
    
    
    /**
     * Crea la ruta donde se ubicarán ficheros
     * 
     * @param ruta	Directorio
     */
    private void crearRuta(String ruta) {
        File dirs = new File(ruta);
        if (!dirs.exists()) {
            dirs.mkdirs();
        }
    }
	
}
