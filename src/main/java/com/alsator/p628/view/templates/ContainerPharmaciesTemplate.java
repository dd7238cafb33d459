/*
 * Shows the pharmacies of a container both as markers on a map filling the top half and as a list
 * in the bottom half below a blue headline. The map arrives asynchronously: loadView commits a
 * nested map fragment, which hands its map to loadMap once its activity exists, and until then
 * every map helper does nothing. While loaded, property changes from the container move the
 * camera, toggle the loading spinner or redraw the markers. Each marker's title carries its child
 * index, which onMarkerClick turns back into a pharmacy for the select command. Without an active
 * network the list is replaced by an alert text.
 */
package com.alsator.p628.view.templates;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alsator.p628.R;
import com.alsator.p628.valueObjects.ContainerBase;
import com.alsator.p628.valueObjects.ContainerPharmacies;
import com.alsator.p628.valueObjects.ContainerPharmacy;
import com.alsator.p628.view.styles.Styles;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.beans.PropertyChangeEvent;
import java.util.ArrayList;

public class ContainerPharmaciesTemplate extends ContainerFolderTemplate implements GoogleMap.OnMarkerClickListener
{
    private ContainerPharmacies _pharmaciesContainer;

    /**
     * Null until loadMap runs, and stays null if the fragment returns no map; every use checks for
     * null.
     */
    private GoogleMap _map;
    private ProgressBar _loadingIndicator;
    private TextView _textViewTableHeadline;

    public ContainerPharmaciesTemplate(Context baseContext)
    {
        super(baseContext);
    }

    public ContainerPharmaciesTemplate(ContainerBase baseContainer, Context baseContext)
    {
        super(baseContainer, baseContext);

        _pharmaciesContainer = (ContainerPharmacies) baseContainer;

        this.loadView();
        this.viewDidLoad();
    }

    @Override
    protected void updateState()
    {
        super.updateState();

        // Driven by the container's loading flag; propertyChange calls this method on each
        // "isLoading" change.
        _loadingIndicator.setVisibility(_pharmaciesContainer.getIsLoading() ? View.VISIBLE : View.GONE);
    }

    /**
     * Runs once the map fragment's activity is created. A null map leaves _map null, and the
     * helpers below then skip all map work.
     */
    private void loadMap(GoogleMap googleMap)
    {
        _map = googleMap;

        if (_map != null)
        {
            _map.setMyLocationEnabled(true);
            _map.setOnMarkerClickListener(this);
        }

        // Both helpers run even with a null map and check it themselves; when the map does exist,
        // they draw location and markers that arrived before it was ready, since earlier property
        // changes found _map null.
        this.showCurrentLocation();
        this.showPharmacies();
    }

