package com.license4j.licensemanager.beans;

import java.io.Serializable;

/**
 * A license tag selected in the manager's tree (GUIBeanMainTree). Only its type is used here.
 */
public class LicenseTagBean implements Serializable {

	private static final long serialVersionUID = 1L;
}
