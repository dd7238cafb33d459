/*
 * Container for a titled web page whose path is kept in the property store under the key "Path".
 */
package com.alsator.p628.valueObjects;

public class ContainerWebsite extends ContainerBase {

	public ContainerWebsite(String title, String path) {
		setTitle(title);
		setPath(path);
	}

	private final static String PropertyPath = "Path";

	public String getPath() {
		return getPropertyString(PropertyPath);
	}

	public void setPath(String path) {
		setPropertyString(PropertyPath, path);
	}

}
