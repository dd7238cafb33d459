/*
 * Shows a reminders folder as a list of reminder previews grouped under headings. Children are
 * ordered by getSortedChildren, and after the parent class fills the visible list,
 * addVisibleChildrenToList puts a main heading at the top. It then splices in one heading before
 * the first injection-or-prescription reminder and another before the first other reminder. The
 * three heading views are made once in loadView and stay detached until that splice. Margin and
 * border overrides join consecutive injection reminders into one block, and a tap on a preview
 * passes the reminder's event to the container's select command.
 */
package com.alsator.p628.view.templates;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsator.p628.R;
import com.alsator.p628.valueObjects.ContainerBase;
import com.alsator.p628.valueObjects.ContainerEventInjection;
import com.alsator.p628.valueObjects.ContainerEventPrescription;
import com.alsator.p628.valueObjects.ContainerReminder;
import com.alsator.p628.valueObjects.ContainerReminders;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ContainerRemindersTemplate extends ContainerFolderTemplate
{
    /**
     * The constructor's container cast once, so reminder-specific getters need no further casts;
     * the constructor therefore requires a ContainerReminders.
     */
    private ContainerReminders _remindersContainer;
    /**
     * Heading placed at position 0 of the visible list; this one and the next two are created
     * detached by the addText override below.
     */
    private View _headlineView;
    private View _headlineElseView;
    private View _headlineRepeatsView;

    public ContainerRemindersTemplate(ContainerBase container, Context context)
    {
        super(container, context);

        _remindersContainer = (ContainerReminders)container;

        loadView();
        viewDidLoad();
    }

    @Override
    public void load()
    {
        super.load();

        getNavigationView().getTitleLabel().setText(R.string.ReminderNavigationTitle);
    }

    @Override
    protected void loadView()
    {
        super.loadView();

        _headlineView = addText(R.string.ReminderHeadline, Gravity.CENTER, false, 0);
        _headlineRepeatsView = addText(R.string.ReminderRepeatedRemindersLine, Gravity.CENTER, false, 0);
        // The two sub-headings lose their bottom margin so they sit directly above the first
        // reminder they introduce; the main heading keeps the margin addText gave it.
        LinearLayout.LayoutParams repeatsParams = (LinearLayout.LayoutParams)_headlineRepeatsView.getLayoutParams();
        repeatsParams.bottomMargin = 0;
        _headlineElseView = addText(R.string.ReminderOtherRemindersLine, Gravity.CENTER, false, 0);
        LinearLayout.LayoutParams elseParams = (LinearLayout.LayoutParams)_headlineElseView.getLayoutParams();
        elseParams.bottomMargin = 0;
    }

    @Override
    protected TextView addText(int textId, int aligment, boolean isTitle, int additionalTopMargin)
    {
        TextView view = super.addText(textId, aligment, isTitle, additionalTopMargin);

        // The parent version attaches the new text view to a layout; detaching it here lets the
        // view be inserted into the visible list later, since a view that still has a parent
        // cannot be added to another one.
        ViewGroup parent = (ViewGroup)view.getParent();
        parent.removeView(view);

        return view;
    }

    @Override
    protected ContainerBase[] getSortedChildren()
    {
        // Arrays.asList wraps the array getChildren returned without copying, so the sort below
        // reorders that array itself; toArray then returns a new array in the sorted order.
        List<ContainerBase> list = Arrays.asList(_remindersContainer.getChildren());

        Collections.sort(list, new Comparator<ContainerBase>()
        {
            public int compare(ContainerBase object1, ContainerBase object2)
            {
                // Every child is expected to be a ContainerReminder; these casts are unchecked.
                ContainerReminder lhs = (ContainerReminder)object1;
                ContainerReminder rhs = (ContainerReminder)object2;

                // When the event classes differ, injection ranks first, then prescription, then
                // anything else; two other classes that differ from each other fall through to the
                // fire-date comparison.
                if (lhs.getEvent().getClass().equals(rhs.getEvent().getClass()) == false)
                {
                    if (lhs.getEvent() instanceof ContainerEventInjection)
                        return -1;
                    else if (rhs.getEvent() instanceof ContainerEventInjection)
                        return 1;
                    else if (lhs.getEvent() instanceof ContainerEventPrescription)
                        return -1;
                    else if (rhs.getEvent() instanceof ContainerEventPrescription)
                        return 1;
                }

                // Events of the same kind: injections order by index, everything else by fire
                // date. For example, injections with index 2 and 0 plus a prescription sort as
                // index 0, index 2, prescription.
                if (lhs.getEvent() instanceof ContainerEventInjection)
                    return lhs.getIndex().compareTo(rhs.getIndex());
                else
                    return lhs.getFireDate().compareTo(rhs.getFireDate());
            }
        });

        return list.toArray(new ContainerBase[0]);
    }

    @Override
    protected void addVisibleChildrenToList(ArrayList<View> list)
    {
        super.addVisibleChildrenToList(list);

        // The main heading goes in front of whatever the parent added, which is why the scan below
        // starts at 1.
        list.add(0, _headlineView);

        // Insert a headline before the first repeated and before the first other reminder
        boolean didAddRepeatHeadline = false;
        boolean didAddElseHeadline = false;

        // Trace: [A inj 0, B inj 1, C presc, D other] becomes [H, A, B, C, D]. At A the repeats
        // heading R goes in at 1 and the index steps past it. B loses its top edge. D gets the
        // other heading E before it, giving [H, R, A, B, C, E, D].
        for (int index = 1; index < list.size(); ++ index)
        {
            View view = list.get(index);

            // Once both sub-headings are placed the scan stops, so rows after that point get no
            // borders set here.
            if (didAddElseHeadline == true && didAddRepeatHeadline == true)
                break;

            if (view instanceof ContainerPreviewBaseTemplate)
            {
                ContainerPreviewBaseTemplate template = (ContainerPreviewBaseTemplate)view;
                ContainerPreviewBaseTemplate previous = null;
                ContainerPreviewBaseTemplate next = null;

                // Neighbours are read before any heading is inserted at this index, and a heading
                // is not a preview template, so a neighbouring heading counts as no neighbour
                // (null).
                if (index > 0 && list.get(index - 1) instanceof ContainerPreviewBaseTemplate)
                    previous = (ContainerPreviewBaseTemplate)list.get(index - 1);
                if (index < list.size() - 1 && list.get(index + 1) instanceof ContainerPreviewBaseTemplate)
                    next = (ContainerPreviewBaseTemplate)list.get(index + 1);

                if (template.getContainer() instanceof ContainerReminder)
                {
                    ContainerReminder reminder = (ContainerReminder)template.getContainer();
                    ContainerReminder prevReminder = previous != null && previous.getContainer() instanceof ContainerReminder ? (ContainerReminder)previous.getContainer() : null;
                    ContainerReminder nextReminder = next != null && next.getContainer() instanceof ContainerReminder ? (ContainerReminder)next.getContainer() : null;

                    boolean isInjectionBefore = reminder.getEvent() instanceof ContainerEventInjection && prevReminder != null && prevReminder.getEvent() instanceof ContainerEventInjection ? true : false;
                    boolean isInjectionAfter = reminder.getEvent() instanceof ContainerEventInjection && nextReminder != null && nextReminder.getEvent() instanceof ContainerEventInjection ? true : false;

                    // The second and fourth flags are cleared when the neighbour before or after
                    // is also an injection reminder, so a run of injections draws without edges
                    // between its rows; other reminders keep all four.
                    template.setBorder(true, !isInjectionBefore, true, !isInjectionAfter);

                    if (reminder.getEvent() instanceof ContainerEventInjection || reminder.getEvent() instanceof ContainerEventPrescription)
                    {
                        if (didAddRepeatHeadline == false)
                        {
                            // Inserting at index pushes the current row one place right; index++
                            // moves back onto it so the next pass examines the following row, not
                            // this one again.
                            list.add(index, _headlineRepeatsView);
                            didAddRepeatHeadline = true;
                            index ++;
                        }
                    }
                    else
                    {
                        if (didAddElseHeadline == false)
                        {
                            list.add(index, _headlineElseView);
                            didAddElseHeadline = true;
                            index ++;
                        }
                    }
                }
            }
        }
    }

    @Override
    protected int marginBeforeView(View view)
    {
        // An injection reminder with index above 0 sits flush against the row above, while index 0
        // keeps the parent's margin so the block is spaced from what precedes it. The cast assumes
        // every preview holds a ContainerReminder.
        if (view instanceof ContainerPreviewBaseTemplate)
        {
            ContainerPreviewBaseTemplate template = (ContainerPreviewBaseTemplate)view;
            ContainerReminder reminder = (ContainerReminder)template.getContainer();

            if (reminder.getEvent() instanceof ContainerEventInjection && reminder.getIndex() > 0)
                return 0;
        }

        return super.marginBeforeView(view);
    }

    @Override
    protected int marginAfterView(View view)
    {
        if (view instanceof ContainerPreviewBaseTemplate)
        {
            ContainerPreviewBaseTemplate template = (ContainerPreviewBaseTemplate)view;
            ContainerReminder reminder = (ContainerReminder)template.getContainer();

            // Every injection reminder has no bottom margin, which together with the top-margin
            // rule leaves no gap inside the injection block.
            if (reminder.getEvent() instanceof ContainerEventInjection)
                return 0;
        }

        return super.marginAfterView(view);
    }

    @Override
    public void previewTemplateSelected(ContainerPreviewBaseTemplate template)
    {
        if (template.getContainer() instanceof ContainerReminder)
        {
            ContainerReminder reminder = (ContainerReminder)template.getContainer();

            // Only the reminder's event, not the reminder itself, goes to the command, and only
            // when a command is set and accepts it; taps on other previews do nothing.
            if (_remindersContainer.getSelectCommand() != null && _remindersContainer.getSelectCommand().canExecute(reminder.getEvent()))
                _remindersContainer.getSelectCommand().execute(reminder.getEvent());
        }
    }
}
