/*
 * Contact record whose six fields are stored as string properties under the names of its
 * constants, which are also the Contacts table column names. Its title is derived from the names
 * rather than stored.
 */
package com.alsator.p628.valueObjects;

@SuppressWarnings("javadoc")
public class ContainerContact extends ContainerEditable
{
    public static final String PropertyFamilyName = "familyName";
    
    public static final String PropertyFirstName = "firstName";
    
    public static final String PropertyCity = "city";
    
    public static final String PropertyMail = "mail";
    
    public static final String PropertyPhone = "phone";
    
    public static final String PropertyStreet = "street";
    
    @Override
    public String getTitle()
    {
        return getDisplayName();
    }
    
    public String getFamilyName()
    {
        return getPropertyString(PropertyFamilyName);
    }
    
    public void setFamilyName(String value)
    {
        setPropertyString(PropertyFamilyName, value);
    }
    
    public String getFirstName()
    {
        return getPropertyString(PropertyFirstName);
    }
    
    public void setFirstName(String value)
    {
        setPropertyString(PropertyFirstName, value);
    }
    
    public String getStreet()
    {
        return getPropertyString(PropertyStreet);
    }
    
    public void setStreet(String value)
    {
        setPropertyString(PropertyStreet, value);
    }
    
    public String getCity()
    {
        return getPropertyString(PropertyCity);
    }
    
    public void setCity(String value)
    {
        setPropertyString(PropertyCity, value);
    }
    
    public String getMail()
    {
        return getPropertyString(PropertyMail);
    }
    
    public void setMail(String value)
    {
        setPropertyString(PropertyMail, value);
    }
    
    public String getPhone()
    {
        return getPropertyString(PropertyPhone);
    }
    
    public void setPhone(String value)
    {
        setPropertyString(PropertyPhone, value);
    }
    
    /**
     * Gives the family name first, then a comma and the first name when one is set. For example,
     * family A and first B give "A, B", while a null first name gives just "A". An empty first
     * name still adds the comma, giving "A, ".
     */
    public String getDisplayName()
    {
        return (getFirstName() == null ? getFamilyName() : getFamilyName() + ", " + getFirstName());
    }
}
