package criptografia.utiles;

import com.ibm.dom.util.XPathCanonicalizer;

import criptografia.exception.CifraFirmaException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * A generic class for the work of Document Object Model
 * With this class get the nodes that containing the data or the raw data, create
 * Elements, etc.
 */

public class UtilDOM {

/* FUNCIONES UTILES PARA DOM */
public static String getXml(Node node)throws CifraFirmaException{
		StringBuffer result=new StringBuffer();
		getXml(node,result);
		return result.toString();
	}
 
	/**
	 * Writes the node back out as XML text. A document node contributes only its children. An
	 * element with no children at all is written self-closing, so "<b></b>" comes out as "<b/>".
	 * Text and attribute values are escaped (see escapar); comment and PI values go out exactly as
	 * stored. Doctype nodes and any node type not listed (CDATA, entity references) produce nothing.
	 */
	private static void getXml(Node node,StringBuffer xml)throws CifraFirmaException{
		switch (node.getNodeType()){
			case  Node.DOCUMENT_NODE : 
				NodeList nl = node.getChildNodes();
       			for(int i=0;i<nl.getLength();i++) getXml(nl.item(i),xml);	
				break;
			case Node.ELEMENT_NODE:
				xml.append("<");
				xml.append(node.getNodeName());
				xml.append(processAttributes(node));
	        		NodeList nl2 = node.getChildNodes();
	        		// Any child counts here, including a whitespace-only text node, so such an
	        		// element keeps separate open and close tags.
	        		if (nl2.getLength()==0) xml.append("/>");
				else {
		        		xml.append(">");
		        		for(int i=0;i<nl2.getLength();i++) getXml(nl2.item(i),xml);	
	        			xml.append("</");
					xml.append(node.getNodeName());
					xml.append(">");
				}
				break;
			case Node.PROCESSING_INSTRUCTION_NODE:
				xml.append("<?");
				xml.append(node.getNodeName());
				xml.append(" ");
				xml.append(node.getNodeValue());
				xml.append("?>");
				break;
			case Node.TEXT_NODE: 
				xml.append(escapar(node.getNodeValue(), false));
				break;																					
			case Node.COMMENT_NODE:
				xml.append("<!--");
				xml.append(node.getNodeValue());
				xml.append("-->");
				break;
			// The doctype is skipped on purpose, so output from a parsed file that had a DOCTYPE
			// will not carry it.
			case Node.DOCUMENT_TYPE_NODE: /* DOESN'T COPY FOR THE MOMENT */;
				break;				
		}
	}

	/**
	 * Builds the attribute part of a start tag with a leading space and no trailing space. For
	 * x="1" and y="2" this yields ' x="1" y="2"'. Non-element nodes have no attribute map and get
	 * "".
	 */
	private static String processAttributes(Node node)throws CifraFirmaException{
      		NamedNodeMap nnm = node.getAttributes();
		if (nnm != null) {
			StringBuffer sb=new StringBuffer(" ");
         		for (int i=0;i<nnm.getLength();i++) {  
				Attr attr = (Attr)nnm.item(i);
         			sb.append(attr.getName());
            			sb.append("=\"");
            			sb.append(escapar(attr.getValue(), true));
            			sb.append("\" ");
         		} 
			// Drops the last character, which is the trailing space after the last attribute. With
			// zero attributes the buffer is just " ", so the result is "" and the tag stays "<b>".
			return sb.substring(0,sb.length()-1);
         	} else return "";		
	}

	/**
	 * Escapes a text or attribute value so that it parses back to the same characters: '&', '<'
	 * and CR always, '"', tab and LF in attributes, and the '>' of "]]>" in text.
	 */
	private static String escapar(String valor, boolean atributo) {
		valor = valor.replace("&", "&amp;").replace("<", "&lt;").replace("\r", "&#13;");
		return atributo ? valor.replace("\"", "&quot;").replace("\t", "&#9;").replace("\n", "&#10;")
				: valor.replace("]]>", "]]&gt;");
	}



/**
 * Creates an empty document with no root. The add/set methods that require a root do nothing on
 * it.
 */
public static Document createDocument()throws CifraFirmaException{
  
     String mensaje = "";

     try{   
   
      /* Se crea un ejemplar de DocumentBuilder */
         /* Para hacer esto se crea una instancia de DocumentBuilderFactory */
         DocumentBuilderFactory docFac = DocumentBuilderFactory.newInstance();

         /* Ahora ya puede crear el DocumentBuilder */
         DocumentBuilder docBu = docFac.newDocumentBuilder();

       
         /* Ahora se crea el Document */
         Document doc  = docBu.newDocument();
         

         /* Se devuelve el documento creado */
       return doc;

      }catch(ParserConfigurationException e){
         mensaje = "Error al parsear el XML. ";
         throw new CifraFirmaException(mensaje,e);
		
     }

  }



/*Devuelve un Document a partir de un inputStream conteniendo un XML*/

  /* Función que lee un XML desde un InputStream y se devuelve un documento */
  /* con el XML parseado */

  public static Document createDocument(InputStream xml)throws CifraFirmaException{

    
     String mensaje = "";

     // The returned document is not namespace aware, because the factory keeps its default.
     // Elements are then matched by full qualified name, prefix included.
     try{

      /* Se crea un ejemplar de DocumentBuilder */
         /* Para hacer esto se crea una instancia de DocumentBuilderFactory */
         DocumentBuilderFactory docFac = DocumentBuilderFactory.newInstance();

         /* No se resuelven entidades ni DTD externos al parsear */
         try{
            // All three features share one try. If the parser rejects one, the ones after it are
            // never set, yet parsing still goes ahead with whatever was applied.
            docFac.setFeature("http://xml.org/sax/features/external-general-entities", false);
            docFac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            docFac.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
         }catch(ParserConfigurationException unsupported){
            /* El parser no admite alguna de estas opciones */
         }

         /* Ahora ya puede crear el DocumentBuilder */
         DocumentBuilder docBu = docFac.newDocumentBuilder();

         /* Ahora se crea el Document */
         Document doc  = docBu.parse(xml);

         /* Se devuelve el XML leido */
       return doc;

       }catch(ParserConfigurationException pce){

         mensaje = "Error al parsear el XML.";
         throw new CifraFirmaException(mensaje,pce);

       }catch(IOException ioE){

         mensaje = "Error al parsear el XML. No se ha podido acceder al XML.";
         throw new CifraFirmaException(mensaje,ioE);

       }catch(SAXException saxE){

         mensaje = "Error al parsear el XML. Error SAX.";
         throw new CifraFirmaException(mensaje,saxE);
	
	}

  }


