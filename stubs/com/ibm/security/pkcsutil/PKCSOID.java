/*
 * Sustituto (stand-in) de com.ibm.security.pkcsutil.PKCSOID, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto.
 */
package com.ibm.security.pkcsutil;

public class PKCSOID {
    public static com.ibm.security.util.ObjectIdentifier UNSTRUCTURED_NAME_OID;
}
