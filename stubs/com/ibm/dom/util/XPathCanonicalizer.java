/*
 * Sustituto (stand-in) de com.ibm.dom.util.XPathCanonicalizer, biblioteca externa que ningún repositorio sirve.
 * Solo los miembros que llama el proyecto: serializeAll escribe el documento como XML, cada elemento y atributo
 * con su nombre tal cual (sin añadir declaraciones de espacio de nombres). El indicador booleano no se usa.
 */
package com.ibm.dom.util;

import java.io.IOException;
import java.io.Writer;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class XPathCanonicalizer {
    public static void serializeAll(Document doc, boolean indicador, Writer w) throws IOException {
        // Canonical XML leaves out the XML declaration and sorts attributes, but this stub always
        // writes a declaration and keeps the attributes in the order the DOM gives them.
        w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        escribir(doc, w);
    }

    private static void escribir(Node n, Writer w) throws IOException {
        switch (n.getNodeType()) {
            case Node.ELEMENT_NODE:
                w.write("<" + n.getNodeName());
                NamedNodeMap atributos = n.getAttributes();
                for (int i = 0; i < atributos.getLength(); i++) {
                    Node a = atributos.item(i);
                    w.write(" " + a.getNodeName() + "=\"" + escapar(a.getNodeValue(), true) + "\"");
                }
                if (!n.hasChildNodes()) {
                    // Canonical XML writes an empty element as a start tag and an end tag, but
                    // this stub writes a self-closing tag.
                    w.write("/>");
                    return;
                }
                w.write(">");
                escribirHijos(n, w);
                w.write("</" + n.getNodeName() + ">");
                return;
            case Node.TEXT_NODE:
                w.write(escapar(n.getNodeValue(), false));
                return;
            case Node.CDATA_SECTION_NODE:
                w.write("<![CDATA[" + n.getNodeValue() + "]]>");
                return;
            case Node.COMMENT_NODE:
                w.write("<!--" + n.getNodeValue() + "-->");
                return;
            case Node.PROCESSING_INSTRUCTION_NODE:
                w.write("<?" + n.getNodeName() + " " + n.getNodeValue() + "?>");
                return;
            case Node.DOCUMENT_NODE:
            case Node.ENTITY_REFERENCE_NODE:
                escribirHijos(n, w);
                return;
            default:
        }
    }

    private static void escribirHijos(Node n, Writer w) throws IOException {
        for (Node h = n.getFirstChild(); h != null; h = h.getNextSibling()) {
            escribir(h, w);
        }
    }

    private static String escapar(String s, boolean atributo) {
        StringBuilder sb = new StringBuilder();
        for (char c : s.toCharArray()) {
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '\r': sb.append("&#13;"); break;
                case '"': sb.append(atributo ? "&quot;" : "\""); break;
                case '\t': sb.append(atributo ? "&#9;" : "\t"); break;
                case '\n': sb.append(atributo ? "&#10;" : "\n"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
