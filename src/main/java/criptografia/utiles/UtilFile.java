package criptografia.utiles;

import criptografia.exception.CifraFirmaException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;

/**
 * Clase para ayuda al manejo de ficheros.
 */
public class UtilFile {
    //Variable que almacena el tamaño por defecto del buffer que se usa cuando está leyendo o escribiendo un fichero.
    public static final int TAM_BUFF=512;
    
    

    /**
     * Lee un array de bytes del fichero cuyo nombre recibe como parámetro. La función lee el contenido del fichero
     * por bloques del tamaño por defecto y lo almacena en otro array que se devuelve como resultado de la función.
     * En caso de haber algún error en la lectura de un fichero o no se concreta la lectura correctamente, se elevará
     * una CifraFirmaException que encapsula al Exception original elevado.
     * @param pathFichero nombre del fichero a leer.
     * @return  array de bytes.
     * @throws criptografia.exception.CifraFirmaException
     */
    public static synchronized byte[] leerFichero(String pathFichero)
            throws CifraFirmaException{
        return leerFichero(pathFichero, TAM_BUFF);        
    }
    
    /**
     * Lee un array de bytes del fichero cuyo nombre recibe como parámetro. La función lee el contenido del fichero
     * por bloques del tamaño indicado y lo almacena en otro array que se devuelve como resultado de la función.
     * En caso de haber algún error en la lectura de un fichero o no se concreta la lectura correctamente, se elevará
     * una CifraFirmaException que encapsula al Exception original elevado.
     * @param pathFichero nombre del fichero a leer.
     * @param tamannoBuffer número de bytes que leerá cada iteración.
     * @return  array de bytes.
     * @throws criptografia.exception.CifraFirmaException
     */
    public static synchronized byte[] leerFichero(String pathFichero, int tamannoBuffer)
            throws CifraFirmaException{
        FileInputStream fis=null;
        ByteArrayOutputStream baos=null;
        byte[] datos=null;
        
        try{
            fis=new FileInputStream(pathFichero);
            baos=new ByteArrayOutputStream();
            
            // tamannoBuffer must be greater than zero. A negative value throws
            // NegativeArraySizeException, which is not wrapped in CifraFirmaException.
            byte[] buffer=new byte[tamannoBuffer];
            
            // An empty file never enters the loop, so the result is an empty array, not null.
            for(int porLeer=fis.available(); porLeer>0; porLeer=fis.available()){
                // When fewer bytes remain than the buffer holds, the buffer shrinks to that count.
                // Only the bytes the read returned are written. With 1300 bytes and a 512 buffer
                // the blocks are 512, 512 and 276.
                if (porLeer<tamannoBuffer)
                    buffer=new byte[porLeer];
                int leidos=fis.read(buffer);
                if (leidos>0)
                    baos.write(buffer, 0, leidos);
            }
            datos=baos.toByteArray();
            
        } catch (FileNotFoundException e) {
            // FileInputStream also throws FileNotFoundException when the path is a directory or
            // cannot be opened for reading.
            String mensaje=new StringBuffer("Error, no se puede encontrar el fichero '").append(pathFichero).append("'.").toString();
            throw new CifraFirmaException(mensaje, e);
        } catch (IOException e) {
            String mensaje=new StringBuffer("Error al manejar el fichero '").append(pathFichero).append("'.").toString();
            throw new CifraFirmaException(mensaje, e);
        } finally{
            // Both streams are closed whether or not the read succeeded. If a close fails, its
            // CifraFirmaException replaces any exception already being thrown.
            closeStream(baos);
            closeStream(fis);
        }
        return datos;
    }
    
    /**
     * Escribe, o sobrescribe, el array de bytes, datos, en el fichero cuyo nombre recibe como parámetro, pathFichero.
     * La función escribe el contenido del array de bytes sobre el fichero por bloques del tamaño por defecto. En caso
     * de haber algún error en la escritura de un fichero o no se concreta la escritura correctamente, se elevará una
     * CifraFirmaException que encapsula al Exception original elevado.
     * @param datos contenido a escribir o sobreescribir en el fichero indicado por 'pathFichero',
     * @param pathFichero nombre del fichero.
     * @throws criptografia.exception.CifraFirmaException
     */
    public static synchronized void escribirFichero(byte[] datos, String pathFichero)
            throws CifraFirmaException{
        escribirFichero(datos, pathFichero, TAM_BUFF);
    }
    
