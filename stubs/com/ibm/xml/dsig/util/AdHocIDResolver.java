/*
 * Sustituto (stand-in) de com.ibm.xml.dsig.util.AdHocIDResolver, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto: al crearlo marca como ID del documento los atributos llamados
 * Id, ID o id, para que las referencias "#id" de la firma (javax.xml.crypto.dsig) los encuentren. Si un valor
 * se repite, vale el primer elemento en orden de documento.
 */
package com.ibm.xml.dsig.util;

import java.util.HashSet;
import java.util.Set;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

public class AdHocIDResolver {
    public AdHocIDResolver(Document doc) {
        Set<String> vistos = new HashSet<>();
        NodeList elementos = doc.getElementsByTagName("*");
        for (int i = 0; i < elementos.getLength(); i++) {
            Element e = (Element) elementos.item(i);
            NamedNodeMap atributos = e.getAttributes();
            for (int j = 0; j < atributos.getLength(); j++) {
                Attr a = (Attr) atributos.item(j);
                String nombre = a.getLocalName() != null ? a.getLocalName() : a.getName();
                if ((nombre.equals("Id") || nombre.equals("ID") || nombre.equals("id")) && vistos.add(a.getValue())) {
                    e.setIdAttributeNode(a, true);
                }
            }
        }
    }
}