   /**
    * Create the document and a root's node.
    * @param tag Root's node (top node in the XML's hierarchy).
    * @return new node root.
    */
   public static Node createNode(String tag)throws CifraFirmaException{

      // Returns the root element of a new document. The document itself can be reached through
      // getOwnerDocument().
      Document doc = createDocument();
	
      Node root = doc.createElement(tag);
      doc.appendChild(root);

      return root;
   }


   /**
    * Create the document and a root's node.
    * @param tag Root's node (top node in the XML's hierarchy).
    * @return new document containing the root node.
    */
   public static Document createRoot(String tag)throws CifraFirmaException{

      // Same as createNode, but returns the document instead of its root.
      Document doc = createDocument();

      Node root = doc.createElement(tag);
      doc.appendChild(root);

      return doc;
   }


   /**
    * Return an String with the values of the tags passed.
    * @param tag Tag name whose values want to retrive.
    * @param _thisElement node which want to retrieve the child node's values.
    * @return Array of Strings with values of tags.
    */
    public static String[] getValue(String tag, Node _thisElement)
      throws CifraFirmaException{

      // Accepts an element or a document. For a document, the search starts at its document
      // element.
      Element thisElement = getElement(_thisElement);
      String result[] = null;

      /* Obtener la lista de nodos donde <tag> sea la etiqueta */
      NodeList nodeList = thisElement.getElementsByTagName(tag);

      // Matches descendants at any depth, in document order. The starting element itself is
      // excluded. Returns null, not an empty array, when there are none. Values are trimmed, and
      // an element with no children, or whose first child is an element, yields "".
      if( nodeList.getLength()!=0){

           result = new String[ nodeList.getLength() ];

            for(int i=0; i < nodeList.getLength(); i++){
               Node node = nodeList.item(i);


              if( node.getNodeType() == Node.ELEMENT_NODE ){
                Node childNode = node.getFirstChild();

				if(childNode != null && childNode.getNodeValue() != null)
					result[i] = childNode.getNodeValue().trim();
				else 
					result[i] = "";

              }
            }
            return result;
       }

       return result;
   }


   /**
    * Return an String with the values of the tags passed.
    * @param tag Tag name whose values want to retrive.
    * @param father Tag name of the direct parents of the tags searched.
    * @param _thisElement node which want to retrieve the child node's values.
    * @return Array of Strings with values of tags.
    */
public static String[] getValue(String tag, String father, Node _thisElement)
      throws CifraFirmaException{

      // Collects only the direct children named tag of each element named father, at any depth.
      // Values come from getValueFromNode, so they are not trimmed. Returns null when nothing
      // matches.
      Element thisElement = getElement(_thisElement);
	
      String result[] = null;
	tag = tag.trim();
	father = father.trim();
      Vector values = new Vector();

      /* Obtener la lista de nodos donde <father> sea la etiqueta */
      NodeList nodeList = thisElement.getElementsByTagName(father);

            for(int i=0; i < nodeList.getLength(); i++){
               Node node = nodeList.item(i);
		   NodeList childNodeList = node.getChildNodes();

		     for(int j = 0; j< childNodeList.getLength(); j++){
			   Node childNode = childNodeList.item(j);
			if(  childNode.getNodeName().equals(tag) )			
				values.addElement(getValueFromNode( childNode ));
              }
            }

	   	   if(values.size() > 0){

           		  result = new String[ values.size() ];

           		 	for(int k=0; k < values.size() ; k++){
	 				result[k] = (String) values.elementAt(k);                 
            		 }

            	return result;
      	   }


       return result;
   }


    /**
      * Get the value of the first element which  contains the data.
      * @param nodo Node which contains data.
      * @param name name of node which want to retrieve.
      * @return String contents in the node passed.
      */
    public static String getElementValue( Node nodo, String name ) throws CifraFirmaException{

      String result = "";
      /* Parse data */
      String arrayValores[] = UtilDOM.getValue(name, nodo);
      
      // Returns the first match in document order, or null when there is none.
      if(arrayValores != null && arrayValores.length != 0)
          result = arrayValores[0];
      else
          result = null;

     return result;
   }

    /**
      * Get the last value of the element which  contains the data.
      * @param nodo Node which contains data.
      * @param name name of node which want to retrieve.
      * @return String contents in the node passed.
      */
    public static String getLastElementValue(Node nodo, String name ) throws CifraFirmaException{

      String result = "";
      /* Parse data */
      String arrayValores[] = UtilDOM.getValue(name, nodo);
      // Returns the last match in document order, or null when there is none.
      int lastIndex = (arrayValores != null) ? arrayValores.length : 0;

      if(arrayValores != null && arrayValores.length != 0)
          result = arrayValores[lastIndex-1];
      else
          result = null;

     return result;
   }


    /**
       * Get the value of the element contains the data.
       * @param nodo node with data.
       * @return String contains in the node.
       */
    private static String getValueFromNode( Node node ) throws CifraFirmaException{
      // The default is a single space, not "", for a node that is not an element or has no
      // children. Only the first child's value is read, so mixed content is cut at the first
      // child.
      String result = " ";
      if( node.getNodeType() == Node.ELEMENT_NODE ){

        Node textNode = node.getFirstChild();
        if(textNode != null )
          result = textNode.getNodeValue();
      }

      return result;
   }


   /**
    * Get the Element in an Document
    * @param nodo Node
    * @return get the element node associated to the node passed.
    */
   private static Element getElement(Node nodo) throws CifraFirmaException{

      // Returns null for any node that is neither an element nor a document, and for a document
      // that has no root.
      Element elemento=null;

      if( nodo.getNodeType() == Node.ELEMENT_NODE ){
         elemento=(Element)nodo;

      }else if( nodo.getNodeType() == Node.DOCUMENT_NODE ){
         Document doc=(Document)nodo;
         elemento=doc.getDocumentElement();
      }

      return elemento;
   }


   /*
    * Add the Node to the node passed.
    * @param origin Node where to append the subtree.
    * @param add Node at the root of the subtree.
    * @param Id ID to add the mark Id to the first node in the subtree.
    * @throws CifraFirmaException.
    */

   public static void addNode(Node origin,Node add, String Id)throws CifraFirmaException{
	addNode(origin,add,"Id",Id);
	}

