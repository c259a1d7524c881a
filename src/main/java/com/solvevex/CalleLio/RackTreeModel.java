/*
 * Presents a song's rack, held as DOM elements wrapped in RackNode objects, as a Swing TreeModel
 * for tree views of its folders and units. Edits made through the model, such as insert, remove,
 * add, rename, enable and disable, change the rack or the song first and then notify the
 * registered TreeModelListeners. Song callbacks for added, deleted and changed units are turned
 * into the same kinds of events. Each event helper reads the node's index from the current tree.
 * So removal events have to be fired before a node is detached, and insertion events after it is
 * attached.
 */
package com.solvevex.CalleLio;

import com.solvevex.facade.EFFolder;
import com.solvevex.facade.TeaDoc;
import com.solvevex.gear.UnitDoc;
import com.solvevex.song.Song;
import com.solvevex.song.SongAdapter;
import com.solvevex.song.SongEvent;
import com.solvevex.util.Log;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.w3c.dom.Element;

public class RackTreeModel implements TreeModel {
	/**
	 * Root node wrapping the song's rack element; getPath stops its upward walk when it reaches
	 * this node.
	 */
	RackNode _rackRoot;
	private EventListenerList _listeners = new EventListenerList();
	private Song _song;

	/**
	 * Builds the root from the song's rack and subscribes to the song, forwarding each unit
	 * callback and the save callback to the matching songUnit method.
	 */
	public RackTreeModel(Song song) {
		_song = song;
		_rackRoot = new RackNode(song.getRack());

		song.addSongListener(new SongAdapter() {
			@Override
			public void unitAdded(SongEvent se) {
				songUnitAdded(se);
			}
			@Override
			public void unitDeleted(SongEvent se) {
				songUnitDeleted(se);
			}
			@Override
			public void unitSelected(SongEvent se) {
				songUnitSelected(se);
			}
			@Override
			public void unitChanged(SongEvent se) {
				songUnitChanged(se);
			}
			@Override
			public void songSaved() {
				songUnitSaved();
			}
		});
	}


	@Override
	public Object getRoot() {
		return _rackRoot;
	}

	@Override
	public int getIndexOfChild(Object parentObj,Object childObj) {
		RackNode parent = (RackNode)parentObj;
		RackNode child = (RackNode)childObj;
		return parent.getIndex(child);
	}

	@Override
	public void valueForPathChanged(TreePath path,Object newValue) {
		throw new RuntimeException("valueForPathChanged");
	}

	@Override
	public boolean isLeaf(Object nodeObj) {
		RackNode node = (RackNode)nodeObj;
		return node.isLeaf();
	}

	@Override
	public int getChildCount(Object nodeObj) {
		RackNode node = (RackNode)nodeObj;
		Log.println("node="+node+" count="+node.getChildCount());
		return node.getChildCount();
	}

	@Override
	public Object getChild(Object parentObj,int index) {
		RackNode parent = (RackNode)parentObj;
		Object childObj = parent.getChildAt(index);
		Log.println("child="+childObj);
		return childObj;
	}


	/**
	 * Returns false for a node without a parent, such as the root. The removal event is fired
	 * before removeChild because getIndexOfChild can only find the node's index while it is still
	 * attached.
	 */
	public boolean removeNode(Object nodeObj) {
		RackNode node = (RackNode)nodeObj;
		RackNode parent = (RackNode)node.getParent();
		if(parent==null)
			return false;

		fireNodeRemoved(parent,node);
		parent.removeChild(node);

		return true;
	}

	/**
	 * Rejects null, non-RackNode or self targets. A unit target places the node just before that
	 * unit in the unit's parent, and a folder target appends the node as the folder's last child.
	 * Any other target returns false and fires nothing.
	 */
	public boolean insertNode(Object nodeObj,Object targetObj) {


		if(nodeObj==null)
			return false;

		if(nodeObj==targetObj)
			return false;

		if(!(nodeObj instanceof RackNode))
			return false;

		RackNode node = (RackNode)nodeObj;

		if(targetObj==null)
			return false;

		if(!(targetObj instanceof RackNode))
			return false;

		RackNode target = (RackNode)targetObj;

		boolean inserted = false;
		if(target.isUnit()) {
			RackNode parent = (RackNode)target.getParent();
			if(parent==null)
				return false;
			parent.insertBefore(node,target);
			inserted = true;
		}
			
		if(target.isFolder()) {
			target.appendChild(node);
			inserted = true;
		}
		
		if(!inserted)
			return false;

		fireNodeInserted(node);
		return true;
	}

	/**
	 * Returns false when the parent cannot be cast to a folder or when no folder is created;
	 * otherwise the new folder element is wrapped and announced as inserted.
	 */
	public boolean addFolder(Object parentObj,String name) {
		RackNode parent = (RackNode)parentObj;

		EFFolder parentEFF;
		try {
			parentEFF = parent.castFolder();
		} catch(Exception e) {
			return false;
		}

		EFFolder childEFF = parentEFF.addFolder(name);
		if(childEFF==null)
			return false;

		RackNode child = new RackNode(childEFF.getElem());

		fireNodeInserted(child);

		return true;
	}

