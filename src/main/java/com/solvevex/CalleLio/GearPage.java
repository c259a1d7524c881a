/*
 * Shows one gear unit of the song at a time in an editable view, and can render any unit as a
 * print sheet. Selecting a unit in the song reaches setUnit through the song listener. setUnit
 * starts an asynchronous UnitViewLoader, and when that load succeeds its run() hands the loaded
 * view to setUnitView. setUnitView then builds the UnitEditor, the skin combo, the preset menus
 * and the website buttons. Most commands act on the shared _unitEditor and return early while it
 * is null. Only the newest load is kept, because each new request cancels the one pending in _job
 * or _sheetJob.
 */
package com.solvevex.CalleLio;

import com.solvevex.facade.TeaDoc;
import com.solvevex.gear.Gear;
import com.solvevex.gear.Preset;
import com.solvevex.gear.RecallSheet;
import com.solvevex.gear.UnitDoc;
import com.solvevex.gear.UnitView;
import com.solvevex.repository.GearDescription;
import com.solvevex.repository.PresetList;
import com.solvevex.repository.Repository;
import com.solvevex.song.Song;
import com.solvevex.song.SongAdapter;
import com.solvevex.song.SongEvent;
import com.solvevex.song.TitleBlock;
import com.solvevex.teaboy.TeaboyJob;
import com.solvevex.util.Log;
import com.solvevex.util.Misc;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

import org.w3c.dom.Element;

/**
 * Page of the song editor for gear units. It is also the GearCreator handed to GearChooser, which
 * calls addUnit back with the gear the user picked.
 */
class GearPage extends SongEditPage implements GearCreator {

    /**
     * Editor for the unit on show, or null while the placeholder label is shown; clearEditor
     * destroys it and setUnitView replaces it.
     */
    private UnitEditor _unitEditor;
    private JMenu _menu = null;
    /**
     * Kept so noticeUnitEditor can enable it and switch its text between the enable and disable
     * wording for the current unit.
     */
    private JMenuItem _gearDisableMenuItem = null;
    private JMenuItem _gearDeleteMenuItem = null;
    /**
     * Besides the menu, becameVisible also puts this action on the toolbar.
     */
    private Action _actionAddGear;
    /**
     * The two comment actions are set opposite to each other whenever a unit is shown: add is
     * enabled only when the unit has no comment element, and delete only when it has one.
     */
    private Action _actionCommentAdd;
    private Action _actionCommentDel;

    private JToolBar _toolbar;
    /**
     * Its selection is passed to the unit editor by setDisplayMode and is applied again each time
     * setUnitView installs a new view, so the mode carries over between units.
     */
    private JComboBox _modeCombo;
    private JPanel _modePanel;
    private JPanel _zoomPanel;

    /**
     * setUnitView swaps in a new combo for each unit, because the list of skins comes from that
     * unit's gear.
     */
    private JComboBox _skinCombo;
    private JPanel _skinsPanel;

    /**
     * Vertical box of website buttons rebuilt by setURLs; it sits on the toolbar while the page is
     * visible.
     */
    private Box _urls;

    /**
     * Label for the gear's default look; loadSkin turns it into the empty style string, and that
     * empty string is what gets stored in the song.
     */
    private static String DEFAULT_STYLE = "Photo";
    private static final String GEAR_MENU_NAME = "Gear";
    private static final String PRESETS_MENU_NAME = "Presets";

    /**
     * _job loads the unit shown in the editor. _sheetJob builds a printable sheet. Each is cleared
     * by its own run() when it completes.
     */
    private UnitViewLoader _job   = null;
    /**
     * Only one of each can be pending: setUnit and makeSheetAsync cancel the loader still in the
     * field before storing a new one.
     */
    private UnitViewLoader _sheetJob = null;

    private String _style;

