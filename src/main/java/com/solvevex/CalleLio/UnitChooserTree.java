/*
 * Shows a song's rack of units and folders as a single-selection tree whose rows come from a
 * RackTreeModel and whose unit details are looked up in the Song. Left-button presses and
 * moveSelection pass the selected name to the Song. Popup-trigger clicks build a context menu
 * whose items store a unit name or folder node as a client property and call back into the do...
 * handlers. Drag and drop moves a node within this tree: the dragged node is wrapped as a local
 * object, the row under the pointer is kept in dropTargetNode for the renderer to outline, and
 * drop removes the node and then reinserts it through the model. Expand and collapse events are
 * written back to the model as each folder's open state.
 */
package com.solvevex.CalleLio;

import com.solvevex.facade.EFFolder;
import com.solvevex.gear.Gear;
import com.solvevex.gear.UnitDoc;
import com.solvevex.song.Song;
import com.solvevex.util.Log;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.event.EventListenerList;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

import org.w3c.dom.Element;

/**
 * Acts as its own drag source, drop target, gesture listener and expansion listener, so all drag
 * state lives in this instance's fields.
 */
class UnitChooserTree extends JTree
	implements  DragSourceListener, DropTargetListener, DragGestureListener,
				TreeExpansionListener {
	Song _song;
	RackTreeModel _model;
	private EventListenerList _listeners = new EventListenerList();
	ImageIcon _iconOpen;
	ImageIcon _iconClosed;
	
	public UnitChooserTree(Song song) {
		
		initDnD();		
		setOpaque(false);
		_song = song;
		_model = new RackTreeModel(song);
		setModel(_model);
		
		// Single selection makes getLastSelectedPathComponent the one chosen unit or folder.
		DefaultTreeSelectionModel tsm = new DefaultTreeSelectionModel();
		tsm.setSelectionMode(DefaultTreeSelectionModel.SINGLE_TREE_SELECTION);
		setSelectionModel(tsm);
	
		// If either icon fails to load, an alert is shown and construction goes on.
		try {
			_iconOpen = Teaboy.getImageIcon("FO.png");
			_iconClosed = Teaboy.getImageIcon("FC.png");
		} catch (Exception e) {
			Teaboy.alert("error getting folder icon");
		}
		
		setCellRenderer( new CellRenderer() );
		
		// cause root folder to initially be open
		TreePath tp = new TreePath( new Object[] { _model.getRoot() } );
		expandPath( tp );
		
		addTreeSelectionListener( new TreeSelectionListener(){
			public void valueChanged(TreeSelectionEvent tse) {
			}
		});
		
		// Every expand or collapse from here on is recorded in the model by treeExpanded and
		// treeCollapsed.
		addTreeExpansionListener(this);
		
		setOpaque(false);
	}

	public void update() {
		Log.println("++++++++++++++++++++++ update! ++++++++++++++++++++++");
		Log.println("---------------------- update! ----------------------");
	}
	
	private void selected(Element elem) {
		Log.println("elem="+elem);
		
	}
	/**
	 * A null name is looked up as the empty string. When the model has no root or no matching
	 * unit, the current selection is left as it is.
	 */
	public void setSelectedUnit(String unitName ) {
		if( unitName == null ) unitName = "";
		
		
		Object root = _model.getRoot();
		if( root == null ) return;
		
		Object target = _model.findUnit( unitName );
		if( target == null ) return;
		
		
		TreePath tp = _model.getPath( root, target );
		setSelectionPath( tp );
	
	}
	/**
	 * Returns the model's name for the last selected node, which may be a folder as well as a
	 * unit, or null when nothing is selected.
	 */
	public String getSelectedUnit() {		
		Object value = getLastSelectedPathComponent();
		if( value == null ) return null;
		String unitName = _model.getName(value);
		Log.println("unit="+unitName);
		return unitName;
	}
	
	/**
	 * Popup-trigger events skip the tree's own mouse handling and only open the menu. For a left
	 * press, super runs first so the tree updates its selection before the name is read and passed
	 * to the Song.
	 */
	public void processMouseEvent(MouseEvent me) {
		if( me.isPopupTrigger() ) {
			showPopup(me);
		} else {
			super.processMouseEvent(me);
			if( me.getID() == MouseEvent.MOUSE_PRESSED && me.getButton() ==  MouseEvent.BUTTON1) {
				_song.selectUnit( getSelectedUnit() );
			}
		}
	}
		
	/**
	 * Builds a fresh menu for the row under the pointer; a click on empty space shows nothing.
	 */
	private void showPopup(MouseEvent me) {
		Log.println("Pop!!!!!!!!!!!!!!!!!!");
		TreePath path = getPathForLocation( me.getX(), me.getY() );
		if( path == null ) return;		
		
		Object nodeObj = path.getLastPathComponent();
		RackNode node = (RackNode)nodeObj;
		
		JPopupMenu popup = new JPopupMenu("Unit Chooser");
		
		
		// Unit rows get Delete, Enable or Disable, Copy and Paste items. The unit is looked up by
		// the node's name, and the labels use the name the UnitDoc reports.
		if( node.isUnit() ) {
			UnitDoc unit = _song.getUnit( node.getName() );
			String unitName = unit.getUnitName();
			JMenuItem menuItem;
		
			popup.add( menuItem = new JMenuItem("Delete "+unitName) );
			// Each listener reads the name back from the item that fired, so it acts on the unit
			// this menu was built for.
			menuItem.putClientProperty("unitName", unitName );
			menuItem.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					JMenuItem jmi = (JMenuItem)ae.getSource();
					String unitName = (String)jmi.getClientProperty("unitName");
					doDeleteUnit(unitName);
				}
			});
		
			// The label follows the current state, Enable for a disabled unit and Disable
			// otherwise; both call doDisableUnit, which toggles the flag.
			popup.add( menuItem = new JMenuItem((unit.isDisabled()?"Enable ":"Disable ")+unitName) );
			menuItem.putClientProperty("unitName", unitName );
			menuItem.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					JMenuItem jmi = (JMenuItem)ae.getSource();
					String unitName = (String)jmi.getClientProperty("unitName");
					doDisableUnit(unitName);
				}
			});
			
			popup.add( menuItem = new JMenuItem("Copy "+unitName+" Settings") );
			menuItem.putClientProperty("unitName", unitName );
			menuItem.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					JMenuItem jmi = (JMenuItem)ae.getSource();
					String unitName = (String)jmi.getClientProperty("unitName");
					_song.doCopyUnit(unitName);
				}
			});

			popup.add( menuItem = new JMenuItem("Paste "+unitName+" Settings") );
			menuItem.putClientProperty("unitName", unitName );
			menuItem.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					JMenuItem jmi = (JMenuItem)ae.getSource();
					String unitName = (String)jmi.getClientProperty("unitName");
					_song.doPasteUnit(unitName);
					// Repaints so the rows are drawn again after the settings are pasted.
					repaint();
				}
			});
		
			popup.addSeparator();
		}
		
		
		// Folder items are appended after any unit items in the same menu.
		if( node.isFolder() ) {
			
			EFFolder folderEFF = null;
			// If the cast fails, the method returns before show, so no menu appears at all, not
			// even the unit items already added.
			try {
				folderEFF = node.castFolder();
			} catch( Exception e ) {
				return;
			}
			
			JMenuItem menuItem;
			popup.add( menuItem = new JMenuItem( "Add Subfolder To "+node.getName() ) );
			menuItem.putClientProperty("parentNode", node );
			menuItem.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					JMenuItem jmi = (JMenuItem)ae.getSource();
					Object parentNode = jmi.getClientProperty("parentNode");
					doAddFolder(parentNode);
				}
			});
			
			// The root folder gets only Add Subfolder and Debug; Rename, Remove and Enable/Disable
			// are offered for other folders.
			if( ! node.equals(_model.getRoot()) ) {
				popup.add( menuItem = new JMenuItem("Rename Folder") );
				menuItem.putClientProperty("parentNode", node );
				menuItem.addActionListener( new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						JMenuItem jmi = (JMenuItem)ae.getSource();
						Object parentNode = jmi.getClientProperty("parentNode");
						doRenameFolder(parentNode);
					}
				});
			}
			
			if( ! node.equals(_model.getRoot()) ) {
				popup.add( menuItem = new JMenuItem("Remove Folder") );
				menuItem.putClientProperty("parentNode", node );
				menuItem.addActionListener( new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						JMenuItem jmi = (JMenuItem)ae.getSource();
						Object parentNode = jmi.getClientProperty("parentNode");
						doRemoveFolder(parentNode);
					}
				});
			}
			
			if( ! node.equals(_model.getRoot()) ) {
				// Shows Enable for a disabled folder and Disable otherwise.
				popup.add( menuItem = new JMenuItem(folderEFF.isDisabled()?"Enable":"Disable") );
				menuItem.putClientProperty("parentNode", node );
				menuItem.addActionListener( new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						JMenuItem jmi = (JMenuItem)ae.getSource();
						Object parentNode = jmi.getClientProperty("parentNode");
						doDisableFolder(parentNode);
					}
				});
			}
			
			popup.add( menuItem = new JMenuItem( "Debug" ) );
			menuItem.putClientProperty("parentNode", node );
			menuItem.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					JMenuItem jmi = (JMenuItem)ae.getSource();
					Object parentNode = jmi.getClientProperty("parentNode");
					doDebug(parentNode);
				}
			});

			
			
		}
		
		// The menu opens at the click point, relative to the component that received the event.
		popup.show( me.getComponent(), me.getX(), me.getY());
	}
	
	
	/**
	 * After the Song drops the unit, setting the model to null and back makes the tree rebuild its
	 * rows from _model.
	 */
	public void doDeleteUnit(String unitName) {
		Log.println("delete "+unitName);
		_song.removeUnit(unitName);
		setModel(null);
		setModel(_model);
	}
	
	/**
	 * Flips the disabled flag, so a second call restores the first state; an unknown name changes
	 * nothing.
	 */
	public void doDisableUnit(String unitName) {
		Log.println("disable "+unitName);
		UnitDoc unit = _song.getUnit(unitName);
		if( unit == null ) return;
		unit.setDisabled( ! unit.isDisabled() );
		repaint();
	}
	
	/**
	 * Moves the lead selection by delta rows in display order, then tells the Song what is
	 * selected. With the lead at row 3, delta -1 selects row 2. With no selection, or from row 0
	 * with delta -1, nothing changes.
	 */
	public void moveSelection( int delta ) {
		
		int row = getLeadSelectionRow();
		if( row < 0 ) return;
		row += delta;
		if( row < 0 ) return;
		setSelectionRow(row);
		_song.selectUnit( getSelectedUnit() );			
				
	}
	
	
	
	/**
	 * Keeps asking while the answer is "Root"; a cancel (null) adds no folder.
	 */
	public void doAddFolder( Object node ) {
		String name = null;
		do {
			name = Teaboy.getStringDialog( this, "Folder Name" );
			if( name == null ) return;
		} while ( name.equals("Root") );
		_model.addFolder( node, name );
	}
	
	/**
	 * Uses the same prompt rule as doAddFolder; a cancel leaves the folder's name as it was.
	 */
	public void doRenameFolder( Object node ) {
		String name = null;
		do{
			name = Teaboy.getStringDialog( this, "Folder Name" );
			if( name == null ) return;
		} while (name.equals("Root") );
		_model.renameFolder( node, name );
	}
	
	/**
	 * Removes the folder only if the confirmation dialog returns true.
	 */
	public void doRemoveFolder( Object node ) {
		boolean checkDel = Teaboy.confirm( this, "DeleteFolderConfirm" );
		if( ! checkDel ) return;
		_model.removeFolder( node );
	}
	
	public void doDisableFolder( Object node ) {
		_model.disableFolder(node);
	}
	
	/**
	 * Fires a structure change from the root, so the tree reloads everything below it.
	 */
	public void doDebug( Object node ) {
		_model.fireTreeStructureChanged( _model.getRoot() );
	}
	
	/**
	 * JTree uses one renderer instance for every row, so a value set here carries over to the next
	 * row unless it is set again on each call.
	 */
	class CellRenderer extends DefaultTreeCellRenderer implements TreeCellRenderer {
		/**
		 * Set for the row being prepared and read by paintComponent when that same row is painted.
		 */
		boolean _isTargetNode=false;
		public CellRenderer() {
			setOpaque(false);
		}
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			Component comp = super.getTreeCellRendererComponent( tree, value, selected, expanded, leaf, row, hasFocus );
			JLabel jcomp = (JLabel)comp;
			
			// An identity comparison with the row last found under the drag pointer.
			_isTargetNode = (value == dropTargetNode);
			
			String displayName = "*Waldo*";
			// A value that is not a RackNode keeps the plain label from super.
			if( ! (value instanceof RackNode) ) {
				Log.println("NULL!!!!!!!  value="+value);
				return jcomp;
			}
			RackNode node = (RackNode)value;
			displayName = node.getName();
			
			// The name of a unit row is prefixed with its gear's manufacturer: manufacturer M and
			// unit U give "M.U". The colour starts black, turns red when modified, and light grey
			// overrides red for a disabled unit because it is set later.
			if( node.isUnit() ) {
				String unitName = node.getName();
				UnitDoc unit = _song.getUnit( unitName );
				if( unit != null ) {
				
					Gear gear = unit.getGear();
					String manufacturer = gear.getManufacturer();
				
					displayName = manufacturer + "." + unitName;
					
					
					
					comp.setForeground(Color.black);
					if( unit.isModified() ) jcomp.setForeground( Color.red );
					
					if( unit.isDisabled() ) {
						jcomp.setForeground(Teaboy.LIGHTGRAY);
						displayName = "<i>"+displayName+"</i>";
					}
					
					// Brackets go outside any italics, so a disabled, alerted unit becomes
					// "[<i>M.U</i>]" before the html wrap.
					if( unit.isAlerted() ) {
						displayName = "["+displayName+"]";
					}
				}
			}
			
			if( node.isFolder() ) {
				EFFolder folderEFF = null;
				to: {
					try {
						folderEFF = node.castFolder();
					} catch( Exception e ) {
						// no folder to read: the row keeps its colour
						break to;
					}
					if( folderEFF.isDisabled() ) jcomp.setForeground(Teaboy.LIGHTGRAY);
				}
			}
			
			
			// Selected rows are opaque, so the AQUAMAC background shows. Unselected rows are
			// transparent, so the green set here is not painted.
			if( selected ) {
				
				jcomp.setOpaque(true);
				comp.setBackground(Teaboy.AQUAMAC);
			} else {
				jcomp.setOpaque(false);
				jcomp.setBackground(Color.green);
			}
			
			
			
			
			// The html wrap makes the label render the <i> tags added above.
			displayName = "<html>"+displayName+"</html>";
			Dimension size = jcomp.getPreferredSize();
			// A fixed 200-pixel width, with the computed height kept, gives every row the same
			// width.
			size.width = 200;
			jcomp.setPreferredSize(size);
			jcomp.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
			jcomp.setText(displayName);
			jcomp.doLayout();
			return jcomp;
		}
		
		/**
		 * Draws a one-pixel outline when this row is the current drop target; the -1 keeps the
		 * right and bottom edges inside the component.
		 */
		public void paintComponent(Graphics g) {
			super.paintComponent(g);
			if( _isTargetNode ) {
				g.setColor(Color.black);
				g.drawRect( 0, 0, getSize().width-1, getSize().height-1);
			}
		}
	}

	/**
	 * The row under the pointer during a drag and the node being dragged; dragDropEnd clears both.
	 */
	Object dropTargetNode = null;
	Object draggedNode = null;
	/*-----drag and drop business for re-arranging unit chooser tree--------*/
	static DataFlavor localObjectFlavor;
	static {
		try {
			// The JVM-local object reference type lets the drop side receive the same node object
			// that RJLTransferable holds.
			localObjectFlavor = new DataFlavor ("application/x-java-jvm-local-objectref");
		}catch( ClassNotFoundException cnfe ) {
			cnfe.printStackTrace();
		}
	}
	/**
	 * This array is declared after the static block, so static initialisation has already set
	 * localObjectFlavor when it is built.
	 */
	static DataFlavor[] supportedFlavors = { localObjectFlavor, };
	
	DragSource dragSource;
	DropTarget dropTarget;
	/**
	 * The gesture recogniser starts move drags only, and this tree listens for the gesture and
	 * receives the drop.
	 */
	private void initDnD() {
		
		dragSource = new DragSource();
		
		dragSource.createDefaultDragGestureRecognizer(this,
			DnDConstants.ACTION_MOVE, this );
		
		dropTarget = new DropTarget( this, this );
	}


	/** implements DragGestureListener.dragGestureRecognized() **/
	public void dragGestureRecognized(DragGestureEvent dge) {
		Log.println("");
		Point clickPoint = dge.getDragOrigin();
		TreePath path = getPathForLocation(clickPoint.x, clickPoint.y);
		if( path == null ) {
			Log.println("not on a node");
			return;
		}
		draggedNode = path.getLastPathComponent();
		Transferable trans = new RJLTransferable(draggedNode);
		dragSource.startDrag(dge, Cursor.getDefaultCursor(),
			trans, this);
		
	}

	/** implements DragSourceListener.dragDropEnd() **/
	public void dragDropEnd(DragSourceDropEvent dsde) {
		Log.println("");
		dropTargetNode = null;
		draggedNode = null;
		repaint();
	}

	/** implements DragSourceListener.dragEnter() **/
	public void dragEnter(DragSourceDragEvent dsde ) {
	}

	/** implements DragSourceListener.dragExit() **/
	public void dragExit( DragSourceEvent dsde ) {
	}

	/** implements DragSourceListener.dragOver() **/
	public void dragOver(DragSourceDragEvent dsde) {
	}

	/** implements DragSourceListener.dropActionChanged() **/
	public void dropActionChanged(DragSourceDragEvent dsde) {
	}


	/** implements DropTargetListener.dragEnter() **/
	public void dragEnter(DropTargetDragEvent dtde) {
		Log.println("");
		// Accepts every drag that enters, for copy or move, without checking its flavor.
		dtde.acceptDrag(DnDConstants.ACTION_COPY_OR_MOVE);
		Log.println("accepted!");
	}

	/** implements DropTargetListener.dragExit() **/
	public void dragExit(DropTargetEvent dte) {
	}

	/** implements DropTargetListener.dragOver() **/
	public void dragOver(DropTargetDragEvent dtde) {
		
		// Follows the row under the pointer on each move and repaints so the renderer outlines it;
		// over empty space no row is outlined.
		Point dragPoint = dtde.getLocation();
		TreePath path = getPathForLocation(dragPoint.x, dragPoint.y);
		if( path == null ) dropTargetNode = null;
		else dropTargetNode = path.getLastPathComponent();
		repaint();
	}

	/** implements DropTargetListener.drop() **/
	public void drop(DropTargetDropEvent dtde) {
		// Moves the dropped node under the row at the drop point; a drop on empty space returns at
		// once.
		Log.println("");
		Point dropPoint = dtde.getLocation();
		TreePath path = getPathForLocation(dropPoint.x, dropPoint.y);
		Log.println("drop path is "+path);
		if( path == null ) return;
		
		
		boolean dropped = false;
		Object dropNode = null;
		Object droppedObject = null;
		// where the dropped node sat, so a failed insert can put it back
		RackNode oldParent = null;
		org.w3c.dom.Node oldNext = null;
		
		try {
			// the node that received the dropped object:
			dropNode = path.getLastPathComponent();
			
			// the object that has been dropped ... will need to cast to RackNode
			droppedObject = dtde.getTransferable().getTransferData
					(localObjectFlavor);
			
		} catch( Exception e ) { e.printStackTrace(); }
		
		// A missing node on either side, or a node dropped on its own row, ends the drop as not
		// done.
		if( dropNode == null || droppedObject == null || dropNode == droppedObject ) {
				dtde.dropComplete(false);
			return;
		}
		
		try {
			dtde.acceptDrop(DnDConstants.ACTION_MOVE);
			Log.println("accepted");
			
			Object droppedNode=null;		
			if( droppedObject instanceof RackNode ) {
				droppedNode = droppedObject;
				
				// The parent and next DOM sibling are taken before removal; they are the only
				// record of the old position.
				oldParent = (RackNode) ((RackNode) droppedNode).getParent();
				oldNext = ((RackNode) droppedNode).getElem().getNextSibling();
				// The node is taken out of the model before insertNode is called.
				_model.removeNode( droppedNode );
			}
			
			
			// The boolean from insertNode decides the restore step below and the result passed to
			// dropComplete.
			dropped = _model.insertNode( droppedNode, dropNode );
			
			
			
		} catch( Exception e ) { e.printStackTrace(); }
		// An insert that failed, such as into the node's own subfolder, puts the node back.
		if( !dropped && oldParent != null ) {
			RackNode node = (RackNode) droppedObject;
			// With a null next sibling, insertBefore appends, so a node that was last goes back to
			// the end.
			oldParent.getElem().insertBefore( node.getElem(), oldNext );
			// Tells the model's listeners so the tree shows the restored node again.
			_model.fireNodeInserted( node );
		}
		Log.println("dropped = "+dropped);
		// Tells the drag source whether the move took place.
		dtde.dropComplete(dropped);
	}

	/** implements DropTargetListener.dropActionChanged() **/
	public void dropActionChanged(DropTargetDragEvent dtde) {
		Log.println("");
	}

	
	/** RJLTansferable is used to hold the object being dragged **/
	class RJLTransferable implements Transferable {
		Object _object;
		
		public RJLTransferable(Object o) {
			_object = o;
		}

		/**
		 * Only the local-object flavor is served; any other flavor throws.
		 */
		public Object getTransferData(DataFlavor df)
			throws UnsupportedFlavorException, IOException {
			if( isDataFlavorSupported(df) )
				return _object;
			else throw new UnsupportedFlavorException(df);			
		}

		public boolean isDataFlavorSupported(DataFlavor df)  {
			return df.equals( localObjectFlavor );
		}

		public DataFlavor[] getTransferDataFlavors() {
			return supportedFlavors;
		}
	}
	
	
	/*** notification handlers for open/close folders ***/
	public void treeCollapsed(TreeExpansionEvent tee) {
		// Marks the collapsed folder as closed in the model; treeExpanded below marks an expanded
		// one as open.
		TreePath tp = tee.getPath();
		Log.println("--- "+_model.describePath(tp));
		Object node = tp.getLastPathComponent();
		_model.setOpen(node,false);
	}
	
	public void treeExpanded(TreeExpansionEvent tee) {
		TreePath tp = tee.getPath();
		Log.println("+++ "+_model.describePath(tp));
		Object node = tp.getLastPathComponent();
		_model.setOpen(node,true);
	}
	
}
