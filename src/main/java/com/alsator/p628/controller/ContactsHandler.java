/*
 * Binds contact-related containers to the Contacts table and to relay commands as they enter and
 * leave the opened-container stack. When a contacts list, a single contact or a preorder
 * prescription is pushed, its earlier bindings are released first, then it gets fresh commands,
 * data loaded from the database and this handler as property listener. A pop releases the popped
 * container and reinitializes whatever is then on top. Every command routes back here, where
 * canExecute and execute choose the action by comparing the command with the container's own
 * command fields.
 */
package com.alsator.p628.controller;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.telephony.PhoneNumberUtils;
import android.util.Patterns;

import com.alsator.p628.R;
import com.alsator.p628.commands.RelayCommand;
import com.alsator.p628.valueObjects.ContainerBase;
import com.alsator.p628.valueObjects.ContainerContact;
import com.alsator.p628.valueObjects.ContainerContacts;
import com.alsator.p628.valueObjects.ContainerPreorderPrescription;
import com.alsator.p628.valueObjects.ObservableStack;

import java.beans.PropertyChangeEvent;

/**
 * Handler responsible for handling contact containers
 */
public class ContactsHandler extends ContactsCalenderBaseHandler {
    /**
     * The base constructor has already run stackDidPushObject on every container on the stack at
     * this point, so containers pushed before this handler existed are initialized too; from here
     * on, pushes arrive through the listener.
     */
    public ContactsHandler() {
        _model.getOpenedContainers().addListener(this);
    }

    @Override
    public void dispose() {
        // Unregisters before the base dispose clears the model reference this line relies on.
        _model.getOpenedContainers().removeListener(this);
        super.dispose();
    }

    /**
     * Updates the selected doctor from the available doctor containers
     *
     * @param preorderprescription Parent preorderprescription container
     */
    private void updatePreorderPrescription(ContainerPreorderPrescription preorderprescription) {
        // Cleared first so that a null doctor id, or an id that matches no loaded contact, leaves
        // no doctor selected.
        preorderprescription.setSelectedDoctor(null);

        if (preorderprescription.getDoctorId() != null) {
            // Stops at the first contact whose identifier equals the doctor id.
            for (ContainerContact contact : preorderprescription.getAvailableDoctors()) {
                if (preorderprescription.getDoctorId().equals(contact.getIdentifier())) {
                    preorderprescription.setSelectedDoctor(contact);
                    break;
                }
            }
        }
    }

    /**
     * Initializes a contacts container with all parameters required for a fully functional
     * contacts list
     *
     * @param contacts Contacts container to be initialized
     */
    public void initializeContacts(ContainerContacts contacts) {
        // Releasing the previous create command first lets the same container be initialized
        // again, as happens each time it comes back to the top of the stack.
        disposeContacts(contacts);
        contacts.setCreateCommand(new RelayCommand(contacts, this));
        // Children are reloaded from the database on every initialization, so a contact saved or
        // deleted in a pushed child view shows up once the list is on top again.
        contacts.setChildren(loadContacts().toArray(new ContainerBase[0]));
    }

    /**
     * Disposes programmatically bound references created during initialization of the
     * contacts container
     *
     * @param contacts Contacts container to be disposed
     */
    private void disposeContacts(ContainerContacts contacts) {
        if (contacts.getCreateCommand() != null)
            contacts.getCreateCommand().dispose();
    }

    /**
     * Initializes a contact container with all parameters required for a fully functional
     * single contact view
     *
     * @param contact Contact container to be initialized
     */
    private void initializeContact(ContainerContact contact) {
        // A contact reached again by a pop is unbound first, so it does not end up registered
        // twice as listener or holding stale commands.
        disposeContact(contact);
        // For a new contact the identifier is null and loadContact leaves its fields untouched.
        loadContact(contact);
        contact.setSaveCommand(new RelayCommand(contact, this));
        contact.setCancelCommand(new RelayCommand(contact, this));

        // Only an already stored contact, one with an identifier, gets a delete command.
        if (contact.getIdentifier() != null)
            contact.setDeleteCommand(new RelayCommand(contact, this));

        // Needed so that family name edits reach propertyChange and refresh the save command's
        // enabled state.
        contact.addPropertyChangeListener(this);
    }

