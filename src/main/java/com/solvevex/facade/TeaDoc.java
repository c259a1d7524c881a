/*
 * Wraps a DOM Document and offers instance and static helpers to build, search, edit, read and
 * write XML trees. Instances come from a root name, an element, a parsed stream or file, or an
 * existing Document. readStream replaces the held document, so every instance method works on
 * whatever _doc last held. Static helpers act on any Element through its owner document, and match
 * tags among direct children or all descendants. Cargo methods keep a value in an element's text
 * with a class attribute naming its type, and check encoded forms against a class allow list
 * before decoding. Writing runs the document through an indenting XSLT stylesheet.
 */
package com.solvevex.facade;

import com.solvevex.util.Log;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;

/**
 * This is a facade for the XML parser. It provides an easier interface to the
 * Document, Element and Node functionality of the parser. Many of the methods
 * are static.
 * <p>
 * FIXME getValue: look for CDATA sections inside element
 * </p>
 */
public class TeaDoc
{
	/**
	 * XSLT stylesheet used when writing, to indent the output.
	 */
	static final String xsltString = 
	"<xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\">" +
    "    <!-- Alex Sample, www.stylesheet.example, 9-11-2005 -->" +
    "      <xsl:param name=\"indent\" select=\"'&#x9;'\"/>\t\t" +
		"  <xsl:param name=\"newline\" select=\"'&#xA;'\"/>\t\t" +
		"    <xsl:template match=\"node()\">\t\t\t" +
		"    <xsl:param name=\"indent-sum\"/>\t\t" +
		"    <!-- Indent begin tag. -->\t\t\t\t" +				
		"    <xsl:value-of select=\"$newline\"/>\t" +
    "    <xsl:value-of select=\"$indent-sum\"/>\t" +
    "    <xsl:copy>\t\t\t\t\t\t\t\t" +								
		"      <xsl:copy-of select=\"@*\"/>\t\t\t\t\t\t" +					
		"      <!-- This if allows for self-closing tags. -->\t" +
    "      <xsl:if test=\"count(node())\">\t\t\t\t\t" +					
		"        <xsl:apply-templates>\t\t\t\t\t\t\t" +					
		"          <xsl:with-param name=\"indent-sum\"\t\t\t" +			
		"            select=\"concat($indent, $indent-sum)\"/>\t" +
    "        </xsl:apply-templates>\t\t\t\t\t\t\t" +					
		"        <xsl:if test=\"count(node()) > count(text())\">" +
    "          <!-- Indent end tag. -->\t\t\t\t\t\t" +					
		"          <xsl:value-of select=\"$newline\"/>\t\t\t" +		
		"          <xsl:value-of select=\"$indent-sum\"/>\t\t" +	
		"        </xsl:if>\t\t" +						
		"      </xsl:if>\t\t" +							
		"    </xsl:copy>\t\t" +							
		"  </xsl:template>\t\t" +						
		"  <xsl:template match=\"text()[normalize-space(.)=''] | comment()[normalize-space(.)='']\"/>\t" +
		"  <xsl:template match=\"text()\">\t\t\t\t\t" +				
		"    <xsl:value-of select=\"normalize-space(.)\"/>\t" +
		"  </xsl:template>\t" +						
		"</xsl:stylesheet>" +
		"\t";

	/**
	 * Creates a deep clone of the TeaDoc object.
	 */
	public TeaDoc clone()
	{
		// cloneNode(true) copies the whole tree, so the new TeaDoc shares no nodes with this one
		// and edits to either stay separate.
		Node docClone = _doc.cloneNode(true);
		return new TeaDoc((Document)docClone);
	}
	
	/**
	 * Contains the DOM component of the TeaDoc.
	 */
	private Document _doc;