    private void showCurrentLocation()
    {
        if (_pharmaciesContainer.getUserLocation() != null && _map != null)
        {
            // LatLng takes latitude first, so the location's y is used as latitude and x as
            // longitude, at zoom level 13.
            _map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(_pharmaciesContainer.getUserLocation().y, _pharmaciesContainer.getUserLocation().x), 13));
        }
    }

    private void showPharmacies()
    {
        if (_map != null)
        {
            // Clearing first means a "Children" change replaces the markers instead of stacking
            // new ones over old ones.
            _map.clear();
        }

        if (_pharmaciesContainer.getChildren() != null && _pharmaciesContainer.getChildren().length != 0 && _map != null)
        {
            for (int i = 0; i < _pharmaciesContainer.getChildren().length; i++)
            {
                ContainerPharmacy pharmacy = (ContainerPharmacy) _pharmaciesContainer.getChildren()[i];

                MarkerOptions marker = new MarkerOptions();
                marker.position(new LatLng(pharmacy.getLatitude(), pharmacy.getLongitude()));
                // The title holds the array index as text, for example "2" for the third pharmacy,
                // which onMarkerClick parses back; it stays valid while the children array keeps
                // the order it had when the markers were drawn.
                marker.title(String.valueOf(i));
                marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_pharmacy));
                _map.addMarker(marker);
            }
        }
    }

    @Override
    public void load()
    {
        super.load();

        this.getNavigationView().getTitleLabel().setText(R.string.ContainerPharmaciesTemplateNavigationTitle);
        // Paired with the removal in hide, so events reach this template only while it is loaded.
        _pharmaciesContainer.addPropertyChangeListener(this);
    }

    @Override
    public void hide()
    {
        super.hide();

        _pharmaciesContainer.removePropertyChangeListener(this);
    }

    @Override
    protected void loadView()
    {
        super.loadView();

        LinearLayout wrapperView = new LinearLayout(this.getContext());
        // A weight sum of 1 with two children of weight 0.5 gives the map and the list equal
        // shares of the height.
        wrapperView.setWeightSum(1.0f);
        wrapperView.setOrientation(LinearLayout.VERTICAL);
        this.addView(wrapperView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 0.5f;
        RelativeLayout mapFragmentContainerView = new RelativeLayout(this.getContext());
        // A fragment transaction targets its container by id, so the container needs an id unique
        // in the view tree.
        mapFragmentContainerView.setId(Styles.getUniqueId());
        wrapperView.addView(mapFragmentContainerView, layoutParams);

        // The map is only fetched once the fragment's activity exists, so loadMap is called from
        // the fragment's onActivityCreated.
        final PharmaciesMapFragment mapFragment = new PharmaciesMapFragment();
        mapFragment.pharmaciesTemplate = this;

        // The context must be an Activity; another kind of context fails this cast.
        FragmentTransaction fragmentTransaction = ((Activity)this.getContext()).getFragmentManager().beginTransaction();
        fragmentTransaction.add(mapFragmentContainerView.getId(), mapFragment);
        // commit only schedules the transaction, so loadMap runs later. Until then _map stays
        // null.
        fragmentTransaction.commit();

        // The copy takes size and margins from the map's parameters but is a separate object, so
        // the weight and top margin set here do not change the map's layout.
        layoutParams = new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams)layoutParams);
        layoutParams.weight = 0.5f;
        layoutParams.topMargin = Styles.marginDefaultHalf();
        ((ViewGroup)_scrollView.getParent()).removeView(_scrollView);
        _scrollView.setLayoutParams(layoutParams);
        wrapperView.addView(_scrollView);

        _textViewTableHeadline = new TextView(this.getContext());
        _textViewTableHeadline.setBackgroundColor(Styles.colorBlue());
        _textViewTableHeadline.setTextColor(Styles.colorWhite());
        _textViewTableHeadline.setPadding(Styles.marginDefault(), 0, 0, 0);
        _textViewTableHeadline.setGravity(Gravity.CENTER_VERTICAL);
        _textViewTableHeadline.setTypeface(Styles.fontLight());
        _textViewTableHeadline.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeMedium());
        _textViewTableHeadline.setText(R.string.ContainerPharmaciesTemplateMapViewListHeadline);
        LinearLayout.LayoutParams tableHeadlineLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tableHeadlineLayoutParams.leftMargin = Styles.marginDefaultHalf();
        tableHeadlineLayoutParams.rightMargin = Styles.marginDefaultHalf();
        _textViewTableHeadline.setLayoutParams(tableHeadlineLayoutParams);

        RelativeLayout.LayoutParams loadingIndicatorLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        loadingIndicatorLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingIndicatorLayoutParams.topMargin = Styles.marginBig();
        // Starts hidden; updateState shows it while the container reports loading.
        _loadingIndicator = new ProgressBar(this.getContext(), null, android.R.attr.progressBarStyleSmall);
        _loadingIndicator.setVisibility(View.GONE);
        this.addView(_loadingIndicator, loadingIndicatorLayoutParams);
    }

    @Override
    protected void addVisibleChildrenToList(ArrayList<View> visibleChildren)
    {
        super.addVisibleChildrenToList(visibleChildren);

        ConnectivityManager connectivityManager = (ConnectivityManager)this.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means the device is offline, which selects the alert branch below.
        if (connectivityManager.getActiveNetworkInfo() != null)
        {
            // With a network but no rows yet the headline shows the progress text; once rows exist
            // it shows the list headline.
            if (visibleChildren.size() == 0)
            {
                _textViewTableHeadline.setText(R.string.ContainerPharmaciesTemplateLocationHeadlineProgress);
            }
            else
            {
                _textViewTableHeadline.setText(R.string.ContainerPharmaciesTemplateMapViewListHeadline);
            }
        }
        else
        {
            // Offline, the list content is replaced by a centred alert text and the loading
            // indicator is removed from the template.
            _scrollView.removeAllViews();

            RelativeLayout alertContainer = new RelativeLayout(this.getContext());
            alertContainer.setBackgroundColor(Color.TRANSPARENT);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            _scrollView.addView(alertContainer, layoutParams);
            final TextView alertText = new TextView(this.getContext());
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.leftMargin = Styles.marginDefaultHalf();
            layoutParams.rightMargin = Styles.marginDefaultHalf();
            alertText.setBackgroundColor(Styles.colorBlue());
            alertText.setTextColor(Styles.colorWhite());
            alertText.setTypeface(Styles.fontLight());
            alertText.setGravity(Gravity.CENTER);
            alertText.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeMedium());
            alertText.setText(R.string.InternetAlertText);
            alertText.setLineSpacing(Styles.fontSizeMedium(), 0.5f);
            alertText.setPadding(Styles.marginDefaultHalf(), Styles.marginDefault(), Styles.marginDefaultHalf(), Styles.marginDefault());
            alertContainer.addView(alertText, layoutParams);

            this.removeView(_loadingIndicator);
        }

        visibleChildren.add(0, _textViewTableHeadline); // add dummy-view for table-headline
    }

    @Override
    protected int getHeightForView(View view)
    {
        // Every row, including the headline put in front, gets the same medium height.
        return Styles.itemHeightDefaultMedium();
    }

    @Override
    protected int marginBeforeView(View view)
    {
        return 0;
    }

    @Override
    protected int marginAfterView(View view)
    {
        // A negative margin pulls each following row up by Styles.marginMinimal().
        return - Styles.marginMinimal();
    }

    /**
     * Public and static with a public no-arg constructor, so the fragment manager can restore it
     * after the activity is recreated. A restored one has no template and loads no map.
     */
    public static class PharmaciesMapFragment extends MapFragment
    {
        /**
         * Set only by loadView; a fragment restored by the system keeps it null.
         */
        ContainerPharmaciesTemplate pharmaciesTemplate;

        @Override
        public void onActivityCreated(Bundle savedInstanceState)
        {
            super.onActivityCreated(savedInstanceState);

            if (pharmaciesTemplate != null)
                pharmaciesTemplate.loadMap(this.getMap());
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker)
    {
        // Parses the index written by showPharmacies; a title of "2" selects the third child.
        int childIndex = Integer.valueOf(marker.getTitle());
        ContainerPharmacy pharmacy = (ContainerPharmacy)_pharmaciesContainer.getChildren()[childIndex];

        // The pharmacy is selected only when the command allows it; otherwise the tap is ignored.
        if (_pharmaciesContainer.getSelectCommand().canExecute(pharmacy))
        {
            _pharmaciesContainer.getSelectCommand().execute(pharmacy);
        }

        // Returning true consumes the tap, so the map skips its default marker handling such as
        // opening an info window.
        return true;
    }

    @Override
    public void propertyChange(PropertyChangeEvent propertyChangeEvent)
    {
        super.propertyChange(propertyChangeEvent);

        // Events from other sources are left to the base handling.
        if (propertyChangeEvent.getSource() == _pharmaciesContainer)
        {
            // Property names are matched as exact, case-sensitive strings, so the capitalised
            // "Children" must match the name the container fires.
            if (propertyChangeEvent.getPropertyName().equals("userLocation"))
            {
                this.showCurrentLocation();
            }
            else if (propertyChangeEvent.getPropertyName().equals("isLoading"))
            {
                this.updateState();
            }
            else if (propertyChangeEvent.getPropertyName().equals("Children"))
            {
                this.showPharmacies();
            }
        }
    }
}