    /**
     * Copies "add" into origin's document, marks it, then appends it as the last child of origin.
     * "add" may belong to another document, and that document is never modified. The attribute is
     * added only when both the attribute name and the Id are non-null and non-empty.
     */
    public static void addNode(Node origin,Node add, String atributo, String Id)throws CifraFirmaException{
    	
	Document docOrigin = origin.getOwnerDocument();
	Node elementoAñadido = parser(docOrigin,add);
    	Node nodoSignature = null;
      // For an Id beginning with "Signature", the attribute goes on the first descendant element
      // named Signature in depth-first order. The copied root itself is not searched. When no such
      // descendant exists, or the copied root is itself the Signature, the attribute lands on the
      // copied root.
      if (Id!= null && Id.startsWith("Signature"))	
               	nodoSignature = BuscaPrimerNodoEnPath(elementoAñadido,"Signature");

        // Anyade atributo Id al Nodo Signature o al primer Nodo
         if ((Id != null) && (atributo != null) && (!Id.equals("")) && (!atributo.equals(""))){
          // The attribute is created in the XML-Signature namespace, not as a plain attribute. It
          // is set before appendChild, so the node is already marked when it joins origin.
          CreaAtributoEnNodoNS(docOrigin, (nodoSignature == null) ?  elementoAñadido : nodoSignature, atributo ,Id );
         }


     // The copy comes from parser(). If "add" is of a type parser() does not copy, elementoAñadido
     // is null at this point.
     origin.appendChild(elementoAñadido);

   }




   /**
    * add a document like node which is at the top of the hierarchy in the document passed.
    * @param doc Document where add the subtree.
    * @param nodo Node at the top of the subtree.
    * @return Node with the subtree.
    */
   public static Node parser(Document doc, Node nodo) throws CifraFirmaException{
      // Makes a deep copy of nodo owned by doc, without attaching it anywhere. Attributes are
      // copied by name and value through setAttribute, so namespace information on the source is
      // not carried over. Any node type other than the four handled returns null.
      String nameNode = "";
      Node elemento = null;
      NodeList listaHijos = null;
	
      switch (nodo.getNodeType()) {
         case Node.ELEMENT_NODE:{
            nameNode = nodo.getNodeName();
            elemento = doc.createElement(nameNode);

            NamedNodeMap listaAtributos = nodo.getAttributes();
            if (listaAtributos != null) {

               for (int i = 0; i < listaAtributos.getLength(); i++) {
                  Node nodeAttribute = listaAtributos.item(i);
                  ((Element)elemento).setAttribute(nodeAttribute.getNodeName(),nodeAttribute.getNodeValue());
               }
            }

            listaHijos = nodo.getChildNodes();
            for( int j = 0; j < listaHijos.getLength(); j++ ) {
               elemento.appendChild( parser(doc, listaHijos.item(j) ) );
            }

         }
         break;

         // A processing instruction comes out as an element named after its target. Its data is
         // not copied.
         case Node.PROCESSING_INSTRUCTION_NODE:{
            nameNode = nodo.getNodeName();
            elemento = doc.createElement(nameNode);

            listaHijos = nodo.getChildNodes();
            for( int j = 0; j < listaHijos.getLength(); j++ ) {
               elemento.appendChild( parser(doc, listaHijos.item(j) ) );
            }

         }
         break;

         case Node.TEXT_NODE:

            elemento = doc.createTextNode(nodo.getNodeValue());

            break;

         case Node.COMMENT_NODE:
            elemento = doc.createComment(nodo.getNodeValue());
            break;
      }

     return elemento;
  }


  //Crea un elemento con una cadena asociada como valor  Ej. <element>valor</element>
  public static Element createElement(Document doc, String _NameNode, String _valueNode)throws CifraFirmaException{
      Element element = doc.createElement(_NameNode);
      element.appendChild(doc.createTextNode(_valueNode));
      return element;
    }

  /*  Devuelve una lista de nodos con el nombre pasado */

  public static NodeList getElements(String name, Node father) throws CifraFirmaException{
    Element element = getElement(father);
    NodeList listaNodos = element.getElementsByTagName(name);
    // Returns null instead of an empty list, so callers must check for null.
    if (listaNodos.getLength() != 0) return listaNodos;
    return null;
  }
  
   public static Vector getElementsChild(String name, Node father) throws CifraFirmaException{

      Vector nodos=new Vector();
      Element element = getElement(father);
      NodeList listaNodos = element.getChildNodes();

	Node el;
	for(int i=0; i<listaNodos.getLength(); i++){
		el=listaNodos.item(i);
		// Only direct element children are compared, by exact name.
		if(el.getNodeType()==Node.ELEMENT_NODE)
			if(name.compareTo(el.getNodeName())==0) nodos.add(el);
	}
	
	// Returns null when no child matches, never an empty Vector.
	if(nodos.size() != 0) 
		return nodos;
	else 
		return null;
    }

  public static Node getElement(String name, Node father) throws CifraFirmaException{
    NodeList lista = getElements(name, father);
    // The first descendant with that name in document order, or null.
    if (lista != null) return lista.item(0);
    return null;
  }


  /*  ADD */
	public static Element addElement(Document doc, Element item, Element father) throws CifraFirmaException{
      // item is appended only when the document already has a root. father is returned in every
      // case, even when nothing was added.
      Element root = doc.getDocumentElement();
      if(root != null){
          father.appendChild(item);
		}
	return father;
   }


   /**
    * Add a new without data and attributes into the document passed and adds in the children of the tag passed.
    * @param doc Document where want to add the new node.
    * @param tag Name of the new element.
    * @param father Tag name of the child of which the element will brought to light.
    * @return new void node.
    */
   public static Element addElement(Document doc, String tag, String father) throws CifraFirmaException{
      // Creates an empty element under the last element named father. Returns null if no such
      // element exists, and the new element is then left unattached.
      tag = tag.trim();
      father = father.trim();
      Element item = doc.createElement(tag);
      if( createElement(doc ,father , item) )
		return item;
      else
	return null;
   }

    /**
    * Add a new node with data into the document passed as child of the root element.
    * @param doc Document where want to add the new node.
    * @param tag Name of the new element.
    * @param value of the tag passed.
    * @return new node.
    */
   public static Element addElementRoot(Document doc, String tag, String value) throws CifraFirmaException{
      // The parent is found by the root's tag name through createElement. If a deeper element
      // shares the root's name, the last such element receives the new node, not the root.
      Element root = doc.getDocumentElement();
      String father=root.getTagName();
      tag = tag.trim();
      value = value.trim();
      father = father.trim();
	return addElement(doc,tag,value,father);
   }