    //---------------------------------------------------------------
    // ctor
    //---------------------------------------------------------------
    public GearPage(SongEdit songEdit) {
        super(songEdit,
                Teaboy.getUiLanguage("Gear"),
                false);

        setBorder(null);

        _toolbar = new JToolBar();

        // Display mode choices; the chosen string is passed unchanged to
        // UnitEditor.setDisplayMode.
        _modeCombo = new JComboBox();
        _modeCombo.setMaximumSize(new Dimension(50, 30));
        _modeCombo.addItem("Actual");
        _modeCombo.addItem("Preview");
        _modeCombo.addItem("Full");
        _modeCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                setDisplayMode( (String) _modeCombo.getSelectedItem() );
            }
        });

        TitledBorder uit = new TitledBorder(new LineBorder(Color.BLACK, 1, true), "View:",
                TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.TOP);
        JPanel panel = new JPanel();
        panel.setBorder(uit);
        panel.add(_modeCombo);
        // Any event this raises reaches setDisplayMode, which does nothing yet because no unit
        // editor exists during construction.
        _modeCombo.setSelectedItem("Actual");
        _modePanel = panel;

        // Zoom actions only forward to the unit editor and do nothing while no unit is shown.
        Action actionZoomIn = new TeaboyAction("zoomIn") {
            public void actionPerformed(ActionEvent ae) {
                doZoomIn();
            }
        };
        Action actionZoomNormal = new TeaboyAction("zoomNormal") {
            public void actionPerformed(ActionEvent ae) {
                doZoomNormal();
            }
        };
        Action actionZoomOut = new TeaboyAction("zoomOut") {
            public void actionPerformed(ActionEvent ae) {
                doZoomOut();
            }
        };

        TitledBorder titlezoom = new TitledBorder(new LineBorder(Color.BLACK, 1, true), "Zoom:",
                TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.TOP);
        panel = new JPanel();
        panel.setBorder(titlezoom);
        panel.add(makeButton(actionZoomIn));
        panel.add(makeButton(actionZoomNormal));
        panel.add(makeButton(actionZoomOut));
        _zoomPanel = panel;

        // This first combo starts empty; setUnitView replaces it with one filled from the gear's
        // styles.
        _skinCombo = new JComboBox();
        _skinCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                loadSkin( (String) _skinCombo.getSelectedItem() );
            }
        });

        TitledBorder titleskin = new TitledBorder(new LineBorder(Color.BLACK, 1, true), "Skin:",
                TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.TOP);

        panel = new JPanel();
        panel.setBorder(titleskin);
        panel.add(_skinCombo);
        _skinsPanel = panel;

        _urls = new Box(BoxLayout.PAGE_AXIS);

        // initActions and clearEditor come after the panels are built, because clearEditor empties
        // _skinsPanel and setURLs empties _urls.
        initActions();

        clearEditor();

        // Song events drive the page: a selection anywhere in the song loads that unit through
        // setUnit, a change only repaints, and additions and deletions are only logged.
        getSong().addSongListener(new SongAdapter() {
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
        });
    }

    private JButton makeButton(Action ae) {
        JButton jb = new JButton(ae);
        // Fixed 50 by 30 size so the three zoom buttons line up in their panel.
        jb.setPreferredSize(new Dimension(50, 30));
        return jb;
    }

    //---------------------------------------------------------------
    // destroy()
    //---------------------------------------------------------------
    public void destroy() {
        // The menu was registered under GEAR_MENU_NAME in initActions, so it is removed by that
        // same name.
        Menus.removeByName(GEAR_MENU_NAME);
        removeAll();
        // The editor is destroyed after its components are removed from the page, and the field is
        // cleared so later calls see no unit.
        if (_unitEditor != null) {
            _unitEditor.destroy();
        }
        _unitEditor = null;
    }

    //---------------------------------------------------------------
    // initActions()
    //---------------------------------------------------------------
    private void initActions() {
        // Built once in the constructor; becameVisible and becameInvisible only enable and disable
        // it.
        _menu = new JMenu(Teaboy.getActionLanguage("gearMenu"));
        Menus.add(_menu, GEAR_MENU_NAME);

        Action action;

        action = new TeaboyAction("gearAdd",
                KeyEvent.VK_G, 0) {
            public void actionPerformed(ActionEvent ae) {
                doAdd();
            }
        };
        _actionAddGear = action;

        _menu.add(action);

        _menu.addSeparator();

        action = new TeaboyAction("gearSavePreset",
                KeyEvent.VK_G, 1) {
            public void actionPerformed(ActionEvent ae) {
                gearSavePreset();
            }
        };
        _menu.add(action);

        action = new TeaboyAction("gearDisable") {
            public void actionPerformed(ActionEvent ae) {
                gearDisableUnit();
            }
        };
        // JMenu.add returns the created item, which is kept so its enabled state and text can
        // follow the current unit.
        _gearDisableMenuItem = _menu.add(action);

        action = new TeaboyAction("gearDelete") {
            public void actionPerformed(ActionEvent ae) {
                gearDeleteUnit();
            }
        };
        _gearDeleteMenuItem = _menu.add(action);

        action = new TeaboyAction("gearCopy",
                            KeyEvent.VK_C, 1) {
            public void actionPerformed(ActionEvent ae) {
                gearCopySettings();
            }
        };
        _menu.add(action);

        action = new TeaboyAction("gearPaste",
                            KeyEvent.VK_V, 1) {
            public void actionPerformed(ActionEvent ae) {
                gearPasteSettings();
            }
        };
        _menu.add(action);

        _menu.addSeparator();

        action = new TeaboyAction("gearCommentAdd") {
            public void actionPerformed(ActionEvent ae) {
                doCommentAdd();
            }
        };
        _actionCommentAdd = action;
        // Both comment actions start disabled until setUnitView finds out whether the shown unit
        // has a comment.
        _actionCommentAdd.setEnabled(false);
        _menu.add(action);

        action = new TeaboyAction("gearCommentDel") {
            public void actionPerformed(ActionEvent ae) {
                doCommentDel();
            }
        };
        _actionCommentDel = action;
        _actionCommentDel.setEnabled(false);
        _menu.add(action);

        action = new TeaboyAction("gearUnitInfo",
                                KeyEvent.VK_U, 0) {
            public void actionPerformed(ActionEvent ae) {
                showUnitInfo();
            }
        };
        _menu.add(action);

        action = new TeaboyAction("gearShowSource",
                                KeyEvent.VK_U, 1) {
            public void actionPerformed(ActionEvent ae) {
                gearShowGearSource();
            }
        };
        _menu.add(action);

        action = new TeaboyAction("gearEdit",
                                KeyEvent.VK_U, 2) {
            public void actionPerformed(ActionEvent ae) {
                doGearEdit();
            }
        };

        _menu.add(action);
    }

    //---------------------------------------------------------------
    // becameVisible();
    //---------------------------------------------------------------
    public void becameVisible() {
        Log.println("Here I come to save the day!!!!");
        // Every toolbar item is added under this page's name, so becameInvisible can take the
        // whole group off with one removeSection call.
        ToolBar.add(getPageName(), _actionAddGear);
        ToolBar.add(getPageName(), _modePanel);
        ToolBar.add(getPageName(), _zoomPanel);
        ToolBar.add(getPageName(), _skinsPanel);
        ToolBar.add(getPageName(), _urls);

        // The gear menu is usable only while this page is the visible one.
        _menu.setEnabled(true);
    }
    //---------------------------------------------------------------
    // becameInvisible();
    //---------------------------------------------------------------
    public void becameInvisible() {
        Log.println("Sleep at last!!!!");
        _menu.setEnabled(false);
        ToolBar.removeSection(getPageName());
    }

    //---------------------------------------------------------------
    // Printing
    //---------------------------------------------------------------
    public int getSheetCount() {
        // One print sheet per unit in the song, so sheetNum is used as a unit index in
        // makeSheetAsync.
        return getSong().getUnitCount();
    }
    public String getSheetName(int sheetNum) {
        return "Gear " + sheetNum;
    }
    /**
     * No sheet is built here; makeSheetAsync delivers one through the print job instead.
     */
    public Sheet makeSheet(int sheetNum) {
        return null;
    }
    public boolean isPrintable(PrintPrefs prefs) {
        return false;
    }

    //---------------------------------------------------------------
    // makeSheetAsync()
    //---------------------------------------------------------------
    public void makeSheetAsync(int sheetNum, TeaboyJob pjob) {
        // A sheet load still pending is cancelled first; its run() then finishes its own parent
        // job without a sheet.
        if (_sheetJob != null) _sheetJob.cancel();
        UnitDoc unit = super.getSong().getUnit(sheetNum);
        // An index with no unit resets the view through setUnitView(null) and returns; pjob gets
        // no result on this path.
        if (unit == null) {
            setUnitView(null);
            return;
        }
        Log.println("unit=" + unit.getUnitName());

        // Get style to use
        String style = super.getSong().rackGetUnitAttribute(unit.getUnitName(), "style");
        if (style == null) {
            style = "";
        }

        UnitView uv = new UnitView(unit);
        // The loader keeps pjob as its parent job, so run() can end the print job whether the load
        // succeeds, fails or is cancelled.
        _sheetJob = new UnitViewLoader(pjob, uv, unit.getUnitName()) {
            public void run() {
                Log.println("_sheetJob = " + _sheetJob);

                UnitView uv = getUnitView();
                // On a load error the user is alerted, the half-loaded view is destroyed and the
                // parent job is finished with no result.
                if (getError() != null) {
                    Log.println("error " + getError());
                    Teaboy.alert(getError());
                    uv.destroy();
                    uv = null;
                    finishParent();
                    return;
                }

                if (isCancelled() == false) {
                    // makeSheetFinish sets the result and finishes the parent job itself, so this
                    // branch does not call finishParent.
                    makeSheetFinish(uv);
                } else {
                    // A load replaced by a newer request still ends its print job, with no sheet.
                    finishParent();
                }

                Log.println("2 nullifying job...");
                // Cleared only after makeSheetFinish has returned, because makeSheetFinish reaches
                // the parent job through this field.
                _sheetJob = null;

            }
        };
        Log.println("_sheetJob == " + _sheetJob);

        // The load starts only after _sheetJob has been assigned, so run() and makeSheetFinish
        // find the loader in the field.
        uv.init(_sheetJob, style);
    }

    //---------------------------------------------------------------
    // makeSheetFinish()
    //---------------------------------------------------------------
    public void makeSheetFinish(UnitView uv) {
        Log.println("_sheetJob = " + _sheetJob);
        // This must run inside the loader's run(), before it clears _sheetJob, because the parent job
        // is reached through _sheetJob.
        TeaboyJob job = _sheetJob.getParent();

        // Set up everything normally...
        String title = "   "
            +uv.getDoc().getGear().getManufacturer()
            + " " + uv.getDoc().getUnitName();
        // The title is three spaces, the manufacturer, a space, then the unit name; for maker M
        // and unit Comp-2 it reads "   M Comp-2", the same form setUnitView uses for its header.
        Sheet sheet = new Sheet(super.getSong(), title, 1);
        // The loaded view becomes the sheet's content, and the view also decides whether the page
        // is landscape.
        RecallSheet recallSheet = new RecallSheet(uv, null);
        sheet.setContent(recallSheet);
        sheet.setLandscape( uv.isLandscape() );
        uv.revalidate();

        // The result is set before finish() so that whatever waits on the job finds the sheet in
        // place.
        job.setResult(sheet);
        Log.println("job = " + job + " result " + job.getResult());
        job.finish();
    }

    //---------------------------------------------------------------
    // Event handlers
    //---------------------------------------------------------------
    public void songUnitAdded(SongEvent se) {
        Log.println( se.getUnitName() );
    }
    public void songUnitDeleted(SongEvent se) {
        Log.println( se.getUnitName() );
    }
    public void songUnitSelected(SongEvent se) {
        Log.println( se.getUnitName() );
        // A null or empty name from the event leaves the placeholder label shown, because setUnit
        // returns right after clearEditor.
        setUnit( se.getUnitName() );
    }
    public void songUnitChanged(SongEvent se) {
        Log.println( se.getUnitName() );
        // Edits to a unit only need a redraw; the view is not reloaded.
        repaint();
    }

    //---------------------------------------------------------------
    // setUnit()
    //---------------------------------------------------------------
    public void setUnit(String unitName) {
        Log.println("unit=" + unitName);
        // Cancelling makes the older loader's run() skip setUnitView and end quietly, so a quick
        // series of picks shows only the last one.
        if (_job != null) _job.cancel();

        // The old editor is cleared before the name is checked, so a null or empty name still
        // leaves the page on the placeholder.
        clearEditor();
        if (unitName == null) return;
        if (unitName.equals("")) return;

        UnitDoc unit = super.getSong().getUnit(unitName);
        // An unknown name hits setUnitView(null), which only turns off the comment actions because
        // the editor is already cleared.
        if (unit == null) {
            setUnitView(null);
            return;
        }

        String message = "clearing unit editor...";
        if (unit != null) {
            message = "Loading " + unit.getGear().getGearName() + "...";
        }
        // Progress monitor used as the loader's parent job; its own run() does nothing, and the
        // loader ends it through finishParent.
        JobMonitor job = new JobMonitor(this, message, null) {
            public void run() {
            }
        };

        // Get style to use
        String style = super.getSong().rackGetUnitAttribute(unit.getUnitName(), "style");
        if (style == null) {
            style = "";
        }

        UnitView uv = new UnitView(unit);
        _job = new UnitViewLoader(job, uv, unit.getUnitName()) {
            public void run() {

                UnitView uv = getUnitView();

                // A failed load destroys its view and ends the monitor without touching the page;
                // _job keeps the failed loader until the next setUnit cancels it.
                if (getError() != null) {
                    uv.destroy();
                    uv = null;
                    // A load cancelled by a newer pick ends quietly, with no error to show.
                    if (isCancelled()) setError(null);
                    finishParent();
                    return;
                }

                if (isCancelled() == false) {
                    // Only a load that is still current installs its view; a cancelled one leaves
                    // the page as the newer request set it.
                    setUnitView(uv);
                }

                Log.println("nullifying job...");
                // Cleared before the monitor is finished, so the next setUnit finds no loader to
                // cancel.
                _job = null;
                finishParent();

            }
        };

        // The load starts last, after _job already holds the loader that run() refers to.
        uv.init(_job, style);
    }

    //---------------------------------------------------------------
    // setUnitView()
    //---------------------------------------------------------------
    private void setUnitView(UnitView uv) {

        // Both comment actions are turned off first, so they stay off when uv is null.
        _actionCommentAdd.setEnabled(false);
        _actionCommentDel.setEnabled(false);

        if (_unitEditor != null) {
            clearEditor();
        }
        if (uv == null) return;

        // removeAll also takes away the placeholder label that clearEditor added.
        removeAll();

        // Build the layout
        TitleBlock tb = new TitleBlock(super.getSong(), false);
        tb.setHeader("   "
            + uv.getDoc().getGear().getManufacturer()
            + " " + uv.getDoc().getUnitName());

        _unitEditor = new UnitEditor(uv,tb);
        // Every change the editor reports goes through noticeUnitEditor, which updates the disable
        // item and saves the current style back into the song.
        _unitEditor.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                noticeUnitEditor();
            }
        });
        add(_unitEditor, BorderLayout.CENTER);

        // Called once directly so the menu item and the stored style match the new unit before any
        // edit happens.
        noticeUnitEditor();

        setDisplayMode( (String) _modeCombo.getSelectedItem() );

        // Refresh preset menus
        refreshPresets();

        /* Make skins combo */
        _skinsPanel.removeAll();
        // A fresh combo is built each time; the old one is dropped together with its listener.
        _skinCombo = new JComboBox();
        _skinCombo.setMaximumSize(new Dimension(50, 30));
        _skinCombo.addItem(DEFAULT_STYLE);
        for (String skinName : uv.getDoc().getGear().getStyles()) {
            _skinCombo.addItem(skinName);
        }
        // The listener is attached after this call, so showing the current skin does not call
        // loadSkin. A non-editable JComboBox ignores an item that is not in its list, so an empty
        // style keeps DEFAULT_STYLE selected as the first item.
        _skinCombo.setSelectedItem(uv.getStyle());
        _skinCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                loadSkin( (String) _skinCombo.getSelectedItem() );
            }
        });
        _skinsPanel.add(_skinCombo);

        UnitDoc unit = uv.getDoc();
        Element elem = unit.getCommentElem();
        // The comment actions follow the unit's stored comment element, not anything shown on
        // screen.
        boolean hasComment = (elem != null);

        _actionCommentAdd.setEnabled( ! hasComment);
        _actionCommentDel.setEnabled( hasComment);

        setURLs();

        _unitEditor.revalidate();
    }

    //---------------------------------------------------------------
    // noticeUnitEditor()
    //---------------------------------------------------------------
    public void noticeUnitEditor() {
        Log.println("something changed...");

        // The disable item is enabled only while the editor reports a unit; its text then depends
        // on the unit's current disabled flag.
        UnitDoc unit = _unitEditor.getUnit();

        if (unit == null) {
            _gearDisableMenuItem.setEnabled(false);
        } else {
            _gearDisableMenuItem.setEnabled(true);

            if ( unit.isDisabled() ) {
                _gearDisableMenuItem.setText(Teaboy.getActionLanguage("gearEnableItem"));
            } else {
                _gearDisableMenuItem.setText(Teaboy.getActionLanguage("gearDisableItem"));
            }

            String style = _unitEditor.getUnitView().getStyle();
            Song song = super.getSong();
            // The view's current style is written back on every change, so the next setUnit,
            // loadSkin or print uses it.
            song.rackSetUnitAttribute(unit.getUnitName(), "style", style);
        }
    }

    //---------------------------------------------------------------
    // clearEditor()
    //---------------------------------------------------------------
    private void clearEditor() {
        Log.println("_unitEditor=" + _unitEditor);
        // The editor's components are removed before it is destroyed, and this happens only when
        // there is one to destroy.
        if (_unitEditor != null) {
            removeAll();
            _unitEditor.destroy();
        }
        // The placeholder text depends on whether the song has any units yet.
        if (super.getSong().getUnitCount() == 0) {
            JLabel warning = new JLabel("Add some gear!");
            warning.setHorizontalAlignment(SwingConstants.CENTER);
            warning.setVerticalAlignment(SwingConstants.CENTER);
            add(warning, BorderLayout.CENTER);
        } else {

            JLabel warning = new JLabel("Select a Gear to display or add new Gear.");
            warning.setHorizontalAlignment(SwingConstants.CENTER);
            warning.setVerticalAlignment(SwingConstants.CENTER);
            add(warning, BorderLayout.CENTER);
        }

        _unitEditor = null;
        // Clearing the skins panel and then the URL box leaves no controls that still refer to the
        // old unit.
        _skinsPanel.removeAll();

        setURLs();

        repaint();
    }

    //---------------------------------------------------------------
    // setDisplayMode()
    //---------------------------------------------------------------
    private void setDisplayMode(String mode) {
        // With no editor the mode is not lost, because it stays in _modeCombo and setUnitView
        // applies it again.
        if (_unitEditor != null) {
            _unitEditor.setDisplayMode(mode);
        }
    }

    //---------------------------------------------------------------------
    // refreshPresets()
    //---------------------------------------------------------------------
    private void refreshPresets() {
        JMenu menuCustom = null;

        if (_unitEditor != null) {
            UnitDoc unit = _unitEditor.getUnitView().getDoc();
            Gear gear = unit.getGear();
            Log.println(unit.toString());
            Log.println(gear.getXmlString());

            Log.println("gear menu = [" + gear.getManufacturer() + "]");
            // Custom presets come from the repository under the gear's ID; a missing or empty list
            // means no Custom menu.
            PresetList presets = Repository.getPresetNamesCustom(gear.getID());
            if (presets == null || presets.isEmpty()) {
                Log.println("plist not found");
            } else {
                menuCustom = buildPresetsMenu(presets.getElem(), "Custom", true);
            }
        }

        JMenu menuStandard = null;
        if (_unitEditor != null) {
            Gear gear = _unitEditor.getUnitView().getDoc().getGear();

            // Get preset names
            TeaDoc presetsDoc = gear.getPresetNames();
            // Standard presets come from the gear itself, and the menu is built only when the root
            // has at least one child element.
            if (presetsDoc != null && TeaDoc.elementSpan(presetsDoc.getRoot(), "*").size() > 0) {
                // The Standard menu is named "Presets" when it stands alone, and "Standard" when
                // it will sit next to Custom.
                String menuName = (menuCustom == null ? "Presets" : "Standard");
                menuStandard = buildPresetsMenu(presetsDoc.getRoot(), menuName, false);
            }
        }

        // The old menu is removed first, so a gear with no presets of either kind leaves no stale
        // Presets menu behind.
        Menus.removeByName(PRESETS_MENU_NAME);
        if (menuStandard != null) {
            JMenu menu = menuStandard;

            // With both kinds the result is Presets > Standard and Presets > Custom; with only
            // custom presets, the Custom menu is registered by itself.
            if (menuCustom != null) {
                menu = new JMenu("Presets");
                menu.add(menuStandard);
                menu.add(menuCustom);
            }
            Menus.add(menu, PRESETS_MENU_NAME);

        } else if (menuCustom != null) {
            Menus.add(menuCustom, PRESETS_MENU_NAME);
        }

    }

    //---------------------------------------------------------------
    // buildPresetsMenu()
    //---------------------------------------------------------------
    private JMenu buildPresetsMenu(Element presets, String name, boolean isCustom) {
        JMenu menu = new JMenu(name);
        // The top menu is kept for returning, because the variable below moves down into overflow
        // submenus.
        JMenu firstMenu = menu;

        for (Element elem : TeaDoc.elementSpan(presets, "*")) {

            // Overflow into a nested "more..." submenu
            if (menu.getItemCount() >= 19) {
                JMenu nextMenu = new JMenu( "more..." );
                menu.add(nextMenu);
                menu = nextMenu;
            }

            // Preset elements become PresetAction items labelled with their name attribute.
            if (elem.getTagName().equals("Preset")) {
                String tagName = elem.getAttribute("name");
                Action action = new PresetAction(tagName, isCustom);
                menu.add(action);
            }

            // PresetGroup elements become submenus built recursively, each with its own overflow
            // count; elements with other tags add nothing.
            if (elem.getTagName().equals("PresetGroup")) {
                String tagName = elem.getAttribute("name");
                menu.add(buildPresetsMenu(elem, tagName, isCustom));
            }
        }
        return firstMenu;
    }

    /**
     * Menu item for one preset; the preset name is also the label, and clicking it loads into
     * whichever unit is shown at that moment.
     */
    class PresetAction extends AbstractAction {
        private String _presetName;
        private boolean _isCustom;

        public PresetAction(String presetName, boolean isCustom) {
            super(presetName);
            _presetName = presetName;
            _isCustom = isCustom;
        }
        public void actionPerformed(ActionEvent ae) {
            loadPreset(_presetName, _isCustom);
        }
    }

    //-----------------------------------------------------------
    // loadPreset()
    //-----------------------------------------------------------
    public boolean loadPreset(String presetName, boolean isCustom) {
        Log.println("UnitEditor::loadPreset [" + presetName + "] " + isCustom);
        // An empty or null name counts as success with nothing loaded; false means no unit editor
        // was open.
        if (presetName == null || presetName.equals("")) {
            return true;
        }
        if (_unitEditor == null) return false;

        UnitView uv = _unitEditor.getUnitView();
        if (presetName == null) return false;

        // The preset is applied to the unit's document, with isCustom choosing between the user's
        // saved presets and the gear's standard ones.
        uv.getDoc().loadPreset(presetName, isCustom);
        return true;
    }

    private void doZoomIn() {
        if (_unitEditor != null) _unitEditor.doZoomIn();
    }

    private void doZoomNormal() {
        if (_unitEditor != null) _unitEditor.doZoomNormal();
    }
    private void doZoomOut() {
        if (_unitEditor != null) _unitEditor.doZoomOut();
    }

    //---------------------------------------------------------------
    // loadSkin()
    //---------------------------------------------------------------
    public boolean loadSkin(String skinName) {
        Log.println("[" + skinName + "]");
        if (_unitEditor == null) return false;

        UnitView uv = _unitEditor.getUnitView();
        UnitDoc unit = uv.getDoc();

        // Null and DEFAULT_STYLE both become the empty string, the same value makeSheetAsync and
        // setUnit read as the default look.
        if (skinName == null) skinName = "";
        if (skinName.equals(DEFAULT_STYLE)) {
            skinName = "";
        }

        String oldSkin = super.getSong().rackGetUnitAttribute(unit.getUnitName(), "style");
        Log.println("old=[" + oldSkin + "] new=[" + skinName + "]");
        // Choosing the skin already stored returns without a reload; for example, picking
        // DEFAULT_STYLE when the stored style is empty does nothing.
        if (oldSkin.equals(skinName)) return true;

        // The new style is stored before setUnit, because setUnit reads the style from the song to
        // build the new view.
        super.getSong().rackSetUnitAttribute(unit.getUnitName(), "style", skinName);
        setUnit(unit.getUnitName());

        return true;
    }

    //-----------------------------------------------------------
    // getStyle()
    //-----------------------------------------------------------
    public String getStyle() {
        if (_unitEditor != null) {
            return _unitEditor.getUnitView().getStyle();
        } else {
            // The empty string is returned when no unit is shown.
            return "";
        }
    }

    //---------------------------------------------------------------
    // setURLs()
    //---------------------------------------------------------------
    private void setURLs() {
        // Help entries and buttons are rebuilt from scratch, so none from the previous unit
        // remain.
        clearSpecialHelp();
        grabFocus();

        _urls.removeAll();
        if (_unitEditor == null) {
            return;
        }
        Gear gear = _unitEditor.getUnitView().getDoc().getGear();

        String manufacturerURL = gear.getManufacturerURL();
        // A button and a help entry are added only for each URL that is not empty.
        if (manufacturerURL.equals("") == false) {
            JButton button = new JButton("Manufacturer Website");
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    // Each button reads the URL from the unit shown when it is clicked, and does
                    // nothing if the editor has been cleared since.
                    if (_unitEditor == null) {
                        return;
                    }
                    Gear gear = _unitEditor.getUnitView().getDoc().getGear();
                    Teaboy.launchBrowser(gear.getManufacturerURL());
                }
            });
            _urls.add(button);
            addSpecialHelp("Manufacturer Website", manufacturerURL);
        }

        String gearURL = gear.getGearURL();
        if (gearURL.equals("") == false) {
            JButton button = new JButton("Gear Website");
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    if (_unitEditor == null) {
                        return;
                    }
                    Gear gear = _unitEditor.getUnitView().getDoc().getGear();
                    Teaboy.launchBrowser(gear.getGearURL());
                }
            });
            _urls.add(button);
            addSpecialHelp( "Gear Website", gearURL );
        }


        String manualURL = gear.getManualURL();
        if (manualURL.equals("") == false) {
            JButton button = new JButton("Gear Manual");
            button.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    if (_unitEditor == null) {
                        return;
                    }
                    Gear gear = _unitEditor.getUnitView().getDoc().getGear();
                    Teaboy.launchBrowser(gear.getManualURL());
                }
            });
            _urls.add(button);
            addSpecialHelp( "Gear Manual", manualURL );
        }
    }

    //-----------------------------------------------------------
    // doAdd()
    //-----------------------------------------------------------
    public boolean doAdd() {
        // The chooser receives this page as its GearCreator and calls addUnit once gear is picked.
        GearChooser chooser = new GearChooser( this );
        chooser.showDialog(this);
        return true;
    }

    //-----------------------------------------------------------
    // addUnit()
    //-----------------------------------------------------------
    @Override
    public boolean addUnit(GearDescription desc) {
        Log.println("\n\n\n\n\n\n\n\n\n\n");
        Log.println("about to add to song");
        // The model name is the base unit name; suffixes are added below when that name is already
        // used.
        String unitName = desc.getModel();
        Log.println("Song.add(" + unitName + ")");

        Song song = super.getSong();
        // See if a unit with the same name exists

        if (checkForName(unitName) || checkForName(unitName + "-1")) {

            UnitDoc oldUnit = song.getUnit(unitName);
            if (oldUnit != null) {
                song.renameUnit(unitName, unitName + "-1");
            }
            int i = 2;
            while (true) {
                if (checkForName(unitName + "-" + i ) == false) {
                    unitName += "-" + i;
                    break;
                }
                i++;
            }
        }

        // Selecting the new unit fires unitSelected, which shows it through setUnit.
        song.addUnit(desc, unitName);
        song.selectUnit(unitName);
        Log.println("\n\n\n\n\n\n\n\n\n\n");

        return true;
    }

    private boolean checkForName(String name) {
        UnitDoc unit = super.getSong().getUnit(name);
        if (unit == null) return false;
        return true;
    }

    //---------------------------------------------------------------
    // gearSavePreset()
    //---------------------------------------------------------------
    public void gearSavePreset() {
        if (_unitEditor == null) return;

        // Prompt for name
        String name = JOptionPane.showInputDialog(this,
                "What name?");
        // A cancelled dialog returns null, and it is treated like an empty name: nothing is saved.
        if (name == null || name.equals("")) return;

        UnitDoc unit = _unitEditor.getUnit();
        if (unit != null) {
            Preset preset = unit.buildPreset(name);
            Repository.savePreset(preset);
            // The menus are rebuilt so the new preset shows up under Custom right away.
            refreshPresets();
        }
    }

    //---------------------------------------------------------------
    // gearDisableUnit()
    //---------------------------------------------------------------
    public void gearDisableUnit() {
        if (_unitEditor == null) return;
        UnitDoc unit = _unitEditor.getUnit();
        if (unit == null) return;
        // Flips the flag; noticeUnitEditor then updates the menu text to the opposite action.
        unit.setDisabled( ! unit.isDisabled() );
        noticeUnitEditor();
    }

    //---------------------------------------------------------------
    // gearDeleteUnit()
    //---------------------------------------------------------------
    public void gearDeleteUnit() {
        if (_unitEditor == null) return;
        UnitDoc unit = _unitEditor.getUnit();
        if (unit == null) return;
        // Removal goes through the song by unit name; the song's unitDeleted event is only logged
        // here.
        super.getSong().removeUnit(unit.getUnitName());
    }

    //---------------------------------------------------------------
    // gearCopySettings()
    //---------------------------------------------------------------
    public void gearCopySettings() {
        if (_unitEditor == null) return;
        UnitDoc unit = _unitEditor.getUnit();
        if (unit == null) return;
        // Copy and paste are handled by the song and keyed by the current unit's name.
        super.getSong().doCopyUnit( unit.getUnitName() );
    }

    //---------------------------------------------------------------
    // gearPasteSettings()
    //---------------------------------------------------------------
    public void gearPasteSettings() {
        if (_unitEditor == null) return;
        UnitDoc unit = _unitEditor.getUnit();
        if (unit == null) return;
        super.getSong().doPasteUnit( unit.getUnitName() );
    }

    //---------------------------------------------------------------
    // showUnitInfo()
    //---------------------------------------------------------------
    public void showUnitInfo() {
        if (_unitEditor == null) return;

        UnitView uv = _unitEditor.getUnitView();
        if (uv == null) return;

        // Unit information is shown in a dialog parented to this page's window and titled with the
        // unit name.
        UnitViewInfo uvi = new UnitViewInfo(uv);
        uvi.showDialog( SwingUtilities.getWindowAncestor(this),
            "Unit Info: " + uv.getUnitName(), false );
    }

    //---------------------------------------------------------------
    // gearShowGearSource()
    //---------------------------------------------------------------
    public void gearShowGearSource() {
        if (_unitEditor == null) return;
        UnitDoc unit = _unitEditor.getUnit();
        if (unit == null) return;
        Gear gear = unit.getGear();

        String s = gear.getXmlString();
        String mods = gear.getModifications();
        if (mods != null) {
            // Modifications, when present, follow the gear's XML after blank lines, and both are
            // reported together as one string.
            s += "\n\n\n\nModifications:\n" + mods;
        }
        Misc.reportString( s );
    }

    //---------------------------------------------------------------
    // doGearEdit()
    //---------------------------------------------------------------
    public void doGearEdit() {
        if (_unitEditor == null) return;
        UnitView uv = _unitEditor.getUnitView();
        Gear gear = uv.getDoc().getGear();

        // The gear editor opens with the skin currently in use for the shown unit.
        GearEditor.createEditor(gear, uv.getStyle());
    }

    //---------------------------------------------------------------
    // doCommentAdd()
    //---------------------------------------------------------------
    public void doCommentAdd() {
        if (_unitEditor == null) return;
        UnitView uv = _unitEditor.getUnitView();
        if (uv == null) return;

        UnitDoc unit = uv.getDoc();
        Element elem = unit.getCommentElem();
        // A comment element is created only if the unit has none, so adding twice does not create
        // two.
        if (elem == null) {
            unit.createCommentElem();
        }

        // The editor is told to show the comment, and the actions flip so only delete stays
        // enabled.
        _unitEditor.noticeComment();
        _actionCommentAdd.setEnabled(false);
        _actionCommentDel.setEnabled(true);
    }

    //---------------------------------------------------------------
    // doCommentDel()
    //---------------------------------------------------------------
    public void doCommentDel() {
        if (_unitEditor == null) return;
        UnitView uv = _unitEditor.getUnitView();
        if (uv == null) return;

        UnitDoc unit = uv.getDoc();
        Element elem = unit.getCommentElem();
        // The element is deleted only if present; the actions are flipped either way.
        if (elem != null) {
            Log.println("removing " + unit.getUnitName());
            unit.deleteCommentElem();
        }

        _unitEditor.noticeComment();
        _actionCommentAdd.setEnabled(true);
        _actionCommentDel.setEnabled(false);
    }

}
