/*
 * Tracks up to two registered cells, a primary and a secondary, and turns each new list of
 * registered CellInfo into snapshots of the cells that became active or inactive.
 * onCellInfoChanged runs computeCellChanges under the object's lock and passes any non-empty
 * result to config.instance.onCellsUpdated. getCurrentCells takes the same lock to report the held
 * cells as active. Refreshes that only touch signal update the holders without producing output.
 */
package com.velvinex.metrics;

import android.os.Build;
import android.telephony.CellInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Routines to factor in Cell information by cell change and quality.
 **/
class VigoCellUpdateHandler {

    private VigoRegisteredCellHolder primaryCell = null;

    private VigoRegisteredCellHolder secondaryCell = null;


    /**
     * Compares the new list with the held cells, mutating primaryCell and secondaryCell as it
     * goes, and returns snapshots in the order the changes happen; a cell's inactive snapshot is
     * added before updateCell overwrites it.
     */
    private List computeCellChanges(List cells) {
        boolean changed = false;
        for (CellInfo cell : (List<CellInfo>) cells) {
        }
        List result = new ArrayList();
        // Below API 18, or with more than two cells, the held cells are left as they are and
        // nothing is reported.
        if (Build.VERSION.SDK_INT < 18) {
            return result;
        } else if (cells.size() > 2) {
            return result;
        } else if (cells.size() == 0) {
            // An empty list means no registered cells, so both holders are reported inactive and
            // cleared; this branch returns without consulting changed.
            if (primaryCell != null) {
                result.add(primaryCell.snapshotInactive());
                primaryCell = null;
            }
            if (secondaryCell != null) {
                result.add(secondaryCell.snapshotInactive());
                secondaryCell = null;
            }
            return result;
        }
        if (cells.size() == 1) {
            CellInfo info = (CellInfo) cells.get(0);
            // First cell ever seen becomes the primary and is reported active.
            if (primaryCell == null) {
                changed = true;
                primaryCell = new VigoRegisteredCellHolder();
                primaryCell.updateCell(info);
                result.add(primaryCell.snapshotActive());
            } else if (primaryCell.hasCellChanged(info)) {
                changed = true;
                result.add(primaryCell.snapshotInactive());
                if (secondaryCell == null) {
                    primaryCell.updateCell(info);
                    result.add(primaryCell.snapshotActive());
                } else {
                    // The old secondary is promoted; if it matches the single cell only its signal
                    // is refreshed, otherwise it is reported inactive and re-pointed, and either
                    // way it ends up reported active.
                    primaryCell = secondaryCell;
                    secondaryCell = null;
                    if (!primaryCell.hasCellChanged(info)) {
                        primaryCell.updateSignal(info);
                    } else {
                        result.add(primaryCell.snapshotInactive());
                        primaryCell.updateCell(info);
                    }
                    result.add(primaryCell.snapshotActive());
                }
            } else {
                // Same primary but the secondary has gone, so the primary is reported active again
                // next to the dropped secondary's inactive snapshot.
                primaryCell.updateSignal(info);
                if (secondaryCell != null) {
                    changed = true;
                    result.add(primaryCell.snapshotActive());
                    result.add(secondaryCell.snapshotInactive());
                    secondaryCell = null;
                }
            }
        }
        if (cells.size() == 2) {
            CellInfo infoA = (CellInfo) cells.get(0);
            CellInfo infoB = (CellInfo) cells.get(1);
            if (primaryCell == null) {
                // There are two cells in the very beginning, we assume the first is primary.
                changed = true;
                primaryCell = new VigoRegisteredCellHolder();
                primaryCell.updateCell(infoA);
                secondaryCell = new VigoRegisteredCellHolder();
                secondaryCell.updateCell(infoB);
                result.add(primaryCell.snapshotActive());
                result.add(secondaryCell.snapshotActive());
            } else if (primaryCell.hasCellChanged(infoA)) {
                // The cells arrived in swapped order: infoB matches the primary, so infoA is
                // handled as the secondary.
                if (!primaryCell.hasCellChanged(infoB)) {
                    primaryCell.updateSignal(infoB);
                    if (secondaryCell != null) {
                        if (secondaryCell.hasCellChanged(infoA)) {
                            changed = true;
                            result.add(primaryCell.snapshotActive());
                            result.add(secondaryCell.snapshotInactive());
                            secondaryCell.updateCell(infoA);
                            result.add(secondaryCell.snapshotActive());
                        } else {
                            secondaryCell.updateSignal(infoA);
                        }
                    } else {
                        changed = true;
                        secondaryCell = new VigoRegisteredCellHolder();
                        secondaryCell.updateCell(infoA);
                        result.add(primaryCell.snapshotActive());
                        result.add(secondaryCell.snapshotActive());
                    }
                } else {
                    // Neither cell matches the primary, so the primary is handed off and reported
                    // inactive first.
                    changed = true;
                    result.add(primaryCell.snapshotInactive());
                    if (secondaryCell == null) {
                        primaryCell.updateCell(infoA);
                        result.add(primaryCell.snapshotActive());
                        secondaryCell = new VigoRegisteredCellHolder();
                        secondaryCell.updateCell(infoB);
                        result.add(secondaryCell.snapshotActive());
                    } else {
                        // If the secondary does not match infoA, the primary moves to infoA and
                        // the secondary is checked against infoB; otherwise the primary moves to
                        // infoB while the secondary keeps infoA.
                        if (secondaryCell.hasCellChanged(infoA)) {
                            primaryCell.updateCell(infoA);
                            result.add(primaryCell.snapshotActive());
                            if (secondaryCell.hasCellChanged(infoB)) {
                                result.add(secondaryCell.snapshotInactive());
                                secondaryCell.updateCell(infoB);
                            } else {
                                // secondaryCell is unchanged
                                secondaryCell.updateSignal(infoB);
                            }
                        } else {
                            // The primary is re-pointed to infoB here while secondaryCell
                            // keeps infoA and refreshes its signal from it.
                            primaryCell.updateCell(infoB);
                            result.add(primaryCell.snapshotActive());
                            secondaryCell.updateSignal(infoA);
                        }
                        result.add(secondaryCell.snapshotActive());
                    }
                }
            } else {
                // Primary still matches infoA, so only its signal is refreshed and the outcome
                // depends on the secondary.
                primaryCell.updateSignal(infoA);
                if (secondaryCell != null) {
                    if (secondaryCell.hasCellChanged(infoB)) {
                        // Secondary cell handoff.
                        changed = true;
                        result.add(secondaryCell.snapshotInactive());
                        secondaryCell.updateCell(infoB);
                        result.add(secondaryCell.snapshotActive());
                    } else {
                        // No change in either of the cell ids.
                        secondaryCell.updateSignal(infoB);
                    }
                } else {
                    changed = true;
                    secondaryCell = new VigoRegisteredCellHolder();
                    secondaryCell.updateCell(infoB);
                    result.add(secondaryCell.snapshotActive());
                }
            }
        }
        // When no branch set changed, for example when both cells only refreshed signal, a fresh
        // empty list is returned and onCellInfoChanged sends nothing.
        if (changed) {
            return result;
        }
        return new ArrayList();
    }

    List getCurrentCells() {
        synchronized (this) {
            List updateList = new ArrayList();
            if (secondaryCell == null) {
                if (primaryCell != null) {
                    updateList.add(primaryCell.snapshotActive());
                }
                return updateList;
            }
            // A non-null secondaryCell implies a non-null primaryCell, because computeCellChanges
            // only creates a secondary while a primary is held and clears both together.
            updateList.add(primaryCell.snapshotActive());
            updateList.add(secondaryCell.snapshotActive());
            return updateList;
        }
    }

    /**
     * Holding the lock across both the diff and the callback keeps updates in order and consistent
     * with getCurrentCells.
     */
    void onCellInfoChanged(List newResults) {
        synchronized (this) {
            List updates = this.computeCellChanges(newResults);
            if (!updates.isEmpty()) {
                config.instance.onCellsUpdated(updates);
            }
        }
    }
}