   /**
    * Add a new node with data and without attributes into the document passed and adds in the children of the tag passed.
    * @param doc Document where want to add the new node.
    * @param tag Name of the new element.
    * @param value of the tag passed.
    * @param father Tag name of the child of which the element will brought to light.
    * @return new node.
    */
   public static Element addElement(Document doc, String tag, String value, String father) throws CifraFirmaException{

      tag = tag.trim();
      value = value.trim();
      father = father.trim();

      Element item = doc.createElement(tag);
      item.appendChild(doc.createTextNode(value));

      if( createElement(doc ,father , item) )
		return item;
      else
	return null;
   }

   /**
    * Add a new node with attributes whithout data into the document passed and adds in the children of the tag passed.
    * @param doc Document where want to add the new node.
    * @param tag Name of the new element.
    * @param father Tag name of the child of which the element will brought to light.
    * @param attributes Attributes of the element passed.
    * @return new node.
    */
   public static Element addElement(Document doc, String tag, String father, Hashtable attributes) throws CifraFirmaException{

      tag = tag.trim();
      father = father.trim();
      Element item = doc.createElement(tag);

      addAttributes(attributes, item);

       if( createElement(doc ,father , item) )
		return item;
      else
	return null;
   }

   /**
    * Add a new node with data and attributes into the document passed and adds in the children of the tag passed.
    * @param doc Document where want to add the new node.
    * @param tag Name of the new element.
    * @param value of the tag passed.
    * @param father Tag name of the child of which the element will brought to light.
    * @param attributes Attributes of the element passed.
    * @return new node.
    */
   public static Element addElement(Document doc, String tag, String value, String father, Hashtable attributes) throws CifraFirmaException{

      tag = tag.trim();
      father = father.trim();
      value = value.trim();
      Element item = doc.createElement(tag);
      item.appendChild(doc.createTextNode(value));
      addAttributes(attributes, item);

	if( createElement(doc ,father , item) )
		return item;
      else
	return null;
   }

   /**
    * Add a new node with data and attributes into the document passed as child of the element passed.
    * @param doc Document where want to add the new node.
    * @param tag Name of the new element.
    * @param value of the tag passed.
    * @param father Element to which the new node is added as child.
    * @param attributes Attributes of the element passed.
    * @return new node.
    */
   public static Element addElement(Document doc, String tag, String value, Element father, Hashtable attributes) throws CifraFirmaException{

      // Returns null and attaches nothing when the document has no root. A null value gives no
      // text child, and null attributes give none.
      Element root = doc.getDocumentElement();
      Element item=null;

      if(root != null){
          tag = tag.trim();
          if(value != null)
              value = value.trim();

          item = doc.createElement(tag);

          if(value != null)
            item.appendChild(doc.createTextNode(value));

          if(attributes != null)
            addAttributes(attributes, item);

          father.appendChild(item);

      }
      return item;
    }

  /**
   * Add a new node with data without attributes into the document passed as child of the element passed.
   * @param doc Document where want to add the new node.
   * @param tag Name of the new element.
   * @param value of the tag passed.
   * @param father Element to which the new node is added as child.
   * @return new node.
   */
  public static Element addElement(Document doc, String tag, String value, Element father) throws CifraFirmaException{
  	return addElement(doc, tag, value, father, null);
  }

/**
   * Add a new void node without attributes into the document passed as child of the element passed.
   * @param doc Document where want to add the new node.
   * @param tag Name of the new element.
   * @param father Element to which the new node is added as child.
   * @return new node.
   */
  public static Element addElement(Document doc, String tag, Element father) throws CifraFirmaException{
  	return addElement(doc, tag, null, father, null);
  }

/**
  * Add a new void node with or without attributes into the document passed as child of the element passed.
  * @param doc Document where want to add the new node.
  * @param tag Name of the new element.
  * @param father Element to which the new node is added as child.
  * @param attributes Attributes of the element passed.
  * @return new node.
  */
 public static Element addElement(Document doc, String tag, Element father, Hashtable attributes) throws CifraFirmaException{
   return addElement(doc, tag, null, father, attributes);
}

  /*  SET */

   /**
   * Change value of all the elements passed, whose name by the value passed.
   * @param doc Name of the document where want to change the elements.
   * @param tag Tag name the elements which will be changed.
   * @param newValue value by which change the value of the tags.
   */
   public static void setValue(Document doc, String tag,String newValue) throws CifraFirmaException{

      // Every element named tag gets its first child's value replaced. Each match must already
      // have a first child, and a child element's value cannot be set this way. The new value is
      // trimmed.
      tag = tag.trim();
      newValue = newValue.trim();
      NodeList nodeList = doc.getElementsByTagName(tag);

      int listSize = nodeList.getLength();

      if(nodeList.getLength() != 0){

         for(int i=0 ; i < listSize; i++){

            Node node = nodeList.item(i);
            /* Comprobar que es un nodo de tipo Element */
            if( node.getNodeType() == Node.ELEMENT_NODE ){
              Node textNode = node.getFirstChild();

               //Nuevo valor
               textNode.setNodeValue( newValue );
            }

         }

      }
   }


  /**
    * Change value of the element passed, at the position indicated, by the value passed.
    * @param doc Name of the file where want to change the elements.
    * @param tag Tag name the elements which will be changed.
    * @param newValue value by which change the value of the tags.
    * @param indexInHierarchy position of the elements, in order of occurrence.
    */
   public static void setValue(Document doc, String tag,String newValue, int indexInHierarchy) throws CifraFirmaException{

      tag = tag.trim();
      newValue = newValue.trim();

      NodeList nodeList = doc.getElementsByTagName(tag);

      // indexInHierarchy counts matches from 0 in document order. An index past the last match is
      // silently ignored.
      if(nodeList.getLength() != 0  && indexInHierarchy < nodeList.getLength()){

            Node node = nodeList.item( indexInHierarchy );
            /* Comprobar que es un nodo de tipo Element */
            if( node.getNodeType() == Node.ELEMENT_NODE ){

              Node textNode = node.getFirstChild();

               //Nuevo valor
               textNode.setNodeValue( newValue );
            }
      }
   }



