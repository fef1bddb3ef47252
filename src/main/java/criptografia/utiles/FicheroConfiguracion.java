package criptografia.utiles;

import criptografia.exception.CifraFirmaException;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Iterator;
import java.util.Vector;

/**
 * All state is static, so every instance and every caller share one configuration and one file
 * name. Secciones holds pairs: each even index is a section name and the next odd index is the
 * Vector of EntradaConfiguracion for that section.
 */
public class FicheroConfiguracion
{

    // *** PRAGMA'S ***
    public static final char UNICODE_SEMICOLON = 59;
    public static final char UNICODE_EQUALITY = 61;
    public static final char UNICODE_OPEN_BRACKET = 91;
    public static final char UNICODE_CLOSE_BRACKET = 93;

    // *** MIEMBROS PRIVADOS ***
    // Utilizamos un vector de vectores para almacenar las entradas y sus 
    // respectivos valores en cada section. Como necesitamos guardar para cada
    // una de las secciones un número indeterminado de pares EntradaConfiguracion-
    // valor, se utiliza un Vector para cada una de las secciones, donde se 
    // almacenan con la clase apropiada (EntradaConfiguracion)
    private static Vector Secciones = new Vector();
    /**
     * When this is null, LeerIni reads the config/seguridad.ini resource from the class path
     * instead of a file on disk.
     */
    private static String INIFileName = null;

    // *** CONSTRUCTORES ***
    public FicheroConfiguracion()
    {
    }

    public FicheroConfiguracion(String fileName)
    {
        this();

        // This sets the shared static file name, so it changes the source for every other user of
        // this class as well.
        setFichero(fileName);
    }

    // *** METODOS PUBLICOS ***
    public static void setFichero(String fileName)
    {

        INIFileName = fileName;
    }

    /** Devuelve el nombre del fichero de configuracion utilizado
     */
    public static String getNombreFichero()
    {

        return INIFileName;
    }

    /** Devuelve un vector con los nombres de las secciones de la configuración 
     * (categorías) existentes.
     * @return
     */
    public static Vector getSecciones()
    {

        Vector seccionNames = new Vector();

        // Con esto conseguimos que en Secciones sólo se encuentren las posiciones
        // par del vector y con eso un sólo loop se encarga de recorrer todas las
        // secciones.
        for (int i = 0; i < Secciones.size() - 1; i += 2)
        { // Por cada categoría
            seccionNames.addElement(Secciones.elementAt(i));
        }

        return seccionNames;
    }

    /** Devuelve un vector con las entradas de una determinada categoría. Si no 
     * existe esa categoría devuelve null.
     * @param seccion
     * @return
     */
    public static Vector getEntradas(String seccion)
    {

        Vector entradaNames = new Vector();

        // Section names match case-sensitively here, unlike isSeccion. A missing section gives
        // null, and a section with no entries gives an empty Vector.
        for (int i = 0; i < Secciones.size() - 1; i += 2)
        { // Por cada categoría
            if (!seccion.equals(Secciones.elementAt(i)))
            { // Si no es la categoría buscada
                continue;
            }

            for (int j = 0; j < ((Vector) Secciones.elementAt(i + 1)).size(); j++)
            { // Recorremos los nombres de entrada de la categoria deseada
                entradaNames.addElement(((EntradaConfiguracion) ((Vector) Secciones.elementAt(i + 1)).elementAt(j)).entrada);
            }

            return entradaNames;
        }

        // No se encontró la sección
        return null;
    }

    /** Devuelve el valor asociado a una determinada entrada en una categoría
     * en la configuración.
     * @param seccion
     * @param entrada
     * @return
     */
    public static String getValor(String seccion, String entrada)
    {

        // Only the first matching entry of the first matching section is returned. A missing
        // section or entry gives "" rather than null, so callers cannot tell an absent entry from
        // an empty value.
        for (int i = 0; i < Secciones.size(); i += 2)
        { // Por cada categoría
            if (!seccion.equals(Secciones.elementAt(i)))
            { // Si no es la categoría buscada
                continue;
            }

            for (int j = 0; j < ((Vector) Secciones.elementAt(i + 1)).size(); j++)
            { // Recorremos las entradas de la categoria deseada
                if (entrada.equals(((EntradaConfiguracion) ((Vector) Secciones.elementAt(i + 1)).elementAt(j)).entrada))
                { // tenemos la entrada en nuestra categoría
                    return ((EntradaConfiguracion) ((Vector) Secciones.elementAt(i + 1)).elementAt(j)).valor;
                }
            }
        }
        // No tenemos tal entrada en ninguna categoría
        return "";
    }

