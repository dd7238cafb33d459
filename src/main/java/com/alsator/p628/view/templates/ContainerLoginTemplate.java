/*
 * Builds the login screen: a headline, the app icon, two intro texts, a masked input field and a
 * login button, all appended to the scroll content in loadView. Each edit of the field is copied
 * into the login container through afterTextChanged. The button's clickability and dimming follow
 * the container's save command, which the button runs. load attaches this template as the
 * command's listener and hide detaches it, so the two must be called in pairs.
 */
package com.alsator.p628.view.templates;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alsator.p628.R;
import com.alsator.p628.valueObjects.ContainerBase;
import com.alsator.p628.valueObjects.ContainerLogin;
import com.alsator.p628.view.styles.Styles;

public class ContainerLoginTemplate extends ContainerBaseTemplate
{
    /**
     * Same object as the base container, cast once in the two-argument constructor; every override
     * below relies on it being set, so a non-login container fails there with a
     * ClassCastException.
     */
    private ContainerLogin _loginContainer;

    private View _buttonLogin;
    private EditText _textFieldPZN;

    /**
     * Leaves the container and all views null and calls neither loadView nor viewDidLoad, so the
     * overrides in this class cannot run on an instance built this way.
     */
    public ContainerLoginTemplate(Context baseContext)
    {
        super(baseContext);
    }

    public ContainerLoginTemplate(ContainerBase baseContainer, Context baseContext)
    {
        super(baseContainer, baseContext);

        // Assigned before loadView and viewDidLoad so that any override they reach already finds
        // the container.
        _loginContainer = (ContainerLogin) baseContainer;

        this.loadView();
        this.viewDidLoad();
    }

    @Override
    protected void updateState()
    {
        super.updateState();

        // The command is asked with a null parameter; a disabled button stays in the layout but
        // ignores taps and is drawn at Styles.disabledButtonAlpha() instead of full opacity.
        _buttonLogin.setClickable(_loginContainer.getSaveCommand().canExecute(null));
        _buttonLogin.setAlpha(_buttonLogin.isClickable() ? 1.0f : Styles.disabledButtonAlpha());
    }

    @Override
    public void onClick(View view)
    {
        super.onClick(view);

        if (view == _buttonLogin)
        {
            // No parameter is passed; the command works from the code the container received
            // through setPZNCode.
            _loginContainer.getSaveCommand().execute(null);
        }
    }

    @Override
    public void load()
    {
        super.load();

        this.getNavigationView().getTitleLabel().setText(R.string.LoginNavigationTitle);
        _loginContainer.getSaveCommand().setListener(this);
    }

    @Override
    public void hide()
    {
        super.hide();

        _loginContainer.getSaveCommand().setListener(null);
    }

    @Override
    protected void loadView()
    {
        super.loadView();

        this.addText(R.string.LoginHeadline, Gravity.CENTER, true, Styles.marginSmall());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView imageView = new ImageView(this.getContext());
        imageView.setImageResource(R.drawable.app_icon);
        // The base offset is pulled up by half the default margin plus the small margin; for
        // example an offset of 40 with margins of 8 and 4 gives a top margin of 28.
        layoutParams.topMargin = this.getTopMarginInScrollViewForView(imageView) - Styles.marginDefaultHalf() - Styles.marginSmall();
        _scrollContentView.addView(imageView, layoutParams);
        this.addText(R.string.LoginIntro, Gravity.CENTER, false, Styles.marginSmall());
        this.addText(R.string.LoginInsertPZN, Gravity.CENTER, false, Styles.marginSmall());
        _textFieldPZN = this.addTextField(R.string.LoginPZN);
        // Removing before adding leaves exactly one registration, so if addTextField already
        // attached this watcher, afterTextChanged still fires once per edit rather than twice.
        _textFieldPZN.removeTextChangedListener(this);
        _textFieldPZN.setGravity(Gravity.CENTER);
        _textFieldPZN.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        _textFieldPZN.addTextChangedListener(this);
        _buttonLogin = this.addButton(R.string.LoginLogin, R.drawable.bg_button);
    }

    @Override
    public void afterTextChanged(Editable s)
    {
        super.afterTextChanged(s);

        // Only edits made in the PZN field reach the container; edits in any other field are left
        // to the base handling.
        if (_currentTextField == _textFieldPZN)
        {
            _loginContainer.setPZNCode(s.toString());
        }
    }
}