   /**
    * Change value of all the attributes of all the elements passed, whose name by the value passed.
    * @param doc Document where want to change the attributes.
    * @param tag Tag name of the element whose attribute will be changed.
    * @param attributeName Attribute which contained inside the tag element.
    * @param newValue Value by which will change.
    */
   public static void setAttributeValue(Document doc, String tag, String attributeName, String newValue) throws CifraFirmaException{
      tag = tag.trim();
      attributeName = attributeName.trim();
      newValue = newValue.trim();
      NodeList nodeList = doc.getElementsByTagName(tag);

      if(nodeList.getLength() != 0){

         for(int i=0 ; i < nodeList.getLength(); i++){
            Element element = (Element) nodeList.item( i );

            if( element.getNodeType() == Node.ELEMENT_NODE ){
               // The old attribute is removed first, then set again with the trimmed value.
               element.removeAttribute(attributeName);
               element.setAttribute(attributeName, newValue);
            }
         }
      }
   }

  

  /**
    * Change value of the attribute of the element at the position passed, by the value passed.
    * @param doc Document where want to change the attributes.
    * @param tag Tag name of element whose attribute will be changed.
    * @param attributeName Attribute which contained <tag> element.
    * @param newValue Value by which will change.
    * @param indexInHierarchy position of the elements, in order of occurrence.
    */
   public static void setAttributeValue(Document doc, String tag, String attributeName, String newValue, int indexInHierarchy)
    throws CifraFirmaException{

      tag = tag.trim();
      attributeName = attributeName.trim();
      newValue = newValue.trim();
      NodeList nodeList = doc.getElementsByTagName(tag);

     if(nodeList.getLength() != 0 && indexInHierarchy < nodeList.getLength()){

           Element element = (Element) nodeList.item( indexInHierarchy );

	    if(element.getNodeType() == Node.ELEMENT_NODE){
               element.removeAttribute(attributeName);
               element.setAttribute(attributeName, newValue);
            }
         }
   }


  /*  FUNCIONES PRIVADAS DE LA CLASE */

   /**
    * Add a new node into the document passed and adds in the children of the tag passed.
    * @param attributeList List of attributes which have the element.
    * @param element Element from which will retrieve the values of the attributes.
    * @return elements which will be added to the XML in plain text.
    */
   private String addAttributesToXml(String[] attributeList, Element element) throws CifraFirmaException{

      // Builds ' name="value"' text from the listed attributes of element, with the values
      // trimmed.
      StringBuffer result=new StringBuffer();

	for(int i=0; i<attributeList.length; i++){

           String attributeValue = element.getAttribute( attributeList[i] );

           if( attributeValue.trim() != "" ){
          	result.append(" ");
           	result.append(attributeList[i]);
           	result.append("=\"");
           	result.append(attributeValue.trim());
           	result.append("\"");
           }
        }

	return result.toString();
	
   }



   /**
    * Add a new attributes node into the element passed.
    * @param attributes Hash with (key,values) of the new element.
    * @param item Element which receives the attributes.
    */
   private static void addAttributes(Hashtable attributes, Element item) throws CifraFirmaException{
      // Keys are trimmed before the lookup, so every key must already be free of surrounding
      // spaces to find its value. Values must be Strings.
      Enumeration attributesNames = attributes.keys();

      while ( attributesNames.hasMoreElements() ){ //Cada ocurrencia de atributo

         String attributeName = ((String)attributesNames.nextElement()).trim();
         String attributeValue = ((String)attributes.get( attributeName )).trim();

	 // Every single quote in a value becomes a space, for example "it's" is stored as "it s".
	 attributeValue = attributeValue.replace('\'', ' ');
         item.setAttribute(attributeName, attributeValue );
      }
   }


   /**
    * Return an String with the values of the tags passed.
    * @param tokens Tags of the hierarchy, the last one is the tag whose value is wanted.
    * @param thisElement Element which is wanted to retrieve the values.
    * @return Array of strings contents the values of tag.
    */
   private String[] getValueByHierarchy(String[] tokens, Element thisElement) throws CifraFirmaException{

      // tokens is a tag path whose last entry is the wanted tag. For {"a","b","c"}, only c
      // elements whose parent is b, and whose grandparent is a, are kept. Each kept element adds
      // its first child's value. Returns null when nothing matches.
      NodeList nodeList = thisElement.getElementsByTagName( tokens[tokens.length - 1] );
      Vector values = new Vector();
      String result[] = null;

      for(int i=0; i < nodeList.getLength(); i++){

         Node node = nodeList.item( i );

         if( validateHierarchy( nodeList.item( i ), tokens ) && node.getNodeType() == Node.ELEMENT_NODE ){
            Node textNode = node.getFirstChild() ;
                   if(textNode != null && textNode.getNodeValue() != null)
            values.addElement( textNode.getNodeValue() );
         }

      }


      if(values.size() > 0){
         result = new String[ values.size() ] ;

         for(int i=0; i < values.size() ; i++){
             result[i] = (String) values.elementAt(i);
         }

         return result;
      }

      return result;
   }

   /**
    * Check if hierarchy of a element node is equal to string Vector passed..
    * @param node Node.
    * @param tokens Tags of the all hierarchy of the nodes.
    * @return true if hierarchy is correct or otherwise false.
    */
   private boolean validateHierarchy(Node node, String[] tokens) throws CifraFirmaException{

      boolean result = false;

      boolean correct = true;

      // Walks up tokens.length-1 parents, checking names from the nearest ancestor outward. A
      // single-token path accepts any node. Ancestors above the path are not checked, so the match
      // is anchored only at the bottom.
      for( int i = (tokens.length - 2); i > -1 ; i-- ){

         Node parent = node.getParentNode();

         if( parent.getNodeName().equals( tokens[i].trim() ) ){
		node = parent;
	 }else {
	 	correct = false;
		break;
	}
      }

      if(correct)
        result = true;

      return result;
   }


