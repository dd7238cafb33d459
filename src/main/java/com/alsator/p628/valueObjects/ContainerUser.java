/*
 * User record whose fields all live in the inherited property store under the public Property
 * keys, read and written through the int and string accessors of ContainerBase. The State value
 * records progress through numbered steps from login to completion.
 */
package com.alsator.p628.valueObjects;

public class ContainerUser extends ContainerBase
{
    public static final String PropertyState = "State";

    /**
     * Steps run 0 to 3 in order; StateCompleted is StatePrescription + 6, which is 9, so values 4
     * to 8 have no named constant here.
     */
    public static final int StateLogin = 0;
    public static final int StateProfile = 1;
    public static final int StateInjection = 2;
    public static final int StatePrescription = 3;

    public static final int StateCompleted = StatePrescription + 6;

    /**
     * These keys are public so other code can address the same store entries; each maps to one
     * getter and setter pair below.
     */
    public static final String PropertyPZNCode = "PZNCode";
    public static final String PropertyName = "Name";
    public static final String PropertyPhone = "Phone";
    public static final String PropertyPoints = "Points";
    public static final String PropertyPhotoName = "PhotoName";

    public int getState() {
        return this.getPropertyInt(PropertyState);
    }

    public void setState(int state) {
        this.setPropertyInt(PropertyState, state);
    }

    public String getPZNCode() {
        return this.getPropertyString(PropertyPZNCode);
    }

    public void setPZNCode(String pznCode) {
        this.setPropertyString(PropertyPZNCode, pznCode);
    }

    public String getName() {
        return this.getPropertyString(PropertyName);
    }

    public void setName(String name) {
        this.setPropertyString(PropertyName, name);
    }

    public String getPhone() {
        return this.getPropertyString(PropertyPhone);
    }

    public void setPhone(String phone) {
        this.setPropertyString(PropertyPhone, phone);
    }

    public int getPoints() {
        return this.getPropertyInt(PropertyPoints);
    }

    public void setPoints(int points) {
        this.setPropertyInt(PropertyPoints, points);
    }

    public String getPhotoName() {
        return this.getPropertyString(PropertyPhotoName);
    }

    public void setPhotoName(String photoName) {
        this.setPropertyString(PropertyPhotoName, photoName);
    }

}
