/*
 * Table model that lists the repository's songs in a chooser; reload empties the repository's song
 * list, then adds each entry getSongList returns, and the sort order is saved under its own key.
 */
package com.solvevex.CalleLio;

import com.solvevex.facade.DataDescription;
import com.solvevex.repository.Repository;
import com.solvevex.repository.SongDescription;

class SongTableModel extends ChooserTableModel
	{

	public SongTableModel()
		{
		super();
		_prefsSavedSortKey = "sessionChooserSort";
		}

	public SongDescription getSongDescription(int id)
		{
		DataDescription dd = _list.get(id);
		return (SongDescription)dd;
		}
	
	public void reload()
		{
		super.reload();
		Repository.clearSongList();	
		for (SongDescription sd : Repository.getSongList())
			reloadEach(sd);
		}

	}