   /**
    * Retrieve attribute value inside the hierarchy presented.
    * @param attributeName Name of the attribute whose value is retrieved.
    * @param tokens Tags of the hierarchy, the last one is the tag name of the node.
    * @param thisElement Node from which should retrieve the values.
    * @return Array of Strings contained in the attribute name passed.
    */
   private String[] getAttributeValueByHierarchy(String attributeName, String[] tokens, Element thisElement)
    throws CifraFirmaException{

      NodeList nodeList = thisElement.getElementsByTagName( tokens[tokens.length - 1] );
      Vector values = new Vector();
      String result[] = null;

      for(int i=0; i < nodeList.getLength(); i++){

         Element node = (Element) nodeList.item( i );

         // getAttribute returns "" for a missing attribute, so matching elements without it still
         // add an empty entry.
         if( validateHierarchy( nodeList.item( i ), tokens ) && node.getNodeType() == Node.ELEMENT_NODE )
            values.addElement( node.getAttribute( attributeName ) );
      }

      if(values.size() > 0){
         result = new String[ values.size() ] ;

         for(int i=0; i < values.size() ; i++)
             result[i] = (String) values.elementAt(i);

         return result;
      }

      return result;
   }


   /**
    * The new element is includes as son of father specified in the Document.
    * @param doc document which contains the new node.
    * @param father Tag name of node in the XML in which a the new element will be add as son .
    * @param item the new node in the XML tree.
    * @return true if was added satisfactorily or otherwise false.
    */
   private static boolean createElement(Document doc, String father, Element item) throws CifraFirmaException{

      // Appends item under the last element named father, in document order. When several elements
      // share that name, earlier ones are never chosen. Returns false, and attaches nothing, when
      // the document has no root or no element has that name.
      boolean result = false;

      Element root = doc.getDocumentElement();

      if( root != null ){
         father = father.trim();
         NodeList nodeList = doc.getElementsByTagName( father  );

         if( nodeList.getLength() != 0 ){
            int listSize = nodeList.getLength();
            Element node = (Element) nodeList.item( listSize-1 );
             node.appendChild( item );
              result = true;
         }
      }

      return result;
   }



	/**
	 * Prints each descendant element to standard output as ' <name 'attr=value'>', one per line,
	 * recursing through every child.
	 */
	public static void listaTodosLosNodosConAtributos(Node root) {

	//Recibe: El NodoRaiz a partir del cual listar los nodos
	NodeList ListaDeNodos;
	Node nodo=null;
	//Obtener todos los modos del nodo actual
	ListaDeNodos = root.getChildNodes();	
	for (int i=0; i<ListaDeNodos.getLength();i++) {
		nodo=ListaDeNodos.item(i);//Obtener el nodo de la lista
		if (nodo.getNodeType()==Node.ELEMENT_NODE){//Si es un elemento se imprime su etiqueta
			System.out.print(" <"+nodo.getNodeName());
			//Si tiene atributos se imprime cada uno a continuación
			if (nodo.hasAttributes()){
				NamedNodeMap MapaAtributos = nodo.getAttributes();
				for (int j=0;j<MapaAtributos.getLength();j++){
					Node Atributo = MapaAtributos.item(j);
					if (Atributo.getNodeType() == Node.ATTRIBUTE_NODE)
						System.out.print(" '"+Atributo.getNodeName()+"="+Atributo.getNodeValue()+"'");
					} 
				}

			System.out.println(">");
			
		}
		// si tiene nodos hijos se llama recursivamente esta función con el nodoHijo como raiz
		listaTodosLosNodosConAtributos(nodo);
	}
  }	




	/**
	 * Adds one tree node per element under NodoRaiz, labelled with its name and name="value"
	 * pairs. The tree structure mirrors the element nesting.
	 */
	public static void InsertaTodosLosNodosEnArbol(Node raizXML,JTree arbol,DefaultMutableTreeNode NodoRaiz) {

	//Recibe: El NodoRaiz a partir del cual generar el arbol
	DefaultMutableTreeNode NodoHijo=null;
	NodeList ListaDeNodos;
	String Valor="";
	Node nodoXML=null;
	//Obtener todos los modos del nodo actual
	ListaDeNodos = raizXML.getChildNodes();	
	for (int i=0; i<ListaDeNodos.getLength();i++) {
		nodoXML=ListaDeNodos.item(i);//Obtener el nodo de la lista
		if (nodoXML.getNodeType()==Node.ELEMENT_NODE){//Si es un nodo entonces lo mete como Hijo
			Valor =nodoXML.getNodeName(); //El Valor es el nombre del nodo
			//Si tiene atributos mete cada atributo a continuación del nombre del nodo
			if (nodoXML.hasAttributes()){
				NamedNodeMap MapaAtributos = nodoXML.getAttributes();
				for (int j=0;j<MapaAtributos.getLength();j++){
					Node Atributo = MapaAtributos.item(j);
					if (Atributo.getNodeType() == Node.ATTRIBUTE_NODE)
						Valor=Valor+" "+Atributo.getNodeName()+"="+'"'+Atributo.getNodeValue()+'"';
					} 
				}
			NodoHijo = new DefaultMutableTreeNode(Valor);
			NodoRaiz.add(NodoHijo);
		}
		// si tiene nodos hijos se llama recursivamente esta función con el nodoHijo como raiz
		InsertaTodosLosNodosEnArbol(nodoXML, arbol, NodoHijo);
	}
  }		



	public static Node BuscaPrimerNodoPorNombreYAtributoEnDocumento(Document doc,String Nombre,String Atributo) {
		
	//Recibe: El documento en el que buscar el nodo
	NodeList nodos;
	Node nodo;
	NamedNodeMap MapaAtributos;
	Node AtributoAux;

		//Obtener todos los nodos del documento según el nombre pasado
		nodos = doc.getElementsByTagName(Nombre);
		// Only the first element named Nombre in document order is examined. A later element with
		// the attribute is not found. The result is the attribute node, not the element.
		nodo=nodos.item(0);
		//Si tiene atributos busca entre los atributos del nodo si hay alguno con el nombre pasado
		if (nodo != null && nodo.hasAttributes()){
			MapaAtributos = nodo.getAttributes();
			for (int j=0;j<MapaAtributos.getLength();j++){
				AtributoAux = MapaAtributos.item(j);
				if (AtributoAux.getNodeType() == Node.ATTRIBUTE_NODE)
					if (AtributoAux.getNodeName().equals(Atributo))
						return AtributoAux;//SI el atributo coincide con los parametros, se devuelve
				}
			return null;
			}
 	else return null;	
   }	