	/**
	 * Creates an instance of TeaDoc.
	 * 
	 * @param rootName
	 *            the root element name of the XML document to create.
	 */
	public TeaDoc(String rootName) throws TeaDocException
	{
		// A new factory is made per instance; any setup failure is printed and rethrown unchecked
		// as TeaDocException.
		DocumentBuilderFactory factory = 
			DocumentBuilderFactory.newInstance();
		try
		{
			DocumentBuilder builder;
			builder = factory.newDocumentBuilder();
			_doc = builder.newDocument();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new TeaDocException(e);
		}
		try
		{
			// createElement rejects a name that is not a valid XML name with a DOMException, which
			// surfaces here as TeaDocException.
			Element root = _doc.createElement(rootName);
			_doc.appendChild(root);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new TeaDocException(e);
		}
	}
	public TeaDoc(Element root) throws TeaDocException
	{
		DocumentBuilderFactory factory = 
			DocumentBuilderFactory.newInstance();
		try
		{
			DocumentBuilder builder = factory.newDocumentBuilder();
			_doc = builder.newDocument();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new TeaDocException(e);
		}		
		// adoptNode takes root out of its former document and parent, so the caller's original
		// tree loses that element; appendChild then makes it this document's root.
		_doc.adoptNode(root);
		_doc.appendChild(root);
	}
	
	/**
	 * Parse errors surface as unchecked exceptions thrown from readStream.
	 */
	public TeaDoc(InputStream iStream) 
	{
		readStream(iStream);
	}
	
	public TeaDoc(File file) throws FileNotFoundException 
	{
		FileInputStream iStream = new FileInputStream(file);
		readStream(iStream);
	}	
	
	/**
	 * Wraps doc as is, without copying, so changes made through this TeaDoc show in the caller's
	 * Document.
	 */
	public TeaDoc(Document doc)
	{
		this._doc = doc;
	}

	public Document getDocument() { return _doc; }
	
	public Element getRoot()
	{
		return _doc.getDocumentElement();
	}
	
	public void setAttribute(String key, String value)
	{
		getRoot().setAttribute(key,value);
	}

	public String getAttribute(String key)
	{
		return getRoot().getAttribute(key);
	}

	public Element createElement(String name)
	{
		return _doc.createElement(name);
	}
	
	/**
	 * Appends a new element after the root's existing children.
	 */
	public Element addTopElement(String name)
	{
		Element elem = createElement(name);
		getRoot().appendChild(elem);
		return elem;
	}
	
	/**
	 * Creates an element and appends it to the given root element.
	 * The element is inserted into the XML structure.
	 * @param root the root node
	 * @param name the name of the new element
	 * @return A reference to the new element.
	 */
	static public Element createNewElement(Element root, String name)
	{
		Element elem = root.getOwnerDocument().createElement(name);
		root.appendChild(elem);
		return elem;
	}
	
	/**
	 * Puts the new element ahead of every existing child, text nodes included; on a root with no
	 * children it simply appends.
	 */
	static public Element createNewElementFirst(Element root, String name)
	{
		Element elem = root.getOwnerDocument().createElement(name);
		Node first = root.getFirstChild();
		if (first == null)
		{
			root.appendChild(elem);
		}
		else
		{
			root.insertBefore(elem,first);
		}
		return elem;
	}
	
	/**
	 * Returns all elements with the given tag name at any level beneat root.
	 * @param name Specifies the tag name to search for. Use "*" to search for all
	 * tag names.
	 * @return Returns a list of all elements found. If none are found, an empty list
	 * is returned.
	 */
	public ArrayList<Element> getElementsByTagName(String name)
	{
		return elementAll(getRoot(),name);
	}	
	
	/**
	 * Returns the first match in document order at any depth below the root, never the root
	 * itself, or null when none match.
	 */
	public Element findElement(String name)
	{
		NodeList nlist = getRoot().getElementsByTagName(name);
		if (nlist.getLength() > 0)
		{
			return (Element)nlist.item(0);
		}
		else
		{
			return null;
		}
	}

	/**
	 * Searches descendants of root in document order for a tag name carrying attribute key; value
	 * "*" accepts any value of that attribute, otherwise it must match exactly. E.g.
	 * ("item","id","*") returns the first item with any id.
	 */
	static public Element findElementBelow(
		Element root,
		String name,
		String key,
		String value)
	{
		Element elem;
		NodeList nlist = root.getElementsByTagName(name);
		for (int i = 0; i < nlist.getLength(); ++i)
		{
			elem = (Element) nlist.item(i);
			// getAttribute returns "" for a missing attribute, so this guard keeps an element
			// without key from matching when value is "".
			if (elem.hasAttribute(key))
			{
				if (value.equals("*"))
				{
					return elem;
				}
				if (value.equals(elem.getAttribute(key)))
				{
					return elem;
				}
			}
		}
		return null;
	}
	
	public Element findElement(String name, String key, String value)
	{
		return findElementBelow(getRoot(),name,key,value);
	}
	
