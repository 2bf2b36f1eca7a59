/*
 * Holds the selection state of the license table as bound properties. It tracks which license or
 * licenses are selected, plus derived flags for single selection, any selection, activation
 * required and online key. setSelectedLicense and setSelectedLicenses recompute these flags and
 * fire one event per flag, one after another, so a listener may see the flags part-way through an
 * update. Setting the selected license or the list raises no event of its own.
 */
package com.license4j.licensemanager.beans;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.util.ArrayList;

public class GUIBeanMainTable implements Serializable {

	private PropertyChangeSupport propertySupport;
	private boolean tableSingleSelected;
	private boolean tableManySelected;
	private boolean activationRequired;
	private boolean onlineKey;
	private LicenseBean selectedLicense;
	private ArrayList<LicenseBean> selectedLicenses;

	public GUIBeanMainTable() {
		propertySupport = new PropertyChangeSupport(this);
		tableSingleSelected = false;
		tableManySelected = false;
		activationRequired = false;
		onlineKey = false;
		// Starts with an empty list so setSelectedLicense can clear and fill it without a null
		// check.
		selectedLicenses = new ArrayList<LicenseBean>();
	}

	public boolean isTableSingleSelected() {
		return tableSingleSelected;
	}

	public void setTableSingleSelected(boolean rowSelected) {
		boolean oldPropertyValue = this.tableSingleSelected;
		this.tableSingleSelected = rowSelected;
		propertySupport.firePropertyChange("tableSingleSelected", oldPropertyValue, this.tableSingleSelected);
	}

	public boolean isTableManySelected() {
		return tableManySelected;
	}

	public void setTableManySelected(boolean rowSelected) {
		boolean oldPropertyValue = this.tableManySelected;
		this.tableManySelected = rowSelected;
		propertySupport.firePropertyChange("tableManySelected", oldPropertyValue, this.tableManySelected);
	}

	public LicenseBean getSelectedLicense() {
		return selectedLicense;
	}

	/**
	 * A non-null license sets both the single and the many flag to true, and the list then holds
	 * exactly that license. activationRequired copies the license's own value. onlineKey is true
	 * only when getSelectedLicenseType() equals LICENSEGENERATIONSETTING (6), so a type of 4 gives
	 * false. A null license empties the list and sets all four flags to false.
	 */
	public void setSelectedLicense(LicenseBean selectedLicense) {
		this.selectedLicense = selectedLicense;
		if (selectedLicense != null) {
			setTableSingleSelected(true);
			setTableManySelected(true);
			// clear() empties whichever list object is current; after a call to
			// setSelectedLicenses, that is the list the caller passed in.
			selectedLicenses.clear();
			selectedLicenses.add(selectedLicense);
			if (selectedLicense.isActivationRequired()) {
				setActivationRequired(true);
			} else {
				setActivationRequired(false);
			}

			if (selectedLicense.getSelectedLicenseType() == BaseBean.LICENSEGENERATIONSETTING) {
				setOnlineKey(true);
			} else {
				setOnlineKey(false);
			}
		} else {
			setTableSingleSelected(false);
			setTableManySelected(false);
			selectedLicenses.clear();
			setActivationRequired(false);
			setOnlineKey(false);
		}
	}

	public ArrayList<LicenseBean> getSelectedLicenses() {
		return selectedLicenses;
	}

	/**
	 * Keeps the given list itself, not a copy, and leaves selectedLicense unchanged. The flags
	 * then describe a multi-row selection with activation and online key off, even when the list
	 * has one entry or none.
	 */
	public void setSelectedLicenses(ArrayList<LicenseBean> selectedLicenses) {
		this.selectedLicenses = selectedLicenses;
		setTableSingleSelected(false);
		setTableManySelected(true);
		setActivationRequired(false);
		setOnlineKey(false);
	}

	public boolean isActivationRequired() {
		return activationRequired;
	}

	public void setActivationRequired(boolean activationRequired) {
		boolean oldPropertyValue = this.activationRequired;
		this.activationRequired = activationRequired;
		propertySupport.firePropertyChange("activationRequired", oldPropertyValue, this.activationRequired);
	}

	public boolean isOnlineKey() {
		return onlineKey;
	}

	public void setOnlineKey(boolean onlineKey) {
		boolean oldPropertyValue = this.onlineKey;
		this.onlineKey = onlineKey;
		propertySupport.firePropertyChange("onlineKey", oldPropertyValue, this.onlineKey);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		propertySupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		propertySupport.removePropertyChangeListener(listener);
	}

}
