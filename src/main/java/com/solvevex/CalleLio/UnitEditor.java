package com.solvevex.CalleLio;

import com.solvevex.gear.KnobDoc;
import com.solvevex.gear.RecallSheet;
import com.solvevex.gear.UnitDoc;
import com.solvevex.gear.UnitView;
import com.solvevex.util.Log;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.EventListenerList;

// The UnitEditor neatly contains an unit receptor, so that components
// outside don't have to know our internal structure or actual content.
// Only certain internal contents get exposed as needed.

public class UnitEditor extends JPanel {
	private UnitView _unitView = null;
	private EventListenerList _listeners = new EventListenerList();
	
	// top level panes
	private JSplitPane _splitH; 
	private ShrinkStack _knobBox = new ShrinkStack();
	private JScrollPane _knobBoxScroll;
	private RecallSheet _sheet = null;
	private ArrayList<KnobRender> _renderList = new ArrayList<KnobRender>();
	private ComponentListener _compListener;
	private int _dragX,_dragY;
	private Cursor _grabCursor;

	public UnitEditor(UnitView uv, JComponent tb) {
		setLayout(new BorderLayout());

		// This next part is intended to make the editor look like
		// an adjustable pane on the GUI, but not like a modal window
		// or anything.
		setBorder(null);

		_knobBox.setOpaque(false);
		
	    // surround with a scroll pane
		// we need a way to resize the knobBox within its ScrollPane to avoid scroll bars
		_knobBoxScroll = new JScrollPane(_knobBox){
			// After the normal layout the view is forced to the viewport's width while keeping its
			// own height, so the knob box wraps to fit and never needs horizontal scrolling.
			public void doLayout(){
				super.doLayout();
				Dimension sizeVP = getViewport().getSize();
				Component view = getViewport().getView();
				Dimension sizeView = view.getSize();
				view.setSize(new Dimension((int)sizeVP.getWidth(),(int)sizeView.getHeight()));
				view.doLayout();
			}
		};
		_knobBoxScroll.setOpaque(false);
		// Matches the doLayout override above: the width always fits, so only vertical scrolling
		// remains.
		_knobBoxScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		_knobBoxScroll.getViewport().setOpaque(false);
		_compListener = new ComponentAdapter(){
			public void componentResized(ComponentEvent ce){
				// The scroll pane's width is saved as the preference that becomes the divider
				// location the next time an editor is built.
				int width = _knobBoxScroll.getWidth();
				TeaboyPreferences.setUnitEditorWidth(width);
				_knobBox.doLayout();
			}
		};

		_knobBoxScroll.addComponentListener(_compListener);
		
		// set up the split
		_sheet = new RecallSheet(uv, tb);
		_splitH = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, _knobBoxScroll, _sheet);
		_splitH.setBorder(null);
		_splitH.setOneTouchExpandable(true);
		_splitH.setContinuousLayout(true);

		// restore the position
		Integer i = TeaboyPreferences.getUnitEditorWidth();
		// With no saved width (0) the split pane keeps its default divider placement.
		if(i != null && i != 0)
			{_splitH.setDividerLocation(i);}
		add(_splitH, BorderLayout.CENTER);
		
		// Load up the utility icon
		ImageIcon hand = null;
		try {
			hand = Teaboy.getImageIcon("grab.png");
		}
		catch(Exception e) {
		}
		// The cursor hot spot is the image's top-left corner.
		Point tip = new Point(0,0);
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		_grabCursor = 
			toolkit.createCustomCursor(hand.getImage(), tip, "grabber");
		
