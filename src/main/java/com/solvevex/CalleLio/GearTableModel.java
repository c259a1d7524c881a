/*
 * Chooser table model for gear: reload refills rows from the repository's gear list, skipping
 * entries staged "DNR", and getGearEntry returns a row's GearDescription.
 */
package com.solvevex.CalleLio;

import com.solvevex.repository.GearDescription;
import com.solvevex.repository.Repository;
import com.solvevex.util.Log;

class GearTableModel extends ChooserTableModel{
    public GearTableModel() {
        super();
        // Key the inherited chooser code uses for this table's saved sort order.
        _prefsSavedSortKey = "gearChooserSort";
    }

    public GearDescription getGearEntry(int row) {
        return (GearDescription) _list.get(row);
    }

    public void reload() {
        super.reload();
        for (GearDescription desc:Repository.getGearList()) {
            // Only logs; a model "2500" entry is still listed unless it is DNR.
            if (desc.getModel().equals("2500"))
                Log.println("API 2500 found " + desc.getGID());

            // Hide gear staged as DNR.
            if (desc.getStage().equals("DNR")) {
                Log.println("DNR Found " + desc.getName() + " " + desc.getGID());
            } else {
                reloadEach(desc);
            }
        }
    }
    
}
