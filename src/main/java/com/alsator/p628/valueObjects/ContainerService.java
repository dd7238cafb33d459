package com.alsator.p628.valueObjects;

/**
 * Holds references to four sub-containers. None of the setters notify, so observers do not see a
 * container being replaced. Each getter returns null until its setter has run.
 */
public class ContainerService extends ContainerBase {
    private ContainerBase _tippsContainer;

    /**
     * @return the tippsContainer
     */
    public ContainerBase getTippsContainer() {
        return _tippsContainer;
    }

    /**
     * @param tippsContainer
     *            the tippsContainer to set
     */
    public void setTippsContainer(ContainerBase tippsContainer) {
        _tippsContainer = tippsContainer;
    }

    private ContainerBase _newsContainer;

    /**
     * @return the newsContainer
     */
    public ContainerBase getNewsContainer() {
        return _newsContainer;
    }

    /**
     * @param newsContainer
     *            the newsContainer to set
     */
    public void setNewsContainer(ContainerBase newsContainer) {
        _newsContainer = newsContainer;
    }

    private ContainerBase _loginContainer;

    /**
     * @return the loginContainer
     */
    public ContainerBase getLoginContainer() {
        return _loginContainer;
    }

    /**
     * @param loginContainer
     *            the loginContainer to set
     */
    public void setLoginContainer(ContainerBase loginContainer) {
        _loginContainer = loginContainer;
    }

    private ContainerBase _coachContainer;

    /**
     * @return the coachContainer
     */
    public ContainerBase getCoachContainer() {
        return _coachContainer;
    }

    /**
     * @param coachContainer
     *            the coachContainer to set
     */
    public void setCoachContainer(ContainerBase coachContainer) {
        _coachContainer = coachContainer;
    }
}
