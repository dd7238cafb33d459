package com.alsator.p628;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.alsator.p628.controller.Controller;
import com.alsator.p628.model.Model;
import com.alsator.p628.valueObjects.ContainerBase;
import com.alsator.p628.view.BaseView;
import com.alsator.p628.view.MainView;

/**
 * MainActivity of the application. The MainActivity holds a reference to the controller
 * and to the main view of the application.
 *
 * @see android.app.Activity
 */
public class MainActivity extends Activity
{
    /**
     * Interface for receiving the result of an activity started for result
     */
    public interface MainActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /*
     * Static reference to the currently running activity. Used to access a context without passing it.
     */
    private static MainActivity _sharedActivity;

    /**
     * Reference to the controller instance
     *
     * @see Controller
     */
    private Controller _controller;

    /**
     * View associated with the activity
     */
    private BaseView _baseView;

    /**
     * Reference to the listener set in "setActivityResultListener", receiving the next activity result
     */
    private MainActivityResultListener _resultListener;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Set before the controller is created, so anything built in its constructor that calls
        // getSharedActivity already receives this activity. Returns null only before the first
        // onCreate.
        MainActivity._sharedActivity = MainActivity.this;
        // The controller must exist before loadView and before onStart, which forwards to it. Its
        // constructor pushes the main menu and creates all handlers.
        _controller = new Controller();
        loadView();
    }

    @Override
    public void onDestroy()
    {
        // Controller and view are disposed before the model singleton because handler dispose
        // still reads the model, for example to remove stack listeners.
        _controller.dispose();
        _baseView.dispose();
        Model.getInstance().dispose();
        super.onDestroy();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // In every lifecycle callback the controller is notified first and the view second.
        _controller.applicationDidStart();
        _baseView.load();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        _controller.applicationDidResume();
        _baseView.show();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        _controller.applicationDidPause();
        _baseView.hide();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        _controller.applicationDidStop();
        _baseView.unload();
    }

    @Override
    public void onBackPressed()
    {
        // While a dialog is visible, back is consumed entirely: neither the container's back
        // command nor the default handling runs.
        if (Model.getInstance().getVisibleDialog() == null)
        {
            Model model = Model.getInstance();
            ContainerBase container = model.getOpenedContainers().peek();

            // Default back handling applies only when there is no top container, it has no back
            // command, or that command refuses to run.
            if (container == null || container.getBackCommand() == null || container.getBackCommand().canExecute(null) == false)
            {
                super.onBackPressed();
            }
            else
            {
                container.getBackCommand().execute(null);
            }
        }
    }

    /**
     * Loads the view of the activity
     */
    private void loadView()
    {
        setContentView(R.layout.activity_main);
        RelativeLayout view = (RelativeLayout)findViewById(R.id.rootView);

        _baseView = new MainView(this);
        view.addView(_baseView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Returns the currently running MainActivity instance
     */
    public static MainActivity getSharedActivity()
    {
        return _sharedActivity;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (_resultListener != null)
        {
            _resultListener.onActivityResult(requestCode, resultCode, data);
            // The listener is one-shot and is cleared after the first result. Results arriving
            // with no listener set are dropped.
            _resultListener = null;
        }
    }

    /**
     * Sets the result listener of the activity
     *
     * @param listener Listener receiving the next activity result
     */
    public void setActivityResultListener(MainActivityResultListener listener)
    {
        _resultListener = listener;
    }
}