    /**
     * Disposes programmatically bound references created during initialization of the
     * contact container
     *
     * @param contact Contact container to be disposed
     */
    private void disposeContact(ContainerContact contact) {
        contact.removePropertyChangeListener(this);

        if (contact.getSaveCommand() != null)
            contact.getSaveCommand().dispose();

        if (contact.getCancelCommand() != null)
            contact.getCancelCommand().dispose();

        if (contact.getDeleteCommand() != null)
            contact.getDeleteCommand().dispose();
    }

    /**
     * Initializes a preorderprescription container with all parameters required for a fully functional
     * preorderprescription view
     *
     * @param preorderprescription PreorderPrescription container to be initialized
     */
    private void initializePreorderPrescription(ContainerPreorderPrescription preorderprescription) {
        disposePreorderPrescription(preorderprescription);
        // The available doctors are the full contact list, loaded again on every initialization.
        preorderprescription.setAvailableDoctors(loadContacts());
        // Runs after the doctors are loaded, because the selection is searched among them.
        updatePreorderPrescription(preorderprescription);
        preorderprescription.addPropertyChangeListener(this);
    }

    /**
     * Disposes programmatically bound references created during initialization of the
     * preorderprescription container
     *
     * @param preorderprescription PreorderPrescription container to be disposed
     */
    private void disposePreorderPrescription(ContainerPreorderPrescription preorderprescription) {
        preorderprescription.removePropertyChangeListener(this);
    }

    @Override
    public boolean relayCommandCanExecute(RelayCommand command, Object parameter) {
        if (command.getObject() instanceof ContainerContacts) {
            ContainerContacts contacts = (ContainerContacts) command.getObject();
            // The create command of a contacts list can always run.
            return (command == contacts.getCreateCommand());
        }

        if (command.getObject() instanceof ContainerContact) {
            ContainerContact contact = (ContainerContact) command.getObject();

            // Saving needs a non-empty family name; for example, a family name of "" disables save
            // while cancel stays enabled.
            if (command == contact.getSaveCommand())
                return (contact.getFamilyName() != null && contact.getFamilyName().length() > 0);

            // Delete is compared only when it exists; a null delete command never equals a real
            // command here.
            if (command == contact.getCancelCommand() || command == contact.getDeleteCommand())
                return true;
        }

        return false;
    }

