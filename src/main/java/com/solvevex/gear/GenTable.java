/*
 * Knob view panel that keeps fields for a data table and a row-header table. setParamXML_async
 * applies the base parameters through super.setParamXML and does no further work with the job.
 * setValueView repaints the table and returns false. getValueView serializes a newly made document
 * and does not read the table.
 */
package com.solvevex.gear;

import com.solvevex.facade.EFTableModel;
import com.solvevex.facade.TableRowModel;
import com.solvevex.facade.TeaDoc;
import com.solvevex.teaboy.TeaboyJob;
import com.solvevex.util.Log;
import com.solvevex.util.SquareLayout;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;

import org.w3c.dom.Document;

public class GenTable extends KnobViewPanel {
	
	EFTableModel     _model; 		// the data model
	EFTableModel     _rowModel; 	// the row header model
	JTable           _table;
    JTable           _rowTable;		// Row header
	SquareLayout     _layout;
	TableColumnModel _colModel;
	TableRowModel    _rowHeaderModel;

	public GenTable(KnobDoc knob) {
		super(knob);
	}
	
	public void setParamXML_async(TeaboyJob job) {

		Log.println(" setting "+this);
		super.setParamXML();
	
		getDoc();
	}
	

	protected boolean setValueView(String base64Thing) {
		Log.println("++++++++++++++++++++");
		_table.repaint();
		// Returns false after the repaint, whatever string was passed.
		return false;
	}
	
	public String getValueView() {
		// A new TeaDoc is built from "Value" on each call, so the returned string never reflects
		// the table's contents.
		TeaDoc d = new TeaDoc("Value");
		Document doc = d.getDocument();
		doc.getDocumentElement();
		return d.writeString();
	}
}
