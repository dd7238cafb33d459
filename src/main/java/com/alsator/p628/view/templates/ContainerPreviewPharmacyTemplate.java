/*
 * A preview tile for a pharmacy that shows its name in bold over its street in light type, both
 * small and light grey, centred vertically in the tile. The constructor casts the container to
 * ContainerPharmacy before calling loadView, which reads it. Taps go through onClick and select to
 * the listener, and dispose removes the click handler.
 */
package com.alsator.p628.view.templates;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsator.p628.valueObjects.ContainerBase;
import com.alsator.p628.valueObjects.ContainerPharmacy;
import com.alsator.p628.view.styles.Styles;

public class ContainerPreviewPharmacyTemplate extends ContainerPreviewBaseTemplate implements View.OnClickListener {

    //region fields

    private TextView         _labelName;
    private TextView         _labelAdress;
    private ContainerPharmacy _pharmacyContainer;

    //endregion

    //region init

    public ContainerPreviewPharmacyTemplate(Context context)
    {
        super(context);
    }

    public ContainerPreviewPharmacyTemplate(ContainerBase pharmacy, Context context)
    {
        super(pharmacy, context);
        // Must precede loadView; a container of another type throws ClassCastException.
        _pharmacyContainer = (ContainerPharmacy) pharmacy;
        loadView();
    }

    //endregion

    //region dispose

    public void dispose()
    {
        // Removes the click handler set at the end of loadView.
        setOnClickListener(null);
        super.dispose();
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

        // One vertical LinearLayout holds both lines so they centre as a block.
        LinearLayout page = new LinearLayout(getContext());
        page.setOrientation(LinearLayout.VERTICAL);

        RelativeLayout.LayoutParams pageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        pageParams.addRule(CENTER_VERTICAL);

        addView(page, pageParams);

        _labelName = new TextView(getContext());
        _labelName.setSingleLine();
        _labelName.setTextColor(Styles.colorGrayLight());
        // Bold for the name and light for the street sets the two lines apart.
        _labelName.setTypeface(Styles.fontBold());
        _labelName.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeSmall());
        _labelName.setText(_pharmacyContainer.getName());

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        page.addView(_labelName, params);

        _labelAdress = new TextView(getContext());
        _labelAdress.setSingleLine();
        _labelAdress.setTextColor(Styles.colorGrayLight());
        _labelAdress.setTypeface(Styles.fontLight());
        _labelAdress.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeSmall());
        // Only the street is shown as the address line.
        _labelAdress.setText(_pharmacyContainer.getStreet());

        page.addView(_labelAdress, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        // The whole tile is clickable, not just the labels.
        setOnClickListener(this);
    }

    //endregion
}
