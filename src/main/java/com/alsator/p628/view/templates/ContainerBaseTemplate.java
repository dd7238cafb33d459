/*
 * Base form view for a container. loadView places a vertical LinearLayout inside an
 * ObservableScrollView, and the add helpers append texts, fields, buttons, pickers, checkboxes and
 * separators to it in call order. Each helper asks getTopMarginInScrollViewForView for its top
 * margin before adding, so spacing depends on the previously added row. load subscribes to the
 * container's property changes and runs updateState; hide dismisses the keyboard and unsubscribes.
 * The template listens to its own rows' clicks, focus and text changes, and subclasses hook into
 * updateState and the empty listener methods.
 */
package com.alsator.p628.view.templates;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsator.p628.R;
import com.alsator.p628.commands.ICommand;
import com.alsator.p628.valueObjects.ContainerBase;
import com.alsator.p628.view.BaseView;
import com.alsator.p628.view.NavigationView;
import com.alsator.p628.view.controls.CustomCheckbox;
import com.alsator.p628.view.controls.ObservableScrollView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import static com.alsator.p628.view.styles.Styles.*;

public class ContainerBaseTemplate extends BaseView implements View.OnClickListener, PropertyChangeListener, ICommand.ICommandListener, View.OnFocusChangeListener, TextWatcher {

    /* Members */
    protected ContainerBase _container;
    /**
     * Holds the stacked form rows. It is created in loadView, so every add helper and
     * getLastViewInScrollView need loadView to have run first.
     */
    protected LinearLayout _scrollContentView;
    protected ObservableScrollView _scrollView;
    /**
     * The text field that last gained focus, or null once it loses focus; resignFirstResponder
     * uses it to reach the window whose keyboard to hide.
     */
    protected EditText _currentTextField;

    private NavigationView _navigationView;


    /* Constants */
    protected final int ViewTagSeparator = 234;
    /**
     * These tags are set on rows and read back by getTopMarginInScrollViewForView to tell rows
     * apart. Their values only have to differ from each other and from the -1 used for untagged
     * views.
     */
    protected final int ViewTagTitle = 9966;
    protected final int ViewTagPickerButton = 123434;
    protected final int ViewTagButton = 1234;
    protected final int ViewTagCheckbox = 123263;


    /* Constructor */
    public ContainerBaseTemplate(Context context) {
        super(context);
    }

    /**
     * Only this constructor sets _container; load and hide need the container to be set.
     */
    public ContainerBaseTemplate(ContainerBase container, Context context) {
        this(context);
        _container = container;
    }


    /* Methods */
    protected void updateState() {
        // Do nothing
    }

    /**
     * Every button, picker and checkbox added by the helpers routes its click here, so tapping any
     * of them first dismisses the keyboard of the focused field.
     */
    @Override
    public void onClick(View v) {
        resignFirstResponder();
    }

    /**
     * Hides the soft keyboard for the focused field's window. Focus and _currentTextField are left
     * as they are, and with no focused field nothing happens.
     */
    protected void resignFirstResponder() {
        if(_currentTextField != null) {
            InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(_currentTextField.getWindowToken(), 0);
        }
    }

    protected View getLastViewInScrollView() {
        // Null for an empty form, which getTopMarginInScrollViewForView treats like having no
        // tagged row above.
        return _scrollContentView.getChildCount() > 0 ? _scrollContentView.getChildAt(_scrollContentView.getChildCount()-1) : null;
    }

    /**
     * Must be called before the view is added, because it compares the view with the current last
     * row. The rules are tried in order and the first match wins: an EditText under an EditText
     * gets marginMinimal, a label under an EditText gets twice marginSmall, and the first row of
     * an empty form gets marginDefault unless it is a separator or tagged as a title.
     */
    protected int getTopMarginInScrollViewForView(View view) {
        int marginTop = -1;

        View lastViewInScrollView = getLastViewInScrollView();

        // Untagged views and non-Integer tags count as -1, which matches no tag constant.
        int viewTag = view.getTag() != null && view.getTag() instanceof Integer ? (Integer)view.getTag() : -1;
        int lastViewTag = -1;
        if  (lastViewInScrollView != null)
            lastViewTag = lastViewInScrollView.getTag() != null && lastViewInScrollView.getTag() instanceof Integer ? (Integer)lastViewInScrollView.getTag() : -1;


        // A separator on either side wins over every other rule, including the title rule.
        if(viewTag == ViewTagSeparator || lastViewTag == ViewTagSeparator) {
            marginTop = marginSmall();
        }
        else if(viewTag == ViewTagTitle || lastViewTag == ViewTagTitle) {
            marginTop = marginDefault();
        }
        else {
            // An EditText is also a TextView, so the field-after-field case must be tested before
            // the next branch, which would otherwise catch it.
            if(lastViewInScrollView instanceof EditText && view instanceof EditText) {
                marginTop = marginMinimal();
            }
            else if(lastViewInScrollView instanceof EditText && view instanceof TextView) {
                marginTop = marginSmall() * 2;
            }
            else if(lastViewTag == ViewTagPickerButton && view instanceof TextView) {
                marginTop = marginSmall() * 2;
            }
            else if(lastViewTag == ViewTagButton && viewTag == ViewTagButton) {
                marginTop = marginDefaultHalf() + marginMinimal();
            }
            else if(lastViewTag == ViewTagCheckbox && viewTag == ViewTagCheckbox) {
                marginTop = marginMinimal();
            }
            else if((view instanceof EditText || view instanceof TextView || view.getTag() != null && (Integer)view.getTag() == ViewTagPickerButton) && lastViewInScrollView instanceof TextView) {
                marginTop = marginSmall();
            }
            else {
                marginTop = marginDefault();
            }
        }

        return marginTop;
    }

