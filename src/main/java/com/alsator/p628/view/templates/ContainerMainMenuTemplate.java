/*
 * Builds the main menu: a user view on top and five image buttons laid out in a RelativeLayout
 * grid, four in the corners and one in the centre. Every button runs the container's select
 * command with the class of the container to open, and updateState enables or dims each one
 * according to canExecute for that class. Touching the user view opens the profile through the
 * same command. load registers the listener and shows the user view; hide drops the listener and
 * unload hides the user view.
 */
package com.alsator.p628.view.templates;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alsator.p628.R;
import com.alsator.p628.valueObjects.ContainerBase;
import com.alsator.p628.valueObjects.ContainerContacts;
import com.alsator.p628.valueObjects.ContainerDiary;
import com.alsator.p628.valueObjects.ContainerGame;
import com.alsator.p628.valueObjects.ContainerMainMenu;
import com.alsator.p628.valueObjects.ContainerPrescription;
import com.alsator.p628.valueObjects.ContainerProfile;
import com.alsator.p628.valueObjects.ContainerService;
import com.alsator.p628.view.controls.UserView;
import com.alsator.p628.view.styles.Styles;

public class ContainerMainMenuTemplate extends ContainerBaseTemplate implements UserView.IUserViewListener
{
    /**
     * Cast in the constructor before loadView, which reads the user from it to build the user
     * view.
     */
    private ContainerMainMenu _mainMenuContainer;

    private RelativeLayout _buttonsView;
    private UserView _userView;
    private View _buttonDiary;
    private View _buttonContacs;
    private View _buttonService;
    private View _buttonPrescriptions;
    private View _buttonGame;

    public ContainerMainMenuTemplate(Context baseContext)
    {
        super(baseContext);
    }

    public ContainerMainMenuTemplate(ContainerBase baseContainer, Context baseContext)
    {
        super(baseContainer, baseContext);

        _mainMenuContainer = (ContainerMainMenu) baseContainer;

        this.loadView();
        this.viewDidLoad();
    }

    @Override
    protected void updateState()
    {
        super.updateState();

        // The null check lets updateState run while no select command exists; every button is then
        // unclickable and dimmed. Each button asks canExecute with its own target class.
        _buttonContacs.setClickable(_mainMenuContainer.getSelectCommand() != null && _mainMenuContainer.getSelectCommand().canExecute(ContainerContacts.class));
        _buttonContacs.setAlpha(_buttonContacs.isClickable() ? 1.0f : Styles.disabledButtonAlpha());
        _buttonService.setClickable(_mainMenuContainer.getSelectCommand() != null && _mainMenuContainer.getSelectCommand().canExecute(ContainerService.class));
        _buttonService.setAlpha(_buttonService.isClickable() ? 1.0f : Styles.disabledButtonAlpha());
        _buttonDiary.setClickable(_mainMenuContainer.getSelectCommand() != null && _mainMenuContainer.getSelectCommand().canExecute(ContainerDiary.class));
        _buttonDiary.setAlpha(_buttonDiary.isClickable() ? 1.0f : Styles.disabledButtonAlpha());
        _buttonGame.setClickable(_mainMenuContainer.getSelectCommand() != null && _mainMenuContainer.getSelectCommand().canExecute(ContainerGame.class));
        _buttonGame.setAlpha(_buttonGame.isClickable() ? 1.0f : Styles.disabledButtonAlpha());
        _buttonPrescriptions.setClickable(_mainMenuContainer.getSelectCommand() != null && _mainMenuContainer.getSelectCommand().canExecute(ContainerPrescription.class));
        _buttonPrescriptions.setAlpha(_buttonPrescriptions.isClickable() ? 1.0f : Styles.disabledButtonAlpha());
    }

    @Override
    public void onClick(View view)
    {
        super.onClick(view);

        // Views are matched by identity; a view that is none of the five buttons gets only the
        // base handling.
        if (view == _buttonContacs)
        {
            _mainMenuContainer.getSelectCommand().execute(ContainerContacts.class);
        }
        else if (view == _buttonService)
        {
            _mainMenuContainer.getSelectCommand().execute(ContainerService.class);
        }
        else if (view == _buttonDiary)
        {
            _mainMenuContainer.getSelectCommand().execute(ContainerDiary.class);
        }
        else if (view == _buttonGame)
        {
            _mainMenuContainer.getSelectCommand().execute(ContainerGame.class);
        }
        else if (view == _buttonPrescriptions)
        {
            _mainMenuContainer.getSelectCommand().execute(ContainerPrescription.class);
        }
    }