	public boolean removeFolder(Object folderObj) {
		RackNode folder = (RackNode)folderObj;

		// Every RackUnit element below the folder is removed from the song by its unit name before
		// the folder's own element is dropped.
		ArrayList<Element> units = TeaDoc.elementAll(folder.getElem(),"RackUnit");
		for(Element elem : units) {
			RackNode unitNode = new RackNode(elem);
			String unitName = unitNode.getUnitName();
			Log.println("Removing "+unitName);
			_song.removeUnit(unitName);
		}

		RackNode parent = (RackNode)folder.getParent();

		// As in removeNode, the event goes out while the folder can still report its index.
		fireNodeRemoved(parent,folder);

		folder.remove();

		// Because the folder is already detached, a full structure change is sent for the parent.
		fireTreeStructureChanged(parent);

		return true;
	}

	public boolean renameFolder(Object folderObj,String name) {
		RackNode folder = (RackNode)folderObj;

		EFFolder folderEFF;
		try {
			folderEFF = folder.castFolder();
		} catch(Exception e) {
			return false;
		}

		folderEFF.setName(name);

		fireNodeChanged(folder);

		return true;
	}

	// Toggles the folder between disabled and enabled.
	public boolean disableFolder(Object nodeObj) {
		RackNode folder = (RackNode)nodeObj;
		if(!folder.isFolder())
			return false;

		EFFolder folderEFF;
		try {
			folderEFF = folder.castFolder();
		} catch(Exception e) {
			return false;
		}

		if(folderEFF.isDisabled())
			return enableNode(folder);

		return disableNode(folder);
	}

	/**
	 * Recursive: a unit is disabled through the song's UnitDoc and gets a change event, and a
	 * folder disables each child before setting its own flag. A unit name unknown to the song, or
	 * a node that is neither kind, still returns true and changes nothing. No change event is
	 * fired for the folder node itself.
	 */
	public boolean disableNode(Object nodeObj) {
		RackNode node = (RackNode)nodeObj;
		if(node.isUnit()) {
			UnitDoc unit = _song.getUnit(node.getUnitName());
			if(unit!=null) {
				unit.setDisabled(true);
				fireNodeChanged(node);
			}
			return true;
		}

		if(node.isFolder()) {
			Enumeration<RackNode> ren = node.children();
			while(ren.hasMoreElements()) {
				RackNode child = ren.nextElement();
				disableNode(child);
			}

			EFFolder folderEFF;
			try {
				folderEFF = node.castFolder();
			} catch(Exception e) {
				return false;
			}

			folderEFF.setDisabled(true);
			return true;
		}

		return true;
	}

	/**
	 * Mirror of disableNode with the same recursion and return values, clearing the disabled flags
	 * instead.
	 */
	public boolean enableNode(Object nodeObj) {
		RackNode node = (RackNode)nodeObj;

		if(node.isUnit()) {
			UnitDoc unit = _song.getUnit(node.getUnitName());
			if(unit!=null) {
				unit.setDisabled(false);
				fireNodeChanged(node);
			}
			return true;
		}

		if(node.isFolder()) {
			Enumeration<RackNode> ren = node.children();
			while(ren.hasMoreElements()) {
				RackNode child = ren.nextElement();
				enableNode(child);
			}

			EFFolder folderEFF;
			try {
				folderEFF = node.castFolder();
			} catch(Exception e) {
				return false;
			}

			folderEFF.setDisabled(false);
			return true;
		}

		return true;
	}

	/**
	 * Only stores the open flag on the folder; no tree event is fired.
	 */
	public boolean setOpen(Object folderObj,boolean open) {
		RackNode folder = (RackNode)folderObj;

		EFFolder folderEFF;
		try {
			folderEFF = folder.castFolder();
		} catch(Exception e) {
			return false;
		}

		folderEFF.setOpen(open);

		return true;
	}

	// Builds the path by walking up from the node to the rack root.
	public TreePath getPath(Object rootObj,Object nodeObj) {
		RackNode node = (RackNode)nodeObj;
		Vector nodes = new Vector();
		while(node!=null) {
			nodes.add(node);
			if(node.equals(_rackRoot)) {
				break;
			}
			node = (RackNode)node.getParent();
		}

		Vector reversed = new Vector();
		for(int i=nodes.size()-1;i>=0;--i) {
			reversed.add(nodes.get(i));
		}

		return new TreePath(reversed.toArray());
	}

	/**
	 * Joins node names with a leading dot each, so a path of a root named Rack and a folder named
	 * Drums gives ".Rack.Drums".
	 */
	public String describePath(TreePath tp) {
		String s = "";

		for(Object nodeObj : tp.getPath()) {
			RackNode node = (RackNode)nodeObj;
			s += "."+node.getName();
		}

		return s;
	}

	/**
	 * Returns null when no RackUnit below the root has a matching name attribute; otherwise a new
	 * RackNode is returned on each call.
	 */
	public Object findUnit(String unitName) {
		Element elem = TeaDoc.findElementBelow(_rackRoot.getElem(),"RackUnit","name",unitName);
		if(elem==null)
			return elem;
		return new RackNode(elem);
	}

