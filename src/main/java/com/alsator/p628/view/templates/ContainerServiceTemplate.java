/*
 * Shows a service screen: a user panel above a two-by-two grid of image buttons, each of which
 * opens a target container through the service container's select command. loadView builds the
 * panel and grid, updateState enables or dims each button by whether the command can execute its
 * target, and onClick executes the command for the tapped button. load registers this template as
 * the command's listener and hide clears it, while load and unload show and hide the user panel.
 * Touching the user panel asks the command to open the profile.
 */
package com.alsator.p628.view.templates;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alsator.p628.R;
import com.alsator.p628.valueObjects.ContainerBase;
import com.alsator.p628.valueObjects.ContainerProfile;
import com.alsator.p628.valueObjects.ContainerService;
import com.alsator.p628.view.controls.UserView;
import com.alsator.p628.view.styles.Styles;

public class ContainerServiceTemplate extends ContainerBaseTemplate implements UserView.IUserViewListener
{
    private ContainerService _serviceContainer;
    private UserView _userView;
    private View _buttonTipps;
    private View _buttonNews;
    private View _buttonLogin;
    private View _buttonCoach;
    private RelativeLayout _buttonsView;

    /**
     * This constructor sets no container and builds no views, so members that use
     * _serviceContainer or the buttons need the two-argument constructor.
     */
    public ContainerServiceTemplate(Context context)
    {
        super(context);
    }

    public ContainerServiceTemplate(ContainerBase container, Context context)
    {
        super(container, context);

        _serviceContainer = (ContainerService)container;

        loadView();
        viewDidLoad();
    }

    @Override
    protected void updateState()
    {
        super.updateState();

        // A button is clickable only when a select command exists and can execute its target; an
        // unclickable button is drawn at Styles.disabledButtonAlpha instead of fully opaque.
        _buttonNews.setClickable(_serviceContainer.getSelectCommand() != null && _serviceContainer.getSelectCommand().canExecute(_serviceContainer.getNewsContainer()));
        _buttonNews.setAlpha(_buttonNews.isClickable() == true? 1 : Styles.disabledButtonAlpha());

        _buttonCoach.setClickable(_serviceContainer.getSelectCommand() != null && _serviceContainer.getSelectCommand().canExecute(_serviceContainer.getCoachContainer()));
        _buttonCoach.setAlpha(_buttonCoach.isClickable() == true? 1 : Styles.disabledButtonAlpha());

        _buttonLogin.setClickable(_serviceContainer.getSelectCommand() != null && _serviceContainer.getSelectCommand().canExecute(_serviceContainer.getLoginContainer()));
        _buttonLogin.setAlpha(_buttonLogin.isClickable() == true? 1 : Styles.disabledButtonAlpha());

        _buttonTipps.setClickable(_serviceContainer.getSelectCommand() != null && _serviceContainer.getSelectCommand().canExecute(_serviceContainer.getTippsContainer()));
        _buttonTipps.setAlpha(_buttonTipps.isClickable() == true? 1 : Styles.disabledButtonAlpha());
    }

    @Override
    public void onClick(View view)
    {
        super.onClick(view);

        // There is no canExecute check here: touch clicks arrive only for buttons that updateState
        // left clickable, and each branch assumes the select command is non-null.
        if (view == _buttonTipps)
        {
            _serviceContainer.getSelectCommand().execute(_serviceContainer.getTippsContainer());
        }
        else if (view == _buttonNews)
        {
            _serviceContainer.getSelectCommand().execute(_serviceContainer.getNewsContainer());
        }
        else if (view == _buttonLogin)
        {
            _serviceContainer.getSelectCommand().execute(_serviceContainer.getLoginContainer());
        }
        else if (view == _buttonCoach)
        {
            _serviceContainer.getSelectCommand().execute(_serviceContainer.getCoachContainer());
        }
    }

    @Override
    public void load()
    {
        super.load();

        getNavigationView().getTitleLabel().setText(R.string.ServiceNavigationTitle);

        _userView.show();

        // The listener set here is cleared in hide, so the command stops calling back into a
        // hidden template; load and hide are expected to pair up.
        _serviceContainer.getSelectCommand().setListener(this);
    }

    @Override
    public void hide()
    {
        super.hide();

        _serviceContainer.getSelectCommand().setListener(null);
    }

    @Override
    public void unload()
    {
        super.unload();

        _userView.hide();
    }

    @Override
    protected void loadView()
    {
        super.loadView();

        _userView = new UserView(getContext(), _serviceContainer.getUser());
        _userView.setListener(this);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = Styles.marginDefaultHalf();
        layoutParams.rightMargin = Styles.marginDefaultHalf();
        layoutParams.topMargin = Styles.marginDefaultHalf();
        // The user panel is the first item in the scroll content, with half-default margins on the
        // left, right and top.
        _scrollContentView.addView(_userView, layoutParams);

        // _buttonsView must exist before addButtonWithImageName runs, since each call adds its
        // button to it.
        _buttonsView = new RelativeLayout(getContext());

        // Tipps goes top-left, news top-right, login bottom-left and coach bottom-right; each
        // button is pinned to two parent edges.
        _buttonTipps = addButtonWithImageName(R.drawable.button_schedule, RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_TOP);
        _buttonNews = addButtonWithImageName(R.drawable.button_news, RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_TOP);

        _buttonLogin = addButtonWithImageName(R.drawable.button_mslife_login, RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_BOTTOM);
        _buttonCoach = addButtonWithImageName(R.drawable.button_ms_coach, RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_BOTTOM);

        // The grid takes the exact sum of the image sizes: top-left plus top-right width, and
        // top-left plus bottom-left height. Four 200 by 150 pixel images thus tile a 400 by 300
        // area with no gaps.
        layoutParams = new LinearLayout.LayoutParams(_buttonTipps.getLayoutParams().width + _buttonNews.getLayoutParams().width, _buttonTipps.getLayoutParams().height + _buttonLogin.getLayoutParams().height);
        layoutParams.topMargin = Styles.marginSmall();
        _scrollContentView.addView(_buttonsView, layoutParams);
    }

    private View addButtonWithImageName(int resourceId, int horizontalRule, int verticalRule)
    {
        // The resource must be a BitmapDrawable, because its bitmap's pixel width and height
        // become the button's layout size.
        BitmapDrawable image = (BitmapDrawable)getContext().getResources().getDrawable(resourceId);
        ImageView button = new ImageView(getContext());
        button.setImageDrawable(image);
        button.setOnClickListener(this);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(image.getBitmap().getWidth(), image.getBitmap().getHeight());

        // A rule of 0 or below adds no alignment on that axis.
        if (horizontalRule > 0)
            layoutParams.addRule(horizontalRule);
        if (verticalRule > 0)
            layoutParams.addRule(verticalRule);

        _buttonsView.addView(button, layoutParams);

        return button;
    }

    @Override
    public boolean userViewTouchEnabled(UserView userView)
    {
        // Touch is always accepted, so every touch on the panel reaches userViewTouched.
        return true;
    }

    @Override
    public void userViewTouched(UserView userView)
    {
        // The command receives the ContainerProfile class object itself, not an instance.
        _serviceContainer.getSelectCommand().execute(ContainerProfile.class);
    }
}