    protected View addSeparator() {
        View separator = new View(getContext());
        // The tag is set before the margin lookup so that the separator rule applies to the
        // separator itself.
        separator.setTag(ViewTagSeparator);
        separator.setBackgroundColor(colorGrayDark());

        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, separatorHeight());
        layout.topMargin = getTopMarginInScrollViewForView(separator);
        // Separators are inset by the full default margin, while text rows and fields use half of
        // it.
        layout.leftMargin = marginDefault();
        layout.rightMargin = marginDefault();
        _scrollContentView.addView(separator, layout);
        return separator;
    }

    protected TextView addText(int textId) {
        return  addText(getContext().getResources().getString(textId));
    }

    protected TextView addText(String text) {
        return addText(text, Gravity.LEFT, false, 0);
    }

    protected TextView addText(int textId, int aligment, boolean isTitle, int additionalTopMargin) {
        return  addText(getContext().getResources().getString(textId), aligment, isTitle, additionalTopMargin);
    }

    /**
     * Titles use the regular font at the big size in green; other text uses the light font at the
     * medium size in dark gray. additionalTopMargin is subtracted from the computed margin, so a
     * positive value pulls the text upward.
     */
    protected TextView addText(String text, int aligment, boolean isTitle, int additionalTopMargin) {
        TextView textView = new TextView(getContext());
        textView.setBackgroundColor(Color.TRANSPARENT);
        if (isTitle) {
            textView.setTypeface(fontRegular());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeBig());
            textView.setTextColor(colorGreen());
        }
        else {
            textView.setTypeface(fontLight());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeMedium());
            textView.setTextColor(colorGrayDark());
        }
        textView.setText(text);
        textView.setGravity(aligment);

        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.topMargin = getTopMarginInScrollViewForView(textView) - additionalTopMargin;
        layout.leftMargin = marginDefaultHalf();
        layout.rightMargin = marginDefaultHalf();
        _scrollContentView.addView(textView, layout);

        return textView;
    }

    protected EditText addTextField(int placeholderId) {
        return addTextField(getContext().getResources().getString(placeholderId));
    }

    /**
     * Fields register this template as focus listener and text watcher, so onFocusChange tracks
     * them and a single onTextChanged override sees edits from every field. Vertical padding is
     * zeroed while the background's horizontal padding is kept.
     */
    protected EditText addTextField(String placeholder) {
        BitmapDrawable bgImage = (BitmapDrawable)getContext().getResources().getDrawable(R.drawable.bg_form);
        EditText textField = new EditText(getContext());
        textField.setBackgroundDrawable(bgImage);
        textField.setTypeface(fontRegular());
        textField.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeMedium());
        textField.setTextColor(colorGrayDark());
        textField.setGravity(Gravity.CENTER);
        textField.setPadding(textField.getPaddingLeft(), 0, textField.getPaddingRight(), 0);

        textField.setHint(placeholder);
        // Plain text with the first letter of each sentence capitalized.
        textField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        textField.setOnFocusChangeListener(this);
        textField.addTextChangedListener(this);

        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.leftMargin = layout.rightMargin = marginDefaultHalf();
        layout.topMargin = getTopMarginInScrollViewForView(textField);
        _scrollContentView.addView(textField, layout);

        return textField;
    }

    protected EditText addTextView(int placeholderId) {
        return addTextView(getContext().getResources().getString(placeholderId));
    }

    /**
     * A multi-line field built on addTextField, with its text anchored to the top. The watcher is
     * taken off while the multi-line flag is added to the input type and is put back afterwards.
     */
    protected EditText addTextView(String placeholder) {
        EditText textView = addTextField(placeholder);
        textView.setGravity(Gravity.TOP);
        textView.removeTextChangedListener(this);
        textView.setInputType(textView.getInputType() | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        textView.addTextChangedListener(this);
        return textView;
    }

    /**
     * The button tag is set before the margin lookup, so two buttons in a row get
     * marginDefaultHalf + marginMinimal. The top margin is written into the layout params that
     * BaseView.addButton attached, which must be LinearLayout.LayoutParams; addView without params
     * then reuses them.
     */
    @Override
    public TextView addButton(int titleId, int imageId) {
        TextView button = super.addButton(titleId, imageId);
        button.setTag(ViewTagButton);
        button.setOnClickListener(this);

        LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams)button.getLayoutParams();
        layout.topMargin = getTopMarginInScrollViewForView(button);

        _scrollContentView.addView(button);
        return button;
    }

    protected TextView addPickerButton() {
        // The button is taken out of _scrollContentView (a no-op if it is not a child) so that the
        // margin lookup below compares against the previous row rather than the button itself.
        TextView button = addButton(0);
        _scrollContentView.removeView(button);

        BitmapDrawable bgImage = (BitmapDrawable)getContext().getResources().getDrawable(R.drawable.bg_pickerbutton);

        // The picker tag replaces the button tag set in addButton, which gives pickers their own
        // spacing rules.
        button.setTag(ViewTagPickerButton);
        button.setBackgroundDrawable(bgImage);
        button.setTextColor(Color.GRAY);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeMedium());

        LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.leftMargin = layout.rightMargin = marginDefaultHalf();
        layout.topMargin = getTopMarginInScrollViewForView(button);
        _scrollContentView.addView(button, layout);

        button.setOnClickListener(this);

        return button;
    }

    /**
     * Delegates to addPickerButton with no extra styling, as addPickerDateButton also does.
     */
    protected TextView addPickerListButton() {
        return addPickerButton();
    }

    protected TextView addPickerDateButton() {
        return addPickerButton();
    }

    /**
     * Relies on CustomCheckbox already carrying LinearLayout.LayoutParams, whose margins are set
     * here. Consecutive checkboxes are spaced by marginMinimal.
     */
    protected CustomCheckbox addCheckboxWithText(int textId) {
        CustomCheckbox checkbox = new CustomCheckbox(getContext());
        checkbox.setTag(ViewTagCheckbox);
        checkbox.setTitle(getContext().getResources().getString(textId));

        LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams)checkbox.getLayoutParams();
        layout.leftMargin = layout.rightMargin = marginDefaultHalf();
        layout.topMargin = getTopMarginInScrollViewForView(checkbox);
        _scrollContentView.addView(checkbox, layout);

        checkbox.setOnClickListener(this);

        return checkbox;
    }

    /**
     * Measures the view at exactly maxWidth with unbounded height and returns RelativeLayout
     * params of the measured size. The width normally equals maxWidth and only the height adapts;
     * for example, a label that wraps to three lines at 300 px gets a 300 px wide box three lines
     * tall.
     */
    protected RelativeLayout.LayoutParams measureViewWithMaxWith(View view, int maxWidth) {
        // Measure
        int widthSpec = View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);

        // Calculate the actual needed size
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(view.getMeasuredWidth(), view.getMeasuredHeight());

        return params;
    }


    /* Lifecycle */
    public void load() {
        // Subscribes first and then runs updateState, so the view starts from the container's
        // current values and later changes arrive through propertyChange.
        super.load();

        // Register for property change events
        _container.addPropertyChangeListener(this);

        // Initial update of state
        updateState();
    }

    public void hide() {
        // Dismisses the keyboard and removes the listener that load registered, so load and hide
        // are meant to be called in pairs.
        super.hide();

        resignFirstResponder();

        // Unregister property change
        _container.removePropertyChangeListener(this);
    }


    /* BaseView overrides */
    @Override
    protected void loadView() {
        super.loadView();

        // The scroll view fills the template, and its only child is the vertical content layout,
        // which grows with its rows and centers them horizontally.
        _scrollView = new ObservableScrollView(getContext());
        this.addView(_scrollView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        _scrollContentView = new LinearLayout(getContext());
        _scrollContentView.setOrientation(LinearLayout.VERTICAL);
        _scrollContentView.setGravity(Gravity.CENTER_HORIZONTAL);
        _scrollView.addView(_scrollContentView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }


    /* PropertyChangeListener */
    public void propertyChange(PropertyChangeEvent event) {
        // Do nothing
    };


    /* TextWatcher */
    public void afterTextChanged(Editable s) {
        // Do nothing
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Do nothing
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Do nothing
    }


    /* OnFocusChangeListener */
    public void onFocusChange(View v, boolean hasFocus) {
            // The add helpers register this listener only on EditTexts, so the cast holds for
            // them. A field that loses focus clears the reference.
            _currentTextField = hasFocus ? (EditText)v : null;
    }


    /* ICommandListener */
    public void commandCanExecuteChanged(ICommand command) {
        // Any change in a command's ability to execute triggers a full updateState, letting
        // subclasses refresh enabled states.
        updateState();
    }


    /* Getter/Setter */
    public ContainerBase getContainer() {
        return _container;
    }

    public NavigationView getNavigationView() {
        return _navigationView;
    }

    public void setNavigationView(NavigationView navigationView) {
        _navigationView = navigationView;
    }
}