	public String getName(Object nodeObj) {
		RackNode node = (RackNode)nodeObj;
		return node.getName();
	}
	

	public void songUnitAdded(SongEvent se) {
		Log.println(se.getUnitName());
		Song song = se.getSource();
		Element elem = song.rackFind(se.getUnitName());
		if(elem==null)
			return;

		fireNodeInserted(new RackNode(elem));
	}
	public void songUnitDeleted(SongEvent se) {
		Log.println(se.getUnitName());
		Song song = se.getSource();
		// The unit is looked up while the song's rack still holds it; if it is already gone,
		// nothing is fired. The parent node is built from the element's DOM parent so its index
		// can be reported.
		Element elem = song.rackFind(se.getUnitName());
		if(elem==null)
			return;

		fireNodeRemoved(new RackNode((Element)elem.getParentNode()),new RackNode(elem));
	}
	public void songUnitSelected(SongEvent se) {
		Log.println(se.getUnitName());
	}
	public void songUnitChanged(SongEvent se) {
		Log.println(se.getUnitName());
		Song song = se.getSource();
		Element elem = song.rackFind(se.getUnitName());
		if(elem==null)
			return;

		fireNodeChanged(new RackNode(elem));
	}

	public void songUnitSaved() {
	}


	@Override
	public void addTreeModelListener(TreeModelListener l) {
		_listeners.add(TreeModelListener.class,l);
	}

	@Override
	public void removeTreeModelListener(TreeModelListener l) {
		_listeners.remove(TreeModelListener.class,l);
	}

	protected void fireNodeChanged(Object node) {
		// The event path is the node's parent path, and the node is reported by its index under
		// that parent.
		TreePath tp = getPath(getRoot(),node).getParentPath();

		int index = getIndexOfChild(tp.getLastPathComponent(),node);
		Object[] children = new Object[1];
		children[0] = node;
		
		int[] indices = new int[1];
		indices[0] = index;

		TreeModelEvent e = new TreeModelEvent(this, tp, indices, children);

		Object[] list = _listeners.getListenerList();
		// EventListenerList stores class and listener pairs side by side, so the loop steps by two
		// from the end. The most recently added listener is told first.
		for (int i = list.length-2; i>=0; i-=2) {
			if (list[i]==TreeModelListener.class) {
				((TreeModelListener)list[i+1]).treeNodesChanged(e);
			}
		}

	}

	protected void fireNodeInserted(RackNode node) {

		// node -> tp
		Log.println("node="+node);
		// The node must already be attached: its path, parent path and index all come from its
		// current position in the tree.
		TreePath tp = getPath(getRoot(),node);

		Log.println("tp="+tp);

		// tp -> parent
		TreePath parentPath = tp.getParentPath();
		Log.println("parent="+parentPath);

		// parent&node -> index
		int index = getIndexOfChild(parentPath.getLastPathComponent(),node);

		Object[] children = new Object[1];
		children[0] = node;
		
		int[] indices = new int[1];
		indices[0] = index;

		TreeModelEvent e = new TreeModelEvent(this,parentPath,indices,children);

		Log.println("+++ "+index);

		Object[] list = _listeners.getListenerList();
		for (int i = list.length-2; i>=0; i-=2) {
			if (list[i]==TreeModelListener.class) {
				Log.println("listener="+list[i+1]+" class="+list[i]);
				((TreeModelListener)list[i+1]).treeNodesInserted(e);
			}
		}

		// Besides the insert event, the whole subtree under the parent is reported as changed.
		fireTreeStructureChanged(parentPath.getLastPathComponent());
	}

	protected void fireNodeRemoved(RackNode parent,RackNode node) {
		// The parent path comes from the parent passed in, so the node may still be attached when
		// the index is looked up.
		TreePath tp = getPath(getRoot(),parent);

		int index = getIndexOfChild(tp.getLastPathComponent(),node);
		Object[] children = new Object[1];
		children[0] = node;
		
		int[] indices = new int[1];
		indices[0] = index;

		TreeModelEvent e = new TreeModelEvent(this, tp, indices, children);

		Object[] list = _listeners.getListenerList();
		for (int i = list.length-2; i>=0; i-=2) {
			if (list[i]==TreeModelListener.class) {
				((TreeModelListener)list[i+1]).treeNodesRemoved(e);
			}
		}
	}
	
	/**
	 * The event path holds only the given node, with no ancestors above it, and that node is
	 * reported as the root of the changed structure.
	 */
	protected void fireTreeStructureChanged(Object oldRoot) {

		Object[] path = new Object[1];
		path[0] = oldRoot;

		TreeModelEvent e = new TreeModelEvent(this, path);

		Object[] list = _listeners.getListenerList();
		for (int i = list.length-2; i>=0; i-=2) {
			if (list[i]==TreeModelListener.class) {
				((TreeModelListener)list[i+1]).treeStructureChanged(e);
			}
		}

	}
}