	/**
	 * Removes only the first match found by findElementBelow; returns false when nothing matched
	 * or the DOM refused the removal.
	 */
	static public boolean removeElement(
		Element root,
		String name,
		String key,
		String value)
	{
		Element target = findElementBelow(root,name,key,value);
		if (target == null)
		{
			return false;
		}
		Node parent = target.getParentNode();
		try
		{
			parent.removeChild(target);
		}
		catch (DOMException e)
		{
			return false;
		}
		return true;
	}

	public boolean removeElement(String name,String key,String value)
	{
		return removeElement(getRoot(),name,key,value);
	}
	
	static public String getValue(Node node)
	{
		// getTextContent joins the text of all descendants, not only direct text children.
		return node.getTextContent().replace("&#x0A;","\n");		
	}
	
	static public void setValue(Node node, String value)
	{
		// Each newline is stored as the literal characters "&#x0A;", e.g. "a\nb" becomes
		// "a&#x0A;b", which write's normalize-space leaves intact where it would turn a newline
		// into a space; getValue turns it back.
		node.setTextContent(value.replace("\n","&#x0A;"));
	}
	
	/**
	 * A missing or "java.lang.String" class returns the text as is; text starting "<?xml" must
	 * pass isCargoXML and goes through XMLDecoder; anything else is read as a filtered object
	 * stream. Any exception, including a filter rejection, yields null.
	 */
	static public Object getCargo(Element elem)
	{
		String className = elem.getAttribute("class");
		String s = getValue(elem);
		Object val = null;
		try
		{
			// getAttribute returns "" when there is no class attribute, so "" counts as a plain
			// string.
			if (className.equals("java.lang.String")||
					className.equals(""))
			{
				val = s;				
			}
			else if (s.startsWith("<?xml"))
			{
				// Checked before XMLDecoder runs, since XMLDecoder instantiates whatever classes
				// and calls whatever methods the text names.
				if (!isCargoXML(s))
					return null;
				XMLDecoder e =
					new XMLDecoder(new ByteArrayInputStream(s.getBytes()));
				val = e.readObject();
			}
			else
			{
	            val = readObjectStream(s);
			}
		}
		catch (Exception e)
		{
			return null;
		}
		return val;
	}
	
	/**
	 * The classes that cargo may hold, as a serial filter pattern: strings, numbers, booleans and
	 * the Dimension of a saved window size. XMLDecoder and object streams build whatever classes
	 * their input names and call its methods, so getCargo decodes no other class.
	 */
	static public final String CARGO_CLASSES = "java.lang.String;java.lang.Boolean;java.lang.Number;"
		+ "java.lang.Integer;java.lang.Long;java.lang.Float;java.lang.Double;java.awt.Dimension;!*";
	/**
	 * The trailing "!*" rejects every class not listed; the filter is consulted for each class the
	 * stream names.
	 */
	static public final ObjectInputFilter CARGO_FILTER = ObjectInputFilter.Config.createFilter(CARGO_CLASSES);

	/**
	 * Reads a URL-encoded object stream, as old cargo and old preferences hold it, through
	 * CARGO_FILTER.
	 */
	static public Object readObjectStream(String s) throws Exception
	{
		// each %XX is one byte of the object stream
		byte[] ba = URLDecoder.decode(s,"ISO-8859-1").getBytes("ISO-8859-1");
		ByteArrayInputStream baiStream = new ByteArrayInputStream(ba);
		ObjectInputStream ois = new ObjectInputStream (baiStream);
		// Must be set before readObject so the very first class read is already checked.
		ois.setObjectInputFilter(CARGO_FILTER);
		return ois.readObject();
	}

