/*
 * Plain holder for one game item: its color and type from ContainerGame's enums and whether it can
 * still be caught, with no change notification.
 */
package com.alsator.p628.valueObjects;

public class GameItem {
    private ContainerGame.ContainerGameItemColors color;
    /**
     * Starts false, so a new item counts as not catchable until setStillCatchable(true) is called.
     */
    private boolean isStillCatchable;
    private ContainerGame.ContainerGameItemTypes type;

    public ContainerGame.ContainerGameItemColors getColor() {
        return color;
    }

    public void setColor(ContainerGame.ContainerGameItemColors color) {
        this.color = color;
    }

    public boolean isStillCatchable() {
        return isStillCatchable;
    }

    public void setStillCatchable(boolean isStillCatchable) {
        this.isStillCatchable = isStillCatchable;
    }

    public ContainerGame.ContainerGameItemTypes getType() {
        return type;
    }

    public void setType(ContainerGame.ContainerGameItemTypes type) {
        this.type = type;
    }
}
