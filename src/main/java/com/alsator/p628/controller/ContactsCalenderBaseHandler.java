package com.alsator.p628.controller;

import android.content.ContentValues;

import com.alsator.p628.valueObjects.ContainerContact;

import java.util.ArrayList;

/**
 * BaseHandler for contacts and calender handlers, providing basic routines for database handling
 */
public abstract class ContactsCalenderBaseHandler extends BaseHandler {
    /**
     * Loads all available contacts from the database
     *
     * @return List of contact containers
     */
    protected ArrayList<ContainerContact> loadContacts() {
        ArrayList<ContainerContact> result = new ArrayList<ContainerContact>();
        // Only ids are selected, then each contact is loaded by its own query. For example, 10
        // contacts cost 11 selects.
        ArrayList<ContentValues> contacts = _database.select("Contacts", new String[]{"id"});

        for (ContentValues values : contacts) {
            ContainerContact contact = new ContainerContact();
            contact.setIdentifier(values.getAsString("id"));
            // The contact is added before loading, so one whose row is missing is kept with only
            // its identifier.
            result.add(contact);
            loadContact(contact);
        }

        return result;
    }

    /**
     * Loads all fields of a specific contact
     *
     * @param contact Contact to be initialized
     */
    protected void loadContact(ContainerContact contact) {
        // A contact without an identifier, meaning a new unsaved one, is left untouched.
        if (contact.getIdentifier() != null) {
            ArrayList<ContentValues> result = _database.select("Contacts", "id='" + contact.getIdentifier() + "'");

            // With no matching row, the current field values remain.
            if (result.size() == 0)
                return;

            // Only the first matching row is used.
            ContentValues values = result.get(0);

            contact.setFamilyName(values.getAsString("familyName"));
            contact.setFirstName(values.getAsString("firstName"));
            contact.setStreet(values.getAsString("street"));
            contact.setCity(values.getAsString("city"));
            contact.setMail(values.getAsString("mail"));
            contact.setPhone(values.getAsString("phone"));
        }
    }
}
