/*
 * Receives TableRowModelEvents when a row is changed, added or deleted.
 */
package com.solvevex.facade;

import java.util.EventListener;

public interface TableRowModelListener extends EventListener {

	void rowChanged(TableRowModelEvent trme);
	void rowAdded(TableRowModelEvent trme);
	void rowDeleted(TableRowModelEvent trme);

}
