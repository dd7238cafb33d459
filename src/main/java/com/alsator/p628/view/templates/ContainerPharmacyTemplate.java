/*
 * Shows one pharmacy's details in up to three bordered text boxes, for the address, the phone, fax
 * and mail lines, and the web address, followed by a save button bound to the container's save
 * command. Each box's lines are collected with empty values dropped, joined with HTML line breaks
 * and rendered through Html.fromHtml. load registers this template as the command's listener and
 * unload removes it; updateState enables or dims the button from canExecute.
 */
package com.alsator.p628.view.templates;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsator.p628.R;
import com.alsator.p628.valueObjects.ContainerBase;
import com.alsator.p628.valueObjects.ContainerPharmacy;
import com.alsator.p628.view.styles.Styles;

import java.util.ArrayList;

public class ContainerPharmacyTemplate extends ContainerBaseTemplate
{
    private ContainerPharmacy _pharmacyContainer;

    private View _buttonSave;

    public ContainerPharmacyTemplate(ContainerBase baseContainer, Context baseContext)
    {
        super(baseContainer, baseContext);

        _pharmacyContainer = (ContainerPharmacy) baseContainer;

        this.loadView();
        this.viewDidLoad();
    }

    @Override
    protected void updateState()
    {
        super.updateState();

        _buttonSave.setClickable(_pharmacyContainer.getSaveCommand().canExecute(null));
        _buttonSave.setAlpha(_buttonSave.isClickable() ? 1.0f : Styles.disabledButtonAlpha());
    }

    @Override
    public void onClick(View view)
    {
        super.onClick(view);

        if (view == _buttonSave)
        {
            _pharmacyContainer.getSaveCommand().execute(null);
        }
    }

    /**
     * Null and empty values are skipped, so a missing street or web address leaves no blank line.
     */
    private void addValueToList(String value, ArrayList<String> list)
    {
        if (value != null && value.length() != 0)
        {
            list.add(value);
        }
    }

    /**
     * Joins with a single space. With the flag false, ("12345", "Town") gives "12345 Town" and
     * (null, "Town") gives "Town". With the flag true, a null on either side gives null, so ("Tel:
     * ", null) yields null and the line is dropped.
     */
    private String joinStrings(String string1, String string2, boolean onlyWhenBothAreNotNull)
    {
        String result = null;

        if (!onlyWhenBothAreNotNull || (string1 != null && string2 != null))
        {
            if (string1 != null)
            {
                if (string2 == null)
                {
                    result = string1;
                }
                else
                {
                    result = string1 + " " + string2;
                }
            }
            else
            {
                result = string2;
            }
        }

        return result;
    }

    @Override
    public void load()
    {
        super.load();

        this.getNavigationView().getTitleLabel().setText(R.string.PharmacyTemplateNavigationTitle);
        _pharmacyContainer.getSaveCommand().setListener(this);
    }

    @Override
    public void unload()
    {
        super.unload();

        _pharmacyContainer.getSaveCommand().setListener(null);
    }

    @Override
    protected void loadView()
    {
        super.loadView();

        ArrayList<String> values = new ArrayList<>();

        // first box
        this.addValueToList("<b>" + _pharmacyContainer.getName() + "</b>", values);
        this.addValueToList(_pharmacyContainer.getStreet(), values);
        this.addValueToList(this.joinStrings(_pharmacyContainer.getZip(), _pharmacyContainer.getCity(), false), values);
        // An empty list joins to an empty string, which addBoxWithText skips; a pharmacy without
        // phone, fax and mail therefore gets no second box.
        String boxText = TextUtils.join("<br/>", values);
        this.addBoxWithText(boxText);

        // second box
        values.clear();
        this.addValueToList(this.joinStrings("Tel: ", _pharmacyContainer.getPhone(), true), values);
        this.addValueToList(this.joinStrings("Fax: ", _pharmacyContainer.getFax(), true), values);
        this.addValueToList(this.joinStrings("Mail: ", _pharmacyContainer.getMail(), true), values);
        boxText = TextUtils.join("<br/>", values);
        this.addBoxWithText(boxText);

        // third box
        values.clear();
        this.addValueToList(_pharmacyContainer.getUrl(), values);
        boxText = TextUtils.join("<br/>", values);
        this.addBoxWithText(boxText);

        // Created after the boxes, so it sits below them in the scroll content.
        _buttonSave = this.addButton(R.string.ContactSave);
    }

    private void addBoxWithText(String text)
    {
        // Null or empty text adds no box at all.
        if (text != null && text.length() != 0)
        {
            GradientDrawable gradientDrawableBackground = new GradientDrawable();
            gradientDrawableBackground.setStroke(Styles.marginMinimal(), Styles.colorBlue());
            gradientDrawableBackground.setColor(Color.TRANSPARENT);

            TextView textView = new TextView(this.getContext());
            textView.setPadding(Styles.marginDefaultHalf(), Styles.marginDefaultHalf(), Styles.marginDefaultHalf(), Styles.marginDefaultHalf());
            textView.setLineSpacing(Styles.fontSizeMedium(), 0.2f);
            textView.setBackgroundDrawable(gradientDrawableBackground);
            textView.setTypeface(Styles.fontLight());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeSmall());
            textView.setTextColor(Styles.colorGrayDark());
            textView.setText(Html.fromHtml(text));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = Styles.marginDefaultHalf();
            layoutParams.rightMargin = Styles.marginDefaultHalf();
            // Only the first child gets a half-margin gap on top; later boxes move up by
            // marginMinimal, the same width as the stroke, so the borders of adjacent boxes
            // overlap.
            layoutParams.topMargin = (_scrollContentView.getChildCount() == 0 ? Styles.marginDefaultHalf() : - Styles.marginMinimal());
            _scrollContentView.addView(textView, layoutParams);
        }
    }
}
