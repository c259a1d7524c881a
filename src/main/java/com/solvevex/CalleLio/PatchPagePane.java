package com.solvevex.CalleLio;

import com.solvevex.facade.InfoBag;
import com.solvevex.song.Song;
import com.solvevex.util.Log;

import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JPanel;

// holds up to two patches side by side, the pair being picked by the
// sheet number.

class PatchPagePane extends JPanel
{
    private Song _song;             // current Song (source of patches)
    GridThing _firstPatch;          // first patch of this pane
    GridThing _secondPatch;         // second patch of this pane
    int _sheetNum;                   // specific pair of patches for this sheet

    public PatchPagePane(Song song, int sheet)
    {
        // With no layout manager, doLayout places both patches by hand.
        setLayout(null);
        _song = song;
        _sheetNum = sheet;
        reset();
        setMinimumSize(new Dimension(100, 100));
        setPreferredSize(new Dimension(200, 660));
    }

    // refresh after the song has been modified, must rebuild gridthingies.

    protected void reset()
    {
        removeAll();
        _secondPatch = _firstPatch = null;

        // Sheet N shows patches 2N and 2N+1, so sheet 3 shows patches 6 and 7.
        int index = _sheetNum * 2;
        InfoBag bag = _song.getPatches(index);

        // A null bag leaves that slot empty, so a sheet may show one patch or none.
        if (bag != null)
        {
            _firstPatch = new GridThing(bag);
            add(_firstPatch);
        }

        bag = _song.getPatches(index + 1);
        if (bag != null)
        {
            _secondPatch = new GridThing(bag);
            add(_secondPatch);
        }
    }

    public void destroy()
    {
        removeAll();
        _secondPatch = _firstPatch = null;
    }

    public void doLayout()
    {
        Log.println("firstPatch = " + _firstPatch);

        int h = getHeight();
        int w = getWidth();
        // Each half is w/2 minus the gap. At w=200, both are 95 wide and the second starts at
        // x=105, leaving a 10-pixel gutter.
        int x0 = w/2;
        int gap = 5;

        if (_firstPatch != null)
        {
            _firstPatch.setLocation(new Point(0, 0));
            _firstPatch.setSize(new Dimension(x0 - gap, h));
            _firstPatch.doLayout();
        }

        if (_secondPatch != null)
        {
            _secondPatch.setLocation(new Point(x0 + gap, 0));
            _secondPatch.setSize(new Dimension(x0 - gap, h));
            _secondPatch.doLayout();
        }
    }
}
