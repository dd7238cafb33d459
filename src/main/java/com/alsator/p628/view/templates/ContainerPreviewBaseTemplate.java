/*
 * A RelativeLayout base for small preview tiles that wrap a ContainerBase and report taps to a
 * listener. Subclasses set their own fields and then call loadView, which applies padding, a
 * blue-stroked white background and LinearLayout params, so the tile expects a LinearLayout
 * parent. select is the only path to the listener. The visibility flag is only stored: show, hide
 * and setIsVisible change it but never change the view's Android visibility.
 */
package com.alsator.p628.view.templates;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alsator.p628.valueObjects.ContainerBase;
import com.alsator.p628.view.styles.Styles;

public class ContainerPreviewBaseTemplate extends RelativeLayout {

    //region fields

    private boolean                                    _isVisible;
    /**
     * Set by the two-argument constructor; stays null when only the Context constructor is used.
     */
    protected ContainerBase                            _container;
    /**
     * May be null; select checks it before calling.
     */
    private ContainerPreviewBaseTemplate.IContainerPreviewBaseTemplateListener _listener;

    //endregion

    //region init

    public ContainerPreviewBaseTemplate(Context context)
    {
        super(context);
    }

    public ContainerPreviewBaseTemplate(ContainerBase container, Context context)
    {
        this(context);
        // loadView is not called here; each subclass calls it once its own fields are set.
        _container = container;
    }

    //endregion

    //region dispose

    public void dispose()
    {
    }

    //endregion

    //region delegate

    protected void select()
    {
        // With no listener set, a tap is simply ignored.
        if (_listener != null)
            _listener.previewTemplateSelected(this);
    }

    //endregion

    //region private methods

    public void show()
    {
        // Only records the flag; the view stays on screen.
        _isVisible = true;
    }

    public void hide()
    {
        _isVisible = false;
    }

    protected void loadView()
    {
        setClipChildren(true);
        // Padding is set before setBorder because setBorder reads the current padding and restores
        // it after changing the background.
        setPadding(Styles.marginDefaultHalf(), Styles.marginMinimal(), Styles.marginDefaultHalf(), Styles.marginMinimal());

        setBorder(true, true, true, true);

        // The params are LinearLayout's, so the parent must be a LinearLayout; the reminder
        // template relies on this when it casts getLayoutParams. The height is fixed to
        // itemHeightDefault.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Styles.itemHeightDefault());
        params.leftMargin = Styles.marginDefaultHalf();
        params.rightMargin = Styles.marginDefaultHalf();

        setLayoutParams(params);
    }

    //endregion

    //region properties

    public ContainerBase getContainer()
    {
        return _container;
    }

    public boolean getIsVisible()
    {
        return _isVisible;
    }

    public void setIsVisible(boolean isVisible)
    {
        _isVisible = isVisible;
    }

    public ContainerPreviewBaseTemplate.IContainerPreviewBaseTemplateListener getListener()
    {
        return _listener;
    }

    public void setListener(ContainerPreviewBaseTemplate.IContainerPreviewBaseTemplateListener listener)
    {
        _listener = listener;
    }

    //endregion

    //region border

    public void setBorder(boolean left, boolean top, boolean right, boolean bottom) {

        GradientDrawable borderDrawable = new GradientDrawable();
        borderDrawable.setStroke(Styles.marginMinimal(), Styles.colorBlue());
        borderDrawable.setColor(Color.WHITE);

        // negative insets push the stroke of disabled sides outside the visible bounds
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{borderDrawable});
        // For setBorder(true, false, true, true) with marginMinimal of 2, only the top layer inset
        // is -2, so the 2-pixel top stroke is drawn above the view's bounds.
        layerDrawable.setLayerInset(0, left ? 0 : -Styles.marginMinimal(), top ? 0 : -Styles.marginMinimal(), right ? 0 : -Styles.marginMinimal(), bottom ? 0 : -Styles.marginMinimal());

        // The padding is saved because setting a background drawable can replace the view's
        // padding; it is put back afterwards.
        int padLeft = getPaddingLeft();
        int padTop = getPaddingTop();
        int padRight = getPaddingRight();
        int padBottom = getPaddingBottom();

        setBackgroundDrawable(layerDrawable);
        setPadding(padLeft, padTop, padRight, padBottom);
    }

    //endregion

    //region interface listener

    public interface IContainerPreviewBaseTemplateListener
    {

        /**
         * Receives the tile that was tapped.
         */
        void previewTemplateSelected(ContainerPreviewBaseTemplate template);

    }

    //endregion
}
