/*
 * Wraps a DOM Element as a Swing TreeNode, so that a document of Folder and RackUnit elements can
 * be shown as a tree. Each navigation call builds fresh RackNode wrappers from the live DOM
 * children, so identity rests on the wrapped Element through equals and hashCode. Edits such as
 * insertBefore, appendChild and remove change the DOM directly. Only Folder elements allow
 * children; every other element is reported as a leaf.
 */
package com.solvevex.CalleLio;

import com.solvevex.facade.EFFolder;
import com.solvevex.facade.ElementFacade;
import com.solvevex.facade.TeaDoc;
import com.solvevex.gear.UnitValues;

import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.tree.TreeNode;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class RackNode
extends ElementFacade
implements TreeNode
{

  public static final String NAME_ATTR = "name";

  /**
   * Walks a list built once by children(), so DOM changes made afterwards do not show in an
   * enumeration already handed out.
   */
  class RNEnum implements Enumeration<RackNode> {
    
    ArrayList<RackNode> _nodes;
    int _i = 0;

    public RNEnum(ArrayList<RackNode> nodes) {
      _nodes = nodes;
    }

    public boolean hasMoreElements()
    {
      if(_i < _nodes.size())
        return true;
      else
        return false;
    }

    public RackNode nextElement()
    {
      // Past the end, ArrayList.get throws IndexOutOfBoundsException.
      return _nodes.get(_i++);
    }

  }

  //======================================================
  // Basic methods
  //======================================================

  public RackNode(Element elem)
  {
    super(elem,null);
  }

  public String toString()
  {
    return "[" + getName() + "]";
  }

  public boolean equals(Object node2)
  {
    // Wrappers are equal when they hold the same Element object, which JTree needs because every
    // call creates new wrappers; hashCode uses the same element, so the two agree.
    if(node2 instanceof RackNode && getElem() == ((RackNode) node2).getElem())
      return true;
    else
      return false;
  }

  public int hashCode()
  {
    return getElem().hashCode();
  }

  //======================================================
  // Node methods
  //======================================================

  public String getName()
  {
    return get(NAME_ATTR);
  }

  public boolean setName(String s)
  {
    return set(NAME_ATTR,s);
  }

  public String getUnitName()
  {
    // The unit name is read through UnitValues on the same element and is separate from the name
    // attribute.
    UnitValues uVal = new UnitValues(getElem());
    return uVal.getName();
  }

  public boolean setUnitName(String s)
  {
    UnitValues uVal = new UnitValues(getElem());
    return uVal.setName(s);
  }

  public boolean isFolder()
  {
    String tag = getElem().getTagName();
    // Tag comparison is exact and case-sensitive.
    return tag.equals("Folder");
  }

  public boolean isUnit()
  {
    String tag = getElem().getTagName();
    return tag.equals("RackUnit");
  }
  
  public EFFolder castFolder()
  throws Exception
  {
    if(! isFolder())
      throw new Exception("Not a folder!  tag="+getElem().getTagName());
    return new EFFolder(getElem());
  }

  public ArrayList<Element> getChildList()
  {
    Element elem = getElem();
    // All element children, whatever their tag, in document order; getIndex, getChildAt and
    // getChildCount use the same order, so their indexes agree.
    return TeaDoc.elementSpan(elem, "*");
  }

  //======================================================
  // TreeNode methods
  //======================================================

  public Enumeration<RackNode> children()
  {
    ArrayList<Element> children = getChildList();
    ArrayList<RackNode> rnList = new ArrayList<RackNode>();
    for(Element elem: children) {
      rnList.add(new RackNode(elem));
    }
    return new RNEnum(rnList);
  }

  public boolean isLeaf()
  {
    return ! isFolder();
  }

  public boolean getAllowsChildren()
  {
    return isFolder();
  }

  public int getIndex(TreeNode node)
  {
    // A node that is not a RackNode throws ClassCastException; one that is not a direct child
    // gives -1.
    Element child = ((RackNode) node).getElem();
    ArrayList<Element> children = TeaDoc.elementSpan(getElem(), "*");
    int i = 0;
    for(Element child2: children) {
      if(child == child2) return i; 
      i++;
    }
    return -1;
  }

  public TreeNode getParent()
  {
    Element elem = getElem();
    // The document root's parent is the Document, which is no rack node.
    Node up = elem.getParentNode();
    Element parent = up instanceof Element ? (Element) up : null;
    if(parent == null) {
      return null;
    } else {
      return new RackNode(parent);
    }
  }

  public int getChildCount()
  {
    ArrayList<Element> children = getChildList();
    return children.size();
  }

  public RackNode getChildAt(int index)
  {
    ArrayList<Element> children = getChildList();
    Element child = null;
    try {
      // Any index out of range, negative ones included, yields null instead of an exception.
      child = children.get(index);
    } catch (IndexOutOfBoundsException e) {
      return null;
    }
    return new RackNode(child);
  }

  //======================================================
  // Elem management
  //======================================================

  public void insertBefore(RackNode node, RackNode target)
  {
    // The standard DOM call moves node if it is already in the tree, and target must be a child of
    // this element.
    getElem().insertBefore(node.getElem(), target.getElem());
  }

  public void appendChild(RackNode node)
  {
    getElem().appendChild(node.getElem());
  }

  public void removeChild(RackNode node)
  {
    getElem().removeChild(node.getElem());
  }

  public void remove()
  {
    // Must not be called on the document's root element, whose getParent is null, since the result
    // is dereferenced.
    RackNode parent = (RackNode) getParent();
    parent.removeChild(this);
  }

}