	public static Node BuscaPrimerNodoPorNombreYAtributoEnNodo(Node root,String Nombre,String Atributo) {
		
	//Recibe: El NodoRaiz a partir del cual buscar el nodo
	NodeList ListaDeNodos;
	Node nodo=null;
	Node NodoNuevo;
	NamedNodeMap MapaAtributos;
	Node AtributoAux;

	// Searches the descendants of root in depth-first, pre-order order; root itself is not tested.
	// Returns the first matching attribute node, not its element, or null.
	if (root==null) return null;	
	//Obtener todos los modos del nodo actual
	  ListaDeNodos = root.getChildNodes();	
	  for (int i=0; i<ListaDeNodos.getLength();i++) {
		nodo=ListaDeNodos.item(i);//Obtener el nodo de la lista
		//Es un nodo y con el nombre pasado
		if (nodo.getNodeType()==Node.ELEMENT_NODE && nodo.getNodeName().equals(Nombre)){
			//Si tiene atributos busca entre los atributos del nodo si hay alguno con el nombre pasado
			if (nodo.hasAttributes()){
				MapaAtributos = nodo.getAttributes();
				for (int j=0;j<MapaAtributos.getLength();j++){
					AtributoAux = MapaAtributos.item(j);
					if (AtributoAux.getNodeType() == Node.ATTRIBUTE_NODE)
						if (AtributoAux.getNodeName().equals(Atributo))
							return AtributoAux;//SI el atributo coincide con los parametros, se devuelve
					} 
				}
			}
		// si tiene nodos hijos se llama recursivamente esta función con el nodoHijo como raiz
		NodoNuevo=BuscaPrimerNodoPorNombreYAtributoEnNodo(nodo, Nombre, Atributo);
		if (NodoNuevo!=null) return NodoNuevo;
	}
	return null;
  }	


 public static Node BuscaPrimerNodoEnPath(Node root,String Nombre) {
		
	//Recibe: El NodoRaiz a partir del cual buscar el nodo
	NodeList ListaDeNodos;
	Node nodo=null;
	Node NodoNuevo;

	// Returns the first descendant element named Nombre in depth-first, pre-order order. root
	// itself is never returned.
	if (root==null) return null;	
	//Obtener todos los modos del nodo actual
	  ListaDeNodos = root.getChildNodes();	
	  for (int i=0; i<ListaDeNodos.getLength();i++) {
		nodo=ListaDeNodos.item(i);//Obtener el nodo de la lista
		//Es un nodo y con el nombre pasado
		if (nodo.getNodeType()==Node.ELEMENT_NODE && nodo.getNodeName().equals(Nombre)) return nodo;

		// si tiene nodos hijos se llama recursivamente esta función con el nodoHijo como raiz
		NodoNuevo=BuscaPrimerNodoEnPath(nodo, Nombre);
		if (NodoNuevo!=null) return NodoNuevo;
	}
	return null;
  }	

/**
 * Path uses the format produced by getStringNode: "[root attrs, child attrs, ...]", one segment
 * per level, separated by commas. An empty string returns the document element.
 */
public static Node BuscaNodoEnPath(Document doc,String Path ) throws CifraFirmaException{
		
	//Recibe: El PathDel nodo buscado [ <--Nodo1 Attribute01=Valor011 Attribute02=Valor021 Attribute03=Valor031 , --> <--Nodo2 Attribute01=Valor012 Attribute02=Valor023 -->  ]

	String NodoABuscar=null;
	String NombreDelNodo=null;
	boolean encontrado = false;
	//Obtener el primer nodo del documento -->Nodo1
	Node nodoActual=doc.getDocumentElement();
	NombreDelNodo = nodoActual.getLocalName();
	if (Path.equals("")) return nodoActual;
		// Strips the first and last characters, which are expected to be the brackets.
		Path = Path.substring(1,Path.length()-1);

		// Only checks that the text starts with the root's name, so root "a" also passes a path
		// that starts "ab ...". The root's attributes are never compared.
		if (!Path.startsWith(nodoActual.getNodeName()))   
	    throw new CifraFirmaException("El nodo a buscar \""+Path+"\" no se encuentra en el documento XML.");

	//Solo se recorre el path si contiene más de un nodo
	if (Path.indexOf(",")>0) {
	//Obtener el primer nodo de la izquierda
	// " Nodo2 Attribute01=Valor012 Attribute02=Valor023 "
	Path = Path.substring(Path.indexOf(",")+1,Path.length()).trim();
//Si no hay más nodos salir del bucle y devolver el nodo actual 
//mientras Path != ""
	while (Path.length()>0) {
		//Obtener el siguiente nodo a buscar -->	"Nodo2 Attribute01=Valor012 Attribute02=Valor023 "
	if(Path.indexOf(",")>0){
	// Each later segment is cut at the next comma and trimmed. Commas inside attribute values have
	// already been turned into ';' by getPathConAtributosDeUnNodo, so splitting on ',' is safe for
	// paths built by getStringNode.
	NodoABuscar = Path.substring(0,Path.indexOf(",")).trim();
	//Obtener solamente el nombre del nodo-->	"Nodo2"
	if (NodoABuscar.indexOf(" ")>0)
		NombreDelNodo = NodoABuscar.substring(0, NodoABuscar.indexOf(" ")).trim();
	else NombreDelNodo=NodoABuscar;
	//Obtener un nuevo Path con los nodos restantes y eliminar nodo actual --> " Nodo3 Attribute=Valor_13 la , Nodo 3"
	Path = Path.substring(Path.indexOf(",")+1, Path.length()).trim();
	}
	else {
		NodoABuscar= Path;
		//Obtener solamente el nombre del nodo-->	"Nodo2"
		if (NodoABuscar.indexOf(" ")>0)
			NombreDelNodo = NodoABuscar.substring(0, NodoABuscar.indexOf(" ")).trim();
		else NombreDelNodo=NodoABuscar;
		Path = "";
		}
	//Buscar entre todos los nodos para compararlos con el nombre del nuevo nodo buscado

	NodeList ListaNodos = nodoActual.getChildNodes();
	for (int i=0;i<ListaNodos.getLength();i++){
		//Compara
		String cadenaNodo=getPathConAtributosDeUnNodo(ListaNodos.item(i));
		// A segment must equal the child's full rendering exactly: name, attributes in map order,
		// and double-quoted values. Only direct children of the current node are searched, and the
		// first match wins. Text nodes render as "#text" and are never matched.
		if (NodoABuscar.equals(cadenaNodo)) {
			   //si coinciden se guarda el nodo como NodoActual
				nodoActual = ListaNodos.item(i);
				encontrado = true;
		        	break;
		      }
         	}
	// Any level without a match aborts the whole lookup with an exception naming the segment. The
	// method never returns a partial match.
	if(! encontrado){
		throw new CifraFirmaException("El nodo a buscar \""+NodoABuscar +"\" no se encuentra en el documento XML.");
	}
	else{
        encontrado = false;
	}

}//WHILE
	}

    // NombreDelNodo holds the name of the last segment read. It is used only for this log line.
    Log.escribirMensaje("Nodo a buscar:"+NombreDelNodo,Log.DEBUG);

	return nodoActual;
 }

/**
 * Creates an attribute of a node
 * @param doc is the document where the node is saved
 * @param nodo is the node where the Attribute will be created
 * @param nombre is the name of the Attribute
 * @param valor is the value of the Attribute
 */											 
public static void CreaAtributoEnNodo(Document doc,Node nodo, String nombre, String valor){
      // Creates a plain attribute with no namespace. nodo must be an Element.
      Attr NuevoAtributoID = doc.createAttribute(nombre);
      NuevoAtributoID.setValue(valor);
      Element elemento = (Element) nodo;
      elemento.setAttributeNode(NuevoAtributoID);
 }

/**
 * Renders a node as its name followed by name="value" pairs, for example 'b id="1"'. This exact
 * string is what BuscaNodoEnPath compares against. Values are not escaped, and the attribute order
 * follows the attribute map.
 */
public static String getPathConAtributosDeUnNodo(Node nodo) {

	//Administrar el nombre del nodo
	String Valor=nodo.getNodeName();

	//Si tiene atributos mete cada atributo a continuación del nombre del nodo
	if (nodo.hasAttributes()){
		NamedNodeMap MapaAtributos = nodo.getAttributes();
		//Administrar los atributos del nodo sustituyendo la coma por ';'
		String vAtributo="";
		for (int j=0;j<MapaAtributos.getLength();j++){
			Node Atributo = MapaAtributos.item(j);
			if (Atributo.getNodeType() == Node.ATTRIBUTE_NODE){
				vAtributo=Atributo.getNodeValue();
				// Commas are replaced so a value cannot split a path segment: "1,2" becomes "1;2".
				if (vAtributo.indexOf(',')>=0)
					vAtributo=vAtributo.replace(',', ';' );
				Valor=Valor+" "+Atributo.getNodeName()+"="+'"'+vAtributo+'"';
				}
			} 
		return Valor;
		}
	return Valor;



  }	


/**
 * recibe el nodo del cual se saca un String con su path y arributos
 * @param nodo is the node whose path is built
 * @return the path of the node with its attributes, or null if the node is null
 */											 

public static String getStringNode(Node nodo) throws CifraFirmaException{

	String stringNode=null;
	String cadenaInsertar=null;
	
	if(nodo!=null) {
		StringBuffer sb=new StringBuffer();
		cadenaInsertar=getPathConAtributosDeUnNodo(nodo);
		// Walks up the parents until it reaches the document node, prepending each level. The node
		// must be attached to a document, because a detached chain ends in a null parent. For <a
		// id="1"><b/></a>, node b gives '[a id="1", b]'.
		while(!cadenaInsertar.equals("#document")) {
			sb.insert(0,", "+cadenaInsertar);
			nodo = nodo.getParentNode(); 
			cadenaInsertar = getPathConAtributosDeUnNodo(nodo); 
			}
		String stringNodeAux = sb.toString();
		// Removes the leading ", " left by the first prepend.
		stringNode = "["+ stringNodeAux.substring(2, stringNodeAux.length())+"]"; 
	}

	return stringNode;
 }


