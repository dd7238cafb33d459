/*
 * A preview tile for an event, showing two small, light grey lines stacked in the vertical centre:
 * a name chosen by event subtype, and the start time. The constructor casts the container to
 * ContainerEvent before calling loadView, because loadView reads _eventContainer for both the name
 * and the time. A tap on the tile goes through onClick to select and on to the listener.
 */
package com.alsator.p628.view.templates;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsator.p628.R;
import com.alsator.p628.valueObjects.ContainerBase;
import com.alsator.p628.valueObjects.ContainerEvent;
import com.alsator.p628.valueObjects.ContainerEventDoctor;
import com.alsator.p628.valueObjects.ContainerEventGeneral;
import com.alsator.p628.valueObjects.ContainerEventInjection;
import com.alsator.p628.valueObjects.ContainerEventPrescription;
import com.alsator.p628.view.styles.Styles;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class ContainerPreviewEventTemplate extends ContainerPreviewBaseTemplate implements View.OnClickListener {

    //region fields

    private TextView       _labelName;
    private TextView       _labelTime;
    private ContainerEvent _eventContainer;

    //endregion

    //region init

    public ContainerPreviewEventTemplate(ContainerBase container, Context context)
    {
        super(container, context);
        // Must run before loadView; a container that is not a ContainerEvent throws
        // ClassCastException here.
        _eventContainer = (ContainerEvent) container;
        loadView();
    }

    //endregion

    //region events

    public void onClick(View button)
    {
        select();
    }

    //endregion

    //region private methods

    protected void loadView()
    {
        super.loadView();

        // Both lines go into one vertical LinearLayout, so they are centred together as a block.
        LinearLayout page = new LinearLayout(getContext());
        page.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout.LayoutParams pageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        pageParams.addRule(CENTER_VERTICAL);

        addView(page, pageParams);

        _labelName = new TextView(getContext());
        _labelName.setSingleLine();
        _labelName.setTextColor(Styles.colorGrayLight());
        _labelName.setTypeface(Styles.fontLight());
        _labelName.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeSmall());
        // The text depends on the event subtype; see getTitleForEvent.
        _labelName.setText(getTitleForEvent());

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        page.addView(_labelName, params);

        _labelTime = new TextView(getContext());
        _labelTime.setSingleLine();
        _labelTime.setTextColor(Styles.colorGrayLight());
        _labelTime.setTypeface(Styles.fontLight());
        _labelTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeSmall());

        // Hours and minutes in 24-hour form followed by the literal word, so a start at 14:05
        // shows "14:05 Uhr". The locale is fixed and does not follow the device.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("HH:mm 'Uhr'", Locale.GERMANY);
        _labelTime.setText(dateFormatter.format(_eventContainer.getStartsOn()));

        page.addView(_labelTime, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        // The whole tile, not one label, handles the tap.
        setOnClickListener(this);
    }

    /**
     * Injection and prescription events get fixed resource strings, doctor events get the doctor's
     * display name, and general events get their own title. Any other subtype falls through and
     * returns null.
     */
    private String getTitleForEvent()
    {
        String name = null;

        if (_eventContainer instanceof ContainerEventInjection)
            name = getResources().getString(R.string.PreviewInjectionEventName);
        else if (_eventContainer instanceof ContainerEventPrescription)
            name = getResources().getString(R.string.PreviewPrescriptionEventName);
        else if (_eventContainer instanceof ContainerEventDoctor)
            name = ((ContainerEventDoctor) _eventContainer).getDoctor().getDisplayName();
        else if (_eventContainer instanceof ContainerEventGeneral)
            name = _eventContainer.getTitle();

        return name;
    }

    //endregion
}