		Log.println("++++++++++++++++++++++++++++++++++++++++++++++ stamp "+uv);
		_unitView = uv;
		// A null view leaves the editor with no knobs; getUnit and isLandscape cannot be used on
		// it.
		if(_unitView == null) {
			fireActionEvent("cleared");
			return;
		}
		_unitView.setCursor(_grabCursor);
		ArrayList<KnobDoc> knobs = _unitView.getDoc().getKnobs();
		for(KnobDoc knob : knobs) {
			KnobRender panel;
			// A knob whose render fails to build is skipped and gets no entry in the render list.
			try { panel = new KnobRender(knob);} catch (Exception e) {continue;}
			_renderList.add(panel);
			String groupName = knob.getKnobGroup();
			_knobBox.add(panel, groupName);
			// An empty group name means ungrouped. Only named groups can get a box colour, and
			// only when the gear defines one.
			if(!groupName.equals("")) {
				Color color = knob.getUnit().getGear().getKnobGroupColor(groupName);
				if(color != null) {
				_knobBox.setBoxColor(groupName, color);
				}
			}
		}
		Log.println("------------------------ setGear "+_unitView.getDoc());
		fireActionEvent("set");
	}
	
	public void destroy() {
		// Detach first so resizes during teardown no longer write the width preference.
		_knobBoxScroll.removeComponentListener(_compListener);
		_compListener = null;
		removeAll();
		_splitH.setRightComponent(null);
		clearEditors();
		_sheet.destroy();
		// With the sheet gone noticeComment does nothing, but the zoom and display-mode methods
		// still need the sheet and must not be called after destroy.
		_sheet = null;
	}
	
	public UnitView getUnitView() {
		return _unitView;
	}	

	public UnitDoc getUnit() {
		return _unitView.getDoc();
	}

	public void noticeComment() {
		if(_sheet != null) {
			_sheet.noticeComment();
		}
	}
	
	private void clearEditors() {
		for(KnobRender kr : _renderList) {
			kr.destroy();
		}
		_renderList.clear();
	}
	
	/**
	 * @return whether the editor is in landscape mode
	 */
	public boolean isLandscape() {
		return _unitView.isLandscape();
	}

	/**
	 * Switch the display mode of this pane ("Actual", "Preview" or "Full").
	 * @return whether the mode was recognized
	 */
	public boolean setDisplayMode(String mode) {
		if(mode.equals("Actual")) {
			_splitH.resetToPreferredSizes();
			_sheet.setPreviewMode(false);
			return true;
		}
		if(mode.equals("Preview")) {
			_sheet.setPreviewMode(true);
			return true;	
		}
		if(mode.equals("Full")) {
			// Full hides the knob box by moving the divider to 0, and records the old position as
			// the last location so the one-touch expander can bring it back.
			int oldDiv = _splitH.getDividerLocation();
			_splitH.setDividerLocation(0);
			_splitH.setLastDividerLocation(oldDiv);
			_sheet.setPreviewMode(false);
			return true;
		}
		// An unrecognised mode changes nothing.
		return false;
	}

	/**
	 * Pass a toolbar zoom_in down to the recall sheet
	 */
	public void doZoomIn () {
		// Zoom steps multiply, so they do not cancel exactly: from 1.0, in then out gives 1.1 *
		// 0.9 = 0.99.
		_sheet.setZoom(1.1 * _sheet.getZoom());
	}

	/**
	 * Pass a toolbar zoom_normal down to the recall sheet
	 */
	public void doZoomNormal() {
		_sheet.setZoom(1.0);
	}

	/**
	 * Pass a toolbar zoom_out down to the recall sheet
	 */
	public void doZoomOut() {
		_sheet.setZoom(0.9 * _sheet.getZoom());
	}

	public void addActionListener(ActionListener l) {
		_listeners.add(ActionListener.class, l);
	}

	public void removeActionListener(ActionListener l) {
		_listeners.remove(ActionListener.class, l);
	}

	private void fireActionEvent(String cmd) {
		ActionEvent ae = new ActionEvent(this, 0, cmd);
		Object[] list = _listeners.getListenerList();
		// Entries come in class/listener pairs; walking from the end notifies the most recently
		// added listener first.
		for (int i = list.length-2; i>=0; i-=2) {
			if (list[i]==ActionListener.class) {
				((ActionListener)list[i+1]).actionPerformed(ae);
			}
		}
	}
	
}
