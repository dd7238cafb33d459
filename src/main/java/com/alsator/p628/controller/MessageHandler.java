/*
 * Gives message containers two actions, sending an email and opening the dialer, while they are on
 * the opened-container stack. Mail and call relay commands are created when such a container is
 * pushed and disposed when it is popped. Each command is enabled only when the container holds a
 * non-empty address or number. Sending builds a subject and an HTML body from string resources and
 * the current user's name and phone, then opens a chooser for the send intent.
 */
package com.alsator.p628.controller;

import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import com.alsator.p628.MainActivity;
import com.alsator.p628.R;
import com.alsator.p628.commands.RelayCommand;
import com.alsator.p628.valueObjects.ContainerBase;
import com.alsator.p628.valueObjects.ContainerMessageBase;
import com.alsator.p628.valueObjects.ContainerPreorderMedicine;
import com.alsator.p628.valueObjects.ContainerPreorderPrescription;
import com.alsator.p628.valueObjects.ObservableStack;

import java.util.Locale;

public class MessageHandler extends BaseHandler {

    public MessageHandler() {
        super();

        // Handle Messages
        _model.getOpenedContainers().addListener(this);
    }

    @Override
    public void dispose() {

        // Handle Messages
        _model.getOpenedContainers().removeListener(this);

        super.dispose();
    }

    /**
     * Commands left from an earlier push are disposed first, so pushing the same container again
     * does not keep stale commands alive.
     */
    private void initializeMessage(ContainerMessageBase Message) {

        disposeMessage(Message);

        Message.setMailCommand(new RelayCommand(Message, this));
        Message.setCallCommand(new RelayCommand(Message, this));
    }

    private void disposeMessage(ContainerMessageBase Message) {

        if (Message.getMailCommand() != null) Message.getMailCommand().dispose();
        if (Message.getCallCommand() != null) Message.getCallCommand().dispose();
    }

    /**
     * Mail needs a non-empty address and call a non-empty number; any other command or object is
     * disabled.
     */
    @Override
    public boolean relayCommandCanExecute(RelayCommand Command, Object Parameter) {

        boolean bReturn;

        if (Command.getObject() instanceof ContainerMessageBase) {

            final ContainerMessageBase Message = (ContainerMessageBase)Command.getObject();

            if (Command == Message.getMailCommand()) {

                bReturn = (Message.getMail() != null && Message.getMail().length() > 0);

            } else if (Command == Message.getCallCommand()) {

                bReturn = (Message.getPhone() != null && Message.getPhone().length() > 0);

            } else {

                bReturn = false;
            }

        } else {

            bReturn = false;
        }

        return bReturn;
    }

    @Override
    public void relayCommandExecute(RelayCommand Command, Object Parameter) {

        if (Command.getObject() instanceof ContainerMessageBase) {

            final ContainerMessageBase Message = (ContainerMessageBase)Command.getObject();

            if (Command == Message.getMailCommand()) {

                final Intent intent = new Intent(Intent.ACTION_SEND);

                // The message/rfc822 type limits the chooser to apps that handle email.
                intent.setType("message/rfc822");

                String strAdress = Message.getMail();
                String strSubject = null;
                String strText = null;

                if (Message instanceof ContainerPreorderMedicine) {

                    final ContainerPreorderMedicine Container = (ContainerPreorderMedicine)Message;

                    int syringe;
                    int packageSize;
                    int prescriptionType;

                    // Each option is a bit flag tested by masking, and a clear bit picks the
                    // alternative: pen, three-month package, private prescription.
                    if ((Container.getOptions() & ContainerPreorderMedicine.OptionInjectionToolSyringe) == ContainerPreorderMedicine.OptionInjectionToolSyringe) {

                        syringe = R.string.PreorderMedicinenSearchPharmacyButtonSyringe;

                    } else {

                        syringe = R.string.PreorderMedicinenSearchPharmacyButtonPen;
                    }

                    if ((Container.getOptions() & ContainerPreorderMedicine.OptionPackage1Month) == ContainerPreorderMedicine.OptionPackage1Month) {

                        packageSize = R.string.PreorderMedicinenSearchPharmacyButtonOneMonth;

                    } else {

                        packageSize = R.string.PreorderMedicinenSearchPharmacyButtonThreeMonth;
                    }

                    if ((Container.getOptions() & ContainerPreorderMedicine.OptionTypeSocial) == ContainerPreorderMedicine.OptionTypeSocial) {

                        prescriptionType = R.string.PreorderMedicinenSearchPharmacyButtonSocialPrescription;

                    } else {

                        prescriptionType = R.string.PreorderMedicinenSearchPharmacyButtonPrivatPrescription;
                    }

                    strSubject = getContext().getResources().getString(R.string.PreorderMedicineMailSubject);
                    // The body format takes, in order, prescription type, injection tool, package
                    // size, name and phone; a missing phone becomes an empty string. The result is
                    // wrapped in html and body tags and passed through Html.fromHtml, so the extra
                    // carries styled text.
                    strText = String.format(Locale.getDefault(), "<html><body>%s</body></html>", String.format(Locale.getDefault(), getContext().getResources().getString(R.string.PreorderMedicineMailBody), getContext().getResources().getString(prescriptionType), getContext().getResources().getString(syringe), getContext().getResources().getString(packageSize), _model.getCurrentUser().getName(), (_model.getCurrentUser().getPhone() != null ? _model.getCurrentUser().getPhone() : "")));

                } else if (Message instanceof ContainerPreorderPrescription) {

                    // The prescription body format takes only name and phone, with the same
                    // empty-string fallback for the phone.
                    strSubject = getContext().getResources().getString(R.string.PreorderPrescriptionMailSubject);
                    strText = String.format(Locale.getDefault(), "<html><body>%s</body></html>", String.format(Locale.getDefault(), getContext().getResources().getString(R.string.PreorderPrescriptionMailBody), _model.getCurrentUser().getName(), (_model.getCurrentUser().getPhone() != null ? _model.getCurrentUser().getPhone() : "")));
                }

                intent.putExtra(Intent.EXTRA_EMAIL, new String[] { strAdress });
                intent.putExtra(Intent.EXTRA_SUBJECT, strSubject);
                intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(strText));

                getContext().startActivity(Intent.createChooser(intent, getContext().getResources().getString(R.string.SendMail)));

            } else if (Command == Message.getCallCommand()) {

                // ACTION_DIAL opens the dialer with the number filled in; the user still places
                // the call.
                final Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + Message.getPhone()));
                MainActivity.getSharedActivity().startActivity(intent);
            }
        }
    }

    @Override
    public void stackDidPushObject(ObservableStack<ContainerBase> Stack, ContainerBase containerBase) {

        if (containerBase instanceof ContainerMessageBase) {

            initializeMessage((ContainerMessageBase)containerBase);
        }
    }

    @Override
    public void stackDidPopObject(ObservableStack<ContainerBase> Stack, ContainerBase containerBase) {

        if (containerBase instanceof ContainerMessageBase) {

            disposeMessage((ContainerMessageBase)containerBase);
        }
    }
}