    @Override
    public void relayCommandExecute(RelayCommand command, Object parameter) {
        if (command.getObject() instanceof ContainerContacts) {
            ContainerContacts contacts = (ContainerContacts) command.getObject();
            // Pushing the new, identifier-less contact makes stackDidPushObject initialize it as
            // an empty form.
            if (command == contacts.getCreateCommand())
                _model.getOpenedContainers().push(new ContainerContact());

            return;
        }

        if (command.getObject() instanceof ContainerContact) {
            ContainerContact contact = (ContainerContact) command.getObject();

            if (command == contact.getSaveCommand()) {
                boolean showAlert = false;

                // A new contact gets a random UUID string as its id before its first save.
                if (contact.getIdentifier() == null)
                    contact.setIdentifier(createGUID());

                ContentValues values = new ContentValues();
                values.put("id", contact.getIdentifier());
                values.put("familyName", contact.getFamilyName());

                // Optional fields are stored only when non-empty, so an empty first name is never
                // put into the row.
                if (contact.getFirstName() != null && contact.getFirstName().length() > 0)
                    values.put("firstName", contact.getFirstName());

                if (contact.getStreet() != null && contact.getStreet().length() > 0)
                    values.put("street", contact.getStreet());

                if (contact.getCity() != null && contact.getCity().length() > 0)
                    values.put("city", contact.getCity());

                if (contact.getMail() != null && contact.getMail().length() > 0) {
                    // An invalid mail is left out of the row and an alert is shown instead; the
                    // rest of the row is still saved.
                    if (Patterns.EMAIL_ADDRESS.matcher(contact.getMail()).matches())
                        values.put("mail", contact.getMail());
                    else {
                        showAlert = true;
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setIcon(android.R.drawable.ic_dialog_alert);
                        builder.setTitle(R.string.InvalidInputAlertHeader);
                        builder.setMessage(R.string.InvalidInputAlertTextMail);
                        builder.setNegativeButton(R.string.InvalidInputAlertButton, null);
                        builder.show();
                    }
                }

                if (contact.getPhone() != null && contact.getPhone().length() > 0) {
                    // A phone number must match the platform phone pattern and also be accepted as
                    // a global number by PhoneNumberUtils.
                    if (Patterns.PHONE.matcher(contact.getPhone()).matches() && PhoneNumberUtils.isGlobalPhoneNumber(contact.getPhone()))
                        values.put("phone", contact.getPhone());
                    else {
                        showAlert = true;
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setIcon(android.R.drawable.ic_dialog_alert);
                        builder.setTitle(R.string.InvalidInputAlertHeader);
                        builder.setMessage(R.string.InvalidInputAlertTextPhone);
                        builder.setNegativeButton(R.string.InvalidInputAlertButton, null);
                        builder.show();
                    }
                }

                // Writes the row with a filter on the contact id; with an invalid mail, the id,
                // family name and any valid fields are still written.
                _database.save("Contacts", values, "id='" + contact.getIdentifier() + "'");

                // With an alert showing, the contact stays on top so the input can be corrected;
                // otherwise the pop sends the view back and the container beneath is
                // reinitialized.
                if (!showAlert)
                    _model.getOpenedContainers().pop();
            } else if (command == contact.getCancelCommand()) {
                _model.getOpenedContainers().pop();
            } else if (command == contact.getDeleteCommand()) {
                // Removes the row, then pops, so the list beneath reloads without the deleted
                // contact.
                _database.remove("Contacts", "id='" + contact.getIdentifier() + "'");
                _model.getOpenedContainers().pop();
            }
        }
    }

    @Override
    public void stackDidPushObject(ObservableStack<ContainerBase> stack, ContainerBase object) {
        if (object instanceof ContainerContacts)
            initializeContacts((ContainerContacts) object);
        else if (object instanceof ContainerContact)
            initializeContact((ContainerContact) object);
        else if (object instanceof ContainerPreorderPrescription)
            initializePreorderPrescription((ContainerPreorderPrescription) object);
    }

    @Override
    public void stackDidPopObject(ObservableStack<ContainerBase> stack, ContainerBase object) {
        // Only the popped container is unbound here; the container beneath is then rebound by
        // running the push path on the new top.
        if (object instanceof ContainerContacts)
            disposeContacts((ContainerContacts) object);
        else if (object instanceof ContainerContact)
            disposeContact((ContainerContact) object);
        else if (object instanceof ContainerPreorderPrescription)
            disposePreorderPrescription((ContainerPreorderPrescription) object);

        // Reinitialize the container now on top of the stack
        stackDidPushObject(stack, stack.peek());
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        if (event.getSource() instanceof ContainerContact) {
            ContainerContact contact = (ContainerContact) event.getSource();

            // A change to the family name tells the save command's listener to check canExecute
            // again.
            if (event.getPropertyName().equals("familyName"))
                ((RelayCommand) contact.getSaveCommand()).trigerCanExecuteChanged();
        } else if (event.getSource() instanceof ContainerPreorderPrescription) {
            // A new doctor id re-selects the matching contact among the doctors already loaded.
            if (event.getPropertyName().equals("doctorId"))
                updatePreorderPrescription((ContainerPreorderPrescription) event.getSource());
        }
    }
}
