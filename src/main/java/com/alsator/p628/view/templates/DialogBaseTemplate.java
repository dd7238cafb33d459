package com.alsator.p628.view.templates;

import android.content.Context;
import android.os.Handler;

import com.alsator.p628.R;
import com.alsator.p628.valueObjects.DialogBase;
import com.alsator.p628.view.BaseView;

public class DialogBaseTemplate extends BaseView
{
    private DialogBase _dialog;

    public DialogBaseTemplate(Context context)
    {
        super(context);
    }

    public DialogBaseTemplate(DialogBase dialog, Context context)
    {
        this(context);

        _dialog = dialog;
    }

    @Override
    public void show()
    {
        super.show();

        // The duration is in seconds; for example, 3 becomes 3000 ms. When the delay ends, this
        // dialog is cleared if it is still the visible one. new Handler() needs a Looper on the
        // calling thread.
        if (_dialog.getAutoHideDuration() > 0)
        {
            new Handler().postDelayed(new Runnable()
            {
                public void run()
                {
                    if (_model.getVisibleDialog() == _dialog)
                        _model.setVisibleDialog(null);
                }
            }, _dialog.getAutoHideDuration() * 1000);
        }
    }

    public boolean getIsOkButtonAvailable()
    {
        // OK and Cancel are offered only when there is no auto-hide. A negative duration gives
        // neither auto-hide nor these buttons.
        return _dialog.getAutoHideDuration() == 0;
    }

    public boolean getIsDeleteButtonAvailable()
    {
        return _dialog.getIsDeletable();
    }
    public boolean getIsCancelButtonAvailable()
    {
        return _dialog.getAutoHideDuration() == 0;
    }

    public int getOkButtonTitle()
    {
        return R.string.DialogConfirm;
    }
    public int getCancelButtonTitle()
    {
        return R.string.DialogCancel;
    }

    public DialogBase getDialog()
    {
        return _dialog;
    }
}