    // Carga entrdas de configuración del fichero.
    public static void LeerIni() throws CifraFirmaException
    {

        // The file is loaded only once. While any section is in memory it is not read again, so
        // call RemoverVector first to reload it or to switch files.
        if (!(Secciones.isEmpty()))
        {

            return;
        }

        // Extraemos el contenido completo del fichero en un Vector, para facilitar el
        // tratamiento fila a fila de las entradas.        
        Secciones = new Vector(); // Guardamos los nombres de las categorías entre [] y sus 
        // respectivas entradas
        LineNumberReader refreshLNR = null;

        Vector linesFromINIFile = new Vector();
        String testLine = null;

        // Para no tener datos incorrectos tras posibles ejecuciones previas de este
        // mismo método, vaciamos el vector si no lo estaba.
        RemoverVector();

        try
        {

            // Leemos los datos en una estructura InputStream, tanto si estan en formato
            // local (fichero) como si hay que cargarlos del JAR (recurso) y luego
            // 'convertimos' el InputStream en LineNumberReader, para poder recorrerlos
            // facilmente por lineas.
            if (INIFileName == null)
            {
                Log.escribirMensaje("Se utiliza el fichero que se encuentra dentro de JAR.", Log.INFO);

                FicheroConfiguracion fichero = new FicheroConfiguracion();
                ClassLoader cargador = fichero.getClass().getClassLoader();
                InputStream stream = cargador.getResourceAsStream("config/seguridad.ini");

                refreshLNR = new LineNumberReader(new InputStreamReader(stream));
            }
            else
            {
                Log.escribirMensaje("Se utiliza un fichero personalizado: " + INIFileName, Log.INFO);
                refreshLNR = new LineNumberReader(new FileReader(INIFileName));
            }

            // readLine espera por sí mismo a que el lector tenga datos; un fichero vacío no
            // tiene líneas.
            do
            {

                testLine = refreshLNR.readLine();

                if (testLine != null)
                { // Quitamos los elementos en blanco del vector
                    if (testLine.trim().length() > 0)
                    {
                        // The comment test uses the untrimmed first character, so an indented ';'
                        // line passes this filter. Lines are trimmed only when they are stored.
                        char firstChar = testLine.charAt(0);

                        // Quitamos todas las líneas con comentarios (empiezan por ;)
                        // y las que empiezan por =

                        if ((firstChar != UNICODE_SEMICOLON) && (firstChar != UNICODE_EQUALITY))
                        {
                            linesFromINIFile.addElement(testLine.trim());
                        }

                    }
                }
            }
            while (testLine != null);

            refreshLNR.close();
        }
        catch (IOException e)
        {
            if (refreshLNR != null) try { refreshLNR.close(); } catch (IOException ignorada) { }
            Log.escribirMensaje("Error I/O en lectura del fichero " + INIFileName + ".", Log.ERROR);
            throw new CifraFirmaException("Error I/O en lectura del fichero.", e);
        }

        // Leemos el Vector y seleccionamos de él las entradas de configuración,
        // las parseamos e introducimos los campos en el Vector de entradas/valor
        // de la categoría correspondiente.
        for (int i = 0; i < linesFromINIFile.size(); i++)
        {

            // A line starting with '[' opens a section. Any other line containing '=' becomes an
            // entry of the section read most recently, split at the first '=', so the value may
            // itself contain '='. Example: "clave = a=b" gives entry "clave" and value "a=b". All
            // other lines, and entries before the first section, are dropped.
            testLine = (String) linesFromINIFile.elementAt(i);
            // eliminamos blancos iniciales o finales.
            testLine = testLine.trim();

            if (testLine.charAt(0) == UNICODE_OPEN_BRACKET)
            { // Se trata de una categoría
                // The section name is the text between '[' and the first ']' (or the end of the
                // line when there is no ']'), trimmed. A name and
                // a new empty Vector are always added together to keep the pairs aligned. A
                // repeated header creates a second section that lookups never reach.
                Log.escribirMensaje("Se añade la CA: " + testLine, Log.DEBUG);
                int cierre = testLine.indexOf(UNICODE_CLOSE_BRACKET);
                Secciones.addElement(testLine.substring(1, cierre < 0 ? testLine.length()
                        : cierre).trim());
                Secciones.addElement(new Vector());
            }
            else if (testLine.indexOf(UNICODE_EQUALITY) >= 0 && !Secciones.isEmpty())
            { // Se trata de una entrada en esa categoría
                ((Vector) Secciones.elementAt(Secciones.size() - 1)).addElement(new EntradaConfiguracion(testLine.substring(0,
                        testLine.indexOf(UNICODE_EQUALITY)).trim(), testLine.substring(
                        testLine.indexOf(UNICODE_EQUALITY) + 1, testLine.length()).trim()));
            }

        }

    } // Fin del metodo LeerIni

