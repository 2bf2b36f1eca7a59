/*
 * Tracks which rows of a table are selected, so that listeners can react through property change
 * events. setSelectedObject and setSelectedObjects keep the selection list and the two boolean
 * flags in step, and each flag setter notifies listeners added through addPropertyChangeListener.
 */
package com.license4j.licensemanager.beans;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.ArrayList;

public class GUIBeanTable implements Serializable {
    private PropertyChangeSupport propertySupport;

    /**
     * True when exactly one object was chosen through setSelectedObject; setSelectedObjects resets
     * it to false.
     */
    private boolean tableSingleSelected = false;
    private boolean tableManySelected = false;

    private Object selectedObject = null;
    private ArrayList<Object> selectedObjects;

    public GUIBeanTable() {
        propertySupport = new PropertyChangeSupport(this);
        this.selectedObjects = new ArrayList<>();
    }

    public boolean isTableSingleSelected() {
        return tableSingleSelected;
    }

    /**
     * PropertyChangeSupport skips the event when the old and new booleans are equal, so listeners
     * only hear real changes.
     */
    public void setTableSingleSelected(final boolean tableSingleSelected) {
        final boolean oldValue = this.tableSingleSelected;
        this.tableSingleSelected = tableSingleSelected;
        propertySupport.firePropertyChange("tableSingleSelected", oldValue, this.tableSingleSelected);
    }

    public boolean isTableManySelected() {
        return tableManySelected;
    }

    public void setTableManySelected(boolean tableManySelected) {
        final boolean oldValue = this.tableManySelected;
        this.tableManySelected = tableManySelected;
        propertySupport.firePropertyChange("tableManySelected", oldValue, this.tableManySelected);
    }

    public Object getSelectedObject() {
        return selectedObject;
    }

    /**
     * A non-null object sets both flags true and makes the list hold just that object, so a
     * one-row selection also counts as "many"; null clears the flags and empties the list.
     */
    public void setSelectedObject(final Object selectedObject) {
        this.selectedObject = selectedObject;
        if (selectedObject != null) {
            setTableSingleSelected(true);
            setTableManySelected(true);
            selectedObjects.clear();
            selectedObjects.add(selectedObject);
        } else {
            setTableSingleSelected(false);
            setTableManySelected(false);
            selectedObjects.clear();
        }

    }

    public ArrayList<Object> getSelectedObjects() {
        return selectedObjects;
    }

    /**
     * Keeps the caller's list itself as the selection, so later changes to it show here, and marks
     * the selection as many even when the list is empty.
     */
    public void setSelectedObjects(ArrayList<Object> selectedObjects) {
        this.selectedObjects = selectedObjects;
        setTableSingleSelected(false);
        setTableManySelected(true);
    }

    public void addPropertyChangeListener(final PropertyChangeListener listener) {
        propertySupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(final PropertyChangeListener listener) {
        propertySupport.removePropertyChangeListener(listener);
    }
}
