/*
 * Presents a DOM element tree as a Swing tree model whose nodes are the Element objects
 * themselves. Children are recomputed with TeaDoc.elementSpan(parent, "*") on each getChild,
 * getChildCount and getIndexOfChild call, so nothing is cached. Only elements tagged RackUnit are
 * leaves. The fire methods build each event from getPath and getIndexOfChild, so the node must
 * still hang under the root when they run.
 */
package com.solvevex.facade;

import com.solvevex.util.Log;

import java.util.ArrayList;
import java.util.Vector;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class EFTreeModel implements TreeModel {
	private Element _root;
	
	private EventListenerList _listeners = new EventListenerList();
	
	public EFTreeModel(Element root)
	{
		_root = root;
	}
	
	public void destroy()
	{
		_root = null;
	}
	
	public void update(Element newRoot)
	{
		// Keeps the current root and tells listeners the whole tree under it changed, so views
		// re-read every node.
		fireTreeStructureChanged(_root);
	}
	

	public Object getRoot()
	{
		return _root;
	}

	public Object getChild(Object parent, int index)
	{
		Element elem = (Element) parent;
		ArrayList <Element> children = TeaDoc.elementSpan(elem, "*");
		Object obj = null;
		try {
			// An index past the last child gives null instead of an exception.
			obj =  children.get(index);
		} catch (IndexOutOfBoundsException e) {
			return null;
		}
		
		return obj;
	}

	public int getChildCount(Object parent)
	{
		Element elem = (Element) parent;
		ArrayList <Element> children = TeaDoc.elementSpan(elem, "*");
		return children.size();
	}

	public int getIndexOfChild(Object parent, Object child)
	{
		Element elem = (Element) parent;
		ArrayList <Element> children = TeaDoc.elementSpan(elem, "*");
		int i = 0;
		for (Element element : children) {
			// Compares by identity, so only the very Element object found among the children
			// matches; otherwise -1.
			if (child == element) return i;
			i++;
		}
		return -1;
	}

	public boolean isLeaf(Object node)
	{
		Element elem = (Element) node;
		String tag = elem.getTagName();
		// Any other element counts as a branch, even with no children.
		if (tag.equals("RackUnit")) return true;
		return false;
	}

	public void valueForPathChanged(TreePath path, Object newValue)
	{
	}
	
	
	public TreePath getPath(Object rootObj, Object nodeObj)
	{
		Node root = (Node) rootObj;
		Node node = (Node) nodeObj;
		Vector nodes = new Vector();
		
		// Climbs parent nodes from node, stopping at root or at the top of the document: for root
		// R, child A and grandchild B it collects B, A, R, and the reversal below yields R, A, B.
		while (true) {
			if (node == null)
				break;
			nodes.add(node);
			if (node == root)
				break;
		
			node = node.getParentNode();
		}
		Vector reversed = new Vector();
		for (int i = nodes.size() - 1; i >= 0; i--)  {
			Object revNode = nodes.get(i);
			reversed.add(revNode);
		}
		
		return new TreePath(reversed.toArray());
	}


	
	protected String describeNode(Node node)
	{
		if (node == null) return "<null>";
		
		if (!(node instanceof Element))
			return "<" + node + ">";
		
		Element elem = (Element) node;
		// An element tagged Unit with name u1 gives [Unit:u1]; describePath joins these with
		// leading dots, as .[Rack:r].[Unit:u1].
		return "[" + elem.getTagName() + ":" + elem.getAttribute("name") + "]";
	}
	
	public String describePath(TreePath tp)
	{
		String s = "";
		for (Object node : tp.getPath()) {
			s += "." + describeNode((Node) node);
		}
		return s;
	}

	public void addTreeModelListener(TreeModelListener l)
	{
		_listeners.add(TreeModelListener.class, l);
	}

	public void removeTreeModelListener(TreeModelListener l)
	{
		_listeners.remove(TreeModelListener.class, l);
	}

	protected void fireNodeChanged(Object node)
	{
		
		// The parent path and the node's position under that parent form a one-child event.
		TreePath tp = getPath(getRoot(), node).getParentPath();
		int index = getIndexOfChild(tp.getLastPathComponent(), node);
		Object [] children = { node };
		int indices [] = { index };
		TreeModelEvent e = new TreeModelEvent(this, tp, indices, children);
		
		Log.println("~~~ " + index);
		Object  [] list = _listeners.getListenerList();
		for (int i = list.length - 2; i >= 0; i -= 2) {
			if (list[i] == TreeModelListener.class)
				((TreeModelListener)list[i + 1]).treeNodesChanged(e);
		}

		
	}

	protected void fireNodeInserted(Object node)
	{
		
		TreePath tp = getPath(getRoot(), node).getParentPath();
		int index = getIndexOfChild(tp.getLastPathComponent(), node);
		Object [] children = { node };
		int indices [] = { index };
		TreeModelEvent e = new TreeModelEvent(this, tp, indices, children);
		
		Log.println("+++ " + index);
		Object  [] list = _listeners.getListenerList();
		for (int i = list.length - 2; i >= 0; i -= 2) {
			if (list[i] == TreeModelListener.class)
				((TreeModelListener)list[i + 1]).treeNodesInserted(e);
		}

		
	}
	
	protected void fireNodeRemoved(Object node)
	{
		
		// Call before the node is detached: a detached node's path has no parent to report.
		TreePath tp = getPath(getRoot(), node).getParentPath();
		int index = getIndexOfChild(tp.getLastPathComponent(), node);
		Object [] children = { node };
		int indices [] = { index };
		TreeModelEvent e = new TreeModelEvent(this, tp, indices, children);
		
		Log.println("--- " + index);
		Object  [] list = _listeners.getListenerList();
		for (int i = list.length - 2; i >= 0; i -= 2) {
			if (list[i] == TreeModelListener.class)
				((TreeModelListener)list[i + 1]).treeNodesRemoved(e);
		}

		
	}
	
	protected void fireTreeStructureChanged(Element oldRoot)
	{
		
		// The event path holds only the given element, marking everything beneath it as changed.
		Object [] path = { oldRoot };
		TreeModelEvent e = new TreeModelEvent(this, path);
		
		Object  [] list = _listeners.getListenerList();
		for (int i = list.length - 2; i >= 0; i -= 2) {
			if (list[i] == TreeModelListener.class)
				((TreeModelListener)list[i + 1]).treeStructureChanged(e);
		}

		
	}

}