    // Guarda las entradas de configuración en el fichero.
    public static void GuardarIni() throws CifraFirmaException
    {

        FileWriter refreshFW = null;

        try
        {
            // Opening the writer truncates the file, so if a later write fails the earlier
            // contents are already gone.
            refreshFW = new FileWriter(INIFileName);
        }
        catch (IOException e)
        {
            Log.escribirMensaje("Error I/O en escritura del fichero " + INIFileName + ".", Log.ERROR);
            throw new CifraFirmaException("Error I/O en escritura del fichero " + INIFileName + ". " + e);
        }

        try
        {
            for (int i = 0; i < Secciones.size(); i += 2)
            {
                // Ahora el bucle está ajustado para funcionar contra las posiciones del vector
                // en las que están los nombres de seccion. Esto es, pares.

                if (i > 0)
                {
                    // The blank line goes before every section except the first, so the file never
                    // ends with an empty separator. Lines always end in CRLF, whatever the
                    // platform.
                    refreshFW.write("\r\n"); // Para separar las categorias y entradas
                }

                refreshFW.write("[" + Secciones.elementAt(i) + "]\r\n");

                if (Secciones.elementAt(i + 1) == null)
                {
                    continue;
                }

                for (int j = 0; j < ((Vector) Secciones.elementAt(i + 1)).size(); j++)
                {
                    refreshFW.write(((EntradaConfiguracion) ((Vector) Secciones.elementAt(i + 1)).elementAt(j)).entrada + "=" + ((EntradaConfiguracion) ((Vector) Secciones.elementAt(i + 1)).elementAt(j)).valor + "\r\n");
                }

            }
            refreshFW.close();
        }
        catch (IOException e)
        {
            try { refreshFW.close(); } catch (IOException ignorada) { }
            Log.escribirMensaje("Error I/O en lectura del fichero " + INIFileName + ".", Log.ERROR);
            throw new CifraFirmaException("Error I/O en lectura del fichero " + INIFileName + ". ", e);
        }
    } // Fin del metodo GuardarIni

    /** Añade una categoría sin entradas a la configuración.
     * Si ya existiera, no hace nada.
     * @param sec
     */
    public static void AddSeccion(String sec)
    {

        // indexOf also compares against the entry Vectors, but a String never equals a Vector, so
        // only names can match. The name and its empty Vector are added together to keep the pairs
        // aligned.
        if (Secciones.indexOf(sec) == -1)
        { // No estaba la categoría
            Secciones.addElement(sec);
            Secciones.addElement(new Vector());
        }

    }

    /** Modifica las entradas de un determinada categoría del fichero.
     * Si no existiera la entrada en dicha categoria, la crea asociandole el valor
     * que se le pasa por parámetro.
     * @param Secc
     * @param ent
     * @param value
     */
    public static void BindEntradaToSeccion(String Secc, String ent, String value)
    {

        // Nothing happens when the section does not exist. An existing entry gets the value
        // exactly as passed, while a new entry has both its name and its value trimmed.
        int pos = Secciones.indexOf(Secc);
        if (pos >= 0)
        { // Tenemos que cambiar una entrada
            Vector entr = (Vector) Secciones.elementAt(pos + 1);

            boolean encontrado = false; // indica si hemos encontrado la entrada
            for (int i = 0; i < entr.size(); i++)
            { // Buscamos la entrada
                if (ent.equals(((EntradaConfiguracion) entr.elementAt(i)).entrada))
                { // Tenemos la entrada, actualizamos su valor y salimos del bucle
                    encontrado = true;
                    ((EntradaConfiguracion) entr.elementAt(i)).valor = value;
                    break;
                }
            }

            if (!encontrado)
            { // No se encontró la entrada, la añadimos
                entr.addElement(new EntradaConfiguracion(ent.trim(), value.trim()));
            }
        }
    }

    /** Reinicializa el vector de secciones del INI o configuración.
     */
    public static void RemoverVector()
    {
        // Each entry Vector is emptied and then Secciones is replaced, which lets the next LeerIni
        // read the file again.
        Vector v;

        for (int i = 0; i < Secciones.size(); i += 2)
        { // por cada categoría
            v = (Vector) Secciones.elementAt(i + 1);
            v.removeAllElements();
        }

        Secciones.removeAllElements();

        Secciones = new Vector();
    }

    /** Elimina el fichero de configuración
     */
    public static void borrarFichero() throws CifraFirmaException
    {

        File oFicheroIni = new File(INIFileName);

        // The result of delete is ignored, and the sections already in memory stay loaded.
        oFicheroIni.delete();
    }

    /** Da true si existe una seccion con el nombre proporcionado
     */
    public static boolean isSeccion(String seccion)
    {
        // This match is case-insensitive, unlike getEntradas and getValor, so a section found here
        // may still not be found by those methods.
        boolean encontrado = false;
        Iterator it = Secciones.iterator();

        while (it.hasNext() && !encontrado)
        {
            if (it.next().toString().equalsIgnoreCase(seccion))
            {
                encontrado = true;
            }
        }

        return encontrado;
    }
}