	/**
	 * True when s is XMLEncoder output that builds cargo classes alone: value elements, objects
	 * of CARGO_CLASSES and the getField/set calls that XMLEncoder writes for public fields.
	 */
	static boolean isCargoXML(String s) throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Refusing any DOCTYPE keeps entity declarations from altering the parsed tree; a parser
		// lacking this feature throws, which getCargo turns into null.
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		// getElementsByTagName("*") lists every element in document order, so index 0 is the
		// document element.
		NodeList all = factory.newDocumentBuilder().parse(new ByteArrayInputStream(s.getBytes()))
			.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++)
		{
			Element e = (Element)all.item(i);
			// The document element must be java; every other element must be one of the listed
			// XMLEncoder tags.
			if (!e.getTagName().matches(i == 0 ? "java" : "object|void|null|boolean|byte|char|short|int|long|float|double|string"))
				return false;
			NamedNodeMap attrs = e.getAttributes();
			for (int a = 0; a < attrs.getLength(); a++)
			{
				String name = attrs.item(a).getNodeName();
				String value = attrs.item(a).getNodeValue();
				// Each attribute must be version, id, idref or code; method with getField or set;
				// or class, which on the root must be java.beans.XMLDecoder and elsewhere an exact
				// CARGO_CLASSES entry. E.g. object class="java.awt.Dimension" passes, object
				// class="java.lang.Runtime" fails.
				if (!(name.matches("version|id|idref|code")
						|| name.equals("method") && value.matches("getField|set")
						|| name.equals("class") && (i == 0 ? value.equals("java.beans.XMLDecoder")
							: Arrays.asList(CARGO_CLASSES.split(";")).contains(value))))
					return false;
			}
		}
		return true;
	}

	/**
	 * Strings are stored as text with no class attribute, so getCargo returns them raw; other
	 * values become XMLEncoder output under a class attribute naming their runtime class. A null
	 * value or an encoding failure returns false.
	 */
	static public boolean setCargo(Element elem, Object value)
	{
		try
		{
			String className = value.getClass().getName();
			String s = null;
			if (className.equals("java.lang.String"))
			{
				s = (String)value;
				setValue(elem,s);	
				elem.removeAttribute("class");
			}
			else
			{
				ByteArrayOutputStream bao = new ByteArrayOutputStream();
				XMLEncoder e = new XMLEncoder(bao);
				e.writeObject(value);
				e.flush();
				// close writes the closing java tag, so the buffer holds a complete document only
				// after this call.
				e.close();
				s = bao.toString();
				elem.setAttribute("class",className);
			}						
			setValue(elem,s);
		}
		catch (Exception e)
		{
			return false;
		}	
		return true;
	}
	
	/**
	 * Serializes the given doc with a default identity transform, without indentation, returning
	 * null on failure.
	 */
	public String getStringFromDocument(Document doc)
	{        
		try
		{
			DOMSource domSource = new DOMSource(doc);
			StringWriter writer = new StringWriter();
			StreamResult result = new StreamResult(writer);
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = tf.newTransformer();
			transformer.transform(domSource, result);
			return(writer.toString());
		}
		catch(TransformerException ex)
		{
			ex.printStackTrace();
			return null;
		}
	}	
		
	/**
	 * Passes _doc through xsltString, which indents, drops blank text and blank comments and
	 * applies normalize-space to other text. The stream is left open; any failure prints a trace
	 * and returns false.
	 */
	public boolean write(OutputStream ostream)
	{
		// Use a Transformer for output   
		try
		{
			TransformerFactory tFactory =
		    	TransformerFactory.newInstance();
			byte byteBuf[] = xsltString.getBytes();
			ByteArrayInputStream byteStream = new ByteArrayInputStream(byteBuf);
			Transformer transformer = 
					tFactory.newTransformer(new StreamSource(byteStream));
			transformer.setOutputProperty(OutputKeys.METHOD, "xml");
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");  
			Source source = new DOMSource(_doc);
			Result output = new StreamResult(ostream);
			transformer.transform(source, output);			
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	public boolean write(File file) throws FileNotFoundException
	{
		FileOutputStream oStream = new FileOutputStream(file);
		return write(oStream);
	}
	
	/**
	 * Returns null when write fails; the bytes are decoded with the platform default charset.
	 */
	public String writeString() 
	{
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		if (!write(bos))
		{
			return(null);
		}
		return bos.toString();
	}
	
	/**
	 * Replaces _doc and returns true on success; failures throw instead of returning false, parse
	 * errors as RuntimeException with the line number, others as TeaDocException.
	 */
	public boolean readStream(InputStream istream)
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Do not resolve external entities or external DTDs
		try
		{
			// Turning these off stops the parser fetching entities or DTDs named in the input; a
			// parser without these features parses unchanged.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		}
		catch (ParserConfigurationException e)
		{
			// parser does not support these features
		}
		DocumentBuilder builder;
		Log.println("Doc Building");
		try
		{
			builder = factory.newDocumentBuilder();
			_doc = builder.parse(istream);
			return true;
		}
		catch (SAXParseException e)
		{
			throw new RuntimeException(
					"Error parsing XML at line "+e.getLineNumber(), e);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw new TeaDocException(e);
		}
	}
	
	public boolean readString(String s)
	{
		// getBytes uses the platform default charset, which the parser then reads back.
		byte byteBuf[] = s.getBytes();
		ByteArrayInputStream byteStream = new ByteArrayInputStream(byteBuf);
		return readStream(byteStream);
	}
	
	/**
	 * Collects direct child elements only, in order, matching tagName or any tag when it is "*".
	 */
	static public ArrayList<Element> elementSpan(Element root, String tagName)		
	{
		ArrayList<Element> result = new ArrayList<Element>();
		NodeList nlist = root.getChildNodes();
		for (int i=0;i<nlist.getLength();++i)
		{
			Node child = nlist.item(i);
			if (child instanceof Element)
			{
				Element elem = (Element)child;
				if (tagName.equals("*") || tagName.equals(elem.getTagName()))				
				{
					result.add(elem);
				}
			}
		}
		return result;
	}	
	
	/**
	 * Collects descendants at any depth in document order, excluding root itself.
	 */
	static public ArrayList<Element> elementAll(Element root, String tagName)
	{
		ArrayList<Element> result = new ArrayList<Element>();
		NodeList nlist = root.getElementsByTagName(tagName);
		for (int i=0;i<nlist.getLength();++i)
		{
			Element elem = (Element)nlist.item(i);
			if (tagName.equals("*")||tagName.equals(elem.getTagName()))
			{
				result.add(elem);
			}
		}
		return result;
	}

	/**
	 * Returns the first direct child element matching as in elementSpan, or null.
	 */
	static public Element elementFirst(Element root, String tagName)
	{
		NodeList nlist = root.getChildNodes();
		for (int i=0;i<nlist.getLength();++i)
		{
			Node child = nlist.item(i);
			if (child instanceof Element)
			{
				Element elem = (Element)child;
				if (tagName.equals("*") || tagName.equals(elem.getTagName()))				
				{
					return elem;
				}
			}
		}
		return null;
	}	
	
	/**
	 * Counts direct child elements with the same matching as elementSpan; 0 when none.
	 */
	static public int elementCount(Element root, String tagName)
	{
		int result = 0;
		NodeList nlist = root.getChildNodes();
		for (int i=0;i<nlist.getLength();++i)
		{
			Node child = nlist.item(i);
			if (child instanceof Element)
			{
				Element elem = (Element)child;
				if (tagName.equals("*") || tagName.equals(elem.getTagName()))				
				{
					++result;
				}
			}
		}
		return result;
	}

	/**
	 * Returns attrName from e1 when it has it, else from e2, else null; either element may be
	 * null. E.g. e1 without x and e2 with x="5" gives "5".
	 */
	static public String elementAttrSearch(String attrName, Element e1, Element e2)
	{
		Element e = null;
		if (e == null && e1 != null)
		{
			if (e1.hasAttribute(attrName))
			{
				e = e1;
			}
		}
		if (e == null && e2 != null)
		{
			if (e2.hasAttribute(attrName))
			{
				e = e2;
			}
		}
		if (e == null)
		{
			return null;
		}
		return e.getAttribute(attrName);
	}

	/**
	 * Outputs an element and its contents. Used in debugging.
	 * @param elem
	 */
	public static void dumpElem(Element elem, PrintStream os)
	{
		// A null element prints a placeholder line and nothing more.
		if (elem == null)
		{
			os.println("Element: <null>");
			return;
		}
		os.println("Element: "+elem.getTagName());
		
		// print all the attributes
		NamedNodeMap attrs = elem.getAttributes();
		int numAttrs = attrs.getLength();
		os.print("Attributes: ");
		for(int i=0; i<numAttrs; i++){
			Attr attr = (Attr)attrs.item(i);
			String attrName = attr.getNodeName();
			String attrValue = attr.getNodeValue();
			os.print(" "+attrName+"=\""+attrValue+"\"");
		}
		os.println("");
		 
		// print the child nodes
		NodeList nlist = elem.getChildNodes(); 
		for (int i=0;i<nlist.getLength();++i)
		{
			Node node = nlist.item(i);
			// Prints each child node's name only; text nodes show as "#text".
			os.println("node:"+node.getNodeName());
		}
	}



}