    /**
     * Escribe, o sobrescribe, el array de bytes, datos, en el fichero cuyo nombre recibe como parámetro, pathFichero.
     * La función escribe el contenido del array de bytes sobre el fichero por bloques del tamaño indicado. En caso
     * de haber algún error en la escritura de un fichero o no se concreta la escritura correctamente, se elevará una
     * CifraFirmaException que encapsula al Exception original elevado.
     * @param datos contenido a escribir o sobreescribir en el fichero indicado por 'pathFichero',
     * @param pathFichero nombre del fichero.
     * @param tamannoBuffer número de bytes que escribirá cada iteración.
     * @throws criptografia.exception.CifraFirmaException
     */
    public static synchronized void escribirFichero(byte[] datos, String pathFichero, int tamannoBuffer)
            throws CifraFirmaException{
        ByteArrayInputStream bais=null;
        FileOutputStream fos=null;
        
        try {
            // A null datos fails here with an exception that is not wrapped in
            // CifraFirmaException.
            bais=new ByteArrayInputStream(datos);
            // FileOutputStream truncates an existing file before writing. It throws
            // FileNotFoundException when the file cannot be created or opened, not only when it is
            // absent.
            fos=new FileOutputStream(pathFichero);
            byte[] buff=new byte[tamannoBuffer];
            
            // ByteArrayInputStream.available() is the exact count of unread bytes. With 1300 bytes
            // and a 512 buffer the writes are 512, 512 and 276. Empty datos leaves a zero-length
            // file.
            for(;bais.available()>0;){
                if (bais.available()<tamannoBuffer)
                    buff=new byte[bais.available()];
                bais.read(buff);
                fos.write(buff);
            }
            
            fos.flush();
            
        }catch (FileNotFoundException e){
            String mensaje=new StringBuffer("Error, no se puede encontrar el fichero '").append(pathFichero).append("'.").toString();
            throw new CifraFirmaException( mensaje, e);
        }catch (IOException e){
            String mensaje=new StringBuffer("Error al manejar el fichero '").append(pathFichero).append("'.").toString();
            throw new CifraFirmaException( mensaje, e);
        }finally{
            closeStream(bais);
            closeStream(fos);
        }
    }
    
    
    
    /**
     * Función para cerrar un elemento InputStream, si su valor no es nulo. Si se da algún error se lanza una
     * excepción CifraFirmaException.
     * @param is elemento a ser cerrado.
     * @throws criptografia.exception.CifraFirmaException si hay algún error en las operaciones se encapsula el
     * Exception elevado dentro de una CifraFirmaException. 
     */
    public static void closeStream(InputStream is)
            throws CifraFirmaException{
        // Null is accepted so that finally blocks can call this even when the stream was never
        // created.
        if (is!=null) try{ is.close(); }
        catch (IOException e){ throw new CifraFirmaException("No se pudo realizar la operacion al darse un error de I/O.", e); }
    }
    
    /**
     * Función para cerrar un elemento OutputStream, si su valor no es nulo. Si se da algún error se lanza una
     * excepción CifraFirmaException.
     * @param oFichSalida elemento a ser cerrado.
     * @throws criptografia.exception.CifraFirmaException si hay algún error en las operaciones se encapsula el
     * Exception elevado dentro de una CifraFirmaException. 
     */
    public static void closeStream(OutputStream oFichSalida)
            throws CifraFirmaException{
        // Null is accepted so that finally blocks can call this even when the stream was never
        // created.
        if (oFichSalida!=null) try{ oFichSalida.close(); }
        catch (IOException e){ throw new CifraFirmaException("No se pudo realizar la operacion al darse un error de I/O.", e); }
    }
    
    /**
     * Función para vaciar (flush) un elemento OutputStream, si su valor no es nulo. Si se da algún error se lanza una
     * excepción CifraFirmaException.
     * @param oFichSalida elemento a ser vaciado.
     * @throws criptografia.exception.CifraFirmaException si hay algún error en las operaciones se encapsula el
     * Exception elevado dentro de una CifraFirmaException. 
     */
    public static void flushStream(OutputStream oFichSalida)
            throws CifraFirmaException{
        // Does nothing for null. An IOException is rethrown as CifraFirmaException with the
        // original as its cause.
        if (oFichSalida!=null) try{ oFichSalida.flush(); }
        catch (IOException e){ throw new CifraFirmaException("No se pudo realizar la operacion al darse un error de I/O.", e); }
    }
    
    /**
     * Función para vaciar (flush) un elemento Writer, si su valor no es nulo. Si se da algún error se lanza una
     * excepción CifraFirmaException.
     * @param wr elemento a ser vaciado.
     * @throws criptografia.exception.CifraFirmaException si hay algún error en las operaciones se encapsula el
     * Exception elevado dentro de una CifraFirmaException. 
     */
    public static void flushStream(Writer wr)
            throws CifraFirmaException{
        // Does nothing for null. An IOException is rethrown as CifraFirmaException with the
        // original as its cause.
        if (wr!=null) try{ wr.flush(); }
        catch (IOException e){ throw new CifraFirmaException("No se pudo realizar la operacion al darse un error de I/O.", e); }
    }
}