	/**
	 * Clono un documento
	 */ 
	public static Document cloneDocument(Document original) throws CifraFirmaException{


		// Only the document element is imported (deeply). Comments, processing instructions and
		// the doctype outside the root are not copied. The original document is left untouched.
		Document clon = null;

		try {			
			// Se crea un ejemplar de DocumentBuilder
			// Para hacer esto se crea una instancia de DocumentBuilderFactory
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Ahora ya puede crear el DocumentBuilder
			DocumentBuilder builder = factory.newDocumentBuilder();
			// Ahora se crea el Document
			clon  = builder.newDocument();
			// El nodo principal del documento a clonar
			Node root = original.getDocumentElement();
			// Los demas nodos
			Node copia = clon.importNode(root, true);
			// Se copia en el docuemnto clon
			clon.appendChild(copia);
			// Se devuelve el documento clonado
			return clon;

		} catch(ParserConfigurationException pce) {
	  		String mensaje="Error al clonar el Documeto. No se pudo leer el XML.";
	  		throw new CifraFirmaException(mensaje,pce);
                }

	}



public static void CreaAtributoEnNodoNS(Document doc, Node nodo, String nombre, String valor) {
      // nodo must be an Element, or the cast fails. An attribute with the same namespace and name
      // already on the element is replaced.
      Attr NuevoAtributoID = doc.createAttributeNS("http://www.w3.org/2000/09/xmldsig#", nombre);
      NuevoAtributoID.setValue(valor);
      Element elemento = (Element) nodo;
      elemento.setAttributeNode(NuevoAtributoID);
 }



	/**
	 * Imprime un documento en un OutputStream usando el juego de caracteres 
	 * UTF-8.
	 * @param doc Documento a imprimir
	 * @param out Output a utilizar
	 * @throws IOException En caso de que haya algún problema al escribir en 
	 * el OutputStream
	 */
	public static void printDocument(Document doc, OutputStream out)
  	  throws IOException {
    	  // The writer is only flushed, never closed, so out stays open for the caller.
    	  Writer wr =
      	    new OutputStreamWriter(out, "UTF-8");
	  XPathCanonicalizer.serializeAll(doc, true, wr);
    	  wr.flush();
  	}
	
	  /**
   			  * Get the value of an attribute contained in a node.
   			  * @param nodo The node containing the attribute.
  			 	  * @param attributeName The name of the attribute.
   			  * @return A String with the value of the attribute, or null if not found.
   	*/
 	 public static String getAttributeValue( Node nodo, String attributeName) {
		 	String value = null;
    		 	NamedNodeMap atributos = nodo.getAttributes();
    		 	// Returns null both for a node without an attribute map and for a missing
    		 	// attribute. A present but empty attribute returns "".
    		 	if (atributos != null && atributos.getNamedItem(attributeName) != null)
       			value = atributos.getNamedItem(attributeName).getNodeValue();   
    			return value;
 	}
	

}//Fin de la clase UtilDOM