    @Override
    public void load()
    {
        super.load();

        this.getNavigationView().getTitleLabel().setText(R.string.MainMenuNavigationTitle);
        // The user view is shown here but hidden only in unload, so it stays shown across hide.
        _userView.show();

        _mainMenuContainer.getSelectCommand().setListener(this);
    }

    @Override
    public void hide()
    {
        super.hide();

        _mainMenuContainer.getSelectCommand().setListener(null);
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

        // Needs _mainMenuContainer already set, which is why the constructor casts before calling
        // loadView.
        _userView = new UserView(this.getContext(), _mainMenuContainer.getUser());
        _userView.setListener(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = Styles.marginDefaultHalf();
        layoutParams.rightMargin = Styles.marginDefaultHalf();
        layoutParams.topMargin = Styles.marginDefaultHalf();
        _scrollContentView.addView(_userView, layoutParams);

        _buttonsView = new RelativeLayout(this.getContext());

        // Four buttons take one horizontal and one vertical parent rule each, placing them in the
        // corners of _buttonsView.
        _buttonPrescriptions = this.addButtonWithImageName(R.drawable.button_main_prescription, RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_TOP);
        _buttonContacs = this.addButtonWithImageName(R.drawable.button_main_contacts, RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_TOP);

        _buttonGame = this.addButtonWithImageName(R.drawable.button_main_game, RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_BOTTOM);
        _buttonService = this.addButtonWithImageName(R.drawable.button_main_service_center, RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_BOTTOM);

        // Passing 0 as the second rule adds nothing, so the diary button gets only
        // CENTER_IN_PARENT and sits over the middle of the four corner buttons.
        _buttonDiary = this.addButtonWithImageName(R.drawable.button_main_diary, RelativeLayout.CENTER_IN_PARENT, 0);

        // The grid's size is derived from the buttons' bitmap sizes: top-left plus top-right
        // width, top-left plus bottom-left height. Four 300 by 200 images give a 600 by 400 area,
        // so the corner buttons just touch.
        layoutParams = new LinearLayout.LayoutParams(_buttonPrescriptions.getLayoutParams().width + _buttonContacs.getLayoutParams().width,
                                                     _buttonPrescriptions.getLayoutParams().height + _buttonGame.getLayoutParams().height);
        layoutParams.topMargin = Styles.marginSmall();
        _scrollContentView.addView(_buttonsView, layoutParams);
    }

    private View addButtonWithImageName(int imageResID, int layoutParameter, int layoutParameter2)
    {
        // The cast requires a bitmap resource; its pixel width and height become the view's layout
        // size below, which the grid size computation depends on.
        BitmapDrawable bitmap = (BitmapDrawable) this.getContext().getResources().getDrawable(imageResID);
        ImageView imageView = new ImageView(this.getContext());
        imageView.setImageDrawable(bitmap);
        imageView.setOnClickListener(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(bitmap.getBitmap().getWidth(), bitmap.getBitmap().getHeight());
        // Only positive rule values are added; callers pass 0 to mean no rule.
        if (layoutParameter > 0)
        {
            layoutParams.addRule(layoutParameter);
        }
        if (layoutParameter2 > 0)
        {
            layoutParams.addRule(layoutParameter2);
        }
        _buttonsView.addView(imageView, layoutParams);

        return imageView;
    }

    @Override
    public boolean userViewTouchEnabled(UserView userView)
    {
        // Always accepts touches, so userViewTouched can fire whenever the user view is touched.
        return true;
    }

    @Override
    public void userViewTouched(UserView userView)
    {
        // Opens the profile by passing ContainerProfile.class to the same select command the
        // buttons use.
        _mainMenuContainer.getSelectCommand().execute(ContainerProfile.class);
    }
}
