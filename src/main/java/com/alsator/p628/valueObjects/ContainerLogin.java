/*
 * Extends the profile container with one observable flag, isAuthenticating, which is reported
 * under PropertyIsAuthenticating.
 */
package com.alsator.p628.valueObjects;

public class ContainerLogin extends ContainerProfile {
    public final static String PropertyIsAuthenticating = "isAuthenticating";

    public ContainerLogin() {
        super();
    }

    private boolean _isAuthenticating;

    /**
     * @return the _isAuthenticating
     */
    public boolean getIsAuthenticating() {
        return _isAuthenticating;
    }

    /**
     * @param isAuthenticating
     *            the _isAuthenticating to set
     */
    public void setIsAuthenticating(boolean isAuthenticating) {
        // Setting the value it already holds returns early, so listeners hear only real changes,
        // and the old value is always sent as null.
        if (isAuthenticating != _isAuthenticating) {
            _isAuthenticating = isAuthenticating;

            notify(PropertyIsAuthenticating, null, _isAuthenticating);
        }
    }

}
