/*
 * Treats the Row children of one DOM element as an ordered list of rows. Each row is built from
 * Label, Label2, Field and FieldL children whose values are held as cargo through TeaDoc. Every
 * lookup rescans the rows with TeaDoc.elementSpan instead of keeping its own list, so it sees the
 * DOM as it stands at the call. getNext drives InfoRowIterator, which wraps each Row in an
 * InfoRow. Rows are matched by identity, and label searches also check Label2 when the row carries
 * the double attribute.
 */
package com.solvevex.facade;

import com.solvevex.util.Log;

import java.util.ArrayList;
import java.util.ListIterator;
import java.util.NoSuchElementException;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class InfoBag implements Iterable<InfoRow> {

	private Element _bag;
	
	protected static final String ROW_TAG = "Row";
	protected static final String LABEL_TAG = "Label";
	protected static final String LABEL2_TAG = "Label2";
	protected static final String FIELD_TAG = "Field";
	protected static final String FIELD_LEFT_TAG = "FieldL";
	
	protected static final String DOUBLE_ATTR = "double";
	protected static final String COLOR_ATTR = "color";
		
	public InfoBag(Element elem) {
		_bag = elem;
	}
	
	public int size() {
		ArrayList<Element> elems = TeaDoc.elementSpan(_bag, ROW_TAG);
		return elems.size();
	}
	
	public InfoRowIterator iterator() {
		return new InfoRowIterator(this);
	}
	
	/**
	 * Walks the rows in order, remembering the last one seen. Returns null both when target is the
	 * first row and when it is not a row of this bag (compared by identity).
	 */
	public Element getPrevious(Element target) {
		ArrayList<Element> elems = TeaDoc.elementSpan(_bag, ROW_TAG);
		Element prev = null;
		boolean found = false;
		for (Element elem : elems) {
			if (elem == target) {
				found = true;
				break;
			} else 
				prev = elem;
		}
		if (found) return prev;
		else return null;
	}
	
	/**
	 * A null target returns the first row, which is how InfoRowIterator starts. For the last row,
	 * the NoSuchElementException is caught and logged and null is returned, the same as for an
	 * unknown target.
	 */
	public Element getNext(Element target) {
		ArrayList<Element> elems = TeaDoc.elementSpan(_bag, ROW_TAG);
		ListIterator<Element> itor = elems.listIterator();
		while (itor.hasNext()) {
			Element elem = itor.next();
			if (target == null)	return elem;
			if (elem == target) {
				Element next = null; try { next = itor.next(); } catch (NoSuchElementException e) { Log.println("No such!"); };
				return next;
			}
		}
		return null;
	}

	/**
	 * A DOMException, such as when target is not a child of this bag, is dropped, so a failed
	 * removal makes no sound.
	 */
	public void removeRow(Element target) {
		try {
			_bag.removeChild(target);
		} catch (DOMException e) {
		}
	}
	

	/**
	 * Removes every row whose label matches, not only the first. The row list is read once before
	 * the loop, and rows are detached from the DOM as they match.
	 */
	public void removeRowByLabel(String label) {
		ArrayList<Element> elems = TeaDoc.elementSpan(_bag, ROW_TAG);
		ListIterator<Element> itor = elems.listIterator();
		while (itor.hasNext()) {
			Element elem = itor.next();
			InfoRow row = new InfoRow(elem);
			Log.println("checking " + row.getLabelText());
			boolean delete = false;
			if (label.equals(row.getLabelText())) delete = true;
			else if (row.isDouble() && label.equals(row.getLabel2Text())) delete = true;
			if (delete) {
				Log.println("removing " + row.getLabelText());
				_bag.removeChild(elem);
			}  
		}
		printRows();
	}

	
	/**
	 * Returns a new InfoRow over the first matching row, or null when none matches. A row matches
	 * on its Label, or on its Label2 if the row is double.
	 */
	public InfoRow findRowByLabel(String label) {
		ArrayList<Element> elems = TeaDoc.elementSpan(_bag, ROW_TAG);
		ListIterator<Element> itor = elems.listIterator();
		while (itor.hasNext()) {
			Element elem = itor.next();
			InfoRow row = new InfoRow(elem);
			Log.println("checking " + row.getLabelText());
			boolean found = false;
			if (label.equals(row.getLabelText())) found = true;
			else if (row.isDouble() && label.equals(row.getLabel2Text())) found = true;
			if (found) {
				return new InfoRow(elem);
			}  
		}
		return null;
	}
	
	public void printRows() {
		ArrayList<Element> elems = TeaDoc.elementSpan(_bag, ROW_TAG);
		ListIterator<Element> itor = elems.listIterator();
		while (itor.hasNext()) {
			Element elem = itor.next();
			InfoRow row = new InfoRow(elem);
			Log.println("printing " + row.getLabelText());
		}  
	}
	
	public Element createElement(String name) {
		Document doc = _bag.getOwnerDocument();
		return doc.createElement(name);
	}
	
	public Element addTopElement(String name) {
		Element elem = createElement(name);
		_bag.appendChild(elem);
		return elem;
	}
	
	/**
	 * Appends a new Row at the end of the bag with Label, Field and FieldL children in that order.
	 * It sets no double or color attribute.
	 */
	public void addSingleRow(String label, String main, String left) {
		Element elem = addTopElement(ROW_TAG);
		Element labelElem = createElement(LABEL_TAG); 
		TeaDoc.setCargo(labelElem, label);
		elem.appendChild(labelElem);
		Element fieldElem = createElement(FIELD_TAG); 
		TeaDoc.setCargo(fieldElem, main);
		elem.appendChild(fieldElem);
		fieldElem = createElement(FIELD_LEFT_TAG); 
		TeaDoc.setCargo(fieldElem, left);
		elem.appendChild(fieldElem);
		
	}
	
}
